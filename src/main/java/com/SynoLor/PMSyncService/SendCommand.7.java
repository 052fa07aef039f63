package com.SynoLor.PMSyncService;

import android.os.Handler;
import android.util.Log;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Static helpers that frame commands and send them over mBluetoothChatService. A frame is 0x02,
 * LL, HL, 0x51, CMD, PARA, payload, 0x03, LRC. The 16-bit length HL*256+LL counts the three bytes
 * from 0x51 onward plus the payload. Each builder also stores its header in Protocol's shared
 * fields, so two commands built at once overwrite each other there.
 */
public class SendCommand {
    public static BluetoothChatService mBluetoothChatService = null;
    public static Handler mHandler;
    /**
     * While this is false, every handled notification is acknowledged at once through
     * NotificationACK.
     */
    public static boolean mACKEnable = false;

    /**
     * Sends the part number as raw string bytes with PARA 0x03. Unless the state is 3, returns
     * NotConnected without writing. Any exception, including a null service, gives Fail. At most
     * two writes go out, 200 ms apart, each waiting on ResponseMSG_5S, where 0 counts as success.
     */
    public static Result SysSetPartNumber(String PartNumber) {
        int i = 0;
        int data_length = 6 + 2 + PartNumber.length();

        try {
            byte[] PartNumberBytes = PartNumber.getBytes();

            byte[] Pakage = new byte[data_length];
            byte[] Pakage_Pay = new byte[PartNumber.length()];

            Pakage[0] = 0x02;
            Pakage[1] = Protocol.LL = 3;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x6A;
            Pakage[5] = Protocol.PARA = 0x03;
            // LL starts at 3 for the 0x51, CMD and PARA bytes and then grows by the payload size;
            // an 8-character part number gives LL 11. Byte 2 stays zero from allocation.
            Pakage[1] = Protocol.LL += PartNumber.length();

            for (i = 0; i < PartNumber.length(); i++) {
                Pakage[6 + i] = PartNumberBytes[i];
            }
            Pakage[6 + PartNumber.length()] = 0x03;
            // The LRC is computed last, after 0x03 is in place, because it is handed the whole
            // frame.
            Pakage[6 + 1 + PartNumber.length()] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(Pakage);
                if (ResponseMSG_5S() == 0) {
                    return Result.Success;
                }

                try {
                    // An interrupt here is swallowed, which clears the thread's interrupt flag,
                    // and the resend still happens.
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

    /**
     * Requests the part number with PARA 0x04 and decodes the reply with the platform default
     * charset. Returns null if the state is not 3, if neither of two tries gets a reply, or on any
     * exception.
     */
    public static String SysGetPartNumber() {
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

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(Pakage);

                byte[] response = GetPartNumber();
                if (response != null) {
                    return new String(response, 0, response.length);
                } else {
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

    /**
     * Busy-waits, without sleeping, up to 5 s for Protocol.SYSTEM_GetPartNumber to become
     * non-null.
     */
    private static byte[] GetPartNumber() {
        long start = System.currentTimeMillis();
        byte[] data = null;
        while (true) {
            if ((System.currentTimeMillis() - start) > 5 * 1000) {
                break;
            }
            if (Protocol.SYSTEM_GetPartNumber != null) {
                data = Protocol.SYSTEM_GetPartNumber;
                break;
            }
        }
        // The field is cleared on both success and timeout, so each reply is consumed once. A
        // reply that lands after the timeout is left for the next call to pick up.
        Protocol.SYSTEM_GetPartNumber = null;
        return data;
    }

    /**
     * Same framing and retry as SysSetPartNumber, with PARA 0x05.
     */
    public static Result SysSetBoardSerialNumber(String str) {
        int i = 0;
        int data_length = 6 + 2 + str.length();

        try {
            byte[] strBytes = str.getBytes();

            byte[] Pakage = new byte[data_length];
            byte[] Pakage_Pay = new byte[str.length()];

            Pakage[0] = 0x02;
            Pakage[1] = Protocol.LL = 3;
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x6A;
            Pakage[5] = Protocol.PARA = 0x05;
            Pakage[1] = Protocol.LL += str.length();

            for (i = 0; i < str.length(); i++) {
                Pakage[6 + i] = strBytes[i];
            }
            Pakage[6 + str.length()] = 0x03;
            Pakage[6 + 1 + str.length()] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == 3) {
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

    /**
     * Same as SysGetPartNumber with PARA 0x06, waiting on Protocol.SYSTEM_GetBoardSerialNumber.
     */
    public static String SysGetBoardSerialNumber() {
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

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(Pakage);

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
        Protocol.SYSTEM_GetBoardSerialNumber = null;
        return data;
    }

    /**
     * settings is a hex string with two characters per byte, and the length fields come from half
     * its length. Unlike the other setters, a state other than 3 returns null rather than
     * NotConnected. Each wait uses ResponseMSG_10S.
     */
    public static Result SysSetDeviceSettings(String settings) {
        int i = 0;

        int sLength = settings.length();

        // split the payload length into low and high bytes
        int H = 0;
        // For example, 600 characters give 300 bytes, which split into H 1 and L 44. LL is then
        // written as 47, so the length field reads 0x012F, which is 303 = 300 + 3.
        int L = sLength / 2;
        if (L > 0xFF) {
            H = L / 0x0100;
            L = L - H * 0x100;
        }

        try {
            byte[] settingsBytes = hexStringToByteArray(settings);

            byte[] Pakage = new byte[settingsBytes.length + 8];

            Pakage[0] = 0x02;
            Pakage[1] = Protocol.LL = (byte) (L + 3);
            Pakage[2] = Protocol.HL = (byte) H;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x6C;
            Pakage[5] = Protocol.PARA = 0x01;

            for (i = 0; i < settingsBytes.length; i++) {
                Pakage[6 + i] = settingsBytes[i];
            }
            // After the loop, i equals the payload size, so these are the last two slots of the
            // frame.
            Pakage[6 + i] = 0x03;
            Pakage[7 + i] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(Pakage);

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
        return null;
    }

    /**
     * Each try waits up to 20 s for a reply, so with the resend a call can block about 40 s before
     * returning null. The reply comes back as hex text.
     */
    public static String SysGetDeviceSettings() {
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

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(Pakage);

                byte[] response = GetExportSystemSettings();
                if (response != null) {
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
        long start = System.currentTimeMillis();
        byte[] data = null;
        while (true) {
            if ((System.currentTimeMillis() - start) > 20 * 1000) {
                break;
            }
            if (Protocol.SYSTEM_GetExportSettings != null) {
                data = Protocol.SYSTEM_GetExportSettings;
                break;
            }
        }
        Protocol.SYSTEM_GetExportSettings = null;
        return data;
    }

    /**
     * Sends once with no resend, unlike the other commands.
     */
    public static Result SysRequestAllScanData() {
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

            if (mBluetoothChatService.getState() == 3) {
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

    /**
     * The 32-bit mask goes out most significant byte first, giving LL 7 (3 + 4). PARA equals
     * Protocol.ScannerType for types 1 to 4.
     */
    public static Result ScanEnableSymbologies(int SymbologiesList) {
        int data_length = 6 + 2 + 4;
        try {
            byte[] Pakage = new byte[data_length];

            byte[] SymbologiesArray = intToByteArray(SymbologiesList);

            byte para;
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
                    // Any other scanner type is reset to -1 and nothing is sent.
                    Protocol.ScannerType = -1;
                    return Result.Fail;
            }

            // Build Package
            Pakage[0] = 0x02;
            Pakage[1] = Protocol.LL = 7;
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x10;
            Pakage[5] = Protocol.PARA = para;
            Pakage[6] = SymbologiesArray[0];
            Pakage[7] = SymbologiesArray[1];
            Pakage[8] = SymbologiesArray[2];
            Pakage[9] = SymbologiesArray[3];
            Pakage[10] = 0x03;
            Pakage[11] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(Pakage);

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

    /**
     * PARA is fixed at 0x04 whatever Protocol.ScannerType holds. Mask A goes before mask B, each
     * most significant byte first, so LL is 11.
     */
    public static Result SE4710EnableSymbologies(int SymbologiesListGroupA, int SymbologiesListGroupB) {
        int data_length = 6 + 2 + 8;
        try {
            byte[] Pakage = new byte[data_length];

            byte[] SymbologiesArrayA = intToByteArray(SymbologiesListGroupA);
            byte[] SymbologiesArrayB = intToByteArray(SymbologiesListGroupB);

            // Build Package
            Pakage[0] = 0x02;
            Pakage[1] = Protocol.LL = 3 + 8;
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = 0x10;
            Pakage[5] = Protocol.PARA = 0x04;
            Pakage[6] = SymbologiesArrayA[0];
            Pakage[7] = SymbologiesArrayA[1];
            Pakage[8] = SymbologiesArrayA[2];
            Pakage[9] = SymbologiesArrayA[3];
            Pakage[10] = SymbologiesArrayB[0];
            Pakage[11] = SymbologiesArrayB[1];
            Pakage[12] = SymbologiesArrayB[2];
            Pakage[13] = SymbologiesArrayB[3];
            Pakage[14] = 0x03;
            Pakage[15] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(Pakage);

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

    /**
     * The command byte follows the scanner type, and PARA carries the symbology truncated to its
     * low byte. LL is a single byte and HL is zero, so 3 + options.length must stay within 255. A
     * null options array ends in Fail through the catch.
     */
    public static Result ScanSetSymbologyOptions(int symbology, byte[] options) {
        int i = 0;
        try {
            int data_length = 6 + 2 + options.length;
            byte[] Pakage = new byte[data_length];

            byte command = 0x00;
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
                    // Unlike ScanEnableSymbologies, an unknown type fails here without resetting
                    // Protocol.ScannerType.
                    return Result.Fail;
            }

            // Build Package
            Pakage[0] = 0x02;
            Pakage[1] = Protocol.LL = (byte) (3 + options.length);
            Pakage[2] = Protocol.HL = 0;
            Pakage[3] = 0x51;
            Pakage[4] = Protocol.CMD = command;
            Pakage[5] = Protocol.PARA = (byte) symbology;

            for (i = 0; i < options.length; i++) {
                Pakage[6 + i] = options[i];
            }

            Pakage[6 + i] = 0x03;
            Pakage[7 + i] = Protocol.LRCCalculator(Pakage);

            if (mBluetoothChatService.getState() == 3) {
                BTWrite(Pakage);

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

    /**
     * ByteBuffer writes big-endian by default, so 0x01020304 comes back as {0x01, 0x02, 0x03,
     * 0x04}.
     */
    private static byte[] intToByteArray(int value) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.putInt(value);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);
        return byteBuffer.array();
    }

    /**
     * Passes the raw bytes to mHandler as what 2 with the length in arg1, then records return code
     * 0.
     */
    public static void NotiASCII(byte[] data) {
        mHandler.obtainMessage(2, data.length, -1, data).sendToTarget();

        Protocol.Notification_RC = 0;
        if (!mACKEnable) {
            NotificationACK();
        }
    }

    /**
     * Byte 3 chooses the handling. 82 goes to ProcessPacketData, after the LRC check when it is
     * enabled. 78 is dispatched on byte 4 as a notification id. Any other value is ignored.
     * Failures in the 82 path are reported as what 10.
     */
    public static void PacketData(byte[] data) {
        int i = 0;
        byte[] Tx_msg = new byte[data.length];

        switch (data[3]) {
            case 82:
                try {
                    byte LRC_C = Protocol.LRCCalculator(data);
                    if (Protocol.LRCCalcEnable) {
                        // The LRC sits at 4 + LL + HL*256. For LL 3 and HL 0 that is index 7, the
                        // last byte of an 8-byte frame. The bytes are signed, so a length byte of
                        // 0x80 or more gives a negative index, and that lands in the catch as what
                        // 10.
                        if (data[4 + data[1] + (data[2] * 256)] == LRC_C) {
                            Log.i("PacketData1", "" + bytArrayToHex(data));
                            ProcessPacketData(data);
                        } else
                            mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
                    } else {
                        Log.i("PacketData2", "" + bytArrayToHex(data));
                        ProcessPacketData(data);
                    }
                } catch (Exception e) {
                    mHandler.obtainMessage(10, -1, -1, null).sendToTarget();
                }
                break;
            case 78:
                // Byte 1 must be at least 2, because this allocation is outside the try blocks
                // below and a smaller value throws out of PacketData. The payload is byte 1 minus
                // 2 bytes, copied from index 5.
                Tx_msg = new byte[data[1] - 2];
                // Ids 1, 2, 3 and 5 post the payload to mHandler as what 2, 16, 15 and 18, with
                // its length in arg1.
                switch (data[4]) {
                    case 1:
                        try {
                            for (i = 0; i < data[1] - 2; i++) {
                                Tx_msg[i] = data[5 + i];
                            }

                            mHandler.obtainMessage(2, Tx_msg.length, -1, Tx_msg).sendToTarget();

                            Protocol.Notification_NID = data[4];
                            Protocol.Notification_RC = 0;
                            if (!mACKEnable) {
                                NotificationACK();
                            }
                        } catch (Exception e) {
                            // On a copy failure, ids 1 and 2 report what 10, while ids 3 and 5
                            // keep their own what. All of them set return code 1 before the ACK.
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
                        // Id 4 resets BatchMode and posts a fixed 5-byte marker on what 15, the
                        // same what as id 3. It records no id and sends no ACK.
                        Protocol.BatchMode = 0;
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

}
