/*
 * Holds the int codes for the Nice smart-card reader: its own SC_NICE_ result codes, a copy of the
 * SC_KICC_ result codes with the same names and values as SmartCardRWKiccConst, callback and BXL
 * library codes and a version string. It also holds the shared interface, protocol, presence and
 * command values. Fields are implicitly public static final, and a class implementing both this
 * and SmartCardRWKiccConst must qualify the names they share.
 */
package jpos;

public interface SmartCardRWNiceConst {
	/**
	 * Zero marks success. Every other SC_NICE_ code in this interface lies between 0x8C and 0xFF,
	 * so a test against zero picks out success for SC_NICE_ results only. It does not work for the
	 * SC_KICC_ results, whose success values are nonzero.
	 */
	public static final int SC_NICE_SUCCESS = 0;
	public static final int SC_NICE_APDU_ERROR = 0x8C;
	public static final int SC_NICE_INVALID_CONDITION = 0x8D;
	public static final int SC_NICE_ERROR_NOCOMMAND = 0x9F;

	public static final int SC_NICE_INVALID_PARAM = 0x95;
	
	public static final int SC_NICE_CANCEL = 0xCD;
	public static final int SC_NICE_DECLINE = 0xCE;
	
	public static final int SC_NICE_FALLBACK = 0xCF;
	public static final int SC_NICE_NO_SIGNATURE = 0xD0;
	public static final int SC_NICE_NO_SAFEMSR_KEY = 0xD1;
	public static final int SC_NICE_NO_ID = 0xD2;
	public static final int SC_NICE_NO_CARD = 0xF2;
	
	public static final int SC_NICE_ERR_DEVICE_MSR = 0xE1;
	public static final int SC_NICE_ERR_DEVICE_IFM = 0xE2;
	public static final int SC_NICE_INVALID_KEY_PMK = 0xE4;
	public static final int SC_NICE_INVALID_IC_DETECT = 0xE7;
	public static final int SC_NICE_FIRST_IC_INSERT = 0xE8;
	public static final int SC_NICE_FIRST_NOT_FALLBACK = 0xE9;
	public static final int SC_NICE_ERR_DEVICE_INIT = 0xEC;
	
	/**
	 * These are copied from SmartCardRWKiccConst with the same values; the success and error
	 * results interleave between 0x01 and 0x08.
	 */
	public static final int SC_KICC_ERROR_READ_CARD = 0x02;
	public static final int SC_KICC_ERROR_FALL_BACK = 0x03;
	public static final int SC_KICC_ERROR_IC_FIRST = 0x04;
	public static final int SC_KICC_ERROR_NAK = 0x07;
	
	public static final int SC_KICC_SUCCESS_READ_CARD_DATA = 0x01;
	public static final int SC_KICC_SUCCESS_READ_CANCEL_IC_DATA = 0x08;
	public static final int SC_KICC_SUCCESS_READ_HW_VERSION_DATA = 0x06;
	public static final int SC_KICC_SUCCESS_READ_INTEGRITY_DATA = 0x05;
	
	public static final int SC_NICE_NOT_ACCEPT = 0xF5;
	public static final int SC_NICE_DIFF_SAFECARD_KEY = 0xE6;
	public static final int SC_NICE_INVALID_DATA = 0xF8;
	public static final int SC_NICE_AUTH_ERROR = 0xFA;
	public static final int SC_NICE_AUTH_NOT_PERFORMED = 0xFB;
	public static final int SC_NICE_APP_INTEGRITY_FAILURE = 0xFC;
	public static final int SC_NICE_KEY_INTEGRITY_FAILURE = 0xFD;
	public static final int SC_NICE_FAILURE = 0xFF; // Generic failure
	
	/**
	 * SC_KICC_NO_CARD is -1 while SC_NICE_NO_CARD is 0xF2, so a no-card check depends on which
	 * code set the result came from.
	 */
	public static final int SC_KICC_NO_CARD = -1;
	// Callback Event code
	public static final int JPOS_ESC_READ     = 201;       
	public static final int JPOS_ESC_WRITE    = 202;       
	public static final int JPOS_ESC_TORN     = 203;      
	public static final int JPOS_ESC_NO_CARD  = 204;   
	
	// Success code
	public static final int BXL_SUCCESS                       =0x0000;	
	// TCP/IP Error code
	public static final int BXL_CONNECTION_ERROR             =0x1001;
	/**
	 * The BXL error codes start at 0x1001, above every SC_NICE_ code, which stays at or below
	 * 0xFF.
	 */
	public static final int BXL_INVALID_PARAMETER            =0x1002;
	public static final int BXL_SENDCOMMAND_ERROR            =0x1003;
	public static final int BXL_RECVRESPONSE_ERROR           =0x1004;
	// Library Management error code
	public static final int BXL_ALREADY_INIT                  =0x1005;
	public static final int BXL_ALREADY_DEINIT                =0x1006;
	public static final int BXL_FILE_ERROR                    =0x1007;
	public static final int BXL_ALLOC_ERROR                   =0x1008;
	public static final int BXL_OTHER_CMD_RUNNING_ERROR       =0x1101;
	public static final int BXL_NOT_SUPPROTED_YET             =0x1102;
	
	public static final String SC_NICE_LIBRARY_VERSION = "V1.0.1";
	
	/**
	 * This value equals JPOS_ESC_NO_CARD, so the two cannot both be case labels in one switch, and
	 * a bare 204 does not say which one is meant.
	 */
	public static final int SC_NICE_REVERSAL = 0xCC;  // 0xCC = 204
	
	/**
	 * ISO, EMV, APDU and XML take bits 0x01, 0x02, 0x04 and 0x08. BLOCK repeats EMV's bit and
	 * TRANS repeats ISO's, so masking for one also matches its twin. The SC_CMODE_ set below
	 * repeats these values.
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
