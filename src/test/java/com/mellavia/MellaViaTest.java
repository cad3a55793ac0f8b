/*
 * Runs the MellaVia module, LocationService and the push path against local stub servers. setUp
 * resets the three singletons, points AppUtils and DistanceMatrixWrapper at the stubs, registers
 * user-token and order 1001, grants fine location, turns GPS on, and stores plain userData plus
 * cardData for store 12. Tracking tests start the service through the module as JavaScript would,
 * replay the helper's start intent into a bindable controller, and then feed GPS fixes north of
 * the store. await drives the main looper until the server, the service and the analytics log
 * agree. tearDown stops every server and resets both base URLs to null.
 */
package com.mellavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;

import com.dalvaren.CustomFirebaseMessagingService;
import com.dalvaren.MainActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;
import com.galberia.services.PreferenceStore;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.RemoteMessage;
import com.mellavia.helper.CustomPusherHttpAuth;
import com.mellavia.helper.DistanceMatrixWrapper;
import com.mellavia.helper.LocationServiceHelper;
import com.mellavia.helper.MellaViaUtility;
import com.olo.newks.stubs.AppApiServer;
import com.olo.newks.stubs.DistanceMatrixServer;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sdk.core.app.base.BaseReactApplication;
import sdk.core.app.util.AppUtils;

