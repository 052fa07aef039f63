// Stand-in for the fenvilia library's ArrayUtil (not obtainable): array helpers.
package com.fenvilia.util;

import java.util.Arrays;

public class ArrayUtil {

    /** A new array with the bytes from index from up to, not including, index to. */
    public static byte[] copyOfRange(byte[] original, int from, int to) {
        return Arrays.copyOfRange(original, from, to);
    }
}
