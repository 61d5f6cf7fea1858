/*
 * Hex helpers for Bluetooth data: one turns bytes into lower-case hex text, the other picks a
 * single frame out of accumulated hex text by its head and end markers.
 */
package com.obravia.tandablue.other.bluetooth;

/**
 * 蓝牙数据的十六进制工具
 */
public class Utils {

    private static final String FRAME_HEAD = "4040";
    private static final String FRAME_END = "2323";

    /**
     * 字节转为连续的小写十六进制串；null时返回null
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(src.length * 2);
        for (byte b : src) {
            // Each byte gives two digits, high nibble first; masking with 0xf undoes sign
            // extension, so byte -1 becomes "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * 从接收缓存中取出一帧：去掉空白，取第一个"4040"起到最后一个"2323"止（含首尾，按字节对齐），
     * 帧内数据中出现的"2323"因此不会截断帧。找不到时返回null
     */
    public static String getString(String buffer) {
        if (buffer == null) {
            return null;
        }
        String s = buffer.replaceAll("\\s", "");
        int start = s.indexOf(FRAME_HEAD);
        // A head found at an odd index straddles two bytes, so the search moves on; a head at
        // index 0 or no head at all ends the loop at once.
        while (start > 0 && start % 2 != 0) {
            start = s.indexOf(FRAME_HEAD, start + 1);
        }
        if (start < 0) {
            return null;
        }
        // Ends are tried from the last one backward and must start at least four digits past the
        // head, at an even distance from it; for "404001232323" the head is at 0 and the last end
        // at 8, so the whole 12-digit string is returned.
        for (int end = s.lastIndexOf(FRAME_END); end >= start + 4; end = s.lastIndexOf(FRAME_END, end - 1)) {
            if ((end - start) % 2 == 0) {
                return s.substring(start, end + FRAME_END.length());
            }
        }
        return null;
    }
}
