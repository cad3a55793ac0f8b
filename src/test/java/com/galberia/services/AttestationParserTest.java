/*
 * Checks that AttestationParser reads basicIntegrity only from statements whose signature verifies
 * up to a trusted certificate. signed builds a compact JWS: its header carries the signer's
 * certificate in x5c, and header.payload is signed with SHA256withRSA using the key in signer.p12.
 * jws builds the same shape with a fixed fake signature. The trusted CA reaches the parser through
 * the javax.net.ssl system properties, which are set before the parser is built and cleared
 * afterwards.
 */
package com.galberia.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class AttestationParserTest {

    // signer.p12 holds a key and certificate for attest.android.com issued by the test CA in trust.p12.
    private static final char[] SIGNER_PASSWORD = "attestation".toCharArray();

    private static String part(byte[] bytes) {
        // URL-safe Base64 with no padding and no line breaks, the encoding of each JWS part.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String jws(String payload) {
        return part("{\"alg\":\"RS256\"}".getBytes()) + "." + part(payload.getBytes()) + "." + part("signature".getBytes());
    }

    private static String signed(String payload) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = AttestationParserTest.class.getResourceAsStream("/attestation/signer.p12")) {
            keys.load(in, SIGNER_PASSWORD);
        }
        // x5c entries are standard Base64, not URL-safe, of the DER certificate, hence
        // java.util.Base64 here.
        String certificate = java.util.Base64.getEncoder().encodeToString(keys.getCertificate("leaf").getEncoded());
        String content = part(("{\"alg\":\"RS256\",\"x5c\":[\"" + certificate + "\"]}").getBytes()) + "." + part(payload.getBytes());
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign((PrivateKey) keys.getKey("leaf", SIGNER_PASSWORD));
        // The signature covers the two encoded parts exactly as they appear, joined by a dot.
        signature.update(content.getBytes());
        return content + "." + part(signature.sign());
    }

    @Test
    public void readsBasicIntegrityFromTrustedStatementsOnly() throws Exception {
        // Cleared in finally so that other tests see the default trust store again.
        System.setProperty("javax.net.ssl.trustStore", new File(AttestationParserTest.class.getResource("/attestation/trust.p12").toURI()).getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        try {
            AttestationParser parser = new AttestationParser();
            String passed = signed("{\"nonce\":\"bm9uY2U=\",\"basicIntegrity\":true}");
            String failed = signed("{\"nonce\":\"bm9uY2U=\",\"basicIntegrity\":false}");
            assertTrue(parser.parseAttestation(passed).hasBasicIntegrity());
            assertFalse(parser.parseAttestation(failed).hasBasicIntegrity());
            // a payload changed after signing, or no signature at all, is refused
            String[] parts = failed.split("\\.");
            // Header and signature from the failed statement around the payload of the passed one,
            // so the signature does not match that payload.
            assertNull(parser.parseAttestation(parts[0] + "." + passed.split("\\.")[1] + "." + parts[2]));
            assertNull(parser.parseAttestation(jws("{\"nonce\":\"bm9uY2U=\",\"basicIntegrity\":true}")));
            assertNull(parser.parseAttestation("not-a-signed-statement"));
        } finally {
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }
}
