package com.SynoLor.PMSyncService;

import android.content.Context;
import android.os.Handler;

// Scanner and device setting commands: each builds a protocol frame, sends it over
// Bluetooth and waits for the reply, retrying once on failure.
public class SendCommand {
	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	public static int ProtocolResult;
	/**
	 * SendCommandInit must set this before any setter runs. While it is null, getState() throws,
	 * the catch turns that into Result.Fail, and nothing is sent.
	 */
	public static BluetoothChatService mBluetoothChatService = null;
    public static Handler mHandler = null;
    public static Context mContext = null;
    public static boolean mACKEnable;
    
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
	 * The short form turns ACK off and Protocol.DateTime on. Both overloads replace the stored
	 * service and handler, so the last call applies to every later command.
	 */
	public static void SendCommandInit(BluetoothChatService mBTService, Handler mHandler){
		mBluetoothChatService = mBTService;
		// The parameter shadows the static field, so the class name is needed; a bare assignment
		// would only reassign the parameter.
		SendCommand.mHandler = mHandler;
		mACKEnable = false;
		Protocol.DateTime = true;
	}
	
	public static void SendCommandInit(BluetoothChatService mBTService, Handler mHandler, boolean mACKEnable, boolean dateTime){
		mBluetoothChatService = mBTService;
		SendCommand.mHandler = mHandler;
		SendCommand.mACKEnable = mACKEnable;
		Protocol.DateTime = dateTime;
	}
	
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
			
