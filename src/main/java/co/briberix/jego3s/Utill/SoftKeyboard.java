package co.briberix.jego3s.Utill;

/**
 * 소프트 키보드 상태. SaleEditAct가 필드로만 두고 쓰지 않는다.
 */
public class SoftKeyboard {
}
