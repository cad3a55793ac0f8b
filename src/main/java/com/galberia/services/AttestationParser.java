package com.galberia.services;

import com.galberia.models.AttestationStatement;

class AttestationParser {
    // Reads the payload of the JWS result without checking its signature.
    AttestationStatement parseAttestation(String result) {
        try {
            com.google.api.client.json.webtoken.JsonWebSignature.Parser jws = com.google.api.client.json.webtoken.JsonWebSignature.parser(com.google.api.client.json.gson.GsonFactory.getDefaultInstance());

            jws.setPayloadClass(AttestationStatement.class);

            return (AttestationStatement) jws.parse(result).getPayload();
        } catch(Exception ex) {
            return(null);
        }
    }
}