		try
		{
			// When false, Msg[6] keeps the template's 0, so only true needs a write.
			if(Beep)
				Msg[6] = 01;
			
			// Length (low byte)
			Protocol.LL = 4;															
			// LL counts 0x51, CMD, PARA and the single value byte, which makes 4. Every fixed-size
			// frame here uses 4 with HL 0.
			Msg[1] = Protocol.LL;
		
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;
			
			// CMD Type
			Protocol.CMD = 28;
			// All scan settings share CMD 28, so in these frames PARA alone tells the settings
			// apart.
			Msg[4] = Protocol.CMD;				
				
			// ScanSetting Para
			Protocol.PARA = 1;									
			// Every byte, the value included, must be in place before the LRC is computed, because
			// LRCCalculator is given the whole frame. Any byte changed afterwards needs a new LRC.
			Msg[5] = Protocol.PARA;	
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == 3)
			{	
			 	
				// This is reached only when getState() returns 3. Every other state returns
				// NotConnected without writing anything.
				BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	// A result of 0 is the only success. Any other value leads to exactly one resend
			 	// of the same frame.
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		try
			 		{
				 		// The frame is not rebuilt, so the resend is byte-for-byte identical, LRC
				 		// included. An interrupt only shortens the 200 ms pause, and the resend
				 		// still happens.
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
                	 	// After the second failed reply there is no further attempt.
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

			// This also catches the NullPointerException thrown when SendCommandInit has not been
			// called, along with any exception from the write or the reply wait. All of these are
			// reported as Fail.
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
		try
		{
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
			Msg[5] = Protocol.PARA;	
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
		
			if(mBluetoothChatService.getState() == 3)
	    	{	
			 	
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {	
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
		// Only the low 8 bits of Vibrator reach the device, so 300 is sent as 44 and -1 as 0xFF.
		return SysSetVibratorSuccess(Vibrator);
	}
	
	/**
	 * This is also reached through SysSetScanSuccessVibration, and both names send the same frame
	 * with PARA 3.
	 */
	public static Result SysSetVibratorSuccess(int Vibrator)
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
			Protocol.PARA = 3;									
			Msg[5] = Protocol.PARA;	
			
			// Vibrator
			Msg[6] = (byte)Vibrator;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand

			if(mBluetoothChatService.getState() == 3)
	    	{	
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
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
		// This sends the same frame shape as the success vibration, but with PARA 18; the value is
		// cut to its low 8 bits.
		return SysSetVibratorFail(Vibrator);
	}
	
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
			// PARA 18 rather than 3 is the only byte that separates this frame from the success
			// vibration frame apart from the value and LRC.
			Msg[5] = Protocol.PARA;	
			
			// Vibrator
			Msg[6] = (byte)Vibrator;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
		
			if(mBluetoothChatService.getState() == 3)
	    	{	

			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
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
	 *  Description:Trigger timeout <br>
	 *  Category:Scan setting <br>
	 * @param Timeout - timeout value, sent as one byte
	 * 
	 */
	public static Result ScanSetTriggerTimeout(int Timeout)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// Timeout is cast to one byte, so values above 255 wrap: 256 is sent as 0 and 260 as 4.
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
			Msg[5] = Protocol.PARA;	
			
			// Timeout
			Msg[6] = (byte)Timeout;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
		
			if(mBluetoothChatService.getState() == 3)
	    	{	

			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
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
	 *  Description:AutoScan <br>
	 *  Category:Scan setting <br>
	 * @param autoScan - Turn on: true/Turn off: false
	 * 
	 */
	public static Result ScanEnableAutoScan(boolean autoScan)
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
			Protocol.PARA = 5;									
			Msg[5] = Protocol.PARA;	
			
			// AutoScan on/off
			Msg[6] = (byte)((autoScan == true ) ? 0x01 : 0x00);
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand

			if(mBluetoothChatService.getState() == 3)
	    	{	

			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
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
	 *  Description:AutoScanTimeInterval <br>
	 *  Category:Scan setting <br>
	 * @param timeInterval - interval value, sent as one byte
	 * 
	 */
	public static Result ScanSetAutoScanTimeInterval(int timeInterval)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		
		// timeInterval keeps only its low 8 bits on the wire, so 256 is sent as 0.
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
			Msg[5] = Protocol.PARA;	
			
			// Time interval
			Msg[6] = (byte)(timeInterval);
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
			
			if(mBluetoothChatService.getState() == 3)
	    	{	
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                {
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
		// PowerSaveMode is cut to one byte like the other int setters, so 257 is sent as 1.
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
			Msg[5] = Protocol.PARA;	
			
			// Power save mode
			Msg[6] = (byte)PowerSaveMode;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand

			if(mBluetoothChatService.getState() == 3)
	    	{	

				BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                {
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
		// PowerSaveTimeout is cut to its low 8 bits before sending.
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
			Msg[5] = Protocol.PARA;	
			
			// Power save timeout
			Msg[6] = (byte)PowerSaveTimeout;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand

			if(mBluetoothChatService.getState() == 3)
	    	{	
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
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
		// Terminator is sent as a single byte, so only its low 8 bits matter.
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
			Msg[5] = Protocol.PARA;	
			
			// Terminator
			Msg[6] = (byte)Terminator;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == 3)
	    	{	
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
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
		// Only 1 or 0 are sent for this setting, matching the boolean.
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
			Msg[5] = Protocol.PARA;	
			
			// Barcode ID on/off
			Msg[6] = (byte)((BarEnable == true ) ? 0x01 : 0x00);
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
		
			if(mBluetoothChatService.getState() == 3)
	    	{	
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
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
		int i = 0;
		try
		{
			int PrefixLength;
			byte[] Prefix = null;
			boolean isNoBarcode = false;
		
			// Null and empty are treated alike. Both send one 0x00 value byte with LL 4, the same
			// 9-byte shape as the fixed-size setters.
			if (strPrefix == null || strPrefix.length() == 0)
			{
				// No prefix: send a single 0x00 byte
				PrefixLength = 1;
				isNoBarcode = true;
			}
			else
			{
				Prefix = strPrefix.getBytes();
				PrefixLength = strPrefix.length();
			}
			
			// Eight fixed bytes surround the text: STX, LL, HL, 0x51, CMD and PARA before it, and
			// ETX and LRC after it.
			byte[] Msg = new byte[PrefixLength +8];	
	
			// STX
			Msg[0] = 2;
		
			// Length (low byte)
			PrefixLength = PrefixLength+3;
			// The length counts the 0x51 byte, CMD and PARA plus the text, hence the +3. For "ABC"
			// it is 6, and the frame is 3 + 8 = 11 bytes: STX, LL, HL, 0x51, CMD, PARA, three text
			// bytes, ETX, LRC. HL stays 0, so only the low byte carries the length, and past 252
			// text bytes the byte cast wraps.
			Protocol.LL = (byte)PrefixLength;															
			Msg[1] = Protocol.LL;
	
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;

			Msg[3] = 81;
		
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
			
			// ScanSetting Para
			Protocol.PARA = 11;									
			Msg[5] = Protocol.PARA;	
		
			if(isNoBarcode == false)
			{	
				// PrefixLength now includes the +3, so subtracting 3 gives the text count again. i
				// is declared outside the loop because, when the loop ends, it equals that count
				// and places ETX right after the text.
				for (i = 0; i < PrefixLength-3; i++)
				{	
					Msg[i+6] = Prefix[i];
				}
		
				// ETX
				Msg[i+6] = 3;
				// For n text bytes the LRC goes in index n + 7, the last slot of the n + 8 array.
				// It is computed only after ETX is written, since the whole frame is passed in.
				Msg[i+7] = Protocol.LRCCalculator(Msg);
			}		
			else
			{
				// With no text, 0x00 takes the value slot, and ETX and LRC sit at the fixed
				// positions 7 and 8.
				Msg[6] = 0x00;		
				// ETX
				Msg[7] = 3;
				Msg[8] = Protocol.LRCCalculator(Msg);		
			}			
			
			
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == 3)
	    	{	
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {            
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
		int i = 0;
		try
		{
			int SuffixLength;
			byte[] Suffix = null;
			boolean isNoBarcode= false;
	
			// Null and empty both send a single 0x00 value byte, so the frame keeps the fixed
			// 9-byte shape.
			if (strSuffix == null || strSuffix.length() == 0)
			{
				// No suffix: send a single 0x00 byte
				SuffixLength = 1;
				isNoBarcode = true;
			}
			else
			{
				Suffix = strSuffix.getBytes();
				SuffixLength = strSuffix.length();
			}
				
			// The array is sized from the text count plus the eight framing bytes.
			byte[] Msg = new byte[SuffixLength +8];
	
			// STX
			Msg[0] = 2;
		
			// Length (low byte)
			SuffixLength = SuffixLength+3;
			// Same rule as the prefix: the text plus 0x51, CMD and PARA. For "\r\n" it is 5,
			// giving a 10-byte frame. HL stays 0, so past 252 text bytes the byte cast wraps.
			Protocol.LL = (byte)SuffixLength;		
			Msg[1] = Protocol.LL;
	
			// Length (high byte)
			Protocol.HL = 0;															
			Msg[2] = Protocol.HL;

			Msg[3] = 81;
		
			// CMD Type
			Protocol.CMD = 28;
			Msg[4] = Protocol.CMD;				
			
			// ScanSetting Para
			Protocol.PARA = 12;									
			Msg[5] = Protocol.PARA;	

			if(isNoBarcode == false)
			{
				// SuffixLength holds the +3 here, so subtracting 3 gives the text count. i
				// survives the loop to place ETX and the LRC right after the text.
				for (i = 0; i < SuffixLength-3; i++)		
				{
					Msg[i+6] = Suffix[i];
				}
		
				// ETX
				Msg[i+6] = 3;
				// The LRC fills the last slot and is computed only after ETX is in place.
				Msg[i+7] = Protocol.LRCCalculator(Msg);
			}
			else
			{
				Msg[6] = 0x00;		
				// ETX
				Msg[7] = 3;
				Msg[8] = Protocol.LRCCalculator(Msg);
			}
	
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == 3)
	    	{	
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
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
		// Level keeps only its low 8 bits on the wire.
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
			Msg[5] = Protocol.PARA;	
			
			// Security level
			Msg[6] = (byte)(Level);
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand

			if(mBluetoothChatService.getState() == 3)
	    	{	
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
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
		// InverseEnable is sent as one byte, so values above 255 wrap.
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
			Msg[5] = Protocol.PARA;	
			
			// Inverse setting
			Msg[6] = (byte)InverseEnable;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == 3)
	    	{	
				BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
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
		// ScanSetLock sends true as 0 and false as 1, so this flag is the opposite of the byte
		// that goes on the wire.
		return ScanSetLock(enable);
	}
	
	/**
	 * true becomes 0 and false becomes 1 before the frame is built, which is the reverse of the
	 * boolean setters above.
	 */
	public static Result ScanSetLock(boolean enable)
	{
		// STX, length low, length high, 0x51, CMD, PARA, value, ETX, LRC
		byte[] Msg = {2, 0, 0, 81, 0, 0, 0, 3, 0};
		// The device expects 0 for enabled and 1 for locked
		int intEnable = (enable == true) ? 0x00 : 0x01 ;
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
			Msg[5] = Protocol.PARA;	
			
			// Lock state
			Msg[6] = (byte)intEnable;
				
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);	
			
		
			// check Bluetooth state, Send Comand
			if(mBluetoothChatService.getState() == 3)
	    	{	
				// Unlike the other setters, this one sends through NullSendWrite followed by a
				// direct write and a 50 ms pause, not through BTWrite. The resend below repeats
				// the same three steps in the same order, so change both places together.
				NullSendWrite();
				mBluetoothChatService.write(Msg);
				try
				{
					// The 50 ms pause comes after the direct write and before the reply wait. An
					// interrupt only cuts it short, and the reply wait still runs.
					Thread.sleep(50);
				}
				catch(InterruptedException e)
				{
				}	
				int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
			 		try
			 		{
				 		Thread.sleep(200);
			 		}
			 		catch(InterruptedException e)
			 		{
			 		}
			 		
			 		// The resend sends the same frame again with NullSendWrite, write and the 50
			 		// ms pause, exactly as in the first attempt.
			 		NullSendWrite();
			 		mBluetoothChatService.write(Msg);
			 		try
					{
						Thread.sleep(50);
					}
					catch(InterruptedException e)
					{						
					}
			 		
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
		// Level is cut to one byte, so 258 is sent as 2.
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
			Msg[5] = Protocol.PARA;	
			
			// Redundancy level
			Msg[6] = (byte)Level;
			
			//LRC Calculation		
			Msg[8] = Protocol.LRCCalculator(Msg);
		
			// check Bluetooth state, Send Comand
	
			if(mBluetoothChatService.getState() == 3)
	    	{	
			 	BTWrite(Msg);
			 	int result = ResponseMSG_5S();
			 	if(result == 0)
			 		return Result.Success;
			 	else
                 {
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
			return Result.Fail;
		}
	}
	
}
