// Stand-in for React Native's application context (com.facebook.react.bridge.ReactApplicationContext):
// a ReactContext around the Application. The instance manager builds the one context; a test
// plays JavaScript's part by taking a module from it (getCurrentReactContext().getNativeModule).
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
