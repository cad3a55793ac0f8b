// Stand-in for the React Native community package (web view) that MainApplication.getPackages()
// names com.reactnativecommunity.webview.RNCWebViewPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.reactnativecommunity.webview;

import com.facebook.react.ReactPackage;

public class RNCWebViewPackage implements ReactPackage {
}
