// Stand-in for the Woosim printer SDK's WoosimService (not obtainable): reads what the printer's card reader sends
// back and posts each card to the handler as what 100, arg1 2 (two-track mode), arg2 the number of tracks read,
// obj byte[][] {track 1, track 2, track 3}.
package com.woosim.printer;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class WoosimService {

    private final Handler mHandler;
    private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();

    public WoosimService(Handler handler) {
        mHandler = handler;
    }

    /**
     * Collects the bytes until a card is complete. A card is sent as ISO magnetic tracks: track 1 between '%' and
     * '?', track 2 between ';' and '?'. The card ends with track 2; the tracks are passed on without their
     * sentinels.
     */
    public synchronized void processRcvData(byte[] data, int length) {
        mPending.write(data, 0, length);
        byte[] buf = mPending.toByteArray();
        byte[][] tracks = new byte[3][];
        int start = -1;
        int track = -1;
        for (int i = 0; i < buf.length; i++) {
            if (track < 0 && (buf[i] == '%' || buf[i] == ';')) {
                track = buf[i] == '%' ? 0 : 1;
                start = i + 1;
            } else if (track >= 0 && buf[i] == '?') {
                tracks[track] = Arrays.copyOfRange(buf, start, i);
                if (track == 1) {
                    mPending.reset();
                    mPending.write(buf, i + 1, buf.length - i - 1);
                    int read = (tracks[0] != null ? 1 : 0) + 1;
                    mHandler.obtainMessage(100, 2, read, tracks).sendToTarget();
                    return;
                }
                track = -1;
            }
        }
    }
}
