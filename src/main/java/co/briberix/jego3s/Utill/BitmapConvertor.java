/*
 * Converts a Bitmap to a 1-bit black-and-white BMP file in external storage. convertBitmap builds
 * the whole file in one little-endian ByteBuffer: file header, info header, a two-entry palette,
 * then the pixel rows from the bottom up. It then writes that buffer in a single call.
 */
package co.briberix.jego3s.Utill;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.util.Log;

import co.briberix.jego3s.Custom.MJToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 서명 비트맵을 흑백(1비트) BMP 파일로 저장한다.
 */
public class BitmapConvertor {
    /**
     * Sum is 62, which is also the pixel-data offset written into the file header.
     */
    private static final int HEADER_SIZE = 14 + 40 + 8; // 파일헤더 + 정보헤더 + 팔레트(흑, 백)

    private Context mContext;

    public BitmapConvertor(Context context) {
        mContext = context;
    }

    /**
     * 외부 저장소에 name.bmp로 저장한다. 불투명하고 어두운 점은 검정, 나머지는 흰색이 된다.
     */
    public void convertBitmap(Bitmap bitmap, String name) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Rows are padded to whole 32-bit words; width 100 gives 131 / 32 = 4 words, or 16 bytes.
        int rowSize = (width + 31) / 32 * 4;
        int imageSize = rowSize * height;

        ByteBuffer bmp = ByteBuffer.allocate(HEADER_SIZE + imageSize).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(HEADER_SIZE + imageSize).putInt(0).putInt(HEADER_SIZE);
        // Planes 1, 1 bit per pixel, compression 0, 2835 pixels per metre, and 2 palette colours.
        bmp.putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 1)
                .putInt(0).putInt(imageSize).putInt(2835).putInt(2835).putInt(2).putInt(0);
        // Palette index 0 is black and 1 is white, so an untouched zero bit stays black.
        bmp.putInt(0x000000).putInt(0xFFFFFF);

        int[] pixels = new int[width];
        for (int y = height - 1; y >= 0; y--) { // BMP는 아래 줄부터
            bitmap.getPixels(pixels, 0, width, 0, y, width, 1);
            byte[] row = new byte[rowSize];
            for (int x = 0; x < width; x++) {
                int c = pixels[x];
                // Integer luma weights; pure opaque red gives 255 * 299 / 1000 = 76, below 128, so
                // it is drawn black.
                int gray = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
                if (Color.alpha(c) < 128 || gray >= 128) {
                    // Most significant bit first: x = 10 sets mask 0x80 >> 2 = 0x20 in byte 1.
                    row[x >> 3] |= (byte) (0x80 >> (x & 7)); // 1 = 흰색
                }
            }
            bmp.put(row);
        }

        File file = new File(Environment.getExternalStorageDirectory(), name + ".bmp");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bmp.array());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // A failed write is logged and shown as a toast; no exception reaches the caller.
            Log.e("BitmapConvertor", e.toString());
            MJToast.Show(mContext, "서명 이미지를 저장하지 못했습니다.");
        }
    }
}
