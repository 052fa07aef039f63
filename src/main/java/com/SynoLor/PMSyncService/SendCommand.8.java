package com.SynoLor.PMSyncService;
import android.os.Handler;
import android.os.Message;

public class SendCommand {
    
    /**
     * Indexed by a 4-bit nibble, 0..15, to give upper-case digits.
     */
    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray(); 
    /**
     * Must be assigned before any ResponseMSG_* call that can succeed, or posting the message
     * throws.
     */
    public static Handler mHandler;
    /**
     * Must be assigned before any send method is called.
     */
    public static BluetoothChatService mBluetoothChatService;

    public static void ProcessPacketData(byte[] mByte){
        int i = 0;
        // Packet layout as read here: byte 1 is the low length byte, byte 2 the high length byte,
        // bytes 4 and 5 select the response, byte 6 is the result code and the payload starts at
        // index 7. The length counts 4 bytes more than the payload.
        if (mByte == null || mByte.length < 7) {
            return;
        }
        
        if (mByte[5]==0x0B & mByte[4]==0x20) {
            // Java bytes are signed, so a length byte of 0x80 or more gives a negative size and
            // the packet is dropped. Example: mByte[1] = 0x10 gives 12 payload bytes at indexes
            // 7..18, so the packet needs at least 19 bytes.
            if (!payloadFits(mByte, (int)mByte[1]-4)) {
                return;
            }
        	
        	byte result[] = new byte[(int)mByte[1]-4];
			for (i = 0; i < ((int)mByte[1])-4; i++) {
				result[i] = mByte[i+7];
			}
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
            Protocol.SYSTEM_GetBoardSerialNumber = result;
        }
        else if(mByte[5]==0x02 & mByte[4]==0x6C) {
        		
        	// This is the only branch that reads the low length byte unsigned and adds the high
        	// byte. Example: bytes 1 and 2 of 0x2C and 0x01 give 300, so 296 payload bytes.
        	int frameLL = mByte[1];
            if (frameLL < 0) {
                    frameLL += 256;
            }

            // mByte[2] stays signed, so a high byte of 0x80 or more makes LL negative and
            // payloadFits rejects the packet.
            int LL = mByte[2]*256 + frameLL;
            if (!payloadFits(mByte, LL-4)) {
                return;
            }
            byte[] result = new byte[LL-4];
            for (i = 0; i < (LL-4); i++) {
                    result[i] = mByte[i+7];
            }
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
			Protocol.NFC_TypeBDataExchange = result;
        }
//-------------------------------------------------------------------        
        else if(mByte[5]==0x0E & mByte[4]==0x64) {
            if (!payloadFits(mByte, 1)) {
                return;
            }
                               
            // Stored as a signed byte, so values of 0x80 and up read as negative.
            Protocol.GetScannerType = mByte[7];
        }
//-------------------------------------------------------------------
        else if(mByte[5]==0x01 & mByte[4]==0x60) {
            if (!payloadFits(mByte, 2)) {
                return;
            }
                               
            byte[] result = new byte[2];
            result[0] = mByte[7];
            result[1] = mByte[8];
            Protocol.GetNumberOfBarcodes = result;
        }
        else if(mByte[5]==0x02 & mByte[4]==0x60) {
            if (!payloadFits(mByte, 2)) {
                return;
            }
             byte[] result = new byte[2];
             result[0] = mByte[7];
             result[1] = mByte[8];
             
             int data1 = 0;
             if(result[1]<0)
            	 data1 = (int)result[1] + 256;
             else
            	 data1 = (int)result[1];

             // High byte stays signed and low byte is made unsigned. Example: 0x01, 0xF4 gives 256
             // + 244 = 500.
             Protocol.GetFreeMemoryAvailable = result[0] * 16 * 16 + data1;
        }
        else if(mByte[5]==0x03 & mByte[4]==0x64) {
            if (!payloadFits(mByte, 1)) {
                return;
            }
                               
            Protocol.GetBattery = mByte[7];
        }
        else if(mByte[5]==0x03 & mByte[4]==0x6C) {
            // No payload is read here, so the length check at the top is enough to make mByte[6]
            // readable.
            Protocol.BatchMode = 1;
            Protocol.Response_Result = mByte[6];
        }
        else
                Protocol.Response_Result = mByte[6];
     
    }

    /**
     * Accepts a payload size from 0 up to the bytes after the 7-byte header. Example: a 10-byte
     * packet allows at most 3.
     */
    private static boolean payloadFits(byte[] packet, int length) {
        return length >= 0 && length <= packet.length - 7;
    }

