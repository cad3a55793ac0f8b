// Stand-in for the React Native community package (async storage) that MainApplication.getPackages()
// names com.reactnativecommunity.asyncstorage.AsyncStoragePackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.ReactPackage;

public class AsyncStoragePackage implements ReactPackage {
}
