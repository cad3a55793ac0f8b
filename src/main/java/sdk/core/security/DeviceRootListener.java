package sdk.core.security;

/** The outcomes of the device root detection. */
public interface DeviceRootListener {
    void onVerificationPassed();

    void logEvent(String key, String message);

    void onPlayServicesUnavailable(String message, boolean retry);

    void onVerificationFailed(String message, boolean retry);

    void onNoNetwork();
}
