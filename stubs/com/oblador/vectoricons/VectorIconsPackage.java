// Stand-in for the React Native community package (vector icons) that MainApplication.getPackages()
// names com.oblador.vectoricons.VectorIconsPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.oblador.vectoricons;

import com.facebook.react.ReactPackage;

public class VectorIconsPackage implements ReactPackage {
}
