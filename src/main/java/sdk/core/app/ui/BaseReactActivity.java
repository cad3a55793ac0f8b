/*
 * The React instance listener is added before super.onCreate and removed in onDestroy, so it
 * covers the activity's whole life. The root detector is given the activity as both its context
 * and its listener. Its outcomes come back through the DeviceRootListener callbacks: a pass does
 * nothing, logged events go to Firebase Analytics, and every other outcome becomes an OK dialog.
 */
package sdk.core.app.ui;

import android.app.AlertDialog;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.galberia.services.DeviceRootDetector;
import com.google.firebase.analytics.FirebaseAnalytics;

import sdk.core.AppStrings;
import sdk.core.security.DeviceRootListener;

/**
 * Base of the React Native activity: hears when the React context is ready and, at its start,
 * runs the device root detection and tells the user any outcome other than a pass.
 */
public class BaseReactActivity extends ReactActivity
        implements ReactInstanceManager.ReactInstanceEventListener, DeviceRootListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate so that the listener is already in place when
        // ReactActivity's own setup runs.
        getReactInstanceManager().addReactInstanceEventListener(this);
        super.onCreate(savedInstanceState);
        new DeviceRootDetector(this, this, false);
    }

    @Override
    protected void onDestroy() {
        getReactInstanceManager().removeReactInstanceEventListener(this);
        super.onDestroy();
    }

    @Override
    public void onReactContextInitialized(ReactContext reactContext) {
    }

    public void initializeGuard(String guardPath, boolean initialize) {
    }

    @Override
    public void onVerificationPassed() {
        // The device passed: the app goes on.
    }

    @Override
    public void logEvent(String key, String message) {
        // Sends the message as the event's single "message" parameter, under the given key.
        Bundle params = new Bundle();
        params.putString("message", message);
        FirebaseAnalytics.getInstance(this).logEvent(key, params);
    }

    @Override
    public void onPlayServicesUnavailable(String message, boolean retry) {
        showMessage(message);
    }

    @Override
    public void onVerificationFailed(String message, boolean retry) {
        showMessage(message);
    }

    @Override
    public void onNoNetwork() {
        showMessage(getString(AppStrings.str_no_network));
    }

    private void showMessage(String message) {
        // runOnUiThread lets any callback call this from any thread. The dialog has only an OK
        // button, which just dismisses it.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }
}
