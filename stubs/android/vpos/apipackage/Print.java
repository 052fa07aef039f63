// Stand-in for the vpos printer library's Print (not obtainable): the device's built-in printer. It takes the
// images it is given and Lib_PrnStart prints them (empties the queue). Every call answers 0, success.
package vpos.apipackage;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Print {

    private static final List<Bitmap> sQueue = new ArrayList<>();

    public static synchronized int Lib_PrnInit() {
        sQueue.clear();
        return 0;
    }

    /** The print density does not matter to this stand-in. */
    public static int Lib_PrnSetGray(byte level) {
        return 0;
    }

    public static synchronized int Lib_PrnBmp(Bitmap bitmap) {
        sQueue.add(bitmap);
        return 0;
    }

    public static synchronized int Lib_PrnStart() {
        sQueue.clear();
        return 0;
    }

    public static int Lib_PrnCheckStatus() {
        return 0;
    }
}
