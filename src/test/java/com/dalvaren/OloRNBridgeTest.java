/*
 * Tests the OloRNBridge module against a stub FlyBuy API server that is started fresh for each
 * test. It covers creating and updating customers, orders by location key, status by partner
 * identifier, web orders missing from the recent list, customer state steps, cancellation, errors
 * with empty messages, claiming unclaimed orders, and the location and language helpers. Before
 * each test the stub learns the app token and one site (location key LOC-1), FlyBuyApi is pointed
 * at it, and MainActivity is set up so that the React context holds the module. Each bridge call
 * goes through js, which appends a Js.Result as the trailing promise argument and waits for it to
 * settle.
 */
package com.dalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.olo.newks.R;
import com.olo.newks.stubs.FlyBuyApiServer;
import com.radiusnetworks.flybuy.api.FlyBuyApi;
import com.radiusnetworks.flybuy.sdk.FlyBuy;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OloRNBridgeTest {
    private final MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
    private FlyBuyApiServer server;
    private Object bridge;
    private int siteId;

    @Before
    public void startApp() {
        server = FlyBuyApiServer.start();
        // The production token from resources, which the stub accepts as the app.
        server.addApp(app.getString(R.string.FLYBUY_TOKEN_PRODUCTION));
        // The site's id is kept to compare with the site of each created order.
        siteId = server.addSite("Main St", "LOC-1", "1 Main St, Town", 40.0, -75.0, 100f);
        FlyBuyApi.setBaseUrl(server.url());
        Robolectric.buildActivity(MainActivity.class).setup();
        bridge = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext().getNativeModule("OloRNBridge");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Js.Result js(String method, Object... args) throws Exception {
        // A runnable that does nothing: the call is simply awaited with nothing changed in
        // between.
        return js(() -> { }, method, args);
    }

    /** Runs then once the call has made its first request (whose URL is then fixed), and awaits it. */
    private Js.Result js(Runnable then, String method, Object... args) throws Exception {
        Js.Result result = new Js.Result();
        // The promise goes last because React methods take it as their final parameter. For
        // example, js("createFlyBuyOrder", "LOC-1", "OLO-1", "") invokes the method with four
        // arguments, the fourth being the Result.
        Object[] all = Arrays.copyOf(args, args.length + 1);
        all[args.length] = result;
        Js.call(bridge, method, all);
        then.run();
        return result.await();
    }

    /**
     * Asserts that the call resolved rather than rejected, and returns its value as the JSON text
     * the bridge resolves with.
     */
    private static String value(Js.Result result) {
        assertNull(result.error);
        return (String) result.value;
    }

    private JsonObject json(String key, String method, Object... args) throws Exception {
        JsonObject json = JsonParser.parseString(value(js(method, args))).getAsJsonObject();
        // With a key, the id from the resolved JSON is looked up in the stub's own record.
        // Assertions then see server-side fields such as customer_state or pickup_window, not what
        // the bridge reported.
        return key == null ? json : server.order(json.get(key).getAsInt());
    }

    private static WritableNativeMap map(String... pairs) {
        WritableNativeMap map = new WritableNativeMap();
        // Arguments alternate between key and value; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < pairs.length; i += 2) map.putString(pairs[i], pairs[i + 1]);
        return map;
    }

    private static WritableNativeMap customer(String carColor) {
        return map("name", "Ann Lee", "phone", "555-0100", "carType", "Sedan", "carColor", carColor, "licensePlate", "ABC1");
    }

    @Test
    public void customerIsCreatedUpdatedAndLoggedOut() throws Exception {
        // The first call creates the customer and the second updates it. The id returned by the
        // update must be the SDK's current customer.
        assertEquals("Blue", json(null, "createOrUpdateFlyBuyCustomer", customer("Blue")).get("carColor").getAsString());
        JsonObject updated = json(null, "createOrUpdateFlyBuyCustomer", customer("Red"));
        assertEquals(FlyBuy.customer.getCurrent().getId(), updated.get("id").getAsInt());
        assertEquals("Red", updated.get("carColor").getAsString());
        // logOutFlyBuyCustomer takes no promise, so the test polls the SDK until it has no current
        // customer.
        Js.call(bridge, "logOutFlyBuyCustomer");
        Js.idleUntil(() -> FlyBuy.customer.getCurrent() == null);
        assertNull(FlyBuy.customer.getCurrent());
    }

    @Test
    public void orderIsCreatedForTheSiteOfTheLocationKey() throws Exception {
        // Before any customer exists, creating an order rejects "Not Exist". Once a customer
        // exists, a pickup time appears in the server's pickup_window, an empty time leaves
        // pickup_window JSON null, and an unknown location key rejects "Not Exist".
        assertEquals("Not Exist", js("createFlyBuyOrder", "LOC-1", "OLO-1", "").error);
        js("createOrUpdateFlyBuyCustomer", customer("Blue"));
        JsonObject timed = json("id", "createFlyBuyOrder", "LOC-1", "OLO-1", "2030-01-02T12:30:00");
        assertEquals(siteId, timed.getAsJsonObject("site").get("id").getAsInt());
        assertTrue(timed.get("pickup_window").getAsString().startsWith("2030-01-02T"));
        assertTrue(json("id", "createFlyBuyOrder", "LOC-1", "OLO-2", "").get("pickup_window").isJsonNull());
        assertEquals("Not Exist", js("createFlyBuyOrder", "NOWHERE", "OLO-3", "").error);
    }

    @Test
    public void statusByPartnerIdAndWebOrdersAbsentFromRecentOloIds() throws Exception {
        js("createOrUpdateFlyBuyCustomer", customer("Blue"));
        js("createFlyBuyOrder", "LOC-1", "OLO-1", "");
        js("createFlyBuyOrder", "LOC-1", "OLO-2", "");
        // The status is looked up by partner identifier; an id with no order rejects "Not Exist".
        assertEquals("OLO-2", json(null, "getFlyBuyCustomerStatus", "OLO-2").get("partnerIdentifier").getAsString());
        assertEquals("Not Exist", js("getFlyBuyCustomerStatus", "OLO-9").error);

        // OLO-1 is listed as recent, so only OLO-2 comes back as a web order. Once both are
        // listed, the call rejects "Not found".
        WritableNativeArray recent = new WritableNativeArray();
        recent.pushMap(map("oloid", "OLO-1"));
        WritableNativeMap options = new WritableNativeMap();
        options.putArray("recentOrderData", recent);
        JsonArray web = JsonParser.parseString(value(js("getFlyBuyWebOrders", options))).getAsJsonArray();
        assertEquals(1, web.size());
        assertEquals("OLO-2", web.get(0).getAsJsonObject().get("partnerIdentifier").getAsString());
        recent.pushMap(map("oloid", "OLO-2"));
        assertEquals("Not found", js("getFlyBuyWebOrders", options).error);
    }

    @Test
    public void customerStateAdvancesAndOrderIsCancelled() throws Exception {
        js("createOrUpdateFlyBuyCustomer", customer("Blue"));
        int outside = json("id", "createFlyBuyOrder", "LOC-1", "OLO-1", "").get("id").getAsInt();
        int inside = json("id", "createFlyBuyOrder", "LOC-1", "OLO-2", "").get("id").getAsInt();
        // Each call with false moves the server's customer_state one step, from en_route to
        // waiting to completed. With true, a fresh order goes straight to waiting.
        for (String expected : new String[]{"en_route", "waiting", "completed"}) {
            value(js("updateCustomerStatus", "OLO-1", false));
            assertEquals(expected, server.order(outside).get("customer_state").getAsString());
        }
        assertEquals("waiting", json("id", "updateCustomerStatus", "OLO-2", true).get("customer_state").getAsString());
        assertEquals("Not Found", js("updateCustomerStatus", "OLO-9", false).error);

        // Cancelling sets the order state to cancelled and marks the customer completed.
        JsonObject cancelled = json("id", "cancelFlyBuyOrderStatus", "OLO-2");
        assertEquals("cancelled", cancelled.get("state").getAsString());
        assertEquals("completed", cancelled.get("customer_state").getAsString());
    }

    @Test
    public void errorsWithNoMessageStillReject() throws Exception {
        // A local server whose every answer is a 422 with an empty errors object. Each call below
        // is expected to reject with "" as its code.
        HttpServer silent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        silent.createContext("/", e -> { // every answer is an error that names no message
            byte[] body = "{\"errors\":{}}".getBytes();
            e.sendResponseHeaders(422, body.length);
            e.getResponseBody().write(body);
            e.close();
        });
        silent.start();
        String silentUrl = "http://127.0.0.1:" + silent.getAddress().getPort() + "/";
        try {
            js("createOrUpdateFlyBuyCustomer", customer("Blue"));
            int id = json("id", "createFlyBuyOrder", "LOC-1", "OLO-1", "").get("id").getAsInt();
            // The base URL switches only after the call has made its first request. That request
            // still reaches the stub; the later ones reach the silent server and fail.
            assertEquals("", js(() -> FlyBuyApi.setBaseUrl(silentUrl), "createFlyBuyOrder", "LOC-1", "OLO-2", "").error);
            FlyBuyApi.setBaseUrl(server.url());
            assertEquals("", js(() -> FlyBuyApi.setBaseUrl(silentUrl), "updateCustomerStatus", "OLO-1", false).error);
            // The base URL still points at the silent server, so cancelling, updating the customer
            // and fetching an unclaimed order all reject with "".
            assertEquals("", js("cancelFlyBuyOrderStatus", "OLO-1").error);
            assertEquals("", js("createOrUpdateFlyBuyCustomer", customer("Red")).error);
            assertEquals("", js("fetchUnclaimedOrder", "NOCODE", new WritableNativeMap()).error);
            FlyBuyApi.setBaseUrl(server.url()); // the order is cancelled, marking the customer completed fails
            // This time the switch comes after the cancel request has already gone to the stub, so
            // the call rejects while the stub keeps the order cancelled.
            assertEquals("", js(() -> FlyBuyApi.setBaseUrl(silentUrl), "cancelFlyBuyOrderStatus", "OLO-1").error);
            assertEquals("cancelled", server.order(id).get("state").getAsString());
        } finally {
            silent.stop(0);
        }
    }

    @Test
    public void unclaimedOrderIsFetchedAndClaimedByANewCustomer() throws Exception {
        // The stub creates a web order for the site and returns the code used to claim it.
        String code = server.addOrder(siteId, "WEB-1", "curbside", "Bo Chen", "555-0199");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Js.Result failed = new Js.Result();
        Js.call(bridge, "fetchUnclaimedOrder", code, new WritableNativeMap(), failed);
        // Polls for up to 2000 × 5 ms, and stops as soon as the main looper has work queued.
        for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5); // until the fetched order waits for the main thread
        }
        // Only the request after the fetch fails with 500. The claim must reject with that text
        // and must leave no current customer.
        server.failNextRequest(500);
        assertEquals("The server failed (500).", failed.await().error);
        assertNull(FlyBuy.customer.getCurrent());

        // A second fetch, with no failure, claims the order. The new customer takes the order's
        // name, and the server records that customer's id as customer_id in string form.
        JsonObject claimed = json("id", "fetchUnclaimedOrder", code, new WritableNativeMap());
        assertEquals("Bo Chen", FlyBuy.customer.getCurrent().getName());
        assertEquals(String.valueOf(FlyBuy.customer.getCurrent().getId()), claimed.get("customer_id").getAsString());
    }

    @Test
    public void locationProviderPermissionAndLanguage() throws Exception {
        // isLocationProviderEnabled follows the GPS provider's enabled state.
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertEquals(true, js("isLocationProviderEnabled").value);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(false, js("isLocationProviderEnabled").value);

        // The stored permission state is cleared first, which shows that
        // onLocationPermissionChanged sets it again.
        FlyBuy.INSTANCE.setLastLocationPermissionState(null);
        Js.call(bridge, "onLocationPermissionChanged");
        assertNotNull(FlyBuy.INSTANCE.getLastLocationPermissionState());

        // updateResources changes both the JVM default locale and the app's configuration. finally
        // restores the default so that later tests keep their locale.
        Locale before = Locale.getDefault();
        try {
            Js.call(bridge, "updateResources", "es");
            assertEquals("es", Locale.getDefault().getLanguage());
            assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
        } finally {
            Locale.setDefault(before);
        }
    }
}
