package co.briberix.jego3s;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Data.StateMentData;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RePrintActivity extends Jego3SAppCompatActivity {
	
	
	private Button ButtonFinishDate,ButtonStartDate;
	
	private RePrintAdapter mAdapter;
	private ArrayList<StateMentData> mListData = new ArrayList<StateMentData>();
	
	private MyApp myapp;
	private TblCust mTblCust;

	private StateMentData mPrintData = null;

	private int mBizMode;

	private String mTblName_Mast;
	private String mTblName_Det;


	private ArrayList<SaleEditMainItem> mArrList = new ArrayList<SaleEditMainItem>();

	private class RefreshSheet extends AsyncTask<Void, Void, JSONArray> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(RePrintActivity.this);
			dialog.setCancelable(false);
			dialog.setTitle("조회중");
			dialog.setMessage("전표 조회 중입니다.");
			dialog.show();

		}

		@Override
		protected JSONArray doInBackground(Void... params) {

			String sDate = ButtonStartDate.getText().toString();
			String eDate = ButtonFinishDate.getText().toString();

			String sqlTxt = "SELECT m.midx, m.dealdate, m.dealnum, m.ccode, m.remarks, m.receipt_yn, m.acnt_stat, m.accountbook_code"
					+ ", m.data_created, m.data_creator, m.data_updated, m.data_updater"
					+ ", c.comp_name, c.comp_alias, c.ceo_name"
					+ ", COUNT(*) AS cnt, SUM(d.qty) AS sumqty, SUM(d.sup_amt) AS sumsup, SUM(d.vat) AS sumvat, SUM(d.tot_amt) AS sumtot"
					+ ", CASE COUNT(*) - COUNT(d.taxno) WHEN 0 THEN 2 WHEN COUNT(*) THEN 0 ELSE 1 END AS tax_yn"
					+ ", r.sumrecv"
					+ ", e.name AS charge_name FROM((("
						+ " " + mTblName_Mast + " AS m"
						+ " INNER JOIN " + mTblName_Det + " AS d ON m.midx = d.midx)"
						+ " INNER JOIN customers c ON m.ccode = c.code)"
						+ " INNER JOIN employees e ON e.code = c.charge_code)"
						+" LEFT JOIN ("
						+"SELECT r1.dealidx, SUM(r1.total) AS sumrecv"
							+ " FROM receive AS r1"
							+ " WHERE r1.dealdate between '" + sDate + "' AND '" + eDate + "'"
							+ " AND r1.ccode = " + mTblCust.code + " AND r1.ocode = "+ myapp.getOfcCode()
							+ " GROUP BY r1.dealidx)"
						+" AS r ON m.midx = r.dealidx "
						+"WHERE m.dealdate between '" + sDate + "' AND '" + eDate + "'"
						+ " AND m.ccode = " + mTblCust.code + " AND m.ocode = "+ myapp.getOfcCode()
				+ " GROUP BY m.midx, m.dealdate, m.dealnum, m.ccode, m.remarks, m.data_created, m.data_creator, m.data_updated, m.data_updater"
				+ ", r.sumrecv, m.receipt_yn, m.acnt_stat, m.accountbook_code"
				+ ", c.comp_name, c.comp_alias, c.ceo_name"
				+ ", e.name ORDER BY"
				+ " m.dealdate DESC, m.midx DESC";

			JSONArray arrJSData = WebUtil.getJSArraySQL(sqlTxt);

			return arrJSData;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);

			mListData.clear();

			try {
				
				if(result != null) {
					Log.d("", "Test1 : " + result.length());
					for(int i=0;i <result.length();i++){
						Log.d("", "Test2 : " + i);

						// {"midx":"78","dealdate":"2017-01-10","dealnum":"KN876996","ccode":"10212"
						// ,"data_created":"2017-01-11 03:17:52","data_creator":"65","data_updated":"2017-01-11 03:19:01"
						// ,"data_updater":"65","comp_name":"...","comp_alias":"..."
						// ,"cnt":"3","sumqty":"180","sumsup":"409000","sumtot":"445810"}

						StateMentData data = new StateMentData();

						data.midx   		     = result.getJSONObject(i).getInt("midx");
						data.dealdate  			 = result.getJSONObject(i).getString("dealdate");
						data.dealnum 		     = result.getJSONObject(i).getString("dealnum");
						data.ccode 			 	 = result.getJSONObject(i).getInt("ccode");
						data.data_created		 = result.getJSONObject(i).getString("data_created");
						data.data_creator		 = result.getJSONObject(i).getInt("data_creator");
						data.data_updated		 = result.getJSONObject(i).getString("data_updated");
						data.data_updater		 = result.getJSONObject(i).getInt("data_updater");
						data.comp_name		 	 = result.getJSONObject(i).getString("comp_name");
						data.comp_alias			 = result.getJSONObject(i).getString("comp_alias");
						data.cnt				 = result.getJSONObject(i).getDouble("cnt");
						data.sumqty				 = result.getJSONObject(i).getDouble("sumqty");
						data.sumtot				 = result.getJSONObject(i).getDouble("sumtot");
						
						data.isChecked			 = false;

						mListData.add(data);

					}
				}
			}

			catch(Exception e) {
				android.util.Log.e("", "ERROR : " + e.toString());
			}

			mAdapter.notifyDataSetChanged();

			if( dialog.isShowing() ) {
				dialog.dismiss();
			}

		}
	}

	public class LoadData extends AsyncTask<Void, Void, JSONArray> {

		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(RePrintActivity.this);
			dialog.setCancelable(false);
			dialog.setTitle("조회중");
			dialog.setMessage("전표 조회 중입니다.");
			dialog.show();
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			String sqlTxt = "";
			String subQuery ="";

			subQuery = " where s.ccode = " + mTblCust.code;
			subQuery += " and s.ocode = " + myapp.getOfcCode();
			subQuery += " and s.dealdate = '" + mPrintData.dealdate + "'";

			sqlTxt = "SELECT s.midx, d.pcode, d.pname, d.pnorm, d.qty,"
					+ " d.box_qty, d.pce_qty, d.price, d.sup_amt,";
			sqlTxt += " d.vat, d.dc, d.tot_amt, d.remarks, d.seq,";
			sqlTxt += " d.tax_type, p.pce_bcode1, p.code1, p.code2, p.unit, IFNULL(d.taxno,'') AS taxno, s.receipt_yn, ";
			sqlTxt += " d.slip_type, d.origin_midx, d.origin_seq, c.name as slip_type_name, p.set_yn";
			if (myapp.getBowlMgtFlag()) {
				sqlTxt += ",d.bowl_qty";
			}
			else {
				sqlTxt+= ",0 as bowl_qty";
			}
			if(myapp.addonMdeq){
				sqlTxt += ",'' AS udi, '' AS suplytypecode, '' AS isdiffdvyfg, '' AS dvyfgplacebcnccode";

			}else {
				sqlTxt += ",'' AS udi, '' AS suplytypecode, '' AS isdiffdvyfg, '' AS dvyfgplacebcnccode";
			}
			sqlTxt += " FROM " + mTblName_Mast + " as s";
			sqlTxt += " INNER JOIN " + mTblName_Det + " as d on s.midx = d.midx";
			sqlTxt += " INNER JOIN product_m as p on d.pcode = p.code";
			sqlTxt += " INNER JOIN code_dictionary as c on d.slip_type = c.code and c.cate_code = 23 ";

			if(mPrintData.midx == -1) {
				sqlTxt += subQuery;
			} else {
				sqlTxt += " and s.midx = " + mPrintData.midx;
			}

			sqlTxt += " order by s.midx, d.seq";


			return WebUtil.getJSArraySQL(sqlTxt);

		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);

			mArrList.clear();

			for(int i=0;result != null && i<result.length(); i++) {
				try {
					JSONObject jObject = result.getJSONObject(i);

					String slip_type_name = "";
					if( mBizMode == 0 && jObject.getString("slip_type_name").equals("일반") )  { // 매입
						slip_type_name = "매입";
					} else if( mBizMode == 1 && jObject.getString("slip_type_name").equals("일반") )  {
						slip_type_name = "매출";
					} else {
						slip_type_name = jObject.getString("slip_type_name");
					}

					SaleEditMainItem aData = new SaleEditMainItem(jObject.getString("midx"), jObject.getString("pcode"), jObject.getString("pname"),
							jObject.getString("pnorm"), jObject.getString("pce_bcode1"), jObject.getDouble("price"),
							jObject.getDouble("qty"), jObject.getDouble("box_qty"), jObject.getDouble("pce_qty"),
							jObject.getDouble("sup_amt"), jObject.getDouble("vat"), jObject.getDouble("dc"),
							jObject.getDouble("tot_amt"), jObject.getString("remarks"), jObject.getString("code2"),
							jObject.getString("unit"), jObject.getString("taxno"), jObject.getInt("tax_type"),
							jObject.getInt("seq"), jObject.getInt("receipt_yn"), jObject.getInt("slip_type"),
							slip_type_name, jObject.getInt("origin_midx"), jObject.getInt("origin_seq"), mBizMode,
							jObject.getInt("set_yn"),jObject.getDouble("bowl_qty"),
							jObject.getString("udi"), jObject.getString("suplytypecode"), jObject.getString("isdiffdvyfg"),
							jObject.getString("dvyfgplacebcnccode")
							);


					mArrList.add(aData);

				} catch(JSONException e) {
					e.printStackTrace();
					MJToast.Show(getApplicationContext(),"통신오류!\n"+e.getMessage());
					break;
				}


				// 합계표시
				dispTotal( true );
			}


			if( dialog.isShowing() ) {
				dialog.dismiss();
			}

			InitPrintData();

		}
	}

}
