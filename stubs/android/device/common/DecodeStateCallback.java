// Stand-in for the Point Mobile scanner SDK's DecodeStateCallback (not obtainable): told of the scanner's state
// changes on the handler's thread.
package device.common;

import android.os.Handler;

public abstract class DecodeStateCallback {

    /** The state ScanManager reports when it has a new code. */
    public static final int STATE_DECODED = 1;

    private final Handler mHandler;

    public DecodeStateCallback(Handler handler) {
        mHandler = handler;
    }

    public abstract void onChangedState(int state);

    /** Used by ScanManager: runs onChangedState on the handler's thread. */
    public void post(final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onChangedState(state);
            }
        });
    }
}
