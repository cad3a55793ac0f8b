// Stand-in for the React Native community package (gesture handler) that MainApplication.getPackages()
// names com.swmansion.gesturehandler.react.RNGestureHandlerPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.swmansion.gesturehandler.react;

import com.facebook.react.ReactPackage;

public class RNGestureHandlerPackage implements ReactPackage {
}
