// Stand-in for the React Native community package (quick actions) that MainApplication.getPackages()
// names com.reactNativeQuickActions.AppShortcutsPackage. Its modules serve a JavaScript library that does not run here, so it supplies none.
package com.reactNativeQuickActions;

import com.facebook.react.ReactPackage;

public class AppShortcutsPackage implements ReactPackage {
}
