/*
 * Exposes one APIGuard instance to JavaScript as the native module APIGuard. JavaScript calls
 * initialize first, which checks that the named raw resource exists and then starts APIGuard once.
 * After that, getRequestHeaders returns the headers APIGuard puts on a request for a URL, and
 * parseResponseHeaders hands a response's headers back to it. APIGuard's log messages go the other
 * way, as device events sent through the stored React context.
 */
package com.dalvaren;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.apiguard3.AGRequest;
import com.apiguard3.AGResponse;
import com.apiguard3.APIGuard;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.ReactApplication;

import sdk.core.app.ApiGuardConfigs;

import java.io.IOException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

public class APIGuardModule extends ReactContextBaseJavaModule {
    APIGuard apiGuard;
    public final String TAG = "ReactNativeAndroid";
    private boolean initialized = false;
    public static final String RES_DIR_RAW = "raw/";

    public APIGuardModule(ReactApplicationContext context) {

        super(context);
        this.reactContext = context;
        apiGuard = new APIGuard();
    }
    /**
     * Yields null while no activity is attached. The cast assumes the application class implements
     * ReactApplication.
     */
    private ReactApplication getApplication() {
        Activity activity = reactContext.getCurrentActivity();
        if (activity != null) {
            return (ReactApplication) activity.getApplication();
        }

        return null;
    }

    @ReactMethod
    public void getRequestHeaders(String URL, Callback cb) {
        try {
            // The request carries only the URL. The loop copies whatever headers it holds after
            // transformRequest into a bridge map.
            AGRequest request = new AGRequest.Builder().url(URL).build();
            apiGuard.transformRequest(request);
            Map<String, String> headers = request.getHeaders();
            WritableMap map = new WritableNativeMap();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                map.putString(entry.getKey(), entry.getValue());
            }
            // The same callback gets the header map on success and a string on failure, so
            // JavaScript has to tell the two apart by type.
            cb.invoke(map);

        } catch (Exception e) {
            Log.d(TAG, "Exception while getting request headers: " + e.getMessage());
            cb.invoke("APIGuard getRequestHeaders error: " + e.toString());

        }
    }

    @ReactMethod
    synchronized public void initialize(String path, String packageName) {
        int resId;
        Log.d(TAG, "Initialize called with  " + path);
        // Once a call has succeeded, later calls do nothing. Each early return below leaves the
        // flag false, so a later call can retry.
        if (initialized) {
            return;
        }
        ReactApplication app = getApplication();
        if (app != null) {

            Application application = (Application) app;
            Context context = application.getApplicationContext();
            if (context == null) {
                Log.e(TAG, "Error getting context from application");
                return;
            }
            // With a null type argument, getIdentifier expects the type in the name, hence the
            // raw/ prefix. A path of guard looks up raw/guard, and 0 means no such resource.
            resId = (context.getResources()).getIdentifier(RES_DIR_RAW + path, null, context.getPackageName());

            if (resId == 0) {
                Log.e(TAG, "Invalid resource id");
                return;
            }
            apiGuard.initialize(application, apiGuardCallback, ApiGuardConfigs.config , 2, packageName);
            initialized = true;
            Log.d(TAG, "Done initializing ");

        }
    }

    /**
     * This is built during field initialization, before the constructor sets reactContext, so log
     * reads the outer field each time it is called.
     */
    private APIGuard.Callback apiGuardCallback = new APIGuard.Callback() {
        @Override
        public void checkCertificates(List<Certificate> certificates, String host) throws IOException {

        }

        @Override
        public void log(String message) {

            ReactContext reactContext = APIGuardModule.this.reactContext;
            if (reactContext != null) {
                // Each log line reaches JavaScript as an APIGuardLogEvent device event, with the
                // message as its payload.
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("APIGuardLogEvent", message);
            }
        }
    };

    @ReactMethod
    public void parseResponseHeaders(ReadableMap headersMap, Promise promise) {
        Map map = headersMap.toHashMap();


        if (map != null) {
            try {
                // Only the exact lowercase set-cookie key is removed before the headers reach
                // APIGuard.
                if (map.keySet().contains("set-cookie")) {
                    map.remove("set-cookie");
                }
                AGResponse agResponse = new AGResponse.Builder().headers(map).build();
                apiGuard.parseResponse(agResponse);
                // The promise settles once either way: it resolves with Success after
                // parseResponse returns, or it is rejected with the exception's message.
                promise.resolve("Success");

            } catch (Exception e) {
                e.printStackTrace();
                promise.reject(new Throwable(e.getMessage()));
            }
        }
    }
    private final ReactApplicationContext reactContext;

    @Override
    public String getName() {
        // JavaScript finds this module under this name in NativeModules.
        return "APIGuard";
    }
}
