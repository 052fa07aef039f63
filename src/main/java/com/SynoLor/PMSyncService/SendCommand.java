/*
 * Builds framed request packets for a Bluetooth-connected scanner, sends them through one shared
 * BluetoothChatService, and blocks the calling thread until a reply appears in static fields of
 * Protocol. Incoming frames travel the other way: PacketData checks the LRC and passes replies to
 * ProcessPacketData, which stores payloads or a result byte in Protocol, while notifications are
 * posted to mHandler and acknowledged. Setters wait on Protocol.Response_Result through a
 * ResponseMSG_* poll; getters poll their own Protocol field and clear it. SendCommandInit must run
 * first, and because the builders overwrite Protocol.LL, HL, CMD and PARA and the waits read
 * shared fields, a reply is matched only to whichever wait happens to be running.
 */
package com.SynoLor.PMSyncService;

import android.content.Context;
import android.os.Handler;
import java.io.UnsupportedEncodingException;
import android.util.Log;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import android.os.Message;

// Scanner and device setting commands: each builds a protocol frame, sends it over
// Bluetooth and waits for the reply, retrying once on failure.
public class SendCommand {
	/**
	 * Uppercase hex digits indexed by nibble value. bytesToHex looks up the high four bits and
	 * then the low four bits of each byte in this table, so the value 10 maps to the character
	 * 'A'.
	 */
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	public static int ProtocolResult;
	/**
	 * Link used by every send and every state check in the class. It stays null until one of the
	 * SendCommandInit overloads sets it; until then each getState call throws, and most commands
	 * catch that and report Fail or null instead of NotConnected.
	 */
	public static BluetoothChatService mBluetoothChatService = null;
    /**
     * Target for every message this class posts: 2, 15, 16 and 18 carry notification payloads, 7
     * follows a reply whose result byte is 1, 9 marks a ResponseMSGTEST timeout, and 10 marks a
     * reply frame that failed its LRC check or could not be read.
     */
    public static Handler mHandler = null;
    public static Context mContext = null;
    /**
     * False makes NotiASCII and PacketData answer each notification at once through
     * NotificationACK. True suppresses that automatic answer; the remaining ACK senders in this
     * class are BarcodeAKCMessage and NFCAKCMessage, which take their response code from the
     * caller.
     */
    public static boolean mACKEnable = false;
    
    private final static int RECEIVE_TIMEOUT_600MSEC = 600;
    private final static int RECEIVE_TIMEOUT_1S = 1000;
    private final static int RECEIVE_TIMEOUT_3S = 3000;
    private final static int RECEIVE_TIMEOUT_4S = 4000;
    private final static int RECEIVE_TIMEOUT_5S = 5000;
    private final static int RECEIVE_TIMEOUT_6S = 6000;
    private final static int RECEIVE_TIMEOUT_10S = 10000;
    private final static int RECEIVE_TIMEOUT_20S = 20000;
    private final static int RECEIVE_TIMEOUT_60S = 60000;

    /**
     * Outcome of a setter. Success means a wait returned 0, that is, the device's result byte was
     * 0 on the first or the resent attempt. NotConnected comes only from the state check made
     * before the first send. Fail covers a nonzero result byte, a timeout, and any exception that
     * was caught.
     */
    public enum Result { Success, Fail, NotConnected }
    
	/**
	 * Default setup: stores the link and the handler, turns on automatic notification ACKs by
	 * clearing mACKEnable, and sets Protocol.DateTime to true. It must run before any command,
	 * because every builder reads mBluetoothChatService and every wait that gets result byte 1
	 * posts to mHandler.
	 */
	public static void SendCommandInit(BluetoothChatService mBTService, Handler mHandler){
		mBluetoothChatService = mBTService;
		// The parameter shadows the static field of the same name, so the field can only be
		// reached through the class name.
		SendCommand.mHandler = mHandler;
		mACKEnable = false;
		Protocol.DateTime = true;
	}
	
	/**
	 * Same as the two-argument form, except that the caller chooses whether notifications are
	 * acknowledged automatically and what value Protocol.DateTime holds.
	 */
	public static void SendCommandInit(BluetoothChatService mBTService, Handler mHandler, boolean mACKEnable, boolean dateTime){
		mBluetoothChatService = mBTService;
		SendCommand.mHandler = mHandler;
		SendCommand.mACKEnable = mACKEnable;
		Protocol.DateTime = dateTime;
	}
	
    /**
     * Produces two lowercase hex digits per byte through String.format. Masking with 0xff first
     * turns the signed byte into the range 0..255, so {0x0A, (byte)0xFF} gives "0aff".
     * SysGetDeviceSettings returns text in this form, and SysSetDeviceSettings accepts it back.
     */
    static String bytArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder();
        for(final byte b: a)
            sb.append(String.format("%02x", b&0xff));
        return sb.toString();
    }

    //==========================================================================================
    //	Scan Setting Category
    //==========================================================================================   
    /**
	 *  Description:Scanner Beep <br>
	 *  Category:Scan setting <br>
	 * @param Beep - Turn on: true/Turn off: false
	 * 
	 */
	public static Result ScanSetBeep(boolean Beep)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
			
		// The template is already a complete 9-byte frame; only LL, CMD, PARA, the value byte and
		// the LRC are filled in below. The frame length is always LL + 5 (STX, LL, HL, the 0x51
		// byte and the LRC), so LL 4 gives 9 bytes.
		try
		{
			// Msg[6] is already 0 in the template, so only the true case needs a write.
			if(Beep)
				Msg[6] = 01;
			
			// Length (low byte)
			Protocol.LL = 4;															
			// LL 4 counts every byte from CMD through ETX: CMD, PARA, the value byte and ETX.
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			// HL stays 0 for every short frame, so LL alone carries the length.
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			// Protocol.LL, HL, CMD and PARA are shared static fields. The builders in this class
			// overwrite them, so at any moment they describe only the latest request. Command 28
			// (0x1C) is shared by the scan-setting methods, and PARA selects which setting is
			// changed.
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 1;									
			// PARA 1 selects this setting within command 28. The other scan setters below use PARA
			// 2 through 21.
			Msg[5] = Protocol.PARA;	
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{	
			 	
				// BTWrite first sends five zero bytes and sleeps 200 ms, so each attempt spends at
				// least 200 ms before the frame itself goes out.
				BTWrite(Msg);
			 	// Spins until Protocol.Response_Result becomes 0 or 1, or until 5 s pass. It
			 	// returns 0 only when the device's result byte is 0, which is why 0 is the success
			 	// test here. A result byte of 1 and the timeout value 2 both lead to the retry.
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// The method makes exactly one retry with the same frame. Two silent attempts
			 		// take about 200 + 5000 + 200 + 200 + 5000 ms, roughly 10.6 s, before Fail
			 		// comes back.
			 		try
			 		{
				 		// An interrupt only cuts the pause short. The exception is swallowed and
				 		// the resend still follows.
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	// The resend reuses the same array, LRC included, so nothing is rebuilt.
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	// Fail here covers both a nonzero result byte and a second timeout; the
                	 	// caller cannot tell the two apart.
                	 	return Result.Fail;
                 	 } 
                 }	 
	        }
		    else
	        {	    
			  // Bluetooth Isn't Connected
	    	 	return Result.NotConnected;
		    }
	    }
		catch(Exception e)
		{

			// Exceptions raised while building, checking the state or writing all end here,
			// including the NullPointerException from a link that was never initialised.
			return Result.Fail;
		}
    }
	
	/**
	 *  Description:Decode LED<br>
	 *  Category:Scan setting <br>
	 * @param LED - Turn on: true/Turn off: false
	 * 
	 */
	public static Result ScanSetLED(boolean LED)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// Uses the same 9-byte template and the same two-attempt flow as ScanSetBeep; only PARA
		// differs.
		try
		{
			// True writes 1 into the value byte; false keeps the 0 already in the template.
			if(LED)
				Msg[6] = 01;
			
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 2;									
			// PARA 2 within command 28.
			Msg[5] = Protocol.PARA;	
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
		
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
			 	
			 	// First attempt: the zero-byte prefix, a 200 ms pause, then the frame.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	// A wait result of 0 means the device accepted the setting on the first try.
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {	
			 		// This pause plus BTWrite's own 200 ms sleep puts about 400 ms between the end
			 		// of the failed wait and the resent frame.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
					BTWrite(Msg);
			 		// Second and last wait; its outcome is final.
			 		result = ResponseMSG_5S();
			 		if(result == 0)
			 			return Result.Success;
			 		else
			 			return Result.Fail;
		
                 }	 	 
		    }
		    else
		    {	    
			  // Bluetooth Isn't Connected
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{

			// Any exception, for example from a null link, gives Fail rather than NotConnected.
			return Result.Fail;
		}
	}
	
	/**
	 *  Description:Vibration on a successful scan <br>
	 *  Category:Scan setting <br>
	 * @param Vibrator - vibration setting
	 * 
	 */
	public static Result SysSetScanSuccessVibration(int Vibrator)
	{
		// Forwards unchanged to SysSetVibratorSuccess, so both names send the same frame.
		return SysSetVibratorSuccess(Vibrator);
	}
	
	/**
	 * Sends command 28 with PARA 3 and the low byte of Vibrator as the value. No range check is
	 * made: 257 goes out as 1, and -1 goes out as 0xFF.
	 */
	public static Result SysSetVibratorSuccess(int Vibrator)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			// LL 4 covers CMD, PARA, the value byte and ETX.
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 3;									
			// PARA 3 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// Vibrator
			Msg[6] = (byte)Vibrator;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand

			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
			 	// The connected check ran once, just before this send. A link that drops after the
			 	// check shows up only as timeouts and Fail.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// The retry path is the same as in ScanSetBeep: one 200 ms pause, one resend,
			 		// one more 5 s wait.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{

                	 	return Result.Fail;
                 	 } 
                 } 
		    }
		    else
		    {	    
			  // Bluetooth Isn't Connected
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{

			return Result.Fail;
		}
		
	}

	/**
	 *  Description:Vibration on a failed scan <br>
	 *  Category:Scan setting <br>
	 * @param Vibrator - vibration setting
	 * 
	 */
	public static Result SysSetScanFailVibration(int Vibrator)
	{
		// Forwards unchanged to SysSetVibratorFail.
		return SysSetVibratorFail(Vibrator);
	}
	
	/**
	 * Same frame as SysSetVibratorSuccess except that PARA is 18; the low 8 bits of Vibrator
	 * become the value byte.
	 */
	public static Result SysSetVibratorFail(int Vibrator)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 18;									
			// PARA 18 within command 28, between the PARA 17 used by ScanSetSecurityLevel and the
			// PARA 19 used by ScanSetPickListMode.
			Msg[5] = Protocol.PARA;	
			
			// Vibrator
			Msg[6] = (byte)Vibrator;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
		
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	

			 	// First send and 5 s wait; a result byte of 0 returns at once.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// Pause before the single resend; an interrupt just ends it early.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	// Two failures in a row end with Fail; no further attempts are made.
                	 	return Result.Fail; 
                 	 } 
                 }   
		    }
		    else
		    {	    
			  // Bluetooth Isn't Connected
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			return Result.Fail;
		}
	}
	
	/**
	 *  Description:Trigger timeout <br>
	 *  Category:Scan setting <br>
	 * @param Timeout - timeout value, sent as one byte
	 * 
	 */
	public static Result ScanSetTriggerTimeout(int Timeout)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// Same 9-byte frame with PARA 4. Timeout is cast to a byte, so values 0..255 arrive
		// intact, while 256 arrives as 0 and 300 as 44.
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 4;									
			// PARA 4 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// Timeout
			Msg[6] = (byte)Timeout;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
		
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	

			 	// The state was read once before this send and is not checked again before the
			 	// resend.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// Waits 200 ms, then resends the identical frame once.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	// Fail after both waits ended without a result byte of 0.
                	 	return Result.Fail; 
                 	 } 
                 } 
		    }
		    else
		    {	    
			  // Bluetooth Isn't Connected
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			return Result.Fail;
		}
	}

	/**
	 *  Description:AutoScan <br>
	 *  Category:Scan setting <br>
	 * @param autoScan - Turn on: true/Turn off: false
	 * 
	 */
	public static Result ScanEnableAutoScan(boolean autoScan)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// PARA 5. The boolean is written explicitly as 1 or 0 into the value byte, rather than
		// relying on the template's default.
		try
		{	
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 5;									
			// PARA 5 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// AutoScan on/off
			Msg[6] = (byte)((autoScan == true ) ? 0x01 : 0x00);
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand

			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	

			 	// Send, then the first 5 s wait.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
                	// Fallback: a 200 ms pause, one resend, then a second wait.
                	try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
					}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	return Result.Fail;
                 	 } 
                 }   
		    }
		    else
		    {	    
			  // Bluetooth Isn't Connected
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{

			// Any exception, including one from a link that was never initialised, is reported as
			// Fail.
			return Result.Fail;
		}
	}
	
	/**
	 *  Description:AutoScanTimeInterval <br>
	 *  Category:Scan setting <br>
	 * @param timeInterval - interval value, sent as one byte
	 * 
	 */
	public static Result ScanSetAutoScanTimeInterval(int timeInterval)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		
		// PARA 6 with the low byte of the interval. The method neither scales nor clamps the
		// value, so only 0..255 arrives unchanged.
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 6;									
			// PARA 6 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// Time interval
			Msg[6] = (byte)(timeInterval);
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
			 	// BTWrite adds the zero-byte prefix and its 200 ms pause before the frame.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                {
                	// The second attempt follows a 200 ms pause.
                	try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{

                	 	return Result.Fail;
                 	 } 
                }   
			 
		    }
		    else
		    {	    
		    	// Returned only from the pre-send state check, so nothing was written.
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			return Result.Fail;
		}
	}
	
	/**
	 *  Description:PowerSaveMode <br>
	 *  Category:Scan setting <br>
	 * @param PowerSaveMode - mode value, sent as one byte
	 * 
	 */
	public static Result ScanSetPowerSaveMode(int PowerSaveMode)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// PARA 7 with the low byte of PowerSaveMode as the value.
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 7;									
			// PARA 7 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// Power save mode
			Msg[6] = (byte)PowerSaveMode;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand

			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	

				// First attempt; the wait result decides whether the resend below runs.
				BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                {
                	// Resends after 200 ms if the first wait did not return 0.
                	try
			 		{
				 		Thread.sleep(200);
					}
			 		catch(InterruptedException e)
			 		{
			 		}
					BTWrite(Msg);
				 	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	return Result.Fail;
                 	 } 
                }
		    }
		    else
		    {	    
		    	// The link was not connected at the time of the check, so no bytes were sent.
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			return Result.Fail;
		}
	}
	
	/**
	 *  Description:PowerSaveTimeout <br>
	 *  Category:Scan setting <br>
	 * @param PowerSaveTimeout - timeout value, sent as one byte
	 * 
	 */
	public static Result ScanSetPowerSaveTimeout(int PowerSaveTimeout)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// PARA 8 with the low byte of the timeout. Values above 255 wrap, so 260 is sent as 4.
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 8;									
			// PARA 8 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// Power save timeout
			Msg[6] = (byte)PowerSaveTimeout;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand

			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
			 	// Sends, then waits up to 5 s for the result byte.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// Single retry after a 200 ms pause.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	return Result.Fail;
                 	 } 
                 } 
		    }
		    else
		    {	    
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			// The exception path returns Fail.
			return Result.Fail;
		}
	}
	
	/**
	 *  Description:Terminator <br>
	 *  Category:Scan setting <br>
	 * @param Terminator - terminator value, sent as one byte
	 * 
	 */
	public static Result ScanSetTerminator(int Terminator)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// PARA 9. The terminator code goes out as one byte, so only its low 8 bits matter.
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 9;									
			// PARA 9 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// Terminator
			Msg[6] = (byte)Terminator;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
			 	// First send, with the zero-byte prefix.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// Retry after 200 ms; the interrupt handler is empty.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{

					}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	return Result.Fail;
                 	 } 
                 }  
		    }
		    else
		    {	    
		    	// Not connected when checked, so nothing was written.
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			return Result.Fail;
		}
	}
	
	/**
	 *  Description:Transmit barcode ID <br>
	 *  Category:Scan setting <br>
	 * @param BarEnable - True : Enable False :Disable
	 * 
	 */
	public static Result ScanSetTransmitBarcodeID(boolean BarEnable)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// PARA 10; the boolean becomes 1 or 0.
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 10;									
			// PARA 10 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// Barcode ID on/off
			Msg[6] = (byte)((BarEnable == true ) ? 0x01 : 0x00);
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
		
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
			 	// First attempt and 5 s wait.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// One more try after 200 ms.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	return Result.Fail;
                 	 } 
                 }   
		    }
		    else
		    {	    
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			// Exceptions become Fail.
			return Result.Fail;
		}
	}
	
	/**
	 *  Description:Transmit the prefix label <br>
	 *  Category:Scan setting <br>
	 * @param strPrefix - prefix text
	 * 
	 * Empty prefix: a single 0x00 byte is sent
	 */
	public static Result ScanSetPrefixLabel(String strPrefix)
	{
		// Declared outside the try so that its value after the copy loop still marks where ETX and
		// the LRC go.
		int i = 0;
		try
		{
			int PrefixLength;
			// Stays null on the empty path, where the branch that reads it is skipped.
			byte[] Prefix = null;
			boolean isNoBarcode = false;
		
			// Null and empty both take this path and produce a fixed 9-byte frame whose value byte
			// is 0x00, the same layout as the other scan setters.
			if (strPrefix == null || strPrefix.length() == 0)
			{
				// No prefix: send a single 0x00 byte
				PrefixLength = 1;
				isNoBarcode = true;
			}
			else
			{
				// The bytes come from the platform default charset. The frame is sized from the
				// character count on the next line, and that many bytes are copied.
				Prefix = strPrefix.getBytes();
				PrefixLength = strPrefix.length();
			}
			
			// The frame size is payload + 8: STX, LL, HL, 0x51, CMD and PARA come before the
			// payload, and ETX and the LRC after it. A prefix of "AB" gives a 10-byte frame.
			byte[] Msg = new byte[PrefixLength +8];	
	
			// STX
			Msg[0] = 2;
		
			// Length (low byte)
			PrefixLength = PrefixLength+3;
			// LL is payload + 3 (CMD, PARA, ETX): 5 for "AB" and 4 on the empty path. The cast
			// keeps only the low byte, and HL stays 0.
			Protocol.LL = (byte)PrefixLength;															
			Msg[1] = Protocol.LL;
	
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;

			// The fixed 0x51 byte (81) at index 3, which the templates in the other setters
			// already contain.
			Msg[3] = 81;
		
			// CMD Type
			Protocol.CMD = 28;
			// Command 28 with PARA 11, inside the scan-setting group.
			Msg[4] = Protocol.CMD;				
			
			// ScanSetting Para
			Protocol.PARA = 11;									
			Msg[5] = Protocol.PARA;	
		
			// Both branches end with ETX and then the LRC. The LRC must come last because it is
			// computed from the bytes already in place.
			if(isNoBarcode == false)
			{	
				// PrefixLength - 3 recovers the payload length after the +3 above. For "AB" the
				// loop fills Msg[6] and Msg[7] and leaves i at 2.
				for (i = 0; i < PrefixLength-3; i++)
				{	
					// The payload starts at index 6, right after PARA.
					Msg[i+6] = Prefix[i];
				}
		
				// ETX
				Msg[i+6] = 3;
				// With i at 2, ETX went to Msg[8] and the LRC fills Msg[9], the final slot.
				Msg[i+7] = Protocol.LRCCalculator(Msg);
			}		
			else
			{
				// Empty prefix: a single 0x00 value byte, ETX at index 7 and the LRC at index 8.
				Msg[6] = 0x00;		
				// ETX
				Msg[7] = 3;
				Msg[8] = Protocol.LRCCalculator(Msg);		
			}			
			
			
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
			 	// Sending and waiting follow the same two-attempt pattern as the fixed-size
			 	// setters.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {            
			 		// 200 ms pause before resending the same frame.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	return Result.Fail;
                 	 } 
                 }    			    
		    }
		    else
		    {	    
		    	// Not connected, so nothing was sent.
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			// Any exception during building or sending ends here as Fail.
			return Result.Fail;
		}
	}

	/**
	 *  Description:Transmit the suffix label <br>
	 *  Category:Scan setting <br>
	 * @param strSuffix - suffix text
	 * 
	 * Empty suffix: a single 0x00 byte is sent
	 */
	public static Result ScanSetSuffixLabel(String strSuffix)
	{
		// Same role as in ScanSetPrefixLabel: the index left after the copy loop locates ETX.
		int i = 0;
		try
		{
			int SuffixLength;
			byte[] Suffix = null;
			boolean isNoBarcode= false;
	
			// Null or empty sends a single 0x00 value byte in a 9-byte frame.
			if (strSuffix == null || strSuffix.length() == 0)
			{
				// No suffix: send a single 0x00 byte
				SuffixLength = 1;
				isNoBarcode = true;
			}
			else
			{
				Suffix = strSuffix.getBytes();
				// Length in characters; it sizes the frame and bounds the copy.
				SuffixLength = strSuffix.length();
			}
				
			// For example, "XYZ" gives an 11-byte frame: LL 6, payload at indexes 6 to 8, ETX at 9
			// and the LRC at 10.
			byte[] Msg = new byte[SuffixLength +8];
	
			// STX
			Msg[0] = 2;
		
			// Length (low byte)
			SuffixLength = SuffixLength+3;
			// LL is payload + 3; only its low byte is kept.
			Protocol.LL = (byte)SuffixLength;		
			Msg[1] = Protocol.LL;
	
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;

			// The fixed 0x51 byte at index 3.
			Msg[3] = 81;
		
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
			
			// ScanSetting Para
			Protocol.PARA = 12;									
			// PARA 12 within command 28, one past the PARA 11 used for the prefix.
			Msg[5] = Protocol.PARA;	

			if(isNoBarcode == false)
			{
				// Copies the suffix bytes starting at index 6; i ends equal to the payload length.
				for (i = 0; i < SuffixLength-3; i++)		
				{
					Msg[i+6] = Suffix[i];
				}
		
				// ETX
				Msg[i+6] = 3;
				// The LRC goes into the slot right after ETX, which is the last byte of the frame.
				Msg[i+7] = Protocol.LRCCalculator(Msg);
			}
			else
			{
				// Empty suffix: value byte 0, then ETX and the LRC at the fixed positions 7 and 8.
				Msg[6] = 0x00;		
				// ETX
				Msg[7] = 3;
				Msg[8] = Protocol.LRCCalculator(Msg);
			}
	
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
			 	// First attempt through BTWrite, then up to 5 s for the result byte.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// Retry after a 200 ms pause.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	return Result.Fail;
                 	 } 
                 }     
		    }
		    else
		    {	    
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			// Exceptions from building or sending give Fail.
			return Result.Fail;
		}
    }
	
	/**
	 *  Description:Linear Security Level<br>
	 *  Category:Scan setting <br>
	 * @param Level - level value, sent as one byte
	 * 
	 */
	public static Result ScanSetLinearSecurityLevel(int Level)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// PARA 13 with the low byte of Level as the value.
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 13;									
			// PARA 13 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// Security level
			Msg[6] = (byte)(Level);
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand

			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
			 	// Sends, then waits for the result byte.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// One retry after 200 ms.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	return Result.Fail;
                 	 } 
                 }
		    }
		    else
		    {	    
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			// Any exception gives Fail.
			return Result.Fail;
		}
	}
	
	/**
	 *  Description:Inverse_1D<br>
	 *  Category:Scan setting <br>
	 * @param InverseEnable - setting value, sent as one byte
	 * 
	 */
	public static Result ScanSetInverse1D(int InverseEnable)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// PARA 14. InverseEnable is an int sent as one byte rather than a 0/1 boolean, so any code
		// from 0 to 255 passes through unchanged.
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 14;									
			// PARA 14 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// Inverse setting
			Msg[6] = (byte)InverseEnable;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
				// First attempt.
				BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// Retry after 200 ms.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	return Result.Fail;
                 	 } 
                 }    
		    }
		    else
		    {	    
		    	// Not connected, so nothing was written.
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			return Result.Fail;
		}
	}
	
	/**
	 *  Description:Enable Scanner<br>
	 *  Category:Scan setting <br>
	 * @param enable - true: scanner enabled, false: scanner locked
	 * 
	 */
	public static Result ScanSetEnableScanner(boolean enable)
	{
		// Alias: true means enabled, which ScanSetLock encodes as value 0.
		return ScanSetLock(enable);
	}
	
	public static Result ScanSetLock(boolean enable)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// The device expects 0 for enabled and 1 for locked
		int intEnable = (enable == true) ? 0x00 : 0x01 ;
		// PARA 15; the value byte is the inverted flag computed above.
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 15;									
			// PARA 15 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// Lock state
			Msg[6] = (byte)intEnable;
				
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);	
			
		
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
				// Writes the zero-byte prefix and the frame directly instead of calling BTWrite.
				// The only difference is the extra 50 ms sleep after the frame.
				NullSendWrite();
				mBluetoothChatService.write(Msg);
				try
				{
					// The wait starts roughly 250 ms after the prefix. A result stored before the
					// wait begins is still seen, because Response_Result is reset only when a wait
					// ends.
					Thread.sleep(50);
				}
				catch(InterruptedException e)
				{
				}	
				// Waits up to 5 s for the result byte.
				int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// 200 ms before the second attempt.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
			 		
			 		// The resend repeats the prefix, the frame and the 50 ms pause.
			 		NullSendWrite();
			 		mBluetoothChatService.write(Msg);
			 		try
					{
						Thread.sleep(50);
					}
					catch(InterruptedException e)
					{						
					}
			 		
			 		// Final wait; its result decides between Success and Fail.
			 		result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	return Result.Fail;
                 	 } 
                 }   
		    }
		    else
		    {	    
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			// Exceptions give Fail.
			return Result.Fail;
		}
	}
	
	/**
	 *  Description:RedundancyLevel<br>
	 *  Category:Scan setting <br>
	 * @param Level - level value, sent as one byte
	 * 
	 */
	public static Result ScanSetRedundancyLevel(int Level)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// PARA 16 with the low byte of Level.
		try
		{
			// Length (low byte)
			Protocol.LL = 4;															
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 16;									
			// PARA 16 within command 28.
			Msg[5] = Protocol.PARA;	
			
			// Redundancy level
			Msg[6] = (byte)Level;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
	
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
	    	{	
			 	// Send and first wait.
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		// Single retry after 200 ms.
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
                	BTWrite(Msg);
                	result = ResponseMSG_5S();
                 	if(result == 0)
                 		return Result.Success;
                 	else
                 	{
                	 	return Result.Fail;
                 	 } 
                 }      
		    }
		    else
		    {	    
		    	return Result.NotConnected;			// no connected	
		    }
		}
		catch(Exception e)
		{
			// Exception path.
			return Result.Fail;
		}
	}
	
