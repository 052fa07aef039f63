/*
 * Keeps one RFCOMM connection to a paired scanner found by name and passes what it sends to the
 * caller's Handler. connectByName picks the bonded device, connect starts a ScanThread, and the
 * thread reports back through update(). update() ignores any thread that is no longer mThread, so
 * a stopped or replaced connection cannot change state or raise a notice. State changes, data and
 * notices reach the caller only as Handler messages.
 */
package co.briberix.pub.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * BI-300 블루투스 바코드 스캐너와의 SPP 연결 <br>
 * 상태: 0 없음, 2 연결 중, 3 연결됨 <br>
 * 핸들러 메시지: what 1 상태 변경(arg1 = 상태), 2 수신 데이터(obj = byte[], arg1 = 길이),
 * 5 알림(Bundle "toast")
 */
public class BluetoothScanerService {
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private static final int STATE_NONE = 0;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_READ = 2;
	private static final int MESSAGE_TOAST = 5;

	public BluetoothAdapter mBluetoothAdapter;
	private final Handler mHandler;
	private ScanThread mThread;
	private int mState = STATE_NONE;

	public BluetoothScanerService(Handler handler) {
		mHandler = handler;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public synchronized int getState() {
		return mState;
	}

	/** 페어링된 장치 중 이름이 같은 스캐너에 연결한다. */
	public void connectByName(String name) {
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			toast("블루투스가 꺼져 있습니다.");
			return;
		}
		Set<BluetoothDevice> devices;
		try {
			devices = mBluetoothAdapter.getBondedDevices();
		} catch (SecurityException e) {
			toast("블루투스 권한이 없습니다.");
			return;
		}
		if (devices != null) {
			for (BluetoothDevice device : devices) {
				// The name match ignores case, a null name matches nothing, and the first match
				// wins.
				if (name != null && name.equalsIgnoreCase(device.getName())) {
					connect(device);
					return;
				}
			}
		}
		toast(name + " 스캐너가 페어링되어 있지 않습니다.");
	}

	public synchronized void stop() {
		if (mThread != null) { mThread.cancel(); mThread = null; }
		setState(STATE_NONE);
	}

	private synchronized void connect(BluetoothDevice device) {
		// Closing the old socket makes its thread end, and its later update() calls are dropped
		// because mThread now points to the new thread.
		if (mThread != null) mThread.cancel();
		mThread = new ScanThread(device);
		setState(STATE_CONNECTING);
		mThread.start();
	}

	private synchronized void setState(int state) {
		// Only real changes reach the Handler, as what 1 with the new state in arg1.
		if (mState == state) return;
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	/** 현재 스레드가 아니면(중지됨) 무시 */
	private synchronized boolean update(ScanThread from, int state, String msg) {
		if (mThread != from) return false;
		if (state == STATE_NONE) mThread = null;
		setState(state);
		if (msg != null) toast(msg);
		return true;
	}

	private void toast(String text) {
		Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("toast", text);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	private class ScanThread extends Thread {
		private final BluetoothDevice mDevice;
		/**
		 * volatile because cancel() can be called from another thread while run() assigns the
		 * socket.
		 */
		private volatile BluetoothSocket mSocket;

		ScanThread(BluetoothDevice device) {
			mDevice = device;
		}

		public void run() {
			InputStream in;
			try {
				mBluetoothAdapter.cancelDiscovery();
				mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mSocket.connect();
				in = mSocket.getInputStream();
			} catch (IOException | SecurityException e) {
				// If socket creation itself failed, mSocket is still null and cancel() does
				// nothing.
				cancel();
				update(this, STATE_NONE, "바코드 스캐너에 연결할 수 없습니다.");
				return;
			}
			// stop() may have run while connect() blocked; then this thread is stale and closes
			// the socket it just opened.
			if (!update(this, STATE_CONNECTED, null)) {
				cancel();
				return;
			}
			byte[] buffer = new byte[1024];
			try {
				int bytes;
				while ((bytes = in.read(buffer)) >= 0) {
					// Only the bytes read are copied because the buffer is reused by the next
					// read; a zero-length read sends nothing and -1 ends the loop.
					if (bytes > 0)
						mHandler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
				}
			} catch (IOException e) {
				// 아래에서 끊김 처리
			}
			cancel();
			update(this, STATE_NONE, "바코드 스캐너 연결이 끊어졌습니다.");
		}

		void cancel() {
			try {
				if (mSocket != null) mSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
