/*
 * Lets the user lay out up to three receipt lines by hand, each with a header text, an on/off
 * check box, three field pickers and three byte sizes, and keeps them in default shared
 * preferences under receiptset_lineN_* keys. onCreate binds the views, then loads saved headers,
 * field choices, sizes and line use in that order, and the last step decides which controls end up
 * enabled. After start-up, picking a field rebuilds that line's header from its three pickers and
 * fills the size box with an example size. Saving first checks byte limits for every line, asks
 * for confirmation in a dialog, then writes every key in one commit and requests a backup.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

import java.io.UnsupportedEncodingException;

public class ReceiptEasySettingsInput extends Jego3SAppCompatActivity {
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; the Activity builds each
	 * dialog once and shows the same instance on later calls.
	 */
	private final int DIALOG_SAVE = 0;
	private final int DIALOG_HINT = 1;
	
	private EditText mEtxtHeader1;
	private EditText mEtxtHeader2;
	private EditText mEtxtHeader3;
	
	/**
	 * Stored value for each picker position. Saving writes mFieldValueList[position] and loading
	 * searches it, so its order must match the pickers' entries.
	 */
	private String[] mFieldValueList;
	/**
	 * Example byte size for each picker position, copied into the size box when a field is picked;
	 * indexed by the same position, so it needs at least as many entries as the pickers have.
	 */
	private String[] mFieldSizeList;
	
	private CheckBox mChkLine1Use;
	private CheckBox mChkLine2Use;
	private CheckBox mChkLine3Use;
	
	private Spinner mSpin_1_1;
	private Spinner mSpin_1_2;
	private Spinner mSpin_1_3;
	private Spinner mSpin_2_1;
	private Spinner mSpin_2_2;
	private Spinner mSpin_2_3;
	private Spinner mSpin_3_1;
	private Spinner mSpin_3_2;
	private Spinner mSpin_3_3;
	
	private EditText mEtxt_1_1;
	private EditText mEtxt_1_2;
	private EditText mEtxt_1_3;
	private EditText mEtxt_2_1;
	private EditText mEtxt_2_2;
	private EditText mEtxt_2_3;
	private EditText mEtxt_3_1;
	private EditText mEtxt_3_2;
	private EditText mEtxt_3_3;
	
	private SharedPreferences mPrefer;
	/**
	 * Stays false until the first selection event from spin_3_3 arrives; until then every picker
	 * event is ignored, so restored selections do not overwrite saved headers and sizes.
	 */
	private boolean isStart = false;
	
	private SharedPreferences mSharePref;
	private String mScannerKind = "";
	
   	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.receipt_easy_settings_input);
		
		// Order matters: pickers are restored before initReceiptLineUse, because setLineUseSet
		// enables each size box from its picker position and so overrides the disabling done in
		// initReceiptSize.
		initAct();
		initReceiptHeader();
		initReceiptValue();
		initReceiptSize();
		initReceiptLineUse();
   	}
   	
   	@Override
   	public void onResume()
   	{
        super.onResume();
		MyApp app =  ((MyApp)getApplication());
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mScannerKind =  mSharePref.getString("scaner_kind", "none");
        //스캐너 사용
        if(app.isUseScanner()){
            if(app.getDeviceName().toLowerCase().contains("xpda") ) {
                if(app.getScannerKind().equals("XPDA") ) {
                    MyApp.mXPDAScanner.InitObject();
                }
            }
            else if(app.getDeviceName().toLowerCase().contains("pm500") ) {
                if(app.getScannerKind().equals("PM500") ) {
                    PM500ScannerUtill.InitObject();
                }
            }
            else  if(app.getDeviceName().toLowerCase().contains("pm90") ) {
                if(app.getScannerKind().equals("PM90") ) {
                    PM90ScannerUtill.InitObject();
                }
            }

        }

		//로그인정보가 없경우 나가기
		if(app.getEmpCode() == null || TextUtils.isEmpty(app.getEmpCode())){
			finish();
		}
   	}
   	
   	private void initAct(){
   		setTitle(getTitle() + " - 거래내역 간편설정(직접)");
   		
   		mPrefer = PreferenceManager.getDefaultSharedPreferences(this);
   		mFieldValueList = getResources().getStringArray(R.array.receipt_fields_val);
   		mFieldSizeList = getResources().getStringArray(R.array.receipt_fields_size_example); 
   		
   		mEtxtHeader1 = (EditText)findViewById(R.id.etxt_header_1);
   		mEtxtHeader2 = (EditText)findViewById(R.id.etxt_header_2);
   		mEtxtHeader3 = (EditText)findViewById(R.id.etxt_header_3);
   		
   		mChkLine1Use = (CheckBox)findViewById(R.id.chk_line1_use);
   		mChkLine2Use = (CheckBox)findViewById(R.id.chk_line2_use);
   		mChkLine3Use = (CheckBox)findViewById(R.id.chk_line3_use);
   		
   		
   		mSpin_1_1 = (Spinner)findViewById(R.id.spin_1_1);
   		mSpin_1_2 = (Spinner)findViewById(R.id.spin_1_2);
   		mSpin_1_3 = (Spinner)findViewById(R.id.spin_1_3);
   		mSpin_2_1 = (Spinner)findViewById(R.id.spin_2_1);
   		mSpin_2_2 = (Spinner)findViewById(R.id.spin_2_2);
   		mSpin_2_3 = (Spinner)findViewById(R.id.spin_2_3);
   		mSpin_3_1 = (Spinner)findViewById(R.id.spin_3_1);
   		mSpin_3_2 = (Spinner)findViewById(R.id.spin_3_2);
   		mSpin_3_3 = (Spinner)findViewById(R.id.spin_3_3);
   		
   		
   		mEtxt_1_1 = (EditText)findViewById(R.id.etxt_1_1);
   		mEtxt_1_2 = (EditText)findViewById(R.id.etxt_1_2);
   		mEtxt_1_3 = (EditText)findViewById(R.id.etxt_1_3);
   		mEtxt_2_1 = (EditText)findViewById(R.id.etxt_2_1);
   		mEtxt_2_2 = (EditText)findViewById(R.id.etxt_2_2);
   		mEtxt_2_3 = (EditText)findViewById(R.id.etxt_2_3);
   		mEtxt_3_1 = (EditText)findViewById(R.id.etxt_3_1);
   		mEtxt_3_2 = (EditText)findViewById(R.id.etxt_3_2);
   		mEtxt_3_3 = (EditText)findViewById(R.id.etxt_3_3);
   		
   		// Listeners are attached before the init methods run, so setChecked and setSelection
   		// during loading can reach them; the isStart gate absorbs the restored picker selections.
   		mChkLine1Use.setOnCheckedChangeListener(mChkChangeListener);
   		mChkLine2Use.setOnCheckedChangeListener(mChkChangeListener);
   		mChkLine3Use.setOnCheckedChangeListener(mChkChangeListener);

   		mSpin_1_1.setOnItemSelectedListener(mSpinSelectedListener);
   		mSpin_1_2.setOnItemSelectedListener(mSpinSelectedListener);
   		mSpin_1_3.setOnItemSelectedListener(mSpinSelectedListener);
   		mSpin_2_1.setOnItemSelectedListener(mSpinSelectedListener);
   		mSpin_2_2.setOnItemSelectedListener(mSpinSelectedListener);
   		mSpin_2_3.setOnItemSelectedListener(mSpinSelectedListener);
   		mSpin_3_1.setOnItemSelectedListener(mSpinSelectedListener);
   		mSpin_3_2.setOnItemSelectedListener(mSpinSelectedListener);
   		mSpin_3_3.setOnItemSelectedListener(mSpinSelectedListener);
   	}
   	
	// 저장된 각 줄의 헤더 값을 초기화 시켜주는 기능
   	private void initReceiptHeader(){
   		int rid;
   		String hd_val;
   		for(int i=1; i<4; i++){
   			// Views are looked up by built name, so the layout ids must keep the etxt_header_N
   			// pattern; renaming one breaks this lookup.
   			rid = getResources().getIdentifier("etxt_header_"+i, "id", getPackageName());
   			
   			hd_val = mPrefer.getString("receiptset_line"+i+"_head", "");
   			// An empty saved header leaves the header box non-focusable, and nothing else here
   			// makes it focusable again, though picking fields still fills its text.
   			if(!hd_val.equals("")){
	   			((EditText)findViewById(rid)).setText(hd_val);
	   			((EditText)findViewById(rid)).setFocusable(true);
   			}else{
   				((EditText)findViewById(rid)).setFocusable(false);
   			}
   		}
   	}
   	
   	// 각 줄의 사용 여부 설정을 초기화 시켜주는 기능
   	private void initReceiptLineUse(){
   		int rid;
   		boolean line_use;
   		String ln;
   		
   		for(int i=1; i<4; i++){
   			ln = "receiptset_line"+i+"_use";
   			// Lines count as in use when no value is saved.
   			line_use = mPrefer.getBoolean(ln, true);
   			
   			// 거래 내역 줄 사용 여부 설정
   			rid = getResources().getIdentifier("chk_line"+i+"_use", "id", getPackageName());
   			((CheckBox)findViewById(rid)).setChecked(line_use);
   			
   			// 해당 줄사용 값에 따라 하위 콘트롤의 사용여부 셋팅
   			setLineUseSet(i, line_use);
   		}
   	}
   	
   	// 거래 요소 초기화해 주는 기능
   	private void initReceiptValue(){
   		int f_id;
		String val;
   		for(int i = 1; i<4; i++){	// i line
   			for(int j=1; j<4; j++){	// j field
   				f_id = getResources().getIdentifier("spin_"+i+"_"+j, "id", getPackageName());
   				
   				// A missing key reads as none; getFieldValueIndex maps that, and any value not in
   				// the list, to position 0.
   				val = mPrefer.getString("receiptset_line"+i+"_f"+j, "none");
				
   				((Spinner)findViewById(f_id)).setSelection(getFieldValueIndex(val));
   			}
   		}
   	}
   	
   	// 이전에 설정된 값에 따른 spinner index 구하기
   	private int  getFieldValueIndex(String val){
   		// Linear search by equals; if the list holds a value twice, the first position wins.
   		for(int i=0; i<mFieldValueList.length; i++){
   			if(mFieldValueList[i].equals(val)){
   				return i;
   			}
   		}
   		
   		return 0;
   	}
   	
   	// 거래 요소별 크기 초기화해 주는 기능 
   	private  void initReceiptSize(){
		int f_id;
		String val;
		
		for(int i = 1; i<4; i++){	// i line
   			for(int j=1; j<4; j++){	// j field
   				f_id = getResources().getIdentifier("etxt_"+i+"_"+j, "id", getPackageName());
   				
   				// Sizes default to 0, and a size of 0 greys the box out, so an unsaved field shows
   				// 0 disabled.
   				val = mPrefer.getString("receiptset_line"+i+"_f"+j+"_size" , "0");
   				
   				((EditText)findViewById(f_id)).setText(val);
   				
   				if(Integer.valueOf(val) == 0){
   					((EditText)findViewById(f_id)).setEnabled(false);
   				}
   			}
   		}
   	}
   	
   	// 각 라인의 세부 설정 컨트롤과 각 라인 설정 값 사용 여부를 활성화/비활성화 시키는 기능
   	private void setLineUseSet(int line, boolean use){
   		int l_id, f_id, e_id;
   		
   		l_id = getResources().getIdentifier("etxt_header_"+line, "id", getPackageName());
   		((EditText)findViewById(l_id)).setEnabled(use);
   		
   		for(int i=1; i<4; i++){
   			f_id = getResources().getIdentifier("spin_"+line+"_"+i, "id", getPackageName());
   			
   			((Spinner)findViewById(f_id)).setEnabled(use);
   			
   			e_id = getResources().getIdentifier("etxt_"+line+"_"+i, "id", getPackageName());
   			if(use){
   				((EditText)findViewById(e_id)).setEnabled(((Spinner)findViewById(f_id)).getSelectedItemPosition() != 0);
   			}else{
   				((EditText)findViewById(e_id)).setEnabled(false);
   			}
   		}
   	}
   	
   	// 클릭 리스너
   	public void onButtonClicked(View v){
   		// Handles the hint and save buttons. The && chain stops at the first failing line, so a
   		// tap shows at most one message.
   		switch (v.getId()) {
		case R.id.btn_hint:
			showDialog(DIALOG_HINT);
			break;
		case R.id.btn_save:
			// 각 줄의 바이트를 체크해서 32바이트가 넘어가지 않는지 여부를 체크한다.
			if(isVaildInputData(1, mEtxt_1_1, mEtxt_1_2, mEtxt_1_3) && isVaildInputData(2, mEtxt_2_1, mEtxt_2_2, mEtxt_2_3) && isVaildInputData(3, mEtxt_3_1, mEtxt_3_2, mEtxt_3_3))
				showDialog(DIALOG_SAVE);
			break;
		default:
			break;
		}
   	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		// Not cancelable, so the dialogs close only through their buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setTitle("알림");
		
		switch (id) {
	    case DIALOG_SAVE:
	    	builder.setMessage("입력하신 양식으로 설정하시겠습니까?\n\n주의! 권장 설정과 고급 설정의 양식이 현재 설정의 양식으로 대체됩니다.")
				   .setPositiveButton("확인",
						   	  new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										// Values are read from the views when OK is tapped;
										// validation ran before the dialog opened and is not
										// repeated here.
										saveReceiptSet();
									}
							   })
					.setNegativeButton("취소", null);
	        break;
	    case DIALOG_HINT:
	    	builder.setMessage("한 라인의 최대 크기는 32바이트입니다.\n" +
	    					   "한글 1글자는 2바이트, 숫자 또는 영문, 띄어쓰기는 1글자 1바이트입니다.\n")
	    		   .setPositiveButton("확인", null);
	    	break;
	    }
		
	    return builder.create();
	}
	
	// 유효한 설정 값 검사
	private boolean isVaildInputData(int line, EditText jc_field1, EditText jc_field2, EditText jc_field3){
		// Though given one line, the loop checks all three header boxes on every call, so headers
		// are checked three times per save. A header fails only if enabled and over 32 bytes in
		// EUC-KR; 10 Hangul syllables plus 13 ASCII characters count 33 and fail.
		int max_byte = 32;
		for(int i=1; i<4; i++){
			try{
				EditText etxt = (EditText)findViewById(getResources().getIdentifier("etxt_header_"+i, "id", getPackageName()))  ;
				int cnt = etxt.getText().toString().getBytes("EUC-KR").length;
				if(etxt.isEnabled() && cnt > max_byte){
					MJToast.Show(getApplicationContext(), i + "라인 헤더의 글자수 [" + cnt + "] 최대값 [32]를 넘습니다.\n최대값 이하의 설정을 해주십시오.");
					return false;
				}
			}catch(UnsupportedEncodingException ue){
				// If EUC-KR is unavailable, the header loop stops after the message, but the size
				// check below still runs and can return true.
				MJToast.Show(getApplicationContext(), "해당 기기에서 직접 입력이 지원되지 않습니다.\n추가적인 부분은 고객센터에 문의해주십시오.");
				ue.printStackTrace();
				break;
			}
		}
		
			
		// 사용여부에 따라 최대값을 다르게 체크해준다.
		int cnt_usefield = 0;
		if(jc_field1.isEnabled()){
			cnt_usefield++;
		}
		if(jc_field2.isEnabled()){
			cnt_usefield++;
		}
		if(jc_field3.isEnabled()){
			cnt_usefield++;
		}
		// Each enabled field past the first takes one byte off the limit: none or one leaves 32,
		// two give 31, three give 30. A line switched off has no enabled boxes and keeps 32.
		if(cnt_usefield > 1){
			max_byte = max_byte - cnt_usefield + 1;
		}
		
		// The sizes of disabled fields are summed too. parseInt throws on empty or non-numeric
		// text, so a size box without a number stops the save with a message.
		int sum;
		try{
			sum = Integer.parseInt(jc_field1.getText().toString()) + Integer.parseInt(jc_field2.getText().toString()) + Integer.parseInt(jc_field3.getText().toString());
		}catch(NumberFormatException ne){
			MJToast.Show(getApplicationContext(), line + "라인 항목의 크기를 숫자로 입력해주십시오.");
			return false;
		}
		
		// E.g. three enabled boxes of 10, 10 and 12 sum to 32, above the limit of 30, so the save
		// is refused with that line's number.
		if(sum > max_byte){
			MJToast.Show(getApplicationContext(), line + "라인 항목의 합 ["+ sum + "] 이 최대값 [" + max_byte + "]를 넘습니다.");
			return false;
		}
		
		return true;
	}
   	
	private void saveReceiptSet(){
		// All keys go into one editor, and commit writes them before the backup is requested
		// below.
		SharedPreferences.Editor edit = mPrefer.edit();
		
		edit.putString("receiptset_line1_head", mEtxtHeader1.getText().toString());
		edit.putString("receiptset_line2_head", mEtxtHeader2.getText().toString());
		edit.putString("receiptset_line3_head", mEtxtHeader3.getText().toString());
		
		// The stored value, not the shown label, is saved for each picker; getFieldValueIndex maps
		// it back to a position on the next load.
		edit.putString("receiptset_line1_f1", mFieldValueList[mSpin_1_1.getSelectedItemPosition()]);
		edit.putString("receiptset_line1_f2", mFieldValueList[mSpin_1_2.getSelectedItemPosition()]);
		edit.putString("receiptset_line1_f3", mFieldValueList[mSpin_1_3.getSelectedItemPosition()]);
		edit.putString("receiptset_line2_f1", mFieldValueList[mSpin_2_1.getSelectedItemPosition()]);
		edit.putString("receiptset_line2_f2", mFieldValueList[mSpin_2_2.getSelectedItemPosition()]);
		edit.putString("receiptset_line2_f3", mFieldValueList[mSpin_2_3.getSelectedItemPosition()]);
		edit.putString("receiptset_line3_f1", mFieldValueList[mSpin_3_1.getSelectedItemPosition()]);
		edit.putString("receiptset_line3_f2", mFieldValueList[mSpin_3_2.getSelectedItemPosition()]);
		edit.putString("receiptset_line3_f3", mFieldValueList[mSpin_3_3.getSelectedItemPosition()]);
		
		// Size text is saved as typed, disabled boxes included; validation has already parsed each
		// as an integer.
		edit.putString("receiptset_line1_f1_size", mEtxt_1_1.getText().toString());
		edit.putString("receiptset_line1_f2_size", mEtxt_1_2.getText().toString());
		edit.putString("receiptset_line1_f3_size", mEtxt_1_3.getText().toString());
		edit.putString("receiptset_line2_f1_size", mEtxt_2_1.getText().toString());
		edit.putString("receiptset_line2_f2_size", mEtxt_2_2.getText().toString());
		edit.putString("receiptset_line2_f3_size", mEtxt_2_3.getText().toString());
		edit.putString("receiptset_line3_f1_size", mEtxt_3_1.getText().toString());
		edit.putString("receiptset_line3_f2_size", mEtxt_3_2.getText().toString());
		edit.putString("receiptset_line3_f3_size", mEtxt_3_3.getText().toString());
		
		// Line use comes from the check boxes, independent of whether the line's pickers are all
		// at 0.
		edit.putBoolean("receiptset_line1_use", mChkLine1Use.isChecked());
		edit.putBoolean("receiptset_line2_use", mChkLine2Use.isChecked());
		edit.putBoolean("receiptset_line3_use", mChkLine3Use.isChecked());
		edit.commit();
		
		MyApp.requestBackup(this);
		
		MJToast.Show(getApplicationContext(), "저장이 완료되었습니다.");
	}	
	
	/**
	 * Toggling a line's check box enables or disables that line's controls at once through
	 * setLineUseSet; nothing is stored until save.
	 */
	private CompoundButton.OnCheckedChangeListener mChkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch(buttonView.getId()){
			case R.id.chk_line1_use :
				setLineUseSet(1, isChecked);
				break;
			case R.id.chk_line2_use :
				setLineUseSet(2, isChecked);
				break;
			case R.id.chk_line3_use :
				setLineUseSet(3, isChecked);
				break;
			}
		}
	};
	
	private AdapterView.OnItemSelectedListener mSpinSelectedListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// 선택안됨
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// 초기화 중 마지막 spinner 선택 이벤트까지는 무시
			if(!isStart){
				// Events are dropped until one comes from spin_3_3, the last picker set while
				// loading; every event after it is handled.
				if(parent.getId() == R.id.spin_3_3){
					isStart = true;
				}
				return;
			}
			
			// The header is rebuilt from all three pickers of the line, not only the changed one,
			// so any text typed into the header box is replaced.
			setReceiptHeader(parent.getId());
			switch (parent.getId()) {
				case R.id.spin_1_1 :
					setReceiptSize(mEtxt_1_1, position);
					break;
				case R.id.spin_1_2 :
					setReceiptSize(mEtxt_1_2, position);
					break;
				case R.id.spin_1_3 :
					setReceiptSize(mEtxt_1_3, position);
					break;
				case R.id.spin_2_1 :
					setReceiptSize(mEtxt_2_1, position);
					break;
				case R.id.spin_2_2 :
					setReceiptSize(mEtxt_2_2, position);
					break;
				case R.id.spin_2_3 :
					setReceiptSize(mEtxt_2_3, position);
					break;
				case R.id.spin_3_1 :
					setReceiptSize(mEtxt_3_1, position);
					break;
				case R.id.spin_3_2 :
					setReceiptSize(mEtxt_3_2, position);
					break;
				case R.id.spin_3_3 :
					setReceiptSize(mEtxt_3_3, position);
					break;
			}
		}
	};
	
	private void setReceiptHeader(int id){
		
		switch (id) {
			case R.id.spin_1_1 :
			case R.id.spin_1_2 :
			case R.id.spin_1_3 :
				// Position 0 adds a single space, and the first two labels are followed by a
				// space; e.g. labels A, nothing and C give A, two spaces, C, and all three at 0
				// give two spaces.
				mEtxtHeader1.setText(""
						+ (mSpin_1_1.getSelectedItemPosition() != 0 ? (mSpin_1_1.getSelectedItem() + " ") : " ") 
						+ (mSpin_1_2.getSelectedItemPosition() != 0 ? (mSpin_1_2.getSelectedItem() + " ") : " ")
						+ (mSpin_1_3.getSelectedItemPosition() != 0 ? (mSpin_1_3.getSelectedItem()) : ""));
				break;
			case R.id.spin_2_1 :
			case R.id.spin_2_2 :
			case R.id.spin_2_3 :
				mEtxtHeader2.setText(""
						+ (mSpin_2_1.getSelectedItemPosition() != 0 ? (mSpin_2_1.getSelectedItem() + " ") : " ") 
						+ (mSpin_2_2.getSelectedItemPosition() != 0 ? (mSpin_2_2.getSelectedItem() + " ") : " ")
						+ (mSpin_2_3.getSelectedItemPosition() != 0 ? (mSpin_2_3.getSelectedItem()) : ""));
				break;
			case R.id.spin_3_1 :
			case R.id.spin_3_2 :
			case R.id.spin_3_3 :
				mEtxtHeader3.setText(""
						+ (mSpin_3_1.getSelectedItemPosition() != 0 ? (mSpin_3_1.getSelectedItem() + " ") : " ") 
						+ (mSpin_3_2.getSelectedItemPosition() != 0 ? (mSpin_3_2.getSelectedItem() + " ") : " ")
						+ (mSpin_3_3.getSelectedItemPosition() != 0 ? (mSpin_3_3.getSelectedItem()) : ""));
				break;
		}
	}
	
	private void setReceiptSize(EditText et, int idx){
		// idx is the picker position, so a new pick always replaces a typed size with the example
		// size; position 0 also disables the box and removes its focus, while any other position
		// enables it.
		et.setText(mFieldSizeList[idx]);
		if(idx == 0){
			et.setEnabled(false);
			et.setFocusable(false);
		}else{
			et.setEnabled(true);
			et.setFocusable(true);
		}
	}
}
