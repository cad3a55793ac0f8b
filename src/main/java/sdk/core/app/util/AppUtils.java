package sdk.core.app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * App settings: the base URL of the app's API (null until set) and whether the default API keys
 * are used.
 */
public class AppUtils {
    private static volatile String baseUrl;

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** Debuggable builds use the default keys. */
    public static boolean useDefaultKeys(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
