package com.SynoLor.PMSyncService;

/**
 * Static helpers that build one fixed-size command frame, send it over the shared connection and
 * map the reply to a Result. Every setter follows the same pattern. To add a setting, copy a
 * method and change CMD, PARA and the value byte. Keep LL at 4 when one value byte is sent and at
 * 3 when none is.
 */
public class SendCommand {
	/**
	 * Must be assigned before any method here is called. If it is null, getState throws, the catch
	 * turns that into Result.Fail (or null for the MAC query), and NotConnected is never returned.
	 */
	public static BluetoothChatService mBluetoothChatService;
	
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
		// Frame layout: 2, LL, HL, 81, CMD, PARA, value, 3, LRC. For example, Level 3 gives 2, 4,
		// 0, 81, 28, 17, 3, 3, then the LRC byte.
		byte[] stringframe = new byte[9];
		try
		{
			stringframe[0]=2;
			// LL counts the four bytes from 81 through the value byte. Protocol.LL, HL, CMD and
			// PARA are static fields, so each call leaves them holding the values of the last
			// frame built.
			Protocol.LL= 4;
			stringframe[1]=Protocol.LL;
			Protocol.HL= 0;
			stringframe[2]=Protocol.HL;
			stringframe[3]=81;
			Protocol.CMD = 28;
			stringframe[4]=Protocol.CMD;
			Protocol.PARA = 17;
			stringframe[5]=Protocol.PARA;
			// Only the low 8 bits are sent. For example, 300 is sent as 44 and -1 as 255.
			stringframe[6]=(byte)Level;
			stringframe[7]=3;
			// Must run last, after every other byte is set, because it reads the frame. Index 8 is
			// still 0 when the frame is passed in.
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			// The frame is built before the state check, so a disconnected device costs no write
			// and returns NotConnected.
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				
				BTWrite(stringframe);
				// Only a zero reply counts as success. Any other value triggers exactly one
				// resend.
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
					try {
						// Pauses 200 ms, then resends the identical frame. An interrupt during the
						// pause is ignored and the resend still goes out, so each call writes at
						// most twice.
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
			// Any exception, including one thrown by BTWrite or the response wait, is reported as
			// Fail rather than thrown.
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
		// Same frame, reply check and single retry as ScanSetSecurityLevel, with CMD 28 and PARA
		// 19. The value byte is 1 for true and 0 for false.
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
			stringframe[6]=(byte)(Enable?1:0);
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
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
	* ScanSetScanAngle<br>
	* Set Scan Angle<br>
	* @param ScanAngle is the scan angle setting value.
	* @return Result.Success is Set Scan Angle successful.
	*		  <br/> Result.Fail is the Scan engine return error code not 0 or  others exception occurred.
	*		  <br/> Result.NotConnected is device not connected to BlueTooth device.
	*/
	public static Result ScanSetScanAngle(int ScanAngle){
		// Same as ScanSetSecurityLevel with PARA 20. ScanAngle is cast to a byte, so values
		// outside 0..255 wrap.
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
			stringframe[6]=(byte)ScanAngle;
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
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
			// Same pattern with CMD 28 and PARA 21. Sends 1 to enable and 0 to disable.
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
				stringframe[6]=(byte)(Enable?1:0);
				stringframe[7]=3;
				stringframe[8]=Protocol.LRCCalculator(stringframe);
				if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
					
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else {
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
		// CMD 30 group, PARA 1. Store is cast to a byte, so only its low 8 bits reach the device.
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
			Protocol.PARA = 1;
			stringframe[5]=Protocol.PARA;
			stringframe[6]=(byte)Store;
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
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
		// CMD 30, PARA 2. Format is cast to a byte, so only its low 8 bits are sent.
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
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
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
			// CMD 30, PARA 3. The boolean is sent as 1 or 0.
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
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else {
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
		// CMD 30, PARA 4. The boolean is sent as 1 or 0.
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
			stringframe[6]=(byte)(CheckDuplicate?1:0);
			stringframe[7]=3;
			stringframe[8]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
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
		// This frame has no value byte, so it is 8 bytes long and LL drops to 3, counting 81, CMD
		// and PARA. The end marker moves to index 6 and the LRC to index 7. Reusing 9-byte indices
		// here would leave a zero byte inside the frame.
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
			stringframe[6]=3;
			// The LRC goes in the last slot, index 7, once index 6 holds the end marker.
			stringframe[7]=Protocol.LRCCalculator(stringframe);
			if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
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
		// CMD 32 group, PARA 1. Mode is cast to a byte.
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
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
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
		// CMD 32, PARA 2. Mode is cast to a byte, so values above 255 wrap.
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
				BTWrite(stringframe);
				if(ResponseMSG_5S()==0){
					return Result.Success;
				}
				else {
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
			// CMD 32, PARA 3. The boolean is sent as 1 or 0.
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
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else {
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
			// CMD 32, PARA 4. The boolean is sent as 1 or 0.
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
				stringframe[6]=(byte)(Enable?1:0);
				stringframe[7]=3;
				stringframe[8]=Protocol.LRCCalculator(stringframe);
				if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
					BTWrite(stringframe);
					if(ResponseMSG_5S()==0){
						return Result.Success;
					}
					else {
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
				// CMD 32, PARA 5. The boolean is sent as 1 or 0.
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
					stringframe[6]=(byte)(Enable?1:0);
					stringframe[7]=3;
					stringframe[8]=Protocol.LRCCalculator(stringframe);
					if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
						BTWrite(stringframe);
						if(ResponseMSG_5S()==0){
							return Result.Success;
						}
						else {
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
					// CMD 32, PARA 6. Time is cast to a byte, so only 0..255 arrive unchanged. For
					// example, 256 is sent as 0.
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
							BTWrite(stringframe);
							if(ResponseMSG_5S()==0){
								return Result.Success;
							}
							else {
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
						// CMD 32, PARA 7. The boolean is sent as 1 or 0.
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
							stringframe[6]=(byte)(Enable?1:0);
							stringframe[7]=3;
							stringframe[8]=Protocol.LRCCalculator(stringframe);
							if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
								BTWrite(stringframe);
								if(ResponseMSG_5S()==0){
									return Result.Success;
								}
								else {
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
							// CMD 32, PARA 8. The boolean is sent as 1 or 0.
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
								stringframe[6]=(byte)(Enable?1:0);
								stringframe[7]=3;
								stringframe[8]=Protocol.LRCCalculator(stringframe);
								if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
									BTWrite(stringframe);
									if(ResponseMSG_5S()==0){
										return Result.Success;
									}
									else {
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
								// CMD 32, PARA 9. Time is cast to a byte, so values above 255
								// wrap.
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
										BTWrite(stringframe);
										if(ResponseMSG_5S()==0){
											return Result.Success;
										}
										else {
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
									// CMD 32, PARA 10. The boolean is sent as 1 or 0.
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
										stringframe[6]=(byte)(Enable?1:0);
										stringframe[7]=3;
										stringframe[8]=Protocol.LRCCalculator(stringframe);
										if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
											BTWrite(stringframe);
											if(ResponseMSG_5S()==0){
												return Result.Success;
											}
											else {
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
					// Query with no value byte, so it uses the 8-byte layout with LL 3. Returns
					// null in three cases: when not connected, when any exception occurs, and when
					// both tries time out. Unlike the setters, success depends on a returned
					// payload, not on a zero reply code.
					int Length=0;
					byte MACAdress[];
					byte[] stringframe = new byte[8];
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
						// The LRC is at index 7 because this frame has no value byte.
						stringframe[7]=Protocol.LRCCalculator(stringframe);
						if(mBluetoothChatService.getState() == BluetoothChatService.STATE_CONNECTED){
							BTWrite(stringframe);
							// Blocks for up to 5000 ms. With one retry and the 200 ms pause, a
							// silent device holds the caller for roughly 10.2 seconds.
							MACAdress=GetMACAddress();
							if(MACAdress == null){
								// An interrupt is ignored here too, and the request is resent
								// once.
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
								}
								BTWrite(stringframe);
								MACAdress=GetMACAddress();
								if(MACAdress==null)
									return StringMAC;
								else{
									Length=MACAdress.length;
									// The whole array becomes the string, decoded with the
									// platform default charset. An empty array gives an empty
									// string, not null.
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
						return StringMAC;
					}
				}
	// Waits up to 5 seconds for the MAC address answer, then clears it.
	private static byte[] GetMACAddress()
	{
		// Spins without sleeping, polling the static Protocol.BLUETOOTH_GetMACAdress until it is
		// non-null or the time runs out. The calling thread stays busy for the whole wait.
		byte[] MACAdress=null;
		long starttime;
		starttime=System.currentTimeMillis();
		while(true)
		{
			// The timeout is tested before the field. Once 5000 ms have passed, a value that has
			// just arrived is not returned, but it is still cleared below.
			if((System.currentTimeMillis()-starttime)>5000){
				MACAdress=null;
				break;
			}
			if(Protocol.BLUETOOTH_GetMACAdress !=null)
			{
				MACAdress=Protocol.BLUETOOTH_GetMACAdress;
				
				break;
			}
		}
		// Cleared on both paths, so the next request starts from null and cannot return this
		// answer again.
		Protocol.BLUETOOTH_GetMACAdress=null;
		
		return MACAdress;
	}
}
