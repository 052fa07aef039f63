// Stand-in for the KIS2000 library's BlueToothLib (not obtainable): the Bluetooth printer and card reader. It takes
// the text and barcodes it is sent while its port is open, keeping the text for printed(); the card data is what a
// test or tool hands in with swipeCard(). Codes: 0 success, 101 the port is not open.
package com.android.bluetoothlib;

public class BlueToothLib {

    private static String sCardData = "";
    private static final StringBuffer sPrinted = new StringBuffer();

    private boolean mOpen;

    /** Swipes a card: the reader holds its data (e.g. ";9410123412341234=2512?") until it is reset. */
    public static synchronized void swipeCard(String data) {
        sCardData = data;
    }

    public int InitPort() {
        mOpen = true;
        return 0;
    }

    public void ClosePort() {
        mOpen = false;
    }

    /** The text printed so far, from every port. */
    public static String printed() {
        return sPrinted.toString();
    }

    public int DoPrinting(String text) {
        if (mOpen) sPrinted.append(text);
        return mOpen ? 0 : 101;
    }

    public int PrintBarCode(String data, long symbology, long height, long width, long alignment, long textPosition) {
        return mOpen ? 0 : 101;
    }

    public String GetCRData() {
        synchronized (BlueToothLib.class) {
            return sCardData;
        }
    }

    public void ResetCRData() {
        synchronized (BlueToothLib.class) {
            sCardData = "";
        }
    }
}
