// Stand-in for the React Native community package (vector icons) that MainApplication.getPackages()
// names com.oblador.vectoricons.a. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.oblador.vectoricons;

import com.facebook.react.ReactPackage;

public class a implements ReactPackage {
}
