// Stand-in for the xPDA scanner library's OdmUtil (not obtainable): hex and ASCII conversions of serial data.
package com.odm;

import java.nio.charset.StandardCharsets;

public class OdmUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** "02F403" gives {0x02, 0xF4, 0x03}; null for null, an odd length or a character that is not hex. */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    public static String bytesToHexString(byte[] bytes) {
        return bytesToHexString(bytes, bytes.length);
    }

    /** The first length bytes as upper-case hex, two digits each. */
    public static String bytesToHexString(byte[] bytes, int length) {
        StringBuilder sb = new StringBuilder(length * 2);
        for (int i = 0; i < length; i++) {
            sb.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }

    /** The first length bytes, one character per byte. */
    public static String bytesToAscii(byte[] bytes, int length) {
        return new String(bytes, 0, length, StandardCharsets.ISO_8859_1);
    }
}
