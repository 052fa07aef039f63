package com.SynoLor.PMSyncService;

/**
 * Builds fixed-layout command frames, sends them through mBluetoothChatService and blocks the
 * calling thread until a reply or a timeout. Every call writes the same static fields in Protocol,
 * so only one command should be outstanding at a time.
 */
public class SendCommand {

    /**
     * Must be assigned before any method here is called. If it is null, the NullPointerException
     * is caught and the call returns null or Result.Fail, not NotConnected.
     */
    public static BluetoothChatService mBluetoothChatService;

	/**
	 * Sends an 8-byte query (CMD 0x20, PARA 0x0C, no data byte) and returns the reply bytes as a
	 * String. Returns null when the state is not 3, when both tries time out, or on any exception.
	 * The worst case blocks for about 5000 + 200 + 5000 = 10200 ms.
	 */
	public static String BTGetFWVersion()
	{
		byte readCommand[] = new byte[9];
		
		try
		{
			// Frame layout: STX 0x2, LL, HL, 0x51, CMD, PARA, an optional data byte, ETX 0x3, then
			// the LRC.
			readCommand[0] = 0x2;
			// Each Protocol field is set to the same value as its frame byte. Keep each pair in
			// step when changing a command.
			Protocol.LL = 0x3;
			readCommand[1] = 0x3;
			Protocol.HL = 0x0;
			readCommand[2] = 0x0;
			readCommand[3] = 0x51;
			Protocol.CMD = 0x20;
			readCommand[4] = 0x20;
			Protocol.PARA = 0x0C;
			readCommand[5] = 0x0C;
			// The LRC is computed from the array, so it must come after every other byte is set.
			// Any byte written later would not be covered by it.
			readCommand[6] = 0x3;
	
			//LRC is include STX (start).
			readCommand[7] = Protocol.LRCCalculator(readCommand);
			
			// Any state other than 3 returns at once, without sending anything.
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return null;

      		// The first wait. A null here means no reply within 5000 ms.
      		byte[] returnMessage = GetFWVersion();
            if(returnMessage == null)
            {
            	// An interrupt only shortens this pause. The resend still happens.
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
            	
    	        // Resends the identical frame once. There is no third try.
    	        BTWrite(readCommand);     
    	        
            	returnMessage = GetFWVersion();
            	if(returnMessage == null)
            		return null;
            }
           
	        // Decodes with the platform default charset. An empty reply gives "", not null.
	        String s = new String(returnMessage,0, returnMessage.length);
	        return s;
		}
		catch(Exception ex)
		{
		}
		
		// Reached only when an exception was caught above.
		return null;
	}
	
	// Waits up to 5 seconds for the Bluetooth firmware version reply.
	private static byte[] GetFWVersion() 
	{
		byte[] returnMessage = null;
		// The deadline is measured from this call, not from when the frame was written.
		long startTime = System.currentTimeMillis();

		// Re-checks without pausing until the field becomes non-null or more than 5000 ms have
		// passed.
		while(true)
		{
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

		// Cleared on both the reply path and the timeout path, so the next call waits for a new
		// reply instead of reusing this one.
		Protocol.BLUETOOTH_GetFirmwareVersion = null; 
		return returnMessage;
	}
	
	/**
	 * Sends CMD 0x20, PARA 0x0D with one data byte. Returns NotConnected without sending when the
	 * state is not 3. Returns Success if either try gets 0, and Fail otherwise.
	 */
	public static Result BTSetWakeupNULLs(boolean isEnalbed)
	{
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
			// true is sent as 1 and false as 0. No other value is possible.
			if(isEnalbed)
				readCommand[6] = (byte)0x1;
			else
				readCommand[6] = (byte)0x0;

			readCommand[7] = 0x3;
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		// Only 0 counts as success. Any other value leads to one resend after 200 ms.
      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
    	        // Resends the same bytes, LRC included. Nothing is rebuilt.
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
			// Any exception gives Fail, even one thrown before the state check.
			return Result.Fail;
		}
	}
	
	/**
	 * Same flow as BTSetWakeupNULLs, with PARA 0x0E.
	 */
	public static Result BTSetConnectAlert(boolean isEnalbed)
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
	
	/**
	 * Same flow as BTSetWakeupNULLs, with PARA 0x0F.
	 */
	public static Result BTSetBTToggle(boolean isEnalbed)
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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

	/**
	 * Same flow as BTSetWakeupNULLs, with PARA 0x10.
	 */
	public static Result BTSetDisconnectButton(boolean isEnalbed)
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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

