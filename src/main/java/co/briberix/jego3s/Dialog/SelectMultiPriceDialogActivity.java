/*
 * Dialog that lists a product's multi-tier prices so the user can pick one for the caller.
 * onCreate reads the product and business mode from the Intent. UpdateUI then waits for GetPrice
 * to fetch the base price from the server and only afterwards starts GetMultiPrice, because
 * PriceCal derives every tier from the base price held in mPrice. GetMultiPrice fills
 * listMultiPrice, which the list adapter shows, and tapping a row returns its computed price
 * together with a label built from its sequence number. Closing by the button or the outer layout
 * returns no result.
 */
package co.briberix.jego3s.Dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.briberix.jego3s.Data.MultiPrice;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectMultiPriceDialogActivity extends Jego3SAppCompatActivity {
	private TextView TextViewPName, TextViewBasePrice;
	private ListView ListViewMultiPrice;
	private RelativeLayout RelativeLayoutClose;
	private Button ButtonClose;
	private TblProd mTblProd;
	private MyApp myapp;
	/**
	 * Base price fetched by GetPrice. PriceCal starts from this value, so it must be set before
	 * any tier is computed.
	 */
	private Double mPrice = 0.0;
	/**
	 * A value of 1 selects the sales option and sales tiers, and any other value selects purchase.
	 * It is overwritten from the Intent, becoming 0 when the extra is missing.
	 */
	private int mBizMode = 1;

	private SelectMultiPriceDialogAdapter mAdapter;

	/**
	 * Price column that GetPrice chooses from the server option and builds into its query.
	 */
	private String m_sFldName ="";

	private ArrayList<MultiPrice> listMultiPrice = new ArrayList<MultiPrice>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectmultipricedialoglayout);

		InitSetting();
		InitView();
		UpdateUI();
	}

	private void InitSetting() {
		Intent mIntent = getIntent();
		mTblProd = (TblProd) mIntent
				.getExtras().getParcelable("mTblProd");
		
		myapp = (MyApp) getApplication();
		mBizMode = mIntent.getIntExtra("mBizMode", 0);
	}

	private void InitView() {
		TextViewPName = (TextView) findViewById(R.id.TextViewPName);
		TextViewBasePrice = (TextView) findViewById(R.id.TextViewBasePrice);
		ListViewMultiPrice = (ListView) findViewById(R.id.ListViewMultiPrice);
		ButtonClose = (Button) findViewById(R.id.ButtonClose);
		RelativeLayoutClose = (RelativeLayout) findViewById(R.id.RelativeLayoutClose);

		mAdapter = new SelectMultiPriceDialogAdapter(SelectMultiPriceDialogActivity.this, myapp, listMultiPrice);
		ListViewMultiPrice.setAdapter(mAdapter);
		ListViewMultiPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Row positions follow listMultiPrice order, and the returned price is the
				// computed priceCal rather than the raw stored price.
				intent.putExtra("price", listMultiPrice.get(position).priceCal);
				intent.putExtra("priceName", listMultiPrice.get(position).seq + "번 다중단가");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		ButtonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		RelativeLayoutClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void UpdateUI() {
		try {
			// get() waits on this thread for the query, so mPrice is ready before the label and
			// GetMultiPrice use it. Any failure shows a toast and closes the dialog.
			mPrice = new GetPrice().execute().get();
		} catch (Exception e) {
			Toast.makeText(this, "기준단가 조회에 실패했습니다.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		TextViewPName.setText("상품명: " + mTblProd.name);

		String sPrice = myapp.getWonFormat(mPrice);
		String sTxt = "기준단가:" +sPrice;

		try {
			SpannableStringBuilder ss = new SpannableStringBuilder(sTxt);
			// Colors only the trailing price text blue, because the span runs from the length of
			// sTxt minus the length of sPrice to the end.
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")),
					sTxt.length() - sPrice.length(), sTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new StyleSpan(Typeface.NORMAL),
					sTxt.length() - sPrice.length(), sTxt.length() - sPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			TextViewBasePrice.setText(ss);

		} catch (Exception e) {
			TextViewBasePrice.setText(sTxt);
		}

		new GetMultiPrice().execute();
	}

	/**
	 * nPrice is the row's price type: 1 adds price to the base, 2 takes price percent of the base
	 * rounded to a whole number, 0 uses price as it is, and any other value gives 0. For a base of
	 * 1000, type 2 with 90 gives 900 and type 1 with 50 gives 1050.
	 */
	private double PriceCal(int nPrice, double price) {
		double dPrice = mPrice;

		switch (nPrice) {
		case 1: // +
			dPrice = dPrice + price;
			break;
		case 2: // %
			dPrice = Math.round  ( dPrice*(price / 100) );
			break;
		case 0: // =
			dPrice = price;
			break;
		default:
			dPrice = 0;
			break;
		}
		
		int nDigit = myapp.getWonType();
		int nDigit_num = myapp.getWonFormat();

		// Type 0 prices, and any price when getWonType returns 0, skip the rounding step entirely.
		if (nPrice == 0 || nDigit == 0) {
			// =인 경우에는 절삭 및 절삭후 빼준값은 처리하지 않는다.
		} else {
			// The step is ten to the power of the absolute value of getWonFormat plus one, so a
			// getWonFormat of -1 gives a step of 100.
			double nDigit_num2 = Math.abs(nDigit_num); // 음수 -> 양수
			nDigit_num2 = nDigit_num2 + 1;

			double nPower = Math.pow(10, nDigit_num2);
			double num = dPrice;
			int nDigitNum = myapp.getWonDecNum();

			// getWonDecNum picks round, ceil or floor to a multiple of the step. With 1050 and a
			// step of 100, modes 1 and 2 give 1100 and mode 3 gives 1000; any other mode returns
			// the unrounded price.
			switch (nDigitNum) {
			case 1:
				num = Math.round(num / nPower);
				break;
			case 2:
				num = Math.ceil(num / nPower);
				break;
			case 3:
				num = Math.floor(num / nPower);
				break;
			default:
				return dPrice;
			}

			dPrice = num * nPower;
		}

		return dPrice;
	}
	
	public class GetPrice extends AsyncTask<Void, Void, Double> {
		
		@Override
		protected Double doInBackground(Void... params) {
			String Sql="";

			// Both server options must be integer strings, and they default to "0" when unset.
			BizPrice.setMultyPriceBuy(Integer.valueOf(
					myapp.getSvrOptions("다중단가계산기준Buy", "0")));
			
			BizPrice.setMultyPriceSale(Integer.valueOf(
					myapp.getSvrOptions("다중단가계산기준Sale","0")));

			// Option values 0, 1 and 2 map to the buyprice, saleprice and baseprice columns of
			// product_d.
			if(mBizMode==1) //매출.
			{
				switch(BizPrice.getMultiPriceSale()){	
				case 0 : m_sFldName = "buyprice" ;	break;					
				case 1 : m_sFldName = "saleprice" ;  break; 					
				case 2 : m_sFldName = "baseprice" ;  break;  
				}  
			}
			else	//매입.
			{
				switch(BizPrice.getMultiPriceBuy()){	
				case 0 : m_sFldName = "buyprice" ;	break;					
				case 1 : m_sFldName = "saleprice" ;  break; 					
				case 2 : m_sFldName = "baseprice" ;  break;  
				}   
			}
			
			// Reads the chosen column for this product at the current office, and the single
			// numeric result becomes mPrice.
			Sql = "select d."+m_sFldName+" as price"
				+ " from product_m as m "
				+ " inner join product_d as d on m.code = d.pcode "
				+ " where  m.code = " + mTblProd.code+" and d.ocode = " + myapp.getOfcCode();
			
			return WebUtil.getSqlResultDouble(Sql);
		}
	}

	public class GetMultiPrice extends
			AsyncTask<Void, Void, JSONArray> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = new ProgressDialog(
					SelectMultiPriceDialogActivity.this);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setTitle("조회중");
			mProgressDialog.setMessage("다중단가 조회 중 입니다.");
			mProgressDialog.show();
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			String strSql = "";
			// A blank or missing tier name falls back to the sequence number followed by a fixed
			// suffix. price_type values 0, 1 and 2 get display labels matching the =, + and %
			// rules in PriceCal.
			strSql += "SELECT a.nidx, if(IFNULL(b.pricename,'') = '', CONCAT(a.seq,'번 단가'),b.pricename) AS pricename,"
					+ " CASE WHEN a.price_type = 0 THEN '단가=' WHEN a.price_type = 1 THEN '단가+' WHEN a.price_type = 2 THEN '단가%' END AS price_typename,"
					+ " price_type, a.price, 0.0 + '0' AS price_cal, a.seq FROM multi_price AS a";
			// The LEFT JOIN keeps tiers that have no custom name row.
			strSql += " LEFT JOIN multi_price_name AS b ON (a.biztype = b.biztype AND a.seq = b.seq)";
			
			strSql += " WHERE a.pcode = " + mTblProd.code
					+ " AND a.biztype = " + mBizMode
					+ " AND a.ocode = " + myapp.getOfcCode();

			// Ordered by seq so that list positions follow tier numbers.
			strSql += " ORDER BY a.seq";

			return WebUtil.getJSArraySQL(strSql);
		}

		@Override
		protected void onPostExecute(JSONArray jsArray) {
			super.onPostExecute(jsArray);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			// Cleared and refilled in place, because this is the same list object handed to the
			// adapter in InitView; notifyDataSetChanged then refreshes the view.
			listMultiPrice.clear();

			boolean bRowError = false;
			if(jsArray != null){
					for (int i = 0; i < jsArray.length(); i++) {
					// A row with a missing or mistyped field is skipped and flagged, so the rest
					// still load and a single toast reports the loss. A null array leaves the list
					// empty.
					try {
						JSONObject jsIndex = jsArray.getJSONObject(i);

						MultiPrice mMultiPrice = new MultiPrice();

						mMultiPrice.nidx = jsIndex.getInt("nidx");
						mMultiPrice.priceName = jsIndex.getString("pricename");
						mMultiPrice.priceTypeName = jsIndex.getString("price_typename");
						mMultiPrice.priceType = jsIndex.getInt("price_type");
						mMultiPrice.price = jsIndex.getDouble("price");
						mMultiPrice.seq = jsIndex.getInt("seq");
						// Computed on the UI thread from mPrice, which UpdateUI set before
						// starting this task.
						mMultiPrice.priceCal = PriceCal(mMultiPrice.priceType, mMultiPrice.price);

						listMultiPrice.add(mMultiPrice);
					
					} catch (Exception e) {
						bRowError = true;
					}
					}
			}
			if (bRowError) {
				Toast.makeText(SelectMultiPriceDialogActivity.this, "일부 다중단가를 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
