/*
 * Wraps a BlueToothLib device for opening the port, reading card data and printing text or
 * barcodes, and reports each result code through Kis2000Message. openPort creates the device on
 * first use and must run before the read and print methods, which use mDevice with no null check.
 * mIsOpen records the outcome of the last open, and closePort clears it.
 */
package co.briberix.pub.util;

import android.content.Context;

import co.briberix.jego3s.device.Kis2000Message;

import com.android.bluetoothlib.BlueToothLib;

public class Kis2000Manager {
	private BlueToothLib mDevice;
	private boolean mIsOpen;
	
	public boolean openPort(Context ctx) {
		if(mDevice == null) {
			mDevice = new BlueToothLib();
		}
		
		int nResult = mDevice.InitPort();
		Kis2000Message.openPortMessage(ctx, nResult);
		
		// Result codes 0 and 115 both count as an open port; any other code leaves it marked
		// closed.
		if(nResult == 0 || nResult == 115) {
			mIsOpen = true;
		}else {
			mIsOpen = false;
		}
		return mIsOpen;
	}
	
	public boolean isOpen() {
		return mIsOpen;
	}
	
	public String getCardReadingData() {
		return mDevice.GetCRData();
	}
	
	public void resetCardReadingData() {
		mDevice.ResetCRData();
	}
	
	public void printText(Context ctx, String data) {
		int nResult = mDevice.DoPrinting(data);
		Kis2000Message.printTextMessage(ctx, nResult);
	}
	
	public void printBarcode(Context ctx, String barData) {
		int nResult = mDevice.PrintBarCode(barData, 110L, 120L, 2L, -1L, -13L);
		Kis2000Message.printBarcodeMessage(ctx, nResult);
	}
	
	public void closePort() {
		if(mDevice != null) {
			mDevice.ClosePort();
		}
		mIsOpen = false;
	}
}
