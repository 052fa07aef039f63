package com.SynoLor.PMSyncService;

/**
 * Static helpers that build one command frame each and send it over mBluetoothChatService. Every
 * frame is STX 0x02, LL, HL, 0x51, CMD, PARA, payload, ETX 0x03, then one checksum byte, so the
 * array length is always LL + 5 (3 gives 8, 4 gives 9, 17 gives 22).
 */
public class SendCommand {
    /**
     * Must be assigned before any call. If it is null, getState() throws inside the try, and the
     * caller gets Fail, -1 or null rather than NotConnected.
     */
    public static BluetoothChatService mBluetoothChatService;

    public static Result SysSetDateTime(String strDateTime) {
        byte[] buf = new byte[22];
        int index = 0;

        try {
            // Uses the platform default charset. The string must encode to at least 14 bytes; a
            // shorter one throws out of bounds and returns Fail, and bytes past the 14th are
            // ignored.
            byte[] dt = strDateTime.getBytes();
            buf[index++] = 0x02;
            // LL counts 0x51, CMD, PARA and the payload but not STX, HL, ETX or the checksum: 1 +
            // 1 + 1 + 14 = 17. Each assignment also overwrites the shared static field in
            // Protocol, so the last frame built wins.
            buf[index++] = (byte) (Protocol.LL = 17);
            // HL is always 0 in this class, so no frame here carries more than 255 counted bytes.
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 2);
            buf[index++] = (byte) dt[0];
            buf[index++] = (byte) dt[1];
            buf[index++] = (byte) dt[2];
            buf[index++] = (byte) dt[3];
            buf[index++] = (byte) dt[4];
            buf[index++] = (byte) dt[5];
            buf[index++] = (byte) dt[6];
            buf[index++] = (byte) dt[7];
            buf[index++] = (byte) dt[8];
            buf[index++] = (byte) dt[9];
            buf[index++] = (byte) dt[10];
            buf[index++] = (byte) dt[11];
            buf[index++] = (byte) dt[12];
            buf[index++] = (byte) dt[13];
            buf[index++] = 0x03;

            // The last slot is still 0 when the buffer is passed in, and the checksum is written
            // there, so it must stay the final step after ETX.
            buf[index] = Protocol.LRCCalculator(buf);

            // Frames go out only when getState() returns 3; any other state skips sending and
            // falls through to NotConnected.
            if (mBluetoothChatService.getState() == 3) {
                BTWrite(buf);

                // Only a 0 from ResponseMSG_5S() counts as acknowledged; any other value leads to
                // one resend.
                if (ResponseMSG_5S() == 0)
                    return Result.Success;

                // Pattern shared by the setters: send, wait, pause 200 ms, resend, wait again.
                // With two 5 s waits a failing call blocks for about 10.2 s.
                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                BTWrite(buf);

                if (ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            // Any exception, including a short date string, reports Fail, not NotConnected.
            return Result.Fail;
        }

        return Result.NotConnected;
    }

    /**
     * Single-attempt variant. It writes straight to mBluetoothChatService instead of through
     * BTWrite, and pauses 200 ms before waiting, so the worst case is about 5.2 s.
     */
    public static Result SysSetDateTimeFirst(String strDateTime) {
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
            buf[index++] = (byte) dt[0];
            buf[index++] = (byte) dt[1];
            buf[index++] = (byte) dt[2];
            buf[index++] = (byte) dt[3];
            buf[index++] = (byte) dt[4];
            buf[index++] = (byte) dt[5];
            buf[index++] = (byte) dt[6];
            buf[index++] = (byte) dt[7];
            buf[index++] = (byte) dt[8];
            buf[index++] = (byte) dt[9];
            buf[index++] = (byte) dt[10];
            buf[index++] = (byte) dt[11];
            buf[index++] = (byte) dt[12];
            buf[index++] = (byte) dt[13];
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == 3) {
                mBluetoothChatService.write(buf);

                try { Thread.sleep(200); } catch(InterruptedException ex) { }

                if (ResponseMSG_5S() == 0)
                    return Result.Success;

                return Result.Fail;
            }
        }
        catch (Exception ex){
            return Result.Fail;
        }

