/*
 * Gives the lowercase hex MD5 of salt followed by value, and the Base64 of UTF-8 text for writing
 * into logs.
 */
package com.common.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class StringHashUtil {

    /**
     * MD5(salt + value) 的十六进制串
     */
    public static String hash(String salt, String value) {
        try {
            // The salt is simply prefixed, so hash("a", "b") equals hash("ab", ""), and a null
            // argument is concatenated as the text "null".
            byte[] digest = MessageDigest.getInstance("MD5").digest((salt + value).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Formatter treats a Byte as unsigned for %x, so -1 gives "ff"; 16 bytes give 32
                // hex characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure gives an empty string rather than an exception.
            return "";
        }
    }

    /**
     * 日志中不以明文出现的内容：UTF-8 的 Base64
     */
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
