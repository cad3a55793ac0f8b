package com.galberia.models;

import com.google.api.client.json.webtoken.JsonWebSignature;
import com.google.api.client.util.Key;

/** The payload of a device attestation result (a JWS). */
public class AttestationStatement extends JsonWebSignature.Payload {

    @Key
    private boolean basicIntegrity;

    public boolean hasBasicIntegrity() {
        return basicIntegrity;
    }
}
