/*
 * Wraps a single device printer behind a shared static instance and turns a receipt drawing into a
 * print job. open() stores the IPrint device and initialises it, and every later call forwards to
 * that device until close() clears it. print() crops the receipt bitmap to its drawn height and
 * passes it to BmpEditor with a trailing feed. It then re-initialises the device, scales the image
 * to 360 pixels wide, centres it in the 384-pixel print width, and sends it in slices of at most
 * 3000 rows before the final print call. Results are ints where 0 is success, and getReturnMessage
 * maps them to English text.
 */
package device.sdk.print;

import android.graphics.Bitmap;

import device.sdk.print.utils.BmpEditor;
import device.sdk.print.wrapper.IPrint;

/**
 * The Class Printer.
 */
public class Printer {

	/** 에러코드 */
	public static final int ERROR_NOPAPER = -1;
	public static final int ERROR_TO_HOT = -2;
	public static final int BMP_PRINT_COMMON_SUCCESS = 0;

	public static final int ERROR_BROKEN = -4004;
	public static final int ERROR_TOHOT = -4005;
	public static final int ERROR_NO_FONT_LIBRARY = -4007;
	public static final int ERROR_GRAY_VALUE = -50000;
	public static final int ERROR_NO_BITMAP_IMAGE = -8000;

	protected BmpEditor bmpEditor = new BmpEditor();
	
	private static Printer printer = null;
	private IPrint devicePrint = null;

	/**
	 * 프린터 객체를 열고 디바이스 프린터를 설정한다
	 * @return 프린터 객체
	 */
	public static synchronized Printer open(IPrint devicePrint) {
		// Only one Printer ever exists, created on the first open; the method is synchronized on
		// the class, so concurrent first calls cannot create two.
		if (printer == null)
			printer = new Printer();
		// Each open replaces the device, even with null; init runs only for a non-null device, and
		// its result is discarded, so callers learn of init failures only from later calls.
		printer.devicePrint = devicePrint;
		if(devicePrint!=null)
		{
			printer.init();
		}
		return printer;
	}

	/**
	 * 프린터초기화.
	 *
	 * @return 성공시 0, 실패 에러코드
	 */
	public synchronized int init() {
		// Precondition: a non-null device set through open; after close() or open(null) this
		// dereferences null.
		return devicePrint.init();
	}

	/**
	 * 프린터출력
	 *
	 * @return 성공시 0, 실패 에러코드
	 */
	public synchronized int print(ReceiptPrint receiptPrint) {

		// The receipt is cut to its last drawn row and handed to bmpEditor together with
		// PRINT_COMPLETE_FEED (160); a null result ends the job with ERROR_NO_BITMAP_IMAGE before
		// the device is touched.
		Bitmap bmpPrint =bmpEditor.addFeedBmp(receiptPrint.getBitmapDrawEndPoint(),PRINT_COMPLETE_FEED);
		int result;		
		if(bmpPrint==null)
		{
			return	ERROR_NO_BITMAP_IMAGE;
		}
		// The device is re-initialised before every job; here and in the loop below,
		// ERROR_NO_FONT_LIBRARY counts as success because this path sends only bitmaps.
		result = init();
		if (result != 0 && result != ERROR_NO_FONT_LIBRARY)
			return result;
		
		// 인쇄 폭에 맞춰 크기를 조정하고 가운데 정렬한다
		bmpPrint = bmpEditor.resizeWidth(bmpPrint,
				ReceiptPrint.BITMAP_FIX_WIDTH);
		// After the 360-wide resize, the image is centred within PRINT_LIMIT_WIDTH (384), so 24
		// columns remain for margins.
		bmpPrint = bmpEditor.matchCenterWidth(bmpPrint,
				PRINT_LIMIT_WIDTH);
		// Slices of at most PRINT_LIMIT_HEIGHT rows are queued in order, each converted to RGB_565
		// first; the loop stops at the first slice the device rejects, and that result is
		// returned.
		for (Bitmap stackBmp : bmpEditor.getSlices(bmpPrint,PRINT_LIMIT_HEIGHT)) {
			stackBmp = bmpEditor.convert(stackBmp, Bitmap.Config.RGB_565);
			result = devicePrint.addBitmap(stackBmp);
			if (result != 0 && result != ERROR_NO_FONT_LIBRARY)
				break;
		}
		// If getSlices yields nothing, result still holds init's value, so the job goes straight
		// to print().
		if (result != 0 && result != ERROR_NO_FONT_LIBRARY)
			return result;
		return devicePrint.print();
	}

	/**
	 * 리소스사용 전부 끝났을때 반드시 호출해야 하는 함수
	 *
	 * @return 성공시 0, 실패 에러코드
	 */
	public int close() {
		// Only the device reference is dropped; the singleton stays, and a later open() must
		// supply a device again before any other call works.
		devicePrint = null;
		return 0;
	}

