/*
 * Builds a receipt from ordered key/value pairs and sends it to the device printer. StartPrint
 * walks the map in insertion order once per copy and queues everything into the one ReceiptPrint.
 * For each key it picks the text size, alignment and whether to render a barcode by substring
 * tests on the key. The printer is then given gray level 3 and prints only if that call returns 0
 * or -4007. encodeAsBitmap supplies the Code 128 bitmaps for barcode keys without "Bottom".
 */
package co.briberix.jego3s.PM500;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class PM500PrintUtill {

    public void StartPrint(LinkedHashMap<String,String> param,ReceiptPrint rp, Printer printer ,int printCnt){


        // Keys are copied once, so index j follows the map's insertion order, which is the order
        // lines are printed.
        List<String> keyList = new ArrayList<>(param.keySet());

        for (int i = 0; i < printCnt; i++) {
            try {

                ReceiptPrint.Parameters p = rp.getParam();
                p.setTextSize(22);
                p.setTextScaleX(1f); //fixed font size
                rp.setParam(p);

                // Size is chosen before the content branch, so a key like "BarCodeTitle" gets size
                // 40 but is still drawn as a barcode, because the "BarCode" test comes first.
                for (int j = 0; j < keyList.size(); j++) {

                    //여기서 키값에 따라 처리
                    if(keyList.get(j).contains("Title")){
                        p.setTextSize(40);;
                    }else if (keyList.get(j).contains("Big")) {
                        p.setTextSize(40);
                    } else {
                        p.setTextSize(22);
                    }

                    rp.setParam(p);
                    if (keyList.get(j).contains("BarCode")) {
                        // Example: key "BarCodeBottom" with value "A1" queues a 360x120 barcode,
                        // applies preset 40150, then prints "A1" beneath it with alignment 1.
                        if(keyList.get(j).contains("Bottom") ){
                            rp.addBarcode(param.get(keyList.get(j)), 360, 120, BarcodeFormat.CODE_128);
                            rp.setPreset(40150);
                            rp.addTextAlign(param.get(keyList.get(j))+"\n",1);

                        }else{
                            //addBarcode 는 글씨체가 달라서 addBitmapFitWidth() + encodeAsBitmap() 방식 사용.
                            rp.addBitmapFitWidth(encodeAsBitmap(param.get(keyList.get(j)), BarcodeFormat.CODE_128, 250, 30));
                        }
                    } else if(keyList.get(j).contains("Title")){
                        rp.addTextAlign(param.get(keyList.get(j))+"\n",1);
                    }
                    else if(keyList.get(j).contains("From") || keyList.get(j).contains("Sender") || keyList.get(j).contains("To")){
                        rp.addTextAlign(param.get(keyList.get(j))+"\n",1);
                    }
                    else{
                        rp.addText(param.get(keyList.get(j))+"\n");
                    }
                }

                //프린트 할거 2개 이상
                if(printCnt > 1 &&  i < printCnt -1 ){
                    rp.addText("\n");
                    rp.addText("\n");
                }

            }catch (Exception e){
                break;
            }
        }

        String temp = "3";
        int iRes = printer.setGrayValue(Byte.valueOf(temp).byteValue());

        if ((iRes == 0) || (iRes == -4007)) {
            printer.print(rp);
        }

    }

    public Bitmap encodeAsBitmap(String str, BarcodeFormat format, int width, int height) throws WriterException {

        Writer writer = new Code128Writer();
        Bitmap bitmap = null;

        try {
            // The whole encoded matrix is copied, so the bitmap may exceed the requested size.
            BitMatrix bitMatrix = writer.encode(str, format, width, height);
            // Each matrix cell becomes one pixel: opaque black when set, opaque white otherwise.
            bitmap = Bitmap.createBitmap(bitMatrix.getWidth(), bitMatrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int x = 0; x < bitMatrix.getWidth(); x++) {
                for (int y = 0; y < bitMatrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
                }
            }
        }catch (Exception e){

        }

        // Null when encode throws, for example when format is not CODE_128, since the writer is
        // always a Code128Writer.
        return bitmap;
    }


}
