/*
 * Boots the application inside Robolectric against three test servers and prints what it did at
 * each stage of startup. startServers runs first and points AppUtils, FlyBuyApi and
 * DistanceMatrixWrapper at the servers' URLs, so the application sees those URLs when it starts.
 * run then registers the app's two pickup tokens with the pickup server and drives MainActivity to
 * resumed. It then reports the React root view, packages and native modules, the services started,
 * any alert dialog, the logged analytics events and where the push token ended up. stopServers
 * shuts all three servers once the class is done.
 */
package com.olo.newks.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.dalvaren.MainActivity;
import com.dalvaren.MainApplication;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.ReactRootView;
import com.galberia.services.PreferenceStore;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mellavia.helper.DistanceMatrixWrapper;
import com.olo.newks.R;
import com.olo.newks.stubs.AppApiServer;
import com.olo.newks.stubs.DistanceMatrixServer;
import com.olo.newks.stubs.FlyBuyApiServer;
import com.radiusnetworks.flybuy.api.FlyBuyApi;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import sdk.core.app.util.AppUtils;

/**
 * Runs the app as Android would, with the stub servers up and the settings pointed at them before
 * the application starts, and prints what the app did. Not a test (Surefire's includes skip it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static FlyBuyApiServer pickupApi;
    private static AppApiServer appApi;
    private static DistanceMatrixServer distanceMatrix;

    /** Runs in Robolectric's sandbox before MainApplication.onCreate. */
    @BeforeClass
    public static void startServers() {
        pickupApi = FlyBuyApiServer.start();
        appApi = AppApiServer.start();
        distanceMatrix = DistanceMatrixServer.start();
        // The base URLs are set here, before run first touches the application, so startup code
        // that reads them sees these servers.
        AppUtils.setBaseUrl(appApi.url());
        FlyBuyApi.setBaseUrl(pickupApi.url());
        DistanceMatrixWrapper.setBaseUrl(distanceMatrix.url());
        System.out.println("servers: app API " + appApi.url() + ", pickup API " + pickupApi.url()
                + ", Distance Matrix " + distanceMatrix.url());
    }

    /**
     * Runs once after the class whether run passed or failed, so the servers are shut down even
     * when an assertion throws.
     */
    @AfterClass
    public static void stopServers() {
        pickupApi.stop();
        appApi.stop();
        distanceMatrix.stop();
    }

    @Test
    public void run() throws Exception {
        // RuntimeEnvironment.getApplication returns the application Robolectric already created;
        // the cast requires it to be a MainApplication.
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + " (onCreate done)");
        // Both the sandbox and production tokens are registered, so the pickup server accepts
        // requests whichever of the two the SDK was configured with; the lines below print which
        // one it holds.
        pickupApi.addApp(app.getString(R.string.FLYBUY_TOKEN_SANDBOX));
        pickupApi.addApp(app.getString(R.string.FLYBUY_TOKEN_PRODUCTION));
        System.out.println("pickup API stand-in knows the app tokens: " + app.getString(R.string.FLYBUY_TOKEN_SANDBOX)
                + ", " + app.getString(R.string.FLYBUY_TOKEN_PRODUCTION));
        System.out.println("app API base URL: " + AppUtils.getBaseUrl());
        // read takes the private appToken field of the FlyBuyApi instance by reflection.
        System.out.println("pickup SDK configured with app token: " + read(FlyBuyApi.INSTANCE, "appToken"));
        System.out.println("API-guard keys: " + app.getApiKey() + " / " + app.getSecret());

        // setup drives the activity through create, start, postCreate, resume and visible; idling
        // the main looper afterwards runs anything posted during those steps before the activity
        // is inspected.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        System.out.println("activity: " + activity.getClass().getName() + " created, started, resumed");

        ReactRootView rootView = activity.getReactActivityDelegate().getReactRootView();
        // The root view can still be null here, so its details are printed only when one exists.
        if (rootView != null) {
            System.out.println("root view: " + rootView.getClass().getName());
            System.out.println("component: " + rootView.getJSModuleName() + ", launch options: " + rootView.getAppProperties());
        }
        // getDeclaredMethod finds only methods declared in MainApplication itself, and
        // setAccessible allows the call even if getPackages is not public.
        Method getPackages = MainApplication.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        StringBuilder packages = new StringBuilder();
        for (Object reactPackage : (List<?>) getPackages.invoke(app)) {
            packages.append(' ').append(reactPackage.getClass().getName());
        }
        System.out.println("React Native packages:" + packages);
        // The loop below dereferences this context directly, so a React context must already exist
        // once the activity has resumed, or it throws NullPointerException.
        ReactContext context = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        StringBuilder modules = new StringBuilder();
        for (NativeModule module : context.getNativeModules()) {
            modules.append(' ').append(module.getName());
        }
        System.out.println("native modules registered:" + modules);
        // Started services run before the push-token lines below, which read what that service
        // stored and handed on.
        runStartedServices(app);
        // Only the most recently shown AlertDialog is reported; null means none was shown during
        // this run.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("root detection told the user: "
                + (dialog == null ? "nothing" : shadowOf(dialog).getMessage()));
        for (FirebaseAnalytics.Event event : FirebaseAnalytics.getInstance(app).getLoggedEvents()) {
            System.out.println("analytics event: " + event.getName() + " " + event.getParams());
        }
        System.out.println("push token stored under gcm_token: " + PreferenceStore.getInstance(app).getString("gcm_token"));
        // The orders manager's private pushToken field is read by reflection to show whether the
        // token reached the SDK as well as the preferences.
        System.out.println("push token handed to the pickup SDK: "
                + read(com.radiusnetworks.flybuy.sdk.FlyBuy.orders, "pushToken"));
        // The activity is paused and stopped but not destroyed.
        controller.pause().stop();
        System.out.println("activity stopped");
    }

    /** Runs the services the app started (the push service gets its new token), as Android would. */
    private static void runStartedServices(Application app) throws Exception {
        Intent intent;
        // getNextStartedService removes each intent as it returns it, so the loop ends once the
        // queue is empty, including services started by the services it runs.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The intent must carry an explicit component naming a Service subclass; asSubclass
            // throws ClassCastException otherwise, and a null component throws
            // NullPointerException.
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            System.out.println("service started: " + service.getName());
            // The service is created and given onStartCommand with flags 0 and start id 1, as for
            // a first start; it is not destroyed afterwards.
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        // Idling afterwards runs whatever the services posted to the main thread, so their results
        // are in place for the checks in run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looks up the field only on the target's own runtime class, not its superclasses, and makes
     * it readable whatever its visibility; NoSuchFieldException propagates if it is absent.
     */
    private static Object read(Object target, String field) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.get(target);
    }
}