	/**
	 * 그레이밸류설정
	 *
	 * @return 성공시 0, 실패 에러코드
	 */
	public synchronized int setGrayValue(int grayValue) {
		// Accepted range is VIEWAT_PRINT_GRAY_MIN..VIEWAT_PRINT_GRAY_MAX (1..6), so the byte cast
		// cannot overflow; anything else returns ERROR_GRAY_VALUE without reaching the device.
		if (!(grayValue >= 1 && grayValue <= 6)) {
			return ERROR_GRAY_VALUE;
		}
		return devicePrint.setGray((byte) grayValue);
	}

	/**
	 * 상태체크
	 *
	 * @return 성공시 0, 실패 에러코드
	 */
	public int checkStatus() {
		int result;
		result = devicePrint.checkStatus();
		return result;
	}

	/**
	 * 에러메시지변환
	 *
	 * @return 에러매시지
	 */
	public String getReturnMessage(int result) {
		String strMessage = null;

		// The texts match the *_MESSAGE constants below. ERROR_TOHOT (-4005) and ERROR_TO_HOT (-2)
		// share one message. Codes with no case, such as ERROR_GRAY_VALUE and
		// ERROR_NO_BITMAP_IMAGE, fall to "Unknown error".
		switch (result) {

		case ERROR_BROKEN:
			strMessage = "Printer is broken. Please check the printer.";
			break;

		case ERROR_LACK_PAPER:
			strMessage = "Printer is lack of paper. Please check the cover and paper.";
			break;

		case ERROR_BUSY:
			strMessage = "Printer is busy. Please try again later.";
			break;

		case ERROR_FORMAT_ERROR:
			strMessage = "Print data format error. Please try again later.";
			break;

		case ERROR_LOW_BATTERY:
			strMessage = "Low battery. Please charge your device.";
			break;


		case ERROR_NO_FONT_LIBRARY:
			strMessage = "No print font library. Please try again later.";
			break;

		case ERROR_UNFINISHED:
			strMessage = "Print is unfinished. Please try again later.";
			break;

		case ERROR_BUFFER_OVERFLOW:
			strMessage = "Print buffer overflow. Please try again later.";
			break;

		case ERROR_TOHOT:
		case ERROR_TO_HOT:
			strMessage = "Printer over temperature. Please try again later.";
			break;

		case ERROR_NOPAPER:
			strMessage = "Cover open or out of paper. Please check the cover and paper.";
			break;
		case BMP_PRINT_COMMON_SUCCESS:
			strMessage = "SUCCESS";
			break;
		case ERROR_TEMPERATURE_LOW:
			strMessage = "Printer low temperature. Please try again later.";
			break;		
		default:
			strMessage = "Unknown error";
			break;
		}
		return strMessage;
	}

	/** 에러코드 */
	public static final int ERROR_BUSY = -4001;
	public static final int ERROR_LACK_PAPER = -4002;
	public static final int ERROR_FORMAT_ERROR = -4003;
	public static final int ERROR_UNFINISHED = -4006;
	public static final int ERROR_BUFFER_OVERFLOW = -4008;
	public static final int ERROR_LOW_BATTERY = -4011;
	public static final int ERROR_TEMPERATURE_LOW = -4012;	

	/** 입력파라미터 */
	public static final int VIEWAT_PRINT_GRAY_MIN = 1;
	public static final int VIEWAT_PRINT_GRAY_MAX = 6;

	/** 리턴매시지 */
	public static final String SUCCESS_MESSAGE = "SUCCESS";
	public static final String ERROR_BROKEN_MESSAGE = "Printer is broken. Please check the printer.";
	public static final String ERROR_LACK_PAPER_MESSAGE = "Printer is lack of paper. Please check the cover and paper.";
	public static final String ERROR_BUSY_MESSAGE = "Printer is busy. Please try again later.";
	public static final String ERROR_FORMAT_ERROR_MESSAGE = "Print data format error. Please try again later.";
	public static final String ERROR_NO_FONT_LIBRARY_MESSAGE = "No print font library. Please try again later.";
	public static final String ERROR_LOW_BATTERY_MESSAGE = "Low battery. Please charge your device.";
	public static final String ERROR_TEMPERATURE_LOW_MESSAGE = "Printer low temperature. Please try again later.";
	public static final String ERROR_UNFINISHED_MESSAGE = "Print is unfinished. Please try again later.";
	public static final String ERROR_BUFFER_OVERFLOW_MESSAGE = "Print buffer overflow. Please try again later.";
	public static final String ERROR_TO_HOT_MESSAGE = "Printer over temperature. Please try again later.";
	public static final String ERROR_NOPAPER_MESSAGE = "Cover open or out of paper. Please check the cover and paper.";
	public static final String ERROR_UNKNOWN ="Unknown error";
	public static final String INIT_ERROR_NO_BMP_FILE = "Bitmap file is null";
	/**
	 * Feed amount passed to bmpEditor.addFeedBmp at the start of every print().
	 */
	public static final int PRINT_COMPLETE_FEED=160;
	/**
	 * Width in pixels that every image is centred into before it is sent to the device.
	 */
	public static final int PRINT_LIMIT_WIDTH=384;
	/**
	 * Maximum rows per slice handed to devicePrint.addBitmap.
	 */
	public static final int PRINT_LIMIT_HEIGHT=3000;
	/**
	 * Private, so open() is the only way to obtain the instance.
	 */
	private Printer() {}

}
