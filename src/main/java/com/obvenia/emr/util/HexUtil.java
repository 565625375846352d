/*
 * Formats bytes as hex for log lines; null gives the text "null".
 */
package com.obvenia.emr.util;

public class HexUtil {
    public static String toHexString(byte[] raw) {
        if (raw == null) {
            return "null";
        }

        StringBuilder builder = new StringBuilder();
        for (int b : raw) {
            // get int value of unsigned byte.
            String s = Integer.toHexString(b & 0xFF);
            builder.append("0x");
            if (s.length() == 1) {
                builder.append("0");
            }
            builder.append(s).append(" ");
        }
        return builder.toString().toUpperCase();
    }
}
