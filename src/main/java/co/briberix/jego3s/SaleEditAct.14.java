package co.briberix.jego3s;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditAdt;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.device.IDeviceListener;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditAct extends Jego3SAppCompatActivity {

	private EditText mEdtPName;
	private EditText mEdtPNorm, mEdtQnt, mEdtBowlQty, mEdtBoxQnt, mEdtPiceQnt;
	private Spinner mSpinSlip;
	private Spinner mSpinSHouse;
	private EditText mSpinSHouse_new;
	private EditText mSpinSlip_new;
	DatePickerDialog.OnDateSetListener mDateSetListener;

	private TextView mTxtDate;

	private SaleEditAdt mListAdapt;

	public boolean GetClosedEdit()
	{
		boolean m_close=false;
		if(mMidx==-1) return m_close;
		String m_str = "SELECT receipt_yn FROM sale_m where midx = " + mMidx ;
		JSONObject m_jobjData = WebUtil.getJSObjectSQL(m_str);
		if(m_jobjData == null)
			return m_close;
		try
		{
			if(m_jobjData.getBoolean("receipt_yn") == true) return true;
			return false;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	//------------------------------------------------
	// 비동기 작업이 끝난 뒤 이어서 실행할 루틴
	//------------------------------------------------
	public abstract class SubRoutine {
		public SubRoutine() {}
		public final SubRoutine init(Object ...args) {
			onInit(args);
			return this;
		}
		public final void routine(Object ...args){
			onRoutine(args);
			onDestory();
		}
		public abstract void onInit(Object ...args);
		public abstract void onRoutine(Object ...args);
		public abstract void onDestory();
	}
	public void checkDate(SubRoutine _result){
		if(mTxtDate.getText().toString().equals("0000-00-00")){
			new TaskServerDate(_result).execute();
		}else{
			_result.routine();
		}
	}
	public void getServerToday(SubRoutine _result) {
		// 최초실행시만 get하므로 한번받으면 재사용함.
		if (m_diff == -1) {
			AsyncTask<Void, Void, String> mAsyncTask = new AsyncTask<Void, Void, String>() {
				private SubRoutine mm_subRoutine;
				public AsyncTask<Void, Void, String> init(SubRoutine _m_subRoutine) {
					mm_subRoutine = _m_subRoutine;
					return this;
				}

				protected String doInBackground(Void... params) {
					String today = WebUtil.getSqlResultString("SELECT DATE_FORMAT(CURDATE(),'%Y-%m-%d');");
					return today;
				}

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (result == null || result.length() != 10) {
						co.briberix.jego3s.Custom.MJToast.Show(getApplicationContext(), "서버에서 현재 날짜를 가져올 수 없습니다. 다시 실행해주십시오.");
						finish();
						return;
					}
					// yyyy-MM-dd 패턴으로 파싱합니다.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					try {
						Date serDate = sdf.parse(result);
						Date lDate = sdf.parse(mTxtDate.getText().toString());
						// 서버날짜와 입력된 날짜 비교 (일 단위)
						long diff = serDate.getTime() - lDate.getTime();
						m_diff = diff;
						m_diff /= (24 * 60 * 60 * 1000);

						mm_subRoutine.routine();
					}catch (ParseException e) {
						e.printStackTrace();
						mm_subRoutine.routine(1);
					}
				}
			};
			mAsyncTask.init(_result).execute();
		} else {
			_result.routine(m_diff);
		}
	}

	TblCust mTblCust;
	private TblProd mTblProd;
	private TblSale mTblSaleNew;
	private IDevice m_device;
	private SharedPreferences mSharePref;
	private String mDeviceKind;
	private int mBizMode = 1;
	private int mMidx;
	private int mSeq;
	private Spinner mSpinFindPType;
	private EditText mSpinFindPType_new;

	private boolean mIsDeleteMode;
	private MyApp myapp;
	private boolean mUseNubmerKeyboard_PRODUCT;

	private double mPclsdc; // 상품분류 할인율
	private long m_diff;	// 서버날짜와 입력날짜의 일자 차이

	//======================================
	private TextView mTxtClickedDate; // 날짜 선택 대상 뷰

	//======================================

	private Boolean mIsSameExisted;
	private String mSameExistedCode;
	private int mSameExistedSeq;
	private double mSameExistedQnt;
	private double mSameExistedBowl;
	private double mSameExistedBox;
	private double mSameExistedPice;
	private double mSameExistedAmt;
	private double mSameExistedTax;
	private double mSameExistedDc;
	private double mSameExistedTotal;
	private String mSameExistedBigo;
	private String mSameExistedCode2;

	// 되돌아가기 물리버튼 처리
	@Override
	public void onBackPressed() {
		if (mIsDeleteMode) {
			mIsDeleteMode = false;
			// 삭제 모드 해제.
			UpdateUIDeleteMode();
			mListAdapt.SetDelete(mIsDeleteMode);
			mListAdapt.notifyDataSetChanged();
		} else {
			finish();
		}
	}

	private void UpdateFindProductKeyboardState() {
		// 숫자 키보드 고정 설정이면.
		if (mUseNubmerKeyboard_PRODUCT) {
			mEdtPName.setInputType(InputType.TYPE_CLASS_NUMBER);
			return;
		}
		if(myapp.isUseNewLayOut) {
			if(mSpinFindPType_new.getText().toString().equals("상품코드")){
				mEdtPName.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				mEdtPName.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		} else {
			if (mSpinFindPType.getSelectedItem().toString().equals("상품코드")) {
				mEdtPName.setInputType(InputType.TYPE_CLASS_NUMBER);
			} else {
				mEdtPName.setInputType(InputType.TYPE_CLASS_TEXT);
			}
		}
	}

	private class GetProdDetail extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			mTblProd.loadData(false, myapp.getOfcCode(), mTblSaleNew.scode, mUseBowlFlag);
			return "";
		}

	}
	
	private void TestActOnAdd2(TblProd _test_prod, int mode, boolean isMulti) {
		mTblProd = _test_prod;
		try {
			String strResult = new GetProdDetail().execute().get();
		} catch (Exception e) {
		}

		// 날짜
		mTblSaleNew.dealdate = mTxtDate.getText().toString(); 
		// 거래처 코드
		mTblSaleNew.ccode = mTblCust.code;
		// 창고
		if(myapp.isUseNewLayOut)
			mTblSaleNew.scode = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()));
		else
			mTblSaleNew.scode = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
		// 전표구분 코드, 전표구분 명
		if(myapp.isUseNewLayOut) {
			mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
			mTblSaleNew.slip_type_name = ViewUtil.getEditTextName(mSpinSlip_new);
		} else {
			mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
			mTblSaleNew.slip_type_name = ViewUtil.getSpinTextName(mSpinSlip);
		}
		// 매출/매입
		mTblSaleNew.biz_type = mBizMode;
		// 기본 수량
		if(mTblProd.packqnt > 0){
			mTblSaleNew.boxqnt  = 1;		// boxQnt 1로 고정
			mTblSaleNew.piceqnt = 0;
			mTblSaleNew.qnt	    = mTblProd.packqnt;
		}else if(mTblProd.bowlQty > 0){
			mTblSaleNew.bowlQty =  1;		// bowlQty 1로 고정
			mTblSaleNew.piceqnt =  0;
			mTblSaleNew.qnt	    =  mTblProd.bowlQty;
		}else{
			mTblSaleNew.piceqnt = 1;		// piceQnt 1로 고정
			mTblSaleNew.qnt	    = 1;
		}
		// 코드
		mTblSaleNew.code = Integer.toString(mMidx);
		// 순번
		mTblSaleNew.seq = mSeq;
		// 상품코드, 상품규격, 상품명
		mTblSaleNew.pcode = mTblProd.code;
		mTblSaleNew.pnorm = mTblProd.norm;
		mTblSaleNew.pname = mTblProd.name;
		
		// 단가 조회
		new GetPriceTask().execute();
	}

	private void callDatePicker(TextView _view) {
		String strDate = _view.getText().toString();
		int year = Integer.parseInt(strDate.substring(0, 4));
		int month = Integer.parseInt(strDate.substring(5, 7)) - 1;
		int date = Integer.parseInt(strDate.substring(8, 10));

		mTxtClickedDate = _view;
		DatePickerDialog dialog = new DatePickerDialog(this, mDateSetListener, year, month, date);
		dialog.show();
	}

	private void startPrintConnect(){
		if(!checkBluetoothAdapter()){
			MJToast.Show(this.getApplicationContext(), "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.");
			return;
		}
		// 프린터 정보를 읽어온다.
		if(printReadSetting() == false)
			return;

		if(m_device == null){
			// 프린터정보 가져오기
			String	devcName = mSharePref.getString("printer_kind", "none");
			if(	mDeviceKind.equals("woosim") ){
				return;		// 우심 프린터는 여기서 연결하지 않습니다.
			} else{
				m_device  = IDevice.CreateInstance(this, devcName, 257, new IDeviceListener(){
					@Override
					public void onChangedState(int state) {
						switch(state){
						case 0:
							break;
						case 1:
							runOnUiThread(new Runnable(){
								public void run(){
									MJToast.Show(getApplicationContext(), "영수증 출력 준비가 완료되었습니다.");
								}
							});
							break;
						case 4:
							runOnUiThread(new Runnable(){
								public void run(){
									MJToast.Show(getApplicationContext(), "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.");
								}
							});
							break;
						case 5:
							runOnUiThread(new Runnable(){
								public void run(){
									MJToast.Show(getApplicationContext(), "프린터가 감지되지 않습니다.");
								}
							});
							break;
						case 6:
							runOnUiThread(new Runnable(){
								public void run(){
									MJToast.Show(getApplicationContext(), "프린터가 응답하지 않아 출력이 되지 않습니다.");
								}
							});
							break;
						default:
							runOnUiThread(new Runnable(){
								public void run(){
									MJToast.Show(getApplicationContext(), "알 수 없는 이유로 카드리더기 연결에 실패하였습니다.");
								}
							});
							break;
						}
					}

					@Override
					public void onReadCard(String _cardData) {
					}

					@Override
					public Activity onRequestActivity() {
						return null;
					}
				});
			}
		}
		if(m_device!=null) m_device.stop();
		if(m_device!=null) m_device.start();
	}

	private void SaveBitmapToFileCache(Bitmap bitmap, String strFilePath, 
			String filename) {

		File fileCacheItem = new File(strFilePath + filename);
		OutputStream out = null;

		try {
			fileCacheItem.createNewFile();
			out = new FileOutputStream(fileCacheItem);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void TestActOnAdd(TblProd _test_prod, int mode, boolean isMulti) {
		// 박스수량 칸에 포커스를 줄지 여부
		boolean focusBox = false;

		mIsSameExisted = false;
		mSameExistedCode = null;
		mSameExistedSeq = 0;
		mSameExistedQnt = 0;
		mSameExistedBowl = 0;
		mSameExistedBox = 0;
		mSameExistedPice = 0;
		mSameExistedAmt = 0;
		mSameExistedTax = 0;
		mSameExistedDc = 0;
		mSameExistedTotal = 0;
		mSameExistedBigo = null;
		mSameExistedCode2 = null;
		
		// 날짜
		mTblSaleNew.dealdate = mTxtDate.getText().toString(); 
		// 거래처 코드
		mTblSaleNew.ccode = mTblCust.code;
		// 창고
		if(myapp.isUseNewLayOut)
			mTblSaleNew.scode = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()));
		else
			mTblSaleNew.scode = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSHouse));
		
		// 전표번호
		mTblSaleNew.code = Integer.toString(mMidx);
		// 순번
		mTblSaleNew.seq = mSeq;

		// 전표구분 코드, 전표구분 명
		if(myapp.isUseNewLayOut) {
			mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
			mTblSaleNew.slip_type_name = ViewUtil.getEditTextName(mSpinSlip_new);
		} else {
			mTblSaleNew.slip_type = Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
			mTblSaleNew.slip_type_name = ViewUtil.getSpinTextName(mSpinSlip);
		}
		// 매출/매입
		mTblSaleNew.biz_type = mBizMode;
		// 상품
		mTblProd = _test_prod;
		mTblSaleNew.tax_type = mTblProd.taxmode;
		mTblSaleNew.taxlistno = "";
		mTblSaleNew.set_type = mTblProd.bmanage;

		// 상품명, 규격 표시 (태그에는 상품코드)
		mEdtPName.setTag(null);
		mEdtPName.setText(mTblProd.name);
		mEdtPName.setTag(mTblProd.code);
		mEdtPNorm.setText(mTblProd.norm);

		// 박스수량, 낱개수량 기본값
		boolean isQntEmpty = mSharePref.getBoolean("sale_qnt_empty", false);
		double boxQnt = 1.0;
		double piceQnt;
		if (isQntEmpty) {
			piceQnt = 0.0;
		} else {
			piceQnt = 1.0;
		}
		if (mSharePref.getBoolean("sale_multiprod_input", false)) {
			piceQnt = mTblProd.amount;
		}
		if (mTblProd.packqnt >= 1.0) {
			if (mode == 1) {
				piceQnt = 1.0;
				boxQnt = 0.0;
			} else if (mode == 2) {
				focusBox = true;
				piceQnt = 0.0;
			} else if (mSharePref.getBoolean("sale_pice_focus", false)) {
				boxQnt = 0.0;
			} else {
				focusBox = true;
				boxQnt = piceQnt;
				piceQnt = 0.0;
			}
		} else {
			ViewUtil.setEnabled(mEdtBoxQnt, false);
			ViewUtil.setEnabled(mEdtBowlQty, false);
			boxQnt = 0.0;
		}

		if (boxQnt == 0.0) {
			mEdtBoxQnt.setText("");
			mEdtBowlQty.setText("");
		} else {
			mEdtBoxQnt.setText(myapp.getQntFormat(boxQnt));
			mEdtBowlQty.setText(myapp.getQntFormat(0.0));
		}

		if (piceQnt == 0.0) {
			mEdtPiceQnt.setText("");
		} else {
			mEdtPiceQnt.setText(myapp.getQntFormat(piceQnt));
			// 세트상품은 상품에 설정된 수량으로 표시
			if (mTblProd.bmanage == 1 && mBizMode == 0
					|| mTblProd.bmanage == 1 && mBizMode == 1 && myapp.getProdSetType() == 0) {
				if (mTblProd.amount != 0.0) {
					mEdtPiceQnt.setText(myapp.getQntFormat(mTblProd.amount));
				}
			} else if (mTblProd.bmanage == 2 && myapp.getUseNewProdSetMulti()
					&& !myapp.getUseNewProdSetType() && mTblProd.amount != 0.0) {
				mEdtPiceQnt.setText(myapp.getQntFormat(mTblProd.amount));
			}
		}

		// 합계수량
		double totalQnt = boxQnt * mTblProd.packqnt + piceQnt;
		mEdtQnt.setText(myapp.getQntFormat(totalQnt));
		if (mTblProd.bmanage == 1 && mBizMode == 0
				|| mTblProd.bmanage == 1 && mBizMode == 1 && myapp.getProdSetType() == 0) {
			if (mTblProd.amount != 0.0) {
				mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
			}
		} else if (mTblProd.bmanage == 2 && myapp.getUseNewProdSetMulti()
				&& !myapp.getUseNewProdSetType() && mTblProd.amount != 0.0) {
			mEdtQnt.setText(myapp.getQntFormat(mTblProd.amount));
		}

		// 포커스 설정
		if (focusBox) {
			mEdtBoxQnt.selectAll();
			mEdtBoxQnt.requestFocus();
		} else {
			mEdtPiceQnt.selectAll();
			mEdtPiceQnt.requestFocus();
		}
		exePriceTask();
	}
	private void exePriceTask(){
		if(mTblProd == null)
			return;
		// 상품코드 "1" 은 단가 조회 제외
		if(mTblProd.code.equals("1"))
			return;

		new PriceTask().execute();
	}
	private void setPclsDc(){
		String ccode    = mTblCust.code;
		String pcode    = mTblProd.code;
		int pclass      = mTblProd.pclass != null?Integer.parseInt(mTblProd.pclass):0;
		String sql      = "";
		mPclsdc = 0;
		if(pclass > 0)
		    sql = "SELECT dc FROM product_category_dc WHERE ccode = " + ccode + " AND prod_cate_code = " + pclass ;
		else
		    sql = "SELECT dc from product_category_dc WHERE ccode = " + ccode + " AND prod_cate_code = (SELECT prod_cate_code FROM product_m WHERE code = " + pcode + ")";
		mPclsdc = WebUtil.getSqlResultDouble(sql);
	}
}
