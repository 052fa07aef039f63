/*
 * Shows a read-only preview of a receipt before printing. The caller passes two parallel string
 * arrays through the Intent; onCreate loads them and the bundled font, finds the container, and
 * then UpdateUI turns each key/value pair into a view appended to that container in array order.
 * Each key is matched by substring to produce either a large centered Code 128 barcode with its
 * number beneath, a small left barcode, or a text row in one of several sizes and alignments.
 * encodeAsBitmap draws each barcode pixel by pixel, and the print button returns RESULT_OK to the
 * caller while cancel just closes.
 */
package co.briberix.jego3s.Dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.util.LinkedHashMap;

public class PrintPreviewAct extends Jego3SAppCompatActivity {

	/**
	 * Parallel arrays from the Intent: mValueArr[i] is the value for mKeyArr[i], so valueArr must
	 * be at least as long as keyArr.
	 */
	private String[] mKeyArr, mValueArr;
	private LinearLayout LinearLayoutPreviewParent;
	private LinkedHashMap<String, String> mListItem;

	/**
	 * Loaded once from the app's assets and applied to every text row and barcode number.
	 */
	private Typeface mTypefaceFont;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.printpreviewlayout);
		
		// InitSetting and InitView must run first, because UpdateUI reads the arrays and font that
		// InitSetting loads and the container that InitView finds.
		InitSetting();
		InitView();
		UpdateUI();
	}

	private void InitView() {
		LinearLayoutPreviewParent = (LinearLayout)findViewById(R.id.LinearLayoutPreviewParent);
	}

	private void InitSetting() {
		mListItem = new LinkedHashMap<String, String>();
		
		Intent data = getIntent();
		// Both extras must be present, because a missing keyArr makes UpdateUI fail on its length.
		mKeyArr = data.getStringArrayExtra("keyArr");
		mValueArr = data.getStringArrayExtra("valueArr");

		mTypefaceFont = Typeface.createFromAsset(getAssets(), "gulimChe.ttf");
	}

	private void UpdateUI() {
		// Branches test key substrings in order and the first match wins, so a key holding both
		// BarCodeNumber and Title renders as a barcode.
		for(int i = 0; i < mKeyArr.length; i++){
			//바코드인 경우
			if(mKeyArr[i].contains("BarCodeNumber")){
				ImageView organicImageView = new ImageView(PrintPreviewAct.this);
				LinearLayout.LayoutParams iVLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				Bitmap card_code_image = null;
				try {
					// Encoded at a fixed 550x180 pixels. If encoding fails, the stack trace is
					// printed and neither the image nor its number text is added for this key.
					card_code_image = encodeAsBitmap(mValueArr[i], BarcodeFormat.CODE_128, 550, 180);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				
				if(card_code_image != null){ 
					organicImageView.setImageBitmap(card_code_image);
					organicImageView.setLayoutParams(iVLayoutParam); 
					// CENTER shows the bitmap at its own size in the middle of the full-width
					// view, without scaling.
					organicImageView.setScaleType(ScaleType.CENTER);
					LinearLayoutPreviewParent.addView(organicImageView);

					TextView mTextViewText = new TextView(PrintPreviewAct.this);
					mTextViewText.setTypeface(mTypefaceFont);
					int mPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
					mTextViewText.setTag(i);
					mTextViewText.setText(mValueArr[i]);
					mTextViewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
					mTextViewText.setGravity(Gravity.CENTER);
					mTextViewText.setMaxEms(3);
					LinearLayout.LayoutParams mRLParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					mTextViewText.setLayoutParams(mRLParam);
					LinearLayoutPreviewParent.addView(mTextViewText);
				}
			}else if(mKeyArr[i].contains("BarCode_Left")){
				ImageView organicImageView = new ImageView(PrintPreviewAct.this);
				LinearLayout.LayoutParams iVLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				Bitmap card_code_image = null;
				try {
					card_code_image = encodeAsBitmap(mValueArr[i], BarcodeFormat.CODE_128, 400, 50);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				
				if(card_code_image != null){ 
					organicImageView.setImageBitmap(card_code_image);
					organicImageView.setLayoutParams(iVLayoutParam); 
					LinearLayoutPreviewParent.addView(organicImageView);
				}
			}else{ //text인 경우
				TextView mTextView = new TextView(PrintPreviewAct.this);

				mTextView.setTypeface(mTypefaceFont);
				int mPixel;
				
				// Title rows are larger, bold and centered, with a 19dp top margin that separates
				// them from the row above.
				if(mKeyArr[i].contains("Title")){ //title인 경우
					mPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
					mTextView.setTag(i);
					mTextView.setText(mValueArr[i]);
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
					mTextView.setPaintFlags(mTextView.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
					mTextView.setGravity(Gravity.CENTER);
					mTextView.setMaxEms(3);
					LinearLayout.LayoutParams mLLParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					mLLParam.topMargin = mPixel;
					mTextView.setLayoutParams(mLLParam);
					LinearLayoutPreviewParent.addView(mTextView);
				}else if(mKeyArr[i].contains("TTotal")){ //Total Title row인 경우
					mPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
					mTextView.setTag(i);
					mTextView.setText(mValueArr[i]);
					// A TTotal key that also holds Big uses the 24dp title size; otherwise it uses
					// the normal 15.5dp.
					if(mKeyArr[i].contains("Big")){
						mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24f);
					}else{
						mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
					}
					mTextView.setMaxEms(3);
					RelativeLayout.LayoutParams mRLParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					mRLParam.addRule(RelativeLayout.BELOW, i - 1);
					mTextView.setLayoutParams(mRLParam);
					LinearLayoutPreviewParent.addView(mTextView);
				}else if(mKeyArr[i].contains("From") || mKeyArr[i].contains("Sender") || mKeyArr[i].contains("to")) { //from/To인 경우
					mPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
					mTextView.setTag(i);
					mTextView.setText(mValueArr[i]);
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
					mTextView.setGravity(Gravity.CENTER);
					mTextView.setMaxEms(3);
					RelativeLayout.LayoutParams mRLParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					mRLParam.addRule(RelativeLayout.BELOW, i - 1);
					mTextView.setLayoutParams(mRLParam);
					LinearLayoutPreviewParent.addView(mTextView);
				}else{ //일반 text row인 경우
					mPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
					mTextView.setTag(i);
					mTextView.setText(mValueArr[i]);
					mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
					mTextView.setMaxEms(3);
					RelativeLayout.LayoutParams mRLParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					mRLParam.addRule(RelativeLayout.BELOW, i - 1);
					mTextView.setLayoutParams(mRLParam);
					LinearLayoutPreviewParent.addView(mTextView);
				}
			}
		}
	}

	/**
	 * Writes the matrix into an ARGB bitmap of exactly img_width by img_height with one setPixel
	 * per cell, drawing true cells black and false cells white. Code128Writer is used whatever
	 * format is passed.
	 */
	public Bitmap encodeAsBitmap(String strContents, BarcodeFormat format, int img_width, int img_height) throws WriterException {

	    Writer codeWriter;
	    codeWriter = new Code128Writer();
	    Bitmap bitmap = null;

	    try
	    {
	        BitMatrix bm = codeWriter.encode(strContents, format, img_width, img_height);
	        bitmap = Bitmap.createBitmap(img_width, img_height, Bitmap.Config.ARGB_8888);

	        for (int i = 0; i < img_width; i++)
	        {
	            for (int j = 0; j < img_height; j++)
	            {
	                bitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
	            }
	        }
	    }
	    catch (Exception e)
	    {
	        // Encoder errors are rethrown unchanged and any other exception is wrapped, so callers
	        // only need to catch WriterException.
	        if (e instanceof WriterException) throw (WriterException) e;
	        throw new WriterException(e.toString());
	    }
	    return bitmap;
	}
	
	public void mOnClick(View v){
		switch(v.getId()){
		// Cancel ends without calling setResult, so the caller receives RESULT_CANCELED.
		case R.id.ButtonCancel:
			finish();
			break;
			
		case R.id.ButtonPrint:
			// RESULT_OK with no data attached is the only signal the caller gets to go ahead with
			// printing.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
