// Stand-in for React Native's context (com.facebook.react.bridge.ReactContext): a ContextWrapper
// holding the current activity, the activity event listeners that onActivityResult reaches, the
// native modules registered by name, and the JavaScript side of events: getJSModule(
// DeviceEventManagerModule.RCTDeviceEventEmitter.class) gives the one emitter of this context,
// which keeps every event emitted (a test reads them with getEmitted()).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> nativeModules = Collections.synchronizedMap(new LinkedHashMap<>());
    private final CopyOnWriteArrayList<ActivityEventListener> activityEventListeners = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter = new DeviceEventManagerModule.RCTDeviceEventEmitter();
    private WeakReference<Activity> currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void onHostResume(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        currentActivity = null;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public <T> T getJSModule(Class<T> jsInterface) {
        if (!jsInterface.isInstance(eventEmitter)) {
            throw new IllegalArgumentException("No JavaScript module " + jsInterface.getName());
        }
        return jsInterface.cast(eventEmitter);
    }

    /** Registers a module under its name; a second module under the same name is an error. */
    public void registerNativeModule(NativeModule module) {
        if (nativeModules.putIfAbsent(module.getName(), module) != null) {
            throw new IllegalStateException("Native module " + module.getName() + " is registered twice");
        }
    }

    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    public Collection<NativeModule> getNativeModules() {
        return Collections.unmodifiableCollection(nativeModules.values());
    }
}
