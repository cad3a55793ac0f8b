// Stand-in for React Native's package interface (com.facebook.react.ReactPackage): a package hands
// the native modules and view managers of one library to the instance manager. The JavaScript
// libraries behind the community packages do not run here, so a package that overrides nothing
// supplies no modules and no views.
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public interface ReactPackage {

    default List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    default List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
