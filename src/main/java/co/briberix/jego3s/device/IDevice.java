/*
 * Abstract base for a printer or card-reader device. The static Create factory picks a subclass
 * from the kind string. start checks the Bluetooth adapter, then hands off to the subclass's
 * onInit. The subclass reports back through onReady, onFailed and onReadCard, which set m_state
 * and notify every registered listener in order. Printing is allowed only in printer mode and the
 * READY state. The font style is cached, and the subclass hears about it only when a value
 * changes. Static helpers trim or pad text to a display width, counting high-bit characters or
 * EUC-KR bytes as double.
 */
package co.briberix.jego3s.device;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class IDevice {
	protected Activity m_activity;
	public static final String TAG = IDevice.class.getName();

	/**
	 * 현재 장치 모드
	 */
	protected int m_deviceMode;
	
	/**
	 * print accepts only DEVICE_MODE_PRINTER; any other stored mode makes print report
	 * STATE_FAIL_INCORRECT_MODE.
	 */
	public static final int DEVICE_MODE_PRINTER = 0x0101;
	public static final int DEVICE_MODE_CARD_READER = 0x0102;
	
	/**
	 * 장치의 종류
	 */
	protected String m_deviceKind;
	
	/**
	 * Create compares against these with equals; a SWIPE kind still ends in a null return.
	 */
	public static final String DEVICE_KIS2000 = "kis2000";
	public static final String DEVICE_WOOSIM = "woosim";
	public static final String DEVICE_SWIPE = "swipe";
	
	public static final int FONTSTYLE_WIDTH_DEFAULT = 1;	// 폰트 크기 : 1
	public static final int FONTSTYLE_HEIGHT_DEFAULT = 1;	// 폰트 크기 : 1
	public static final int FONTSTYLE_WIDTH_DOUBLE = 2;	// 폰트 크기 : 2배
	public static final int FONTSTYLE_HEIGHT_DOUBLE = 2;	// 폰트 크기 : 2배

	public static final boolean FONTSTYLE_BOLD_ON = true;
	public static final boolean FONTSTYLE_BOLD_OFF = false;

	public static final boolean FONTSTYLE_UNDERLINE_ON = true;
	public static final boolean FONTSTYLE_UNDERLINE_OFF = false;

	public static final boolean FONTSTYLE_REVERSE_ON = true;
	public static final boolean FONTSTYLE_REVERSE_OFF = false;

	/**
	 * resetFontStyle always restores FONTSTYLE_ALIGN_LEFT.
	 */
	public static final int FONTSTYLE_ALIGN_LEFT = 0x13;
	public static final int FONTSTYLE_ALIGN_CENTER = 0x14;
	public static final int FONTSTYLE_ALIGN_RIGHT = 0x15;

	/**
	 * 폰트 크기
	 */
	protected int m_width;

	/**
	 * 폰트 크기
	 */
	protected int m_height;

	/**
	 * 폰트 반전
	 */
	protected boolean m_reverse;

	/**
	 * 폰트 두껍게
	 */
	protected boolean m_bold;

	/**
	 * 폰트 밑줄
	 */
	protected boolean m_underline;

	/**
	 * 폰트 정렬
	 */
	protected int m_align;
	
	/**
	 * 데이타 전송 시 문자코드 설정
	 */
	protected static final String ENCODING_UTF_8 = "utf-8";
	protected static final String ENCODING_EUC_KR = "euc-kr";
	
	protected String m_encoding;

	
	public String getEncoding() {
		return m_encoding;
	}

	/**
	 * onFailed stores the failure code itself in m_state, so m_state ranges over all of these
	 * values, not just IDLE and READY.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REQUEST_BLUETOOTH_ENABLE = 2;
	public static final int STATE_FAIL_UNKNOWN = 3;
	public static final int STATE_FAIL_BLUETOOTH = 4;
	public static final int STATE_FAIL_CONNECT = 5;
	public static final int STATE_FAIL_SEND_MESSAGE_OPERATION = 6;
	public static final int STATE_FAIL_INCORRECT_MODE = 7;

	/**
	 * 현재 장치 상태
	 */
	protected int m_state;

	/**
	 * 내부 버퍼 크기
	 */
	protected int m_bufferSize;


	/**
	 * 장치 이벤트 처리용 리스너
	 */
	public ArrayList<IDeviceListener> m_deviceListeners;

	public static final int LINE_ASTERISK = 0;	// "********"
	public static final int LINE_HYPHEN = 1;	// "--------"
	public static final int LINE_EQUALS_SIGN = 2;	// "========"

	/**
	 * The activity passed on is null. A device built this way cannot launch the Bluetooth enable
	 * request, and start reports STATE_REQUEST_BLUETOOTH_ENABLE instead.
	 */
	public static IDevice CreateInstance(String devicekind, int devicemode, IDeviceListener listener) {
		return Create(null, devicekind, devicemode, listener);
	}
	
	
	public static IDevice CreateInstance(Activity activity, String devicekind, int devicemode, IDeviceListener listener) {
		return Create(activity, devicekind, devicemode, listener);
	}
	
	/**
	 * equals is called on devicekind, so a null kind throws NullPointerException, and an unknown
	 * kind returns null. For SWIPE the listener must be non-null: it is asked for an activity, and
	 * if none comes back it is told STATE_FAIL_UNKNOWN. Either way the result is null.
	 */
	private static IDevice Create(Activity activity, String devicekind, int devicemode, IDeviceListener listener) {
		// create device instance
		if (devicekind.equals(IDevice.DEVICE_KIS2000)) {
			return new Kis2000PrinterReader(activity,devicekind, devicemode, listener);
		}
		else if (devicekind.equals(IDevice.DEVICE_WOOSIM)) {
			return new WoosimPrinterReader(activity,devicekind, devicemode, listener);
		}
		else if (devicekind.equals(IDevice.DEVICE_SWIPE)) {
			if (activity == null) {
				activity = listener.onRequestActivity();
			}

			if (activity == null) {
				listener.onChangedState(STATE_FAIL_UNKNOWN);
			}

			return null;
		}

		return null;
	}

	/**
	 * Passed to startActivityForResult in start; the hosting activity gets this code back in its
	 * result callback.
	 */
	private int m_requestCodeForBluetooth;

	public int getRequestCodeForBluetooth() {
		return m_requestCodeForBluetooth;
	}

	public void setRequestCodeForBluetooth(int requestCodeForBluetooth) {
		this.m_requestCodeForBluetooth = requestCodeForBluetooth;
	}

	/**
	 * @param activity
	 * @param devicekind
	 * @param devicemode
	 */
	protected IDevice(Activity activity, String devicekind, int devicemode, IDeviceListener listener) {

		/**
		 * 생성될 때 Activity를 저장해 놓는다.
		 */
		this.m_activity  = activity;
		this.m_deviceKind = devicekind;
		this.m_deviceMode = devicemode;
		this.m_deviceListeners = new ArrayList<IDeviceListener>();
		this.m_bufferSize = 512;	// 초기 버퍼 사이즈

		// The state is set before the first listener is notified, so that listener first hears
		// STATE_IDLE. Listeners added later through registerListener do not get this callback.
		this.m_state = STATE_IDLE;
		if (listener != null) {
			this.m_deviceListeners.add(listener);
			listener.onChangedState(this.m_state);
		}

		// Set after the listener callback, so code run inside onChangedState still sees the
		// default 0 here.
		this.m_requestCodeForBluetooth = REQUEST_ENABLE_BT;
	}

	// 블루투스 활성화 요청 시 기본 요청코드
	public static final int REQUEST_ENABLE_BT = 0x60000;


	/**
	 * 장치 사용 준비
	 */
	public void start() {
		// Unless already READY, stop runs first, so the subclass tears down any earlier session
		// and the state drops to IDLE before reinitialising.
		if (m_state == STATE_READY) return;

		stop();

		// 블루투스 사용시
		if (isUseBluetooth()) {
			// 블루투스 지원여부 대응
			BluetoothAdapter btAdapt = BluetoothAdapter.getDefaultAdapter();
			if (btAdapt == null) {
				onFailed(STATE_FAIL_BLUETOOTH);
				return;
			} else {
				// 블루투스 ON 여부 대응
				if(!btAdapt.isEnabled()) {
					// With Bluetooth off, the system enable dialog is launched and start returns
					// with the state left at IDLE; start or notifyChangedConnection must be called
					// again once Bluetooth is on.
					if (m_activity != null) {
						Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						m_activity.startActivityForResult(btIntent, m_requestCodeForBluetooth);
					} else {
						onFailed(STATE_REQUEST_BLUETOOTH_ENABLE);
					}
					return;
				}
			}
		}


		// The state becomes READY only when the subclass later calls onReady.
		onInit();
		Log.e(TAG, "Device is started.");
	}

	protected abstract boolean isUseBluetooth();

	/**
	 * 장치 사용 종료
	 */
	public void stop() { 
		// onStop runs before the state reset, so the subclass still sees the old state while
		// shutting down.
		onStop();
		m_state = STATE_IDLE;
		Log.e(TAG, "Device is stopped.");
	}

	/**
	 * 현재 장치 버퍼 초기화
	 */
	public void flush() {
		onFlush();
		Log.e(TAG, "Device is flushed.");
	}

	/**
	 * bluetooth 상태변화 notification 처리
	 */
	public void notifyChangedConnection() {
		// Because start returns at once when READY, this only reconnects a device that is not
		// ready.
		start();
	}
	
	/**
	 * 장치 인쇄(프린터에만 해당)
	 * @param message
	 */
	public void print(String message) {
		// Both failures go through onFailed, which overwrites m_state. For example, a READY device
		// in card-reader mode that is asked to print moves to state 7. Later prints then fail with
		// 6 until start succeeds again.
		if (this.m_deviceMode == DEVICE_MODE_PRINTER) {
			if (m_state == STATE_READY) {
				onPrint(message);
			}
			else {
				onFailed(STATE_FAIL_SEND_MESSAGE_OPERATION);
			}
		}
		else {
			onFailed(STATE_FAIL_INCORRECT_MODE);
		}
	}
	
	/**
	 * 장치에서 실제 인쇄이벤트 처리용 인터페이스, 각 장치별로 실제 구현 필요
	 * @param message
	 */
	protected abstract void onPrint(String message);

	/**
	 * 장치 인쇄(프린터에만 해당)
	 */
	public void printLine(int type) {
		// Unlike print, this skips the mode and state checks and calls onPrint directly. Each rule
		// is 32 characters, and any unknown type prints asterisks.
		switch (type) {
			case LINE_HYPHEN :
				onPrint("--------------------------------");
				break;
			case LINE_EQUALS_SIGN :
				onPrint("================================");
				break;
			default :
				onPrint("********************************");
		}
	}

	public void printBarcode() {

	}
	
	/**
	 * 현재 폰트스타일을 default 확대폰트로 다시 셋팅
	 */
	public void resetFontStyle() {
		// Width and height 1 equal the FONTSTYLE_*_DEFAULT values.
		this.setFontStyle(false, false, false, 1, 1, FONTSTYLE_ALIGN_LEFT);
	}
	
	/**
	 * 현재 폰트스타일을 변경(변화된 경우에만 리스너에게 이벤트 발생)
	 * @param bold
	 * @param underline
	 * @param reverse
	 * @param width
	 * @param height
	 * @param align
	 */
	public void setFontStyle(boolean bold, boolean underline, boolean reverse, int width, int height, int align) {
		// Each field is compared with its cached value, and the subclass gets one callback
		// carrying the full style. The fields start at false and 0, so the first reset from
		// onReady always fires, since width 0 becomes 1.
		boolean isChanged = false;

		if (this.m_bold != bold) { this.m_bold = bold; isChanged = true;}
		if (this.m_underline != underline) { this.m_underline = underline; isChanged = true;}
		if (this.m_reverse != reverse) { this.m_reverse = reverse; isChanged = true;}
		if (this.m_width != width) { this.m_width = width; isChanged = true;}
		if (this.m_height != height) { this.m_height = height; isChanged = true;}
		if (this.m_align != align) { this.m_align = align; isChanged = true;}

		if (isChanged) {
			onChangedFontStyle(m_bold, m_underline, m_reverse, m_width, m_height, m_align);
		}
	}
	
	protected abstract void onChangedFontStyle(boolean bold, boolean underline, boolean reverse, int width, int height, int align);

	/**
	 * 현재 폰트스타일을 리턴
	 * @return
	 */
	public Map<String, Object> getFontStyle() {
		// A new map is built on each call with boxed values under the keys bold, underline,
		// reverse, width, height and align.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("bold", m_bold);
		map.put("underline", m_underline);
		map.put("reverse", m_reverse);
		map.put("width", m_width);
		map.put("height", m_height);
		map.put("align", m_align);

		return map;
	}

	/**
	 * 장치 상태를 리턴
	 * @return
	 */
	public synchronized int getState() {
		return m_state;
	}

	/**
	 * A null argument gives false.
	 */
	public boolean isSameDevice(String deviceKind) {
		if(m_deviceKind.equals(deviceKind)) {
			return true;
		}else {
			return false;
		}
	}
	
	public int getDeviceMode() {
		return m_deviceMode;
	}

	/**
	 * The new mode is always stored, but the subclass hears about it only while READY. Otherwise
	 * the stored mode simply takes effect on the next start.
	 */
	public void setDeviceMode(int deviceMode) {
		if(m_deviceMode != deviceMode) {
			m_deviceMode = deviceMode;
			if(m_state == STATE_READY) {
				onChangedDeviceMode(m_deviceMode);
			}
		}
	}

	protected abstract void onChangedDeviceMode(int deviceMode);

	/**
	 * The font reset runs before listeners are told READY, so the subclass's onChangedFontStyle
	 * fires first.
	 */
	protected void onReady() {
		m_state = STATE_READY;
		resetFontStyle();

		for (int i=0; i<m_deviceListeners.size(); i++) {
			m_deviceListeners.get(i).onChangedState(STATE_READY);
		}
	}

	protected void onFailed(int code) {
		m_state = code;
		for (int i=0; i<m_deviceListeners.size(); i++) {
			m_deviceListeners.get(i).onChangedState(code);
		}
	}

	protected void onReadCard(String data) {
		for (int i=0; i<m_deviceListeners.size(); i++) {
			m_deviceListeners.get(i).onReadCard(data);
		}
	}
	
	/**
	 * 이벤트 리스너등록
	 */
	public void registerListener(IDeviceListener listener) {
		// Duplicates are not filtered. A listener added twice gets every callback twice, and each
		// unregisterListener call removes one entry.
		m_deviceListeners.add(listener);
	}

	/**
	 * 이벤트 리스너삭제
	 */
	public void unregisterListener(IDeviceListener listener) {
		m_deviceListeners.remove(listener);
	}

	protected abstract void onInit();
	public abstract void onStop();
	public abstract void onFlush();
	
	/**
	 * Every character counts as width 2, so "abc" gives 6.
	 */
	public static int GetLength(String s) {
		if (s == null) return 0;
		return s.length() * 2;	// TODO:KSCode range 로 되어있기 때문에 12완성형 까지 확장해야함
	}
	
	/**
	 * Characters whose 0x80 bit is set cost 2 and all others cost 1. A character that would push
	 * the budget below zero is dropped along with everything after it. For example, "abcd" at size
	 * 3 gives "abc", and "aé" at size 2 gives "a", because é has bit 0x80 and would need 2.
	 */
	public static String Scale(String s, int size) {
		if (TextUtils.isEmpty(s)) return "";

		if (size == 0) return "";
		
		StringBuffer buf = new StringBuffer();
	    for (int i=0; i<s.length(); i++) {
	            if (size <= 0) break;
	            char c = s.charAt(i);
	            if ((c & 0x80) != 0)
	                    size -= 2;
	            else
	                    size--;
	            if (size < 0)
	                    break;
	            buf.append(c);
	    }
	    return buf.toString();
	}
	
	/**
	 * Left padding puts the spaces first, so the text ends up right-aligned.
	 */
	public static String ScaleWithLeftPad(String s, int scale) {
		return ScaleWithPad(s, scale, true);
	}

	public static String ScaleWithRightPad(String s, int scale) {
		return ScaleWithPad(s, scale, false);
	}

	/**
	 * A null s gives scale spaces, and an encoding failure returns null. Text that fits is copied
	 * into a space-filled buffer at the left or right end. Longer text is cut to scale bytes.
	 */
	private static String ScaleWithPad(String s, int scale, boolean isLeftPad) {
		// 화면에 보이는 byte수
		// 값이 없거나 byte수가 더 작은 경우 공백으로 패딩해서 리턴
		if (scale == 0) return "";

		byte[] padb = new byte[scale];
		for (int i=0; i<scale; i++) {
			padb[i] = (byte)' ';
		}
		if (s == null) return new String(padb);

		byte[] vb = null;
		try {
			vb = s.getBytes("EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		if (vb.length <= scale) {
			if (isLeftPad) {
				// 좌측패딩
				System.arraycopy(vb, 0, padb, scale-vb.length, vb.length);
			} else {
				// 우측패딩
				System.arraycopy(vb, 0, padb, 0, vb.length);
			}
		}
		else {
			// scale 길이로 자르며, 마지막 2바이트 문자가 반만 남으면 공백으로 대체
			int cnt = 0;
			// This counts the run of high-bit bytes ending at the last kept byte. An odd run means
			// that byte is the first half of a two-byte character, so it becomes a space. For
			// example, with scale 5 and bytes a,b,c,d,H1,H2, the run is just H1, so H1 becomes a
			// space. With a,b,c,H1,H2, the run is 2 and is kept.
			int min = (scale-1);
			for (int i=min; i>=0; i--) {
				if ((vb[i] & 0x80) != 0) {
					cnt++;
				} else {
					break;
				}
			}
			if ((cnt % 2) == 1) {
				vb[min] = (byte)' ';
			}

			
	    System.arraycopy(vb, 0, padb, 0, scale);
		}
		
		try {
			return new String(padb, 0, scale, "EUC-KR");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * A zero scale gives "", and a positive scale gives exactly scale spaces, with n not entering
	 * the result.
	 */
	public static String NumPad(double n, int scale, int deci) {
		// 표시 불가능할 경우 물음표로 채움
		if (scale == 0) return "";
		
		if (deci <= 0) {
			new DecimalFormat("#,##0");
		}
		
		String str;

		if (scale < 0) {
			int nScale = 0 - deci - 1;
			if (deci > 0 && nScale <= scale) {
				String a = "".substring(0, -1);
				// print right
				str = String.format("%"+String.valueOf(scale)+"s", a);
			}
			else {
				// 물음표로 채움
				byte[] pad = new byte[scale];
				for (int i=0; i<scale; i++) {
					pad[i] = (byte)'?';
				}
				str = new String(pad);
			}
		}
		else {
			// print right
			str = String.format("%"+String.valueOf(scale)+"s", "");
		}

		return str;
	}
}
