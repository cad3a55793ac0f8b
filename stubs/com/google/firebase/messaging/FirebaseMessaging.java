// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (a cloud push service): hands out this
// install's registration token. The token is made once per install and kept in the app's
// preferences (file PREFS, key KEY_TOKEN); asking for it fails with an IOException while the
// device has no network, as the push service cannot be reached. When a token is first issued, the
// app's messaging service (the one whose filter names com.google.firebase.MESSAGING_EVENT) is
// started so that its onNewToken runs.
package com.google.firebase.messaging;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;

public class FirebaseMessaging {

    static final String PREFS = "com.google.firebase.messaging";
    static final String KEY_TOKEN = "token";

    private static FirebaseMessaging instance;

    private final Context context;

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    /** The messaging client of the running application. */
    public static synchronized FirebaseMessaging getInstance() {
        Context app = currentApplication();
        if (instance == null || instance.context != app) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    public Task<String> getToken() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString(KEY_TOKEN, token).commit();
            deliverNewToken(token);
        }
        return Tasks.forResult(token);
    }

    private void deliverNewToken(String token) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(context.getPackageName());
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            return;
        }
        intent.setClassName(context.getPackageName(), services.get(0).serviceInfo.name);
        intent.putExtra(FirebaseMessagingService.EXTRA_TOKEN, token);
        context.startService(intent);
    }

    /** The running application, as the framework knows it (the cloud SDK needs no context from the app). */
    private static Context currentApplication() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app == null) {
                throw new IllegalStateException("No application is running");
            }
            return app;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application is running", e);
        }
    }
}
