/*
 * Checks whether the device passes a SafetyNet attestation and reports the outcome through a
 * DeviceRootListener. The check starts in the constructor. Without Play services it reports that
 * they are unavailable, and on a detected emulator it passes at once unless attestation is forced.
 * Without a network it reports that, and otherwise it sends a nonce to SafetyNet.
 * AttestationParser verifies and parses the signed result, which is accepted only if it shows
 * basic integrity, echoes the nonce, names this package and is recent. Results can arrive
 * synchronously from the constructor or later from task callbacks.
 */
package com.galberia.services;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.safetynet.SafetyNetClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.galberia.models.AttestationStatement;

import sdk.core.AppStrings;
import sdk.core.security.DeviceRootListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

public class DeviceRootDetector {

    /**
     * Ten minutes, or 600000 ms. The age check uses an absolute difference, so a timestamp that
     * far ahead of the device clock fails too.
     */
    private static final long STATEMENT_MAX_AGE_MS = 10 * 60 * 1000;

    private DeviceRootListener listener;
    private Context context;
    /**
     * The fields are set before checkPlayServices runs, because the check may call the listener
     * before the constructor returns.
     */
    public DeviceRootDetector(Context context, DeviceRootListener listener, boolean forceAttestation) {
        this.listener = listener;
        this.context = context;
        checkPlayServices(forceAttestation);
    }

    private void checkPlayServices(boolean forceAttestation) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context, 13000000);
        // Any status other than SUCCESS counts as unavailable, including an outdated or disabled
        // Play services install.
        if(status == ConnectionResult.SUCCESS) {
            boolean emulator = isEmulator();
            if(!emulator || forceAttestation) {
                requestAttestation(context);
            } else {
                // A detected emulator passes without contacting SafetyNet unless forceAttestation
                // is set.
                listener.onVerificationPassed();
            }
        } else {
            listener.logEvent(context.getString(AppStrings.str_root_detection_key),context.getString(AppStrings.str_play_services_not_avail));
            // Unavailability is reported with false as the second argument, as is a failed
            // statement check in handleAttestation. Signature and API failures pass true.
            listener.onPlayServicesUnavailable(context.getString(AppStrings.str_play_services_not_avail), false);
        }
    }

    private void handleAttestation(AttestationStatement statement, byte[] nonce) {
        // The nonce is compared in Base64 NO_WRAP form. For example, 24 random bytes plus a
        // 13-digit time string make 37 bytes, which encode to 52 characters.
        if(statement.hasBasicIntegrity() && Base64.encodeToString(nonce, Base64.NO_WRAP).equals(statement.getNonce())
                && context.getPackageName().equals(statement.getApkPackageName())
                && Math.abs(System.currentTimeMillis() - statement.getTimestampMs()) < STATEMENT_MAX_AGE_MS) {
            listener.onVerificationPassed();
        } else {
            listener.logEvent(context.getString(AppStrings.str_root_detection_key),context.getString(AppStrings.str_root_failed_event_message));
            listener.onVerificationFailed(context.getString(AppStrings.str_device_verification_failed), false);
        }
    }

    private void requestAttestation(final Context context) {
        boolean isNetwork = isNetworkAvailable(context);
        if(isNetwork) {
            // The nonce is final so that the success callback checks the statement against exactly
            // the bytes that were sent.
            final byte[] nonce = buildNonce();

            if(nonce != null) {
                SafetyNetClient client = SafetyNet.getClient(context);
                client.attest(nonce, context.getString(AppStrings.device_verification_key))
                        .addOnSuccessListener(
                                new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                                    @Override
                                    public void onSuccess(SafetyNetApi.AttestationResponse response) {
                                        String result = response.getJwsResult();

                                        AttestationParser parser = new AttestationParser();
                                        AttestationStatement statement = parser.parseAttestation(result);
                                        // A null statement covers a bad signature, a certificate
                                        // not issued for the attestation host, and any parse
                                        // error. All of these are reported as an invalid
                                        // signature.
                                        if (statement != null) {
                                            handleAttestation(statement, nonce);
                                        } else {
                                            listener.logEvent(context.getString(AppStrings.str_root_detection_key),context.getString(AppStrings.str_invalid_signature));
                                            listener.onVerificationFailed(context.getString(AppStrings.str_invalid_signature), true);
                                        }
                                    }
                                })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // An ApiException gets the fixed API-failure text. Other
                                        // exceptions use their own localized message, or that same
                                        // text when the message is empty.
                                        if (e instanceof ApiException) {
                                            listener.logEvent(context.getString(AppStrings.str_root_detection_key),context.getString(AppStrings.str_api_failure));
                                            listener.onVerificationFailed(context.getString(AppStrings.str_api_failure), true);
                                        } else {
                                            String msg;
                                            if (!TextUtils.isEmpty(e.getLocalizedMessage())) {
                                                msg = e.getLocalizedMessage();
                                            } else {
                                                msg = context.getString(AppStrings.str_api_failure);
                                            }
                                            listener.logEvent(context.getString(AppStrings.str_root_detection_key),msg);
                                            listener.onVerificationFailed(msg, true);
                                        }

                                    }
                                });
            }
        } else {
            // No request is made while offline. The listener gets onNoNetwork instead of a pass or
            // a fail.
            listener.onNoNetwork();
        }
    }

    private boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = null;
        if(cm != null) {
            activeNetwork = cm.getActiveNetworkInfo();
        }
        // A network that is still connecting counts as available.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        return isConnected;
    }

    private boolean isEmulator()
    {
        // Matches build properties typical of emulator images. A real device reporting such values
        // would also skip attestation unless it is forced.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    private static byte[] buildNonce() {
        String time = String.valueOf(System.currentTimeMillis());
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        // The nonce is 24 bytes from Random, followed by the current time in milliseconds as
        // decimal digits in the default charset.
        byte[] nonce = new byte[24];
        Random random = new Random();
        random.nextBytes(nonce);

        try {
            output.write(nonce);
            output.write(time.getBytes());
        } catch (IOException e) {
            return null;
        }

        return output.toByteArray();
    }
}
