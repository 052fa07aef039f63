/*
 * Turns integer result codes from the Bluetooth device's port-open, text, barcode and bitmap
 * operations into Korean toast messages shown through MJToast. Each static method is a stateless
 * switch, so the same code can give different text depending on which operation reported it. A
 * code of 0 never shows a toast.
 */
package co.briberix.jego3s.device;

import android.content.Context;

import co.briberix.jego3s.Custom.MJToast;

public class Kis2000Message
{
	// Open Port
	public static void openPortMessage(Context a_context, int a_errorCode)
	{
		switch (a_errorCode)
		{
		case 101:
			MJToast.Show(a_context, "블루투스 장치에 연결 할 수 없습니다.");
			break;
		case 111:
			MJToast.Show(a_context, "블루투스 장치에 이상이 있습니다.");
			break;
		case 112:
			MJToast.Show(a_context, "블루투스 장치와 페어링 된 프린터가 없습니다.");
			break;
		case 113:
			MJToast.Show(a_context, "블루투스 장치와 페어링된 프린터가 2개 이상입니다.");
			break;
		case 114:
			MJToast.Show(a_context, "휴대폰 블루투스 전원 off상태 (블루투스 전원 on 후 사용하세요)");
			break;
		case 115:
			// Code 115 shows no toast here, like 0. Only openPortMessage lists it, so in the other
			// methods it falls to the generic unknown-error toast.
			break;
		case 0:
			break;
		default:
			MJToast.Show(a_context, "블루투스 장치와의 연결에서 알 수 없는 오류가 발생하였습니다.");
			break;
		}
	}

	// 일반 텍스트 출력
	public static void printTextMessage(Context a_context, int a_errorCode)
	{
		switch (a_errorCode)
		{
		case 203:
			MJToast.Show(a_context, "블루투스 프린터의 용지가 없습니다.");
			break;
		case 101:
			MJToast.Show(a_context, "블루투스 장치의 포트를 열지 않고 출력을 시도했습니다. (Disconnect 상태)");
			break;
		case 111:
			MJToast.Show(a_context, "블루투스 장치의 프린터 전원이 꺼져있거나 PDA와 너무 멀리 떨어져 있어서 블루투스 통신을 할 수 없습니다.");
			break;
		case 0:
			break;
		default:
			MJToast.Show(a_context, "블루투스 연결에서 알 수 없는 오류가 발생하였습니다.");
			break;
		}
	}

	// BarCode 출력
	public static void printBarcodeMessage(Context a_context, int a_errorCode)
	{
		switch (a_errorCode)
		{
		case 203:
			MJToast.Show(a_context, "프린터의 용지가 없습니다.");
			break;
		// Code 200 is handled only in the barcode mapping; printTextMessage would show the generic
		// message for it.
		case 200:
			MJToast.Show(a_context, "바코드 자릿수가 맞지 않습니다.");
			break;
		case 111:
			MJToast.Show(a_context, "프린터의 전원이 꺼져있거나 PDA와 너무 멀리 떨어져 있어서 블루투스 통신을 할 수 없습니다.");
			break;
		case 101:
			MJToast.Show(a_context, "블루투스 포트를 열지 않고 출력을 시도했습니다. (Disconnect 상태)");
			break;
		case 0:
			break;
		default:
			MJToast.Show(a_context, "블루투스 연결에서 알 수 없는 오류가 발생하였습니다.");
			break;
		}
	}

	// BitMap 출력
	public static void printBitmapMesage(Context a_context, int a_errorCode)
	{
		switch (a_errorCode)
		{
		case 203:
			MJToast.Show(a_context, "프린터의 용지가 없습니다.");
			break;
		case 111:
			MJToast.Show(a_context, "프린터의 전원이 꺼져있거나 장치와 너무 멀리 떨어져 있어서 블루투스 통신을 할 수 없습니다.");
			break;
		case 101:
			MJToast.Show(a_context, "블루투스 포트를 열지 않고 출력을 시도했습니다. (Disconnect 상태)");
			break;
		// Code 106 appears only in the bitmap mapping.
		case 106:
			MJToast.Show(a_context, "잘못된 비트맵 파일을 사용했습니다.");
			break;
		case 0:
			break;
		default:
			MJToast.Show(a_context, "블루투스 연결에서 알 수 없는 오류가 발생하였습니다.");
			break;
		}
	}
}
