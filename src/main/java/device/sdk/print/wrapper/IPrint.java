package device.sdk.print.wrapper;

import android.graphics.Bitmap;

/**
 * Every method returns an int status. Its values are set by the implementing class.
 */
public interface IPrint {
    /**
     * 프린터 초기화
     */
    public int init();

    /**
     * 프린터 출력을 위해 Bitmap 추가
     */
    public int addBitmap(Bitmap bitmap);

    /**
     * 프린터 출력 실행
     */
    public int print();

    /**
     * 장치의 상태를 체크하기 위한 메소드
     */
    public int checkStatus();

    /**
     * 인쇄 농도 설정
     */
    public int setGray(byte g);

}
