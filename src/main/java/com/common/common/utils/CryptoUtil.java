/*
 * Decrypts AES in CBC mode with PKCS5 padding, building the key and IV from the UTF-8 bytes of the
 * given strings. The string form takes Base64 ciphertext and returns UTF-8 text, and the byte form
 * works on raw bytes. Any exception is printed and turned into a null result rather than thrown,
 * so callers must check for null.
 */
package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 工具
 */
public class CryptoUtil {

    /**
     * AES/CBC 解密
     *
     * @param content Base64 编码的密文
     * @param key     密钥
     * @param iv      偏移量
     * @return 明文，失败时为 null
     */
    public static String decrypt(String content, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The UTF-8 length of the key must be 16, 24 or 32 bytes and the IV's must be 16
            // bytes; otherwise init throws and the method returns null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            // Base64.decode throws IllegalArgumentException on malformed text, and the catch below
            // turns that into null as well.
            return new String(cipher.doFinal(Base64.decode(content, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 同 decrypt
     */
    public static String aes(String content, String key, String iv) {
        return decrypt(content, key, iv);
    }

    /**
     * AES/CBC 解密字节，失败时为 null
     */
    public static byte[] aes(byte[] data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
