package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Dialog.SelectMultiPriceDialogActivity;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.biz.BizPrice;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SaleEditProdAct extends Jego3SAppCompatActivity {
	
	// common
	private MyApp myapp;
	private ProgressDialog mProgDiag;
	
	// Layout Value
	private EditText mEdtPrice;

	// layout values
	private TextView mTxtPriceName;
	private EditText EditTextBoxPrice;
	
	private TblSale mTblSaleNew;
	// Receiving values
	private TblProd mTblProd;
	private int mBizMode;
	private TblCust mTblCust;
	
	// 단가 확정 시 즉시 DB 저장 여부
	private boolean mIsAutoSaveMode = false;
	
	private double mPrice;

	private boolean mPriceChanged;
	
	private int mPriceKind;
	
	private String mPriceName;

	private static String quoteSqlText(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}


	private class PriceTask extends AsyncTask<Void, Void, Boolean> {
		JSONArray jArray;
		List<String> ListItems = new ArrayList<String>();
		String priceName;
		CharSequence [] items;
		int multiPriceCount = 0;
		int cnt = 1;

		@Override
		protected void onPreExecute () {
			// loading screen
			mProgDiag.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			int mPriceCustCode = mBizMode == 0 ? mTblCust.buyPriceNo : mTblCust.salePriceNo;	// 거래처 단가번호
			
			mPrice = 0;
			if (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11) {
				// 전표유형 10, 11 은 제품의 sale_price 사용
				mPrice = mTblProd.sale_price;
			}
			else {
				if (mBizMode == 0)	//0 = 매입, 1 = 매출
					mPrice = mTblProd.buyprice;
				else
					mPrice = mTblProd.saleprice;
			}

			// 행사단가 조회
			try {
				String sql = "SELECT a.name, a.start_date, a.end_date, c.price ";
				sql += " FROM event_price AS a ";
				sql += " INNER JOIN event_x_customer AS b ON a.nidx = b.nidx ";
				sql += " INNER JOIN event_x_product AS c ON a.nidx = c.nidx ";
				sql += " WHERE ";
				sql += " a.hidden = 0 ";
				sql += " AND b.ccode = " + mTblCust.code;
				sql += " AND c.pcode = " + mTblProd.code;
				sql += " AND a.ocode = " + myapp.getOfcCode();
				String dealDate = quoteSqlText(mTblSaleNew.dealdate);
				sql += " AND start_date <= DATE_FORMAT('" + dealDate + "', '%Y-%m-%d')";
				sql += " AND end_date >= DATE_FORMAT('" + dealDate +"', '%Y-%m-%d')";
				sql += " ORDER BY a.nidx DESC";

				jArray = WebUtil.getJSArraySQL(sql);

				if (jArray != null){
					if (jArray.length()==1)
						mPrice = jArray.getJSONObject(0).getDouble("price");
					else {
						// 행사단가가 여러 개면 선택 목록을 만든다
						for (int i = 0; i < jArray.length(); i++) {
							ListItems.add(cnt + ". " + jArray.getJSONObject(i).getString("name")+": ["+myapp.getWonFormat(jArray.getJSONObject(i).getDouble("price")) + "]");
							cnt++;
						}
				        items = ListItems.toArray(new String[ListItems.size()]);
					}
					priceName = "행사";
					mPriceName = "행사단가";
					return true;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
			
			if(!myapp.mIsMultiSelectProdChangePrice){
				mPrice = BizPrice.getCustPrice(mTblProd.code, mTblCust.code, mBizMode, myapp.getOfcCode(), mTblSaleNew.dealdate, mPriceCustCode, mTblProd.buyprice, mPrice, mTblProd.baseprice, myapp);
				priceName = "(" + BizPrice.getPriceName() + ")";
				mPriceName = BizPrice.getPriceName() + "단가";
				mPriceKind = BizPrice.getPriceKind();

				if (myapp.ShowMultiPriceWindow()) {
					// 다중단가 개수 조회
					String sql = "SELECT a.nidx FROM multi_price AS a";
					sql += " LEFT JOIN multi_price_name AS b ON (a.biztype = b.biztype AND a.seq = b.seq)";
					sql += " WHERE a.pcode = " + mTblProd.code + " AND a.biztype = " + mBizMode + " AND a.ocode = " + myapp.getOfcCode();
					sql += " ORDER BY a.seq";
					multiPriceCount = WebUtil.getSqlResultInt(sql);
				}
				
				mTblSaleNew.price = mPrice;
				
				setPclsDc();			// 중복 할인 적용
				setSpecialDc();			// 특수 할인 적용
				
			} else { // 다중선택 단가변경 시 제품단가 사용
				
				if(mBizMode == 0)	//0 = 매입,
					mTblSaleNew.price = mTblProd.buyprice;
				else
					mTblSaleNew.price = mTblProd.saleprice;
			}

			return true;
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();

			if (result == false) {
				finish();
				return ;
			}


			// 박스 단가 표시: 거래단가에 입수를 곱한 가격
			try {
				if (myapp.getAddonBoxPrice() && mTblProd.packqnt > 0) {
					// 벌크관리제품(bmanage 2)은 거래단가를 그대로 표시
					if (mTblProd.bmanage == 2)
						EditTextBoxPrice.setText(myapp.getWonFormat(mTblSaleNew.price));
					else
						EditTextBoxPrice.setText(myapp.getWonFormat(mTblSaleNew.price * mTblProd.packqnt));
				}
			} catch (Exception ex) {
				ex.getMessage().toString();
			}
			
			if (jArray != null && jArray.length() > 1 && mTblSaleNew.slip_type == 0) {
				CharSequence [] items2 = items;
				AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditProdAct.this);
				builder.setTitle("행사단가를 선택하세요");
				builder.setItems(items2, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
						try {
							mPrice = jArray.getJSONObject(item).getDouble("price");

							mEdtPrice.setText(myapp.getPriFormat(mPrice));
							mPriceChanged = false;
							if(priceName != null){
								mTxtPriceName.setVisibility(View.VISIBLE);
								mTxtPriceName.setText(priceName);
							}

							if (mIsAutoSaveMode)
								saveDb();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						MJToast.Show(getApplicationContext(), items[item] + " 선택했습니다.");
				        dialog.dismiss();
				    }
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else {
				if(myapp.ShowMultiPriceWindow() && multiPriceCount > 0 && mPriceKind != 1 && mTblSaleNew.slip_type != 20 && mTblSaleNew.slip_type != 21 && mTblSaleNew.slip_type != 22 && mTblSaleNew.slip_type != 10 && mTblSaleNew.slip_type != 11){
					Intent intent = new Intent(SaleEditProdAct.this, SelectMultiPriceDialogActivity.class);
					intent.putExtra("mTblProd", mTblProd);
					intent.putExtra("mBizMode", mBizMode);
					startActivityForResult(intent, 100);
				}

				// 전표유형 20~22 는 단가를 0 으로 표시
				if (mTblSaleNew.slip_type == 20 || mTblSaleNew.slip_type == 21 || mTblSaleNew.slip_type == 22) {
					mEdtPrice.setText(myapp.getPriFormat(0.0));
					mPriceChanged = false;
				}
				else {
					mEdtPrice.setText(myapp.getPriFormat(mPrice));
					mPriceChanged = false;
					if(priceName != null){
						mTxtPriceName.setVisibility(View.VISIBLE);
						mTxtPriceName.setText(priceName);
					}
				}

				if ((!myapp.ShowMultiPriceWindow() || multiPriceCount <= 0) || (mPriceKind == 1 || mTblProd.packqnt != 0)) {
					if (mIsAutoSaveMode)
						saveDb();
				}
			}
		}
	}
	
}
