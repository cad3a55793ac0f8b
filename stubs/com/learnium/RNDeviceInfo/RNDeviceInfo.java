// Stand-in for the React Native community package (device info) that MainApplication.getPackages()
// names com.learnium.RNDeviceInfo.RNDeviceInfo. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.learnium.RNDeviceInfo;

import com.facebook.react.ReactPackage;

public class RNDeviceInfo implements ReactPackage {
}
