/*
 * Drives a POS thermal printer. Init opens the first printer, registers an event listener and
 * copies the bundled gulimChe font assets to app external storage. StartPrint then turns an
 * ordered key-to-text map into styled text and bitmap entries in the printer's cache, with
 * substrings of each key picking font size and alignment. addPrintLine estimates printed rows and
 * flushes the cache with print() once 70 rows pile up. Printer events pass from mListener through
 * mHandler, which wakes the thread blocked in synchronizedObjectWait through the shared
 * PrintObject monitor and the print status held in oPrinterInfo.
 */
package co.briberix.jego3s.xpda;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import co.briberix.jego3s.Custom.MJToast;

import com.basewin.services.ServiceManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.pos.sdk.printer.PosPrintStateInfo;
import com.pos.sdk.printer.PosPrinter;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.LinkedHashMap;

public class XPDAPrint {

    private static final String TAG = "XPDAPRINT";

    /**
     * These are mHandler message codes, not the SDK's own error codes: onError maps SDK code 1 to
     * PRINTER_ERROR_OVER_HEAT (2) and SDK code 2 to PRINTER_ERROR_NO_PAPER (1).
     */
    private static final int PRINTER_ERROR_NO_PAPER = 0x01;     // 용지가 없습니다.
    private static final int PRINTER_ERROR_OVER_HEAT = 0x02;    // 과열입니다.
    private static final int PRINTER_STATE_CHANGED = 0x03;      // 상태가 변경 되었습니다
    private static final int PRINTER_ERROR_NO_BATTERY = 0x04;   // 배터리가 없습니다

    private SharedPreferences mSharePref;
    /**
     * Static, so it is shared by every instance and holds the context from the latest successful
     * Init; it supplies assets, the external files directory and the toast context.
     */
    private static Context mContext;
    private final PrinterInfo oPrinterInfo = new PrinterInfo();

    /**
     * Holds state shared between the printing thread and mHandler: the running row estimate
     * checked against PRINTER_MAX_LINE, the columns per row used to estimate wrapping, and the
     * outcome of the last print wait.
     */
    public class PrinterInfo {

        final int MAX_COLUMN_42 = 42;   // 가로 최대열
        final int MAX_COLUMN_32 = 32;   // 가로 최대열

        private int iPrintLineCnt = 0;  //줄 카운트
        /**
         * StartPrint resets this to 42 before every entry, and nothing in this class sets it to
         * MAX_COLUMN_32.
         */
        private int iColPerLine = MAX_COLUMN_42;    // 기본 열
        /**
         * Written by mHandler under PrintObject and read after the wait; printTextToCurCache
         * clears it before each print.
         */
        private boolean bPrintStatus = false;       // 출력 상태

        PrinterInfo() {
        }

        public int GetPrintLineCnt() {
            return iPrintLineCnt;
        }

        public void SetPrintLineCnt(int iPrintLineCnt) {
            this.iPrintLineCnt = iPrintLineCnt;
        }

        public int getColPerLine() {
            return iColPerLine;
        }

        public void setColPerLine(int iColPerLine) {
            this.iColPerLine = iColPerLine;
        }

        public boolean isPrintStatus() {
            return bPrintStatus;
        }

        public void setPrintStatus(boolean bPrintStatus) {
            this.bPrintStatus = bPrintStatus;
        }

    }

    private PosPrinter mPosPrinter;
    private PosPrintStateInfo mPosPrintSateInfo;

    private int LinePrintCnt = 10;      //print line 실행 카운트
    /**
     * Once addPrintLine's running estimate reaches 70 rows, the cache is printed and the count
     * reset, which bounds how much content is queued before a print.
     */
    private final static int PRINTER_MAX_LINE = 70; //출력 전에 쌓아둘 최대 줄 수
    /**
     * Passed to setPrintGray before every entry of a receipt.
     */
    private int PrintDensity = 2500;    // 프린터 기본 밀도

