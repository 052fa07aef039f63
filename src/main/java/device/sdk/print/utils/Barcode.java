package device.sdk.print.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * <pre>
 * 설명 : 바코드 생성
 * </pre>
 */
public class Barcode {
    /**
     * Default format for the three-argument createBarcode. The four-argument overload overwrites
     * it, so later three-argument calls reuse the last format passed there.
     */
    private BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;

    /**
     * 지정된 크기의 바코드이미지를 생성하는 메소드
     * @param contents 바코드에 기록될 문자열
     * @param width 생성될 이미지의 가로 픽셀수
     * @param height 생성될 이미지의 세로 픽셀수
     * @return BitMap 그래픽 바코드(Bitmap)
     * @samplecode
     * <pre>
     * Barcode bar = new Barcode();
     * bar.createBarcode(barcode, 150, 50);
     * bar.createBarcode(barcode, 150, 50, BarcodeFormat.QR_CODE);
     * </pre>
     */
    public Bitmap createBarcode(String contents, int width, int height) {
        return encodeAsBitmap(contents, barcodeFormat, width, height);
    }

    /**
     * 지정된 포맷과 크기의 바코드이미지를 생성하는 메소드
     * @param contents 바코드에 기록될 문자열
     * @param width 생성될 이미지의 가로 픽셀수
     * @param height 생성될 이미지의 세로 픽셀수
     * @param barcodeFormat 생성될 이미지의 종류를 지정 객체. (QR_CODE, EAN_13 등 여러가지 지원)
     * @return BitMap 그래픽 바코드(Bitmap)
     */
    public Bitmap createBarcode(String contents, int width, int height, BarcodeFormat barcodeFormat) {
        // Stored on the instance, so this format becomes the default for later
        // createBarcode(contents, width, height) calls.
        this.barcodeFormat = barcodeFormat;
        return encodeAsBitmap(contents, barcodeFormat, width, height);
    }

    /**
     * 바코드 비트맵 생성
     * @param contents 바코드에 기록될 문자열
     * @param format 바코드 포맷
     * @param img_width 이미지의 가로 픽셀수
     * @param img_height 이미지의 세로 픽셀수
     * @return 바코드 비트맵
     */
    protected Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) {
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            // Null hints leave quiet zone and error correction to the writer's own defaults.
            result = writer.encode(contents, format, img_width, img_height, null);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        // The writer decides the matrix size and it can differ from the requested size. The bitmap
        // follows the matrix, not img_width and img_height.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Row-major index y * width + x. For example x = 3, y = 2 in a 150-wide matrix
                // gives 303.
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
}
