/*
 * Hosts the React Native root component App and reports the activity's start and stop to FlyBuy.
 * On creation it hands FlyBuy a Firebase push token. Launch options give JavaScript the system
 * navigation bar height in dp. Once the React context exists, the pickup-action check runs.
 */
package com.dalvaren;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.galberia.services.PreferenceStore;
import com.mellavia.helper.MellaViaUtility;
import com.radiusnetworks.flybuy.sdk.FlyBuy;

import sdk.core.app.ui.BaseReactActivity;

public class MainActivity extends BaseReactActivity {

  private void requestFirebaseToken() {
    // Runs asynchronously. On failure it falls back to the token stored under gcm_token in
    // PreferenceStore. In either case FlyBuy only receives a non-empty token.
    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
      if (!task.isSuccessful()) {
        if(!TextUtils.isEmpty(PreferenceStore.getInstance(MainActivity.this).getString("gcm_token"))) {
          FlyBuy.onNewPushToken(PreferenceStore.getInstance(MainActivity.this).getString("gcm_token"));
        }
        return;
      }

      if(task.getResult() != null) {
        String fcmToken = task.getResult();
        if(!TextUtils.isEmpty(fcmToken)) {
          FlyBuy.onNewPushToken(fcmToken);
        }
      }
    });
  }

  /**
   * Truncates rather than rounds: 126 px at density 3.0 gives 42, and 125 px at density 2.625
   * gives 47 (from 47.6).
   */
  public int pxToDp(int px) {
    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
    return (int) (px / displayMetrics.density);
  }

  @Override
  public void invokeDefaultOnBackPressed() {
    // When JavaScript does not handle back, the whole task moves to the background instead of the
    // activity finishing.
    moveTaskToBack(true);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestFirebaseToken();
  }

  @Override
  protected void onStart() {
    super.onStart();
    FlyBuy.onActivityStarted();
  }

  @Override
  protected void onStop() {
    super.onStop();
    FlyBuy.onActivityStopped();
  }

  /**
   * Returns the name of the main component registered from JavaScript.
   */
  @Override
  protected String getMainComponentName() {
    return "App";
  }

  /**
   * Returns the activity delegate that creates the root view and the launch options.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
        return new com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView(MainActivity.this);
      }

      @Nullable
      @Override
      protected Bundle getLaunchOptions() {
        Bundle initialProps = new Bundle();
        Resources resources = MainActivity.this.getResources();
        // getIdentifier returns 0 when the platform has no such dimension. In that case the prop
        // is left out and JavaScript sees no navBarHeight.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
          initialProps.putInt("navBarHeight", pxToDp(resources.getDimensionPixelSize(id)));
        }
        return initialProps;
      }
    };
  }

  @Override
  public void onReactContextInitialized(ReactContext reactContext) {
    // This waits for React to report its context ready, because the check is given that context.
    MellaViaUtility.getInstance(reactContext).checkForPickupAction();
  }


  @Override
  public void initializeGuard(String guardPath, boolean initialize) {
    super.initializeGuard(guardPath, initialize);
  }
}
