// Stand-in for the React Native community package (Firebase helpers) that MainApplication.getPackages()
// names com.gds.quickfirebase.a. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.gds.quickfirebase;

import com.facebook.react.ReactPackage;

public class a implements ReactPackage {
}
