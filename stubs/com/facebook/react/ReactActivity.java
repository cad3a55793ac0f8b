// Stand-in for React Native's activity base (com.facebook.react.ReactActivity), with the short
// names the app's files override: q() is the main component name and p() creates the delegate
// that starts it. No JavaScript runs here to take the back press first, so back goes straight to
// invokeDefaultOnBackPressed().
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ReactActivity extends Activity {
    private l delegate;

    protected String q() {
        return null;
    }

    protected l p() {
        return new l(this, q());
    }

    public l getReactDelegate() {
        return delegate;
    }

    protected ReactInstanceManager getReactInstanceManager() {
        return ((n) getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate = p();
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
