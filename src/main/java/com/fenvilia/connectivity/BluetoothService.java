package com.fenvilia.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fenvilia.services.CommonService;
import com.fenvilia.util.ArrayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class does all the work for setting up and managing Bluetooth
 * connections with other devices.
 */
public class BluetoothService {
    // Debugging
    private static final String TAG = "BluetoothService";

    // Serial Port Profile UUID
    private static final UUID SERIAL_PORT_PROFILE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Constants that indicate the current connection state
    static final int STATE_NONE = 0;       // we're doing nothing
    static final int STATE_CONNECTING = 1; // now initiating an outgoing connection
    static final int STATE_CONNECTED = 2;  // now connected to a remote device
    private final Context context;
    private final CommonService service;
    private final BlockingQueue<byte[]> readQueue;
    private ConnectCallable connectCallable;
    // Member fields
    private BluetoothAdapter bluetoothAdapter;
    private ConnectedThread connectedThread;
    private int state;
    private String connectedDeviceName = null;
    private String connectedDeviceAddr = null;
    //バックグランドスレッドのセットアップ
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * @param readQueue Queue that receives the data read from the device
     */
    public BluetoothService(Context context, CommonService service, BlockingQueue<byte[]> readQueue) {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.state = STATE_NONE;
        this.context = context;
        this.service = service;
        this.readQueue = readQueue;
    }

    /**
     * Set the current state of the connection
     *
     * @param state An integer defining the current connection state
     */
    private synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * Return the current connection state.
     */
    synchronized int getState() {
        return state;
    }

    /**
     * Return the device name
     */
    String getDeviceName() {
        return connectedDeviceName;
    }

    /**
     * Start the ConnectCallable to initiate a connection to a remote device.
     *
     * @param device The BluetoothDevice to connect
     * @param secure Socket Security type - Secure (true) , Insecure (false)
     */
    synchronized public void connect(BluetoothDevice device, boolean secure)
            throws InterruptedException, ExecutionException, IOException {
        // Cancel any thread attempting to make a connection
        if (state == STATE_CONNECTING) {
            if (connectCallable != null) {
                connectCallable.cancel();
                connectCallable = null;
            }
        }
        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // Start the thread to connect with the given device
        setState(STATE_CONNECTING);
        connectCallable = new ConnectCallable(device, secure);
        ConnectionInfo connectionInfo;
        try {
            // Blocks while holding this object's lock, so write, getState and stop from other
            // threads wait until the attempt ends.
            connectionInfo = executorService.submit(connectCallable).get();
        } catch (InterruptedException | ExecutionException e) {
            // stop() shuts down the executor and resets the state to STATE_NONE before the
            // exception is rethrown; this instance cannot be reused afterward.
            stop();
            throw e;
        }
        connectCallable = null;
        connected(connectionInfo.socket, connectionInfo.device, connectionInfo.socketType);
    }

    /**
     * Start the ConnectCallable to initiate a connection to a remote device.
     *
     * @param device  The BluetoothDevice to connect
     * @param secure  Socket Security type - Secure (true) , Insecure (false)
     * @param timeout Timeout (ms)
     */
    synchronized public void connect(BluetoothDevice device, boolean secure, int timeout)
            throws InterruptedException, ExecutionException, IOException, TimeoutException {
        // Cancel any thread attempting to make a connection
        if (state == STATE_CONNECTING) {
            if (connectCallable != null) {
                connectCallable.cancel();
                connectCallable = null;
            }
        }
        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // Start the thread to connect with the given device
        setState(STATE_CONNECTING);
        connectCallable = new ConnectCallable(device, secure);
        ConnectionInfo connectionInfo;
        try {
            // timeout is in milliseconds. On expiry stop() closes the socket through cancel(), then
            // interrupts the worker.
            connectionInfo = executorService.submit(connectCallable).get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            stop();
            throw e;
        }
        connectCallable = null;
        connected(connectionInfo.socket, connectionInfo.device, connectionInfo.socketType);
    }

    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection
     *
     * @param socket     The BluetoothSocket on which the connection was made
     * @param device     The BluetoothDevice that has been connected
     * @param socketType The type of socket that was created
     */
    synchronized private void connected(BluetoothSocket socket, BluetoothDevice device, String socketType)
            throws InterruptedException {
        if (connectCallable != null) {
            connectCallable = null;
        }
        // Cancel any thread currently running a connection
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // Start the thread to manage the connection and perform transmissions
        connectedThread = new ConnectedThread(socket, socketType);
        // ConnectedThread runs as a plain Runnable on the executor's worker; Thread.start is never
        // called, so its interrupt check sees the worker thread, which shutdownNow interrupts.
        executorService.execute(connectedThread);
        connectedDeviceName = device.getName();
        // The address must be set before the receiver is registered: stop() unregisters only when
        // it is non-null, and onReceive compares against it.
        connectedDeviceAddr = device.getAddress();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(mReceiver, filter);
        // Set last, so write() sends nothing until the read loop runs and the receiver is
        // registered.
        setState(STATE_CONNECTED);
    }

