// Stand-in for the PMSync scanner SDK's Protocol (not obtainable): the shared frame header and reply fields that
// SendCommand writes and polls, and the frame checksum.
package com.SynoLor.PMSyncService;

public class Protocol {

    // Header of the frame being built: 0x02, LL, HL, type, CMD, PARA.
    public static byte LL;
    public static byte HL;
    public static byte CMD;
    public static byte PARA;

    // Filled by SendCommand.ProcessPacketData on the link's reader thread and polled by the sending thread;
    // -1 or null means no reply yet.
    public static volatile int Response_Result = -1;
    public static volatile byte GetBattery = -1;
    public static volatile byte GetScannerType = -1;
    public static volatile int GetFreeMemoryAvailable = -1;
    public static volatile byte[] BLUETOOTH_GetMACAdress;
    public static volatile byte[] BLUETOOTH_GetFirmwareVersion;
    public static volatile byte[] NFC_GetFirmwareVersion;
    public static volatile byte[] NFC_DetectInfo;
    public static volatile byte[] NFC_ReadBlcok;
    public static volatile byte[] NFC_ReadSector;
    public static volatile byte[] NFC_TypeADataExchange;
    public static volatile byte[] NFC_TypeBDataExchange;
    public static volatile byte[] SYSTEM_GetDeviceFirmwareVersion;
    public static volatile byte[] SYSTEM_GetDeviceSerialNumber;
    public static volatile byte[] SYSTEM_GetScannerSerialNumber;
    public static volatile byte[] SYSTEM_GetPartNumber;
    public static volatile byte[] SYSTEM_GetBoardSerialNumber;
    public static volatile byte[] SYSTEM_GetExportSettings;
    public static volatile byte[] GetNumberOfBarcodes;

    public static byte ScannerType = -1;
    public static volatile int BatchMode;
    public static int RC;
    public static byte Notification_NID;
    public static int Notification_RC = -1;

    public static boolean DateTime;
    public static boolean GPS_NMEA;
    /** When set, received frames whose checksum does not match are dropped. */
    public static boolean LRCCalcEnable;

    /**
     * XOR of the frame from STX up to the byte before the checksum, which sits at 4 + LL + HL * 256 (the last
     * byte of the frame). The checksum slot itself is left out, so the same call builds and checks a frame.
     */
    public static byte LRCCalculator(byte[] frame) {
        int end = Math.min(4 + (frame[1] & 0xff) + (frame[2] & 0xff) * 256, frame.length - 1);
        byte lrc = 0;
        for (int i = 0; i < end; i++) {
            lrc ^= frame[i];
        }
        return lrc;
    }
}
