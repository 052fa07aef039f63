/*
 * Shows short toast messages. Below API level S it makes a new Toast for each message; from S on
 * it reuses one shared Toast, which Init must create before the first Show.
 */
package co.briberix.jego3s.Custom;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.widget.Toast;

public class MJToast {

    public static Toast toast;

    public static void Init(Context ctx) {
        toast = new Toast(ctx);
    }
    public static void Show(Context ctx, String message) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
        }
        else {
            // Cancelling first hides any message still on screen, so the new text replaces it.
            if(toast != null) {
                toast.cancel();
            }
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setText(message);

            // onFinish cancels the toast when the one-second countdown ends, which bounds how long
            // each message stays up.
            CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    toast.show();
                }
                @Override
                public void onFinish() {
                    toast.cancel();
                }
            };
            toast.show();
            countDownTimer.start();
        }
    }
}
