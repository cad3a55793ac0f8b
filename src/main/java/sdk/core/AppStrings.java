/*
 * Republishes the library's string resource ids as constants under sdk.core, so that code such as
 * BaseReactActivity can read AppStrings.str_no_network without importing the resource package's R
 * class. The values are ids, and getString turns them into text.
 */
package sdk.core;

import com.olo.newks.R;

/** String resource ids of the base library. */
public final class AppStrings {
    public static final int str_root_detection_key = R.string.str_root_detection_key;
    public static final int str_play_services_not_avail = R.string.str_play_services_not_avail;
    public static final int str_root_failed_event_message = R.string.str_root_failed_event_message;
    public static final int str_device_verification_failed = R.string.str_device_verification_failed;
    public static final int device_verification_key = R.string.device_verification_key;
    public static final int str_invalid_signature = R.string.str_invalid_signature;
    public static final int str_api_failure = R.string.str_api_failure;
    public static final int str_no_network = R.string.str_no_network;
}
