// Stand-in for the React Native community package (Facebook SDK) that MainApplication.getPackages()
// names com.facebook.reactnative.androidsdk.FBSDKPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.facebook.reactnative.androidsdk;

import com.facebook.react.ReactPackage;

public class FBSDKPackage implements ReactPackage {
}
