/*
 * Runs a Kis2000Manager Bluetooth device as a printer or a card reader inside the IDevice
 * lifecycle. onInit builds a Handler that turns manager messages into onReady or onFailed, then
 * opens the port on a worker thread. A 200 ms card-polling timer starts when the connect-success
 * message arrives in card-reader mode. Printed text and font-style commands share one string
 * buffer that passes chunks to m_manager.printText, and onStop stops polling and closes the port.
 */
package co.briberix.jego3s.device;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class Kis2000PrinterReader extends IDevice
{
	/** Tag name of the class */
	public final static String TAG = "co.briberix.jego3s.device.Kis2000PrinterReader";

	// 카드 리딩 타이머 관련
	private Timer m_kisTimer;
	private TimerTask m_kisTimerTask;

	private Handler m_handler;
	private Kis2000Manager m_manager;
	/**
	 * Chunks are sized by estimate. With utf-8 the widest sample character takes 3 bytes, so 150
	 * buffered characters count as 450 > 448. Then charIndex = 150 - (2+2)/3 = 149, the first 149
	 * characters are flushed and one stays buffered.
	 */
	private WnBufferedStringBuffer m_stringBufferCutter = new WnBufferedStringBuffer("utf-8", 448);
	private WnBufferedStringBuffer.OnFlushListener m_flushListener;

	public Kis2000PrinterReader(Activity a_activity, String a_deviceType, int a_deviceMode, IDeviceListener a_deviceListener)
	{
		super(a_activity, a_deviceType, a_deviceMode, a_deviceListener);
	}

	@Override
	protected boolean isUseBluetooth()
	{
		return true;
	};
	@Override
	protected void onInit()
	{
		// new Handler() binds to the looper of the thread running onInit, so these callbacks run
		// there even though openPort runs on a worker thread.
		m_handler = new Handler() {

			public void handleMessage(Message a_msg)
			{
				switch (a_msg.what)
				{
					case Kis2000Manager.MESSAGE_CONNECT_SUCCESS: // open port success
						// 258: 카드 리더 모드
						if(m_deviceMode == DEVICE_MODE_CARD_READER)
						{
							// In card-reader mode polling starts before onReady is reported; in
							// other modes only onReady runs.
							startReadCard();
						}
						
						onReady();
						
						break;
					
					case Kis2000Manager.MESSAGE_SEND_SUCCESS:
						break;
					
					case Kis2000Manager.MESSAGE_CONNECT_FAILED:
					case Kis2000Manager.MESSAGE_DEVICE_ABNORMALITY:
					case Kis2000Manager.MESSAGE_NOT_FOUND_DEVICE:
					case Kis2000Manager.MESSAGE_TOO_MANY_DEVICE:
						//'장치오류'
						onFailed(STATE_FAIL_CONNECT);
						break;
						
					case Kis2000Manager.MESSAGE_OFF_BLUETOOTH:
						// 블루투스 꺼짐
						onFailed(STATE_FAIL_BLUETOOTH);
						break;
						
					default:
						//'블루투스 인쇄기오류'
						onFailed(STATE_FAIL_UNKNOWN);
						break;
				}
			}
		};

		m_manager = new Kis2000Manager(m_handler);
				
		m_flushListener = new WnBufferedStringBuffer.OnFlushListener()
		{
			@Override
			public void onFlush(String a_text, int a_textByteLength)
			{
				m_manager.printText(a_text);
			}
		};

		m_stringBufferCutter.setOnFlushListener(m_flushListener);
		
		// 디바이스 준비 시작합니다.
		// 디바이스 초기화 완료 및 오류발생시 콜백은 핸들러로 왑니다.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				m_manager.openPort();
			}
		}).start();
	}
	@Override
	public void onPrint(String a_text)
	{
		// Each line gets a newline. Nothing reaches the printer until the estimated size exceeds
		// 448 bytes or onFlush is called.
		m_stringBufferCutter.append(a_text + "\n");
	};
	@Override
	public void onFlush()
	{
		m_stringBufferCutter.flush();
	};

	@Override
	protected void onChangedDeviceMode(int a_mode)
	{
		switch (m_deviceMode)
		{
			case DEVICE_MODE_PRINTER: // 프린터 모드
				stopReadCard();
				break;
				
			case DEVICE_MODE_CARD_READER: // 카드 리더 모드
				startReadCard();
				break;
		}
		onFailed(STATE_FAIL_INCORRECT_MODE);
	}

	@Override
	protected void onChangedFontStyle(boolean a_isBold, boolean a_isUnderline, boolean a_isReverse, int a_width, int a_height, int a_align)
	{
		StringBuffer sb = new StringBuffer();
		// The all-default style sends only PRINT_NORMAL. Otherwise commands go in the order
		// alignment, size, bold, underline, reverse; e.g. bold, width 2, height 1, left gives
		// ALIGNMENT_LEFT, DOUBLE_WIDTH, BOLD.
		if (a_isBold == false && a_isUnderline == false && a_isReverse == false && a_width == 1 && a_height == 1 && a_align == FONTSTYLE_ALIGN_LEFT)
		{
			sb.append(Kis2000Command.PRINT_NORMAL);
		}
		else
		{
			// 정렬
			switch(a_align)
			{
				case FONTSTYLE_ALIGN_LEFT: // 왼쪽
					sb.append(Kis2000Command.PRINT_ALIGNMENT_LEFT);
					break;
				case FONTSTYLE_ALIGN_CENTER: // 가운데
					sb.append(Kis2000Command.PRINT_ALIGNMENT_CENTER);
					break;
				case FONTSTYLE_ALIGN_RIGHT: // 오른쪽
					sb.append(Kis2000Command.PRINT_ALIGNMENT_RIGHT);
					break;
			}
			
			// 데프 폭
			if (a_width >= 2 && a_height >= 2)
			{
				sb.append(Kis2000Command.PRINT_DOUBLE_WIDTH_HEIGHT);
			}
			else if (a_width >= 2)
			{
				sb.append(Kis2000Command.PRINT_DOUBLE_WIDTH);
			}
			else if (a_height >= 2)
			{
				sb.append(Kis2000Command.PRINT_DOUBLE_HEIGHT);
			}
			
			// 기타 설정
			if (a_isBold)
			{
				sb.append(Kis2000Command.PRINT_BOLD);
			}
			if (a_isUnderline)
			{
				sb.append(Kis2000Command.PRINT_UNDERLINE);
			}
			if (a_isReverse)
			{
				sb.append(Kis2000Command.PRINT_REVERSE);
			}
		}
		
		// Commands share the text buffer, so they count toward the cut length and stay in order
		// with the text.
		m_stringBufferCutter.append(sb.toString());
	};

	@Override
	public void onStop()
	{
		// m_manager is null until onInit has run, so onStop can be called before initialization.
		if (m_manager != null)
		{
			stopReadCard();
			m_manager.closePort();
		}
	}

	/**
	 * 카드 읽기 타이머 시작
	 */
	private void startReadCard()
	{
		// Cancelling any earlier timer first keeps one polling timer per reader.
		stopReadCard();
		m_kisTimer = new Timer();

		m_kisTimerTask = new TimerTask()
		{
			private Runnable m_timerRunable;
			private Handler m_timerHandler;

			public TimerTask init(Handler a_handler)
			{
				m_timerHandler = a_handler;
				m_timerRunable = new Runnable()
				{
					@Override
					public void run()
					{
						// 카드 정보 유무 체크
						String cardData = m_manager.getCardReadingData();
						// Non-empty data has ';' and '?' removed before onReadCard. Empty data
						// resets the manager's reading data instead.
						if (cardData.length() > 0)
						{
							// 카드 데이터 정리
							cardData = cardData.replaceAll(";", "");
							cardData = cardData.replaceAll("\\?", "");

							onReadCard(cardData);
						}
						else m_manager.resetCardReadingData();
					}

				};

				return this;
			}

			@Override
			public void run()
			{
				// The TimerTask runs on the Timer thread. It posts to the Handler created in
				// startReadCard, so manager access and onReadCard run on that Handler's thread.
				m_timerHandler.post(m_timerRunable);
			}

		}.init(new Handler());

		// 카드 읽기 타이머 시작
		m_kisTimer.schedule(m_kisTimerTask, 0, 200);
	}

	/**
	 * 카드 읽기 타이머 종료
	 */
	private void stopReadCard()
	{
		if (m_kisTimer != null) m_kisTimer.cancel();
		m_kisTimer = null;
		m_kisTimerTask = null;
	}
}
