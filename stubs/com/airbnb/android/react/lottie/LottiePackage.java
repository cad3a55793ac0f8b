// Stand-in for the React Native community package (Lottie animations) that MainApplication.getPackages()
// names com.airbnb.android.react.lottie.LottiePackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.airbnb.android.react.lottie;

import com.facebook.react.ReactPackage;

public class LottiePackage implements ReactPackage {
}
