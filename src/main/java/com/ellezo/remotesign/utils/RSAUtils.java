package com.ellezo.remotesign.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Reads what the sign server encrypted with its private key.
 */
public class RSAUtils {

    /**
     * The sign server's public key (X.509, Base64).
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCkwH/b2DTy/jOdQTzl0C9EaKV+2nDkygyUk5cj5zgxUca+Ydtlky6zkGPY6dn7gk6ssdECULRrFRMO1nq7STemr/qrodDYBmDd4GzLIBiqjQzUje9RFJenyFCjQ14el+f6frzC3MPjjhwheaG8NjMH8AOQFmwD9SNCf9qFnonn9QIDAQAB";

    /**
     * Base64 text, in blocks of the key size, to UTF-8 text; "" when it can't be read.
     */
    public static String decryptWithRSA(String data) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            int block = 128;
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i += block) {
                out.write(cipher.doFinal(bytes, i, Math.min(block, bytes.length - i)));
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
