package com.SynoLor.PMSyncService;

import java.io.UnsupportedEncodingException;

/**
 * Static helpers that each build one fixed-length frame, send it through mBluetoothChatService and
 * map the reply to a Result.
 */
public class SendCommand {
	
	/**
	 * Must be assigned before any command is called. It is shared by all the helpers.
	 */
	public static BluetoothChatService mBluetoothChatService;		

	
	public static Result SysResetMemory(){
		byte[] sendCommand = new byte[8];
		
		Result nResult = Result.Fail;
		
		try
		{
			sendCommand[0] = 0x02;
			// LL equals the number of bytes from index 3 up to the byte before 0x03. Here that is
			// 3 bytes (indexes 3..5), and the alert frames give 33 and 85. HL stays 0 in every
			// command in this class. Each Protocol field must carry the same value as its array
			// byte.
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
			
			// Must run after every other byte is set. The checksum slot is still 0 when the array
			// is passed in.
			sendCommand[7] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == 3)
			{				
				// Reached only when getState() returned 3. Any other state returns NotConnected
				// without writing anything.
				BTWrite(sendCommand);								
				
				// SysResetMemory waits using ResponseMSG_180S, while all other commands here use
				// ResponseMSG_5S. Only a return value of 0 counts as Success.
				if(ResponseMSG_180S() == 0)  //Response MSG
				{
					nResult = Result.Success;	
				}
				else 
				{
					//ReSend
					try {
						// If the reply check fails, one resend follows after 200 ms. If the second
						// check also fails, the result stays Fail. An interrupt during the pause
						// is ignored and the resend still happens.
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
				nResult = Result.NotConnected;
			}
		}
		catch(Exception e)
		{
			// Any exception, including a NullPointerException when mBluetoothChatService is unset,
			// ends as Fail.
			nResult = Result.Fail;
		}
		return nResult;
	}
	

	public static Result SysSetAutoErase(boolean bNewValue){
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
			
			// The payload byte is 0x01 for true and 0x00 for false.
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
			if(mBluetoothChatService.getState() == 3)
			{
				
				BTWrite(sendCommand);				
				if(ResponseMSG_5S() == 0)  //Response MSG
				{					
					nResult = Result.Success;	
				}
				else
				{					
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
	
	public static Result SysSetBeepSound(boolean bNewValue){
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
			if(mBluetoothChatService.getState() == 3)
			{		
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

	public static Result SysSetPowerOnBeep(boolean bNewValue){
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
			if(mBluetoothChatService.getState() == 3)
			{		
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

	public static Result SysSetBeepOnConnect(boolean bNewValue){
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
			if(mBluetoothChatService.getState() == 3)
			{		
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
			if(mBluetoothChatService.getState() == 3)
			{		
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
			
			// Only the low 8 bits of nMode are sent, so 256 arrives as 0.
			sendCommand[6] = (byte)nMode;
			
			sendCommand[7] = 0x03;
			
			sendCommand[8] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == 3)
			{	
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
		// Forwards its arguments unchanged to SysSetAlertMessage.
		return SysSetAlertMessage(nTimes, nType, strMessage, strRespondMsg);
	}
	
	public static Result SysSetAlertMessage(int nTimes, int nType, String strMessage, String strRespondMsg){
		// Frame layout: 0..5 header, 6 nTimes, 7 nType, strMessage field at 8..21, strRespondMsg
		// field at 22..35, 36 set to 0x03, 37 the checksum.
		byte[] sendCommand = new byte[38];
		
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
			sendCommand[6] = (byte)nTimes;
			sendCommand[7] = (byte)nType;
			
			try 
			{
				// Round-tripping through MS949 turns characters MS949 cannot encode into the
				// charset's replacement, so the bytes taken next match what the device will show.
				// A null strMessage throws a NullPointerException here, and the outer catch
				// returns Fail.
				strMessage = new String(strMessage.getBytes("MS949"), "MS949");
				
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				strMessage = null;
			}
			
			try 
			{
				byte1 = strMessage.getBytes("MS949");
				
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				byte1 = null;
			}
			
			try 
			{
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
						// A negative byte is an MS949 lead byte, so it is copied together with its
						// trail byte and a character is never split. A lead byte at i = 12 has no
						// room for its trail, so a 0 is written there and copying stops.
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
					// At most 13 text bytes land in 8..20, and index 21 is never given a text
					// byte, so it stays 0 from array creation. When the loop runs to i = 13, this
					// write hits index 22, which the strRespondMsg copy overwrites afterwards.
					sendCommand[i+9] = 0x00;
				}
				else if(byte1.length == 13)
				{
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
					int i;
					for(i=0;i < byte1.length; i++)
					{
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
					
					// Zero-pads from the end of the copied text through index 22.
					for(int j=i;j < 14; j++)
					{
						sendCommand[j+9] = 0x00;
					}
				}
			}
			catch(Exception e)
			{
				// If copying throws, the whole 14-byte field at 8..21 is cleared, and the command
				// is still sent.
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
				for(int j=0;j < 14; j++)
				{
					sendCommand[j+22] = 0x00;
				}
			}
					
			
			// This must stay after the strRespondMsg copy, because that copy can write a 0 at
			// index 36 (i+23 with i = 13).
			sendCommand[36] = 0x03;
			sendCommand[37] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == 3)
			{		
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

	public static Result SysSetAlertMessageEx(int nTimes, int nType, String message1, String message2, String message3, String message4) 
	{
		// Frame layout: 0..5 header, 6 nTimes, 7 nType, then four 20-byte lines at 8, 28, 48 and
		// 68, with 88 set to 0x03 and 89 the checksum.
		byte[] sendCommand = new byte[90];
		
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
			Protocol.LL = 0x55;  //LL
			sendCommand[1] = 0x55;
			Protocol.HL = 0x00;  //HL
			sendCommand[2] = 0x00;
			sendCommand[3] = 0x51;  //PM
			Protocol.CMD = 0x62;  //CMD
			sendCommand[4] = 0x62;
			Protocol.PARA = 0x07;  //PARA
			sendCommand[5] = 0x07;			
			sendCommand[6] = (byte)nTimes;
			sendCommand[7] = (byte)nType;
			
			try {
				// A null message throws a NullPointerException here, which is not an
				// UnsupportedEncodingException, so the outer catch returns Fail.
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
				for(int i=0;i < byte1.length; i++)
				{
					if(byte1[i] < 0)
					{
						nWord++;					
						if(nWord*16+n2Byte*10 < 128)
						{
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
						// Bytes below 0x20 are not copied and not counted toward the width, but
						// the index still advances, so their slot stays 0 from the fill above.
						if(byte1[i] < 0x20)  
						{
							//skip control characters
						}
						else
						{
							n2Byte++;
							
							if(nWord*16+n2Byte*10 < 128)
							{
								sendCommand[i+8] = byte1[i];
							}
							else
							{
								// Width check with worked numbers. Twelve single-byte chars give
								// 120, so the 13th makes 130; the n2Byte == 13 or 130 test still
								// copies it before stopping, allowing 13 single-byte chars. Seven
								// double-byte chars give 112, and an 8th would reach 128, so at
								// most 7 fit. Five double-byte plus four single-byte chars give
								// 120, and a fifth single-byte char (130) is still copied.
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
				// If copying throws, this line's 20 bytes are cleared, and the other lines are
				// still sent.
				for(int j=0;j < 20; j++)
				{
					sendCommand[j+8] = 0x00;
				}
			}	
			
			try
			{
				n2Byte = 0;
				nWord = 0;
				for(int i=0;i < byte2.length; i++)
				{
					if(byte2[i] < 0)
					{
						nWord++;					
						if(nWord*16+n2Byte*10 < 128)
						{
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
				for(int j=0;j < 20; j++)
				{
					sendCommand[j+28] = 0x00;
				}
			}	

			try
			{
				n2Byte = 0;
				nWord = 0;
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
				for(int j=0;j < 20; j++)
				{
					sendCommand[j+48] = 0x00;
				}
			}	

			
			try
			{
				n2Byte = 0;
				nWord = 0;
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
				for(int j=0;j < 20; j++)
				{
					sendCommand[j+68] = 0x00;
				}
			}	

			// Closes the frame after all four lines are filled. The checksum is computed last,
			// over the full 90 bytes.
			sendCommand[88] = 0x03;
			sendCommand[89] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == 3)
			{		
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
		byte[] sendCommand = new byte[10];
		
		Result nResult = Result.Fail;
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
				// Splits the timeout into a high and a low byte. For example, 300 gives nValue 1
				// and nTimes 44, so the bytes are 0x01 and 0x2C. Values of 255 or less keep a high
				// byte of 0. Above 65535 the (byte) cast keeps only the low 8 bits of nValue.
				nValue = nTimes/256;
				nTimes = nTimes - nValue * 256;
			}
			
			sendCommand[6] = (byte)nValue;
			sendCommand[7] = (byte)nTimes;
			
			sendCommand[8] = 0x03;
			sendCommand[9] = Protocol.LRCCalculator(sendCommand);
			
		    //Response
			if(mBluetoothChatService.getState() == 3)
			{		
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


}
