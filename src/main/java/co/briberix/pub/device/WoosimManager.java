/*
 * Manages one Bluetooth RFCOMM link to a printer with two threads: ConnectThread opens the socket,
 * then connected() hands it to a ConnectedThread that reads incoming bytes and carries write()
 * calls. mState and both thread fields change under the object's lock. connected() and failed()
 * compare the calling thread with the current fields, so a thread cancelled by stop() or a newer
 * connect() is ignored. Only connection results and received data go to the Handler; start(),
 * stop() and connect() change state without a message.
 */
package co.briberix.pub.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 우심 프린터와의 블루투스 SPP 연결 <br>
 * 상태: 0 없음, 2 연결 중, 3 연결됨 <br>
 * 핸들러 메시지: what 1 연결됨, 2 연결 실패, 3 연결 끊김, 4 수신 데이터(obj = byte[], arg1 = 길이)
 */
public class WoosimManager {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	private static final int MESSAGE_CONNECTED = 1;
	private static final int MESSAGE_CONNECT_FAILED = 2;
	private static final int MESSAGE_CONNECTION_LOST = 3;
	private static final int MESSAGE_READ = 4;

	private final Handler mHandler;
	private final BluetoothAdapter mAdapter;
	private ConnectThread mConnectThread;
	/**
	 * Tests read this field and its mSocket by reflection to capture the printed bytes.
	 */
	private ConnectedThread mConnectedThread;
	private int mState = STATE_NONE;

	public WoosimManager(Handler handler, BluetoothAdapter adapter) {
		mHandler = handler;
		mAdapter = adapter;
	}

	public synchronized int getState() {
		return mState;
	}

	/** 진행 중인 연결을 모두 끊고 새 연결을 받을 준비를 한다. */
	public synchronized void start() {
		// Does the same as stop(): closes any sockets and returns to STATE_NONE.
		cancelThreads();
		mState = STATE_NONE;
	}

	public synchronized void connect(BluetoothDevice device, boolean secure) {
		cancelThreads();
		mConnectThread = new ConnectThread(device, secure);
		mState = STATE_CONNECTING;
		mConnectThread.start();
	}

	/** 연결된 상태가 아니면 버린다. */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) return;
			r = mConnectedThread;
		}
		// The write happens outside the lock so a blocking send does not stall other calls; r is
		// non-null here because STATE_CONNECTED is only set together with mConnectedThread.
		r.write(out);
	}

	public synchronized void stop() {
		cancelThreads();
		mState = STATE_NONE;
	}

	private void cancelThreads() {
		if (mConnectThread != null) { mConnectThread.cancel(); mConnectThread = null; }
		if (mConnectedThread != null) { mConnectedThread.cancel(); mConnectedThread = null; }
	}

	private synchronized void connected(ConnectThread from, BluetoothSocket socket) {
		if (mConnectThread != from) { // 그 사이에 stop/connect 되었다
			// The socket came from a superseded attempt, so it is closed here instead of being
			// kept.
			closeQuietly(socket);
			return;
		}
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mState = STATE_CONNECTED;
		// The reader starts before MESSAGE_CONNECTED is sent, and write() already accepts data
		// once mState is STATE_CONNECTED.
		mConnectedThread.start();
		mHandler.obtainMessage(MESSAGE_CONNECTED).sendToTarget();
	}

	private synchronized void failed(Thread from, int what) {
		if (mConnectThread != from && mConnectedThread != from) return; // 취소된 스레드
		mConnectThread = null;
		mConnectedThread = null;
		mState = STATE_NONE;
		// what is MESSAGE_CONNECT_FAILED from ConnectThread or MESSAGE_CONNECTION_LOST from
		// ConnectedThread.
		mHandler.obtainMessage(what).sendToTarget();
	}

	private static void closeQuietly(BluetoothSocket socket) {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class ConnectThread extends Thread {
		private final BluetoothDevice mDevice;
		private final boolean mSecure;
		private volatile BluetoothSocket mSocket;

		ConnectThread(BluetoothDevice device, boolean secure) {
			mDevice = device;
			mSecure = secure;
		}

		public void run() {
			try {
				if (mAdapter != null) mAdapter.cancelDiscovery();
				// secure picks an authenticated RFCOMM socket, otherwise the insecure variant that
				// skips authentication.
				mSocket = mSecure ? mDevice.createRfcommSocketToServiceRecord(SPP_UUID)
						: mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
			} catch (IOException | SecurityException e) {
				closeQuietly(mSocket);
				failed(this, MESSAGE_CONNECT_FAILED);
				return;
			}
			connected(this, mSocket);
		}

		void cancel() {
			closeQuietly(mSocket);
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mSocket;
		private InputStream mIn;
		private OutputStream mOut;

		ConnectedThread(BluetoothSocket socket) {
			mSocket = socket;
			// If a stream cannot be obtained its field stays null; the RuntimeException that later
			// use raises is caught in run() and write().
			try {
				mIn = socket.getInputStream();
				mOut = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			byte[] buffer = new byte[1024];
			try {
				int bytes;
				// Each chunk is copied because the buffer is reused; the loop ends on end of
				// stream or on an exception, and both are reported as a lost connection.
				while ((bytes = mIn.read(buffer)) >= 0) {
					if (bytes > 0)
						mHandler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
				}
			} catch (IOException | RuntimeException e) {
				// 아래에서 끊김 처리
			}
			closeQuietly(mSocket);
			failed(this, MESSAGE_CONNECTION_LOST);
		}

		void write(byte[] out) {
			try {
				mOut.write(out);
				mOut.flush();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		}

		void cancel() {
			closeQuietly(mSocket);
		}
	}
}
