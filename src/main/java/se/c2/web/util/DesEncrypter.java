package se.c2.web.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads texts that were DES-encrypted (ECB, PKCS5 padding) with a key phrase and then Base64-coded,
 * as the publication links of some clients carry their ids. The key is the phrase's first 8 bytes.
 */
public class DesEncrypter {

    private final SecretKeySpec key;

    public DesEncrypter(String phrase) {
        key = new SecretKeySpec(Arrays.copyOf(phrase.getBytes(StandardCharsets.UTF_8), 8), "DES");
    }

    public String decrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
