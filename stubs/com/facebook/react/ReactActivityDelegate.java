// Stand-in for React Native's activity delegate (com.facebook.react.ReactActivityDelegate): creates
// the root view and the launch options, starts the main component in it with the application's
// instance manager, and hands the activity's lifecycle and results on to that manager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class ReactActivityDelegate {
    private final Activity activity;
    private final String mainComponentName;
    private ReactRootView rootView;

    public ReactActivityDelegate(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(activity);
    }

    @Nullable
    protected Bundle getLaunchOptions() {
        return null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    public ReactRootView getReactRootView() {
        return rootView;
    }

    protected void onCreate() {
        if (mainComponentName != null) {
            rootView = createRootView();
            rootView.startReactApplication(getReactInstanceManager(), mainComponentName, getLaunchOptions());
            activity.setContentView(rootView);
        }
    }

    protected void onResume() {
        getReactInstanceManager().onHostResume(activity);
    }

    protected void onDestroy() {
        getReactInstanceManager().onHostDestroy(activity);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        getReactInstanceManager().onActivityResult(activity, requestCode, resultCode, data);
    }
}
