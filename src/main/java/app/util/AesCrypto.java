/*
 * Turns one Base64 entry of an API host's list back into its text by Base64-decoding it,
 * AES-decrypting it under the fixed key and reading the bytes as UTF-8.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each entry of an API host's list is Base64 text of the entry's UTF-8 bytes, encrypted with
 * AES/ECB/PKCS5Padding under KEY.
 */
public class AesCrypto {
    private static final String KEY = "wc-host-list-key";

    /**
     * Throws when the text is not Base64 or does not decrypt under KEY.
     */
    public static String decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's 16 UTF-8 bytes give AES-128, and a new Cipher is built on each call, so no
        // Cipher state is shared between callers.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