        return Result.NotConnected;
    }

    /**
     * Returns the battery value (0 or more), or -1 on no reply after two attempts, not connected,
     * or any exception.
     */
    public static int SysGetBatteryStatus() {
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

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(buf);
                int result = GetBattery();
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

        return -1;
    }

    /**
     * Polls until Protocol.GetBattery becomes non-negative or 5000 ms pass. Nothing in the loop
     * sets the field, so it ends only when the field changes from outside or the time runs out.
     */
    private static int GetBattery() {
        int result = -1;
        long start_t = System.currentTimeMillis();

        while (true) {
            if (System.currentTimeMillis() - start_t > 5000) {
                result = -1;
                break;
            }

            if(Protocol.GetBattery >= 0) {
                result = Protocol.GetBattery;
                break;
            }
        }

        // Reset to -1 even after a timeout, so the next wait needs a fresh value and cannot reuse
        // this one.
        Protocol.GetBattery = -1;

        return result;
    }

    /**
     * Returns the reply bytes decoded with the default charset, or null on no reply, not connected
     * or exception.
     */
    public static String SysGetDeviceFWVersion() {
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

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(buf);
                byte[] result = GetDeviceFWVersion();
                if(result != null)
                    return new String(result, 0, result.length);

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

    /**
     * Same polling rule as GetBattery, but here null means no reply yet.
     */
    private static byte[] GetDeviceFWVersion() {
        byte[] result = null;
        long start_t = System.currentTimeMillis();

        while (true) {
            if (System.currentTimeMillis() - start_t > 5000) {
                result = null;
                break;
            }

            if(Protocol.SYSTEM_GetDeviceFirmwareVersion != null) {
                result = Protocol.SYSTEM_GetDeviceFirmwareVersion;
                break;
            }
        }

        // Cleared after every wait, timed out or not, so a later request cannot pick up this
        // reply.
        Protocol.SYSTEM_GetDeviceFirmwareVersion = null;

        return result;
    }

    public static String SysGetDeviceSerialNumber() {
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

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(buf);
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

    /**
     * Same polling and clearing rule as GetDeviceFWVersion, using
     * Protocol.SYSTEM_GetDeviceSerialNumber.
     */
    private static byte[] DeviceGetSerialNumber() {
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

        Protocol.SYSTEM_GetDeviceSerialNumber = null;

        return result;
    }

    public static Result SysSetButtonLock(boolean isOn) {
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 6);
            // Boolean payload is one byte, 1 for on and 0 for off. The same encoding is used by
            // the other on/off setters.
            buf[index++] = (byte) (isOn ? 1: 0);
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == 3) {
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

    public static Result SysSetMFI(boolean isOn) {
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

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(buf);

                if(ResponseMSG_5S() == 0)
                    return Result.Success;

                // Unlike the other setters, the second attempt follows immediately with no 200 ms
                // pause, so the worst case is about 10 s.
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

            if (mBluetoothChatService.getState() == 3) {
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

            if (mBluetoothChatService.getState() == 3) {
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
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 10);
            // Only the low 8 bits are sent; 300 goes out as 44, and -1 as 0xFF.
            buf[index++] = (byte) formatType;
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == 3) {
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

            if (mBluetoothChatService.getState() == 3) {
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
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 12);
            // Truncated to one byte like formatType; callers must keep level within 0..255 to send
            // what they mean.
            buf[index++] = (byte) level;
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == 3) {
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

    /**
     * Returns a positive scanner type, or -1. A reply of 0 is treated as no answer, and two failed
     * 3 s waits plus the pause take about 6.2 s.
     */
    public static int SysGetScannerType() {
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

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(buf);

                int result = GetScannerType();
                // Retries on 0 as well as -1, matching the > 0 test in GetScannerType.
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

        return -1;
    }

    private static int GetScannerType() {
        int result = -1;
        long start_t = System.currentTimeMillis();

        while (true) {
            // Shorter 3000 ms window than the other 5000 ms waits.
            if (System.currentTimeMillis() - start_t > 3000) {
                result = -1;
                break;
            }

            if(Protocol.GetScannerType > 0) {
                result = Protocol.GetScannerType;
                // Also stores the type in Protocol.ScannerType; that copy is kept while
                // GetScannerType is reset below.
                Protocol.ScannerType = Protocol.GetScannerType;
                break;
            }
        }

        Protocol.GetScannerType = -1;

        return result;
    }

    public static Result SysFactoryReset() {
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

            if (mBluetoothChatService.getState() == 3) {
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
        byte[] buf = new byte[9];
        int index = 0;

        try {
            buf[index++] = 0x02;
            buf[index++] = (byte) (Protocol.LL = 4);
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 100);
            buf[index++] = (byte) (Protocol.PARA = 15);
            // Truncated to one byte; values above 255 wrap.
            buf[index++] = (byte) language;
            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == 3) {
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

    /**
     * A null serialNumber throws from the first line, outside the try, so the exception reaches
     * the caller instead of becoming Fail.
     */
    public static Result SysSetDeviceSerialNumber(String serialNumber) {
        // Sized from the char count: length + 3 counted bytes + 5 framing bytes, so "ABC" gives LL
        // 6 and an 11-byte frame.
        byte[] buf = new byte[serialNumber.length() + 8];
        byte[] value = new byte[serialNumber.length()];
        int index = 0;

        try {
            byte[] dt = serialNumber.getBytes();
            buf[index++] = 0x02;
            // The inner cast wraps lengths above 252: 253 + 3 = 256 becomes LL 0 while the buffer
            // still holds every byte.
            buf[index++] = (byte) (Protocol.LL = (byte)(serialNumber.length() + 3));
            buf[index++] = (byte) (Protocol.HL = 0);
            buf[index++] = (byte) 0x51;

            buf[index++] = (byte) (Protocol.CMD = 106);
            buf[index++] = (byte) (Protocol.PARA = 1);

            // Copies as many encoded bytes as the string has chars; with multi-byte chars the tail
            // of dt is not sent.
            for(int ii = 0; ii < serialNumber.length(); ii++)
                buf[index++] = dt[ii];

            buf[index++] = 0x03;

            buf[index] = Protocol.LRCCalculator(buf);

            if (mBluetoothChatService.getState() == 3) {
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

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(buf);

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

    /**
     * Same polling and clearing rule as the other byte[] waits, using
     * Protocol.SYSTEM_GetScannerSerialNumber.
     */
    private static byte[] GetScannerSerialNumber() {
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

        Protocol.SYSTEM_GetScannerSerialNumber = null;

        return result;
    }
}
