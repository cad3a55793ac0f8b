package shared.core.device;

import android.content.Context;
import android.provider.Settings;

/**
 * Identity of this device as the app's API sees it.
 */
public class DeviceUtils {
    /**
     * The device's ANDROID_ID (per app signing key and user); null when the system has none.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
