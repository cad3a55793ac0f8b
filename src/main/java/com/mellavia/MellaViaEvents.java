package com.mellavia;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Events the tracking service sends to JavaScript.
 */
public class MellaViaEvents {
    /**
     * Event name JavaScript listens to; its payload is the order JSON as text.
     */
    public static final String USER_STATUS_CHANGE = "onUserStatusChange";

    /**
     * Sends the order JSON (a Pusher event's data or the updated order from the app's API) to
     * JavaScript. Nothing is sent while no React context exists.
     */
    public static void emitUserStatusChange(ReactContext reactContext, String json) {
        if (reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(USER_STATUS_CHANGE, json);
        }
    }
}
