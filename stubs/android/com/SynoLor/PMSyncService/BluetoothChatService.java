// Stand-in for the PMSync scanner SDK's BluetoothChatService (not obtainable): a Bluetooth serial (SPP) link to the
// scanner. It reports its state to the handler (what 1, arg1 = state), sends what it is given and hands each frame it
// receives to SendCommand.PacketData, or plain scanner text to SendCommand.NotiASCII.
package com.SynoLor.PMSyncService;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothChatService {

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler mHandler;
    private int mState = STATE_NONE;
    private Thread mThread;
    private BluetoothSocket mSocket;
    private OutputStream mOut;

    public BluetoothChatService(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    /** Connects on a thread of its own; the state goes to CONNECTING, then CONNECTED or back to NONE. */
    public synchronized void connect(final BluetoothDevice device) {
        stop();
        setState(STATE_CONNECTING);
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                link(device);
            }
        });
        mThread.start();
    }

    public synchronized void stop() {
        mThread = null;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignore) {
            }
        }
        mSocket = null;
        mOut = null;
        setState(STATE_NONE);
    }

    /** Sends the bytes while connected; otherwise they are dropped. */
    public void write(byte[] out) {
        OutputStream stream;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            stream = mOut;
        }
        try {
            stream.write(out);
            stream.flush();
        } catch (IOException e) {
            // The reader thread sees the broken link and ends it.
        }
    }

    private synchronized boolean isCurrent() {
        return mThread == Thread.currentThread();
    }

    private void link(BluetoothDevice device) {
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (this) {
                if (!isCurrent()) {
                    socket.close();
                    return;
                }
                mSocket = socket;
            }
            socket.connect();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            synchronized (this) {
                if (!isCurrent()) {
                    return;
                }
                mOut = socket.getOutputStream();
                setState(STATE_CONNECTED);
            }
            while (true) {
                int first = in.readUnsignedByte();
                if (first == 0x02) {
                    // STX, LL, HL, then LL + HL * 256 counted bytes, ETX and the checksum.
                    int ll = in.readUnsignedByte();
                    int hl = in.readUnsignedByte();
                    byte[] frame = new byte[ll + hl * 256 + 5];
                    frame[0] = 0x02;
                    frame[1] = (byte) ll;
                    frame[2] = (byte) hl;
                    in.readFully(frame, 3, frame.length - 3);
                    SendCommand.PacketData(frame);
                } else {
                    byte[] text = new byte[1 + in.available()];
                    text[0] = (byte) first;
                    in.readFully(text, 1, text.length - 1);
                    SendCommand.NotiASCII(text);
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                if (isCurrent()) {
                    stop();
                }
            }
        }
    }
}
