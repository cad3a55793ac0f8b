/*
 * Keeps the running application in a static field that onCreate sets, so getInstance returns null
 * before then. The React Native host is created with the application and takes its package list
 * from getPackages. A subclass overrides getPackages, and the base returns an empty list. The key,
 * secret, package and enabled fields are plain holders filled by their setters.
 */
package sdk.core.app.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the React Native application: the running instance, its keys and settings, and the
 * React Native host built over the packages a subclass lists in getPackages().
 */
public class BaseReactApplication extends Application implements ReactApplication {
    private static BaseReactApplication instance;

    private String apiKey;
    private String secretKey;
    private String appPackage;
    private boolean enabled;

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return BaseReactApplication.this.getPackages();
        }
    };

    public static BaseReactApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    protected List<ReactPackage> getPackages() {
        return new ArrayList<>();
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    /**
     * Reads the debuggable flag of the installed application, so the answer follows the build
     * rather than any runtime setting.
     */
    public boolean isDebug() {
        return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Returns whatever setSecretKey stored, or null if it was never called.
     */
    public String getSecret() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
