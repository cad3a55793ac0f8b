// Stand-in for React Native's activity delegate, under the short name the app's files call
// (com.facebook.react.l): creates the root view c() and the launch options e(), starts the main
// component in it with the application's instance manager, and hands the activity's lifecycle
// and results on to that manager.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class l {
    private final Activity activity;
    private final String mainComponentName;
    private u rootView;

    public l(Activity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    protected u c() {
        return new u(activity);
    }

    @Nullable
    protected Bundle e() {
        return null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return ((n) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    public u getReactRootView() {
        return rootView;
    }

    protected void onCreate() {
        if (mainComponentName != null) {
            rootView = c();
            rootView.startReactApplication(getReactInstanceManager(), mainComponentName, e());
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
