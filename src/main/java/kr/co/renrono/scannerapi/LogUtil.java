/*
 * Sends a tagged message to Android logcat at one of four levels and, when file logging is on,
 * also appends it to a text file under external storage. Each call passes a category flag as bLog
 * and nothing is emitted unless it is true; every flag declared here is false, so only calls that
 * pass true directly produce output.
 */
package kr.co.renrono.scannerapi;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

class LogUtil {

    /**
     * Levels select Log.e, Log.w, Log.i or Log.d; any other value skips logcat but, with file
     * logging on, still writes a line whose level letter is empty.
     */
    protected static final int LV_E             = 0;
    protected static final int LV_W             = 1;
    protected static final int LV_I             = 2;
    protected static final int LV_D             = 3;

    /**
     * Category switches passed as bLog; a call gated by a false switch returns at once without
     * writing anything.
     */
    protected static final boolean R              = false;
    protected static final boolean S              = false;
    protected static final boolean U              = false;
    protected static final boolean BT             = false;
    protected static final boolean SH             = false;
    protected static final boolean AT             = false;
    protected static final boolean FT             = false;
    protected static final boolean BC             = false;
    protected static final boolean MC             = false;
    protected static final boolean FW             = false;
    protected static final boolean SP             = false;
    protected static final boolean SER              = false;
    protected static final boolean SET              = false;
    protected static final boolean MV              = false;

	protected static final boolean SRT            = false;
	protected static final boolean ISRT           = false;
	protected static final boolean INVSRT		  = false;
	protected static final boolean SDRT           = false;
	protected static final boolean O              = false;

    /**
     * When true, every message that passes its bLog check is also appended to the log file.
     */
    private static boolean           mIsWriteToFile  = false;

    private static final String TAG = "LogUtil";

    /**
     * The directory is resolved below the external storage root and created on the first write if
     * absent.
     */
    private static String mLogDir = "/idro/mi";

    private static String mLogFileName = "/IDRO900MiLog.txt";


    public static void log(int lv, boolean bLog, String tag, String msg) {
        if (bLog == true) {

            switch (lv) {
                case LogUtil.LV_E  :
                    Log.e(tag, msg);
                    break;
                case LogUtil.LV_W  :
                    Log.w(tag, msg);
                    break;
                case LogUtil.LV_I  :
                    Log.i(tag, msg);
                    break;
                case LogUtil.LV_D  :
                    Log.d(tag, msg);
                    break;
            }

            if (mIsWriteToFile == true) {
                String logLevel = "";

                switch (lv) {
                    case LogUtil.LV_E  :
                        logLevel = "E";
                        break;
                    case LogUtil.LV_W  :
                        logLevel = "W";
                        break;
                    case LogUtil.LV_I  :
                        logLevel = "I";
                        break;
                    case LogUtil.LV_D  :
                        logLevel = "D";
                        break;
                }

                // A file line looks like "[SCANLOG][D] text", prefixed in writeToFile with the
                // current date.
                writeToFile("[" + tag + "][" + logLevel + "] " + msg);
            }
        }
    }

    private static void writeToFile(String msg) {
        try {
            String rootPath = Environment.getExternalStorageDirectory().getPath();

            File makeDir = new File(rootPath + mLogDir);

            if (!makeDir.exists()) {
                makeDir.mkdirs();
            }

            File file = new File(makeDir, mLogFileName);
            // The file is opened in append mode and closed after each line, so no handle is held
            // between calls and earlier lines are kept.
            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file, true), 8192));
            out.println(new Date().toString() + " : " + msg);
            out.flush();
            out.close();
        } catch (Exception e) {
            // Any failure, such as unwritable storage, is caught and reported at error level
            // instead of reaching the caller.
            log(LV_E, true, TAG, "Exception = " + e.toString());
        }
    }
}
