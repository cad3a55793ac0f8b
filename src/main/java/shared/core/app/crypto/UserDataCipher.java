package shared.core.app.crypto;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the user data stored encrypted under "userData": Base64 of a 12-byte IV followed by the
 * AES-GCM cipher text and its 128-bit tag, under the AES key stored (Base64) as "SECURE_RANDOM_ID".
 */
public class UserDataCipher {
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public UserDataCipher(Context context) {
    }

    /**
     * Throws when the key or the text is not valid, or the text was not sealed with this key.
     */
    public String decrypt(String cipherText, byte[] key) throws GeneralSecurityException {
        byte[] data = Base64.decode(cipherText, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
        return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
