package com.galberia.services;

import com.galberia.models.AttestationStatement;

class AttestationParser {
    // Reads the payload of the JWS result once its signature checks out against a trusted certificate
    // chain issued to the attestation service's host; else null.
    AttestationStatement parseAttestation(String result) {
        try {
            com.google.api.client.json.webtoken.JsonWebSignature.Parser jws = com.google.api.client.json.webtoken.JsonWebSignature.parser(com.google.api.client.json.gson.GsonFactory.getDefaultInstance());

            jws.setPayloadClass(AttestationStatement.class);

            com.google.api.client.json.webtoken.JsonWebSignature signature = jws.parse(result);
            java.security.cert.X509Certificate certificate = signature.verifySignature();
            if (certificate == null || !okhttp3.internal.tls.OkHostnameVerifier.INSTANCE.verify("attest.android.com", certificate)) {
                return(null);
            }
            return (AttestationStatement) signature.getPayload();
        } catch(Exception ex) {
            return(null);
        }
    }
}
