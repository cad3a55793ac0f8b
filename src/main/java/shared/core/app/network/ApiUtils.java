package shared.core.app.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.core.content.pm.PackageInfoCompat;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing and client description for the app's API. A request carries the time it was
 * signed and an HMAC-SHA256 signature of its URL in the query (sign), an HMAC of the signed path
 * and body keyed with the API key (digest, header x-pch-digest) and a SHA-256 of the API key and
 * time (hash, header x-pch-hash).
 */
public class ApiUtils {
    public static final String PARAM_TIME = "client_time";
    public static final String PARAM_SIGNATURE = "signature";

    /**
     * True when stored user data is clear JSON text rather than cipher text.
     */
    public static boolean isPlainText(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static long getBuildNumber(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null ? PackageInfoCompat.getLongVersionCode(info) : 0;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    /**
     * For example "com.olo.newks/1.0 (1; Android 15; robolectric)".
     */
    public static String getUserAgent(Context context) {
        return context.getPackageName() + "/" + getVersionName(context) + " (" + getBuildNumber(context)
                + "; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * Appends the time and the HMAC-SHA256 (keyed with the secret) of url + time to the URL's
     * query, for example "/api/mobile/orders/7?client_time=1700000000000&signature=9f...".
     */
    public static String sign(String url, String time, String secret) {
        return url + (url.contains("?") ? "&" : "?") + PARAM_TIME + "=" + time + "&" + PARAM_SIGNATURE + "=" + hmac(secret, url + time);
    }

    /**
     * HMAC-SHA256, keyed with the API key, of the signed path followed by the request body.
     */
    public static String digest(String signedPath, String body, String apiKey) {
        return hmac(apiKey, signedPath + body);
    }

    /**
     * SHA-256 of the text, as lower-case hex.
     */
    public static String hash(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
