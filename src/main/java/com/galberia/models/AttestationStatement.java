/*
 * Parses the claims of a device attestation JWS; the JSON parser fills each @Key field from the
 * claim of the same name.
 */
package com.galberia.models;

import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.util.Key;

/** The payload of a device attestation result (a JWS). */
public class AttestationStatement extends JsonWebSignature.Payload {

    @Key
    private String nonce;

    @Key
    private long timestampMs;

    @Key
    private String apkPackageName;

    @Key
    private boolean basicIntegrity;

    public String getNonce() {
        return nonce;
    }

    public long getTimestampMs() {
        return timestampMs;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    /**
     * A missing claim reads as false, the primitive's default.
     */
    public boolean hasBasicIntegrity() {
        return basicIntegrity;
    }
}
