// Stand-in for the gesture-handler root view of the React Native community library
// (com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView): a React Native root view;
// gestures come from a JavaScript library that does not run here.
package com.swmansion.gesturehandler.react;

import android.content.Context;

import com.facebook.react.ReactRootView;

public class RNGestureHandlerEnabledRootView extends ReactRootView {
    public RNGestureHandlerEnabledRootView(Context context) {
        super(context);
    }
}