    /**
     * Stop all threads
     */
    synchronized public void stop() {
        if (connectCallable != null) {
            connectCallable.cancel();
        }
        executorService.shutdownNow();
        try {
            // Waits in 100 ms steps until the worker has finished; an interrupt of the calling
            // thread ends the wait early.
            while (!executorService.awaitTermination(100, TimeUnit.MILLISECONDS)) {
            }
        } catch (InterruptedException ignore) {
        }
        if (connectCallable != null) {
            connectCallable.cancel();
            connectCallable = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // The receiver is only registered once a connection was made
        if (connectedDeviceAddr != null) {
            context.unregisterReceiver(mReceiver);
        }
        connectedDeviceName = null;
        connectedDeviceAddr = null;
        setState(STATE_NONE);
    }

    /**
     * Write to the ConnectedThread while holding this service's lock
     *
     * @param out The bytes to write
     */
    public void write(byte[] out) {
        synchronized (this) {
            // Data is dropped without notice when not connected.
            if (state != STATE_CONNECTED) return;
            // Runs on the caller's thread under this lock, so writes from several threads never
            // interleave their chunks.
            connectedThread.write(out);
        }
    }

    private class ConnectionInfo {
        final BluetoothSocket socket;
        final BluetoothDevice device;
        final String socketType;

        public ConnectionInfo(BluetoothSocket socket, BluetoothDevice device, String socketType) {
            this.socket = socket;
            this.device = device;
            this.socketType = socketType;
        }
    }

    private class ConnectCallable implements Callable<ConnectionInfo> {
        private final BluetoothDevice device;
        private final BluetoothSocket socket;
        private String socketType;

        public ConnectCallable(BluetoothDevice device, boolean secure) throws IOException {
            this.device = device;
            this.socketType = secure ? "Secure" : "Insecure";

            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice
            BluetoothSocket tmp;
            try {
                // secure selects the authenticated RFCOMM socket; both variants use the Serial
                // Port Profile UUID.
                if (secure) {
                    tmp = device.createRfcommSocketToServiceRecord(
                            SERIAL_PORT_PROFILE_UUID);
                } else {
                    tmp = device.createInsecureRfcommSocketToServiceRecord(
                            SERIAL_PORT_PROFILE_UUID);
                }
            } catch (IOException e) {
                throw e;
            }
            socket = tmp;
        }

        @Override
        public ConnectionInfo call() throws Exception {
            // Always cancel discovery because it will slow down a connection
            bluetoothAdapter.cancelDiscovery();

            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                socket.connect();
            } catch (IOException e) {
                // Close the socket
                try {
                    socket.close();
                } catch (IOException ignore) {
                }
                throw e;
            }
            return new ConnectionInfo(socket, device, socketType);
        }

        /**
         * Closing the socket makes a blocking socket.connect() in call() fail with an IOException.
         */
        void cancel() {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * This thread runs during a connection with a remote device.
     * It handles all incoming and outgoing transmissions.
     */
    private class ConnectedThread extends Thread {
        /**
         * Pause between chunks, not after the last one. Example: 1200 bytes go out as 500, 500 and
         * 200 with two 50 ms pauses.
         */
        final int SLEEP_TIME = 50; //送信ループ時のスレッド待ち時間
        int MAX_PACKET_SIZE = 500; //送信の分割サイズ
        OutputStream outputStream;
        InputStream inputStream;
        BluetoothSocket socket;

        public ConnectedThread(BluetoothSocket socket, String socketType) {
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = this.socket.getInputStream();
                tmpOut = this.socket.getOutputStream();
            } catch (IOException ignore) {
            }
            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        public void run() {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        byte[] data;
                        int len = inputStream.available();
                        if (len > 0) {
                            data = new byte[len];
                            len = inputStream.read(data);
                            if (len > 0) {
                                // data is overwritten right after this, so copyOfRange must return
                                // a new array for the queued bytes to stay intact. put waits while
                                // the queue is full; an interrupt then ends the loop.
                                readQueue.put(ArrayUtil.copyOfRange(data, 0, len));
                                // Only this local buffer is overwritten; the queued copy keeps its
                                // bytes.
                                Arrays.fill(data, (byte) 0xff);
                                Arrays.fill(data, (byte) 0x00);
                                System.gc();
                                Runtime.getRuntime().gc();
                            }
                        }
                    } catch (IOException e) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
            }
        }

        /**
         * An IOException or interrupt ends the write quietly; bytes after the failing chunk are
         * not sent and the caller is not told. An empty buffer writes zero bytes and returns.
         */
        void write(byte[] buffer) {
            int offset = 0;
            int writeLength = 0;
            try {
                while (true) {
                    // Send the data in chunks of at most MAX_PACKET_SIZE bytes
                    if (buffer.length - offset > MAX_PACKET_SIZE) {
                        writeLength = MAX_PACKET_SIZE;
                    } else {
                        writeLength = buffer.length - offset;
                    }
                    outputStream.write(buffer, offset, writeLength);
                    outputStream.flush();
                    offset += writeLength;
                    if (offset >= buffer.length) {
                        return;
                    }
                    Thread.sleep(SLEEP_TIME);
                }
            } catch (IOException e) {
                return;
            } catch (InterruptedException e) {
                return;
            }
        }

        public void cancel() {
            try {
                if (socket != null) {
                    // Cleared so a second cancel() does nothing.
                    socket.close();
                    socket = null;
                }
            } catch (IOException ignore) {
            }
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Events for other devices are ignored. Only ACL_DISCONNECTED acts; a disconnect
            // request does nothing.
            if (!connectedDeviceAddr.equals(device.getAddress())) return;
            if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                service.setPowerState(2004, true);
            }
        }
    };

}
