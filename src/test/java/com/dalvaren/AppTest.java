/*
 * Starts the app as the system would and checks its wiring end to end: which packages and native
 * modules the React context ends up with, what MainActivity hands to its root view and to FlyBuy,
 * the root-detection dialog and analytics event, how the push service posts notifications and
 * stores tokens, and how the APIGuard module keeps and replays headers. Every test reads the one
 * MainApplication that Robolectric created. JS-facing methods are reached through Js.call, and
 * private SDK state through the reflective field helper, so several assertions depend on field
 * names inside FlyBuy objects.
 */
package com.dalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.facebook.react.ReactRootView;
import com.galberia.services.PreferenceStore;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.olo.newks.R;
import com.radiusnetworks.flybuy.sdk.FlyBuy;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The cast throws ClassCastException if the test run's application is any class other than
     * MainApplication.
     */
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();

    /**
     * Null until a React instance has been created, so every test builds MainActivity before
     * calling this.
     */
    private ReactContext reactContext() {
        return app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    }

    /**
     * getDeclaredField sees only fields declared on the owner's own class, not inherited ones, so
     * renaming the field or moving it to a superclass makes this throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void appStartRegistersEveryPackageAndEachModuleOnce() {
        // The package count and the module list are checked separately because a package may
        // contribute no modules. The names are compared as an ordered list, so a duplicate
        // registration or a changed order fails the test.
        assertEquals(28, app.getPackages().size());
        // setup() drives the activity through create, start, resume and visible, which builds the
        // React context that reactContext() reads.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList("OloRNBridge", "APIGuard", "MellaVia"),
                reactContext().getNativeModules().stream().map(NativeModule::getName).collect(Collectors.toList()));
    }

    @Test
    public void mainActivityStartsAppAndHandsOnThePushToken() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The root view must support gesture handling, run the JS component "App" and receive
        // navBarHeight 48 as an initial app property.
        ReactRootView root = activity.getReactActivityDelegate().getReactRootView();
        assertTrue(root instanceof com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView);
        assertEquals("App", root.getJSModuleName());
        assertEquals(48, root.getAppProperties().getInt("navBarHeight"));
        // The token that Firebase Messaging keeps in its own preferences file; on start the
        // activity is expected to hand exactly this value to FlyBuy.orders.
        String token = app.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE).getString("token", null);
        assertEquals(token, field(FlyBuy.orders, "pushToken"));

        // FlyBuy's location manager keeps open orders in a private LiveData. It has an observer
        // while the activity is started, and stop() must release it.
        LiveData<?> openOrders = (LiveData<?>) field(FlyBuy.locationManager, "orders");
        assertTrue(openOrders.hasObservers());
        controller.stop();
        assertFalse(openOrders.hasObservers());

        // Back is expected to move the task to the back rather than finish the activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        // With no active network and a token stored under gcm_token, a second activity start must
        // hand the stored token, not the Firebase one, to FlyBuy.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PreferenceStore.getInstance(app).putString("gcm_token", "stored-token");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("stored-token", field(FlyBuy.orders, "pushToken"));
    }

    @Test
    public void rootDetectionAtStartTellsTheUserPlayServicesAreMissing() {
        // On start, root detection reports that Play Services are unavailable. The activity shows
        // that text in an alert dialog and logs it as the first analytics event, named by
        // str_root_detection_key, with the text under "message".
        Robolectric.buildActivity(MainActivity.class).setup();
        String message = app.getString(R.string.str_play_services_not_avail);
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        FirebaseAnalytics.Event event = FirebaseAnalytics.getInstance(app).getLoggedEvents().get(0);
        assertEquals(app.getString(R.string.str_root_detection_key), event.getName());
        assertEquals(message, event.getParams().getString("message"));
    }

    @Test
    public void pushPostsNotificationsHandsDataOnAndStoresTheNewToken() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        CustomFirebaseMessagingService service = Robolectric.setupService(CustomFirebaseMessagingService.class);
        // A data-only message: the payload becomes the text of one notification on
        // app_notifications, and the value under "o" is kept as ORDER_SERVICE_PENDING.
        Map<String, String> data = new HashMap<>();
        data.put("title", "Order ready");
        data.put("payload", "Come to the counter");
        data.put("o", "ORDER-7");
        service.onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("app_notifications", posted.get(0).getChannelId());
        assertEquals("Come to the counter", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals("ORDER-7", PreferenceStore.getInstance(app).getString("ORDER_SERVICE_PENDING"));

        // Lets the main looper run and its clock move on before the next message, so each message
        // is handled on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Map<String, String> sdkData = new HashMap<>();
        sdkData.put("message_source", "flybuy");
        // A message marked with message_source flybuy and carrying a notification part also posts,
        // which brings the count to 2.
        service.onMessageReceived(new RemoteMessage(sdkData, new RemoteMessage.Notification("Hello", "On its way")));
        posted = shadowOf(manager).getAllNotifications();
        assertEquals(2, posted.size());
        assertTrue(posted.stream().anyMatch(n -> "On its way".equals(shadowOf(n).getContentText().toString())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // A message with no data map and only a notification part still posts, making 3 in all.
        // String.valueOf turns a null content text into "null" instead of throwing.
        service.onMessageReceived(new RemoteMessage(null, new RemoteMessage.Notification("Hi", "Ready")));
        posted = shadowOf(manager).getAllNotifications();
        assertEquals(3, posted.size());
        assertTrue(posted.stream().anyMatch(n -> "Ready".equals(String.valueOf(shadowOf(n).getContentText()))));

        // The new token is stored under gcm_token, the key the activity falls back to on start.
        service.onNewToken("new-token");
        assertEquals("new-token", PreferenceStore.getInstance(app).getString("gcm_token"));
    }

    @Test
    public void apiGuardInitializesOnceTakesResponseHeadersAndStampsRequests() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Object guard = reactContext().getNativeModule("APIGuard");
        // Three initialize calls: one names a resource that does not exist, then apiguard twice.
        // The count at the end allows only one "initialized" log event, so neither the missing
        // resource nor the repeat may initialize again.
        Js.call(guard, "initialize", "no_such_resource", "com.olo.newks");
        Js.call(guard, "initialize", "apiguard", "com.olo.newks");
        Js.call(guard, "initialize", "apiguard", "com.olo.newks");
        // Response headers as JS hands them over. After parseResponseHeaders resolves "Success",
        // getRequestHeaders must return X-Guard-Token only; set-cookie is not replayed.
        WritableNativeMap headers = new WritableNativeMap();
        headers.putString("X-Guard-Token", "t1");
        headers.putString("set-cookie", "session=1");
        Js.Result parsed = new Js.Result();
        Js.call(guard, "parseResponseHeaders", headers, parsed);
        assertEquals("Success", parsed.value);

        // A one-element array lets the callback lambda pass its first argument out to the test.
        Object[] stamped = new Object[1];
        Js.call(guard, "getRequestHeaders", "http://127.0.0.1/api/mobile/orders/1", (Callback) args -> stamped[0] = args[0]);
        // Compares against the string form that WritableNativeMap prints in the test build.
        assertEquals("{ NativeMap: {\"X-Guard-Token\":\"t1\"} }", stamped[0].toString());
        assertEquals(1, reactContext().getJSModule(RCTDeviceEventEmitter.class).getEmitted().stream()
                .filter(e -> e.getKey().equals("APIGuardLogEvent") && e.getValue().toString().startsWith("initialized")).count());
    }
}
