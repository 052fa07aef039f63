package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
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

public class SaleEditAct extends Jego3SAppCompatActivity {
	private MyApp myapp;

	private int mBizMode = 1; //판매:1, 구매:0
	private String mTblName_Mast = "sale_m";
	private Boolean mIsSameExisted; //동일 품목 있는지 여부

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

	private ProgressDialog mProgDiag;

	TblCust mTblCust;
	private TblProd mTblProd;
	private TblSale mTblSaleNew;

	private EditText mEdtPrice, mEdtPiceQnt;
	private boolean mPriceChanged;
	private double mPrice; // 최종 산정된 단가
	private int mPriceKind; // 최종 산정된 단가종류
	private TextView mTxtPriceName;

	private boolean mUseBowlFlag;
	private boolean m_ReceiptYn;

	private boolean isSaveTaskRunning;

	private class SaveTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			isSaveTaskRunning = true;
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... docnos) {
			if (mIsSameExisted) {
				mTblSaleNew.code = mSameExistedCode;
				mTblSaleNew.seq = mSameExistedSeq;
				mTblSaleNew.qnt = mTblSaleNew.qnt + mSameExistedQnt;
				mTblSaleNew.bowlQty = mTblSaleNew.bowlQty + mSameExistedBowl;
				mTblSaleNew.boxqnt = mTblSaleNew.boxqnt + mSameExistedBox;
				mTblSaleNew.piceqnt = mTblSaleNew.piceqnt + mSameExistedPice;
				mTblSaleNew.amount = mTblSaleNew.amount + mSameExistedAmt;
				mTblSaleNew.tax = mTblSaleNew.tax + mSameExistedTax;
				mTblSaleNew.dc = mTblSaleNew.dc + mSameExistedDc;
				mTblSaleNew.total = mTblSaleNew.total + mSameExistedTotal;
				mTblSaleNew.bigo = mSameExistedBigo;
				mTblSaleNew.code2 = mSameExistedCode2;
			}

			String[] arrNVP = new String[27];
			arrNVP[0] = String.valueOf(mBizMode);
			arrNVP[1] = mTblSaleNew.dealdate;
			arrNVP[2] = mTblSaleNew.ccode;
			// 반품시 출고창고 설정되었다면 빼서 쓰도록 한다.
			if (mTblSaleNew.qnt < 0 && myapp.isAutoDiscardStorehouse() && mBizMode == 1) {
				arrNVP[3] = String.valueOf(myapp.getDiscardStorehouseCode());
			} else {
				arrNVP[3] = String.valueOf(mTblSaleNew.scode);
			}
			arrNVP[4] = myapp.getOfcCodeStr();
			arrNVP[6] = mTblSaleNew.pcode;
			arrNVP[7] = mTblSaleNew.pname;
			arrNVP[8] = mTblSaleNew.pnorm;
			arrNVP[9] = String.valueOf(mTblSaleNew.qnt);
			arrNVP[10] = String.valueOf(mTblSaleNew.price);
			arrNVP[11] = String.valueOf(mTblSaleNew.amount);
			arrNVP[12] = String.valueOf(mTblSaleNew.tax);
			arrNVP[13] = String.valueOf(mTblSaleNew.dc);
			arrNVP[14] = String.valueOf(mTblSaleNew.total);
			arrNVP[15] = myapp.getEmpCode();
			arrNVP[16] = String.valueOf(mTblSaleNew.boxqnt);
			arrNVP[17] = String.valueOf(mTblSaleNew.piceqnt);
			arrNVP[18] = mTblSaleNew.bigo;
			arrNVP[19] = docnos[0];
			//판매로 사용시 세트상품 반영여부
			if(mBizMode == 1)
				arrNVP[20] = "pset_type=" + (myapp.getUseProdSet()?String.valueOf(myapp.getProdSetType()):"-1") + ";use_automake=" + (myapp.getUseSaleAutoMake()?"1":"0");
			else
				arrNVP[20] = "";			
			if (mTblCust.taxmode == 3) {
				// 계산서 발행거래처이면 세금유형 1은 2로 보낸다.
				if(String.valueOf(mTblSaleNew.tax_type).equals("1")) {
					arrNVP[21] = "2";
				} else {
					arrNVP[21] = String.valueOf(mTblSaleNew.tax_type);
				}
			} else {
				arrNVP[21] = String.valueOf(mTblSaleNew.tax_type);
			}
			arrNVP[22] = String.valueOf(mTblSaleNew.slip_type);
			arrNVP[23] = String.valueOf(mTblSaleNew.origin_midx);
			arrNVP[24] = String.valueOf(mTblSaleNew.origin_seq);
			arrNVP[25] = String.valueOf(mTblSaleNew.set_type);

			arrNVP[5] = mTblSaleNew.code;
			arrNVP[26] = String.valueOf(mTblSaleNew.bowlQty);

			String sReturn = WebUtil
					.getSqlFunc("sql_sale_ins.php", arrNVP);

			if (!sReturn.startsWith("[ok]"))
				return sReturn;

			if (m_ReceiptYn) {
				String sSql = "UPDATE " + mTblName_Mast;
				sSql += "   SET receipt_yn = 0";
				sSql += "     , receipt_date = null";
				sSql += " WHERE midx = " + WebUtil.parseData(sReturn, ";midx=", SaleEditAct.this);
				if (WebUtil.getSqlExec(sSql).startsWith("[ok]")) {
					m_ReceiptYn = false;
				}
			}
			// 기본가격 변경이면
			if (mPriceChanged) {
				// 가격이 입력되었고
				if (mTblSaleNew.price != 0) {
					// 사용기기설정 - 판매화면 : 기준가격 바꾸기 처리
					if (mBizMode == 0 ? myapp.getBasePriceChangeBuy() : myapp
							.getBasePriceChangeSale()) {
						boolean bOfficeShare = (WebUtil
								.getSqlResultInt("SELECT count(*) as cnt FROM offices") > 1) && !myapp.isDemoUser() ? myapp.getPriceOfficeShare()
								: false;
						String sSql = mBizMode == 0 ? " UPDATE product_d SET  buyprice = " : " UPDATE product_d SET  saleprice = ";
						sSql += String.valueOf(mTblSaleNew.price);
						sSql += " ,data_updater = " + myapp.getEmpCode();
						sSql += " WHERE pcode = " + mTblSaleNew.pcode;
						// 오피스 전체 공유로 되어 있으면 업데이트
						// 체크해제되어 있으면 현 사원의 오피스만 업데이트
						if (!bOfficeShare) {
							sSql += " AND ocode = " + myapp.getOfcCode();
						}
						WebUtil.getSqlExec(sSql);
					}
				}
			}
			return sReturn;
		}

		@Override
		protected void onPostExecute(String sReturn) {
			try {
				myapp.TargetKeyBoardHide(mEdtPiceQnt);
				(SaleEditAct.this).myapp
						.ScreenKeyBoardHide(SaleEditAct.this);
			} catch (Exception ignored) {
			}

			try {
				isSaveTaskRunning = false;
				if (!sReturn.startsWith("[ok]")) {
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(SaleEditAct.this);
					alert_confirm.setTitle("처리실패")
							.setMessage(sReturn)
							.setPositiveButton("확인", null).show();
					return;
				}

				if (!mIsSameExisted) {
					String sRtn;

					sRtn = WebUtil.parseData(sReturn, ";midx=", SaleEditAct.this);
					if (sRtn == null)
						return;
					else
						mTblSaleNew.code = sRtn;

					sRtn = WebUtil.parseData(sReturn, ";seq=", SaleEditAct.this);
					if (sRtn == null)
						return;
					else
						mTblSaleNew.seq = Integer.parseInt(sRtn);

					sRtn = WebUtil.parseData(sReturn, ";dealnum=", SaleEditAct.this);
					if (sRtn == null)
						return;
					else
						mTblSaleNew.deallistno = String.valueOf(sRtn);
				}

				succedSave();

			} finally {
				if (mProgDiag != null) {
					if (mProgDiag.isShowing()) {
						mProgDiag.dismiss();
					}
				}
			}
		}
	}

	private class PriceTask extends AsyncTask<Void, Void, Boolean> {

		JSONArray jArray;
		String priceName;
        List<String> ListItems = new ArrayList<String>();
        CharSequence[] items;
        int cnt = 1;

		@Override
        protected void onPreExecute() {
            mProgDiag.show();
        }
  		
		protected Boolean doInBackground(Void... arg0) {
			int BASE_PRICE_NO;
			if (mBizMode == 0) {
				BASE_PRICE_NO = WebUtil.getSqlResultInt("SELECT c.buy_price_no FROM customers AS c WHERE c.code = " + mTblCust.code);
			} else {
				BASE_PRICE_NO = WebUtil.getSqlResultInt("SELECT c.sale_price_no FROM customers AS c WHERE c.code = " + mTblCust.code);
			}

			mPrice = 0;
			if ((mTblSaleNew.slip_type == 10) || (mTblSaleNew.slip_type == 11)) {
				// 전표유형 10, 11이면 sale_price 를 사용함.
				mPrice = mTblProd.sale_price;
			} else {
				if (mBizMode == 0) {
					mPrice = mTblProd.buyprice;
				} else {
					mPrice = mTblProd.saleprice;
				}
			}

			// check event price
			try	{
				String sql = "SELECT a.name, a.start_date, a.end_date, c.price  FROM event_price AS a ";
				sql += " INNER JOIN event_x_customer AS b ON a.nidx = b.nidx ";
				sql += " INNER JOIN event_x_product AS c ON a.nidx = c.nidx ";
				sql += " WHERE ";
				sql += " a.hidden = 0 ";
				sql += " AND b.ccode = " + mTblCust.code;
				sql += " AND c.pcode = " + mTblProd.code;
				sql += " AND a.ocode = " + myapp.getOfcCode();
				sql += " AND start_date <= DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y-%m-%d')";
				sql += " AND end_date >= DATE_FORMAT('" + mTblSaleNew.dealdate + "', '%Y-%m-%d')";
				sql += " ORDER BY a.nidx DESC";
				jArray = WebUtil.getJSArraySQL(sql);
				if (jArray != null) {
					if (jArray.length() == 1) {
						mPrice = jArray.getJSONObject(0).getDouble("price");
					} else {
						for(int i = 0; i < jArray.length(); i++) {
							ListItems.add(cnt + ". " + jArray.getJSONObject(i).getString("name") + ": [" + myapp.getWonFormat(jArray.getJSONObject(i).getDouble("price")) + "]");
							cnt++;
						}
						items = ListItems.toArray(new String[ListItems.size()]);
					}
					priceName = "행사";

					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (!myapp.mIsMultiSelectProdChangePrice) {
				mPrice = BizPrice.getCustPrice(mTblProd.code, mTblCust.code,
						mBizMode, myapp.getOfcCode(),
						mTblSaleNew.dealdate, BASE_PRICE_NO,
						mTblProd.buyprice, mPrice,
						mTblProd.baseprice, myapp);
				priceName = "(" + BizPrice.getPriceName() + ")";
				mPriceKind = BizPrice.getPriceKind();

				mTblSaleNew.price = mPrice;
				setPclsDc();
				setSpecialDc();
			} else {
				if (mBizMode == 0) {
					mTblSaleNew.price = mTblProd.buyprice;
				} else {
					mTblSaleNew.price = mTblProd.saleprice;
				}
			}
			return true;
		}

		protected void onPostExecute(Boolean rslt) {
            if (mProgDiag != null) {
                if (mProgDiag.isShowing()) {
                    mProgDiag.dismiss();
                }
            }

            if (!rslt) {
				finish();
				return;
			}

			if (jArray != null && jArray.length() > 1 && mTblSaleNew.slip_type == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditAct.this);
				builder.setTitle("행사단가를 선택하세요");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						try {
							mPrice = jArray.getJSONObject(item).getDouble("price");
							mEdtPrice.setText(myapp.getPriFormat(mPrice));
							mPriceChanged = false;
							if (priceName != null) {
								mTxtPriceName.setVisibility(View.VISIBLE);
								mTxtPriceName.setText(priceName);
							}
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
			} else{
				// 전표유형 20, 21, 22이면 단가를 0으로 표시함.
				if ((mTblSaleNew.slip_type == 20) || (mTblSaleNew.slip_type == 21) || (mTblSaleNew.slip_type == 22)) {
					mEdtPrice.setText(myapp.getPriFormat(0));
					mPriceChanged = false;
				} else {
					mEdtPrice.setText(myapp.getPriFormat(mPrice));
					mPriceChanged = false;
					if (priceName != null) {
						mTxtPriceName.setVisibility(View.VISIBLE);
						mTxtPriceName.setText(priceName);
					}
				}
				saveDb();
			}
		}
	}

	private class GetProdDetail extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... arg0) {
			mTblProd.loadData(false, myapp.getOfcCode(), mTblSaleNew.scode, mUseBowlFlag);
			return "";
		}
	}
}