/**
* <p>Description: </p>
* ScanSetSecurityLevel<br>
* Set scan engine security level.<br>
* @param Level is the scan engine security level.
* @return Result.Success is the Scan engine security level set successful.
*		  <br/> Result.Fail is the Scan engine return error code not 0 or others exception occurred.
*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
*/
	public static Result ScanSetSecurityLevel(int Level){
		// Built field by field instead of from a template, but the bytes match the 9-byte layout
		// of the other scan setters, with PARA 17.
		byte[] stringframe = new byte[9];
		try
		{
			stringframe[0]=2;
			Protocol.LL= 4;
			stringframe[1]=Protocol.LL;
			Protocol.HL= 0;
			stringframe[2]=Protocol.HL;
			// The fixed 0x51 byte at index 3.
			stringframe[3]=81;
			Protocol.CMD = 28;
			stringframe[4]=Protocol.CMD;
			// PARA 17 within command 28.
			Protocol.PARA = 17;
			stringframe[5]=Protocol.PARA;
			stringframe[6]=(byte)Level;
			// ETX must be in place before the next line computes the LRC over the frame.
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				
				// First attempt through BTWrite.
				BTWrite(stringframe);
				// The wait's return value is tested directly; 0 means the device's result byte was
				// 0.
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
					// Pause of 200 ms before the one resend.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else
					{
						return Result.Fail;
					}
				}
			}
			else{
				// Not connected, so nothing was sent.
				return Result.NotConnected;
			}
		}catch(Exception e)
		{
			return Result.Fail;
		}
	}
/**
* <p>Description: </p>
* ScanSetPickListMode<br>
* Set scan engine picklist mode status.<br>
* @param Enable is true to enable picklist mode,  false to disable picklist mode.
* @return Result.Success is the Scan engine picklist mode set successful.
*		  <br/> Result.Fail is the Scan engine return error code not 0 or others exception occurred.
*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
*/
	public static Result ScanSetPickListMode(boolean Enable){
		// 9-byte frame: command 28, PARA 19.
		byte[] stringframe = new byte[9];
		try
		{
			stringframe[0]=2;
			Protocol.LL= 4;
			stringframe[1]=Protocol.LL;
			Protocol.HL= 0;
			stringframe[2]=Protocol.HL;
			stringframe[3]=81;
			Protocol.CMD = 28;
			stringframe[4]=Protocol.CMD;
			Protocol.PARA = 19;
			stringframe[5]=Protocol.PARA;
			// Enable becomes 1 or 0.
			stringframe[6]=(byte)(Enable?1:0);
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				
				// Sends, then waits up to 5 s for the result byte.
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
					// Resends once after 200 ms.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else
					{
						return Result.Fail;
					}
				}
			}
			else{
				return Result.NotConnected;
			}
		}catch(Exception e)
		{
			// Any exception gives Fail.
			return Result.Fail;
		}
	}
	
	/**
	* <p>Description: </p>
	* ScanSetScanAngle<br>
	* Set Scan Angle<br>
	* @param ScanAngle is the scan angle setting value.
	* @return Result.Success is Set Scan Angle successful.
	*		  <br/> Result.Fail is the Scan engine return error code not 0 or  others exception occurred.
	*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
	*/
	public static Result ScanSetScanAngle(int ScanAngle){
		// 9-byte frame: command 28, PARA 20.
		byte[] stringframe = new byte[9];
		try
		{
			stringframe[0]=2;
			Protocol.LL= 4;
			stringframe[1]=Protocol.LL;
			Protocol.HL= 0;
			stringframe[2]=Protocol.HL;
			stringframe[3]=81;
			Protocol.CMD = 28;
			stringframe[4]=Protocol.CMD;
			Protocol.PARA = 20;
			stringframe[5]=Protocol.PARA;
			// Only the low byte of ScanAngle is sent.
			stringframe[6]=(byte)ScanAngle;
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				
				// First attempt.
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
					// One retry after 200 ms.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else
					{
						return Result.Fail;
					}
				}
			}
			else{
				return Result.NotConnected;
			}
		}catch(Exception e)
		{
			return Result.Fail;
		}
	}
	
	
	/**
	* <p>Description: </p>
	* ScanSetAdaptiveScanning<br>
	* Enable/Disable Adaptive Scanning<br>
	* @param Enable is true to enable Adaptive Scanning,  false to disable Adaptive Scanning.
	* @return Result.Success is the  Adaptive Scanning set successful.
	*		  <br/> Result.Fail is the Scan engine return error code not 0 or  others exception occurred.
	*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
	*/
		public static Result ScanSetAdaptiveScanning(boolean Enable){
			// 9-byte frame: command 28, PARA 21, the highest PARA this class uses with command 28.
			byte[] stringframe = new byte[9];
			try
			{
				stringframe[0]=2;
				Protocol.LL= 4;
				stringframe[1]=Protocol.LL;
				Protocol.HL= 0;
				stringframe[2]=Protocol.HL;
				stringframe[3]=81;
				Protocol.CMD = 28;
				stringframe[4]=Protocol.CMD;
				Protocol.PARA = 21;
				stringframe[5]=Protocol.PARA;
				// Enable becomes 1 or 0.
				stringframe[6]=(byte)(Enable?1:0);
				stringframe[7]=3;
				stringframe[8]=Protocol.LRCCalculator(stringframe);
				if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
					
					// Send and wait.
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else {
						// Retry after 200 ms.
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						BTWrite(stringframe);
						if(ResponseMSG_5S()==0){
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
				}
				else{
					return Result.NotConnected;
				}
			}catch(Exception e)
			{
				return Result.Fail;
			}
		}
	
	
/**
* <p>Description: </p>
* ScanSetWedgeStore<br>
* Set Wedge Store<br>
* @param Store is the wedge store setting value.
* @return Result.Success is the wedge store set successful.
*		  <br/> Result.Fail is the Scan engine return error code not 0 or others exception occurred.
*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
*/
	public static Result ScanSetWedgeStore(int Store){
		// Same 9-byte layout, but with command 30 (0x1E) and PARA 1.
		byte[] stringframe = new byte[9];
		try
		{
			stringframe[0]=2;
			Protocol.LL= 4;
			stringframe[1]=Protocol.LL;
			Protocol.HL= 0;
			stringframe[2]=Protocol.HL;
			stringframe[3]=81;
			// Command 30 is shared by the wedge-store, data-format, handshake, duplicate-check and
			// trigger methods, with PARA 1 to 5 in that order.
			Protocol.CMD = 30;
			stringframe[4]=Protocol.CMD;
			Protocol.PARA = 1;
			stringframe[5]=Protocol.PARA;
			// Store is sent as one byte.
			stringframe[6]=(byte)Store;
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				// Sends, then waits up to 5 s.
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
					// Retries once after 200 ms.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else
					{
						return Result.Fail;
					}
				}
			}
			else{
				return Result.NotConnected;
			}
		}catch(Exception e)
		{
			return Result.Fail;
		}
	}
/**
* <p>Description: </p>
* ScanSetDataFormat<br>
* Set scan engine data format.<br>
* @param Format is the scan engine data format setting value.
* @return Result.Success is the data format set successful.
*		  <br/> Result.Fail is the Scan engine return error code not 0 or others exception occurred.
*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
*/	
	public static Result ScanSetDataFormat(int Format){
		// Command 30, PARA 2, with the low byte of Format as the value.
		byte[] stringframe = new byte[9];
		try
		{
			stringframe[0]=2;
			Protocol.LL= 4;
			stringframe[1]=Protocol.LL;
			Protocol.HL= 0;
			stringframe[2]=Protocol.HL;
			stringframe[3]=81;
			Protocol.CMD = 30;
			stringframe[4]=Protocol.CMD;
			Protocol.PARA = 2;
			stringframe[5]=Protocol.PARA;
			stringframe[6]=(byte)Format;
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				// First attempt.
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
					// Retry after 200 ms.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else
					{
						return Result.Fail;
					}
				}
			}
			else{
				return Result.NotConnected;
			}
		}catch(Exception e)
		{
			return Result.Fail;
		}
	}
	/**
	* <p>Description: </p>
	* ScanSetHandshake<br>
	* Set scan engine handshake.<br>
	* @param Handshake is true to enable scan engine handshake,<br/>
	* false to disable scan engine handshake.
	* @return Result.Success is the scan engine handshake set successful.<br>
	*		  <br/> Result.Fail is the Scan engine return error code not 0 or others exception occurred.
	*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
	*/
		public static Result ScanSetHandshake(boolean Handshake){
			// Command 30, PARA 3; the boolean becomes 1 or 0.
			byte[] stringframe = new byte[9];
			try
			{
				stringframe[0]=2;
				Protocol.LL= 4;
				stringframe[1]=Protocol.LL;
				Protocol.HL= 0;
				stringframe[2]=Protocol.HL;
				stringframe[3]=81;
				Protocol.CMD = 30;
				stringframe[4]=Protocol.CMD;
				Protocol.PARA = 3;
				stringframe[5]=Protocol.PARA;
				stringframe[6]=(byte)(Handshake?1:0);
				stringframe[7]=3;
				stringframe[8]=Protocol.LRCCalculator(stringframe);
				if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
					// Send and first wait.
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else {
						// Single retry after 200 ms.
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						BTWrite(stringframe);
						if(ResponseMSG_5S()==0){
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
				}
				else{
					return Result.NotConnected;
				}
			}catch(Exception e)
			{
				return Result.Fail;
			}
		}
	
	/**
	* <p>Description: </p>
	* ScanSetCheckDuplicate<br>
	* Set check duplicate.<br>
	* @param CheckDuplicate is true to enable check duplicate,<br/>
	* false to disable check duplicate.
	* @return Result.Success is the check duplicate set successful.<br/>
	* Result.Fail is the Scan engine return error code not 0 or others exception occurred.
	* <br/> Result.NotConnected is device not connected to BlueTooth device.
	*/
	public static Result ScanSetCheckDuplicate(boolean CheckDuplicate){
		// Command 30, PARA 4.
		byte[] stringframe = new byte[9];
		try
		{
			stringframe[0]=2;
			Protocol.LL= 4;
			stringframe[1]=Protocol.LL;
			Protocol.HL= 0;
			stringframe[2]=Protocol.HL;
			stringframe[3]=81;
			Protocol.CMD = 30;
			stringframe[4]=Protocol.CMD;
			Protocol.PARA = 4;
			stringframe[5]=Protocol.PARA;
			// CheckDuplicate becomes 1 or 0.
			stringframe[6]=(byte)(CheckDuplicate?1:0);
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				// Send and first wait.
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
					// Retry after 200 ms.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else
					{
						return Result.Fail;
					}
				}
			}
			else{
				return Result.NotConnected;
			}
		}catch(Exception e)
		{
			return Result.Fail;
		}
	}
	/**
	* <p>Description: </p>
	* ScanSetTrigger<br>
	* Set Scan Trigger start to scan.<br>
	* @return Result.Success is the Trigger sent to scan successfully.
	* <br/> Result.Fail is the Scan engine return error code not 0 or others exception occurred.
	* <br/> Result.NotConnected is device not connected to BlueTooth device.
	*/
	public static Result ScanSetTrigger(){
		// There is no value byte, so the frame is 8 bytes with LL 3 (CMD, PARA, ETX); command 30,
		// PARA 5.
		byte[] stringframe = new byte[8];
		try
		{
			stringframe[0]=2;
			Protocol.LL= 3;
			stringframe[1]=Protocol.LL;
			Protocol.HL= 0;
			stringframe[2]=Protocol.HL;
			stringframe[3]=81;
			Protocol.CMD = 30;
			stringframe[4]=Protocol.CMD;
			Protocol.PARA = 5;
			stringframe[5]=Protocol.PARA;
			// ETX moves to index 6 and the LRC to index 7, because nothing sits between PARA and
			// ETX.
			stringframe[6]=3;
			stringframe[7]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				// Success means only that the device returned result byte 0 within 5 s.
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
					// Retry after 200 ms.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else
					{
						return Result.Fail;
					}
				}
			}
			else{
				return Result.NotConnected;
			}
		}catch(Exception e)
		{
			return Result.Fail;
		}
	}
/**
* <p>Description: </p>
* BTSetConnectModeMFI<br>
* Set BlueTooth connect Mode to MFI.<br>
* @param Mode is the BlueTooth connect mode setting value.
* @return Result.Success is the connect mode set successful.
*		  <br/> Result.Fail is the device return error code not 0 or others exception occurred.
*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
*/
	public static Result BTSetConnectModeMFI(int Mode){
		// Command 32 (0x20) with PARA 1 and the low byte of Mode. The other methods from here
		// through BTSetHIDControlCharacter also use command 32 and differ in PARA.
		byte[] stringframe = new byte[9];
		try
		{
			stringframe[0]=2;
			Protocol.LL= 4;
			stringframe[1]=Protocol.LL;
			Protocol.HL= 0;
			stringframe[2]=Protocol.HL;
			stringframe[3]=81;
			Protocol.CMD = 32;
			stringframe[4]=Protocol.CMD;
			Protocol.PARA = 1;
			stringframe[5]=Protocol.PARA;
			stringframe[6]=(byte)Mode;
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				// Send and first wait.
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
					// Retry after 200 ms.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else
					{
						return Result.Fail;
					}
				}
			}
			else{
				return Result.NotConnected;
			}
		}catch(Exception e)
		{
			return Result.Fail;
		}
	}
