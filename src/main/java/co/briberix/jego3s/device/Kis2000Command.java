/*
 * Constants for the KIS2000 printer. The long values configure barcodes, and the char arrays are
 * printer control sequences that each begin with ESC followed by '|'.
 */
package co.briberix.jego3s.device;

public class Kis2000Command {
	/**
	 * Kis2000Manager.printBarcode passes these in the order symbology, height, width, alignment
	 * and text position.
	 */
	public static final long BARCODE_WIDTH = 2;
	public static final long BARCODE_HEIGHT = 120;
	public static final long BARCODE_SYMBOLOGY = 110;
	public static final long BARCODE_ALIGNMENT = -1; 
	public static final long BARCODE_TEXTPOSITION = -13;
	public static final long BITMAP_ALIGNMENT = -1;
	
	/* 특별한 경우에 전달할 데이터 */
	public static final char[] PRINT_DOUBLE_WIDTH = { '\u001b', '|', 0x32 , 'C' }; // 두배폭
	public static final char[] PRINT_DOUBLE_HEIGHT = { '\u001b', '|', 0x33 , 'C' }; // 두배높이
	public static final char[] PRINT_DOUBLE_WIDTH_HEIGHT = { '\u001b', '|', 0x34 , 'C' }; // 두배폭, 두배높이
	public static final char[] PRINT_BOLD = { '\u001b', '|', 'b' , 'C' }; // 굵게
	public static final char[] PRINT_REVERSE = { '\u001b', '|', 'r', 'v' , 'C' }; // 반전
	public static final char[] PRINT_ALIGNMENT_CENTER = { '\u001b', '|', 'c' , 'A' }; // 가운데
	public static final char[] PRINT_ALIGNMENT_RIGHT = { '\u001b', '|', 'r' , 'A' }; // 오른쪽
	public static final char[] PRINT_ALIGNMENT_LEFT = { '\u001b', '|', 'l' , 'A' }; // 왼쪽
	public static final char[] PRINT_UNDERLINE = { '\u001b', '|', 0x31 , 'u' , 'C'}; // 밑줄
	/**
	 * This sequence is three characters and lacks the trailing 'C' used by the style sequences
	 * above.
	 */
	public static final char[] PRINT_NORMAL = { '\u001b', '|', 'N' }; // 노말
}
