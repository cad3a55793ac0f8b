/*
 * Extends the module list OloRNPackage builds by appending APIGuardModule, so JavaScript gets the
 * OloRNBridge modules and the API guard from one package.
 */
package com.dalvaren;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The app's React package: OloRNBridge through OloRNPackage, and APIGuardModule.
 */
public class AppReactPackage extends OloRNPackage {

    @Nonnull
    @Override
    public List<NativeModule> createNativeModules(@Nonnull ReactApplicationContext reactContext) {
        List<NativeModule> modules = super.createNativeModules(reactContext);
        modules.add(new APIGuardModule(reactContext));
        return modules;
    }
}