    /**
     * Monitor that pairs synchronizedObjectWait with synchronizedObjectNotify.
     */
    private final Object PrintObject = new Object(); //쓰레드 제어

    /**
     * Returns true only when at least one printer is reported and PosPrinter.open() returns
     * non-null. Only in that case are the context, the font-size preference (default "24", later
     * parsed for Goods keys) and the font copy set up. A failed system-version query is caught and
     * leaves an empty string, and the version comparison only produces a log line.
     */
    public boolean Init(Context context) {

        int ret = 0;
        boolean bRet = false;

        //프린터가 없다면 실패 처리
        if (PosPrinter.getNumberOfPrinters() > 0) {
            PosPrintStateInfo posPrintSateInfo = PosPrinter.getPrintStateInfo(0);
            Log.d(TAG, "getPrintStateInfo : " + posPrintSateInfo.toString());

            mPosPrinter = PosPrinter.open();
            if (mPosPrinter != null) {
                mPosPrinter.setOnEventListener(mListener);
            } else {
                ret = -1;
            }
        } else {
            ret = -1;
        }

        if (ret != -1) {
            mContext = context;
            mSharePref = PreferenceManager.getDefaultSharedPreferences(mContext.getApplicationContext());
            mGetTextSize = mSharePref.getString("xpda_print_fontSize", "24");
            copyFontFile();
            bRet = true;
        }

        String getSystemVERSION = "";
        try {
            getSystemVERSION = ServiceManager.getInstence().getDeviceinfo().getSystemVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mPosPrinter != null) {
            mPosPrinter.getParameters();
        }
        // The null and empty checks keep compareVersion from being handed a string that
        // substring(1) cannot strip.
        if (getSystemVERSION != null && !getSystemVERSION.isEmpty() && compareVersion(getSystemVERSION, "V3.10")) {
            Log.d("OSVER", "V3.1 OS 보다 높거나 같은 OS 버전임 (" + getSystemVERSION + ")");
        } else {
            Log.d("OSVER", "V3.1 OS 보다 낮은 OS 버전임 (" + getSystemVERSION + ")");
        }

        return bRet;
    }

    /**
     * Drops the first character of each string, splits the rest on dots and compares the parts as
     * integers, left to right, up to the reference's part count. Example: "V3.12" against "V3.10"
     * gives [3,12] and [3,10]; 3 equals 3 so result becomes true, then 12 > 10 returns true.
     * "V3.9" gives [3,9], and 10 > 9 returns false. Equal versions return true. A non-numeric part
     * makes parseInt throw NumberFormatException.
     */
    private boolean compareVersion(String systemVersion, String v3_10) {
        String number1 = systemVersion;
        number1 = number1.substring(1);

        String number2 = v3_10;
        number2 = number2.substring(1);

        String[] sNumber1 = number1.split("[.]");
        String[] sNumber2 = number2.split("[.]");
        Integer[] iNumber2 = new Integer[sNumber2.length];
        Integer[] iNumber1 = new Integer[sNumber2.length];


        boolean result = false;
        //String을 Integer로 변경해준다.
        for(int i=0;i<sNumber2.length;i++){
            // Pads a shorter system version with zeros, so "V3" is compared as [3,0].
            if(sNumber1.length - 1 < i){
                iNumber1[i] = 0;
            }else{
                iNumber1[i] = Integer.parseInt(sNumber1[i]);
            }
            System.out.println("number1 ::: " + iNumber1[i]);
        }

        for(int i=0;i<sNumber2.length;i++){
            iNumber2[i] = Integer.parseInt(sNumber2[i]);
            System.out.println("number2 ::: " + iNumber2[i]);
        }

        //비교를 시작한다.

        for(int i=0;i<iNumber2.length;i++){
            if(iNumber2[i] > iNumber1[i]) {
                return false;
            }
            if(iNumber1[i] > iNumber2[i]) {
                return true;
            }

            result = true;
        }

        return result;
    }

