// Stand-in for the Woosim printer SDK's WoosimCmd (not obtainable): builds the ESC-style command bytes that the
// callers send to the printer with their text.
package com.woosim.printer;

import java.io.File;
import java.nio.charset.StandardCharsets;

public class WoosimCmd {

    private static final byte ESC = 0x1B;
    private static final byte FS = 0x1C;
    private static final byte GS = 0x1D;

    /** ESC @: back to the power-on settings, clearing the print buffer. */
    public static byte[] initPrinter() {
        return new byte[] { ESC, '@' };
    }

    /** LF: prints what is buffered and feeds one line. */
    public static byte[] printData() {
        return new byte[] { 0x0A };
    }

    /** ESC d n: prints what is buffered and feeds n lines. */
    public static byte[] printLineFeed(int lines) {
        return new byte[] { ESC, 'd', (byte) lines };
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] setTextAlign(int align) {
        return new byte[] { ESC, 'a', (byte) align };
    }

    /**
     * ESC E (bold), ESC - (underline), GS B (white on black), GS ! (width and height magnification, 1 to 8 each).
     */
    public static byte[] setTextStyle(boolean bold, boolean underline, boolean reverse, int width, int height) {
        int w = Math.max(1, Math.min(8, width)) - 1;
        int h = Math.max(1, Math.min(8, height)) - 1;
        return new byte[] {
                ESC, 'E', (byte) (bold ? 1 : 0),
                ESC, '-', (byte) (underline ? 1 : 0),
                GS, 'B', (byte) (reverse ? 1 : 0),
                GS, '!', (byte) ((w << 4) | h)
        };
    }

    /** ESC t with the three code table values as given (the callers pass 3, 0xFF, 0 for Korean CP949). */
    public static byte[] setCodeTable(int mcu, int table, int font) {
        return new byte[] { ESC, 't', (byte) mcu, (byte) table, (byte) font };
    }

    /** FS f, the font file's name, NUL: selects a TrueType font by its file name. */
    public static byte[] selectTTF(String path) {
        byte[] name = new File(path).getName().getBytes(StandardCharsets.US_ASCII);
        byte[] cmd = new byte[name.length + 3];
        cmd[0] = FS;
        cmd[1] = 'f';
        System.arraycopy(name, 0, cmd, 2, name.length);
        return cmd;
    }

    /** FS M 2: the card reader reads tracks 1 and 2 and sends them back (see WoosimService.processRcvData). */
    public static byte[] MSR_doubleTrackMode() {
        return new byte[] { FS, 'M', 2 };
    }

    /** FS M 0: the card reader stops reading. */
    public static byte[] MSR_exit() {
        return new byte[] { FS, 'M', 0 };
    }
}
