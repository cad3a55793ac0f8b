// Stand-in for the React Native community package (animations) that MainApplication.getPackages()
// names com.swmansion.reanimated.ReanimatedPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.swmansion.reanimated;

import com.facebook.react.ReactPackage;

public class ReanimatedPackage implements ReactPackage {
}