	/**
	 * Same flow as BTSetWakeupNULLs, with PARA 0x11, but the data byte comes from an int.
	 */
	public static Result BTSetHIDAutolock(int autolock)
	{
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
			// The cast keeps only the low 8 bits. For example, 300 (0x12C) is sent as 44 (0x2C),
			// and -1 as 0xFF. Range checks, if any, must happen before the call.
			readCommand[6] = (byte)autolock;
			readCommand[7] = 0x3;
			
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
    				return SendCommand.Result.Fail;
    			}
			}
		}
		catch(Exception ex)
		{
			return Result.Fail;
		}
	}
	
	/**
	 * Same flow as BTSetHIDAutolock, with PARA 0x12.
	 */
	public static Result BTSetHIDKeyboard(int keyboard)
	{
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
			// Truncated to the low 8 bits, as in BTSetHIDAutolock.
			readCommand[6] = (byte)keyboard;
			readCommand[7] = 0x3;
			
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
	
	/**
	 * Same flow as BTSetHIDAutolock, with PARA 0x13.
	 */
	public static Result BTSetHIDDelayInitial(int delay)
	{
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
			// Values above 255 wrap. For example, 256 is sent as 0.
			readCommand[6] = (byte)delay;
			readCommand[7] = 0x3;
			
			//LRC is include STX (start).
			readCommand[8] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
	
	/**
	 * Same flow as BTSetHIDAutolock, with PARA 0x14.
	 */
	public static Result BTSetHIDDelayIntercharacter(int delay)
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
	
	/**
	 * Same flow as BTSetHIDAutolock, with PARA 0x15.
	 */
	public static Result BTSetHIDControlCharacter(int control)
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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

	/**
	 * Same flow as BTSetHIDAutolock, with CMD 0x22 and PARA 0x01.
	 */
	public static Result BTSetPower(int power)
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
	
	/**
	 * Sends CMD 0x22, PARA 0x02 with no data byte. ETX sits at index 6 and the LRC at index 7 of
	 * the 8-byte frame. Results are as in BTSetWakeupNULLs.
	 */
	public static Result BTSetPairing()
	{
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
			readCommand[6] = 0x3;
			//LRC is include STX (start).
			readCommand[7] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
	
	/**
	 * Same frame shape as BTSetPairing, with PARA 0x03.
	 */
	public static Result BTSetDiscovering()
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
	
	/**
	 * Same frame shape as BTSetPairing, with PARA 0x04.
	 */
	public static Result BTSetConnectingto()
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
	
	/**
	 * Filled like BTSetPairing, with PARA 0x05.
	 */
	public static Result BTSetHIDSync()
	{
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
			Protocol.PARA = 0x05;
			readCommand[5] = 0x05;
			readCommand[6] = 0x3;
			//LRC is include STX (start).
			readCommand[7] = Protocol.LRCCalculator(readCommand);
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
	
	/**
	 * Same flow as BTSetHIDAutolock, with CMD 0x30 and PARA 0x01. The mode is truncated to the low
	 * 8 bits.
	 */
	public static Result USBSetMode(int mode)
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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

	/**
	 * Same flow as BTSetHIDAutolock, with CMD 0x40 and PARA 0x01. The power value is truncated to
	 * the low 8 bits.
	 */
	public static Result NFCSetPower(int power)
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
	
	/**
	 * Same flow as BTSetHIDAutolock, with CMD 0x40 and PARA 0x02. The type is truncated to the low
	 * 8 bits.
	 */
	public static Result NFCEnableTagType(int type)
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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
	
	/**
	 * Same flow as BTGetFWVersion, with CMD 0x40 and PARA 0x03. The reply is read from
	 * Protocol.NFC_GetFirmwareVersion instead. It returns null on the same conditions and can also
	 * block for about 10200 ms.
	 */
	public static String NFCGetFWVersion()
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return null;

      		// Waits up to 5000 ms. A null here triggers one pause and one resend.
      		byte[] returnMessage = NFCFWVersion();
            if(returnMessage == null)
            {
            	try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					
				}
            	
    	        BTWrite(readCommand);            	
            	returnMessage = NFCFWVersion();
            	if(returnMessage == null)
            		return null;
            }
           
	        // Platform default charset. An empty reply gives "".
	        String s = new String(returnMessage,0, returnMessage.length);
	        return s;
		}
		catch(Exception ex)
		{
		}

		return null;
	}
	
	// Waits up to 5 seconds for the NFC firmware version reply.
	private static byte[] NFCFWVersion() 
	{
		byte[] returnMessage = null;
		long startTime = System.currentTimeMillis();

		while(true)
		{
			// Same 5000 ms deadline as GetFWVersion, counted from this call.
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

		// Cleared on both paths, so a later call cannot pick up this reply.
		Protocol.NFC_GetFirmwareVersion = null;
		return returnMessage;
	}
	
	/**
	 * Same flow as BTSetWakeupNULLs, with CMD 0x40 and PARA 0x04.
	 */
	public static Result NFCEnableAutoDetect(boolean isEnalbed)
	{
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
			
			if(mBluetoothChatService.getState() == 3)
			{
				BTWrite(readCommand);
			}
			else
				return SendCommand.Result.NotConnected;

      		int returnMessage = ResponseMSG_5S();

			if(returnMessage == 0)
				return SendCommand.Result.Success;
			else
			{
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

}
