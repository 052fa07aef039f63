/*
 * Drives a scanner device on a serial port through one shared instance: getReader creates it or
 * rebinds it to a Context and Handler, Open opens and configures the tty, starts a reader thread
 * and broadcasts power-on, and Close reverses this. Commands are hex strings converted to bytes
 * and written to the port. The reader thread accumulates incoming text, posts each line ended by
 * CR LF as a SCAN_READ message, and posts binary frames of at least six bytes whose first byte
 * plus two equals their length as RESPONSE_CODE hex strings. Callers learn every outcome through
 * Handler messages built by sendMessage, and that Handler is read by both the caller's thread and
 * the reader thread.
 */
package kr.co.renrono.scannerapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.odm.OdmUtil;
import com.odm.tty.TtyDevice;

import kr.co.renrono.scannerapi.Constants.CmdMsg;
import kr.co.renrono.scannerapi.Constants.CmdResult;
import kr.co.renrono.scannerapi.Constants.ConnectionMsg;
import kr.co.renrono.scannerapi.Constants.Msg;
import kr.co.renrono.scannerapi.Constants.Result;

public class ScannerManager {

    /**
     * Device node wrapped by TtyDevice; the instance is created from this path but not opened
     * until Open.
     */
    private static final String TTY_DEV = "/dev/ttyHSL1";
    /**
     * Hex command strings that ReadCmd and ReadCmdSymbol1D convert to bytes and write to the port.
     */
    private static final String SCANNER_TRRIGER_CMD = "02F403";
    private static final String SYMBOL1D_SCANNER_TRRIGER_CMD = "04E904";
    /**
     * Size of the reusable read buffer, so one read delivers at most this many bytes.
     */
    private static final int READ_BUF_LENGTH = 1024;
    private static final String CURRENT_VERSION = "1.0.0.0";

    /**
     * Text received but not yet ended by TermChars, carried across reads by the reader thread;
     * null when nothing is pending.
     */
    protected String  mReceivedData;
    
    private boolean     mGarbageData        ;

    /**
     * Broadcast action used by PowerOn and PowerOff, with the state extra set to 1 or 0
     * respectively.
     */
    private static final String ACTION_SCANNER_SWITCH = "com.android.action.SCANNER_SWITCH";
    private static final String EXTRA_SCANNER_SWITCH_STATE = "switch_state";

    private static final String TAG = "SCANLOG";
    private ReadTtyThread mReadTtyThread;
    private TtyDevice mTtyDevice;

    /**
     * Set by the constructor and reInit from whether both context and handler were given; Close,
     * PowerOn, PowerOff and StopOperation do nothing while it is false.
     */
    private boolean mIsReaderAvailable = false;
    /**
     * The splitting code in ReadTtyThread adds 2 to the index where this is found, so it relies on
     * the terminator being two characters long.
     */
    protected String TermChars = "\r\n";
    private Handler mHandler;
    private Context mContext;

    /**
     * The single shared instance handed out by getReader.
     */
    private static ScannerManager sInstance;

    /**
     * With a null argument the instance is marked unavailable and gets no device; otherwise the
     * TtyDevice is created here but left closed.
     */
    private ScannerManager(Context context, Handler handler) {

        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Reader");

        if (context == null || handler == null) {
            LogUtil.log(LogUtil.LV_E, true, TAG,
                    "Error, Create Reader Failed. context or handler is null");
            mIsReaderAvailable = false;
        } else {
            mContext = context;
            mHandler = handler;
            mIsReaderAvailable = true;
            mTtyDevice = new TtyDevice(TTY_DEV);
        }
    }

