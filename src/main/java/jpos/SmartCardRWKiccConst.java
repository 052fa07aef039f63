/*
 * Holds the int codes for the KICC smart-card reader: card-read results, escape-event codes,
 * interface and protocol modes, presence states and command codes. As interface fields they are
 * implicitly public static final, so an implementing class reads them unqualified. A class that
 * also implements SmartCardRWNiceConst meets the same SC_KICC_ names there and must qualify them.
 */
package jpos;

public interface SmartCardRWKiccConst {
	/**
	 * The error results (0x02, 0x03, 0x04, 0x07) interleave with the success results below (0x01,
	 * 0x05, 0x06, 0x08), so a result must be matched by exact value, not by range.
	 */
	public static final int SC_KICC_ERROR_READ_CARD = 0x02;
	public static final int SC_KICC_ERROR_FALL_BACK = 0x03;
	public static final int SC_KICC_ERROR_IC_FIRST = 0x04;
	public static final int SC_KICC_ERROR_NAK = 0x07;

	public static final int SC_KICC_SUCCESS_READ_CARD_DATA = 0x01;
	public static final int SC_KICC_SUCCESS_READ_CANCEL_IC_DATA = 0x08;
	public static final int SC_KICC_SUCCESS_READ_HW_VERSION_DATA = 0x06;
	public static final int SC_KICC_SUCCESS_READ_INTEGRITY_DATA = 0x05;

	public static final int SC_KICC_NO_CARD = -1;

	/**
	 * JposMsr ESC	
	 */
	public static final int JPOS_ESC_READ 	= 0xC9;
	/**
	 * Together with READ's 0xC9 these run from 0xC9 to 0xCC, which is 201 to 204, the decimal
	 * values SmartCardRWKsNetConst uses.
	 */
	public static final int JPOS_ESC_WRITE  = 0xCA;
	public static final int JPOS_ESC_TORN   = 0xCB;
	public static final int JPOS_ESC_NO_CARD  = 0xCC;

	/**
	 * ISO, EMV, APDU and XML each take one bit. BLOCK repeats EMV's 0x02 and TRANS repeats ISO's
	 * 0x01, so a mask test for one also matches its twin.
	 */
	public static final int SC_MODE_ISO			= 0x01;
	public static final int SC_MODE_EMV			= 0x02;
	public static final int SC_MODE_BLOCK		= 0x02;
	public static final int SC_MODE_APDU		= 0x04;
	public static final int SC_MODE_XML			= 0x08;
	public static final int SC_MODE_TRANS		= 0x01;
	
	public static final int SC_TRANS_PROTOCOL_T0= 0x01;
	public static final int SC_TRANS_PROTOCOL_T1= 0x02;
	
	public static final int SC_CMODE_ISO			= 0x01;
	public static final int SC_CMODE_EMV			= 0x02;
	public static final int SC_CMODE_BLOCK			= 0x02;
	public static final int SC_CMODE_APDU			= 0x04;
	public static final int SC_CMODE_XML			= 0x08;
	public static final int SC_CMODE_TRANS			= 0x01;
	
	public static final int SC_CTRANS_PROTOCOL_T0   = 0x01;
	public static final int SC_CTRANS_PROTOCOL_T1   = 0x02;
	
	public static final int SC_SUE_NO_CARD 		= 0x01;
	public static final int SC_SUE_CARD_PRESENT = 0x02;	
	
	public static final int SC_READ_DATA 			= 0x0b;
	public static final int SC_READ_PROGRAM 		= 0x0c;
	public static final int SC_XML_READ_BLOCK_DATA 	= 0x0e;
	public static final int SC_EXECUTE_DATA 		= 0x17;
	public static final int SC_XML_BLOCK_DATA 		= 0x18;
	public static final int SC_SECURITY_FUSE 		= 0x19;
	public static final int SC_RESET 				= 0x1a;
	public static final int SC_STORE_PROGRAM 		= 0x16;
	public static final int SC_STORE_DATA 			= 0x15;
	public static final int SC_EXECUTE_AND_READ_DATA = 0x0d;
}
