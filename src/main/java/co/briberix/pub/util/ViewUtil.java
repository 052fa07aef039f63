/*
 * Gives Android screens shared helpers for blocking progress dialogs, one-button message boxes,
 * required-field checks, number parsing with half-up rounding, and "[code] name" item texts.
 * Spinner items and string-array entries are read as a bracketed code, one separator character,
 * then a display name. getCodeInText and getNameInText split that form, and the spinner and
 * EditText lookups build on them. Failing parses and lookups return a fallback (0, 1, "" or null),
 * some after showing msgBox, so callers cannot tell a failure from a real fallback value. The
 * class keeps no state between calls.
 */
package co.briberix.pub.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

public class ViewUtil {
	public static ProgressDialog getProgDialog(Context context){
		return getProgDialog(context, R.string.diag_title_query, 0);
	}
	/**
	 * The second argument reaches the three-argument form as its style, not as a message, and the
	 * message is always R.string.waiting.
	 */
	public static ProgressDialog getProgDialog(Context context, int msgResId){
		return getProgDialog(context, R.string.diag_title_query, msgResId);
	}
	/**
	 * With setCancelable(false), Back does not dismiss the dialog, so the caller must dismiss it.
	 * A style of 0 or below keeps ProgressDialog's default spinner style.
	 */
	public static ProgressDialog getProgDialog(Context context, int titleResId, int styleResId){
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(context.getString(titleResId));
		dialog.setMessage(context.getString(R.string.waiting));
		dialog.setCancelable(false);
		if(styleResId > 0) dialog.setProgressStyle(styleResId);
		return dialog;
	}
	public static ProgressDialog getProgDialogUpdate(Context context, int msgResId){
		return getProgDialogUpdate(context, R.string.diag_title_query, msgResId);
	}
	public static ProgressDialog getProgDialogUpdate(Context context){
		return getProgDialogUpdate(context, R.string.diag_title_query, 0);
	}
	/**
	 * Builds the same dialog as getProgDialog, except the message is a fixed Korean text saying an
	 * update is in progress and asking the user to wait.
	 */
	public static ProgressDialog getProgDialogUpdate(Context context, int titleResId, int styleResId){
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(context.getString(titleResId));
		dialog.setMessage("업데이트 중입니다.\n잠시만 기다려주세요.");
		dialog.setCancelable(false);
		if(styleResId > 0) dialog.setProgressStyle(styleResId);
		return dialog;
	}
	public static void msgBox(Context context, String msg){
		// show() returns at once, so the caller keeps running while the box is open; the confirm
		// button only closes it.
		new AlertDialog.Builder(context)
		.setMessage(msg)
		.setPositiveButton("확인", null)
		.show();

	}
	public static boolean isEditEmpty(String tit, CharSequence edit, Context ctx) {
		// Because of the trim, whitespace-only input counts as empty. On empty it shows a box
		// naming the field in brackets and returns true, so callers stop on true.
		if(TextUtils.isEmpty(edit.toString().trim())){
			msgBox(ctx, "["+tit+"]이(가) 입력되지 않았습니다.");
			return true;
		}
		return false;
	}
	public static boolean isEditEmpty(String tit, EditText edit, Context ctx) {
		return isEditEmpty(tit, edit.getText(), ctx);
	}

