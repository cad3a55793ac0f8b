package com.galberia.services;

import com.galberia.models.AttestationStatement;

class AttestationParser {
    // Reads the payload of the JWS result without checking its signature.
    AttestationStatement parseAttestation(String result) {
        try {
            com.google.api.client.json.g.a.b jws = com.google.api.client.json.g.a.b(com.google.api.client.json.f.a.j());

            jws.b(AttestationStatement.class);

            return (AttestationStatement) jws.a(result).a();
        } catch(Exception ex) {
            return(null);
        }
    }
}
