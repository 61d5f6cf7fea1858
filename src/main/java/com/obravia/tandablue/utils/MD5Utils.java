/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as hex text.
 */
package com.obravia.tandablue.utils;

import java.security.MessageDigest;

/**
 * MD5摘要，用于提交密码
 */
public class MD5Utils {

    /**
     * @return 32位小写十六进制摘要；str为null时返回null
     */
    public static String GetMD5Code(String str) {
        if (str == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps each byte positive so it prints as exactly two digits;
                // the 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Failures such as a missing MD5 provider surface as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
