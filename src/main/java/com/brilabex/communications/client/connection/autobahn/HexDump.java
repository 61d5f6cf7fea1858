/*
 * Formats a byte array as text for trace logs. Each row of width bytes shows two-digit hex values,
 * then a colon and the same bytes decoded as UTF-8, and a final line gives the total length.
 */
package com.brilabex.communications.client.connection.autobahn;

import java.io.UnsupportedEncodingException;

public class HexDump {

    public static String hexDump(byte[] bytes, int width, boolean truncate) {
        StringBuffer buf = new StringBuffer();
        Boolean abort = false;
        // Row starts step by width; for example, 45 bytes at width 20 give rows at 0, 20 and 40,
        // the last holding 5 bytes. An empty array skips the loop, leaving only the length line.
        for (int index = 0; index < bytes.length; index += width) {
            printHex(buf, bytes, index, width, abort);
            // Output stops after the first row whose bytes are all zero, so a run of zero padding
            // shows as a single row.
            abort = lineIsAllZero(bytes, index, width);
            printAscii(buf, bytes, index, width);
            if (abort){
                break;
            }
        }
        buf.append("\nLength = " + bytes.length + " bytes.");
        return buf.toString();
    }

    private static void printHex(StringBuffer buf, byte[] bytes, int offset, int width, Boolean abort)
    {
        double sum = 0;
        for (int index = 0; index < width; index++) {
            if (index + offset < bytes.length) {
                buf.append(String.format("%02x ", bytes[index + offset]));
                sum += bytes[index + offset];
            } else {
                // Positions past the end print a tab, which keeps the text column after the hex on
                // the short last row.
                buf.append("\t");
            }
        }
        if (sum != 0 ){
            abort = false;
        } else {
            abort = true;
        }
    }

    private static boolean lineIsAllZero(byte[] bytes, int offset, int width) {
        // On a short last row, only the bytes that exist are checked.
        for (int index = 0; index < width && index + offset < bytes.length; index++) {
            if (bytes[index + offset] != 0) {
                return false;
            }
        }
        return true;
    }

    private static void printAscii(StringBuffer buf, byte[] bytes, int index, int width) {
        if (index < bytes.length) {
            int min = Math.min(width, bytes.length - index);
            try {
                // Line breaks inside the decoded text become spaces so each row stays on one
                // output line; CR LF is replaced first so it turns into one space, not two.
                buf.append(":" + new String(bytes, index, min, "UTF-8").replaceAll("\r\n", " ").replaceAll("\n", " "));
                buf.append("\n");
            } catch (UnsupportedEncodingException e) {
                buf.append(": Non UTF-8 Encoding");
            }
        } else {
            buf.append("\n");
        }
    }
}