    /**
     * Copies each root asset whose name contains "gulimChe" into getExternalFilesDir(null) under
     * the same name, overwriting any existing file. StartPrint later sets the font path to
     * gulimChe.ttf in that directory. A failure on one file is printed and the loop moves on to
     * the next.
     */
    private void copyFontFile() {

        AssetManager assetManager = mContext.getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }

        if (files == null) {
            return;
        }

        int len = files.length;
        for (int idx = 0; idx < len; ++idx) {
            String filename = files[idx];
            if (filename.contains("gulimChe")) {
                FileOutputStream output = null;
                InputStream input = null;
                FileChannel fc = null;
                try {
                    output = new FileOutputStream(mContext.getExternalFilesDir(null) + "/" + filename);

                    input = assetManager.open(filename);
                    ReadableByteChannel rbc = Channels.newChannel(input);
                    fc = output.getChannel();

                    ByteBuffer buffer = ByteBuffer.allocateDirect(16 * 1024);

                    // The loop keeps running after end of input while the buffer still holds
                    // bytes, so bytes left by a partial fc.write are written later. flip switches
                    // the buffer to draining, and compact keeps the unwritten bytes and reopens it
                    // for reading.
                    while (rbc.read(buffer) != -1 || buffer.position() > 0) {
                        buffer.flip();
                        fc.write(buffer);
                        buffer.compact();
                    }

                    input.close();
                    fc.close();
                    output.close();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // These run even after the explicit closes above; per Closeable, closing an
                    // already closed stream has no effect, and a null handle from an earlier
                    // failure is skipped.
                    closeQuietly(input);
                    closeQuietly(fc);
                    closeQuietly(output);
                }
            }
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from mHandler. It stores the result under the lock and wakes one thread waiting in
     * synchronizedObjectWait.
     */
    private void synchronizedObjectNotify(boolean result) {
        /**
         * 쓰레드 실행 해제
         */
        synchronized (PrintObject) {
            oPrinterInfo.setPrintStatus(result);
            PrintObject.notify();
        }
    }

    // 프린트 결과 대기 함수
    private boolean synchronizedObjectWait() {

        // Blocks for at most 2500 ms waiting for a notify, then returns the stored status. On a
        // timeout the status is whatever is stored, which printTextToCurCache set to false just
        // before print. On interruption false is returned.
        boolean result = false;

        synchronized (PrintObject) {
            try {
                Log.d(TAG, "mPosPrinter.print(0) wait");
                PrintObject.wait(2500);
                Log.d(TAG, "mPosPrinter.print(0) run");
                result = oPrinterInfo.isPrintStatus();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;


    }

    // 실제 프린트 하는 함수
    public void StartPrint(LinkedHashMap<String, String> printMap) {

        // Returns without printing when Init did not open a printer.
        if (mPosPrinter == null) return;
        mPosPrintSateInfo = PosPrinter.getPrintStateInfo(0);

        Log.d(TAG, "getPrintStateInfo : " + mPosPrintSateInfo.toString());
        Log.d(TAG, "getCharSpace1 : " + mPosPrinter.getParameters().getCharSpace());
        Log.d(TAG, "getPrintHeatPoint : " + mPosPrinter.getParameters().getPrintHeatPoint());
        Log.d(TAG, "getPrintStep : " + mPosPrinter.getParameters().getPrintStep());
        Log.d(TAG, "getLineSpace : " + mPosPrinter.getParameters().getLineSpace());


        // Discards anything left in the printer cache before this receipt is built.
        mPosPrinter.cleanCache();

        // One Parameters object is changed and re-applied with setParameters for every entry.
        // Settings a branch does not touch, such as font size in the bitmap barcode branch, carry
        // over from the previous entry.
        final PosPrinter.Parameters _parameters = mPosPrinter.getParameters();
        _parameters.setFontSize(24);
        // The row estimate restarts for each receipt.
        oPrinterInfo.SetPrintLineCnt(0);

        oPrinterInfo.setColPerLine(oPrinterInfo.MAX_COLUMN_42);
        _parameters.setPrintGray(PrintDensity);
        _parameters.setFontEffet(0);
        _parameters.setLineSpace(0);
        _parameters.setFontName(mContext.getExternalFilesDir(null) + "/" + "gulimChe" + ".ttf");

        oPrinterInfo.setColPerLine(oPrinterInfo.MAX_COLUMN_42);
        _parameters.setPrintGray(PrintDensity);
        mPosPrinter.setParameters(_parameters);

        // LinkedHashMap iterates in insertion order, so the receipt follows the order in which
        // entries were put. The branches are tested in order and the first substring match wins:
        // "TTotalBig" takes the TTotal branch, and "Customer" contains "to" once lowercased, so it
        // takes the centered From/Sender branch.
        for (String key : printMap.keySet()) {

            oPrinterInfo.setColPerLine(oPrinterInfo.MAX_COLUMN_42);
            _parameters.setPrintGray(PrintDensity);
            // Only Goods keys use the stored preference size. parseInt throws
            // NumberFormatException if that preference does not hold an integer.
            if (key.contains("Goods")) {
                mTextSizeNormal = Integer.parseInt(mGetTextSize);
            } else {
                mTextSizeNormal = (24);
            }

            if (key.contains("Title")) {
                _parameters.setFontFlags(0);
                _parameters.setFontSize(mTextSizeBig);
                _parameters.setPrintAlign(1);
                _parameters.setFontEffet(0);
                mPosPrinter.setParameters(_parameters);
                addPrintLine(printMap.get(key));
            } else if (key.contains("Empty")) {
                // This check is case-sensitive: "Emptysmall" gets size 12, while "EmptySmall"
                // falls to the normal size.
                if (key.contains("small")) {
                    _parameters.setFontSize(12);
                    _parameters.setLineSpace(0);
                } else {
                    _parameters.setFontSize(mTextSizeNormal);
                }
                _parameters.setFontFlags(0);
                _parameters.setPrintAlign(1);
                _parameters.setFontEffet(0);
                mPosPrinter.setParameters(_parameters);
                addPrintLine(printMap.get(key));
            } else if (key.contains("TTotal")) {
                if (key.contains("Big")) {
                    _parameters.setFontFlags(0);
                    _parameters.setFontSize(mTextSizeBig);
                    _parameters.setPrintAlign(0);
                    _parameters.setFontEffet(0);
                } else {
                    _parameters.setFontFlags(0);
                    _parameters.setFontSize(mTextSizeNormal);
                    _parameters.setPrintAlign(0);
                    _parameters.setFontEffet(0);
                }
                mPosPrinter.setParameters(_parameters);
                addPrintLine(printMap.get(key));
            } else if (key.contains("Sign")) {
                if (key.contains("Small")) {
                    _parameters.setFontSize(40);
                } else if (key.contains("Empty")) {
                    _parameters.setFontSize(1);
                } else {
                    _parameters.setFontSize(mTextSizeBig);
                }

                _parameters.setFontFlags(0);
                _parameters.setPrintAlign(0);
                _parameters.setFontEffet(0);
                mPosPrinter.setParameters(_parameters);
                // Sign text is trimmed of leading and trailing whitespace before it is cached.
                addPrintLine(printMap.get(key).trim());
            } else if (key.contains("From") || (key.contains("Sender")) || key.toLowerCase().contains("to")) {
                _parameters.setFontFlags(0);
                _parameters.setFontSize(mTextSizeNormal);
                _parameters.setPrintAlign(1);
                _parameters.setFontEffet(0);
                mPosPrinter.setParameters(_parameters);
                addPrintLine(printMap.get(key));
            } else if (key.contains("BarCode")) {

                // Number text goes straight to addTextToCurCache, bypassing addPrintLine, so it is
                // not counted toward PRINTER_MAX_LINE.
                if (key.contains("Number")) {
                    _parameters.setFontFlags(0);
                    _parameters.setFontSize(mTextSizeNormal);
                    _parameters.setPrintAlign(1);
                    _parameters.setFontEffet(0);
                    mPosPrinter.setParameters(_parameters);
                    mPosPrinter.addTextToCurCache(printMap.get(key));
                } else {
                    if (key.contains("Left")) {
                        _parameters.setPrintGray(PrintDensity);
                        _parameters.setPrintAlign(1);
                        mPosPrinter.setParameters(_parameters);
                        // The path is the external files directory with the value appended
                        // directly, so the value needs its own leading slash. Bitmaps are not
                        // counted toward the row limit.
                        mPosPrinter.addBmpToCurCache(mContext.getExternalFilesDir(null) + printMap.get(key));
                    } else {
                        _parameters.setPrintAlign(1);
                        mPosPrinter.setParameters(_parameters);
                        mPosPrinter.addBmpToCurCache(mContext.getExternalFilesDir(null) + printMap.get(key));
                    }
                }


            } else if (key.contains("Body")) {

                // Big is checked first, so "BodyBigRight" gets font size 48 with align 0 rather
                // than align 2.
                if (key.contains("Big")) {
                    _parameters.setFontFlags(0);
                    _parameters.setFontSize(mTextSizeBig);
                    _parameters.setPrintAlign(0);
                    _parameters.setFontEffet(0);
                } else if (key.contains("center")) {
                    _parameters.setFontFlags(0);
                    _parameters.setFontSize(mTextSizeNormal);
                    _parameters.setPrintAlign(1);
                    _parameters.setFontEffet(0);
                } else if (key.contains("Right")) {
                    _parameters.setFontFlags(0);
                    _parameters.setFontSize(mTextSizeNormal);
                    _parameters.setPrintAlign(2);
                    _parameters.setFontEffet(0);
                } else if (key.contains("Memo")) {
                    _parameters.setFontFlags(0);
                    _parameters.setFontSize(mTextSizeBig);
                    _parameters.setPrintAlign(0);
                    _parameters.setFontEffet(0);
                } else {
                    _parameters.setFontFlags(0);
                    _parameters.setFontSize(mTextSizeNormal);
                    _parameters.setPrintAlign(0);
                    _parameters.setFontEffet(0);
                }
                mPosPrinter.setParameters(_parameters);
                addPrintLine(printMap.get(key));
            } else if (key.contains("Goods")) {
                _parameters.setFontFlags(0);
                _parameters.setFontSize(mTextSizeNormal);
                _parameters.setPrintAlign(0);
                _parameters.setFontEffet(0);
                mPosPrinter.setParameters(_parameters);
                addPrintLine(printMap.get(key));
            } else {
                _parameters.setFontFlags(0);
                _parameters.setFontSize(mTextSizeNormal);
                _parameters.setPrintAlign(0);
                _parameters.setFontEffet(0);
                mPosPrinter.setParameters(_parameters);
                addPrintLine(printMap.get(key));
            }

        }


        // Prints whatever remains after the loop. The wait result is not used, so StartPrint
        // reports nothing about success.
        printTextToCurCache();

    }


    /**
     * Queues the text, then estimates printed rows. At each newline it measures the EUC-KR byte
     * length of outString from its start up to that newline. It adds 1 row if that length is
     * within the column count, otherwise length / columns + 1. Example: a 100-byte line at 42
     * columns counts 100/42+1 = 3 rows, and "AB" counts 1. When the running count reaches 70, the
     * count is reset and the cache printed, and false is returned if that print wait reports
     * failure.
     */
    private boolean addPrintLine(String outString) {
        mPosPrinter.addTextToCurCache(outString);

        int nLine = 0;
        int iPos = 0;
        int iLength = 0;
        int iSize = 0;
        int iCut = 0;

        iCut = outString.indexOf("\n");
        // Without a newline the whole string is measured once; the next indexOf then starts past
        // the end and returns -1, which ends the loop.
        if (iCut == -1) iCut = outString.length();

        while (iCut >= 0) {
            String _strLine = outString.substring(0, iCut);
            try {
                // EUC-KR counts each Korean syllable as two bytes and ASCII as one, so Korean text
                // is treated as twice as wide. If encoding throws, iLength keeps its previous
                // value, which is 0 on the first pass.
                iLength = _strLine.getBytes("euc-kr").length;

            } catch (Exception e) {
            }
            if (iLength <= oPrinterInfo.getColPerLine()) {
                iSize = 1;
            } else {
                iSize = (iLength / oPrinterInfo.getColPerLine()) + 1;
            }
            nLine += iSize;
            iPos = iCut + 1;
            iCut = outString.indexOf("\n",iPos);
        }


        oPrinterInfo.SetPrintLineCnt(oPrinterInfo.GetPrintLineCnt() + nLine);
        if (PRINTER_MAX_LINE <= oPrinterInfo.GetPrintLineCnt()) {
            oPrinterInfo.SetPrintLineCnt(0);
            if (!printTextToCurCache())
                return false;
        }

        return true;

    }

    /**
     * Appends nLine single-space entries through addPrintLine, each counted as one row. It stops
     * with false at the first failed flush; with nLine zero or below it adds nothing and returns
     * true.
     */
    private boolean addNewLine(int nLine) {
        int i;

        for (i = 0; i < nLine; i++) {
            if (!addPrintLine(" ")) {
                return false;
            }
        }

        return true;
    }

    private boolean printTextToCurCache() {

        // Clearing the status first means the wait can only return true after an event reaches
        // mHandler.
        oPrinterInfo.setPrintStatus(false);
        mPosPrinter.print();
        return synchronizedObjectWait();
    }

    private String mGetTextSize = "24";
    private int mTextSizeBig = 48;
    private int mTextSizeNormal = 24;
    /**
     * Turns printer events into mHandler messages rather than acting on them directly.
     */
    private PosPrinter.EventListener mListener = new PosPrinter.EventListener() {
        @Override
        public void onInfo(PosPrinter printer, int type, int state) {
            Log.i(TAG, "onInfo: what= " + type + ", extra= " + state);
            // Only info type 1 is forwarded, with the printer state carried in arg1.
            if (type == 1) {

                mHandler.sendMessage(mHandler.obtainMessage(PRINTER_STATE_CHANGED, state, 0));
            }
        }

        @Override
        public void onError(PosPrinter printer, int errCode, int arg) {
            // SDK error code 4 is forwarded only when arg is 8. Other codes are only logged, so a
            // waiting print gets no notify and ends on the 2500 ms timeout.
            switch (errCode) {
                case 1:
                    Log.e(TAG, "PRINTER_ERROR_OVER_HEAT");
                    mHandler.sendEmptyMessage(PRINTER_ERROR_OVER_HEAT);
                    break;
                case 2:
                    mHandler.sendEmptyMessage(PRINTER_ERROR_NO_PAPER);
                    break;
                case 4: {
                    Log.e(TAG, "PRINTER_ERROR_STATE");
                    switch (arg) {
                        case 8: // 전압 부족
                            mHandler.sendEmptyMessage(PRINTER_ERROR_NO_BATTERY);
                            break;
                        default:
                            break;
                    }
                }
                break;
                default: {
                    Log.e(TAG, "PRINTER_ERROR: " + errCode);
                }
                break;
            }
        }

        @Override
        public void onCursorChanged(PosPrinter printer, int x, int y, int lastX, int lastY) {
            Log.d(TAG, "onCursorChanged: x= " + x + ", y= " + ", lastX= " + ", lastY=" + lastY);
        }
    };

    /**
     * Handler() binds to the Looper of the thread that constructs XPDAPrint. The three error cases
     * notify false and show a toast. A state change notifies true unless arg1 is 2 or 3, in which
     * case the waiter stays blocked until another event arrives or the wait times out.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            int arg1 = msg.arg1;
            int arg2 = msg.arg2;
            // Messages sent in this class carry no obj, so this is null; a non-String obj would
            // throw ClassCastException.
            String obj = (String) msg.obj;
            Log.d(TAG, "handler what = " + what);
            Log.d(TAG, "handler arg1 = " + arg1);
            Log.d(TAG, "handler arg2 = " + arg2);
            Log.d(TAG, "handler obj = " + obj);
            super.handleMessage(msg);
            switch (msg.what) {
                case PRINTER_ERROR_NO_PAPER:
                    synchronizedObjectNotify(false);
                    MJToast.Show(mContext,"용지가 부족합니다.\n용지를 넣어주세요.");
                    break;
                case PRINTER_ERROR_NO_BATTERY:
                    synchronizedObjectNotify(false);
                    MJToast.Show(mContext, "배터리가 없습니다. 배터리 충전후 다시 시도하십시오");
                    break;
                case PRINTER_ERROR_OVER_HEAT:
                    synchronizedObjectNotify(false);
                    MJToast.Show(mContext,"프린터 온도가 너무 높습니다.\n나중에 다시 시도하십시오.");

                    break;
                case PRINTER_STATE_CHANGED:
                    Log.d(TAG, "PRINTER_STATE_CHANGED");
                    Log.d(TAG, "handler what = " + what);
                    Log.d(TAG, "handler arg1 = " + arg1);
                    Log.d(TAG, "handler arg2 = " + arg2);
                    Log.d(TAG, "handler obj = " + obj);

                    // Logs only: heap figures are converted from bytes to megabytes by dividing by
                    // 1024 * 1024.
                    double totalMemory = Runtime.getRuntime().totalMemory();
                    Double totalMB = totalMemory / (1024 * 1024);
                    Log.d(TAG, "Total Memory : [PRINTER_STATE_CHANGED] OK!: " + String.format("%6.2f MB", totalMB));

                    double maxMemory = Runtime.getRuntime().maxMemory();
                    Double maxMB = maxMemory / (1024 * 1024);
                    Log.d(TAG, "Max Memory : [PRINTER_STATE_CHANGED] OK! : " + String.format("%6.2f MB", maxMB));

                    double freeMemory = Runtime.getRuntime().freeMemory();
                    Double freeMB = freeMemory / (1024 * 1024);
                    Log.d(TAG, "free Memory : [PRINTER_STATE_CHANGED] OK! : " + String.format("%6.2f MB", freeMB));


                    mPosPrintSateInfo = PosPrinter.getPrintStateInfo(0);
                    Log.d(TAG, "getPrintStateInfo : " + mPosPrintSateInfo.toString());

                    // 상태값 2, 3 이외에는 출력 완료로 처리
                    if (msg.arg1 != 3 && msg.arg1 != 2) {
                        synchronizedObjectNotify(true);
                    }
                    break;
            }
        }
    };

    public String AddEnterInXPDA(String org) {
        return org + "\n";
    }

    /**
     * The 32 dashes match MAX_COLUMN_32, not the 42-column default that StartPrint uses.
     */
    public String AddLineXPDA() {
        return "--------------------------------\n";
    }

    public String AddTwoLineXPDA() {
        return "================================\n";
    }

    /**
     * Always encodes with Code128Writer, whatever format is passed. Any exception during encoding
     * or drawing is caught and null returned, so callers must check for null. Every pixel of the
     * requested size is set black or white from the BitMatrix, one setPixel call per pixel.
     */
    public Bitmap encodeAsBitmap(String contents, BarcodeFormat format,
                                 int img_width, int img_height) throws WriterException {
        Bitmap bitmap = null;

        try {
            Writer writer = new Code128Writer();
            BitMatrix result = writer.encode(contents, format,
                    img_width, img_height);

            bitmap = Bitmap.createBitmap(img_width, img_height, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < img_width; x++) {
                for (int y = 0; y < img_height; y++) {
                    bitmap.setPixel(x, y, result.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (Exception e) {

        }

        return bitmap;
    }
}