	//소숫점 자릿수는 출력을 위한 포맷기능만 있어서 여기서도 반올림 해주어야 함.
	public static double parseDouble(String val, int pointNum) {
		// Null or empty returns 0. Example with pointNum 2: "1,234.565" loses its comma,
		// NumberFormat parses 1234.565, BigDecimal.valueOf keeps those digits and HALF_UP gives
		// 1234.57. With pointNum 0 the parsed value is returned unrounded.
		if (TextUtils.isEmpty(val)) return 0;

		//	천 단위 쉼표 제거
		String valReplease ;
		valReplease = val.replace(",","");

		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(pointNum);
		Number num;
		try {
			// parse reads only a leading number, so trailing text such as "12kg" gives 12. Text
			// with no leading number throws ParseException, which is logged and turned into 0.
			num = nf.parse(valReplease);
		} catch (ParseException e) {
			Log.e("apptag", e.toString());
			return 0;
		}

		double dVal =  num.doubleValue();

		if(pointNum>0){
			BigDecimal bd = BigDecimal.valueOf(dVal);
			dVal=bd.setScale(pointNum, BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		return dVal;
	}

	public static double parseDouble(TextView edit, int pointNum) {
		// Follows the same steps as the String form, but the check is on raw length.
		// Whitespace-only text therefore reaches the parser, fails and yields 0.
		if (edit.getText().length()==0) return 0;

		//	천 단위 쉼표 제거
		String val;
		val = edit.getText().toString().replace(",","");

		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(pointNum);
		Number num;
		try {
			num = nf.parse(val);
		} catch (ParseException e) {
			Log.e("apptag", e.toString());
			return 0;
		}

		double dVal =  num.doubleValue();

		if(pointNum>0){
			BigDecimal bd = BigDecimal.valueOf(dVal);
			dVal=bd.setScale(pointNum, BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		return dVal;
	}

	/**
	 * Unlike the two-argument forms, this sets no maximum fraction digits, and val must not be
	 * null. A parse failure shows a box saying the format of the named field is wrong, then
	 * returns 0.
	 */
	public static double parseDouble(String val, Context ctx, String edit, int pointNum) {
		NumberFormat nf = NumberFormat.getInstance();
		Number num;
		try {
			num = nf.parse(val.replace(",",""));
		} catch (ParseException e) {
			Log.e("apptag", e.toString());
			msgBox(ctx, "["+edit+"] 형식이 잘못되었습니다.");
			return 0;
		}

		double dVal =  num.doubleValue();

		if(pointNum>0){
			BigDecimal bd = BigDecimal.valueOf(dVal);
			dVal=bd.setScale(pointNum, BigDecimal.ROUND_HALF_UP).doubleValue();
		}

		return dVal;
	}

	public static double parseDouble(TextView edit, Context ctx, String title, int pointNum) {
		// Empty text returns 0 silently, so only malformed text brings up the format message.
		if (edit.getText().length()==0) return 0;
		return parseDouble(edit.getText().toString(), ctx, title, pointNum);
	}

	public static double parseDouble(CharSequence edit, Context ctx, String title, int pointNum) {
		return parseDouble(edit.toString(), ctx, title, pointNum);
	}

	public static String getCodeInText(String txt){
		if(txt == null) return null;

		if(!txt.startsWith("[")) return null;

		// Searching for ] from index 2 requires at least one code character. "[01] Seoul" finds it
		// at 3 and returns "01", while "[]" finds nothing and returns null.
		int openCloseposition = txt.indexOf("]", 2);
		if(openCloseposition == -1) return null;

		return txt.substring(1, openCloseposition);
	}

	public static String getNameInText(String txt){
		if(txt == null) return null;

		if(!txt.startsWith("[")) return txt;

		int openCloseposition = txt.indexOf("]", 2);
		if(openCloseposition == -1) return txt;

		// Skips the ] and one separator character: "[01] Seoul" has ] at 3, so the name starts at
		// 5 and is "Seoul". Text ending right at the ], such as "[01]", puts the start past the
		// length and throws StringIndexOutOfBoundsException.
		return txt.substring(openCloseposition+2);
	}

	public static String getSpinValStr(String[] strArray, Spinner spin){
		// Uses the spinner position as an index into a parallel array, so the array must line up
		// with the spinner's items.
		return strArray[spin.getSelectedItemPosition()];
	}
	public static int getSpinValInt(String[] strArray, Spinner spin){
		// Throws NumberFormatException when the selected entry is not an integer.
		return Integer.valueOf(strArray[spin.getSelectedItemPosition()]) ;
	}
	public static String getSpinTextCode(MyApp myapp, Spinner spin){
		return ViewUtil.getCodeInText(spin.getSelectedItem().toString());
	}
	public static String getSpinTextName(Spinner spin){
		return ViewUtil.getNameInText(spin.getSelectedItem().toString());
	}

	public static boolean setSpinSelectByCode(Spinner spin, String code){

		// Selects the first item whose bracket code equals code. With no match it returns false
		// and leaves the selection unchanged, and a null code never matches.
		for(int i=0; i< spin.getCount(); i++){
			String idx = ViewUtil.getCodeInText(spin.getItemAtPosition(i).toString());
			if(idx != null && idx.equals(code)){
				spin.setSelection(i);
				return true;
			}
		}

		return false;
	}

	public static void setEnabled(EditText edit, boolean enabled){
		setEnabled(edit, enabled, true);
	}

	public static void setEnabled(EditText edit, boolean enabled, boolean textColorChange){
		edit.setEnabled(enabled);
		// setFocusable(false) also clears focusable-in-touch-mode, which is why the enabled branch
		// restores it. Disabling leaves the text color as it was.
		edit.setFocusable(enabled);
		if(enabled){
			edit.setFocusableInTouchMode(true);
			if(textColorChange) edit.setTextColor(Color.BLACK);
		}
		return;
	}

	public static int getEditTextCode(MyApp myapp, EditText editText, String[] strArray) {
		int nSel = 1;
		for(int i=0; i< strArray.length; i++) {
			// Once the text contains any array entry, this returns the text's own numeric bracket
			// code. No matching entry, or a non-numeric code, gives 1. Example: text "[3] Blue"
			// with "[3] Blue" in the array gives 3.
			if(editText.getText().toString().contains(strArray[i].toString())){
				if(!isStringDouble(getCodeInText(editText.getText().toString()))){
					return 1;
				}
				nSel = Integer.parseInt(getCodeInText(editText.getText().toString()));
				return nSel;
			}
		}

		return nSel;
	}

	public static boolean isStringDouble(String s) {
	    try {
	        // Accepts anything Double.parseDouble accepts, such as "1.5" or "1e3", not only
	        // integers.
	        Double.parseDouble(s);
	        return true;
	    } catch (NumberFormatException e) {
	        return false;
	    }
	}

	public static int getEditTextCodeIndexCST(MyApp myapp, EditText editText, String[] strArray) {
		int nSel = 1;
		for(int i=0; i< strArray.length; i++) {
			// Needs an exact match and returns its index. No match returns 1, which is itself a
			// valid index.
			if(editText.getText().toString().equals(strArray[i].toString())){
				nSel = i;
				return nSel;
			}
		}

		return nSel;
	}

	public static int getEditTextCodeIndex(MyApp myapp, EditText editText, String[] strArray) {
		int nSel = 1;
		for(int i=0; i< strArray.length; i++) {
			// Uses contains, so the first array entry found anywhere in the text wins. No match
			// also gives 1.
			if(editText.getText().toString().contains(strArray[i].toString())){
				nSel = i;
				return nSel;
			}
		}

		return nSel;
	}

	public static String getEditTextCodeString(MyApp myapp, EditText editText, String[] strArray) {
		String strCode = "";
		for(int i=0; i< strArray.length; i++) {
			// Returns "" when no entry matches, and null when an entry matches but the text has no
			// bracket code.
			if(editText.getText().toString().contains(strArray[i].toString())){
				strCode = getCodeInText(editText.getText().toString());
				return strCode;
			}
		}

		return strCode;
	}

	public static void setEditTextStringByIndex (MyApp myapp, EditText editText, String[] strArray, int nIndex) {
		if(nIndex==-1) return ;

		int i;
		for( i=0; i< strArray.length-1; i++) {

		}

		// An index at or past the array length falls back to entry 0. An index of -1 returns
		// early, leaving the field unchanged.
		nIndex = (nIndex>=strArray.length)? 0 : nIndex ;

		editText.setText(strArray[nIndex]);
		return ;

	}

	public static void setEditTextStringByCode (MyApp myapp, EditText editText, String[] strArray, int nCode) {
		if(nCode==-1) return ;

		for(int i=0; i< strArray.length; i++) {
			// Compares nCode's decimal text with each entry's bracket code as strings, so 3
			// matches "[3] A" but not "[03] A". With no match the field is left unchanged.
			if(String.valueOf(nCode).equals(getCodeInText(strArray[i]))){
				editText.setText(strArray[i]);
				return ;
			}

		}

		return ;

	}

	public static String getEditTextName(EditText editText){
		// Text not in bracket form comes back whole.
		return ViewUtil.getNameInText(editText.getText().toString());
	}
}
