/*
 * Holds the int codes for the KsNet smart-card reader: card-read results, callback event codes,
 * library success and error codes and a version string. It also holds the interface, protocol,
 * presence and command values that SmartCardRWKiccConst defines with equal values. Fields are
 * implicitly public static final.
 */
package jpos;

public interface SmartCardRWKsNetConst {
	/**
	 * The error results 0x02, 0x03, 0x04, 0x07, 0x09 and 0x0A interleave with the success results
	 * 0x01, 0x05, 0x06 and 0x08, so results are matched by exact value.
	 */
	public static final int SC_KS_NET_ERROR_READ_CARD = 0x02;
	public static final int SC_KS_NET_ERROR_FALL_BACK = 0x03;
	public static final int SC_KS_NET_ERROR_IC_FIRST = 0x04;
	public static final int SC_KS_NET_ERROR_NAK = 0x07;
	public static final int SC_KS_NET_ERROR_CARD_BLOCK = 0x0A;
	public static final int SC_KS_NET_ERROR_MS_ONLY = 0x09;
	
	public static final int SC_KS_NET_SUCCESS_READ_CARD_DATA = 0x01;
	public static final int SC_KS_NET_SUCCESS_READ_CANCEL_IC_DATA = 0x08;
	public static final int SC_KS_NET_SUCCESS_READ_HW_VERSION_DATA = 0x06;
	public static final int SC_KS_NET_SUCCESS_READ_INTEGRITY_DATA = 0x05;
	
	/**
	 * This value is negative, so it cannot collide with any other code in this interface.
	 */
	public static final int SC_KS_NET_NO_CARD = -1;
	
	// Callback Event code
	public static final int JPOS_ESC_READ     = 201;       
	/**
	 * These are written in decimal: 201 to 204 equal 0xC9 to 0xCC in SmartCardRWKiccConst.
	 */
	public static final int JPOS_ESC_WRITE    = 202;       
	public static final int JPOS_ESC_TORN     = 203;      
	public static final int JPOS_ESC_NO_CARD  = 204;   
	
	// Success code
	public static final int BXL_SUCCESS                       =0x0000;
	/**
	 * There are two success values. BXL_SUCCESS is zero and this one is not, so a caller must
	 * compare against the one its call path returns.
	 */
	public static final int KS_NET_SUCCESS						=0x3030; // 12336
	
	// TCP/IP Error code
	public static final int BXL_CONNECTION_ERROR             =0x1001;
	/**
	 * The BXL codes form two groups, 0x1001 to 0x1009 and 0x1101 to 0x1102, and none of them
	 * equals either success value.
	 */
	public static final int BXL_INVALID_PARAMETER            =0x1002;
	public static final int BXL_SENDCOMMAND_ERROR            =0x1003;
	public static final int BXL_RECVRESPONSE_ERROR           =0x1004;
	
	// Library Management error code
	public static final int BXL_ALREADY_INIT                  =0x1005;
	public static final int BXL_ALREADY_DEINIT                =0x1006;
	public static final int BXL_FILE_ERROR                    =0x1007;
	public static final int BXL_ALLOC_ERROR                   =0x1008;
	public static final int BXL_CANCEL_CARD					  =0x1009;
	public static final int BXL_OTHER_CMD_RUNNING_ERROR       =0x1101;
	public static final int BXL_NOT_SUPPROTED_YET             =0x1102;
	
	public static final String SC_KS_NET_LIBRARY_VERSION = "V1.0.0";
	
	/**
	 * BLOCK shares 0x02 with EMV and TRANS shares 0x01 with ISO, and the SC_CMODE_ set repeats
	 * these values. No such pair can be told apart by value or used as separate case labels in one
	 * switch.
	 */
	public static final int SC_MODE_ISO            		 = 0x01;			
	public static final int SC_MODE_EMV            		 = 0x02;
	public static final int SC_MODE_BLOCK          		 = 0x02;
	public static final int SC_MODE_APDU           		 = 0x04;
	public static final int SC_MODE_XML		 		     = 0x08;
	public static final int SC_MODE_TRANS          		 = 0x01;
	
	public static final int SC_TRANS_PROTOCOL_T0   		 = 0x01;
	public static final int SC_TRANS_PROTOCOL_T1   		 = 0x02;
	
	public static final int SC_CMODE_ISO            	 = 0x01;			
	public static final int SC_CMODE_EMV            	 = 0x02;
	public static final int SC_CMODE_BLOCK          	 = 0x02;
	public static final int SC_CMODE_APDU           	 = 0x04;
	public static final int SC_CMODE_XML		 		 = 0x08;
	public static final int SC_CMODE_TRANS          	 = 0x01;
	
	public static final int SC_CTRANS_PROTOCOL_T0   	 = 0x01;
	public static final int SC_CTRANS_PROTOCOL_T1   	 = 0x02;
	
	public static final int SC_SUE_NO_CARD 		    	 = 0x01;
	public static final int SC_SUE_CARD_PRESENT 	     = 0x02;	
	
	public static final int SC_READ_DATA 				 = 0x0b;
	public static final int SC_READ_PROGRAM 			 = 0x0c;
	public static final int SC_XML_READ_BLOCK_DATA 		 = 0x0e;
	
	public static final int SC_EXECUTE_DATA 		     = 0x17;
	public static final int SC_XML_BLOCK_DATA 			 = 0x18;
	public static final int SC_SECURITY_FUSE 			 = 0x19;
	public static final int SC_RESET 					 = 0x1a;
	
	public static final int SC_STORE_PROGRAM 		     = 0x16;
	public static final int SC_STORE_DATA 			     = 0x15;
	public static final int SC_EXECUTE_AND_READ_DATA 	 = 0x0d;
}
