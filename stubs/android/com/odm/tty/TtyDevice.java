// Stand-in for the xPDA scanner library's TtyDevice (not obtainable): the serial port of the built-in scanner. It
// takes what is written to it, and reads give the scanner's output, which a test or tool hands in with deliver().
package com.odm.tty;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class TtyDevice {

    private static final LinkedBlockingQueue<byte[]> sOutput = new LinkedBlockingQueue<>();

    private final String mName;
    private volatile boolean mOpened;
    private byte[] mRest;

    public TtyDevice(String name) {
        mName = name;
    }

    /** Scans: the bytes (e.g. "8801234567890\r\n") come out of the port as the scanner's output. */
    public static void deliver(byte[] data) {
        sOutput.add(data);
    }

    public String getName() {
        return mName;
    }

    /** A positive number while open, -1 when closed. */
    public int getFd() {
        return mOpened ? 1 : -1;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public int ttyOpen(int flags) {
        mOpened = true;
        return 0;
    }

    public int ttyUsbInit(boolean enable) {
        return mOpened ? 0 : -1;
    }

    public int ttyInit(int baudRate, boolean enable) {
        return mOpened ? 0 : -1;
    }

    public int ttyClose() {
        mOpened = false;
        return 0;
    }

    /** Takes the bytes: the count written, or -1 when closed. */
    public int ttyWrite(byte[] data) {
        return mOpened ? data.length : -1;
    }

    /** Waits up to 100 ms for output; gives the count read, 0 when there is none, -1 when closed. */
    public int ttyRead(byte[] buffer) {
        if (!mOpened) {
            return -1;
        }
        byte[] data = mRest;
        mRest = null;
        if (data == null) {
            try {
                data = sOutput.poll(100, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return 0;
            }
            if (data == null) {
                return 0;
            }
        }
        int n = Math.min(data.length, buffer.length);
        System.arraycopy(data, 0, buffer, 0, n);
        if (n < data.length) {
            mRest = Arrays.copyOfRange(data, n, data.length);
        }
        return n;
    }
}