    /**
     * Returns null for a null argument without touching an existing instance. A repeat call closes
     * the existing port if its descriptor is positive, then rebinds the instance to the new
     * context and handler, so Open must be called again afterwards.
     */
    public static synchronized ScannerManager getReader(Context context, Handler handler) {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "getReader");
        if (context == null || handler == null) {
            LogUtil.log(LogUtil.LV_E, true, TAG, "getReader argument Error");
            return null;
        }
        if (sInstance == null) {
            sInstance = new ScannerManager(context, handler);
        } else {
            synchronized (sInstance) {
                if ((!(sInstance.mTtyDevice == null)&&(sInstance.mTtyDevice.getFd() > 0))) {
                	sInstance.StopOperation();
                }
                sInstance.reInit(context, handler);
            }
        }
        return sInstance;
    }

    /**
     * With context, handler and device present, the sequence is ttyOpen, ttyUsbInit, reader
     * thread, PowerOn, then ttyInit; on success the handler receives POWERON then CONNECTED, both
     * with SUCCESS. If Close has cleared the handler, the open steps are skipped and only ttyInit
     * runs on the existing device.
     */
    public boolean Open() {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Scanner_Open");

        if ((mContext != null) && (mHandler != null)) {
            // When no device exists yet it is only created here; the open, thread and power-on
            // steps are skipped and control falls through to ttyInit.
            if (mTtyDevice == null) {
                mTtyDevice = new TtyDevice(TTY_DEV);
            } else {
                LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "mSerial != null");
                // A negative result from ttyOpen, or a nonzero one from ttyUsbInit below, aborts
                // with a CONNECTION/NONE/OTHER_ERROR message.
                if (mTtyDevice.ttyOpen(1026) < 0) {
                    LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG,
                            "deviceOpen: name=" + mTtyDevice.getName() + ", result= "
                                    + mTtyDevice.isOpened() + "\n");
                    sendMessage(Msg.CONNECTION, ConnectionMsg.NONE, CmdResult.OTHER_ERROR, null);
                    return false;
                }

                if (mTtyDevice.ttyUsbInit(true) != 0) {
                    LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG,
                            "deviceOpen: name=" + mTtyDevice.getName() + ", result= "
                                    + mTtyDevice.isOpened() + "\n");
                    sendMessage(Msg.CONNECTION, ConnectionMsg.NONE, CmdResult.OTHER_ERROR, null);
                    return false;
                }
                LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG,
                        "deviceOpen: name=" + mTtyDevice.getName() + ", result= "
                                + mTtyDevice.isOpened() + "\n");

                Log.d(TAG,
                        "deviceOpen: name=" + mTtyDevice.getName() + ", result= "
                                + mTtyDevice.isOpened() + "\n");

                try {
                    // startReadTtyThread only logs when the port is not open, so the catch covers
                    // exceptions from creating or starting the thread.
                    startReadTtyThread();
                    LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Scanner Port ReadThread == start 1");
                } catch (Exception ee) {
                    LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "catch ee  = ");
                    sendMessage(Msg.CONNECTION, ConnectionMsg.NONE, CmdResult.OTHER_ERROR, null);
                    return false;
                }
                PowerOn();
            }
        }
        if (mTtyDevice != null) {
            LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "mSerial2 != null");

            // ttyInit must return 0; any other value runs Close, which reports NONE and clears the
            // handler, before returning false.
            if (mTtyDevice.ttyInit(115200, true) == 0) {
                sendMessage(Msg.CONNECTION, ConnectionMsg.CONNECTED, Result.SUCCESS, null);
            } else {
                Close();
                return false;
            }
        } else {
            // Reached only when there is no device and the context or handler is missing.
            sendMessage(Msg.CONNECTION, ConnectionMsg.NONE, CmdResult.ARGUMENT_ERROR, null);
            return false;
        }

        return true;
    }

    /**
     * Closes the port, reports NONE with SUCCESS or OTHER_ERROR from ttyClose, then drops the
     * handler and powers off. Because the handler is cleared first, a PowerOff failure message and
     * any later reader-thread message are lost until getReader supplies a handler again. The
     * reader loop ends once the device stops reporting open.
     */
    public boolean Close() {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Scanner_Close");

        if(!isReaderAvailable() || !isSerialAvailable()) {
            return false;
        }

        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Close check == 0");

        if(mTtyDevice.ttyClose() == 0) {
            sendMessage(Msg.CONNECTION, ConnectionMsg.NONE, Result.SUCCESS, null);
        } else {
            sendMessage(Msg.CONNECTION, ConnectionMsg.NONE, CmdResult.OTHER_ERROR, null);
        }
        
        if (mHandler != null) {
            mHandler = null;
            LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Close check == 0");
        }
        PowerOff();

        return true;
    }

    /**
     * Broadcasts the switch action with state 1 through the stored context and posts
     * POWERON/SUCCESS; success means only that the broadcast was sent.
     */
    public boolean PowerOn() {

        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Scanner_PowerOn");

        if(!isReaderAvailable() || !isSerialAvailable()) {
            return false;
        }

        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Close check == 0");

        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_SCANNER_SWITCH);
            intent.putExtra(EXTRA_SCANNER_SWITCH_STATE, 1);
            mContext.sendBroadcast(intent);
            sendMessage(Msg.CONNECTION, ConnectionMsg.POWERON, Result.SUCCESS, null);
            
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(Msg.CONNECTION, ConnectionMsg.POWERON, CmdResult.OTHER_ERROR, null);
            return false;
        }

        return true;
    }

    /**
     * Broadcasts state 0; unlike PowerOn it posts no message on success, only POWEROFF/OTHER_ERROR
     * when the broadcast throws.
     */
    public boolean PowerOff() {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Scanner_PowerOff");

        if(!isReaderAvailable() || !isSerialAvailable()) {
            return false;
        }

        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Close check == 0");

        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_SCANNER_SWITCH);
            intent.putExtra(EXTRA_SCANNER_SWITCH_STATE, 0);
            mContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(Msg.CONNECTION, ConnectionMsg.POWEROFF, CmdResult.OTHER_ERROR, null);
            return false;
        }
        return true;
    }

    /**
     * Returns "Error" while the port is closed, otherwise the fixed version string.
     */
    public String GetLibVersion() {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Scanner_GetLibVersion");
        if (!mTtyDevice.isOpened()) {
            return "Error";
        }
        return CURRENT_VERSION;
    }

    /**
     * Any reply from the device arrives later through the reader thread as a handler message; the
     * return value only reflects the write.
     */
    public boolean ReadCmd() {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Scanner_Close");
        return sendCmd(SCANNER_TRRIGER_CMD);
    }

    public boolean ReadCmdSymbol1D() {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Scanner_Close");

        return sendCmd(SYMBOL1D_SCANNER_TRRIGER_CMD);
    }
    
    public boolean sendCmd(String sendData ) {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "sendCmd");

        // Writes only when the port is open and the hex string converts; otherwise count stays 0
        // and false is returned.
        byte[] cmd = OdmUtil.hexStringToBytes(sendData);
        int count = 0;
        if (mTtyDevice.isOpened() && cmd != null) {
            count = mTtyDevice.ttyWrite(cmd);
            if (count == cmd.length) {
                Log.d(TAG, "Send: " + OdmUtil.bytesToHexString(cmd) + '\n');
            } else {
                Log.d(TAG, "Send failed!\n");
            }
        } else {
            Log.e(TAG, "sendCommand failed by tty opened= " + mTtyDevice.isOpened() + ", cmd= "
                    + (cmd != null ? OdmUtil.bytesToHexString(cmd) : " null"));
        }

        // any positive write result counts as sent
        return count > 0;
    }

    /**
     * Like the constructor but keeps the existing TtyDevice, so an instance that once had a device
     * keeps it here.
     */
    private void reInit(Context context, Handler handler) {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "reInit");

        if (context == null || handler == null) {
            LogUtil.log(LogUtil.LV_E, true, TAG,
                    "Error, Create Reader Failed. context or handler is null");
            mIsReaderAvailable = false;
        } else {
            mContext = context;
            mHandler = handler;
            mIsReaderAvailable = true;
        }
    }

    private boolean isReaderAvailable() {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "isReaderAvailable");
        if (mIsReaderAvailable == false)
            LogUtil.log(LogUtil.LV_E, true, TAG, "Reader is not available. Retry GetReader.");
        return mIsReaderAvailable;
    }

    /**
     * Checks only that a device object exists, not that it is open.
     */
    private boolean isSerialAvailable() {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "isSerialAvailable");
        if (mTtyDevice == null) {
            LogUtil.log(LogUtil.LV_E, true, TAG, "Serial is not exist");
            return false;
        }
        return true;
    }

    private boolean checkCondition() {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "checkCondition");
        return isReaderAvailable() && isSerialAvailable();
    }

    /**
     * A new reader thread is started on every call; it loops only while the port reports open.
     */
    private void startReadTtyThread() {
        if (mTtyDevice.isOpened()) {
            mReadTtyThread = new ReadTtyThread();
            mReadTtyThread.start();
        } else {
            Log.e(TAG, "Start failed! The tty device is not opened.");
        }
    }

    /**
     * Closes the port without any handler message or power-off; returns -1 when the instance or
     * device is unavailable, otherwise the ttyClose result. getReader uses it to release the port
     * before rebinding.
     */
    public int StopOperation() {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "StopOperation");
        int closeRet = -1;

        if (!isReaderAvailable() || !isSerialAvailable())
            return closeRet;

        closeRet = mTtyDevice.ttyClose();

        return closeRet;
    }

    /**
     * Posts one message with what, arg1, arg2 and obj; an empty string obj is sent as null, and
     * nothing is sent while the handler is null. A non-null obj is cast to String, which holds for
     * every caller here.
     */
    protected void sendMessage(int msgWhat, int msgArg1, int msgArg2, Object arg) {
        LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "sendMessage");
        try {
            if (arg != null && ((String)arg).equals("")){
                arg = null;
            }
            if (mHandler != null) {
                mHandler.obtainMessage(msgWhat, msgArg1, msgArg2, arg).sendToTarget();
            }
        } catch (NullPointerException e) {
            LogUtil.log(LogUtil.LV_E, true, TAG, "mHandler is null");
        }
    }

    /**
     * Background loop that polls the port, assembles text lines and classifies binary replies,
     * posting each result to the handler from this thread.
     */
    private class ReadTtyThread extends Thread {
        @Override
        public void run() {
            // Reused for every read; only the first readRet bytes of each read are meaningful.
            byte[] bRdBuf = new byte[READ_BUF_LENGTH];
            int readRet = 0;
            Log.d(TAG, "ReadTtyThread run() Enter");

            if (mTtyDevice == null) {
                LogUtil.log(LogUtil.LV_E, true, TAG, "mTtyDevice is null");
                Log.d(TAG, "mTtyDevice is null");
                return;
            }

            LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "read buffer flush");
            Log.d(TAG, "read buffer flush");

            /* read buffer flush start */
            mGarbageData    = true;
            Log.d(TAG, "START Time : " + System.currentTimeMillis());
            Log.d(TAG, "ReadTtyThread run() Enter");
            LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "Enter SerialReadThread loop");
            Log.d(TAG, "Enter SerialReadThread loop");
            /* read buffer flush end */

            mReceivedData = null;
			// Runs until the device stops reporting open, which follows ttyClose in Close or
			// StopOperation.
			while (mTtyDevice.isOpened()) {
                readRet = mTtyDevice.ttyRead(bRdBuf);
                try {
                    if (readRet > 0) {
                        Log.d(TAG, "readRet : " + readRet);
                        Log.d(TAG, "ReadBuf(Hex)" + OdmUtil.bytesToHexString(bRdBuf, readRet));
                        String receiveAsciiData = OdmUtil.bytesToAscii(bRdBuf, readRet);
                        // Only a chunk that itself contains the terminator triggers line
                        // extraction; other chunks either accumulate or are treated as command
                        // responses.
                        int i = receiveAsciiData.indexOf(TermChars);
                        Log.d(TAG, "ReadAscii" + receiveAsciiData + " Indexof TermChars : " + i + " length :"
                                + receiveAsciiData.length());
                        // The chunk is appended to pending text and each complete line, terminator
                        // included, is posted. For example pending "AB" plus chunk "C\r\nDE\r\n"
                        // gives "ABC\r\nDE\r\n" (9 chars): i=3 posts "ABC\r\n" and keeps "DE\r\n";
                        // i=2 posts "DE\r\n", and since 4 < 5 pending becomes null.
                        if (i != -1) {
                            Log.d(TAG, "1: ");
                            if (mReceivedData != null) {
                                Log.d(TAG, "2: ");
                                mReceivedData += OdmUtil.bytesToAscii(bRdBuf, readRet);
                                Log.d(TAG, "r: ");
                            } else {
                                mReceivedData = OdmUtil.bytesToAscii(bRdBuf, readRet);
                            }
                            while (i != -1) {
                                i = mReceivedData.indexOf(TermChars);
                                if (i != -1) {
                                    Log.d(TAG, "mReceivedData " + mReceivedData + " Indexof TermChars : " + i
                                            + " length :");
                                    String sendData = mReceivedData.substring(0, i + 2);
                                    Log.d(TAG, "sendData : " + sendData);
                                    sendMessage(Msg.Msg, CmdMsg.SCAN_READ, Result.SUCCESS, sendData);
                                    Log.d(TAG, "mReceivedData " + mReceivedData);

                                    // At least one character must follow the terminator to keep a
                                    // remainder, as with "X\r\nY" keeping "Y"; otherwise pending
                                    // text is cleared and the inner loop ends.
                                    if (mReceivedData.length() >= (i + 2 + 1)) {
                                        Log.d(TAG, "mReceivedData.length :" + mReceivedData.length() + " i+2+1 :"
                                                + (i + 2) + "1");
                                        mReceivedData = mReceivedData.substring(i + 2);
                                        Log.d(TAG, "mReceivedData :" + mReceivedData);
                                    } else {
                                        Log.d(TAG, "mReceivedData is null");
                                        mReceivedData = null;
                                        break;
                                    }
                                }
                            }
                        } else {
                            Log.d(TAG, "ReadTtyThread else1! readBuf[0] int value : " + (bRdBuf[0] & 0xFF));
                            // A terminator-free chunk counts as a command response only if it has
                            // at least 6 bytes and its first byte, read unsigned, plus 2 equals
                            // the byte count; for example a first byte of 0x05 with 7 bytes read
                            // passes, while anything else is appended to pending text.
                            if (readRet < 6 || ((bRdBuf[0] & 0xFF) + 2) != readRet) {
                                if (mReceivedData != null && mReceivedData.length() != 0) {
                                    mReceivedData += OdmUtil.bytesToAscii(bRdBuf, readRet);
                                } else {
                                    mReceivedData = OdmUtil.bytesToAscii(bRdBuf, readRet);
                                }
                            } else {
                                Log.d(TAG, "Send command response : " + OdmUtil.bytesToHexString(bRdBuf, readRet));
                                sendMessage(Msg.Msg, CmdMsg.RESPONSE_CODE, Result.SUCCESS,
                                        OdmUtil.bytesToHexString(bRdBuf, readRet));
                            }
                            Log.d(TAG, "ReadTtyThread else1 End!");
                        }
                    } else {
                        // No data: wait 20 ms before polling again so the loop does not spin; an
                        // interrupt is only printed and does not end the thread.
                        Log.d(TAG, "ReadTtyThread else2!");

                        try {
                            sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, ".");
                    }
                    Log.d(TAG, "ReadTtyThread loop continue!");
                } catch (Exception e) {
                    // An exception while handling one chunk is logged and the loop keeps reading.
                    e.printStackTrace();
                    LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "ReadTtyThread run() Exception " + e.getMessage());
                    Log.d(TAG, "ReadTtyThread run() Exception " + e.getMessage());
                }
            }
            LogUtil.log(LogUtil.LV_D, LogUtil.R, TAG, "ReadTtyThread run() Exit");
            Log.d(TAG, "ReadTtyThread run() Exit");
        }
    }
}
