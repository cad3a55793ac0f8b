package com.dalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.lifecycle.LiveData;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.u;
import com.galberia.services.PreferenceStore;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellavia.MellaViaModule;
import com.olo.newks.R;
import com.radiusnetworks.flybuy.sdk.FlyBuy;
import com.radiusnetworks.flybuy.sdk.manager.LocationManager;
import com.radiusnetworks.flybuy.sdk.manager.OrdersManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void appStartRegistersEveryPackageAndEachModuleOnce() {
        assertEquals(28, app.getPackages().size());
        Robolectric.buildActivity(MainActivity.class).setup();
        ReactContext context = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        assertTrue(context.getNativeModule("OloRNBridge") instanceof OloRNBridge);
        assertTrue(context.getNativeModule("APIGuard") instanceof APIGuardModule);
        assertTrue(context.getNativeModule("MellaVia") instanceof MellaViaModule);
        assertEquals(3, context.getNativeModules().size());
    }

    @Test
    public void mainActivityStartsAppAndHandsOnTheFreshPushToken() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        u root = activity.getReactDelegate().getReactRootView();
        assertTrue(root instanceof com.swmansion.gesturehandler.react.a);
        assertEquals("App", root.getJSModuleName());
        assertEquals(48, root.getAppProperties().getInt("navBarHeight"));
        String token = app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).getString("token", null);
        assertEquals(token, field(FlyBuy.orders, "pushToken"));

        LiveData<?> openOrders = (LiveData<?>) field(FlyBuy.locationManager, "orders");
        assertTrue(openOrders.hasObservers());
        controller.stop();
        assertFalse(openOrders.hasObservers());

        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutNetworkTheStoredPushTokenIsHandedOn() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreferenceStore.getInstance(app).putString2("gcm_token", "stored-token");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("stored-token", field(FlyBuy.orders, "pushToken"));
    }

    @Test
    public void rootDetectionAtStartTellsTheUserPlayServicesAreMissing() {
        Robolectric.buildActivity(MainActivity.class).setup();
        String message = app.getString(R.string.str_play_services_not_avail);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        FirebaseAnalytics.Event event = FirebaseAnalytics.getInstance(app).getLoggedEvents().get(0);
        assertEquals(app.getString(R.string.str_root_detection_key), event.getName());
        assertEquals(message, event.getParams().getString("message"));
    }
}
