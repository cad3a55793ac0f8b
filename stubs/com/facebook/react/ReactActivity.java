// Stand-in for React Native's activity base (com.facebook.react.ReactActivity): the delegate that
// createReactActivityDelegate() makes starts the component getMainComponentName() names. No
// JavaScript runs here to take the back press first, so back goes straight to
// invokeDefaultOnBackPressed().
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivity extends Activity {
    private ReactActivityDelegate delegate;

    protected String getMainComponentName() {
        return null;
    }

    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName());
    }

    public ReactActivityDelegate getReactActivityDelegate() {
        return delegate;
    }

    protected ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = createReactActivityDelegate();
        delegate.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        invokeDefaultOnBackPressed();
    }

    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }
}
