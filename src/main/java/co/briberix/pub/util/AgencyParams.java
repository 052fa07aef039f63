package co.briberix.pub.util;

/**
 * 대행사 한 건 (코드, 이름, 소속 사업장 코드)
 */
public class AgencyParams {
	public String code;
	public String name;
	public int ocode;
}
