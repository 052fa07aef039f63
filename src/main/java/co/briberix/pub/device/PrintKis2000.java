package co.briberix.pub.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.briberix.jego3s.device.Kis2000Command;
import co.briberix.jego3s.device.Kis2000Message;

import com.android.bluetoothlib.BlueToothLib;

/**
 * KIS2000 블루투스 프린터 (MyApp.mPrinter) <br>
 * 서식 함수는 Kis2000Command 의 제어 코드로 감싼 문자열을 돌려주고, 호출하는 쪽이 이어 붙여 printText 로 보낸다.
 */
public class PrintKis2000 {
	private static final String NORMAL = new String(Kis2000Command.PRINT_NORMAL);
	private static final String CENTER = new String(Kis2000Command.PRINT_ALIGNMENT_CENTER);
	private static final String BOLD = new String(Kis2000Command.PRINT_BOLD);
	private static final String DOUBLE_WIDTH = new String(Kis2000Command.PRINT_DOUBLE_WIDTH);
	private static final String DOUBLE_WIDTH_HEIGHT = new String(Kis2000Command.PRINT_DOUBLE_WIDTH_HEIGHT);

	private BlueToothLib mDevice;

	/** 결과 코드 0, 115 가 열림 */
	public boolean openPrinter(Context ctx) {
		if (mDevice == null)
			mDevice = new BlueToothLib();
		int nResult = mDevice.InitPort();
		showMessage(ctx, nResult, true);
		return nResult == 0 || nResult == 115;
	}

	public void closePrinter() {
		if (mDevice != null)
			mDevice.ClosePort();
	}

	/** 결과 코드 0 만 성공, 포트를 열지 않았으면 101(Disconnect) 로 알린다. */
	public boolean printText(String data, Context ctx) {
		int nResult = (mDevice == null) ? 101 : mDevice.DoPrinting(data);
		showMessage(ctx, nResult, false);
		return nResult == 0;
	}

	// 인쇄는 작업 스레드에서도 불리므로 메시지는 메인 스레드에서 띄운다.
	private void showMessage(final Context ctx, final int nResult, final boolean open) {
		Runnable r = new Runnable() {
			public void run() {
				if (open) Kis2000Message.openPortMessage(ctx, nResult);
				else Kis2000Message.printTextMessage(ctx, nResult);
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else new Handler(Looper.getMainLooper()).post(r);
	}

	public String LINE1() {
		return "--------------------------------\n";
	}

	public String LINE2() {
		return "================================\n";
	}

	/** 가운데, 두배폭/두배높이, 굵게 */
	public String C_TITLE(String text) {
		return CENTER + DOUBLE_WIDTH_HEIGHT + BOLD + text + NORMAL;
	}

	/** 두배폭 */
	public String C_2W(String text) {
		return DOUBLE_WIDTH + text + NORMAL;
	}

	/** 가운데, 두배폭 */
	public String C_2WC(String text) {
		return CENTER + DOUBLE_WIDTH + text + NORMAL;
	}

	/** 굵게 */
	public String C_BO(String text) {
		return BOLD + text + NORMAL;
	}

	/** 용지를 자를 수 있게 빈 줄을 밀어낸다. */
	public String CUT_SPC() {
		return "\n\n\n\n";
	}
}