/** The JS module "MellaVia", LocationService and the push path, against the app-API and Distance Matrix servers. */
@RunWith(RobolectricTestRunner.class)
public class MellaViaTest {
    /**
     * Order 1001 as the app API returns it: customer claimed, order ready, channel
     * private-order_1001. It is written with single quotes and turned into JSON by replace.
     */
    static final String ORDER = "{'galberia_order_id':'1001','order_id':'A-17','store_number':'12','channel_name':'private-order_1001',"
            + "'customer_status':{'status':'claimed'},'order_status':{'status':'ready'}}";
    /**
     * Card data for store 12 at 40.0, -75.0, with nearby_minutes 5 and arrival_radius 500
     * (metres).
     */
    static final String CARD = "{'pickup_pusher_app_key':'pusher-app-key','pickup_pusher_cluster':'mt1','allow_location_before_nearby':false,"
            + "'android_geocode_api_key':'AIzaTestKey','locations':[{'store_number':'12','latitude':'40.0','longitude':'-75.0',"
            + "'location_extra':{'pickup':{'nearby_minutes':'5','arrival_radius':'500'}}}]}";
    Application app;
    AppApiServer api;
    DistanceMatrixServer matrix;
    Activity activity;
    List<HttpServer> servers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Nulls every static field whose type is its own class, so each test builds these helpers
        // again against this test's application and preferences.
        for (Class<?> c : new Class<?>[]{MellaViaUtility.class, LocationServiceHelper.class, PreferenceStore.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) { f.setAccessible(true); f.set(null, null); }
            }
        }
        app = RuntimeEnvironment.getApplication();
        api = AppApiServer.start();
        matrix = DistanceMatrixServer.start();
        AppUtils.setBaseUrl(api.url());
        DistanceMatrixWrapper.setBaseUrl(matrix.url());
        api.addUser("user-token");
        api.putOrder("1001", ORDER.replace('\'', '"'));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        gps(true);
        // Plain JSON userData, with no key stored; the signed-request test replaces it with sealed
        // data.
        store("userData", "{\"auth_token\":{\"token\":\"user-token\"}}");
        store("cardData", CARD.replace('\'', '"'));
    }

    @After
    public void tearDown() {
        api.stop();
        matrix.stop();
        servers.forEach(s -> s.stop(0));
        AppUtils.setBaseUrl(null);
        DistanceMatrixWrapper.setBaseUrl(null);
    }

    @Test
    public void promptForEnableLocationFollowsGpsAndTheDialog() throws Exception {
        MellaViaModule module = module();
        // With GPS on, the promise resolves "enabled" at once. With GPS off, the module raises a
        // resolution request through the activity and waits: RESULT_OK resolves "enabled" and
        // RESULT_CANCELED rejects "ERR00".
        assertEquals("enabled", call(p -> module.promptForEnableLocationIfNeeded(p)).value);
        gps(false);
        P accepted = new P();
        module.promptForEnableLocationIfNeeded(accepted);
        idle(0);
        assertTrue(shadowOf(activity).getLastIntentSenderRequest() != null && !accepted.settled);
        shadowOf(activity).callOnActivityResult(42, Activity.RESULT_OK, null);
        assertEquals("enabled", accepted.await().value);
        P cancelled = new P();
        module.promptForEnableLocationIfNeeded(cancelled);
        idle(0);
        shadowOf(activity).callOnActivityResult(42, Activity.RESULT_CANCELED, null);
        assertEquals("ERR00", cancelled.await().error);
        gps(true);
        P failed = new P();
        module.promptForEnableLocationIfNeeded(failed);
        // Calling onComplete directly with a task that failed with NETWORK_ERROR rejects "ERR03".
        module.onComplete(Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR))));
        assertEquals("ERR03", failed.await().error);
    }

    @Test
    public void trackingMovesToTheStoreAndEndsOnConfirmedArrival() throws Exception {
        // The foreground notification must offer a Stop action on a channel whose importance is
        // above NONE.
        LocationService service = startTracking(module()).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Stop", notification.actions[0].title.toString());
        assertTrue(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()).getImportance()
                > NotificationManager.IMPORTANCE_NONE);
        shadowOf(app).checkActivities(true);
        notification.contentIntent.send();
        // The content intent resolves to an activity alias whose target is MainActivity, which is
        // why targetActivity is compared.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(shadowOf(app).getNextStartedActivity(), 0).activityInfo.targetActivity);
        // Fixes north of the store at 40.0, -75.0: 10 km records a first distance, 6 km moves the
        // status to enroute, 2.5 km to nearby, and 200 m, inside the 500 m arrival radius, to
        // arrived. After arrival the service stops itself and clears its order data.
        move(10000);
        await(() -> service.firstTimeUserDistance != 0);
        move(6000);
        awaitStatus(service, "enroute");
        move(2500);
        awaitStatus(service, "nearby");
        move(200);
        await(() -> shadowOf(service).isStoppedBySelf() && "arrived".equals(serverStatus()) && !service.statusUpdateInFlight);
        assertNull(service.getOrderData());
        // Each automatic step logs one analytics event, in order, and emits one USER_STATUS_CHANGE
        // to JS, three of each in all.
        assertEquals(Arrays.asList("auto_enroute", "auto_nearby", "auto_arrived"), events("auto_"));
        ReactContext react = ((BaseReactApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        assertEquals(3, react.getJSModule(RCTDeviceEventEmitter.class).getEmitted().stream()
                .filter(e -> e.getKey().equals(MellaViaEvents.USER_STATUS_CHANGE)).count());
    }

    @Test
    public void stopActionAndStopMellaViaServiceStopTracking() throws Exception {
        MellaViaModule module = module();
        ServiceController<LocationService> first = startTracking(module);
        Notification notification = shadowOf(first.get()).getLastForegroundNotification();
        // The Stop action's saved intent is delivered as a new start command. The service stops
        // itself and the server records location_service false.
        first.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        await(() -> shadowOf(first.get()).isStoppedBySelf());
        assertFalse(api.order("1001").getAsJsonObject("customer_status").get("location_service").getAsBoolean());

        ServiceController<LocationService> second = startTracking(module);
        WritableNativeMap stop = new WritableNativeMap();
        stop.putBoolean("hasActiveOrder", true);
        stop.putString("galberia_order_id", "1001");
        // With an active order id, the service is stopped through the context, where it shows up
        // as a stopped service, and it also stops itself.
        module.stopMellaViaService(stop);
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(second.get()).isStoppedBySelf());
        second.destroy();

        ServiceController<LocationService> third = startTracking(module);
        // With a server that announces 99 bytes and sends one, the status update fails, yet the
        // Stop action still stops the service.
        AppUtils.setBaseUrl(server(200, 99, "{"));
        third.withIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent()).startCommand(0, 3);
        await(() -> shadowOf(third.get()).isStoppedBySelf());
        third.destroy();
    }

    @Test
    public void signedRequestsCarryTheStoredTokenAndResolveWithTheBody() throws Exception {
        // A random 32-byte key is stored in Base64 as SECURE_RANDOM_ID, and userData is sealed
        // with it, so the request path must open the user data before it can read the token.
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        store("SECURE_RANDOM_ID", Base64.encodeToString(key, Base64.NO_WRAP));
        store("userData", seal(key, "{\"auth_token\":{\"token\":\"user-token\"}}"));
        MellaViaModule module = module();
        WritableNativeMap body = map("{'user_location':{'status':'arrived'}}");
        P done = call(p -> module.updateUserStatus(body, "1001", p));
        // updateUserStatus resolves with the server's JSON text. The manual change logs
        // manual_arrived once the event has been posted.
        assertEquals("arrived", new JSONObject((String) done.value).getJSONObject("customer_status").getString("status"));
        await(() -> !events("manual_").isEmpty());
        assertEquals(Collections.singletonList("manual_arrived"), events("manual_"));
        // The auth field must be the app key, a colon and 64 hex digits, the length of a hex
        // HMAC-SHA256.
        String auth = new CustomPusherHttpAuth(app, AppUtils.getBaseUrl() + "/api/mobile/pusher/auth").authorize("private-order_1001", "1.2");
        assertTrue(new JSONObject(auth).getString("auth").matches("pusher-app-key:[0-9a-f]{64}"));

        // Each of the next three cases rejects "Not Update": a token the stub does not know, a 200
        // answer with no body (length -1), and a body cut short (99 bytes announced, 1 sent).
        store("userData", "{\"auth_token\":{\"token\":\"someone-else\"}}");
        assertEquals("Not Update", call(p -> module.updateUserStatus(body, "1001", p)).error);
        AppUtils.setBaseUrl(server(200, -1, ""));
        assertEquals("Not Update", call(p -> module.updateUserStatus(body, "1001", p)).error);
        AppUtils.setBaseUrl(server(200, 99, "{"));
        assertEquals("Not Update", call(p -> module.updateUserStatus(body, "1001", p)).error);
    }

    @Test
    public void pushedOrderCodeStartsTrackingWhenTheAppStarts() throws Exception {
        // With GPS off, the push only leaves order 1001 pending. Once GPS is on and MainActivity
        // starts, the pending order starts the service, which then shows "Pickup tracking" and
        // clears the pending key.
        gps(false);
        Robolectric.buildService(CustomFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("o", "1001")));
        assertEquals("1001", pref("ORDER_SERVICE_PENDING"));
        gps(true);
        // The binder is registered before module() starts the app, so the helper's bind reaches
        // this controller's service.
        ServiceController<LocationService> controller = bindable();
        module();
        LocationService service = run(controller).get();
        assertEquals("1001", service.getActivatedServiceOrderId());
        assertEquals("Pickup tracking", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        assertNull(pref("ORDER_SERVICE_PENDING"));
        controller.destroy();
    }

    @Test
    public void pushDoesNotStartTrackingForIneligibleOrderMissingCardDataOrFailedFetch() throws Exception {
        module();
        MellaViaUtility utility = MellaViaUtility.getInstance(app);
        // An order whose customer is already arrived, and then missing card data, must both clear
        // the pending key without starting tracking.
        api.putOrder("1001", ORDER.replace('\'', '"').replace("claimed", "arrived"));
        utility.onMessageReceived(Collections.singletonMap("o", "1001"));
        utility.checkForPickupAction();
        await(() -> pref("ORDER_SERVICE_PENDING") == null);
        api.putOrder("1001", ORDER.replace('\'', '"'));
        store("cardData", null);
        utility.onMessageReceived(Collections.singletonMap("o", "1001"));
        utility.checkForPickupAction();
        await(() -> pref("ORDER_SERVICE_PENDING") == null);
        // An order the stub does not have stays pending, and no LocationService start is recorded.
        utility.onMessageReceived(Collections.singletonMap("o", "999"));
        utility.checkForPickupAction();
        // With no condition to wait for, the looper runs 2 s of fake time alongside 1 s of real
        // sleeps before the check.
        for (int i = 0; i < 20; i++) { idle(100); Thread.sleep(50); }
        assertEquals("999", pref("ORDER_SERVICE_PENDING"));
        assertNull(nextLocationServiceStart());
    }

    /** MainActivity started as the app starts it; its React context's "MellaVia" module. */
    MellaViaModule module() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (MellaViaModule) ((BaseReactApplication) app).getReactNativeHost().getReactInstanceManager()
                .getCurrentReactContext().getNativeModule("MellaVia");
    }

    /** startMellaViaService as JavaScript calls it, then the service run as the system runs it. */
    ServiceController<LocationService> startTracking(MellaViaModule module) throws Exception {
        ServiceController<LocationService> controller = bindable();
        // Arguments as JS sends them. Through map, whole numbers stay ints and quoted values stay
        // strings.
        WritableNativeMap args = map("{'pusher_app_key':'pusher-app-key','pusher_cluster':'mt1','allow_location_before_nearby':false,"
                + "'updateInterval':5000,'displacement':30,'nearbyMinutes':'5','arrivalRadius':'500','storeLat':'40.0','storeLong':'-75.0'}");
        args.putMap("orderData", map(ORDER));
        module.startMellaViaService(args);
        return run(controller);
    }

    /** A server answering every request with this code, the body's length (-1: none) and only this much of the body. */
    String server(int code, int length, String body) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Reads the request body in full before answering. A length of -1 tells HttpServer there
        // is no body, and a length larger than the bytes written leaves the response cut short.
        server.createContext("/", e -> { e.getRequestBody().readAllBytes(); e.sendResponseHeaders(code, length); e.getResponseBody().write(body.getBytes()); e.close(); });
        server.start();
        servers.add(server);
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A LocationService that the helper's bindService reaches. */
    ServiceController<LocationService> bindable() {
        ServiceController<LocationService> controller = Robolectric.buildService(LocationService.class);
        // Registers the binder of the controller's own service for the bind intent, so Robolectric
        // hands it to the helper's bindService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class), controller.get().onBind(null));
        return controller;
    }

    /** Runs the service with the intent the helper started it with, once it is bound. */
    ServiceController<LocationService> run(ServiceController<LocationService> controller) throws Exception {
        // The helper starts the service first. Its start intent is replayed into this controller,
        // then the test waits until the helper holds this very instance.
        Intent started = await(this::nextLocationServiceStart);
        controller.withIntent(started).create().startCommand(0, 1);
        await(() -> LocationServiceHelper.getInstance(app).getLocationService() == controller.get());
        return controller;
    }

    Intent nextLocationServiceStart() {
        // Drains recorded service starts up to the first LocationService one, discarding the
        // others; returns null when there is none.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(LocationService.class.getName())) return i;
        }
        return null;
    }

    /**
     * A status counts only once the server has it, no update is in flight, and the service's own
     * order data agrees.
     */
    void awaitStatus(LocationService service, String status) throws InterruptedException {
        await(() -> status.equals(serverStatus()) && !service.statusUpdateInFlight
                && status.equals(service.getOrderData().getCustomerStatus().getStatus()));
    }

    List<String> events(String prefix) {
        return FirebaseAnalytics.getInstance(app).getLoggedEvents().stream().map(FirebaseAnalytics.Event::getName)
                .filter(n -> n.startsWith(prefix)).collect(Collectors.toList());
    }

    String serverStatus() {
        return api.order("1001").getAsJsonObject("customer_status").get("status").getAsString();
    }

    /** The device reports a position this many metres north of the store. */
    void move(double metres) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Metres become degrees of latitude on a sphere of mean Earth radius 6371009 m: 1000 m /
        // 6371009 ≈ 1.57e-4 rad ≈ 0.00899°.
        location.setLatitude(40.0 + Math.toDegrees(metres / 6371009));
        location.setLongitude(-75.0);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle(0);
    }

    void gps(boolean on) {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    void store(String key, String value) {
        PreferenceStore.getInstance(app).putString(key, value);
    }

    String pref(String key) {
        return PreferenceStore.getInstance(app).getString(key);
    }

    /** What the storage side writes when it keeps user data encrypted: Base64(IV | AES-GCM). */
    static String seal(byte[] key, String text) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // The 12-byte IV goes in front of the cipher text and its tag, the layout that
        // UserDataCipher.decrypt splits.
        byte[] all = new byte[12 + sealed.length];
        System.arraycopy(iv, 0, all, 0, 12);
        System.arraycopy(sealed, 0, all, 12, sealed.length);
        return Base64.encodeToString(all, Base64.NO_WRAP);
    }

    /** A JavaScript object as the bridge hands it over. */
    static WritableNativeMap map(String json) throws Exception {
        JSONObject object = new JSONObject(json.replace('\'', '"'));
        WritableNativeMap map = new WritableNativeMap();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = object.get(key);
            // Nested objects become nested maps, and booleans and ints keep their types. Anything
            // else, doubles included, is put in as its string form.
            if (value instanceof JSONObject) map.putMap(key, map(value.toString()));
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) map.putInt(key, (Integer) value);
            else map.putString(key, value.toString());
        }
        return map;
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper (and its clock) until the value is there (at most 20 s). */
    static <T> T await(Supplier<T> value) throws InterruptedException {
        // Each round advances the looper clock 100 ms and then sleeps 20 ms. Null and false mean
        // "not yet"; any other value ends the wait and is returned, and timing out throws
        // AssertionError.
        for (int i = 0; i < 1000; i++) {
            idle(100);
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    static P call(java.util.function.Consumer<Promise> method) throws InterruptedException {
        // Hands a fresh promise to the method and waits until it settles.
        P p = new P();
        method.accept(p);
        return p.await();
    }

    /** JavaScript's promise. */
    static class P implements Promise {
        /**
         * volatile because the module may settle the promise on a worker thread while the test
         * thread polls these fields.
         */
        volatile boolean settled;
        volatile Object value;
        volatile String error;

        public void resolve(Object v) { settle(v, null); }
        public void reject(Throwable t) { settle(null, t.getMessage()); }
        public void reject(String code, String message) { settle(null, code); }
        public void reject(String code, String message, Throwable t) { settle(null, code); }

        /**
         * The first resolve or reject wins; later ones are ignored.
         */
        synchronized void settle(Object v, String e) {
            if (!settled) { settled = true; value = v; error = e; }
        }

        P await() throws InterruptedException {
            MellaViaTest.await(() -> settled);
            return this;
        }
    }
}
