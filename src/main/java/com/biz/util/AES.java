package com.biz.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login password encoding of the backend protocol: AES/ECB/PKCS5Padding over the UTF-8 bytes
 * with the 16-byte key {@link #KEY}, written as Base64. The app only encodes (toAesPwd); the
 * backend stand-in decodes with fromAesPwd.
 */
public class AES {
    /**
     * The protocol key (no key is given by the server contract in this project, so this constant is
     * the agreed one).
     */
    public static final String KEY = "BizRiderLogin#16";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * The encoded password; null stays null.
     */
    public static String toAesPwd(String password) {
        if (password == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Server side of toAesPwd, for the backend stand-in. Null when the text is not a valid encoding.
     */
    public static String fromAesPwd(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key());
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static SecretKeySpec key() {
        return new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