    /**
     * The frame is 8 bytes: 0x02, LL = 3 (the three bytes 0x41, NID and RC), HL = 0, 0x41, NID,
     * RC, 0x03 and the LRC. It also overwrites the shared Protocol.LL, HL and RC.
     */
    public static void NotificationACK() {
            byte[] tempcmd = new byte[5 +3];
            tempcmd[0] = (byte) 0x02;
            Protocol.LL = 0x03;
            tempcmd[1] = (byte) Protocol.LL;
            Protocol.HL = (byte) 0x00;
            tempcmd[2] = (byte) Protocol.HL;
            
            tempcmd[3] = (byte) 0x41;       	
            tempcmd[4] = (byte) Protocol.Notification_NID;
       
            Protocol.RC = (byte) Protocol.Notification_RC;
            tempcmd[5] = (byte)Protocol.RC;
            tempcmd[6] = (byte)0x03;
            // The LRC is computed only after every other byte is set, so it must stay the last
            // step.
            tempcmd[7] = (byte)Protocol.LRCCalculator(tempcmd);
            
               // The frame is sent only when the service state is 3. Otherwise it is dropped
               // without notice, and Notification_RC keeps its value.
               if(mBluetoothChatService.getState() == 3) {
    
                   mBluetoothChatService.write(tempcmd);
                   Protocol.Notification_RC = -1;
                       try {
                        // Blocks the caller for 200 ms after sending. An interrupt is swallowed
                        // and the thread's interrupt flag stays cleared.
                        Thread.sleep(200);
                       } catch(InterruptedException e){ }
               }
    }
    
    public static void BarcodeAKCMessage(byte Response){
        byte[] tempcmd = new byte[5 +3];
        tempcmd[0]=(byte)0x02;
        Protocol.LL=0x03;
        tempcmd[1]=(byte)Protocol.LL;
        Protocol.HL=0x00;
        tempcmd[2]=(byte)Protocol.HL;
        tempcmd[3]=(byte)0x41;
        // Barcode acknowledgements always use notification ID 0x01. The NFC variant uses 0x02.
        Protocol.Notification_NID = 0x01;
        tempcmd[4] = (byte) Protocol.Notification_NID;
        Protocol.RC=Response;
        tempcmd[5] = (byte) Protocol.RC;
        tempcmd[6]=(byte)0x03;
        tempcmd[7]=(byte) Protocol.LRCCalculator(tempcmd);
        
        if(mBluetoothChatService.getState() == 3) {
            mBluetoothChatService.write(tempcmd);
            try {
             Thread.sleep(200);
            } catch(InterruptedException e) { }
    }
    }
    
