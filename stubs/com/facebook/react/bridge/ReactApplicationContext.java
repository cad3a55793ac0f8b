// Stand-in for React Native's application context (com.facebook.react.bridge.ReactApplicationContext):
// a ReactContext around the Application. A test plays JavaScript's part by creating one around
// the Robolectric application and calling a module built on it.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
