/*
 * Holds the integer codes that ScannerManager packs into Handler messages: a Msg value goes in
 * what, a CmdMsg or ConnectionMsg value in arg1, and a result code in arg2. Error codes are
 * negative and success or status codes are zero or positive, so a receiver can test arg2 < 0 for
 * failure.
 */
package kr.co.renrono.scannerapi;

public class Constants {
	/**
     * Msg Protocol
     */
	public static class Msg{
		public static final int Msg					= 0;
		public static final int CONNECTION				= 1;
	}
    /**
     * CmdMsg Protocol
     */
	public static class CmdMsg{
		public static final int SCAN_START				= 5;
		public static final int SCAN_STOP				= 6;
		public static final int SCAN_READ				= 7;
		public static final int RESPONSE_CODE			= 20;
	}
    /**
     * CmdResult Protocol
     */
    public static class CmdResult{
    	public static final int ACCESS_TIMEOUT			= -32;
    	public static final int ALREADY_OPENED			= -2;
    	public static final int ARGUMENT_ERROR			= -3;
    	public static final int OTHER_CMD_RUNNING_ERROR= -4;
    	public static final int READER_OR_SERIAL_STATUS_ERROR = -7;
    	public static final int OTHER_ERROR			= -1;

    }
    /**
     * Extends CmdResult so the negative error codes are also reachable as Result.X alongside
     * these.
     */
    public static class Result extends CmdResult{
		public static final int MEMORY_OVERRUN			= 3;
		public static final int MEMORY_LOCKED			= 4;
		public static final int PASSWORD_FAIL			= 9;
		public static final int SUCCESS				= 0;
    }
    /**
     * ConnectionMsg Protocol
     */
    public static class ConnectionMsg{
    	public static final int NONE					= 0;
    	public static final int CONNECTED				= 1;
    	public static final int POWERON				= 2;
    	public static final int POWEROFF				= 3;
	}
    /**
     * Each LED value is a separate bit, so colours can be combined with bitwise OR.
     */
    public class BwLedType {
		final public static int LED_BLUE = 0x10;
		final public static int LED_GREEN = 0x20;
		final public static int LED_YELLOW = 0x40;
		final public static int LED_RED = 0x80;
	}
}