    public static void NFCAKCMessage(byte Response){
        byte[] tempcmd = new byte[5 +3];
        tempcmd[0]=(byte)0x02;
        Protocol.LL=0x03;
        tempcmd[1]=(byte)Protocol.LL;
        Protocol.HL=0x00;
        tempcmd[2]=(byte)Protocol.HL;
        tempcmd[3]=(byte)0x41;
        // NFC acknowledgements always use notification ID 0x02.
        Protocol.Notification_NID = 0x02;
        tempcmd[4] = (byte) Protocol.Notification_NID;
        Protocol.RC=Response;
        tempcmd[5] = (byte) Protocol.RC;
        tempcmd[6]=(byte)0x03;
        tempcmd[7]=(byte) Protocol.LRCCalculator(tempcmd);
        
        if(mBluetoothChatService.getState() == 3) {
            mBluetoothChatService.write(tempcmd);
            try {
             Thread.sleep(200);
            } catch(InterruptedException e) { }
    }
    }
    /**
     * Busy-waits without sleeping until another thread sets Response_Result to 0 or 1. Returns 0
     * for failed, 1 for success and 2 after more than 1 s. Any other value, including -1, keeps it
     * waiting.
     */
    public static int ResponseMSG_1S()
	{
		long start = System.currentTimeMillis();

		boolean isTimeOut = false;

		int res = 0; // 0:failed, 1:success, 2:time out
		while (true)
		{
			long diff = System.currentTimeMillis() - start; // ms

			// The limit is measured with the wall clock, so a change of the system time shortens
			// or stretches the wait.
			if (diff > 1*1000)
			{
				isTimeOut = true;
				break;
			}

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


		if(res == 1)
		{
			// Only success posts message 7. Failure and timeout post nothing.
			Message msg = mHandler.obtainMessage(7);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
			
		}
		// Reset on every exit so the next wait does not return at once on this stale result.
		Protocol.Response_Result = -1;
		return res;
	}
	
    /**
     * Same as ResponseMSG_1S, with a 3 s limit.
     */
    public static int ResponseMSG_3S()
    {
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
    
    /**
     * Same as ResponseMSG_1S, with a 4 s limit.
     */
    public static int ResponseMSG_4S()
    {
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
     * Same as ResponseMSG_1S, with a 5 s limit. It is synchronized, so only one 5 s wait runs at a
     * time, but it does not exclude waits of other lengths.
     */
    public static synchronized int ResponseMSG_5S()
    {
       long start = System.currentTimeMillis();
        
        boolean isTimeOut = false;

        int res = 0; // 0:failed, 1:success, 2:time out
        while (true)
        {
            long diff = System.currentTimeMillis() - start; // ms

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
        Protocol.Response_Result = -1;
        
        return res;
    }
    
    /**
     * Same as ResponseMSG_1S, with a 6 s limit.
     */
    public static int ResponseMSG_6S()
    {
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
    
    
    /**
     * Same as ResponseMSG_1S, with a 10 s limit.
     */
    public static int ResponseMSG_10S()
    {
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
    
    /**
     * Same as ResponseMSG_1S, with a 20 s limit.
     */
    public static int ResponseMSG_20S()
    {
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
    
    
    /**
     * Same as ResponseMSG_1S, with a 60 s limit.
     */
    public static int ResponseMSG_60S()
    {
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
    
    /**
     * Same as ResponseMSG_1S, with a 180 s limit.
     */
    public static int ResponseMSG_180S()
    {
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

   
    /**
     * The timeout is counted in loop passes, not time, so its length depends on CPU speed. There
     * are 30001 grace passes, then 30001 counted passes, before a result of 2.
     */
    public static int ResponseMSGTEST()
    {
         boolean isTimeOut = false;

        int res = 0; // 0:failed, 1:success, 2:time out
        boolean flag_isRespond = false;
        int waitCount = 0;
        int timeoutCount = 0;
        
        while (true)
    	{ 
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
                continue;
            }
            if(timeoutCount > 30000)
            {
            	isTimeOut = true;
            	break;
            }
            // A result seen at any point, grace period included, ends the loop on that same pass.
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
        	// Unlike the timed waits, a timeout here also posts message 9. Failure posts nothing.
        	Message msg = mHandler.obtainMessage(9);
			msg.obj = null;
			msg.arg1 = -1;
			msg.arg2 = -1;
			msg.sendToTarget();
            
        }
        Protocol.Response_Result = -1;
        return res;
    }
	   
    /**
     * Every command is preceded by five zero bytes and a 200 ms pause.
     */
    public static void  BTWrite(byte[] cmd)
    {
    	NullSendWrite();
    	mBluetoothChatService.write(cmd);
    }
    
    /**
     * Unlike the acknowledgement senders, this writes without checking the service state.
     */
    public static void NullSendWrite() {
		byte[] tempCommand = new byte[5];
		mBluetoothChatService.write(tempCommand);
			try {
				Thread.sleep(200);
			} catch(InterruptedException e) { }
    	
	}
    
    public static String byteArrayToHex(byte[] a) {
        // Null or empty input gives null, not "".
        if(a == null || a.length<=0)   
            return null;        
        StringBuffer sb = new StringBuffer(a.length * 2);    
        for (int i = 0; i < a.length; i++) {    
            // The leading "0" pads single digits and the last two characters are kept. Example:
            // 0x0A gives "00a", kept as "0a", and 0xFF gives "0ff", kept as "ff". Output is lower
            // case.
            String hex = "0" + Integer.toHexString(a[i] & 0xFF);    
            sb.append(hex.substring(hex.length() - 2));    
        }    
        return sb.toString();  
    } 
    
    /**
     * bytes must not be null, because its length is read before the try. Example: 0x3C gives "3C",
     * in upper case.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        try {
            int v;
            for ( int j = 0; j < bytes.length; j++ ) {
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
        char[] chars = asciiValue.toCharArray();
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++)
        {
            // There is no padding, so characters below 0x10 give one digit and characters above
            // 0xFF give more than two. The output cannot be split back into fixed pairs.
            hex.append(Integer.toHexString((int) chars[i]));
        }
        return hex.toString();
    }
    
    /**
     * An odd length runs past the end on the last pair and returns null. Only errors that throw
     * are caught. Example: "1A" gives {0x1A}.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        try {
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character
                        .digit(s.charAt(i + 1), 16));
            }
        } catch (Exception e) {
            return null;
        }
        return data;
    }
}
