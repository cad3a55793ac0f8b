package com.galberia.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttestationParserTest {

    private static String part(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String jws(String payload) {
        return part("{\"alg\":\"RS256\"}") + "." + part(payload) + "." + part("signature");
    }

    @Test
    public void readsBasicIntegrityFromTheStatement() {
        AttestationParser parser = new AttestationParser();
        assertTrue(parser.parseAttestation(jws("{\"nonce\":\"bm9uY2U=\",\"basicIntegrity\":true}")).hasBasicIntegrity());
        assertFalse(parser.parseAttestation(jws("{\"nonce\":\"bm9uY2U=\",\"basicIntegrity\":false}")).hasBasicIntegrity());
        assertNull(parser.parseAttestation("not-a-signed-statement"));
    }
}
