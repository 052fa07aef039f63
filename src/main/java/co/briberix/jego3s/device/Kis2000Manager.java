package co.briberix.jego3s.device;

import android.os.Handler;
import android.os.Message;

import com.android.bluetoothlib.BlueToothLib;

public class Kis2000Manager {
	public static final String TAG = "Kis2000Manager";
	
	
	// 1. 정상에러 
	public static final int MESSAGE_CONNECT_SUCCESS = 0x0000;  // 0x0000 블루투스 접속 또는 초기화 성공
	public static final int MESSAGE_SEND_SUCCESS = 0x0001;  // 0x0001 출력 데이터 전송 성공
	public static final int MESSAGE_UNKNOWN = 0x0002;  // 0x0002 알수 없는 에러
	
	// 2. 책없는 에러
	public static final int MESSAGE_CONNECT_FAILED = 0x0065;  // 0x0065 블루투스 접속 또는 초기화 실패
	public static final int MESSAGE_NOT_ACCORD_BARCODE_CIPHER = 0x00C8; // 0x00C8 바코드 암호문자 불일치
	public static final int MESSAGE_NEED_TO_PAPER = 0x00CB; // 0x00CB 용지 보충
	
	// 3. 객관적 에러. 궈연히 다시 연결하면 될 수도 있는 에러 
	public static final int MESSAGE_DEVICE_ABNORMALITY = 0x006F; // 0x006F 장치 이상
	public static final int MESSAGE_NOT_FOUND_DEVICE = 0x0070; // 0x0070 장치 미발견
	public static final int MESSAGE_TOO_MANY_DEVICE = 0x0071; // 0x0071 장치 오류( 포트 혼란 )
	public static final int MESSAGE_OFF_BLUETOOTH = 0x0072;  // 0x0072 장치 오류( 블루투스 OFF 상태 )
	
	private BlueToothLib mDevice;
	private boolean mIsOpen;
	private Handler m_handler;
	
	public Kis2000Manager(Handler callback) {
		m_handler = callback;
	}
	
	/**
	 * Every call posts exactly one result message to the handler, whether the call succeeds or
	 * fails.
	 */
	public boolean openPort(){
		if(mDevice == null)
			mDevice = new BlueToothLib();
		
		int returnValue;
		returnValue = mDevice.InitPort();		
		Message msg = resultCodeHandle(returnValue);		
		m_handler.sendMessage(msg);
		// Both 0 and 115 count as open, matching the two codes that resultCodeHandle maps to
		// MESSAGE_CONNECT_SUCCESS.
		if(returnValue == 0 || returnValue == 115){
			mIsOpen = true;
		}else{
			mIsOpen = false;
		}
		return mIsOpen;
	}
	
	public boolean isOpen(){
		return mIsOpen;
	}
	
	/**
	 * openPort must have run first, because mDevice is only created there; the same holds for the
	 * other mDevice calls.
	 */
	public String getCardReadingData(){		
		return  mDevice.GetCRData();		
	}
	
	public void resetCardReadingData(){
		mDevice.ResetCRData();
	}
	
	public void printText(String message){
		int returnValue;
		// This does not check mIsOpen; the result code still goes through resultCodeHandle.
		returnValue = mDevice.DoPrinting(message);				
		Message msg  = returnValue == 0 ? m_handler.obtainMessage(MESSAGE_SEND_SUCCESS) : resultCodeHandle(returnValue);
		m_handler.sendMessage(msg);
	}

	public void printBarcode(String barcode){
		int returnValue;
		// The barcode constants are passed as symbology, height, width, alignment and text
		// position, which differs from their declaration order.
		returnValue = mDevice.PrintBarCode(barcode, Kis2000Command.BARCODE_SYMBOLOGY, Kis2000Command.BARCODE_HEIGHT,
				Kis2000Command.BARCODE_WIDTH,  Kis2000Command.BARCODE_ALIGNMENT, Kis2000Command.BARCODE_TEXTPOSITION);
		Message msg  = returnValue == 0 ? m_handler.obtainMessage(MESSAGE_SEND_SUCCESS) : resultCodeHandle(returnValue);
		m_handler.sendMessage(msg);
	}

	public void closePort() {
		if( mDevice != null)
			mDevice.ClosePort();
		mIsOpen = false;
	}
	

	/**
	 * Library codes not listed here all map to MESSAGE_UNKNOWN.
	 */
	private Message resultCodeHandle(int  resultCode) {
		Message msg ;
		switch (resultCode) {
		
		// 정상에러
		case 115: msg = m_handler.obtainMessage(MESSAGE_CONNECT_SUCCESS); break; // 블루투스 사용이 가능하다 
		case 0: msg = m_handler.obtainMessage(MESSAGE_CONNECT_SUCCESS); break;		// 성공
		
		// 책없는 에러
		case 200: msg = m_handler.obtainMessage(MESSAGE_NOT_ACCORD_BARCODE_CIPHER); break;
		case 203: msg = m_handler.obtainMessage(MESSAGE_NEED_TO_PAPER); break;
		case 101: msg = m_handler.obtainMessage(MESSAGE_CONNECT_FAILED); break;
		
		// 객관적 에러
		case 114: msg = m_handler.obtainMessage(MESSAGE_OFF_BLUETOOTH); break; // 블루투스 사용이 불가능
		case 111: msg = m_handler.obtainMessage(MESSAGE_DEVICE_ABNORMALITY); break;
		case 112: msg = m_handler.obtainMessage(MESSAGE_NOT_FOUND_DEVICE); break;
		case 113: msg = m_handler.obtainMessage(MESSAGE_TOO_MANY_DEVICE); break;
		
		// 모르는 에러
		default: msg = m_handler.obtainMessage(MESSAGE_UNKNOWN);
		}
		return msg;
	}
	
	
}
