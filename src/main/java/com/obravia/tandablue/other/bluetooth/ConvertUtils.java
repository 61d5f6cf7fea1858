/*
 * Turns a hex string into bytes, two hex digits per byte.
 */
package com.obravia.tandablue.other.bluetooth;

/**
 * 字符串与字节的转换
 */
public class ConvertUtils {

    /**
     * 十六进制串（大小写均可，长度为偶数）转为字节
     */
    public static byte[] strToHexBytes(String hex) {
        // Odd length is rejected here, and a non-hex pair makes parseInt throw
        // NumberFormatException; for example "0aFF" gives bytes 0x0A and 0xFF, which is -1 as a
        // Java byte.
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + hex);
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