/**
* <p>Description: </p>
* BTSetConnectModeNonMFI<br>
* Set BlueTooth connect Mode to Non-MFI.<br>
* @param Mode is the BlueTooth connect mode setting value.
* @return Result.Success is the connect mode set successful.
*		  <br/> Result.Fail is the device return error code not 0 or others exception occurred.
*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
*/
	public static Result BTSetConnectModeNonMFI(int Mode){
		// Command 32, PARA 2, with the low byte of Mode.
		byte[] stringframe = new byte[9];
		try
		{
			stringframe[0]=2;
			Protocol.LL= 4;
			stringframe[1]=Protocol.LL;
			Protocol.HL= 0;
			stringframe[2]=Protocol.HL;
			stringframe[3]=81;
			Protocol.CMD = 32;
			stringframe[4]=Protocol.CMD;
			Protocol.PARA = 2;
			stringframe[5]=Protocol.PARA;
			stringframe[6]=(byte)Mode;
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				// Send and first wait.
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
					// Retry after 200 ms.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
					}
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else
					{
						return Result.Fail;
					}
				}
			}
			else{
				return Result.NotConnected;
			}
		}catch(Exception e)
		{
			return Result.Fail;
		}
	}
	/**
	* <p>Description: </p>
	* BTSetAutoConnect<br>
	* Set BlueTooth Auto connect .<br>
	* @param Enable is true to enable BlueTooth auto connect,<br/>
	* false to disable BlueTooth auto connect.
	* @return Result.Success is the auto connect set successful.
	*		  <br/> Result.Fail is the device return error code not 0 or others exception occurred.
	*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
	*/
		public static Result BTSetAutoConnect(boolean Enable){
			// Command 32, PARA 3, with the boolean as 1 or 0.
			byte[] stringframe = new byte[9];
			try
			{
				stringframe[0]=2;
				Protocol.LL= 4;
				stringframe[1]=Protocol.LL;
				Protocol.HL= 0;
				stringframe[2]=Protocol.HL;
				stringframe[3]=81;
				Protocol.CMD = 32;
				stringframe[4]=Protocol.CMD;
				Protocol.PARA = 3;
				stringframe[5]=Protocol.PARA;
				stringframe[6]=(byte)(Enable?1:0);
				stringframe[7]=3;
				stringframe[8]=Protocol.LRCCalculator(stringframe);
				if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
					// Send and first wait.
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else {
						// Retry after 200 ms.
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						BTWrite(stringframe);
						if(ResponseMSG_5S()==0){
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
				}
				else{
					return Result.NotConnected;
				}
			}catch(Exception e)
			{
				return Result.Fail;
			}
		}
	/**
	* <p>Description: </p>
	* BTSetAutoReConnect<br>
	* Set BlueTooth Auto Re-connect.<br>
	* @param Enable is true to enable BlueTooth auto re-connect,<br/>
	* false to disable BlueTooth auto re-connect.
	* @return Result.Success is the auto re-connect set successful.
	*		  <br/> Result.Fail is the device return error code not 0 or others exception occurred.
	*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
	*/
		public static Result BTSetAutoReConnect(boolean Enable){
			// Command 32, PARA 4.
			byte[] stringframe = new byte[9];
			try
			{
				stringframe[0]=2;
				Protocol.LL= 4;
				stringframe[1]=Protocol.LL;
				Protocol.HL= 0;
				stringframe[2]=Protocol.HL;
				stringframe[3]=81;
				Protocol.CMD = 32;
				stringframe[4]=Protocol.CMD;
				Protocol.PARA = 4;
				stringframe[5]=Protocol.PARA;
				// Enable becomes 1 or 0.
				stringframe[6]=(byte)(Enable?1:0);
				stringframe[7]=3;
				stringframe[8]=Protocol.LRCCalculator(stringframe);
				if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
					// Send and first wait.
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else {
						// Retry after 200 ms.
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						BTWrite(stringframe);
						if(ResponseMSG_5S()==0){
							return Result.Success;
						}
						else
						{
							return Result.Fail;
						}
					}
				}
				else{
					return Result.NotConnected;
				}
			}catch(Exception e)
			{
				return Result.Fail;
			}
		}
		
		/**
		* <p>Description: </p>
		* BTSetAutoPowerOn<br>
		* Set BlueTooth Auto Power On.<br>
		* @param Enable is true to enable BlueTooth auto power on,<br/>
		* false to disable BlueTooth auto power on.
		* @return Result.Success is the auto power on set successful.
		*		  <br/> Result.Fail is the device return error code not 0 or others exception occurred.
		*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
		*/
			public static Result BTSetAutoPowerOn(boolean Enable){
				// Command 32, PARA 5.
				byte[] stringframe = new byte[9];
				try
				{
					stringframe[0]=2;
					Protocol.LL= 4;
					stringframe[1]=Protocol.LL;
					Protocol.HL= 0;
					stringframe[2]=Protocol.HL;
					stringframe[3]=81;
					Protocol.CMD = 32;
					stringframe[4]=Protocol.CMD;
					Protocol.PARA = 5;
					stringframe[5]=Protocol.PARA;
					// Enable becomes 1 or 0.
					stringframe[6]=(byte)(Enable?1:0);
					stringframe[7]=3;
					stringframe[8]=Protocol.LRCCalculator(stringframe);
					if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
						// Send and first wait.
						BTWrite(stringframe);
						if(ResponseMSG_5S()==0){
							return Result.Success;
						}
						else {
							// Retry after 200 ms.
							try {
								Thread.sleep(200);
							} catch (InterruptedException e) {
							}
							BTWrite(stringframe);
							if(ResponseMSG_5S()==0){
								return Result.Success;
							}
							else
							{
								return Result.Fail;
							}
						}
					}
					else{
						return Result.NotConnected;
					}
				}catch(Exception e)
				{
					return Result.Fail;
				}
			}
			
			/**
			* <p>Description: </p>
			* BTSetAutoPowerOnTime<br>
			* Set Auto Power On time.<br>
			* @param Time is the auto power on time setting value.
			* @return Result.Success is the time set successful.
			*		  <br/> Result.Fail is the device return error code not 0 or others exception occurred.
			*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
			*/
				public static Result BTSetAutoPowerOnTime(int Time){
					// Command 32, PARA 6, with the low byte of Time; for example, 300 goes out as
					// 44.
					byte[] stringframe = new byte[9];
					try
					{
						stringframe[0]=2;
						Protocol.LL= 4;
						stringframe[1]=Protocol.LL;
						Protocol.HL= 0;
						stringframe[2]=Protocol.HL;
						stringframe[3]=81;
						Protocol.CMD = 32;
						stringframe[4]=Protocol.CMD;
						Protocol.PARA = 6;
						stringframe[5]=Protocol.PARA;
						stringframe[6]=(byte)Time;
						stringframe[7]=3;
						stringframe[8]=Protocol.LRCCalculator(stringframe);
						if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
							// Send and first wait.
							BTWrite(stringframe);
							if(ResponseMSG_5S()==0){
								return Result.Success;
							}
							else {
								// Retry after 200 ms.
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
								}
								BTWrite(stringframe);
								if(ResponseMSG_5S()==0){
									return Result.Success;
								}
								else
								{
									return Result.Fail;
								}
							}
						}
						else{
							return Result.NotConnected;
						}
					}catch(Exception e)
					{
						return Result.Fail;
					}
				}
				
				/**
				* <p>Description: </p>
				* BTSetAutoPowerOff<br>
				* Set BlueTooth Auto Power Off.<br>
				* @param Enable is true to enable BlueTooth auto power off,<br/>
				* false to disable BlueTooth auto power off.
				* @return Result.Success is the auto power off set successful.
				*		  <br/> Result.Fail is the device return error code not 0 or others exception occurred.
				*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
				*/
					public static Result BTSetAutoPowerOff(boolean Enable){
						// Command 32, PARA 7.
						byte[] stringframe = new byte[9];
						try
						{
							stringframe[0]=2;
							Protocol.LL= 4;
							stringframe[1]=Protocol.LL;
							Protocol.HL= 0;
							stringframe[2]=Protocol.HL;
							stringframe[3]=81;
							Protocol.CMD = 32;
							stringframe[4]=Protocol.CMD;
							Protocol.PARA = 7;

							stringframe[5]=Protocol.PARA;
							// Enable becomes 1 or 0.
							stringframe[6]=(byte)(Enable?1:0);
							stringframe[7]=3;
							stringframe[8]=Protocol.LRCCalculator(stringframe);
							if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
								// Send and first wait.
								BTWrite(stringframe);
								if(ResponseMSG_5S()==0){
									return Result.Success;
								}
								else {
									// Retry after 200 ms.
									try {
										Thread.sleep(200);
									} catch (InterruptedException e) {
									}
									BTWrite(stringframe);
									if(ResponseMSG_5S()==0){
										return Result.Success;
									}
									else
									{
										return Result.Fail;
									}
								}
							}
							else{
								return Result.NotConnected;
							}
						}catch(Exception e)
						{
							return Result.Fail;
						}
					}
					
					
					
					/**
					* <p>Description: </p>
					* BTSetAutoPowerOffBeepWarning <br>
					* Set Auto Power Off beep warning<br>
					* @param Enable is true to enable BlueTooth auto power off beep warning,<br/>
					* false to disable BlueTooth auto power off beep warning.
					* @return Result.Success is the auto power off beep warning set successful.
					*		  <br/> Result.Fail is the device return error code not 0 or others exception occurred.
					*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
					*/
						public static Result BTSetAutoPowerOffBeepWarning(boolean Enable){
							// Command 32, PARA 8.
							byte[] stringframe = new byte[9];
							try
							{
								stringframe[0]=2;
								Protocol.LL= 4;
								stringframe[1]=Protocol.LL;
								Protocol.HL= 0;
								stringframe[2]=Protocol.HL;
								stringframe[3]=81;
								Protocol.CMD = 32;
								stringframe[4]=Protocol.CMD;
								Protocol.PARA = 8;

								stringframe[5]=Protocol.PARA;
								// Enable becomes 1 or 0.
								stringframe[6]=(byte)(Enable?1:0);
								stringframe[7]=3;
								stringframe[8]=Protocol.LRCCalculator(stringframe);
								if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
									// Send and first wait.
									BTWrite(stringframe);
									if(ResponseMSG_5S()==0){
										return Result.Success;
									}
									else {
										// Retry after 200 ms.
										try {
											Thread.sleep(200);
										} catch (InterruptedException e) {
										}
										BTWrite(stringframe);
										if(ResponseMSG_5S()==0){
											return Result.Success;
										}
										else
										{
											return Result.Fail;
										}
									}
								}
								else{
									return Result.NotConnected;
								}
							}catch(Exception e)
							{
								return Result.Fail;
							}
						}
						
						
						
						/**
						* <p>Description: </p>
						*BTSetAutoPowerOffTime<br>
						* Set Auto Power Off time.
						* @param Time is the auto power off time setting value.
						* @return Result.Success is the time set successful.
						*		  <br/> Result.Fail is the device return error code not 0 or others exception occurred.
						*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
						*/
							public static Result BTSetAutoPowerOffTime(int Time){
								// Command 32, PARA 9; Time is truncated to one byte.
								byte[] stringframe = new byte[9];
								try
								{
									stringframe[0]=2;
									Protocol.LL= 4;
									stringframe[1]=Protocol.LL;
									Protocol.HL= 0;
									stringframe[2]=Protocol.HL;
									stringframe[3]=81;
									Protocol.CMD = 32;
									stringframe[4]=Protocol.CMD;
									Protocol.PARA = 9;
									stringframe[5]=Protocol.PARA;
									stringframe[6]=(byte)Time;
									stringframe[7]=3;
									stringframe[8]=Protocol.LRCCalculator(stringframe);
									if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
										// Send and first wait.
										BTWrite(stringframe);
										if(ResponseMSG_5S()==0){
											return Result.Success;
										}
										else {
											// Retry after 200 ms.
											try {
												Thread.sleep(200);
											} catch (InterruptedException e) {
											}
											BTWrite(stringframe);
											if(ResponseMSG_5S()==0){
												return Result.Success;
											}
											else
											{
												return Result.Fail;
											}
										}
									}
									else{
										return Result.NotConnected;
									}
								}catch(Exception e)
								{
									return Result.Fail;
								}
							}
							
							/**
							* <p>Description: </p>
							* BTSetPowerOffMessage<br>
							* Set Power Off message on screen<br>
							* @param Enable is true to enable BlueTooth power off message on screen,<br/>
							* false to disable BlueTooth power off message on screen.
							* @return Result.Success is the power off message set successful.
							*		  <br/> Result.Fail is the device return error code not 0 or others exception occurred.
							*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
							*/
								public static Result BTSetPowerOffMessage(boolean Enable){
									// Command 32, PARA 10.
									byte[] stringframe = new byte[9];
									try
									{
										stringframe[0]=2;
										Protocol.LL= 4;
										stringframe[1]=Protocol.LL;
										Protocol.HL= 0;
										stringframe[2]=Protocol.HL;
										stringframe[3]=81;
										Protocol.CMD = 32;
										stringframe[4]=Protocol.CMD;
										Protocol.PARA = 10;

										stringframe[5]=Protocol.PARA;
										// Enable becomes 1 or 0.
										stringframe[6]=(byte)(Enable?1:0);
										stringframe[7]=3;
										stringframe[8]=Protocol.LRCCalculator(stringframe);
										if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
											// Send and first wait.
											BTWrite(stringframe);
											if(ResponseMSG_5S()==0){
												return Result.Success;
											}
											else {
												// Retry after 200 ms.
												try {
													Thread.sleep(200);
												} catch (InterruptedException e) {
												}
												BTWrite(stringframe);
												if(ResponseMSG_5S()==0){
													return Result.Success;
												}
												else
												{
													return Result.Fail;
												}
											}
										}
										else{
											return Result.NotConnected;
										}
									}catch(Exception e)
									{
										return Result.Fail;
									}
								}
			/**
			* <p>Description: </p>
			* BTGetMACAddress<br>
			* Get BlueTooth MAC Address<br>
			* @return a string holding the BlueTooth MAC address,
			*		  <br/> or null when no answer arrived, an exception occurred or the device is not connected to BlueTooth device.
			*/
				public static String BTGetMACAddress(){
					// Used only to build the string from the received bytes.
					int Length=0;
					byte MACAdress[];
					// 8-byte read request: command 32, PARA 11, LL 3, and no value byte.
					byte[] stringframe = new byte[8];
					// Stays null on every path that gets no reply, so null is the only failure
					// value.
					String StringMAC=null;
					try
					{
						stringframe[0]=2;
						Protocol.LL = 3;
						stringframe[1]=Protocol.LL;
						Protocol.HL= 0;
						stringframe[2]=Protocol.HL;
						stringframe[3]=81;
						Protocol.CMD = 32;
						stringframe[4]=Protocol.CMD;
						Protocol.PARA = 11;

						stringframe[5]=Protocol.PARA;
						stringframe[6]=3;
						stringframe[7]=Protocol.LRCCalculator(stringframe);
						// A read does not use Response_Result. The reply lands in
						// Protocol.BLUETOOTH_GetMACAdress, which ProcessPacketData fills for CMD
						// 0x20 and PARA 0x0B.
						if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
							BTWrite(stringframe);
							// Blocks up to 5 s and clears the shared field whether or not a reply
							// came.
							MACAdress=GetMACAddress();
							// Null means nothing arrived in time; only then is the request sent
							// again.
							if(MACAdress == null){
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
								}
								// Resends with the zero-byte prefix, then polls for another 5 s.
								BTWrite(stringframe);
								MACAdress=GetMACAddress();
								if(MACAdress==null)
									return StringMAC;
								else{
									Length=MACAdress.length;
									// The bytes become a String in the platform default charset,
									// one char per byte for ASCII text.
									StringMAC=new String(MACAdress,0,Length);
									return StringMAC;
								}
							}
							else{
								Length=MACAdress.length;
								StringMAC=new String(MACAdress,0,Length);
								return StringMAC;
							}
						}
						else
							return StringMAC;
					}catch(Exception e)
					{
						// An exception, including one from a null link, also returns null and
						// cannot be told apart from a timeout.
						return StringMAC;
					}
				}
	// Waits up to 5 seconds for the MAC address answer, then clears it.
	private static byte[] GetMACAddress()
	{
		// Stays null unless a reply is seen within the limit.
		byte[] MACAdress=null;
		long starttime;
		// The limit is measured from entry to this method, which comes after BTWrite's 200 ms
		// prefix pause.
		starttime=System.currentTimeMillis();
		// Busy loop with no sleep; it keeps a core spinning until the reply arrives or the limit
		// passes.
		while(true)
		{
			if((System.currentTimeMillis()-starttime)>5000){
				MACAdress=null;
				break;
			}
			// ProcessPacketData sets this field when it parses the MAC reply.
			if(Protocol.BLUETOOTH_GetMACAdress !=null)
			{
				MACAdress=Protocol.BLUETOOTH_GetMACAdress;
				
				break;
			}
		}
		// Cleared on both exits so that the next call starts from null.
		Protocol.BLUETOOTH_GetMACAdress=null;
		
		return MACAdress;
	}

	public static String BTGetFWVersion()
	{
		// 8-byte read request: command 0x20, PARA 0x0C, written as hex literals but laid out like
		// BTGetMACAddress.
		byte readCommand[] = new byte[8];
		
		try
		{
			readCommand[0] = 0x2;
			// Each Protocol field is set next to the matching literal frame byte.
			Protocol.LL = 0x3;
			readCommand[1] = 0x3;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x20;
			readCommand[4] = 0x20;
			Protocol.PARA = 0x0C;
			readCommand[5] = 0x0C;
			readCommand[6] = 0x3;
	
			//LRC is include STX (start).
			readCommand[7] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				// Sent only when connected; otherwise the method returns null at once.
				BTWrite(readCommand);
			}
			else
				return null;

      		// GetFWVersion polls Protocol.BLUETOOTH_GetFirmwareVersion, which ProcessPacketData
      		// fills for CMD 0x20 and PARA 0x0C.
      		byte[] returnMessage = GetFWVersion();
            if(returnMessage == null)
            {
            	// One resend after 200 ms if the first poll timed out.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
            	
    	        BTWrite(readCommand);     
    	        
            	returnMessage = GetFWVersion();
            	if(returnMessage == null)
            		return null;
            }
           
	        // Decodes the payload bytes with the default charset.
	        String s = new String(returnMessage,0, returnMessage.length);
	        return s;
		}
		catch(Exception ex)
		{
		}
		
		// Reached only after a caught exception; returns null, as for a timeout.
		return null;
	}
	
	// Waits up to 5 seconds for the Bluetooth firmware version reply.
	private static byte[] GetFWVersion() 
	{
		// Stays null unless a reply arrives.
		byte[] returnMessage = null;
		long startTime = System.currentTimeMillis();

		while(true)
		{
			// 5 s limit, measured from entry.
			if((System.currentTimeMillis() - startTime) > 5000)
			{
				returnMessage = null; 
				break;
			}
			
			if(Protocol.BLUETOOTH_GetFirmwareVersion != null)
			{
				returnMessage = Protocol.BLUETOOTH_GetFirmwareVersion;
				break;
			}
		}

		// Cleared on both exits.
		Protocol.BLUETOOTH_GetFirmwareVersion = null; 
		return returnMessage;
	}
	
	public static Result BTSetWakeupNULLs(boolean isEnalbed)
	{
		// 9-byte frame: command 0x20, PARA 0x0D, value 1 or 0.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x20;
			readCommand[4] = 0x20;
			Protocol.PARA = 0x0D;
			readCommand[5] = 0x0D;
			// The flag becomes 1 or 0 in the value byte.
			if(isEnalbed)
				readCommand[6] = (byte)0x1;
			else
				readCommand[6] = (byte)0x0;

			// ETX is written before the LRC, which is computed over the finished frame.
			readCommand[7] = 0x3;
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			// The state check comes before the send, so NotConnected returns without writing
			// anything.
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// Setter replies come through the shared result byte, so ResponseMSG_5S decides the
      		// outcome.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Single resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			// Exceptions give Fail.
			return Result.Fail;
		}
	}
	
	public static Result BTSetConnectAlert(boolean isEnalbed)
	{
		// Command 0x20, PARA 0x0E, value 1 or 0.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x20;
			readCommand[4] = 0x20;
			Protocol.PARA = 0x0E;
			readCommand[5] = 0x0E;
			if(isEnalbed)
				readCommand[6] = (byte)0x1;
			else
				readCommand[6] = (byte)0x0;

			readCommand[7] = 0x3;
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			// NotConnected returns before any write.
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// The first wait decides whether a resend is needed.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static Result BTSetBTToggle(boolean isEnalbed)
	{
		// Command 0x20, PARA 0x0F, value 1 or 0.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x20;
			readCommand[4] = 0x20;
			Protocol.PARA = 0x0F;
			readCommand[5] = 0x0F;
			if(isEnalbed)
				readCommand[6] = (byte)0x1;
			else
				readCommand[6] = (byte)0x0;

			readCommand[7] = 0x3;
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}

	public static Result BTSetDisconnectButton(boolean isEnalbed)
	{
		// Command 0x20, PARA 0x10, value 1 or 0.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x20;
			readCommand[4] = 0x20;
			Protocol.PARA = 0x10;
			readCommand[5] = 0x10;
			if(isEnalbed)
				readCommand[6] = (byte)0x1;
			else
				readCommand[6] = (byte)0x0;

			readCommand[7] = 0x3;
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}

	public static Result BTSetHIDAutolock(int autolock)
	{
		// Command 0x20, PARA 0x11, with the low byte of autolock as the value; the value is not
		// limited to 0 or 1.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x20;
			readCommand[4] = 0x20;
			Protocol.PARA = 0x11;
			readCommand[5] = 0x11;
			readCommand[6] = (byte)autolock;
			readCommand[7] = 0x3;
			
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    			{
    				// Fail because the second wait did not return 0.
    				return SendCommand.Result.Fail;
    			}
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static Result BTSetHIDKeyboard(int keyboard)
	{
		// Command 0x20, PARA 0x12, with the keyboard code as one byte.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x20;
			readCommand[4] = 0x20;
			Protocol.PARA = 0x12;
			readCommand[5] = 0x12;
			readCommand[6] = (byte)keyboard;
			readCommand[7] = 0x3;
			
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static Result BTSetHIDDelayInitial(int delay)
	{
		// Command 0x20, PARA 0x13. delay is truncated to one byte, so 256 goes out as 0.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x20;
			readCommand[4] = 0x20;
			Protocol.PARA = 0x13;
			readCommand[5] = 0x13;
			readCommand[6] = (byte)delay;
			readCommand[7] = 0x3;
			
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static Result BTSetHIDDelayIntercharacter(int delay)
	{
		// Command 0x20, PARA 0x14, with delay as one byte.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x20;
			readCommand[4] = 0x20;
			Protocol.PARA = 0x14;
			readCommand[5] = 0x14;
			readCommand[6] = (byte)delay;
			readCommand[7] = 0x3;
			
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static Result BTSetHIDControlCharacter(int control)
	{
		// Command 0x20, PARA 0x15, the highest PARA this class uses with command 0x20.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x20;
			readCommand[4] = 0x20;
			Protocol.PARA = 0x15;
			readCommand[5] = 0x15;
			readCommand[6] = (byte)control;
			readCommand[7] = 0x3;
			
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}

	public static Result BTSetPower(int power)
	{
		// Command 0x22 with PARA 0x01, carrying the low byte of power. The methods through
		// BTSetHIDSync also use command 0x22 and differ in PARA.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x22;
			readCommand[4] = 0x22;
			Protocol.PARA = 0x01;
			readCommand[5] = 0x01;
			readCommand[6] = (byte)power;
			readCommand[7] = 0x3;
			
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				// Written only when connected.
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static Result BTSetPairing()
	{
		// 8-byte request with no value byte: command 0x22, PARA 0x02.
		byte readCommand[] = new byte[8];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x22;
			readCommand[4] = 0x22;
			Protocol.PARA = 0x02;
			readCommand[5] = 0x02;
			// ETX sits at index 6 and the LRC at index 7.
			readCommand[6] = 0x3;
			//LRC is include STX (start).
			readCommand[7] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
	         
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static Result BTSetDiscovering()
	{
		// Command 0x22, PARA 0x03, no value byte.
		byte readCommand[] = new byte[8];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x22;
			readCommand[4] = 0x22;
			Protocol.PARA = 0x03;
			readCommand[5] = 0x03;
			readCommand[6] = 0x3;
			//LRC is include STX (start).
			readCommand[7] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
	         
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static Result BTSetConnectingto()
	{
		// Command 0x22, PARA 0x04, no value byte.
		byte readCommand[] = new byte[8];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x22;
			readCommand[4] = 0x22;
			Protocol.PARA = 0x04;
			readCommand[5] = 0x04;
			readCommand[6] = 0x3;
			//LRC is include STX (start).
			readCommand[7] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static Result BTSetHIDSync()
	{
		// Command 0x22, PARA 0x05, no value byte.
		byte readCommand[] = new byte[8];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x22;
			readCommand[4] = 0x22;
			Protocol.PARA = 0x05;
			readCommand[5] = 0x05;
			readCommand[6] = 0x3;
			//LRC is include STX (start).
			readCommand[7] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static Result USBSetMode(int mode)
	{
		// Command 0x30, PARA 0x01; mode is sent as one byte.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x30;
			readCommand[4] = 0x30;
			Protocol.PARA = 0x01;
			readCommand[5] = 0x01;
			readCommand[6] = (byte)mode;
			readCommand[7] = 0x3;
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}

	public static Result NFCSetPower(int power)
	{
		// Command 0x40, PARA 0x01, with power as one byte. The NFC setters and NFCGetFWVersion
		// share command 0x40.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x40;
			readCommand[4] = 0x40;
			Protocol.PARA = 0x01;
			readCommand[5] = 0x01;
			readCommand[6] = (byte)power;
			readCommand[7] = 0x3;
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static Result NFCEnableTagType(int type)
	{
		// Command 0x40, PARA 0x02, with the low byte of type.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x40;
			readCommand[4] = 0x40;
			Protocol.PARA = 0x02;
			readCommand[5] = 0x02;
			readCommand[6] = (byte)type;
			readCommand[7] = 0x3;
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	public static String NFCGetFWVersion()
	{
		// 8-byte read: command 0x40, PARA 0x03. The reply is read from
		// Protocol.NFC_GetFirmwareVersion, not from the result byte.
		byte readCommand[] = new byte[8];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x3;
			readCommand[1] = 0x3;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x40;
			readCommand[4] = 0x40;
			Protocol.PARA = 0x03;
			readCommand[5] = 0x03;
			readCommand[6] = 0x3;

			//LRC is include STX (start).
			readCommand[7] = Protocol.LRCCalculator(readCommand);
			
			// Sent only when connected; otherwise returns null.
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return null;

      		// NFCFWVersion polls for up to 5 s and clears the field.
      		byte[] returnMessage = NFCFWVersion();
            if(returnMessage == null)
            {
            	// One resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
            	
    	        BTWrite(readCommand);            	
            	returnMessage = NFCFWVersion();
            	if(returnMessage == null)
            		return null;
            }
           
	        // Decodes the payload with the default charset.
	        String s = new String(returnMessage,0, returnMessage.length);
	        return s;
		}
		catch(Exception ex)
		{
		}

		// Reached only after a caught exception.
		return null;
	}
	
	// Waits up to 5 seconds for the NFC firmware version reply.
	private static byte[] NFCFWVersion() 
	{
		// Stays null unless a reply arrives.
		byte[] returnMessage = null;
		long startTime = System.currentTimeMillis();

		while(true)
		{
			// 5 s limit, measured from entry.
			if((System.currentTimeMillis() - startTime) > 5000)
			{
				returnMessage = null; 
				break;
			}
			
			if(Protocol.NFC_GetFirmwareVersion != null)
			{
				returnMessage = Protocol.NFC_GetFirmwareVersion;
				break;
			}
		}

		// Cleared on both exits so the next call starts from null.
		Protocol.NFC_GetFirmwareVersion = null;
		return returnMessage;
	}
	
	public static Result NFCEnableAutoDetect(boolean isEnalbed)
	{
		// Command 0x40, PARA 0x04, value 1 or 0.
		byte readCommand[] = new byte[9];
		
		try
		{
			readCommand[0] = 0x2;
			Protocol.LL = 0x4;
			readCommand[1] = 0x4;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x40;
			readCommand[4] = 0x40;
			Protocol.PARA = 0x04;
			readCommand[5] = 0x04;
			if(isEnalbed)
				readCommand[6] = (byte)0x1;
			else
				readCommand[6] = (byte)0x0;
			readCommand[7] = 0x3;
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// First wait on the result byte.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	// Resend after 200 ms.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        BTWrite(readCommand);
    	        returnMessage = ResponseMSG_5S();
    			if(returnMessage == 0)
    				return SendCommand.Result.Success;
    			else
    				return SendCommand.Result.Fail;
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
    
	public static byte[] NFCGetDetectInfo(){
		// 8-byte read: command 0x41, PARA 0x01, no value byte.
		byte[] data = new byte[8];
		byte[] resultData = null;
		try
		{
			data[0] = 0x02;
			// A chained assignment sets the Protocol field and the frame byte in one statement.
			data[1] = Protocol.LL = 0x03;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x41;
			data[5] = Protocol.PARA = 0x01;
			data[6] = 0x03;
			data[7] = Protocol.LRCCalculator(data);
			
			// The state is read once, before sending.
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)
			{
				// Goes through BTWrite, so the zero-byte prefix comes before this request.
				BTWrite(data);
				// NFCDetectInfo waits up to 5 s for Protocol.NFC_DetectInfo, which
				// ProcessPacketData fills for CMD 0x41 and PARA 0x01.
				resultData= NFCDetectInfo();
				if(resultData == null)
				{
					// One resend after 200 ms when the first poll timed out.
					try {
		                Thread.sleep(200);
		            	} catch (InterruptedException e) {
		            
		            	}
					BTWrite(data);
					// The resent frame's reply is read through NFCDetectInfo as well.
					resultData = NFCDetectInfo();		
					if( resultData == null ) return null;
				}
				
				return resultData;
			}
		}catch(Exception ex) { }
		// Not connected, or an exception was caught: returns null.
		return null;
	}	
	// Waits up to 5 seconds for the detect info response, then clears it.
	private static byte[] NFCDetectInfo(){
		// Start of the 5 s window.
		long start = System.currentTimeMillis();
			
		while(true) {
			// On timeout the field is cleared too, which discards anything that landed after the
			// last check.
			if(System.currentTimeMillis()-start > 5000) {
				Protocol.NFC_DetectInfo=null;
				return null;
			}
			
			// Copies and clears in one pass, so each stored reply is returned only once.
			if(Protocol.NFC_DetectInfo!= null){
				byte[] buf = Protocol.NFC_DetectInfo;
				Protocol.NFC_DetectInfo=null;
				return buf;
			}
		}
	}
	public static Result NFCReadComplete(){
		// 8-byte request: command 0x41, PARA 0x02, no value byte.
		byte[] data = new byte[8];
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x03;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x41;
			data[5] = Protocol.PARA = 0x02;
			data[6] = 0x03;
			data[7] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)
			{
				// Sends through BTWrite.
				BTWrite(data);
				
				// Waits for the result byte.
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
					// Resend after 200 ms.
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					BTWrite(data);
					result = ResponseMSG_5S();
					if(result == 0)
						return Result.Success;
					else
						return Result.Fail;
				}
			}
			else
				return Result.NotConnected;
		}catch(Exception ex) { return Result.Fail; }
	}
	
	public static Result NFCMifareClassicSetKey(byte[] key){
		// Allocated before the try, so a null key throws NullPointerException to the caller
		// instead of returning Fail. The frame size is the key length plus 8.
		byte[] data = new byte[6+key.length+2];
		try
		{
			data[0] = 0x02;
			// LL is fixed at 9, the value that fits CMD, PARA, six key bytes and ETX.
			data[1] = Protocol.LL = 0x09;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x42;
			data[5] = Protocol.PARA = 0x01;
			
			// Key bytes are copied in order starting at index 6.
			for(int i=0 ; i<key.length ; i++) data[6+i] = key[i];
			
			// ETX follows the last key byte; for a 6-byte key, ETX is at index 12 and the LRC at
			// index 13.
			data[6+key.length] = 0x03;
			data[6+key.length+1] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)				
			{
				// The first attempt writes the frame directly, without BTWrite's zero bytes and
				// 200 ms sleep.
				mBluetoothChatService.write(data);
				
				// The wait can start sooner than in the BTWrite setters, since no prefix pause
				// came first.
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
					// The retry goes through BTWrite, so it gets the zero-byte prefix that the
					// first send skipped.
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					BTWrite(data);
					result = ResponseMSG_5S();
					if(result == 0)
						return Result.Success;
					else
						return Result.Fail;
				}

			}
			else
				return Result.NotConnected;
		}		
		catch(Exception ex) { return Result.Fail; }
	}
	public static Result NFCMifareClassicAuthenticateBlock(int block, byte KeyType){
		// 10-byte frame: LL 5 counts CMD, PARA, key type, block and ETX.
		byte[] data = new byte[10];
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x05;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x42;
			data[5] = Protocol.PARA = 0x02;
			// KeyType passes through as a raw byte; block keeps only its low 8 bits.
			data[6] = KeyType;
			data[7] = (byte)block;
			data[8] = 0x03;
			data[9] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			
			if(ret == BluetoothChatService.STATE_CONNECTED)				
			{
				// The first send skips the zero-byte prefix; the retry uses BTWrite.
				mBluetoothChatService.write(data);
				
				// Waits up to 5 s for the result byte.
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
					// Resend after 200 ms.
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					BTWrite(data);
					result = ResponseMSG_5S();
					if(result == 0)
						return Result.Success;
					else
						return Result.Fail;
				}
			}
			else
				return Result.NotConnected;
		}		
		catch(Exception ex) { return Result.Fail; }
	}	
	public static Result NFCMifareClassicAuthenticateSector(int section, byte KeyType){
		// Same 10-byte layout as the block version, with PARA 0x03 and the sector number.
		byte[] data = new byte[10];
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x05;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x42;
			data[5] = Protocol.PARA = 0x03;
			data[6] = KeyType;
			// The sector number keeps only its low 8 bits.
			data[7] = (byte)section;
			data[8] = 0x03;
			data[9] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			
			if(ret == BluetoothChatService.STATE_CONNECTED)				
			{
				// Direct write on the first try; the retry uses BTWrite.
				mBluetoothChatService.write(data);
				
				// Waits for the result byte.
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
					// Resend after 200 ms.
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					BTWrite(data);
					result = ResponseMSG_5S();
					if(result == 0)
						return Result.Success;
					else
						return Result.Fail;
				}
			}
			else
				return Result.NotConnected;
		}		
		catch(Exception ex) { return Result.Fail; }
	}	
	
	public static byte[] NFCMifareClassicReadBlock(int block){
		// 9-byte read: command 0x42, PARA 0x04, with the block number as the value.
		byte[] data = new byte[9];
		byte[] resultData = null;
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x04;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x42;
			data[5] = Protocol.PARA = 0x04;
			// Only the low byte of block is sent.
			data[6] = (byte)block;
			data[7] = 0x03;
			data[8] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)
			{
				// Direct write without the prefix on the first try.
				mBluetoothChatService.write(data);
				// NFCReadBlock waits on Protocol.NFC_ReadBlcok, which ProcessPacketData fills for
				// CMD 0x42 and PARA 0x04.
				resultData= NFCReadBlock();
				if(resultData == null)
				{
					// Resends after 200 ms when nothing arrived.
					try {
		                Thread.sleep(200);
		            	} catch (InterruptedException e) {
		            
		            	}
					BTWrite(data);
					// After the resend, the reply is read through NFCReadBlock again.
					resultData = NFCReadBlock();		
					if( resultData == null ) return null;
					else return resultData;
				}
				else 
				{
					return resultData;
				}
				
			}
			else
				return resultData;
		}
		catch(Exception ex) { }
		// resultData is still null on every path that reaches this line.
		return resultData;
	}	
	// Waits up to 5 seconds for the block read response, then clears it.
	private static byte[] NFCReadBlock(){

		// Start of the 5 s window.
		long start = System.currentTimeMillis();			
		while(true) {
			// On timeout the field is cleared before returning null.
			if(System.currentTimeMillis()-start > 5000) {
				Protocol.NFC_ReadBlcok=null;
				return null;
			}
			
			// Copies and clears, so a block is handed out once.
			if(Protocol.NFC_ReadBlcok!= null){
				byte[] buf = Protocol.NFC_ReadBlcok;
				Protocol.NFC_ReadBlcok=null;
				return buf;
			}
		}
	
	}
	public static byte[] NFCMifareClassicReadSector(int section){
		// 9-byte read: command 0x42, PARA 0x05, with the section number as the value.
		byte[] data = new byte[9];
		byte[] resultData = null;
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x04;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x42;
			data[5] = Protocol.PARA = 0x05;
			// Only the low byte of section is sent.
			data[6] = (byte)section;
			data[7] = 0x03;
			data[8] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)
			{
				// Direct write on the first try, without the zero-byte prefix.
				mBluetoothChatService.write(data);
				// Both the first attempt and the resend wait on the sector-read field.
				resultData= NFCReadSector();
				if(resultData == null)
				{
					// Resends after 200 ms when nothing arrived.
					try {
		                Thread.sleep(200);
		            	} catch (InterruptedException e) {
		            
		            	}
					BTWrite(data);
					resultData = NFCReadSector();		
					if( resultData == null ) return null;
					else return resultData;
				}
				else
				{
					return resultData;					
				}	
			}
			else
				return resultData;
		}
		catch(Exception ex) { }
		// resultData is still null on every path that reaches this line.
		return resultData;
	}
	
	// Waits up to 5 seconds for the sector read response, then clears it.
	private static byte[] NFCReadSector(){

		// Start of the 5 s window.
		long start = System.currentTimeMillis();			
		while(true) {
			if(System.currentTimeMillis()-start > 5000) {
				Protocol.NFC_ReadSector=null;
				return null;
			}
			
			// Copies and clears, so the sector data is handed out once.
			if(Protocol.NFC_ReadSector!= null){
				byte[] buf = Protocol.NFC_ReadSector;
				Protocol.NFC_ReadSector=null;
				return buf;
			}
		}
	
	}	
	
	public static byte[] NFCTypeADataExchange(byte[] data){
		
		// Allocated outside the try, so a null data array throws to the caller. The frame is
		// data.length + 8 bytes.
		byte[] m_data = new byte[6+data.length+2];
		byte[] resultData = null;
		try
		{
			m_data[0] = 0x02;
			// LL is payload + 3; a 4-byte payload gives LL 7 and a 12-byte frame. HL stays 0, and
			// only the low byte of the count is kept.
			m_data[1] = Protocol.LL = (byte)(data.length+3);
			m_data[2] = Protocol.HL = 0x00;
			m_data[3] = 0x51;
			m_data[4] = Protocol.CMD = 0x43;
			m_data[5] = Protocol.PARA = 0x01;
			
			// Payload bytes are copied from index 6 onward.
			for(int i=0 ; i<data.length ; i++) m_data[6+i] = data[i];
			
			// ETX follows the last payload byte.
			m_data[6+data .length] = 0x03;
			// The LRC fills the final slot.
			m_data[6+data.length+1] = Protocol.LRCCalculator(m_data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)
			{
				// Direct write on the first try; the resend uses BTWrite.
				mBluetoothChatService.write(m_data);
				// Waits up to 5 s on Protocol.NFC_TypeADataExchange, which ProcessPacketData fills
				// for CMD 0x43 and PARA 0x01.
				resultData= NFCGetTypeADataExchange();
				if(resultData == null)
				{
					// Resends after 200 ms when nothing arrived.
					try {
		                Thread.sleep(200);
		            	} catch (InterruptedException e) {
		            
		            	}
					BTWrite(m_data);
					// The Type A resend reads its reply through NFCGetTypeADataExchange.
					resultData = NFCGetTypeADataExchange();		
					if( resultData == null ) return null;
					else return resultData;
				}
				return resultData;
			}
			else
				return resultData;
		}
		catch(Exception ex) { }
		// Returns null on the exception path.
		return resultData;
	}		
	
	// Waits up to 5 seconds for the Type A exchange response, then clears it.
	private static byte[] NFCGetTypeADataExchange(){
		// Start of the 5 s window.
		long start = System.currentTimeMillis();	
			
		while(true) {
			if(System.currentTimeMillis()-start > 5000) {
				Protocol.NFC_TypeADataExchange =null;
				return null;
			}
			
			// Copies and clears, so each exchange reply is returned once.
			if(Protocol.NFC_TypeADataExchange!= null){
				byte[] buf = Protocol.NFC_TypeADataExchange;
				Protocol.NFC_TypeADataExchange =null;
				return buf;
			}
		}		
	}	
	
	public static byte[] NFCTypeBDataExchange(byte[] data){
		
		// Same framing as the Type A exchange, with command 0x44.
		byte[] m_data = new byte[6+data.length+2];
		byte[] resultData = null;
		try
		{
			m_data[0] = 0x02;
			// LL is payload + 3, low byte only.
			m_data[1] = Protocol.LL = (byte)(data.length+3);
			m_data[2] = Protocol.HL = 0x00;
			m_data[3] = 0x51;
			m_data[4] = Protocol.CMD = 0x44;
			m_data[5] = Protocol.PARA = 0x01;
			
			for(int i=0 ; i<data.length ; i++) m_data[6+i] = data[i];
			
			m_data[6+data .length] = 0x03;
			m_data[6+data.length+1] = Protocol.LRCCalculator(m_data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)
			{
				// Direct write on the first try.
				mBluetoothChatService.write(m_data);
				// Waits on Protocol.NFC_TypeBDataExchange, which ProcessPacketData fills for CMD
				// 0x44 and PARA 0x01.
				resultData= NFCGetTypeBDataExchange();
				if(resultData == null)
				{
					// Resends after 200 ms when nothing arrived.
					try {
		                Thread.sleep(200);
		            	} catch (InterruptedException e) {
		            
		            	}
					BTWrite(m_data);
					// The Type B resend reads its reply through NFCGetTypeBDataExchange.
					resultData = NFCGetTypeBDataExchange();		
					if( resultData == null ) return null;
					else return resultData;
				}
				return resultData;
			}
			else
				return resultData;
		}
		catch(Exception ex) { }
		return resultData;
	}	
	
	// Waits up to 5 seconds for the Type B exchange response, then clears it.
	private static byte[] NFCGetTypeBDataExchange(){
		// Start of the 5 s window.
		long start = System.currentTimeMillis();			
		while(true) {
			if(System.currentTimeMillis()-start > 5000) {
				Protocol.NFC_TypeBDataExchange =null;
				return null;
			}
	
			// Copies and clears, so each reply is returned once.
			if(Protocol.NFC_TypeBDataExchange!= null){
				byte[] buf = Protocol.NFC_TypeBDataExchange;
				Protocol.NFC_TypeBDataExchange =null;
				return buf;
			}	
		}		
	}
	
	public static Result GPSSetPower(int mode) {
		// 9-byte frame: command 0x50, PARA 0x01, with mode as one byte. The GPS methods share
		// command 0x50.
		byte[] data = new byte[9];
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x04;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x50;
			data[5] = Protocol.PARA = 0x01;
			data[6] = (byte)mode;
			data[7] = 0x03;
			data[8] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)				
			{
				 // Sends through BTWrite.
				 BTWrite(data);
				
				int result = ResponseMSG_5S();
				if(result == 0){
					// Mode 0 clears Protocol.GPS_NMEA on success; other modes leave the flag as it
					// was.
					if(mode==0) Protocol.GPS_NMEA = false;
					return Result.Success;
				}
				
				else 
				{
					// Resend after 200 ms.
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					BTWrite(data);
					result = ResponseMSG_5S();
					if(result == 0){
						if(mode==0) Protocol.GPS_NMEA = false;
						return Result.Success;
					}
					else{
						// The flag is cleared for mode 0 even after two failed attempts; it is
						// left alone only on NotConnected or an exception.
						if(mode==0) Protocol.GPS_NMEA = false;
						return Result.Fail;
					}
				}
			}
			else
				return Result.NotConnected;
		}
		catch(Exception ex) { return Result.Fail;}
	}
			
	public static Result GPSSetPowerMode(int mode) {
		// Command 0x50, PARA 0x02, with mode as one byte.
		byte[] data = new byte[9];
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x04;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x50;
			data[5] = Protocol.PARA = 0x02;
			data[6] = (byte)mode;
			data[7] = 0x03;
			data[8] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)
			{
				// Sends through BTWrite.
				BTWrite(data);
				
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else
				{
					// Resend after 200 ms.
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					BTWrite(data);
					result = ResponseMSG_5S();
					if(result == 0)
						return Result.Success;
					else
						return Result.Fail;
				}
			}
			else
				return Result.NotConnected;
		}
		catch(Exception ex) { return Result.Fail; }
	}	
	
	public static Result GPSSetBypassData(boolean enable) {
		// Command 0x50, PARA 0x03, value 1 or 0.
		byte[] data = new byte[9];
		
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x04;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x50;
			data[5] = Protocol.PARA = 0x03;
			// enable becomes 1 or 0.
			data[6] = (byte)(enable ? 1 : 0);
			data[7] = 0x03;
			data[8] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)				
			{
				// Sends through BTWrite.
				BTWrite(data);
				
				int result = ResponseMSG_5S();
				if(result == 0)
				{
					// GPS_NMEA is set to the requested value once a wait returns 0.
					if(enable) Protocol.GPS_NMEA = true;
					else Protocol.GPS_NMEA = false;
					return Result.Success;
				}
				
				else 
				{
					// Resend after 200 ms.
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					BTWrite(data);
					result = ResponseMSG_5S();
					if(result == 0)
					{
						if(enable) Protocol.GPS_NMEA = true;
						else Protocol.GPS_NMEA = false;
						return Result.Success;
					}
					else
					{
						// Even after the second failure GPS_NMEA takes the requested value, so the
						// flag follows the request rather than the device's answer.
						if(enable) Protocol.GPS_NMEA = true;
						else Protocol.GPS_NMEA = false;
						return Result.Fail;
					}
				}
			}
			else
				return Result.NotConnected;
		}
		catch(Exception ex) { return Result.Fail; }		
	}	
	
	public static Result GPSSetAcquireTest(){
		// 8-byte request: command 0x50, PARA 0x04, no value byte; ETX at index 6 and the LRC at
		// index 7.
		byte[] data = new byte[8];
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x04;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x50;
			data[5] = Protocol.PARA = 0x04;
			data[6] = 0x03;
			data[7] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)				
			{
				// Sends through BTWrite.
				BTWrite(data);
				
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
					// Resend after 200 ms.
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					BTWrite(data);
					result = ResponseMSG_5S();
					if(result == 0)
						return Result.Success;
					else
						return Result.Fail;
				}
			}
			else
				return Result.NotConnected;
		}
		catch(Exception ex) { return Result.Fail; }		
	}	
	
	public static Result GPSReset(){
		// 8-byte request: command 0x50, PARA 0x05, LL 3.
		byte[] data = new byte[8];
		
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x03;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x50;
			data[5] = Protocol.PARA = 0x05;
			data[6] = 0x03;
			data[7] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)				
			{
				// Sends through BTWrite.
				BTWrite(data);
				
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
					// Resend after 200 ms.
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					BTWrite(data);
					result = ResponseMSG_5S();
					if(result == 0)
						return Result.Success;
					else
						return Result.Fail;
				}
			}
			else
				return Result.NotConnected;
		}
		catch(Exception ex) { return Result.Fail; }		
	}
	
	 public static int SysGetNumberOfStoredBarcodes(){
		// Command 0x60, PARA 0x01. Returns the count, 0 when neither attempt got an answer, and -1
		// when not connected or after an exception.
		byte[] data = new byte[8];
		
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x03;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x60;
			data[5] = Protocol.PARA = 0x01;
			data[6] = 0x03;
			data[7] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			// STATE_CONNECTED is read through the instance reference here; Java resolves that to
			// the same static constant used elsewhere.
			if(ret == mBluetoothChatService.STATE_CONNECTED)				
			{
				BTWrite(data);
				
				// GetNumberOfStoredBarcodes leaves the field set, so this method clears it after
				// each read.
				byte[] result = GetNumberOfStoredBarcodes();
				// Null means the first 5 s passed with no reply.
				if(result == null)
				{
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					// Resend after 200 ms, then one more poll.
					BTWrite(data);
					result = GetNumberOfStoredBarcodes();
					// Cleared here because the poll does not clear it.
					Protocol.GetNumberOfBarcodes = null;
					if(result != null)
					{
						int num = 0;
						// Two bytes, high byte first: 0x02 and 0x10 give 2*256 + 16 = 528. Masking
						// with 0xFF keeps bytes above 127 positive.
						num = (result[0] & 0xFF) * 16 * 16 + (result[1] & 0xFF);
						return num;
					}
					// Two timeouts give 0, not -1.
					return 0;
				}
				else
				{
					Protocol.GetNumberOfBarcodes = null;
					if(result != null)
					{
						int num = 0;
						num = (result[0] & 0xFF) * 16 * 16 + (result[1] & 0xFF);
						return num;
					}
				}
			}
		}catch(Exception ex){
			
		}
		// Reached when not connected or after an exception.
		return -1;
	}	
	
	// Waits up to 5 seconds for the stored barcode count; the caller clears it.
	private static byte[] GetNumberOfStoredBarcodes(){
		// Start of the 5 s window.
		long start = System.currentTimeMillis();
		
		while(true) 
		{
			if(System.currentTimeMillis()-start > 5000) 
			{
				// Returns whatever the field holds at the limit, normally null, and leaves
				// clearing to the caller.
				return Protocol.GetNumberOfBarcodes;
			}
			
			if(Protocol.GetNumberOfBarcodes != null)
			{
				// Returns the stored two bytes without clearing them.
				return Protocol.GetNumberOfBarcodes;
			}
		}
	}
	
	public static int SysGetFreeMemory(){
		// Command 0x60, PARA 0x02. The value comes through Protocol.GetFreeMemoryAvailable, where
		// -1 stands for nothing received.
		byte[] data = new byte[8];
		
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x03;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x60;
			data[5] = Protocol.PARA = 0x02;
			data[6] = 0x03;
			data[7] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == mBluetoothChatService.STATE_CONNECTED)				
			{
				// Sends through BTWrite.
				BTWrite(data);
				
				// Returns the value, or -1 after 5 s with no reply.
				int result = GetFreeMemoryAvailable();
				// -1 triggers the single resend.
				if(result == -1)
				{
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					BTWrite(data);
					result = GetFreeMemoryAvailable();
					if(result != -1)
						return result;
					// Two timeouts give 0; -1 is returned only when not connected or after an
					// exception.
					return 0;
				}
				else
				{
					return result;
				}
			}
		}catch(Exception ex){			
		}
		// Not connected or an exception.
		return -1;
	}
	
	// Waits up to 5 seconds for the free memory value; -1 means no answer yet.
	private static int GetFreeMemoryAvailable(){
		// Start of the 5 s window.
		long start = System.currentTimeMillis();
		
		while(true) 
		{
			if(System.currentTimeMillis()-start > 5000) 
			{
				return -1;
			}
	
			// Any value other than -1 counts as a reply.
			if(Protocol.GetFreeMemoryAvailable != -1)
			{
				int result = Protocol.GetFreeMemoryAvailable;
				// Setting the field back to -1 prepares it for the next query.
				Protocol.GetFreeMemoryAvailable = -1;
				return result;
			}
		}		
	}
	
	public static Result SysSetResetMemory(){
		
		// Alias for SysResetMemory.
		return SysResetMemory();
	}		

	
	public static Result SysResetMemory(){
		// 8-byte request: command 0x60, PARA 0x03, no value byte.
		byte[] sendCommand = new byte[8];
		
		// Starts as Fail, so any path that does not set it reports Fail.
		Result nResult = Result.Fail;
		
		try
		{
			sendCommand[0] = 0x02;
			Protocol.LL = 0x03;  //LL
			sendCommand[1] = 0x03;
			Protocol.HL = 0x00;  //HL
			sendCommand[2] = 0x00;
			sendCommand[3] = 0x51;  //PM
			Protocol.CMD = 0x60;  //CMD
			sendCommand[4] = 0x60;
			Protocol.PARA = 0x03;  //PARA
			sendCommand[5] = 0x03;
			
			sendCommand[6] = 0x03;
			
			// The LRC is computed after ETX is in place.
			sendCommand[7] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{				
				// Sends through BTWrite.
				BTWrite(sendCommand);								
				
				// Waits up to 180 s per attempt instead of 5 s. Two silent attempts block the
				// caller for about six minutes: 2 × 180 s plus roughly 0.6 s of pauses.
				if(ResponseMSG_180S() == 0)  //Response MSG
				{
					nResult = Result.Success;	
				}
				else 
				{
					//ReSend
					try {
						// 200 ms before the single resend.
						Thread.sleep(200L);
					} catch (InterruptedException ei) {
					}
					BTWrite(sendCommand);	
					
					if(ResponseMSG_180S() == 0)  //Response MSG
					{
						nResult = Result.Success;	
					}
				}					
			}
			else
			{
				// Not connected, so nothing was sent.
				nResult = Result.NotConnected;
			}
		}
		catch(Exception e)
		{
			nResult = Result.Fail;
		}
		// Single exit point for all outcomes.
		return nResult;
	}
	

	public static Result SysSetAutoErase(boolean bNewValue){
		// Command 0x60, PARA 0x04, value 1 or 0.
		byte[] sendCommand = new byte[9];
		
		Result nResult = Result.Fail;
		
		try
		{
			sendCommand[0] = 0x02;
			Protocol.LL = 0x04;  //LL
			sendCommand[1] = 0x04;
			Protocol.HL = 0x00;  //HL
			sendCommand[2] = 0x00;
			sendCommand[3] = 0x51;  //PM
			Protocol.CMD = 0x60;  //CMD
			sendCommand[4] = 0x60;
			Protocol.PARA = 0x04;  //PARA
			sendCommand[5] = 0x04;
			
			// bNewValue becomes 1 or 0.
			if(bNewValue == true)
			{
				sendCommand[6] = 0x01;
			}
			else
			{
				sendCommand[6] = 0x00;
			}
			sendCommand[7] = 0x03;
			
			sendCommand[8] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{
				
				// Sends through BTWrite.
				BTWrite(sendCommand);				
				if(ResponseMSG_5S() == 0)  //Response MSG
				{					
					nResult = Result.Success;	
				}
				else
				{					
					// Resend after 200 ms if the first wait did not return 0.
					try {
						Thread.sleep(200L);
					} catch (InterruptedException ei) {
					}
					BTWrite(sendCommand);	
					
					if(ResponseMSG_5S() == 0)  //Response MSG
					{
						nResult = Result.Success;	
					}
				}
			}
			else
			{
				nResult = Result.NotConnected;
			}
		}
		catch(Exception e)
		{
			nResult = Result.Fail;
		}
		// Single exit point.
		return nResult;
	}	
	
	public static Result SysSetBeepSound(boolean bNewValue){
		// Command 0x62, PARA 0x01, value 1 or 0. The beep and alert setters below share command
		// 0x62.
		byte[] sendCommand = new byte[9];
		
		Result nResult = Result.Fail;
		
		try
		{
			sendCommand[0] = 0x02;
			Protocol.LL = 0x04;  //LL
			sendCommand[1] = 0x04;
			Protocol.HL = 0x00;  //HL
			sendCommand[2] = 0x00;
			sendCommand[3] = 0x51;  //PM
			Protocol.CMD = 0x62;  //CMD
			sendCommand[4] = 0x62;
			Protocol.PARA = 0x01;  //PARA
			sendCommand[5] = 0x01;
			
			// bNewValue becomes 1 or 0.
			if(bNewValue == true)
			{
			    sendCommand[6] = 0x01;
			}
			else
			{
				sendCommand[6] = 0x00;
			}
			sendCommand[7] = 0x03;
			
			sendCommand[8] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{		
				// Sends through BTWrite.
				BTWrite(sendCommand);								
				if(ResponseMSG_5S() == 0)  //Response MSG
				{					
					nResult = Result.Success;	
				}
				else
				{
					//ReSend
					try {
						// Resend after 200 ms.
						Thread.sleep(200L);
					} catch (InterruptedException ei) {
					}
					BTWrite(sendCommand);					
					if(ResponseMSG_5S() == 0)  //Response MSG
					{
						nResult = Result.Success;	
					}
				}
					
			}
			else
			{
				nResult = Result.NotConnected;
			}
		}
		catch(Exception e)
		{
			nResult = Result.Fail;
		}
		return nResult;
	}

	public static Result SysSetPowerOnBeep(boolean bNewValue){
		// Command 0x62, PARA 0x02, value 1 or 0.
		byte[] sendCommand = new byte[9];
		
		Result nResult = Result.Fail;
		
		try
		{
			sendCommand[0] = 0x02;
			Protocol.LL = 0x04;  //LL
			sendCommand[1] = 0x04;
			Protocol.HL = 0x00;  //HL
			sendCommand[2] = 0x00;
			sendCommand[3] = 0x51;  //PM
			Protocol.CMD = 0x62;  //CMD
			sendCommand[4] = 0x62;
			Protocol.PARA = 0x02;  //PARA
			sendCommand[5] = 0x02;
			
			// bNewValue becomes 1 or 0.
			if(bNewValue == true)
			{
			    sendCommand[6] = 0x01;
			}
			else
			{
				sendCommand[6] = 0x00;
			}
			sendCommand[7] = 0x03;
			
			sendCommand[8] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{		
				// Sends through BTWrite.
				BTWrite(sendCommand);								
				if(ResponseMSG_5S() == 0)  //Response MSG
				{					
					nResult = Result.Success;	
				}
				else
				{
					//ReSend
					try {
						// Resend after 200 ms.
						Thread.sleep(200L);
					} catch (InterruptedException ei) {
					}
					BTWrite(sendCommand);					
					if(ResponseMSG_5S() == 0)  //Response MSG
					{
						nResult = Result.Success;	
					}
				}
					
			}
			else
			{
				nResult = Result.NotConnected;
			}
		}
		catch(Exception e)
		{
			nResult = Result.Fail;
		}
		return nResult;
	}

	public static Result SysSetBeepOnConnect(boolean bNewValue){
		// Command 0x62, PARA 0x03, value 1 or 0.
		byte[] sendCommand = new byte[9];
		
		Result nResult = Result.Fail;
		
		try
		{
			sendCommand[0] = 0x02;
			Protocol.LL = 0x04;  //LL
			sendCommand[1] = 0x04;
			Protocol.HL = 0x00;  //HL
			sendCommand[2] = 0x00;
			sendCommand[3] = 0x51;  //PM
			Protocol.CMD = 0x62;  //CMD
			sendCommand[4] = 0x62;
			Protocol.PARA = 0x03;  //PARA
			sendCommand[5] = 0x03;
			
			// bNewValue becomes 1 or 0.
			if(bNewValue == true)
			{
			    sendCommand[6] = 0x01;
			}
			else
			{
				sendCommand[6] = 0x00;
			}
			sendCommand[7] = 0x03;
			
			sendCommand[8] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{		
				// Sends through BTWrite.
				BTWrite(sendCommand);								
				if(ResponseMSG_5S() == 0)  //Response MSG
				{					
					nResult = Result.Success;	
				}
				else
				{
					//ReSend
					try {
						Thread.sleep(200L);
					} catch (InterruptedException ei) {
					}
					BTWrite(sendCommand);					
					if(ResponseMSG_5S() == 0)  //Response MSG
					{
						nResult = Result.Success;	
					}
				}
					
			}
			else
			{
				nResult = Result.NotConnected;
			}
		}
		catch(Exception e)
		{
			nResult = Result.Fail;
		}
		return nResult;
	}

	public static Result SysSetBeepOnScan(boolean bNewValue){
		// Command 0x62, PARA 0x04, value 1 or 0.
		byte[] sendCommand = new byte[9];
		
		Result nResult = Result.Fail;
		
		try
		{
			sendCommand[0] = 0x02;
			Protocol.LL = 0x04;  //LL
			sendCommand[1] = 0x04;
			Protocol.HL = 0x00;  //HL
			sendCommand[2] = 0x00;
			sendCommand[3] = 0x51;  //PM
			Protocol.CMD = 0x62;  //CMD
			sendCommand[4] = 0x62;
			Protocol.PARA = 0x04;  //PARA
			sendCommand[5] = 0x04;
			
			// bNewValue becomes 1 or 0.
			if(bNewValue == true)
			{
			    sendCommand[6] = 0x01;
			}
			else
			{
				sendCommand[6] = 0x00;
			}
			sendCommand[7] = 0x03;
			
			sendCommand[8] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{		
				// Sends through BTWrite.
				BTWrite(sendCommand);								
				if(ResponseMSG_5S() == 0)  //Response MSG
				{					
					nResult = Result.Success;	
				}
				else
				{
					//ReSend
					try {
						Thread.sleep(200L);
					} catch (InterruptedException ei) {
					}
					BTWrite(sendCommand);					
					if(ResponseMSG_5S() == 0)  //Response MSG
					{
						nResult = Result.Success;	
					}
				}					
			}
			else
			{
				nResult = Result.NotConnected;
			}
		}
		catch(Exception e)
		{
			nResult = Result.Fail;
		}
		return nResult;
	}
	
	public static Result SysSetBeepVolume(int nMode){
		// Command 0x62, PARA 0x05, with the low byte of nMode as the value.
		byte[] sendCommand = new byte[9];
		
		Result nResult = Result.Fail;
		
		try
		{
			sendCommand[0] = 0x02;
			Protocol.LL = 0x04;  //LL
			sendCommand[1] = 0x04;
			Protocol.HL = 0x00;  //HL
			sendCommand[2] = 0x00;
			sendCommand[3] = 0x51;  //PM
			Protocol.CMD = 0x62;  //CMD
			sendCommand[4] = 0x62;
			Protocol.PARA = 0x05;  //PARA
			sendCommand[5] = 0x05;
			
			// Only the low 8 bits of nMode are sent.
			sendCommand[6] = (byte)nMode;
			
			sendCommand[7] = 0x03;
			
			sendCommand[8] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{	
				// Sends through BTWrite.
				BTWrite(sendCommand);				
				if(ResponseMSG_5S() == 0)  //Response MSG
				{					
					nResult = Result.Success;	
				}
				else
				{
					//ReSend
					try {
						Thread.sleep(200L);
					} catch (InterruptedException ei) {
					}
					BTWrite(sendCommand);					
					if(ResponseMSG_5S() == 0)  //Response MSG
					{
						nResult = Result.Success;	
					}
				}					
			}
			else
			{
				nResult = Result.NotConnected;
			}
		}
		catch(Exception e)
		{
			nResult = Result.Fail;
		}
		return nResult;
	}

	public static Result SysSetAlertCommand(int nTimes, int nType, String strMessage, String strRespondMsg)
	{
		// Forwards unchanged to SysSetAlertMessage.
		return SysSetAlertMessage(nTimes, nType, strMessage, strRespondMsg);
	}
	
	public static Result SysSetAlertMessage(int nTimes, int nType, String strMessage, String strRespondMsg){
		// Fixed 38-byte frame. LL 0x21 (33) counts CMD, PARA, times, type, two 14-byte text fields
		// and ETX. The first field spans indexes 8 to 21 and the second 22 to 35; ETX is at 36 and
		// the LRC at 37.
		byte[] sendCommand = new byte[38];
		
		// Starts as Fail, so any path that does not set it reports Fail.
		Result nResult = Result.Fail;
		byte[] byte1 = null;  //msg
		byte[] byte2 = null;  //msg
		
		try
		{
			//Send string
			sendCommand[0] = 0x02;
			Protocol.LL = 0x21;  //LL
			sendCommand[1] = 0x21;
			Protocol.HL = 0x00;  //HL
			sendCommand[2] = 0x00;
			sendCommand[3] = 0x51;  //PM
			Protocol.CMD = 0x62;  //CMD
			sendCommand[4] = 0x62;
			Protocol.PARA = 0x06;  //PARA
			sendCommand[5] = 0x06;
			// Both counts are truncated to one byte.
			sendCommand[6] = (byte)nTimes;
			sendCommand[7] = (byte)nType;
			
			try 
			{
				// The round trip through MS949 replaces characters that charset cannot encode
				// before the real encoding below. A null strMessage throws NullPointerException
				// here; only the outer catch handles it, so the method returns Fail without
				// sending.
				strMessage = new String(strMessage.getBytes("MS949"), "MS949");
				
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				strMessage = null;
			}
			
			try 
			{
				// The bytes that are actually copied into the frame.
				byte1 = strMessage.getBytes("MS949");
				
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				byte1 = null;
			}
			
			try 
			{
				// Same round trip for the response text.
				strRespondMsg = new String(strRespondMsg.getBytes("MS949"), "MS949");
				
			} catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				strRespondMsg = null;
			}
			
			try {				
				byte2 = strRespondMsg.getBytes("MS949");
					
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				byte2 = null;
				
			}
			
			try
			{			
				//Message
				if(byte1.length > 13)
				{
					int i;
					for(i=0;i < 13; i++)
					{
						// A negative byte has its top bit set, which this code treats as the first
						// half of a pair.
						if(byte1[i] < 0)
						{
							// A pair starting at position 12 would need a 14th slot, so it is
							// dropped.
							if(i > 11)
							{
								sendCommand[i+8] = 0x00;
								break;
							}
							else
							{
								sendCommand[i+8] = byte1[i];
								i++;
								sendCommand[i+8] = byte1[i];
							}
						}
						else
						{
							sendCommand[i+8] = byte1[i];
						}
					}
					sendCommand[i+9] = 0x00;
				}
				else if(byte1.length == 13)
				{
					// Exactly 13 bytes go through the same rule as the longer case.
					int i;
					for(i=0;i < 13; i++)
					{
						if(byte1[i] < 0)
						{
							if(i > 11)
							{
								sendCommand[i+8] = 0x00;
								break;
							}
							else
							{
								sendCommand[i+8] = byte1[i];
								i++;
								sendCommand[i+8] = byte1[i];
							}
						}
						else
						{
							sendCommand[i+8] = byte1[i];
						}
					}
					sendCommand[i+9] = 0x00;
				}
				else
				{
					// Shorter text is copied whole, pairs included; the array starts zeroed, so
					// the rest of the field stays 0.
					int i;
					for(i=0;i < byte1.length; i++)
					{
						// A pair copies two bytes, and i++ skips the second byte.
						if(byte1[i] < 0)
						{
							sendCommand[i+8] = byte1[i];
							i++;
							sendCommand[i+8] = byte1[i];
						}
						else
						{
							sendCommand[i+8] = byte1[i];
						}
					}
					
					// Zero-fills the rest of the field.
					for(int j=i;j < 14; j++)
					{
						sendCommand[j+9] = 0x00;
					}
				}
			}
			catch(Exception e)
			{
				// Any exception while copying, such as a null byte1 after an encoding failure or a
				// pair cut off at the end, blanks indexes 8 to 21 so the frame still goes out.
				for(int j=0;j < 14; j++)
				{
					sendCommand[j+8] = 0x00;
				}
			}
			try
			{
				//strRespondMsg
				if(byte2.length > 13)
				{
					int i;
					for(i=0;i < 13; i++)
					{
						if(byte2[i] < 0)
						{
							if(i > 11)
							{
								sendCommand[i+22] = 0x00;
								break;
							}
							else
							{
								sendCommand[i+22] = byte2[i];
								i++;
								sendCommand[i+22] = byte2[i];
							}
						}
						else
						{
							sendCommand[i+22] = byte2[i];
						}
					}
					sendCommand[i+23] = 0x00;
				}
				else if(byte2.length == 13)
				{
					int i;
					for(i=0;i < 13; i++)
					{
						if(byte2[i] < 0)
						{
							if(i > 11)
							{
								sendCommand[i+22] = 0x00;
								break;
							}
							else
							{
								sendCommand[i+22] = byte2[i];
								i++;
								sendCommand[i+22] = byte2[i];
							}
						}
						else
						{
							sendCommand[i+22] = byte2[i];
						}
					}
					sendCommand[i+23] = 0x00;
				}
				else
				{
					// Short response text is copied whole.
					int i;
					for(i=0;i < byte2.length; i++)
					{
						if(byte2[i] < 0)
						{
							sendCommand[i+22] = byte2[i];
							i++;
							sendCommand[i+22] = byte2[i];
						}
						else
						{
							sendCommand[i+22] = byte2[i];
						}
					}
					
					for(int j=i;j < 14; j++)
					{
						sendCommand[j+23] = 0x00;
					}
				}
			}
			catch(Exception e)
			{
				// On failure, blanks indexes 22 to 35.
				for(int j=0;j < 14; j++)
				{
					sendCommand[j+22] = 0x00;
				}
			}
					
			
			// ETX is written after both fields, so any zero fill that reached index 36 is
			// overwritten here.
			sendCommand[36] = 0x03;
			sendCommand[37] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{		
				// Same two-attempt pattern with 5 s waits; nResult stays Fail unless a wait
				// returns 0.
				BTWrite(sendCommand);							
				
				if(ResponseMSG_5S() == 0)  //Response MSG
				{
					nResult = Result.Success;	
				}
				else
				{
					//ReSend
					try {
						Thread.sleep(200L);
					} catch (InterruptedException ei) {
					}
					BTWrite(sendCommand);	
					
					// Second and last wait.
					if(ResponseMSG_5S() == 0)  //Response MSG
					{
						nResult = Result.Success;	
					}
				}
					
			}
			else
			{
				nResult = Result.NotConnected;
			}
		}
		catch(Exception e)
		{
			nResult = Result.Fail;
		}
		
		return nResult;
	}	

	public static Result SysSetAlertMessageEx(int nTimes, int nType, String message1, String message2, String message3, String message4) 
	{
		// 90-byte frame. LL 0x55 (85) counts CMD, PARA, times, type, four 20-byte text fields and
		// ETX. The fields start at 8, 28, 48 and 68; ETX is at 88 and the LRC at 89.
		byte[] sendCommand = new byte[90];
		
		// With every byte zeroed, a field the text does not reach is padded with zeros.
		for(int i=0;i < 90; i++)
		{
			sendCommand[i] = 0x00;
		}		
		Result nResult = Result.Fail;
		byte[] byte1 = null;  //msg
		byte[] byte2 = null;  //msg
		byte[] byte3 = null;  //msg
		byte[] byte4 = null;  //msg
		
		try
		{
			//Send string
			sendCommand[0] = 0x02;
			// 0x55 = 85 = 2 + 2 + 4 × 20 + 1.
			Protocol.LL = 0x55;  //LL
			sendCommand[1] = 0x55;
			Protocol.HL = 0x00;  //HL
			sendCommand[2] = 0x00;
			sendCommand[3] = 0x51;  //PM
			Protocol.CMD = 0x62;  //CMD
			sendCommand[4] = 0x62;
			Protocol.PARA = 0x07;  //PARA
			sendCommand[5] = 0x07;			
			// Both counts are truncated to one byte.
			sendCommand[6] = (byte)nTimes;
			sendCommand[7] = (byte)nType;
			
			try {
				// A null message1 throws NullPointerException, which only the outer catch handles,
				// so the call returns Fail. Messages 2 to 4 behave the same way.
				message1 = new String(message1.getBytes("MS949"), "MS949");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				message1 = null;
			}
			
			try {				
				byte1 = message1.getBytes("MS949");
					
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				byte1 = null;
			}
			
			try 
			{
				message2 = new String(message2.getBytes("MS949"), "MS949");
				
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				message2 = null;
			}
			
			try 
			{				
				byte2 = message2.getBytes("MS949");
					
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				byte2 = null;				
			}
			
			try 
			{
				message3 = new String(message3.getBytes("MS949"), "MS949");
				
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				message3 = null;
			}
			
			try 
			{				
				byte3 = message3.getBytes("MS949");					
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				byte3 = null;				
			}
			
			try 
			{
				message4 = new String(message4.getBytes("MS949"), "MS949");
				
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				message4 = null;
			}
			
			try 
			{				
				byte4 = message4.getBytes("MS949");					
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				byte4 = null;				
			}
			
			// Each line fits a display width of 128: a double-byte char counts 16, a single-byte char 10
			int nWord = 0;
			int n2Byte = 0;
			try
			{	
				n2Byte = 0;
				nWord = 0;
				// Seven double-byte characters use 7 × 16 = 112 and fit; an eighth would make 128,
				// which is not under the limit, so the loop stops after 14 bytes. Twelve
				// single-byte characters use 120; the thirteenth makes 130 and is still copied
				// under the n2Byte == 13 rule before the loop stops.
				for(int i=0;i < byte1.length; i++)
				{
					if(byte1[i] < 0)
					{
						nWord++;					
						// A pair is counted before the width test, so a pair that does not fit is
						// not written.
						if(nWord*16+n2Byte*10 < 128)
						{
							// A pair is written at the same offsets it has in the source bytes;
							// i++ skips its second byte.
							sendCommand[i+8] = byte1[i];
							i++;
							sendCommand[i+8] = byte1[i];						
						}
						else
						{
							break;
						}
					}
					else
					{
						// Control bytes are neither counted nor written, but i still advances, so
						// their slot keeps its zero and later bytes keep their source offsets.
						if(byte1[i] < 0x20)  
						{
							//skip control characters
						}
						else
						{
							n2Byte++;
							
							// A single-byte character is written only while the running width
							// stays under 128.
							if(nWord*16+n2Byte*10 < 128)
							{
								sendCommand[i+8] = byte1[i];
							}
							else
							{
								// Exactly 130 admits one more single-byte character. Five
								// double-byte characters (80) plus four single-byte ones (40) make
								// 120; the fifth single-byte character brings the width to 130 and
								// is still kept.
								if(n2Byte == 13 || nWord*16+n2Byte*10 == 130)
								{
									sendCommand[i+8] = byte1[i];
								}							
								break;
							}
						}
					}
				}
			} 
			catch(Exception e)
			{
				// On an exception, only this field's 20 bytes (8 to 27) are zeroed.
				for(int j=0;j < 20; j++)
				{
					sendCommand[j+8] = 0x00;
				}
			}	
			
			try
			{
				n2Byte = 0;
				nWord = 0;
				// The second field gets the same width budget, starting at offset 28.
				for(int i=0;i < byte2.length; i++)
				{
					if(byte2[i] < 0)
					{
						nWord++;					
						if(nWord*16+n2Byte*10 < 128)
						{
							// Offsets match the source index plus 28.
							sendCommand[i+28] = byte2[i];
							i++;
							sendCommand[i+28] = byte2[i];						
						}
						else
						{
							break;
						}
					}
					else
					{
						if(byte2[i] < 0x20)  
						{
							//skip control characters
						}
						else
						{
							n2Byte++;
							
							if(nWord*16+n2Byte*10 < 128)
							{
								sendCommand[i+28] = byte2[i];
							}
							else
							{
								if(n2Byte == 13 || nWord*16+n2Byte*10 == 130)
								{
									sendCommand[i+28] = byte2[i];
								}							
								break;
							}
						}
					}
				}
			} 
			catch(Exception e)
			{
				// Blanks indexes 28 to 47.
				for(int j=0;j < 20; j++)
				{
					sendCommand[j+28] = 0x00;
				}
			}	

			try
			{
				n2Byte = 0;
				nWord = 0;
				// The third field starts at offset 48.
				for(int i=0;i < byte3.length; i++)
				{
					if(byte3[i] < 0)
					{
						nWord++;					
						if(nWord*16+n2Byte*10 < 128)
						{
							sendCommand[i+48] = byte3[i];
							i++;
							sendCommand[i+48] = byte3[i];						
						}
						else
						{
							break;
						}
					}
					else
					{
						if(byte3[i] < 0x20)  
						{
							//skip control characters
						}
						else
						{
							n2Byte++;
							
							if(nWord*16+n2Byte*10 < 128)
							{
								sendCommand[i+48] = byte3[i];
							}
							else
							{
								if(n2Byte == 13 || nWord*16+n2Byte*10 == 130)
								{
									sendCommand[i+48] = byte3[i];
								}							
								break;
							}
						}
					}
				} 					
			} 
			catch(Exception e)
			{
				// Blanks indexes 48 to 67.
				for(int j=0;j < 20; j++)
				{
					sendCommand[j+48] = 0x00;
				}
			}	

			
			try
			{
				n2Byte = 0;
				nWord = 0;
				// The fourth field starts at offset 68.
				for(int i=0;i < byte4.length; i++)
				{
					if(byte4[i] < 0)
					{
						nWord++;					
						if(nWord*16+n2Byte*10 < 128)
						{
							sendCommand[i+68] = byte4[i];
							i++;
							sendCommand[i+68] = byte4[i];						
						}
						else
						{
							break;
						}
					}
					else
					{
						if(byte4[i] < 0x20)  
						{
							//skip control characters
						}
						else
						{
							n2Byte++;
							
							if(nWord*16+n2Byte*10 < 128)
							{
								sendCommand[i+68] = byte4[i];
							}
							else
							{
								if(n2Byte == 13 || nWord*16+n2Byte*10 == 130)
								{
									sendCommand[i+68] = byte4[i];
								}							
								break;
							}
						}
					}
				}
			} 
			catch(Exception e)
			{
				// Blanks indexes 68 to 87.
				for(int j=0;j < 20; j++)
				{
					sendCommand[j+68] = 0x00;
				}
			}	

			// ETX is written after all four fields.
			sendCommand[88] = 0x03;
			sendCommand[89] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{		
				// Same two-attempt pattern with 5 s waits.
				BTWrite(sendCommand);										
				if(ResponseMSG_5S() == 0)  //Response MSG
				{
					nResult = Result.Success;	
				}
				else
				{
					//ReSend
					try {
						Thread.sleep(200L);
					} catch (InterruptedException ei) {
					}
					BTWrite(sendCommand);				
					if(ResponseMSG_5S() == 0)  //Response MSG
					{
						nResult = Result.Success;	
					}
				}					
			}
			else
			{
				nResult = Result.NotConnected;
			}
		}
		catch(Exception e)
		{
			nResult = Result.Fail;
		}
		return nResult;
	}

	public static Result SysSetSleepTimeout(int nTimes){
		// 10-byte frame: LL 5 counts CMD, PARA, two value bytes and ETX.
		byte[] sendCommand = new byte[10];
		
		Result nResult = Result.Fail;
		// The high byte stays 0 unless the value exceeds 255.
		int nValue = 0;
		
		try
		{
			//Send string
			sendCommand[0] = 0x02;
			Protocol.LL = 0x05;  //LL
			sendCommand[1] = 0x05;
			Protocol.HL = 0x00;  //HL
			sendCommand[2] = 0x00;
			sendCommand[3] = 0x51;  //PM
			Protocol.CMD = 0x64;  //CMD
			sendCommand[4] = 0x64;
			Protocol.PARA = 0x01;  //PARA
			sendCommand[5] = 0x01;
			
			//Split into high and low byte
			if(nTimes > 255)
			{
				// For example, 300 gives high byte 1 and low byte 44, since 1 × 256 + 44 = 300.
				// Values up to 255 keep a high byte of 0.
				nValue = nTimes/256;
				nTimes = nTimes - nValue * 256;
			}
			
			// High byte first, then the low byte.
			sendCommand[6] = (byte)nValue;
			sendCommand[7] = (byte)nTimes;
			
			sendCommand[8] = 0x03;
			sendCommand[9] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED)
			{		
				// Sends through BTWrite.
				BTWrite(sendCommand);									
				if(ResponseMSG_5S() == 0)  //Response MSG
				{
					nResult = Result.Success;	
				}
				else
				{
					//ReSend
					try {
						Thread.sleep(200L);
					} catch (InterruptedException ei) {
					}
					BTWrite(sendCommand);				
					if(ResponseMSG_5S() == 0)  //Response MSG
					{
						nResult = Result.Success;	
					}
				}					
			}
			else
			{
				nResult = Result.NotConnected;
			}
		}
		catch(Exception e)
		{
			nResult = Result.Fail;
		}
		
		return nResult;
	}

    public static Result SysSetDateTime(String strDateTime) {
        // 22-byte frame: LL 17 counts CMD, PARA, 14 text bytes and ETX.
        byte[] buf = new byte[22];
        int index = 0;

        try {
            // Exactly the first 14 bytes of the string's default-charset encoding are sent. A
            // shorter string throws ArrayIndexOutOfBoundsException, which returns Fail, and any
            // extra bytes are ignored.
            byte[] dt = strDateTime.getBytes();
            buf[index++] = 0x02;
            // Each assignment sets the Protocol field and advances index in one step.
            buf[index++] = (byte) (Protocol.LL = 17);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            // 100 is 0x64, the command that the Sys setters and getters from here through
            // SysSetLanguage share.
            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 2);
            buf[index++] = dt[0];
            buf[index++] = dt[1];
            buf[index++] = dt[2];
            buf[index++] = dt[3];
            buf[index++] = dt[4];
            buf[index++] = dt[5];
            buf[index++] = dt[6];
            buf[index++] = dt[7];
            buf[index++] = dt[8];
            buf[index++] = dt[9];
            buf[index++] = dt[10];
            buf[index++] = dt[11];
            buf[index++] = dt[12];
            buf[index++] = dt[13];
            buf[index++] = 0x03;

            // index is 21 here, the final slot.
            buf[index] = Protocol.LRCCalculator(buf);

            // Sends through BTWrite, with one retry below.
            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(buf);

                if (ResponseMSG_5S() == 0)
                    return Result.Success;

                // 200 ms before the resend.
                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);

                if (ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        // Reached only when the link was not connected, since every connected path returns inside
        // the try.
        return Result.NotConnected;
    }

    public static Result SysSetDateTimeFirst(String strDateTime) {
        // Same frame as SysSetDateTime, but sent once, directly and without the zero-byte prefix,
        // followed by a 200 ms pause and a single 5 s wait; there is no resend.
        byte[] buf = new byte[22];
        int index = 0;

        try {
            byte[] dt = strDateTime.getBytes();
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 17);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 2);
            buf[index++] = dt[0];
            buf[index++] = dt[1];
            buf[index++] = dt[2];
            buf[index++] = dt[3];
            buf[index++] = dt[4];
            buf[index++] = dt[5];
            buf[index++] = dt[6];
            buf[index++] = dt[7];
            buf[index++] = dt[8];
            buf[index++] = dt[9];
            buf[index++] = dt[10];
            buf[index++] = dt[11];
            buf[index++] = dt[12];
            buf[index++] = dt[13];
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                // Direct write, with no prefix.
                mBluetoothChatService.write(buf);

                // The pause comes after the write and before the wait.
                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                // A single wait decides the result.
                if (ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        // Reached only when not connected.
        return Result.NotConnected;
    }

    public static int SysGetBatteryStatus() {
        // Command 100, PARA 3. The level comes back through Protocol.GetBattery, where a negative
        // value means nothing was received.
        byte[] buf = new byte[8];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 3);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 3);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            // Sent only when connected; otherwise -1.
            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(buf);
                // GetBattery polls for up to 5 s.
                int result = GetBattery();
                // Any non-negative value, including 0, is accepted.
                if(result >= 0)
                    return result;

                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);
                result = GetBattery();
                if(result >= 0)
                    return result;
                else
                    return -1;
            }
        }
        catch (Exception ex){ }

        // Not connected or an exception.
        return -1;
    }

    private static int GetBattery() {
        // -1 is returned if nothing arrives.
        int result = -1;
        long start_t = System.currentTimeMillis();

        while (true) {
            if (System.currentTimeMillis() - start_t > 5000) {
                result = -1;
                break;
            }

            // Only values of 0 or more count as a reply.
            if(Protocol.GetBattery >= 0) {
                result = Protocol.GetBattery;
                break;
            }
        }

        // Set back to -1 for the next query, even after a timeout.
        Protocol.GetBattery = -1;

        return result;
    }

    public static String SysGetDeviceFWVersion() {
        // Command 100, PARA 4; the reply is read from Protocol.SYSTEM_GetDeviceFirmwareVersion.
        byte[] buf = new byte[8];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 3);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 4);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(buf);
                // Polls for up to 5 s.
                byte[] result = GetDeviceFWVersion();
                if(result != null)
                    return new String(result, 0, result.length);

                // Resends after 200 ms when the first poll returned null.
                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);
                result = GetDeviceFWVersion();
                if(result != null)
                    return new String(result, 0, result.length);
                else
                    return null;
            }
        }
        catch (Exception ex){ }

        return null;
    }

    private static byte[] GetDeviceFWVersion() {
        // Stays null unless a reply arrives.
        byte[] result = null;
        long start_t = System.currentTimeMillis();

        while (true) {
            if (System.currentTimeMillis() - start_t > 5000) {
                result = null;
                break;
            }

            // Filled by ProcessPacketData for CMD 0x64 and PARA 0x04.
            if(Protocol.SYSTEM_GetDeviceFirmwareVersion != null) {
                result = Protocol.SYSTEM_GetDeviceFirmwareVersion;
                break;
            }
        }

        // Cleared on both exits.
        Protocol.SYSTEM_GetDeviceFirmwareVersion = null;

        return result;
    }

    public static String SysGetDeviceSerialNumber() {
        // Command 100, PARA 5; the reply is read from Protocol.SYSTEM_GetDeviceSerialNumber.
        byte[] buf = new byte[8];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 3);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 5);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(buf);
                // Polls for up to 5 s, then resends once.
                byte[] result = DeviceGetSerialNumber();
                if(result != null)
                    return new String(result, 0, result.length);

                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);
                result = DeviceGetSerialNumber();
                if(result != null)
                    return new String(result, 0, result.length);
                else
                    return null;
            }
        }
        catch (Exception ex){ }

        return null;
    }

    private static byte[] DeviceGetSerialNumber() {
        // Stays null unless a reply arrives.
        byte[] result = null;
        long start_t = System.currentTimeMillis();

        while (true) {
            if (System.currentTimeMillis() - start_t > 5000) {
                result = null;
                break;
            }

            if(Protocol.SYSTEM_GetDeviceSerialNumber != null) {
                result = Protocol.SYSTEM_GetDeviceSerialNumber;
                break;
            }
        }

        // Cleared on both exits.
        Protocol.SYSTEM_GetDeviceSerialNumber = null;

        return result;
    }

    public static Result SysSetButtonLock(boolean isOn) {
        // Command 100, PARA 6, value 1 or 0.
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 6);
            // isOn becomes 1 or 0.
            buf[index++] = (byte) (isOn ? 1: 0);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                // Sends through BTWrite.
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                // 200 ms before the resend.
                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        // Not connected.
        return Result.NotConnected;
    }

    public static Result SysSetMFI(boolean isOn) {
        // Command 100, PARA 7, value 1 or 0.
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 7);
            buf[index++] = (byte) (isOn ? 1: 0);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                // Sends through BTWrite.
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                // The resend follows the failed wait with no pause of its own; only BTWrite's 200
                // ms prefix delay separates the two.
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        return Result.NotConnected;
    }

    public static Result SysSetAutoEXIT(boolean isOn) {
        // Command 100, PARA 8, value 1 or 0.
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 8);
            buf[index++] = (byte) (isOn ? 1: 0);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                // Sends through BTWrite, with one retry after 200 ms.
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        return Result.NotConnected;
    }

    public static Result SysSetPortStatus(boolean isOn) {
        // Command 100, PARA 9, value 1 or 0.
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 9);
            buf[index++] = (byte) (isOn ? 1: 0);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                // Sends through BTWrite, with one retry after 200 ms.
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        return Result.NotConnected;
    }

    public static Result SysSetDisplayFormat(int formatType) {
        // Command 100, PARA 10, with formatType as one byte.
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 10);
            // Only the low 8 bits are sent.
            buf[index++] = (byte) formatType;
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        return Result.NotConnected;
    }

    public static Result SysSetScrolling(boolean isOn) {
        // Command 100, PARA 11, value 1 or 0.
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 11);
            buf[index++] = (byte) (isOn ? 1: 0);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        return Result.NotConnected;
    }

    public static Result SysSetBrightness(int level) {
        // Command 100, PARA 12, with level as one byte.
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 12);
            // Only the low 8 bits are sent.
            buf[index++] = (byte) level;
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        return Result.NotConnected;
    }

    public static int SysGetScannerType() {
        // Command 100, PARA 14. Returns a positive type or -1. Calling it is what sets
        // Protocol.ScannerType, which ScanEnableSymbologies and ScanSetSymbologyOptions need.
        byte[] buf = new byte[8];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 3);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 14);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(buf);

                // GetScannerType polls for up to 3 s.
                int result = GetScannerType();
                // Zero and negative values count as no answer and trigger the resend.
                if (result <= 0) {
                    try { Thread.sleep(200); } catch(InterruptedException ex) { }

                    BTWrite(buf);

                    result = GetScannerType();
                    if (result > 0)
                        return result;
                    else
                        return -1;
                } else
                    return result;
            }
        }
        catch (Exception ex){ }

        // Not connected or an exception.
        return -1;
    }

    private static int GetScannerType() {
        // -1 is returned if nothing positive arrives.
        int result = -1;
        long start_t = System.currentTimeMillis();

        while (true) {
            // Uses a 3 s limit, shorter than the other readers.
            if (System.currentTimeMillis() - start_t > 3000) {
                result = -1;
                break;
            }

            // ProcessPacketData stores the byte at index 7 of the reply here.
            if(Protocol.GetScannerType > 0) {
                result = Protocol.GetScannerType;
                // Caches the type for the symbology setters.
                Protocol.ScannerType = Protocol.GetScannerType;
                break;
            }
        }

        // Set back to -1 for the next query.
        Protocol.GetScannerType = -1;

        return result;
    }

    public static Result SysFactoryReset() {
        // Command 100, PARA 13, no value byte.
        byte[] buf = new byte[8];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 3);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 13);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                // Sends through BTWrite, with one retry after 200 ms.
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        return Result.NotConnected;
    }

    public static Result SysSetLanguage(int language) {
        // Command 100, PARA 15, with language as one byte.
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 15);
            buf[index++] = (byte) language;
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        return Result.NotConnected;
    }

    public static Result SysSetDeviceSerialNumber(String serialNumber) {
        // Sized before the try from the char count, so a null string throws NullPointerException
        // to the caller. Command 106 (0x6A), PARA 1.
        byte[] buf = new byte[serialNumber.length() + 8];
        byte[] value = new byte[serialNumber.length()];
        int index = 0;

        try {
            // Default-charset bytes; the copy below takes as many as the character count.
            byte[] dt = serialNumber.getBytes();
            buf[index++] = 0x02;
            // LL is text length + 3; for example, "SN0001" gives LL 9 and a 14-byte frame.
            buf[index++] = (byte) (Protocol.LL = (byte)(serialNumber.length() + 3));
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 106);
            buf[index++] = (byte) (Protocol.PARA = 1);

            // Text bytes follow PARA, starting at index 6.
            for(int ii = 0; ii < serialNumber.length(); ii++)
                buf[index++] = dt[ii];

            // ETX follows the text.
            buf[index++] = 0x03;

            // index is now the last slot.
            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        return Result.NotConnected;
    }

    public static String SysGetScannerSerialNumber() {
        // Command 106, PARA 2; the reply is read from Protocol.SYSTEM_GetScannerSerialNumber.
        byte[] buf = new byte[8];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 3);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 106);
            buf[index++] = (byte) (Protocol.PARA = 2);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(buf);

                // Polls for up to 5 s, then resends once after 200 ms.
                byte[] result = GetScannerSerialNumber();
                if (result != null)
                    return new String(result, 0, result.length);

                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                }

                BTWrite(buf);

                result = GetScannerSerialNumber();
                if (result != null)
                    return new String(result, 0, result.length);
                else
                    return null;
            }
        }
        catch (Exception ex){ }

        return null;
    }

    private static byte[] GetScannerSerialNumber() {
        // Stays null unless a reply arrives.
        byte[] result = null;
        long start_t = System.currentTimeMillis();

        while (true) {
            if (System.currentTimeMillis() - start_t > 5000) {
                result = null;
                break;
            }

            if(Protocol.SYSTEM_GetScannerSerialNumber != null) {
                result = Protocol.SYSTEM_GetScannerSerialNumber;
                break;
            }
        }

        // Cleared on both exits.
        Protocol.SYSTEM_GetScannerSerialNumber = null;

        return result;
    }

    public static Result SysSetPartNumber(String PartNumber) {
        // Computed before the try, so a null PartNumber throws to the caller. The frame is 8 bytes
        // plus the character count.
        int i = 0;
        int data_length = 6 + 2 + PartNumber.length();

        try {
            // Default-charset bytes.
            byte[] PartNumberBytes = PartNumber.getBytes();

            byte[] Pakage = new byte[data_length];
            byte[] Pakage_Pay = new byte[PartNumber.length()];

            Pakage[0] = 0x02;
            // LL starts at 3 and is raised by the text length at the later assignment; an 8-char
            // part number gives 11.
            Pakage[1] = Protocol.LL = 3;
            // Index 2, the high length byte, keeps the array's default 0.
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x6A;
            Pakage[5] = Protocol.PARA = 0x03;
            // Adds the text length to the base of 3.
            Pakage[1] = Protocol.LL += PartNumber.length();

            // Text bytes start at index 6.
            for (i = 0; i < PartNumber.length(); i++) {
                Pakage[6 + i] = PartNumberBytes[i];
            }
            // ETX follows the text, and the LRC takes the last slot.
            Pakage[6 + PartNumber.length()] = 0x03;
            Pakage[6 + 1 + PartNumber.length()] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                // Sends through BTWrite, with one retry after 200 ms.
                BTWrite(Pakage);
                if (ResponseMSG_5S() == 0) {
                    return Result.Success;
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                BTWrite(Pakage);
                if (ResponseMSG_5S() == 0) {
                    return Result.Success;
                } else {
                    return Result.Fail;
                }
            } else {
                return Result.NotConnected;
            }
        } catch (Exception e) {
            return Result.Fail;
        }
    }

    public static String SysGetPartNumber() {
        // Command 0x6A, PARA 0x04; the reply is read from Protocol.SYSTEM_GetPartNumber.
        int data_length = 6 + 2;

        try {
            byte[] Pakage = new byte[data_length];
            Pakage[0] = 0x02;
            Pakage[1] = Protocol.LL = 3;
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x6A;
            Pakage[5] = Protocol.PARA = 0x04;
            Pakage[6] = 0x03;
            Pakage[7] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(Pakage);

                // Polls for up to 5 s.
                byte[] response = GetPartNumber();
                if (response != null) {
                    return new String(response, 0, response.length);
                } else {
                    // Resends after 200 ms when the first poll returned null.
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }

                    BTWrite(Pakage);

                    response = GetPartNumber();
                    if (response != null) {
                        return new String(response, 0, response.length);
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    private static byte[] GetPartNumber() {
        // Start of the 5 s window.
        long start = System.currentTimeMillis();
        byte[] data = null;
        while (true) {
            // 5 × 1000 ms limit.
            if ((System.currentTimeMillis() - start) > 5 * 1000) {
                break;
            }
            if (Protocol.SYSTEM_GetPartNumber != null) {
                data = Protocol.SYSTEM_GetPartNumber;
                break;
            }
        }
        // Cleared on both exits.
        Protocol.SYSTEM_GetPartNumber = null;
        return data;
    }

    public static Result SysSetBoardSerialNumber(String str) {
        // Same framing as SysSetPartNumber, with PARA 0x05; a null str throws before the try.
        int i = 0;
        int data_length = 6 + 2 + str.length();

        try {
            byte[] strBytes = str.getBytes();

            byte[] Pakage = new byte[data_length];
            byte[] Pakage_Pay = new byte[str.length()];

            Pakage[0] = 0x02;
            // LL starts at 3 and is raised by the text length below.
            Pakage[1] = Protocol.LL = 3;
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x6A;
            Pakage[5] = Protocol.PARA = 0x05;
            // For example, 10 characters give LL 13 and an 18-byte frame.
            Pakage[1] = Protocol.LL += str.length();

            for (i = 0; i < str.length(); i++) {
                Pakage[6 + i] = strBytes[i];
            }
            Pakage[6 + str.length()] = 0x03;
            Pakage[6 + 1 + str.length()] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                // Sends through BTWrite, with one retry after 200 ms.
                BTWrite(Pakage);

                if (ResponseMSG_5S() == 0) {
                    return Result.Success;
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                BTWrite(Pakage);
                if (ResponseMSG_5S() == 0) {
                    return Result.Success;
                } else {
                    return Result.Fail;
                }
            } else {
                return Result.NotConnected;
            }
        } catch (Exception e) {
            return Result.Fail;
        }

    }

    public static String SysGetBoardSerialNumber() {
        // Command 0x6A, PARA 0x06; the reply is read from Protocol.SYSTEM_GetBoardSerialNumber.
        int data_length = 6 + 2;

        try {
            byte[] Pakage = new byte[data_length];
            Pakage[0] = 0x02;
            Pakage[1] = Protocol.LL = 3;
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x6A;
            Pakage[5] = Protocol.PARA = 0x06;
            Pakage[6] = 0x03;
            Pakage[7] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(Pakage);

                // Polls for up to 5 s, then resends once.
                byte[] response = GetBoardSerialNumber();
                if (response != null) {
                    return new String(response, 0, response.length);
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }

                    BTWrite(Pakage);

                    response = GetBoardSerialNumber();
                    if (response != null) {
                        return new String(response, 0, response.length);
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    private static byte[] GetBoardSerialNumber() {
        // Start of the 5 s window.
        long start = System.currentTimeMillis();
        byte[] data = null;
        while (true) {
            if ((System.currentTimeMillis() - start) > 5 * 1000) {
                break;
            }
            if (Protocol.SYSTEM_GetBoardSerialNumber != null) {
                data = Protocol.SYSTEM_GetBoardSerialNumber;
                break;
            }
        }
        // Cleared on both exits.
        Protocol.SYSTEM_GetBoardSerialNumber = null;
        return data;
    }

    public static Result SysSetDeviceSettings(String settings) {
        int i = 0;

        // The length counts hex characters, two per payload byte. A null settings string throws
        // here, before the try.
        int sLength = settings.length();

        // split the payload length into low and high bytes
        int H = 0;
        // For example, 600 characters give 300 bytes, plus 3 makes 303, which splits into H 1 and
        // L 47, so the length field reads 0x012F.
        int L = sLength / 2 + 3;
        // The count is split only when it exceeds 255; smaller counts send H 0. For example,
        // "0A0B" gives 2 bytes and L = 5.
        if (L > 0xFF) {
            H = L / 0x0100;
            L = L - H * 0x100;
        }

        try {
            // An odd-length string makes hexStringToByteArray return null; settingsBytes.length
            // then throws, so the call returns Fail.
            byte[] settingsBytes = hexStringToByteArray(settings);

            // The frame is payload + 8 bytes.
            byte[] Pakage = new byte[settingsBytes.length + 8];

            Pakage[0] = 0x02;
            Pakage[1] = Protocol.LL = (byte) L;
            Pakage[2] = Protocol.HL = (byte) H;
            Pakage[3] = 0x51;
            // Command 0x6C, PARA 0x01.
            Pakage[4] = Protocol.CMD = 0x6C;
            Pakage[5] = Protocol.PARA = 0x01;

            for (i = 0; i < settingsBytes.length; i++) {
                Pakage[6 + i] = settingsBytes[i];
            }
            // i equals the payload length after the loop, so ETX and the LRC take the last two
            // slots.
            Pakage[6 + i] = 0x03;
            Pakage[7 + i] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(Pakage);

                // Waits up to 10 s per attempt.
                if (ResponseMSG_10S() == 0) {
                    return Result.Success;
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                BTWrite(Pakage);
                if (ResponseMSG_10S() == 0) {
                    return Result.Success;
                } else {
                    return Result.Fail;
                }
            }
        } catch (Exception e) {
            return Result.Fail;
        }
        // Only the not-connected case reaches this line, and it returns null instead of a Result
        // value.
        return null;
    }

    public static String SysGetDeviceSettings() {
        // The export reply can be longer than 255 bytes, so ProcessPacketData rebuilds its length
        // from both LL and HL.
        int data_length = 6 + 2;

        try {
            byte[] Pakage = new byte[data_length];
            Pakage[0] = 0x02;
            Pakage[1] = Protocol.LL = 3;
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x6C;
            Pakage[5] = Protocol.PARA = 0x02;
            Pakage[6] = 0x03;
            Pakage[7] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(Pakage);

                // Polls for up to 20 s per attempt.
                byte[] response = GetExportSystemSettings();
                if (response != null) {
                    // Returns lowercase hex, the form SysSetDeviceSettings accepts back.
                    return bytArrayToHex(response);
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }

                    BTWrite(Pakage);

                    response = GetExportSystemSettings();
                    if (response != null) {
                        return bytArrayToHex(response);
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private static byte[] GetExportSystemSettings() {
        // Start of the 20 s window, the longest of the reply polls.
        long start = System.currentTimeMillis();
        byte[] data = null;
        while (true) {
            // 20 × 1000 ms.
            if ((System.currentTimeMillis() - start) > 20 * 1000) {
                break;
            }
            if (Protocol.SYSTEM_GetExportSettings != null) {
                data = Protocol.SYSTEM_GetExportSettings;
                break;
            }
        }
        // Cleared on both exits.
        Protocol.SYSTEM_GetExportSettings = null;
        return data;
    }

    public static Result SysRequestAllScanData() {
        // Command 0x6C, PARA 0x03, sent once with no retry. The matching reply goes through the
        // ProcessPacketData branch that sets Protocol.BatchMode to 1 along with the result byte.
        int data_length = 6 + 2;

        try {
            byte[] Pakage = new byte[data_length];
            Pakage[0] = 0x02;
            Pakage[1] = Protocol.LL = 3;
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x6C;
            Pakage[5] = Protocol.PARA = 0x03;
            Pakage[6] = 0x03;
            Pakage[7] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                // Sends through BTWrite.
                BTWrite(Pakage);

                // A single wait decides the result.
                if (ResponseMSG_5S() == 0) {
                    return Result.Success;
                } else {
                    return Result.Fail;
                }
            } else {
                return Result.NotConnected;
            }
        } catch (Exception e) {
            return Result.Fail;
        }
    }

    public static Result ScanEnableSymbologies(int SymbologiesList) {
        // 12-byte frame: LL 7 counts CMD, PARA, four mask bytes and ETX.
        int data_length = 6 + 2 + 4;
        try {
            byte[] Pakage = new byte[data_length];

            // Four bytes, most significant first.
            byte[] SymbologiesArray = intToByteArray(SymbologiesList);

            byte para;
            // The cached scanner type from SysGetScannerType picks PARA. Any other value,
            // including the -1 left after a failed query, resets the type to -1 and fails without
            // sending.
            switch (Protocol.ScannerType) {
                case 1:
                    para = 0x01;
                    break;
                case 2:
                    para = 0x02;
                    break;
                case 3:
                    para = 0x03;
                    break;
                case 4:
                    para = 0x04;
                    break;
                default:
                    // Reset to -1 so the next call also fails until SysGetScannerType succeeds.
                    Protocol.ScannerType = -1;
                    return Result.Fail;
            }

            // Build Package
            Pakage[0] = 0x02;
            // Command 0x10, PARA equal to the scanner type.
            Pakage[1] = Protocol.LL = 7;
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x10;
            Pakage[5] = Protocol.PARA = para;
            // Mask bytes go out in the order intToByteArray returns them.
            Pakage[6] = SymbologiesArray[0];
            Pakage[7] = SymbologiesArray[1];
            Pakage[8] = SymbologiesArray[2];
            Pakage[9] = SymbologiesArray[3];
            Pakage[10] = 0x03;
            Pakage[11] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(Pakage);

                // Waits up to 20 s per attempt.
                if (ResponseMSG_20S() == 0) {
                    return Result.Success;
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                BTWrite(Pakage);
                if (ResponseMSG_20S() == 0) {
                    return Result.Success;
                } else {
                    return Result.Fail;
                }
            } else {
                return Result.NotConnected;
            }
        } catch (Exception e) {
            return Result.Fail;
        }
    }

    public static Result SE4710EnableSymbologies(int SymbologiesListGroupA, int SymbologiesListGroupB) {
        // 16-byte frame carrying two 32-bit masks. PARA is fixed at 4, and the cached scanner type
        // is not checked.
        int data_length = 6 + 2 + 8;
        try {
            byte[] Pakage = new byte[data_length];

            byte[] SymbologiesArrayA = intToByteArray(SymbologiesListGroupA);
            byte[] SymbologiesArrayB = intToByteArray(SymbologiesListGroupB);

            // Build Package
            Pakage[0] = 0x02;
            // LL 11 counts CMD, PARA, eight mask bytes and ETX.
            Pakage[1] = Protocol.LL = 3 + 8;
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x10;
            // Fixed PARA, independent of Protocol.ScannerType.
            Pakage[5] = Protocol.PARA = 0x04;
            Pakage[6] = SymbologiesArrayA[0];
            Pakage[7] = SymbologiesArrayA[1];
            Pakage[8] = SymbologiesArrayA[2];
            Pakage[9] = SymbologiesArrayA[3];
            // Group B follows group A, each most significant byte first.
            Pakage[10] = SymbologiesArrayB[0];
            Pakage[11] = SymbologiesArrayB[1];
            Pakage[12] = SymbologiesArrayB[2];
            Pakage[13] = SymbologiesArrayB[3];
            Pakage[14] = 0x03;
            Pakage[15] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(Pakage);

                // Waits up to 20 s per attempt.
                if (ResponseMSG_20S() == 0) {
                    return Result.Success;
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                BTWrite(Pakage);
                if (ResponseMSG_20S() == 0) {
                    return Result.Success;
                } else {
                    return Result.Fail;
                }
            } else {
                return Result.NotConnected;
            }
        } catch (Exception e) {
            return Result.Fail;
        }
    }

    public static Result ScanSetSymbologyOptions(int symbology, byte[] options) {
        int i = 0;
        // Declared outside the try so that its value after the copy marks where ETX goes.
        try {
            // options is read inside the try, so a null array returns Fail.
            int data_length = 6 + 2 + options.length;
            byte[] Pakage = new byte[data_length];

            byte command = 0x00;
            // Scanner types 1 to 4 map to commands 0x12, 0x14, 0x16 and 0x18; any other value
            // fails without sending.
            switch (Protocol.ScannerType) {
                case 1:
                    command = 0x12;
                    break;
                case 2:
                    command = 0x14;
                    break;
                case 3:
                    command = 0x16;
                    break;
                case 4:
                    command = 0x18;
                    break;
                default:
                    return Result.Fail;
            }

            // Build Package
            Pakage[0] = 0x02;
            // LL is options + 3; for example, 3 option bytes give LL 6 and an 11-byte frame.
            Pakage[1] = Protocol.LL = (byte) (3 + options.length);
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = command;
            // The symbology number becomes PARA, keeping its low byte only.
            Pakage[5] = Protocol.PARA = (byte) symbology;

            for (i = 0; i < options.length; i++) {
                Pakage[6 + i] = options[i];
            }

            // i equals options.length here, so ETX and the LRC take the last two slots.
            Pakage[6 + i] = 0x03;
            Pakage[7 + i] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
                BTWrite(Pakage);

                // Waits up to 20 s per attempt.
                if (ResponseMSG_20S() == 0) {
                    return Result.Success;
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                BTWrite(Pakage);
                if (ResponseMSG_20S() == 0) {
                    return Result.Success;
                } else {
                    return Result.Fail;
                }
            } else {
                return Result.NotConnected;
            }
        } catch (Exception e) {
            return Result.Fail;
        }
    }

    private static byte[] intToByteArray(int value) {
        // ByteBuffer writes big-endian by default, so 0x01020304 yields {1, 2, 3, 4}.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt(value);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return byteBuffer.array();
    }

    public static void NotiASCII(byte[] data) {
        // Hands the whole raw frame to the handler as message 2, with its length as arg1, then
        // sets the acknowledgement code to 0 and sends an ACK unless mACKEnable is set. The ACK
        // reuses whatever Notification_NID was last stored.
        mHandler.obtainMessage(2, data.length, -1, data).sendToTarget();

        // NotificationACK reads this code when it builds the ACK.
        Protocol.Notification_RC = 0;
        if (!mACKEnable) {
            NotificationACK();
        }
    }

    public static void PacketData(byte[] data) {
        // Used as the copy index in the notification branches.
        int i = 0;
        byte[] Tx_msg = new byte[data.length];

        // Byte 3 separates reply frames (82, 0x52) from notifications (78, 0x4E); anything else is
        // ignored. A frame shorter than 4 bytes throws from this switch to the caller.
        switch (data[3]) {
            case 82:
                try {
                    // Computed before the enable check, although it is used only when checking is
                    // on.
                    byte LRC_C = Protocol.LRCCalculator(data);
                    // When Protocol.LRCCalcEnable is false, the frame is processed without any
                    // check.
                    if (Protocol.LRCCalcEnable) {
                        // The LRC sits at index 4 + length; for a 9-byte reply with LL 4 and HL 0,
                        // that is index 8, the last byte.
                        if (data[4 + data[1] + (data[2] * 256)] == LRC_C) {
                            // Logs the whole frame as lowercase hex before dispatching it.
                            Log.i("PacketData1", "" + bytArrayToHex(data));
                            ProcessPacketData(data);
                        } else
                            mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
                    } else {
                        Log.i("PacketData2", "" + bytArrayToHex(data));
                        ProcessPacketData(data);
                    }
                } catch (Exception e) {
                    // An index error from a short or malformed frame is reported as message 10,
                    // the same as a bad LRC.
                    mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
                }
                break;
            case 78:
                // The notification payload length is LL - 2, leaving out the NID at index 4 and
                // ETX; for example, LL 10 copies 8 bytes from indexes 5 to 12. Notifications get
                // no LRC check, and because this allocation sits outside the per-id try blocks, an
                // LL below 2 throws to the caller.
                Tx_msg = new byte[data[1] - 2];
                // Byte 4 is the notification id; ids 1, 2, 3 and 5 forward their payload as
                // messages 2, 16, 15 and 18.
                switch (data[4]) {
                    case 1:
                        try {
                            // Copies the payload that starts right after the id byte.
                            for (i = 0; i < data[1] - 2; i++) {
                                Tx_msg[i] = data[5 + i];
                            }

                            mHandler.obtainMessage(2, Tx_msg.length, -1, Tx_msg).sendToTarget();

                            // The id and code are stored first because NotificationACK builds its
                            // reply from them.
                            Protocol.Notification_NID = data[4];
                            Protocol.Notification_RC = 0;
                            if (!mACKEnable) {
                                NotificationACK();
                            }
                        } catch (Exception e) {
                            // When the copy fails, ids 1 and 2 post message 10 and send an ACK
                            // with code 1; ids 3 and 5 still post their usual message with the
                            // partial payload.
                            mHandler.obtainMessage(10, Tx_msg.length, -1, Tx_msg).sendToTarget();

                            Protocol.Notification_NID = data[4];
                            Protocol.Notification_RC = 1;
                            if (!mACKEnable) {
                                NotificationACK();
                            }
                        }
                        break;
                    case 2:
                        try {
                            for (i = 0; i < data[1] - 2; i++) {
                                Tx_msg[i] = data[5 + i];
                            }

                            // Id 2 payloads go out as message 16.
                            mHandler.obtainMessage(16, Tx_msg.length, -1, Tx_msg).sendToTarget();

                            Protocol.Notification_NID = data[4];
                            Protocol.Notification_RC = 0;
                            if (!mACKEnable) {
                                NotificationACK();
                            }
                        } catch (Exception e) {
                            mHandler.obtainMessage(10, Tx_msg.length, -1, Tx_msg).sendToTarget();

                            Protocol.Notification_NID = data[4];
                            Protocol.Notification_RC = 1;
                            if (!mACKEnable) {
                                NotificationACK();
                            }
                        }
                        break;
                    case 3:
                        try {
                            for (i = 0; i < data[1] - 2; i++) {
                                Tx_msg[i] = data[5 + i];
                            }

                            // Id 3 payloads go out as message 15.
                            mHandler.obtainMessage(15, Tx_msg.length, -1, Tx_msg).sendToTarget();

                            Protocol.Notification_NID = data[4];
                            Protocol.Notification_RC = 0;
                            if (!mACKEnable) {
                                NotificationACK();
                            }
                        } catch (Exception e) {
                            mHandler.obtainMessage(15, Tx_msg.length, -1, Tx_msg).sendToTarget();

                            Protocol.Notification_NID = data[4];
                            Protocol.Notification_RC = 1;
                            if (!mACKEnable) {
                                NotificationACK();
                            }
                        }
                        break;
                    case 5:
                        try {
                            for (i = 0; i < data[1] - 2; i++) {
                                Tx_msg[i] = data[5 + i];
                            }

                            // Id 5 payloads go out as message 18.
                            mHandler.obtainMessage(18, Tx_msg.length, -1, Tx_msg).sendToTarget();

                            Protocol.Notification_NID = data[4];
                            Protocol.Notification_RC = 0;
                            if (!mACKEnable) {
                                NotificationACK();
                            }
                        } catch (Exception e) {
                            mHandler.obtainMessage(18, Tx_msg.length, -1, Tx_msg).sendToTarget();

                            Protocol.Notification_NID = data[4];
                            Protocol.Notification_RC = 1;
                            if (!mACKEnable) {
                                NotificationACK();
                            }
                        }
                        break;
                    case 4:
                        // Id 4 clears Protocol.BatchMode, undoing the 1 that the
                        // SysRequestAllScanData reply set, and sends no ACK.
                        Protocol.BatchMode = 0;
                        // Posts message 15 with a fixed five-byte payload.
                        mHandler.obtainMessage(15, 5, -1, new byte[]{60, 69, 78, 68, 62}).sendToTarget();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    public static void ProcessPacketData(byte[] mByte){
        // Copy index shared by the branches.
        int i = 0;
        // Replies shorter than 7 bytes lack the CMD, PARA and result byte at indexes 4 to 6, so
        // they are dropped.
        if (mByte == null || mByte.length < 7) {
            return;
        }
        
        // Dispatches on CMD (index 4) plus PARA (index 5). Any pair not listed falls to the final
        // branch, which stores the result byte for the ResponseMSG_* waits.
        if (mByte[5]==0x0B & mByte[4]==0x20) {
            // The payload length is LL - 4, since LL also covers CMD, PARA, the result byte and
            // ETX. payloadFits rejects a negative length or one that runs past the frame; nothing
            // is stored then, and the waiting getter times out.
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	// The payload starts at index 7, after the result byte.
        	byte result[] = new byte[(int)mByte[1]-4];
			for (i = 0; i < ((int)mByte[1])-4; i++) {
				result[i] = mByte[i+7];
			}
			// Setting this field is what ends the poll in BTGetMACAddress.
			Protocol.BLUETOOTH_GetMACAdress = result;
        }
        else if(mByte[5]==0x0C & mByte[4]==0x20) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte result[] = new byte[(int)mByte[1]-4];
			for (i = 0; i < ((int)mByte[1])-4; i++) {
				result[i] = mByte[i+7];
			}
			// Ends the poll in BTGetFWVersion.
			Protocol.BLUETOOTH_GetFirmwareVersion = result;
        }
      //---------get firmware version    
        else if(mByte[5]==0x04 & mByte[4]==0x64) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte result[] = new byte[(int)mByte[1]-4];
			for (i = 0; i < ((int)mByte[1])-4; i++) {
				result[i] = mByte[i+7];
			}
			// Ends the poll in SysGetDeviceFWVersion.
			Protocol.SYSTEM_GetDeviceFirmwareVersion = result;
        }
    //---------get device serial number   
        else if(mByte[5]==0x05 & mByte[4]==0x64) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	 byte[] result = new byte[(int)mByte[1]-4];
             for (i = 0; i < ((int)mByte[1])-4; i++) {
                     result[i] = mByte[i+7];
             }
            // Ends the poll in SysGetDeviceSerialNumber.
            Protocol.SYSTEM_GetDeviceSerialNumber = result;
        }
        else if(mByte[5]==0x02 & mByte[4]==0x6A) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte[] result = new byte[(int)mByte[1]-4];
            for (i = 0; i < ((int)mByte[1])-4; i++) {
                    result[i] = mByte[i+7];
            }
            // Ends the poll in SysGetScannerSerialNumber.
            Protocol.SYSTEM_GetScannerSerialNumber = result;
        }
        else if(mByte[5]==0x04 & mByte[4]==0x6A) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte result[] = new byte[(int)mByte[1]-4];
			for (i = 0; i < ((int)mByte[1])-4; i++) {
				result[i] = mByte[i+7];
			}
			// Ends the poll in SysGetPartNumber.
			Protocol.SYSTEM_GetPartNumber = result;
        }
        else if(mByte[5]==0x06 & mByte[4]==0x6A) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte[] result = new byte[(int)mByte[1]-4];
            for (i = 0; i < ((int)mByte[1])-4; i++) {
                    result[i] = mByte[i+7];
            }
            // Ends the poll in SysGetBoardSerialNumber.
            Protocol.SYSTEM_GetBoardSerialNumber = result;
        }
        else if(mByte[5]==0x02 & mByte[4]==0x6C) {
        		
        	// Export replies can exceed 255 bytes, so the LL byte is read as unsigned.
        	int frameLL = mByte[1];
            if (frameLL < 0) {
                    frameLL += 256;
            }

            // HL adds 256 per unit: HL 1 with an LL byte of 0x2F gives 303, of which 299 bytes are
            // payload.
            int LL = mByte[2]*256 + frameLL;
            if (!payloadFits(mByte, LL-4)) {
                return;
            }
            // Payload length uses the combined 16-bit count.
            byte[] result = new byte[LL-4];
            for (i = 0; i < (LL-4); i++) {
                    result[i] = mByte[i+7];
            }
            // Ends the poll in SysGetDeviceSettings.
            Protocol.SYSTEM_GetExportSettings = result;
           
        }
    //-----------------nfc -----------------------------------------
        else if(mByte[5]==0x03 & mByte[4]==0x40) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte result[] = new byte[(int)mByte[1]-4];
			for (i = 0; i < ((int)mByte[1])-4; i++) {
				result[i] = mByte[i+7];
			}
			// Ends the poll in NFCGetFWVersion.
			Protocol.NFC_GetFirmwareVersion = result;
        }
        
        else if(mByte[5]==0x01 & mByte[4]==0x41) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte result[] = new byte[(int)mByte[1]-4];
			for (i = 0; i < ((int)mByte[1])-4; i++) {
				result[i] = mByte[i+7];
			}
			// Ends the poll in NFCGetDetectInfo.
			Protocol.NFC_DetectInfo = result;
        }
        else if(mByte[5]==0x04 & mByte[4]==0x42) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte result[] = new byte[(int)mByte[1]-4];
			for (i = 0; i < ((int)mByte[1])-4; i++) {
				result[i] = mByte[i+7];
			}
			// Ends the poll in NFCMifareClassicReadBlock.
			Protocol.NFC_ReadBlcok = result;
        }
        else if(mByte[5]==0x05 & mByte[4]==0x42) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte result[] = new byte[(int)mByte[1]-4];
			for (i = 0; i < ((int)mByte[1])-4; i++) {
				result[i] = mByte[i+7];
			}
			// Ends the poll in NFCMifareClassicReadSector.
			Protocol.NFC_ReadSector = result;
        }
        else if(mByte[5]==0x01 & mByte[4]==0x43) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte result[] = new byte[(int)mByte[1]-4];
			for (i = 0; i < ((int)mByte[1])-4; i++) {
				result[i] = mByte[i+7];
			}
			// Ends the poll in NFCTypeADataExchange.
			Protocol.NFC_TypeADataExchange = result;
        }
        else if(mByte[5]==0x01 & mByte[4]==0x44) {
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte result[] = new byte[(int)mByte[1]-4];
			for (i = 0; i < ((int)mByte[1])-4; i++) {
				result[i] = mByte[i+7];
			}
			// Ends the poll in NFCTypeBDataExchange.
			Protocol.NFC_TypeBDataExchange = result;
        }
//-------------------------------------------------------------------        
        else if(mByte[5]==0x0E & mByte[4]==0x64) {
            // The scanner type is the single byte at index 7.
            if (!payloadFits(mByte, 1)) {
                return;
            }
                               
            // GetScannerType accepts this value only when it is positive.
            Protocol.GetScannerType = mByte[7];
        }
//-------------------------------------------------------------------
        else if(mByte[5]==0x01 & mByte[4]==0x60) {
            if (!payloadFits(mByte, 2)) {
                return;
            }
                               
            // The two count bytes are stored raw; SysGetNumberOfStoredBarcodes combines them.
            byte[] result = new byte[2];
            result[0] = mByte[7];
            result[1] = mByte[8];
            // A non-null value ends the poll in GetNumberOfStoredBarcodes.
            Protocol.GetNumberOfBarcodes = result;
        }
        else if(mByte[5]==0x02 & mByte[4]==0x60) {
            if (!payloadFits(mByte, 2)) {
                return;
            }
             byte[] result = new byte[2];
             result[0] = mByte[7];
             result[1] = mByte[8];
             
             // The low byte is made unsigned by adding 256; for example, bytes 0x01 and 0xF4 give
             // 256 + 244 = 500. The high byte is left signed.
             int data1 = 0;
             if(result[1]<0)
            	 data1 = (int)result[1] + 256;
             else
            	 data1 = (int)result[1];

             // Any value other than -1 ends the poll in GetFreeMemoryAvailable.
             Protocol.GetFreeMemoryAvailable = result[0] * 16 * 16 + data1;
        }
        else if(mByte[5]==0x03 & mByte[4]==0x64) {
            if (!payloadFits(mByte, 1)) {
                return;
            }
                               
            // Stores the byte at index 7, read as a signed value; GetBattery accepts only values
            // of 0 or more.
            Protocol.GetBattery = mByte[7];
        }
        else if(mByte[5]==0x03 & mByte[4]==0x6C) {
            // Reply to SysRequestAllScanData: marks batch mode and also releases the waiting
            // setter.
            Protocol.BatchMode = 1;
            // Stores the result byte that ResponseMSG_5S is waiting for.
            Protocol.Response_Result = mByte[6];
        }
        else
                Protocol.Response_Result = mByte[6];
     
    }

    private static boolean payloadFits(byte[] packet, int length) {
        // True when length bytes starting at index 7 fit inside the frame; for example, a 10-byte
        // frame allows up to 3.
        return length >= 0 && length <= packet.length - 7;
    }

    public static void NotificationACK() {
            // 8-byte ACK: 0x41 at index 3, then the notification id, the result code and ETX; LL 3
            // counts those last three.
            byte[] tempcmd = new byte[5 +3];
            tempcmd[0] = (byte) 0x02;
            Protocol.LL = 0x03;
            tempcmd[1] = (byte) Protocol.LL;
            Protocol.HL = (byte) 0x00;
            tempcmd[2] = (byte) Protocol.HL;
            
            // The 0x41 byte marks this frame as an acknowledgement.
            tempcmd[3] = (byte) 0x41;       	
            // The id and code come from the Protocol fields that PacketData or NotiASCII set just
            // before the call.
            tempcmd[4] = (byte) Protocol.Notification_NID;
       
            // Protocol.RC mirrors the code being sent.
            Protocol.RC = (byte) Protocol.Notification_RC;
            tempcmd[5] = (byte)Protocol.RC;
            tempcmd[6] = (byte)0x03;
            tempcmd[7] = (byte)Protocol.LRCCalculator(tempcmd);
            
               // This state check is outside any try, so a link that was never initialised throws
               // to the caller.
               if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
    
                   mBluetoothChatService.write(tempcmd);
                   // Setting the code to -1 marks it as used once the ACK is sent. Nothing is
                   // sent, and the code is kept, when the link is not connected.
                   Protocol.Notification_RC = -1;
                       try {
                        Thread.sleep(200);
                       } catch(InterruptedException e){ }
               }
    }
    
    public static void BarcodeAKCMessage(byte Response){
        // Caller-driven ACK for notification id 1 with a chosen response code; as a side effect it
        // sets Protocol.Notification_NID to 1.
        byte[] tempcmd = new byte[5 +3];
        tempcmd[0]=(byte)0x02;
        Protocol.LL=0x03;
        tempcmd[1]=(byte)Protocol.LL;
        Protocol.HL=0x00;
        tempcmd[2]=(byte)Protocol.HL;
        tempcmd[3]=(byte)0x41;
        // Fixed id 1, the id PacketData posts as message 2.
        Protocol.Notification_NID = 0x01;
        tempcmd[4] = (byte) Protocol.Notification_NID;
        Protocol.RC=Response;
        tempcmd[5] = (byte) Protocol.RC;
        tempcmd[6]=(byte)0x03;
        tempcmd[7]=(byte) Protocol.LRCCalculator(tempcmd);
        
        // Written directly, without the zero-byte prefix, followed by a 200 ms sleep.
        if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
            mBluetoothChatService.write(tempcmd);
            try {
             Thread.sleep(200);
            } catch(InterruptedException e) { }
    }
    }
    
    public static void NFCAKCMessage(byte Response){
        // Caller-driven ACK for notification id 2, the id PacketData posts as message 16.
        byte[] tempcmd = new byte[5 +3];
        tempcmd[0]=(byte)0x02;
        Protocol.LL=0x03;
        tempcmd[1]=(byte)Protocol.LL;
        Protocol.HL=0x00;
        tempcmd[2]=(byte)Protocol.HL;
        tempcmd[3]=(byte)0x41;
        // Fixed id 2.
        Protocol.Notification_NID = 0x02;
        tempcmd[4] = (byte) Protocol.Notification_NID;
        Protocol.RC=Response;
        tempcmd[5] = (byte) Protocol.RC;
        tempcmd[6]=(byte)0x03;
        tempcmd[7]=(byte) Protocol.LRCCalculator(tempcmd);
        
        if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED) {
            mBluetoothChatService.write(tempcmd);
            try {
             Thread.sleep(200);
            } catch(InterruptedException e) { }
    }
    }
    public static int ResponseMSG_1S()
	{
		// Shortest result wait, at 1 s. The logic is the same as in every ResponseMSG_* variant;
		// only the limit differs.
		long start = System.currentTimeMillis();

		boolean isTimeOut = false;

		int res = 0; // 0:failed, 1:success, 2:time out
		while (true)
		{
			long diff = System.currentTimeMillis() - start; // ms

			// Only 0 and 1 end the wait early; any other code leaves the loop spinning until the
			// limit.
			if (diff > 1*1000)
			{
				isTimeOut = true;
				break;
			}

			// A result byte of 0 ends the wait with 0, which the setters in this class treat as
			// success.
			if (Protocol.Response_Result == 0 )
			{
				res = 0;
				break;
			}
			else if(Protocol.Response_Result == 1)
			{
				res = 1;
				break;
			}
		}

		if (isTimeOut == true)
		{
			res =2;
		}


		// A result byte of 1 also posts handler message 7 with no payload.
		if(res == 1)
		{
			Message msg = mHandler.obtainMessage(7);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
			
		}
		// Reset to -1 so the next wait does not see this reply. A result stored before a wait
		// starts is picked up at once.
		Protocol.Response_Result = -1;
		return res;
	}
	
    public static int ResponseMSG_3S()
    {
		// Same loop with a 3 s limit.
		long start = System.currentTimeMillis();
		
        boolean isTimeOut = false;

        int res = 0; // 0:failed, 1:success, 2:time out
        while (true)
        {
            long diff = System.currentTimeMillis() - start; // ms

            if (diff > 3*1000)
            {
                isTimeOut = true;
                break;
            }

            if (Protocol.Response_Result == 0)
            {
                res = 0;
                break;
            }
            else if(Protocol.Response_Result == 1)
            {
                res = 1;
     
                break;
            
            }
        }

        if (isTimeOut == true)
        {
            res =2;
        }
 

        if(res == 1)
        {
        	Message msg = mHandler.obtainMessage(7);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
            
        }
        Protocol.Response_Result = -1;
        return res;
    }
    
    public static int ResponseMSG_4S()
    {
		// Same loop with a 4 s limit.
		long start = System.currentTimeMillis();
		
        boolean isTimeOut = false;

        int res = 0; // 0:failed, 1:success, 2:time out
        while (true)
        {
            long diff = System.currentTimeMillis() - start; // ms

            if (diff > 4*1000)
            {
                isTimeOut = true;
                break;
            }

            if (Protocol.Response_Result == 0)
            {
                res = 0;
                break;
            }
            else if(Protocol.Response_Result == 1)
            {
                res = 1;
     
                break;
            
            }
        }

        if (isTimeOut == true)
        {
            res =2;
        }
 

        if(res == 1)
        {
        	Message msg = mHandler.obtainMessage(7);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
            
        }
        Protocol.Response_Result = -1;
        return res;
    }
    
    /**
     * The wait used by nearly every setter. It is the only synchronized variant, so two threads
     * waiting through it take turns on the class lock; the other waits and the polling getters do
     * not take the lock.
     */
    public static synchronized int ResponseMSG_5S()
    {
       // The limit is measured from entry, after the frame has already been written.
       long start = System.currentTimeMillis();
        
        boolean isTimeOut = false;

        int res = 0; // 0:failed, 1:success, 2:time out
        while (true)
        {
            long diff = System.currentTimeMillis() - start; // ms

            // Spins without sleeping for up to 5000 ms.
            if (diff > 5*1000)
            {
                isTimeOut = true;
                break;
            }

            if (Protocol.Response_Result == 0)
            {
                res = 0;
                break;
            }
            else if(Protocol.Response_Result == 1)
            {
                res = 1;
     
                break;
            
            }
        }

        if (isTimeOut == true)
        {
            res =2;
        }
 

        if(res == 1)
        {
        	Message msg = mHandler.obtainMessage(7);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
            
        }
        // Cleared on every exit, timeout included.
        Protocol.Response_Result = -1;
        
        return res;
    }
    
    public static int ResponseMSG_6S()
    {
        // Same loop with a 6 s limit.
        long start = System.currentTimeMillis();
        
        boolean isTimeOut = false;

        int res = 0; // 0:failed, 1:success, 2:time out
        while (true)
        {
            long diff = System.currentTimeMillis() - start; // ms

            if (diff > 6*1000)
            {
                isTimeOut = true;
                break;
            }

            if (Protocol.Response_Result == 0)
            {
                res = 0;
                break;
            }
            else if(Protocol.Response_Result == 1)
            {
                res = 1;
     
                break;
            
            }
        }

        if (isTimeOut == true)
        {
            res =2;
        }
 

        if(res == 1)
        {
        	Message msg = mHandler.obtainMessage(7);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
            
        }
        Protocol.Response_Result = -1;
        return res;
    }
    
    
    public static int ResponseMSG_10S()
    {
        // Same loop with a 10 s limit; SysSetDeviceSettings uses it.
        long start = System.currentTimeMillis();
        
        boolean isTimeOut = false;

        int res = 0; // 0:failed, 1:success, 2:time out
        while (true)
        {
            long diff = System.currentTimeMillis() - start; // ms

            if (diff > 10*1000)
            {
                isTimeOut = true;
                break;
            }

            if (Protocol.Response_Result == 0)
            {
                res = 0;
                break;
            }
            else if(Protocol.Response_Result == 1)
            {
                res = 1;
     
                break;
            
            }
        }

        if (isTimeOut == true)
        {
            res =2;
        }
 

        if(res == 1)
        {
        	Message msg = mHandler.obtainMessage(7);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
            
        }
        Protocol.Response_Result = -1;
        return res;
    }
    
    public static int ResponseMSG_20S()
    {
        // Same loop with a 20 s limit; the symbology setters use it.
        long start = System.currentTimeMillis();
        
        boolean isTimeOut = false;

        int res = 0; // 0:failed, 1:success, 2:time out
        while (true)
        {
            long diff = System.currentTimeMillis() - start; // ms

            if (diff > 20*1000)
            {
                isTimeOut = true;
                break;
            }

            if (Protocol.Response_Result == 0)
            {
                res = 0;
                break;
            }
            else if(Protocol.Response_Result == 1)
            {
                res = 1;
     
                break;
            
            }
        }

        if (isTimeOut == true)
        {
            res =2;
        }
 

        if(res == 1)
        {
        	Message msg = mHandler.obtainMessage(7);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
            
        }
        Protocol.Response_Result = -1;
        return res;
    }
    
    
    public static int ResponseMSG_60S()
    {
        // Same loop with a 60 s limit.
        long start = System.currentTimeMillis();
        
        boolean isTimeOut = false;

        int res = 0; // 0:failed, 1:success, 2:time out
        while (true)
        {
            long diff = System.currentTimeMillis() - start; // ms

            if (diff > 60*1000)
            {
                isTimeOut = true;
                break;
            }

            if (Protocol.Response_Result == 0)
            {
                res = 0;
                break;
            }
            else if(Protocol.Response_Result == 1)
            {
                res = 1;
     
                break;
            
            }
        }

        if (isTimeOut == true)
        {
            res =2;
        }
 

        if(res == 1)
        {
        	Message msg = mHandler.obtainMessage(7);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
            
        }
        Protocol.Response_Result = -1;
        return res;
    }
    
    public static int ResponseMSG_180S()
    {
        // Same loop with a 180 s limit; SysResetMemory uses it.
        long start = System.currentTimeMillis();
        
        boolean isTimeOut = false;

        int res = 0; // 0:failed, 1:success, 2:time out
        while (true)
        {
            long diff = System.currentTimeMillis() - start; // ms

            if (diff > 180*1000)
            {
                isTimeOut = true;
                break;
            }

            if (Protocol.Response_Result == 0)
            {
                res = 0;
                break;
            }
            else if(Protocol.Response_Result == 1)
            {
                res = 1;
     
                break;
            
            }
        }

        if (isTimeOut == true)
        {
            res =2;
        }
 

        if(res == 1)
        {
        	Message msg = mHandler.obtainMessage(7);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
            
        }
        Protocol.Response_Result = -1;
        return res;
    }

   
    public static int ResponseMSGTEST()
    {
         // The limit is counted in loop passes rather than in time: 30001 passes of grace, then a
         // timeout after another 30001 passes with no reply, so the real duration depends on CPU
         // speed. It posts message 7 for result 1 and message 9 for a timeout.
         boolean isTimeOut = false;

        int res = 0; // 0:failed, 1:success, 2:time out
        boolean flag_isRespond = false;
        // Counts the grace passes before timeoutCount starts increasing.
        int waitCount = 0;
        int timeoutCount = 0;
        
        while (true)
    	{ 
			// Replies are checked on every pass, so one seen during the grace period still ends
			// the loop.
			if (Protocol.Response_Result == 0)
            {
                res = 0;
                flag_isRespond = true;
            }
            else if(Protocol.Response_Result == 1)
            {
                res = 1;
                flag_isRespond = true;
            }
            else if(waitCount <= 30000)
            {
                // initial grace period before the timeout counter starts
                waitCount++;
                // continue skips the timeout check during the grace passes.
                continue;
            }
            // The timeout check comes before the reply check, so a reply seen on the pass where
            // timeoutCount passes 30000 still counts as a timeout.
            if(timeoutCount > 30000)
            {
            	isTimeOut = true;
            	break;
            }
            // A reply ends the loop once it is past the timeout check.
            if(flag_isRespond == true)
            {
            	break;
            }
            timeoutCount++;
    	}
        if (isTimeOut == true)
        {
            res =2;
        }
 

        if(res == 1)
        {
        	Message msg = mHandler.obtainMessage(7);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
            
        }
        else if(res == 2)
        {
        	// Unlike the timed variants, a timeout is reported to the handler as message 9.
        	Message msg = mHandler.obtainMessage(9);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
            
        }
        Protocol.Response_Result = -1;
        return res;
    }
	   
    public static void  BTWrite(byte[] cmd)
    {
    	// Every framed send that goes through here is preceded by NullSendWrite, which adds five
    	// zero bytes and a 200 ms pause.
    	NullSendWrite();
    	mBluetoothChatService.write(cmd);
    }
    
    public static void NullSendWrite() {
		// Java zero-initialises the array, so five 0x00 bytes go out.
		byte[] tempCommand = new byte[5];
		mBluetoothChatService.write(tempCommand);
			try {
				// The 200 ms sleep blocks the caller before the real frame is written.
				Thread.sleep(200);
			} catch(InterruptedException e) { }
    	
	}
    
    public static String byteArrayToHex(byte[] a) {
        // Returns null for null or empty input.
        if(a == null || a.length<=0)   
            return null;        
        StringBuffer sb = new StringBuffer(a.length * 2);    
        for (int i = 0; i < a.length; i++) {    
            // Left-pads with "0" and keeps the last two characters: 0x0A becomes "0a" and 0xFF
            // goes from "0ff" to "ff".
            String hex = "0" + Integer.toHexString(a[i] & 0xFF);    
            sb.append(hex.substring(hex.length() - 2));    
        }    
        return sb.toString();  
    } 
    
    public static String bytesToHex(byte[] bytes) {
        // Uppercase variant. A null array throws here, before the try.
        char[] hexChars = new char[bytes.length * 2];
        try {
            int v;
            for ( int j = 0; j < bytes.length; j++ ) {
                // Masks to 0..255, then takes the high nibble (v >>> 4) and the low nibble; 0xAB
                // gives 'A' and then 'B'.
                v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        } catch (Exception e) {
            return null;
        }
        
    }
    
    private static String asciiToHex(String asciiValue)
    {
        // Appends each char's code in hex without padding, so 'A' (65) gives "41" but a tab (9)
        // gives only "9".
        char[] chars = asciiValue.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++)
        {
            hex.append(Integer.toHexString((int) chars[i]));
        }
        return hex.toString();
    }
    
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        // Two hex characters make one byte, so the output is half the input length.
        byte[] data = new byte[len / 2];
        try {
            for (int i = 0; i < len; i += 2) {
                // The high digit is shifted left by 4: "1F" becomes 0x1F. An odd length fails on
                // the missing last digit and returns null. Character.digit returns -1 for a
                // non-hex character without throwing, and it accepts both upper and lower case.
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                        .digit(s.charAt(i + 1), 16));
            }
        } catch (Exception e) {
            return null;
        }
        return data;
    }
	
}
