/*
 * Drives a Bluetooth printer that also has a magnetic card reader, through the Woosim library.
 * onInit builds one Handler for every connection and data message, then connects to a bonded
 * device whose lowercase name equals m_deviceKind. Printing relies on the three command arrays set
 * by onChangedFontStyle, so that method must run before onPrint. Card data arrives on the handler,
 * track 2 is passed to onReadCard, and double-track mode is requested again after each read.
 */
package co.briberix.jego3s.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import co.briberix.pub.device.WoosimManager;

import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Set;

/**
 * 우심 프린터/리더기를 제어하는 클래스 <br>
 */
public class WoosimPrinterReader extends IDevice {

	public static final String TAG = WoosimPrinterReader.class.getName();


	/** 블루투스 매니저 <br> */
	private WoosimManager m_manager;
	/** 블루투스 어댑터 <br> */
	private BluetoothAdapter m_bluetoothAdapter;
	/** 프린터 제어를 위한 우심 서비스 <br> */
	private WoosimService m_woosim;
	/** Woosim 메시지 핸들러 <br> */
	private Handler m_woosimHandler;
	/**
	 * Style, alignment and print-trigger commands that onPrint wraps around each message; they
	 * stay null until onChangedFontStyle runs.
	 */
	private byte[] m_cmd1, m_cmd2, m_cmd3;

	public WoosimPrinterReader(Activity activity, String deviceKind, int deviceMode, IDeviceListener listener) {
		super(activity, deviceKind, deviceMode, listener);
	}

	@Override
	protected void onInit() {
		// onPrint encodes message text with this charset.
		m_encoding = "euc-kr";

		// Both WoosimManager and WoosimService are built with this handler, so all their messages
		// arrive here.
		m_woosimHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Codes 2 and 3 are both reported as STATE_FAIL_CONNECT.
				case 2:
					onFailed(STATE_FAIL_CONNECT);
					break;

				case 3:
					onFailed(STATE_FAIL_CONNECT);
					break;

				// On message 1 the card mode is set to match m_deviceMode before onReady is
				// reported.
				case 1:
					// 카드리더기 연결 시도하기
					if (m_deviceMode == DEVICE_MODE_CARD_READER) {
						m_manager.write(WoosimCmd.MSR_doubleTrackMode());
					} else {
						m_manager.write(WoosimCmd.MSR_exit());
					}
					onReady();
					break;

				// Received bytes, with arg1 as their count, go to WoosimService for parsing.
				case 4:
					m_woosim.processRcvData((byte[])msg.obj, msg.arg1);
					break;

				case 100:
					// Only arg1 2 is handled: arg2 0 is reported as failure 6, otherwise the
					// second track entry, if present, is decoded with the platform default
					// charset.
					if (msg.arg1 == 2) {
						if (msg.arg2 == 0) {
							onFailed(6);
						}else {
							byte[][] tracks = (byte[][]) msg.obj;
							if (tracks[1] != null) {
								// 트랙 2 데이터
								String plaintext = new String(tracks[1]);
								onReadCard(plaintext);
							}
						}
						// request next track
						m_manager.write(WoosimCmd.MSR_doubleTrackMode());
					}
					break;
				}
			}
		};

		m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		m_manager = new WoosimManager(m_woosimHandler, m_bluetoothAdapter);
		m_woosim = new WoosimService(m_woosimHandler);

		// 블루투스 접속
		Set<BluetoothDevice> devices = m_bluetoothAdapter.getBondedDevices();

		for (BluetoothDevice device : devices) {

			// 디바이스 명을 소문자로
			String deviceName = device.getName() == null ? "" : device.getName().toLowerCase();
			// Names must match exactly after lowercasing, so m_deviceKind has to be lowercase to
			// match; unnamed devices are compared as an empty name.
			if (!deviceName.equals(m_deviceKind)) {
				continue;
			}

			// Connecting only in state 0 keeps a later matching device from restarting the manager
			// once it has left that state.
			if (m_manager.getState() == 0) { // 블루투스
											// 연결상태가
											// 아닐 때
				m_manager.start();
				// 지정한 디바이스로 연결
				m_manager.connect(m_bluetoothAdapter.getRemoteDevice(device
						.getAddress()), false);
			}
		}

	}

	/**
	 * 버퍼에 추가하고 디바이스에게 내보낸다. <br>
	 */
	@Override
	public void onPrint(String message) {

		WnBufferedBytes bytes = new WnBufferedBytes(512);
		bytes.append(m_cmd1, 0, m_cmd1.length);
		bytes.append(m_cmd2, 0, m_cmd2.length);
		try {
			// If the encoding is unsupported, the text is left out but the three commands are
			// still sent.
			bytes.append(message.getBytes(m_encoding), 0, message
					.getBytes(m_encoding).length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		bytes.append(m_cmd3, 0, m_cmd3.length);
		// Trimmed to size() so only the appended bytes are sent.
		byte[] rawdata = Arrays.copyOf(bytes.toBytes(), bytes.size());

		// 블루투스 상태 확인 후 버퍼 외부로 전송
		if (m_manager.getState() != 3
				|| rawdata.length == 0) {
			return;
		}
		// Reached only in manager state 3 with non-empty data; initPrinter goes out before every
		// message.
		m_manager.write(WoosimCmd.initPrinter());

		// 바이트 -> 버퍼에 넣기
		m_manager.write(rawdata);

	}

	@Override
	protected void onChangedFontStyle(boolean bold, boolean underline, boolean reverse, int width, int height, int align)
	{

		m_cmd1 = WoosimCmd.setTextStyle(bold, underline, reverse, width, height);
		
		m_cmd3 = WoosimCmd.printData();

		// Unknown align values fall back to left, the same as FONTSTYLE_ALIGN_LEFT.
		switch (align) {
		case FONTSTYLE_ALIGN_LEFT:
			m_cmd2 = WoosimCmd.setTextAlign(0);
			break;
		case FONTSTYLE_ALIGN_CENTER:
			m_cmd2 = WoosimCmd.setTextAlign(1);
			break;
		case FONTSTYLE_ALIGN_RIGHT:
			m_cmd2 = WoosimCmd.setTextAlign(2);
			break;
		default:
			m_cmd2 = WoosimCmd.setTextAlign(0);
			break;
		}
	}
	
	@Override
	protected void onChangedDeviceMode(int deviceMode) {
		// The command follows the current m_deviceMode field, and
		// onFailed(STATE_FAIL_INCORRECT_MODE) follows in every case, including modes matching
		// neither branch.
		switch (m_deviceMode) {
		case DEVICE_MODE_PRINTER:
			m_manager.write(WoosimCmd.MSR_exit());
			break;
		case DEVICE_MODE_CARD_READER:
			// 카드리더기 연결 시도하기
			m_manager.write(WoosimCmd.MSR_doubleTrackMode());
			break;
		}
		onFailed(STATE_FAIL_INCORRECT_MODE);
	}

	@Override
	public void onFlush() {}

	@Override
	public void onStop() {
		// m_manager is only created in onInit, so the check covers onStop before init; card mode
		// is exited before the connection stops.
		if (m_manager != null) {
			m_manager.write(WoosimCmd.MSR_exit());
			m_manager.stop();
		}
	}

	@Override
	protected boolean isUseBluetooth() {
		return true;
	}
}
