package com.SynoLor.PMSyncService;

/**
 * Builds framed command packets and sends them over the shared Bluetooth link. Every frame is
 * 0x02, LL, HL, 0x51, CMD, PARA, payload, 0x03, then an LRC byte. Each command also stores its LL,
 * HL, CMD and PARA in Protocol's static fields. Each command resends once after 200 ms if the
 * first reply does not arrive.
 */
public class SendCommand {
	
	/**
	 * Must be assigned before any command runs. If it is null, getState throws inside the try, so
	 * the command returns Fail, null or -1.
	 */
	public static BluetoothChatService mBluetoothChatService;
    
	/**
	 * Returns the detect-info bytes. Returns null when not connected, when both attempts time out,
	 * or when anything throws.
	 */
	public static byte[] NFCGetDetectInfo(){
		byte[] data = new byte[8];
		byte[] resultData = null;
		try
		{
			data[0] = 0x02;
			// LL counts 0x51, CMD and PARA plus payload bytes, so 3 means no payload.
			data[1] = Protocol.LL = 0x03;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x41;
			data[5] = Protocol.PARA = 0x01;
			data[6] = 0x03;
			// The LRC must be computed last, after every other byte of the frame is in place.
			data[7] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)
			{
				BTWrite(data);
				resultData= NFCDetectInfo();
				if(resultData == null)
				{
					try {
		                Thread.sleep(200);
		            	} catch (InterruptedException e) {
		            
		            	}
					BTWrite(data);
					// The resent frame's reply is read through GetFWVersion, not NFCDetectInfo.
					resultData = GetFWVersion();		
					if( resultData == null ) return null;
				}
				
				return resultData;
			}
		}catch(Exception ex) { }
		return null;
	}	
	// Waits up to 5 seconds for the detect info response, then clears it.
	private static byte[] NFCDetectInfo(){
		// The timeout is checked before the field, so a reply landing after 5000 ms is discarded.
		// Clearing the field keeps a late reply from being taken as the answer to the next
		// command.
		long start = System.currentTimeMillis();
			
		while(true) {
			if(System.currentTimeMillis()-start > 5000) {
				Protocol.NFC_DetectInfo=null;
				return null;
			}
			
			if(Protocol.NFC_DetectInfo!= null){
				byte[] buf = Protocol.NFC_DetectInfo;
				Protocol.NFC_DetectInfo=null;
				return buf;
			}
		}
	}
	public static Result NFCReadComplete(){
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
				BTWrite(data);
				
				// A ResponseMSG_5S value of 0 means success. Any other value counts as failure and
				// triggers the one resend.
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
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
		// The size is computed outside the try, so a null key throws to the caller instead of
		// returning Fail.
		byte[] data = new byte[6+key.length+2];
		try
		{
			data[0] = 0x02;
			// 0x09 is 3 plus 6 key bytes. A key of another length still sends LL 9 while the frame
			// grows or shrinks.
			data[1] = Protocol.LL = 0x09;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x42;
			data[5] = Protocol.PARA = 0x01;
			
			for(int i=0 ; i<key.length ; i++) data[6+i] = key[i];
			
			data[6+key.length] = 0x03;
			data[6+key.length+1] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)				
			{
				mBluetoothChatService.write(data);
				
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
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
		byte[] data = new byte[10];
		try
		{
			data[0] = 0x02;
			// 5 is 3 plus the key-type byte and the block byte.
			data[1] = Protocol.LL = 0x05;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x42;
			data[5] = Protocol.PARA = 0x02;
			data[6] = KeyType;
			// Only the low 8 bits of block are sent. For example, 260 goes out as 4.
			data[7] = (byte)block;
			data[8] = 0x03;
			data[9] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			
			if(ret == BluetoothChatService.STATE_CONNECTED)				
			{
				mBluetoothChatService.write(data);
				
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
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
			data[7] = (byte)section;
			data[8] = 0x03;
			data[9] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			
			if(ret == BluetoothChatService.STATE_CONNECTED)				
			{
				mBluetoothChatService.write(data);
				
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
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
	
	/**
	 * Returns the block bytes, or null when not connected, on timeout after the resend, or on any
	 * exception.
	 */
	public static byte[] NFCMifareClassicReadBlock(int block){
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
			data[6] = (byte)block;
			data[7] = 0x03;
			data[8] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)
			{
				mBluetoothChatService.write(data);
				resultData= NFCReadBlock();
				if(resultData == null)
				{
					try {
		                Thread.sleep(200);
		            	} catch (InterruptedException e) {
		            
		            	}
					BTWrite(data);
					// After the resend, the reply is read through GetFWVersion rather than
					// NFCReadBlock.
					resultData = GetFWVersion();		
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
		return resultData;
	}	
	// Waits up to 5 seconds for the block read response, then clears it.
	private static byte[] NFCReadBlock(){

		long start = System.currentTimeMillis();			
		while(true) {
			if(System.currentTimeMillis()-start > 5000) {
				Protocol.NFC_ReadBlcok=null;
				return null;
			}
			
			if(Protocol.NFC_ReadBlcok!= null){
				byte[] buf = Protocol.NFC_ReadBlcok;
				Protocol.NFC_ReadBlcok=null;
				return buf;
			}
		}
	
	}
	public static byte[] NFCMifareClassicReadSector(int section){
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
			data[6] = (byte)section;
			data[7] = 0x03;
			data[8] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)
			{
				mBluetoothChatService.write(data);
				// The first attempt waits on the block-read field, and only the resend waits on
				// the sector-read field.
				resultData= NFCReadBlock();
				if(resultData == null)
				{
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
		return resultData;
	}
	
	// Waits up to 5 seconds for the sector read response, then clears it.
	private static byte[] NFCReadSector(){

		long start = System.currentTimeMillis();			
		while(true) {
			if(System.currentTimeMillis()-start > 5000) {
				Protocol.NFC_ReadSector=null;
				return null;
			}
			
			if(Protocol.NFC_ReadSector!= null){
				byte[] buf = Protocol.NFC_ReadSector;
				Protocol.NFC_ReadSector=null;
				return buf;
			}
		}
	
	}	
	
	public static byte[] NFCTypeADataExchange(byte[] data){
		
		// The frame is 8 bytes longer than the payload. A 5-byte payload gives a 13-byte frame
		// with LL 8.
		byte[] m_data = new byte[6+data.length+2];
		byte[] resultData = null;
		try
		{
			m_data[0] = 0x02;
			// HL stays 0 and the cast keeps only the low 8 bits. LL is correct only for payloads
			// up to 252 bytes.
			m_data[1] = Protocol.LL = (byte)(data.length+3);
			m_data[2] = Protocol.HL = 0x00;
			m_data[3] = 0x51;
			m_data[4] = Protocol.CMD = 0x43;
			m_data[5] = Protocol.PARA = 0x01;
			
			for(int i=0 ; i<data.length ; i++) m_data[6+i] = data[i];
			
			// The end marker sits right after the payload, and the LRC is written after it.
			m_data[6+data .length] = 0x03;
			m_data[6+data.length+1] = Protocol.LRCCalculator(m_data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)
			{
				mBluetoothChatService.write(m_data);
				resultData= NFCGetTypeADataExchange();
				if(resultData == null)
				{
					try {
		                Thread.sleep(200);
		            	} catch (InterruptedException e) {
		            
		            	}
					BTWrite(m_data);
					// The Type A resend reads its reply through GetFWVersion.
					resultData = GetFWVersion();		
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
	
	// Waits up to 5 seconds for the Type A exchange response, then clears it.
	private static byte[] NFCGetTypeADataExchange(){
		long start = System.currentTimeMillis();	
			
		while(true) {
			if(System.currentTimeMillis()-start > 5000) {
				Protocol.NFC_TypeADataExchange =null;
				return null;
			}
			
			if(Protocol.NFC_TypeADataExchange!= null){
				byte[] buf = Protocol.NFC_TypeADataExchange;
				Protocol.NFC_TypeADataExchange =null;
				return buf;
			}
		}		
	}	
	
	public static byte[] NFCTypeBDataExchange(byte[] data){
		
		byte[] m_data = new byte[6+data.length+2];
		byte[] resultData = null;
		try
		{
			m_data[0] = 0x02;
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
				mBluetoothChatService.write(m_data);
				resultData= NFCGetTypeBDataExchange();
				if(resultData == null)
				{
					try {
		                Thread.sleep(200);
		            	} catch (InterruptedException e) {
		            
		            	}
					BTWrite(m_data);
					// The Type B resend reads its reply through GetFWVersion.
					resultData = GetFWVersion();		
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
		long start = System.currentTimeMillis();			
		while(true) {
			if(System.currentTimeMillis()-start > 5000) {
				Protocol.NFC_TypeBDataExchange =null;
				return null;
			}
	
			if(Protocol.NFC_TypeBDataExchange!= null){
				byte[] buf = Protocol.NFC_TypeBDataExchange;
				Protocol.NFC_TypeBDataExchange =null;
				return buf;
			}	
		}		
	}
	
	public static Result GPSSetPower(int mode) {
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
				 BTWrite(data);
				
				int result = ResponseMSG_5S();
				if(result == 0){
					// Mode 0 clears GPS_NMEA. On the failure path below, it is cleared as well.
					if(mode==0) Protocol.GPS_NMEA = false;
					return Result.Success;
				}
				
				else 
				{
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
				BTWrite(data);
				
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else
				{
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
		byte[] data = new byte[9];
		
		try
		{
			data[0] = 0x02;
			data[1] = Protocol.LL = 0x04;
			data[2] = Protocol.HL = 0x00;
			data[3] = 0x51;
			data[4] = Protocol.CMD = 0x50;
			data[5] = Protocol.PARA = 0x03;
			// true is sent as 1 and false as 0.
			data[6] = (byte)(enable ? 1 : 0);
			data[7] = 0x03;
			data[8] = Protocol.LRCCalculator(data);
			
			int ret = mBluetoothChatService.getState();
			if(ret == BluetoothChatService.STATE_CONNECTED)				
			{
				BTWrite(data);
				
				int result = ResponseMSG_5S();
				if(result == 0)
				{
					// GPS_NMEA is set to the requested value after success. It is also set on the
					// final failure path.
					if(enable) Protocol.GPS_NMEA = true;
					else Protocol.GPS_NMEA = false;
					return Result.Success;
				}
				
				else 
				{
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
		byte[] data = new byte[8];
		try
		{
			data[0] = 0x02;
			// LL is 4 here although no payload byte follows PARA.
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
				BTWrite(data);
				
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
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
				BTWrite(data);
				
				int result = ResponseMSG_5S();
				if(result == 0)
					return Result.Success;
				else 
				{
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
	
	 /**
	  * Returns the count, 0 if the resend also times out, and -1 if not connected or on any
	  * exception.
	  */
	 public static int SysGetNumberOfStoredBarcodes(){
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
			if(ret == mBluetoothChatService.STATE_CONNECTED)				
			{
				BTWrite(data);
				
				byte[] result = GetNumberOfStoredBarcodes();
				if(result == null)
				{
					try {
		                Thread.sleep(200);
		            } catch (InterruptedException e) {
		            	}
					BTWrite(data);
					result = GetNumberOfStoredBarcodes();
					// GetNumberOfStoredBarcodes never clears the field, so it is cleared here
					// after each read.
					Protocol.GetNumberOfBarcodes = null;
					if(result != null)
					{
						int num = 0;
						// The first byte is the high byte and the second the low byte. For
						// example, 0x01 and 0x2C give 1*256 + 44 = 300.
						num = (result[0] & 0xFF) * 16 * 16 + (result[1] & 0xFF);
						return num;
					}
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
		return -1;
	}	
	
	// Waits up to 5 seconds for the stored barcode count; the caller clears it.
	private static byte[] GetNumberOfStoredBarcodes(){
		long start = System.currentTimeMillis();
		
		while(true) 
		{
			if(System.currentTimeMillis()-start > 5000) 
			{
				// On timeout this returns the current field value, which is null unless it was set
				// at that moment.
				return Protocol.GetNumberOfBarcodes;
			}
			
			if(Protocol.GetNumberOfBarcodes != null)
			{
				return Protocol.GetNumberOfBarcodes;
			}
		}
	}
	
	/**
	 * Returns the free memory value, 0 if the resend also times out, and -1 if not connected or on
	 * any exception.
	 */
	public static int SysGetFreeMemory(){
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
				BTWrite(data);
				
				int result = GetFreeMemoryAvailable();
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
					// Two timeouts return 0, not -1, so callers cannot tell a timeout from zero
					// free memory.
					return 0;
				}
				else
				{
					return result;
				}
			}
		}catch(Exception ex){			
		}
		return -1;
	}
	
	// Waits up to 5 seconds for the free memory value; -1 means no answer yet.
	private static int GetFreeMemoryAvailable(){
		long start = System.currentTimeMillis();
		
		while(true) 
		{
			if(System.currentTimeMillis()-start > 5000) 
			{
				return -1;
			}
	
			// Any value other than -1 counts as an answer, so a genuine reply of -1 would be
			// ignored until timeout.
			if(Protocol.GetFreeMemoryAvailable != -1)
			{
				int result = Protocol.GetFreeMemoryAvailable;
				// Resetting to -1 re-arms the sentinel for the next request.
				Protocol.GetFreeMemoryAvailable = -1;
				return result;
			}
		}		
	}
	
	public static Result SysSetResetMemory(){
		
		return SysResetMemory();
	}
}
