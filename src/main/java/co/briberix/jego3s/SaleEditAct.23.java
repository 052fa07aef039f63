package co.briberix.jego3s;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Expiration.Data.sale_d_expriation;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.UdiUtill;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebLog;
import co.briberix.pub.util.WebUtil;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class SaleEditAct extends Jego3SAppCompatActivity {

	// 상품명 정렬용
	private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(SaleEditMainItem lhs, SaleEditMainItem rhs) {
			return collator.compare(lhs.getJoinPNameNorm(), rhs.getJoinPNameNorm());
		}
	};

	private MyApp myapp;
	private SharedPreferences mSharePref;

	private String mMyMAC, mMyIP;
	private ArrayList<SaleEditMainItem> mArrList; // 메인 리스트용

	TblCust  mTblCust;
	private String mTblName_Mast = "sale_m";
	private String mTblName_Det  = "sale_d";

	// 날짜 표시용
	private TextView mTxtDate;
	private EditText mSpinSHouse_new;
	private Spinner mSpinSHouse;

	private int mMidx;

	private ProgressDialog mProgDiag;

	private boolean mIsDeleteMode;// 삭제 처리용
	private boolean mIsDeleteFinishPosition;// 삭제 후 처리 위치

	private TblSale mTblSaleNew;

	// ------------- 적립금 처리 추가 ----------------------- //
	private double mDelSavePoint;

	private String[] mBixolonCardResult;
	private ArrayList<sale_d_expriation> mList_sale_d_expriation;
	private ArrayList<String> mListPcodeInExpriation;

	private int mBizMode = 1;

	//====================================
	// 출고건 재고 원복 백그라운드 태스크
	//------------------------------------
	private class DelExpriation_stock_Sale extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String...params) {
			
			for( int i=0; i<mList_sale_d_expriation.size(); i++ ){
				sale_d_expriation objItem = mList_sale_d_expriation.get(i);
	    		 
	    	  	if( !TextUtils.isEmpty(objItem.expriation_midx) ){
	    	  		String stSQL  = "UPDATE expriation_stock AS s SET s.c_qty = s.c_qty + "+ objItem.qty;
		    		stSQL += 	" WHERE";
		    		stSQL += 	" s.midx = "+ objItem.expriation_midx; // 번호
		    		WebUtil.getSqlExec(stSQL);
	    	  	}
			}
			return "";
		}
	}
	//====================================
	// 입고건 원복 백그라운드 태스크
	//------------------------------------
	private class DelExpriation_stock_Buy extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String...params) {
			
			String stSQL  = "DELETE FROM expriation_stock WHERE link_key_mast = "+ params[0];
				stSQL +=" AND";
				stSQL +=" link_key_det = "+ params[1];
	    	return WebUtil.getSqlExec(stSQL);
		}
	}

	//===============================
	// 백그라운드 태스크
	//-------------------------------
	private class DelTask extends AsyncTask<Object, Void, Object[]> {
		int mDetCount;
		String slip_data_created = null;

		@Override
		protected void onPreExecute() {
			if (mIsDeleteMode) {
				if (!mProgDiag.isShowing()) {
					mProgDiag.setMessage("상품내역을 삭제중입니다.");
					mProgDiag.show();
				}
			} else {
				mProgDiag.setMessage("상품내역을 삭제중입니다.");
				mProgDiag.show();
			}
			mProgDiag.setMessage("상품내역을 삭제중입니다.");
			mProgDiag.show();
		}

		@Override
		protected Object[] doInBackground(Object...params) {
			SaleEditMainItem valItem = (SaleEditMainItem) params[0];

			// UDI 재고 변경을 위한 부분
			String _udi_midx = "";
			double _qnt = 0;

			String strProdSet = "";
			if( mBizMode == 1) {
				strProdSet = "pset_type=" + (myapp.getUseProdSet() ? String.valueOf(myapp.getProdSetType()) : "-1");
				strProdSet += ";use_automake=" + (myapp.getUseSaleAutoMake() ? "1" : "0");
			}
			//.. wms 추가기능 입력되어 있으면 서버에서 처리하도록 옵션을 넣는다.
			String rcode = "";
			if (myapp.getAddonWMS()) {
				String strSQL = "";
				if( mBizMode == 1) strSQL = "SELECT s.rcode FROM sale_d as s WHERE s.midx = " + valItem.code;
				else strSQL = "SELECT s.rcode FROM buy_d as s WHERE s.midx = " + valItem.code;
				strSQL += " AND s.seq = " + valItem.seq;


				rcode = WebUtil.getSqlResultString(strSQL);
			}


			String[] postFields = { String.valueOf(mBizMode),	//물품입출고 구분값
									valItem.code +","+ String.valueOf( valItem.seq ),	//판매번호와 항목번호
									strProdSet,	//품목 세트구성 정보
									String.valueOf(valItem.slip_type),	//전표상태정보
									String.valueOf(valItem.set_type),	//입고건일 경우 세트상품인지 아닌지에 대한 정보
									rcode	// WMS rcode
								  };

			//.. 판매취소 적립금 예외처리
			if( myapp.getUsePointOption() && mBizMode == 1 && mTblCust.pt_index == 2 ){
				String strSQL= "SELECT sd.savepoint";
				strSQL+= " FROM sale_d AS sd";
				strSQL+= " WHERE sd.midx = "+ valItem.code;
				strSQL+= " AND";
				strSQL+= " sd.seq = "+ valItem.seq;

				mDelSavePoint = WebUtil.getSqlResultDouble(strSQL);
			}


			//Slip Data Create 가져오기.....
			slip_data_created = !(mBizMode == 1) ?
					WebUtil.getSqlResultString("SELECT data_created FROM buy_m WHERE midx = " + valItem.code) :
					WebUtil.getSqlResultString("SELECT data_created FROM sale_m WHERE midx = " + valItem.code);

			// 유통기한 사용시
			if (myapp.getAddonExpriation()) {
				try {
					// 관련 폼목정보 초기화
					mListPcodeInExpriation.clear();

					// 만일 세트 상품인 경우
					String sSQL = "SELECT s.child_pcode FROM product_set AS s WHERE s.parent_pcode = " + valItem.pcode;
					JSONArray jsArray = WebUtil.getJSArraySQL(sSQL);

					if (jsArray != null) {
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject obj = jsArray.getJSONObject(i);

							String pcode = obj.getString("child_pcode");
							mListPcodeInExpriation.add(pcode);
						}
					}
					// 세트 상품이 아닌 경우.
					else {
						mListPcodeInExpriation.add(valItem.pcode);
					}
				} catch (Exception e) {
				}

				//----------------------------------
				// 유통기한 조작관련 테이블을 조작한다.
				//----------------------------------
				// 데이터 정보를 확보한다.
				mList_sale_d_expriation.clear();

				for (int i = 0; i < mListPcodeInExpriation.size(); i++) {
					String stSQL = "SELECT * FROM sale_d_expriation AS s WHERE s.midx = " + valItem.code;
					stSQL += " AND";
					stSQL += " s.seq = " + valItem.seq;
					stSQL += " AND";
					stSQL += " s.pcode = " + mListPcodeInExpriation.get(i);
					stSQL += " ORDER BY s.expriation_seq DESC";

					JSONArray jsArray = WebUtil.getJSArraySQL(stSQL);

					if (jsArray != null) {
						try {
							for (int j = 0; j < jsArray.length(); j++) {
								sale_d_expriation objData = new sale_d_expriation();

								JSONObject obj = jsArray.getJSONObject(j);

								objData.midx = obj.getInt("midx");
								objData.seq = obj.getString("seq");
								objData.pcode = obj.getInt("pcode");
								objData.expriation_seq = obj.getInt("expriation_seq");
								objData.expriation_date = obj.getString("expriation_date");
								objData.qty = obj.getDouble("qty");
								objData.expriation_midx = obj.getString("expriation_midx");
								objData.data_created = obj.getString("data_created");

								mList_sale_d_expriation.add(objData);
							}
						} catch (Exception e) {
						}
					}
				}
			}

			if( myapp.addonMdeq ){
				try {
					if( mBizMode == 1 ){
						String stSQL = "SELECT * FROM sale_d_udi WHERE midx = "+ valItem.code+" AND seq = "+ valItem.seq;
						JSONArray obj = WebUtil.getJSArraySQL(stSQL);

						for( int i=0; i<obj.length(); i++ ) {
							try {
								JSONObject jsonObj = obj.getJSONObject(i);
								_udi_midx = jsonObj.getString("udi_midx");
								_qnt = jsonObj.getDouble("qty");

								UpdateUdiStock(_udi_midx	, _qnt);
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}else{
						// 입고건일 경우 선 검증
						if( !UdiUtill.CheckUdiStock(valItem.code, String.valueOf(valItem.seq)) )	return new Object[] { "해당 입고건에 대해 UDI재고가 출고되서 수정 또는 삭제를 진행할 수 없습니다.", valItem };

						// UDI에 입고건 삭제
						DeleteUdiStock( Integer.parseInt(valItem.code), valItem.seq);
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}

			return new Object[] { WebUtil.getSqlFunc("sql_sale_d_del.php", postFields), valItem };
		}

		@Override
		protected void onPostExecute(Object[] results){
			String rsStr = (String) results[0];
			SaleEditMainItem valData = (SaleEditMainItem) results[1];

			try{
				if (rsStr.startsWith("[ok]")) {
					// 유통기한 사용시
					if (myapp.getAddonExpriation()) {
						int slip_type = mBizMode;

						try {
							if (slip_type == 0) {
								//----------------------------------
								// 유통기한 조작관련 테이블을 조작한다.
								//----------------------------------
								String[] params = {valData.code, Integer.toString(valData.seq)};

								DelExpriation_stock_Buy taskBuy = new DelExpriation_stock_Buy();
								taskBuy.execute(params).get();
							} else {
								//----------------------------------
								// 유통기한 조작관련 테이블을 조작한다.
								//----------------------------------
								String[] params = {valData.code, Integer.toString(valData.seq), valData.pcode};

								DelExpriation_stock_Sale taskBuy = new DelExpriation_stock_Sale();
								taskBuy.execute(params).get();

								if ((valData.slip_type == 10)) {
									DelExpriation_stock_Buy taskBuy2 = new DelExpriation_stock_Buy();
									taskBuy2.execute(params).get();
								}
							}
						} catch (Exception e) {
						}
					}

					if( myapp.getUseSlipLog() ){
						WebLog webLog = new WebLog(myapp, new WebLog.OnResultListener() {
							@Override
							public void OnResult(WebLog caller, String rsStr, Object... param) {

								if (rsStr.startsWith("[ok]")) {
									succedDel();
								}else{
									new AlertDialog.Builder(SaleEditAct.this).setTitle("알림").setMessage("오류!!! 로그기록을 남기지 못하였습니다.").setPositiveButton("확인", null).show();
								}
							}
						});

						if( mBizMode == 0 ){
							myapp.getDeviceUuID();



							if( myapp.isUseNewLayOut ) {
								webLog.writeBuyLog("2", String.valueOf(mMidx), String.valueOf(valData.seq),
										ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()),
										mTblCust.code, valData.pcode, Double.toString(valData.qnt), Double.toString(valData.price),
										Double.toString(valData.amt), Double.toString(valData.tax), Double.toString(valData.dc),
										Double.toString(valData.total), mTxtDate.getText().toString(), myapp.getDeviceName(), mMyMAC, mMyIP, "",
										slip_data_created, new Object[]{valData, mTxtDate.getText().toString()});
							}else{
								webLog.writeBuyLog("2", String.valueOf(mMidx), String.valueOf(valData.seq),
										ViewUtil.getSpinTextCode(myapp, mSpinSHouse),
										mTblCust.code, valData.pcode, Double.toString(valData.qnt), Double.toString(valData.price),
										Double.toString(valData.amt), Double.toString(valData.tax), Double.toString(valData.dc),
										Double.toString(valData.total), mTxtDate.getText().toString(), myapp.getDeviceName(), mMyMAC, mMyIP, "",
										slip_data_created, new Object[]{valData, mTxtDate.getText().toString()});
							}
						}
						else{
							if( myapp.isUseNewLayOut ) {
								webLog.writeSaleLog("2", String.valueOf(mMidx), String.valueOf(valData.seq),
										ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses()),
										mTblCust.code, valData.pcode, Double.toString(valData.qnt), Double.toString(valData.price),
										Double.toString(valData.amt), Double.toString(valData.tax), Double.toString(valData.dc),
										Double.toString(valData.total), mTxtDate.getText().toString(), myapp.getDeviceName(), mMyMAC, mMyIP, "",
										slip_data_created, new Object[]{valData, mTxtDate.getText().toString()});
							}else{
								webLog.writeSaleLog("2", String.valueOf(mMidx), String.valueOf(valData.seq),
										ViewUtil.getSpinTextCode(myapp, mSpinSHouse),
										mTblCust.code, valData.pcode, Double.toString(valData.qnt), Double.toString(valData.price),
										Double.toString(valData.amt), Double.toString(valData.tax), Double.toString(valData.dc),
										Double.toString(valData.total), mTxtDate.getText().toString(), myapp.getDeviceName(), mMyMAC, mMyIP, "",
										slip_data_created, new Object[]{valData, mTxtDate.getText().toString()});
							}
						}
					}else{
						succedDel();
					}
				} else {
					new AlertDialog.Builder(SaleEditAct.this).setTitle( "처리실패" )
					.setMessage(rsStr).setPositiveButton("확인", null)
					.show();

					// 삭제 실패 시 UDI 재고 원복
					try {
						if( myapp.addonMdeq ){
							String stSQL = "SELECT * FROM sale_d_udi WHERE midx = "+ mTblSaleNew.code +" AND seq = "+ mTblSaleNew.seq;
							JSONArray obj = WebUtil.getJSArraySQL(stSQL);
							
							for( int i=0; i<obj.length(); i++ ) {
								try {
									JSONObject jsonObj = obj.getJSONObject(i);
									String _udi_midx = jsonObj.getString("udi_midx");
									double _qnt = jsonObj.getDouble("qty");

									UpdateUdiStock(_udi_midx	, -_qnt);
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
						}
					}catch (Exception ex){
						ex.printStackTrace();
					}
				}
			} finally {
				if (mIsDeleteMode) { // 삭제
					if (mIsDeleteFinishPosition) { // 삭제 후 dismiss 처리
						if ((mProgDiag != null) && (mProgDiag.isShowing())) {
							mProgDiag.dismiss();
						}
					}

				} else {
					if ((mProgDiag != null) && (mProgDiag.isShowing())) {
						mProgDiag.dismiss();
					}
				}

				// 매스터 자동 삭제체크
				new DelTask_Mask().execute();
			}
		}
	}

	private class DelTask_Mask extends AsyncTask<Void, Void, Boolean> {
		int mDetCount;
		String mErrMsg;

		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected Boolean doInBackground(Void...params) {
			// 디테일이 없으면 마스터 전표를 삭제한다.
			boolean result = SearchDet();
			if (!result) return false;

			if (mDetCount == 0) {
				result = DeleteMast();
				if (!result) return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean results) {
			if ((mProgDiag != null) && (mProgDiag.isShowing())) {
				mProgDiag.dismiss();
			}

			if (!results) { // 실패일 경우
				MJToast.Show(getApplicationContext(), mErrMsg);
			}
		}

		private boolean SearchDet() {
			String strSQL = "select count(*) as cnt from " + mTblName_Det
					+ " as a where a.midx = " + mMidx;
			JSONArray jsArray = WebUtil.getJSArraySQL(strSQL);

			if (jsArray == null) {
				mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
				return false;
			}

			try {
				// 디테일 자료갯수
				JSONObject obj = jsArray.getJSONObject(0);
				mDetCount = obj.getInt("cnt");
			} catch (JSONException e) {
				e.printStackTrace();
				mErrMsg = "오류! 디테일 정보 여부 확인이 실패하였습니다.";
				return false;
			}

			return true;
		}

		private boolean DeleteMast() {
			String strSQL = "DELETE FROM  " + mTblName_Mast + " where midx = " + mMidx;
			String rsStr = WebUtil.getSqlExec(strSQL);

			if (!rsStr.startsWith("[ok]")) // 실패일 경우
				return false;

			return true;
		}

	}



	//----------------------------------
	// 거래처 포인트를 업데이트한다.
	//----------------------------------
	private class UpdateCustomerPoint extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void...params) {
			
			String stSQL = "UPDATE customers AS c SET c.cur_pt = c.cur_pt - "+ mDelSavePoint;
			stSQL+= " WHERE";
			stSQL+= " c.code = "+ mTblCust.code;

			return WebUtil.getSqlExec(stSQL);
		}
	}


	private class PrintTask extends AsyncTask<String, Void, Boolean> {
		private StringBuffer m_stringBuffer;
		private String mCardPaymentString;
		private ByteArrayBuffer mCardPaymentByte;
		Boolean useRecvList  = true, useBaln = true, isEmptyList = false;
		boolean isSeparateMinus = false;
		double curBalnAmt = 0.0;
		private String mDealdate;

		String printDateTime = null;
		Boolean isCardList = false;

		/* 금액 */
		private double recvTot=0.0;
		private double recvCash=0.0;
		private double recvCard = 0.0;
		private double recvEtc=0.0;
		private double recvBankBook = 0.0;	//무통장
		private double recvDc = 0.0;
		private String mTradeDateTime = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			m_stringBuffer = new  StringBuffer();
			mCardPaymentString = "";
			mCardPaymentByte = new ByteArrayBuffer(1024);

			mProgDiag.setTitle("영수증");
			mProgDiag.setMessage("영수증 발행중입니다.");
			mProgDiag.show();

			//리스트가 비었으면 true 아니면 false
			if (mArrList.size() == 0 ) isEmptyList = true;
			else isEmptyList = false;

			/* 금액 및 상품리스트 초기화 설정 값 저장 */
			useRecvList	= mSharePref.getBoolean("receiptset_recv", true);
			useBaln		= mSharePref.getBoolean("receiptset_baln", true);
			isSeparateMinus	= mSharePref.getBoolean("receiptset_separate_minus", false);

			if (!isEmptyList && mSharePref.getBoolean("receiptset_sort_pname", false)) {
				sortMainList( myComparator_pname, false, 0);
			}

			mDealdate = mTxtDate.getText().toString().trim();

			mBixolonCardResult = new String[10];

		}


	}




}
