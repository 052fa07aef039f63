// Stand-in for the Point Mobile scanner SDK's ScanManager (not obtainable): the device's built-in scanner. It
// delivers a code handed to it by deliver(), as the device does: it keeps the code, tells the registered callbacks
// and broadcasts device.common.USERMSG, on which the app reads the code with aDecodeGetResult.
package device.sdk;

import android.content.Context;
import android.content.Intent;

import device.common.DecodeResult;
import device.common.DecodeStateCallback;

import java.util.ArrayList;
import java.util.List;

public class ScanManager {

    private static ScanManager sInstance;

    private final List<DecodeStateCallback> mCallbacks = new ArrayList<>();
    private int mResultType = 2;
    private int mTriggerMode;
    private boolean mBeepEnable = true;
    private String mResult = "";

    public static synchronized ScanManager getInstance() {
        if (sInstance == null) {
            sInstance = new ScanManager();
        }
        return sInstance;
    }

    public synchronized void aRegisterDecodeStateCallback(DecodeStateCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public synchronized void aUnregisterDecodeStateCallback(DecodeStateCallback callback) {
        mCallbacks.remove(callback);
    }

    /** The type is kept as set; this stand-in always hands results on through the USERMSG broadcast. */
    public synchronized int aDecodeGetResultType() {
        return mResultType;
    }

    public synchronized void aDecodeSetResultType(int type) {
        mResultType = type;
    }

    public synchronized int aDecodeGetTriggerMode() {
        return mTriggerMode;
    }

    public synchronized boolean aDecodeGetBeepEnable() {
        return mBeepEnable;
    }

    public synchronized void aDecodeGetResult(DecodeResult result) {
        result.setText(mResult);
    }

    /** Scans the code: a test or tool hands it here in place of the device's scan engine. */
    public void deliver(Context context, String code) {
        List<DecodeStateCallback> callbacks;
        synchronized (this) {
            mResult = code;
            callbacks = new ArrayList<>(mCallbacks);
        }
        for (DecodeStateCallback callback : callbacks) {
            callback.post(DecodeStateCallback.STATE_DECODED);
        }
        context.sendBroadcast(new Intent("device.common.USERMSG"));
    }
}
