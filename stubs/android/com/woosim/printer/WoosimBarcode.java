// Stand-in for the Woosim printer SDK's WoosimBarcode (not obtainable): builds the ESC/POS-style barcode command.
package com.woosim.printer;

public class WoosimBarcode {

    /**
     * GS w (module width), GS h (height in dots), GS H (text below the bars or none), then GS k with the
     * symbology (73 is Code 128), the data length and the data.
     */
    public static byte[] createBarcode(int symbology, int width, int height, boolean hri, byte[] data) {
        byte[] cmd = new byte[13 + data.length];
        byte[] head = {
                0x1D, 'w', (byte) width,
                0x1D, 'h', (byte) height,
                0x1D, 'H', (byte) (hri ? 2 : 0),
                0x1D, 'k', (byte) symbology, (byte) data.length
        };
        System.arraycopy(head, 0, cmd, 0, head.length);
        System.arraycopy(data, 0, cmd, head.length, data.length);
        return cmd;
    }
}
