/*
 * RSA for the rsaEncrypt and rsaDecrypt bridge methods. Keys are Base64 (X.509 public keys,
 * PKCS#8 private keys), optionally wrapped in PEM header lines. Text is processed in blocks the
 * key size allows, with PKCS#1 padding; cipher text travels as Base64. AES for aesEncrypt and
 * aesDecrypt: the key is the key text's UTF-8 bytes (16, 24 or 32), ECB with PKCS#5 padding, and
 * the cipher text is Base64 as well.
 */
package com.evrivel.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class RSAUtil {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encryptByPublicKey(String publicKey, String content) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(decodeKey(publicKey)));
        int blockSize = ((RSAKey) key).getModulus().bitLength() / 8 - 11;
        byte[] out = doFinal(Cipher.ENCRYPT_MODE, key, content.getBytes(StandardCharsets.UTF_8), blockSize);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decryptByPrivateKey(String privateKey, String content) throws Exception {
        Key key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(decodeKey(privateKey)));
        int blockSize = ((RSAKey) key).getModulus().bitLength() / 8;
        byte[] out = doFinal(Cipher.DECRYPT_MODE, key, Base64.decode(content, Base64.DEFAULT), blockSize);
        return new String(out, StandardCharsets.UTF_8);
    }

    public static String encryptByAes(String aesKey, String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String decryptByAes(String aesKey, String content) throws Exception {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }

    private static byte[] decodeKey(String key) {
        String body = key.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Base64.decode(body, Base64.DEFAULT);
    }

    private static byte[] doFinal(int mode, Key key, byte[] data, int blockSize) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
