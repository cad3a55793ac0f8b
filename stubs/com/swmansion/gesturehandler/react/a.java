// Stand-in for the gesture-handler root view of the React Native community library (the name
// MainActivity calls, com.swmansion.gesturehandler.react.a): a React Native root view; gestures
// come from a JavaScript library that does not run here.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.u;

public class a extends u {
    public a(Context context) {
        super(context);
    }
}
