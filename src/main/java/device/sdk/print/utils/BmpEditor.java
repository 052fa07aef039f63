package device.sdk.print.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;

/**
 * 설명 : Bitmap 가공
 */
public class BmpEditor {
    /**
     * 이미지의 너비를 지정한 크기로 조정하고 높이는 등비율로 조정한다.
     * @param bitmap 편집할 비트맵
     * @param resizeWidth  조절할 너비 크기(픽셀수)
     * @return 편집된 비트맵 객체
     */
    public Bitmap resizeWidth(Bitmap bitmap, int resizeWidth) {
        int dstHeight = 0;
        int orgWidth = bitmap.getWidth();
        int orgHeight = bitmap.getHeight();
        // Height keeps the aspect ratio and is truncated. A 400x100 image at width 384 gives 100 *
        // 0.96 = 96. A source shorter than orgWidth / resizeWidth gives height 1.
        dstHeight = Math.max(1, (int) (orgHeight * ((float) resizeWidth / orgWidth)));
        // Filtering is off, so scaling takes nearest pixels and edges stay hard instead of turning
        // grey.
        Bitmap result = Bitmap.createScaledBitmap(bitmap, resizeWidth, dstHeight, false);
        return result;
    }

    /**
      * 출력 영역내에 중앙정렬 하기 위해서 이미지의 너비를 조정한다. (원본 width > matchWidth) 일때 이미지를 등비율로 축약한다.
     * @param bitmap 편집할 비트맵
     * @param matchWidth  조절할 너비 크기(픽셀수)
     * @return 편집된 비트맵 객체
     */
    public Bitmap matchCenterWidth(Bitmap bitmap, int matchWidth) {
        // Centring margin: a 300-wide image in 384 gives (384 - 300) / 2 = 42. A wider image gives
        // a negative value, so it is scaled down to matchWidth and drawn at 0.
        int left = (matchWidth - bitmap.getWidth()) / 2;
        if (left < 0) {
            left = 0;
            bitmap = resizeWidth(bitmap, matchWidth);
        }
        // Margins that are not drawn over stay fully transparent.
        Bitmap mb = Bitmap.createBitmap(matchWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mb);
        canvas.drawBitmap(bitmap, left, 0f, new Paint());
        return mb;
    }

    /**
     * 이미지의 높이를 지정한 높이로 자릅니다.
     *
     * @param bitmap
     *            편집할 비트맵
     * @param cutHeight
     *            자를 높이(픽셀수) 원본 높이보다 크면 원본 사용
     * @return 편집된 비트맵
     */
    public Bitmap cutHeight(Bitmap bitmap, int cutHeight) {
        // Only a larger height returns the input instance itself. Equal or smaller heights go
        // through createBitmap.
        if (cutHeight > bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), cutHeight);
        return createBitmap;
    }

    /**
     * 이미지를 지정한 높이로 가로로 쪼갭니다.
     *
     * @param bitmap
     *            편집할 비트맵
     * @param sliceHeight
     *            자를 높이(픽셀수)
     * @return 편집된 비트맵 배열
     */
    public ArrayList<Bitmap> getSlices(Bitmap bitmap, int sliceHeight) {
        ArrayList<Bitmap> slices = new ArrayList<Bitmap>();
        int offsetX = 0;
        int offsetY = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The strict comparison keeps the last slice non-empty. A height of 250 with slices of 100
        // gives 100, 100, 50, and a height of 200 gives 100, 100. At least one slice is always
        // returned.
        while (height > sliceHeight) {
            slices.add(Bitmap.createBitmap(bitmap, offsetX, offsetY, width, sliceHeight));
            height = height - sliceHeight;
            offsetY = offsetY + sliceHeight;
        }
        slices.add(Bitmap.createBitmap(bitmap, offsetX, offsetY, width, height));
        return slices;
    }

    /**
     * 흰 배경 위에 기존 비트맵을 그려 알파가 없는 비트맵을 리턴.
     *
     * @param bitmap 변환할 비트맵 객체.
     * @param config 생성할 비트맵의 설정
     * @return 변환된 비트맵 객체
     */
    public Bitmap convert(Bitmap bitmap, Bitmap.Config config) {
        Bitmap convertBmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                config);
        Canvas convertCanvas = new Canvas(convertBmp);
        // The white fill goes under the source, so transparent pixels come out white.
        convertCanvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        convertCanvas.drawBitmap(bitmap, 0, 0, paint);
        convertBmp.setHasAlpha(false);
        return convertBmp;
    }

    /**
     * 비트맵을 지정한 피드(개행) 만큼 추가
     *
     * @param bitmap 편집할 비트맵
     * @param addFeed 비트맵 하단에 추가할 피드 길이(픽셀수)
     * @return 편집된 비트맵
     */
    public Bitmap addFeedBmp(Bitmap bitmap, int addFeed) {
        // The added addFeed rows are never drawn and keep the new bitmap's initial pixel values.
        Bitmap newBmp = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight() + addFeed, bitmap.getConfig());
        Canvas cv = new Canvas(newBmp);
        cv.drawBitmap(bitmap, 0, 0, new Paint());
        return newBmp;
    }
}
