// Stand-in for the React Native community package (network info) that MainApplication.getPackages()
// names com.reactnativecommunity.netinfo.NetInfoPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.reactnativecommunity.netinfo;

import com.facebook.react.ReactPackage;

public class NetInfoPackage implements ReactPackage {
}
