package co.briberix.jego3s;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import co.briberix.jego3s.Expiration.Data.ProductSetChild;
import co.briberix.jego3s.Expiration.Data.expriation_stock;
import co.briberix.jego3s.Expiration.Data.sale_d_expriation;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.jego3s.wms.Data.Rack;
import co.briberix.jego3s.wms.Data.RackCase;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditProdAct extends Jego3SAppCompatActivity {

	private class SaveTask extends AsyncTask<String, Void, String> {
		Boolean isOverJego = false;
		String sLastUdi = "";
		String sUdimidx = "";
		double dLeftQty;
		double dDestQty = 0;
		String sMdeqidx = "";
		String sMdeqseq = "";
		@Override
		protected String doInBackground(String... params) {
			if(mSaveMode=='A' && mIsSameExisted){
				// merge with the existing same line
				mTblSaleNew.code = mSameExistedCode;
				mTblSaleNew.seq  = mSameExistedSeq;
				mTblSaleNew.qnt += mSameExistedQnt;
				mTblSaleNew.bowlQty += mSameExistedBowl;
				mTblSaleNew.boxqnt += mSameExistedBox;
				mTblSaleNew.piceqnt+= mSameExistedPice;
				mTblSaleNew.amount += mSameExistedAmt;
				mTblSaleNew.tax    += mSameExistedTax;
				mTblSaleNew.dc     += mSameExistedDc;
				mTblSaleNew.total  += mSameExistedTotal;
				mTblSaleNew.bigo    = mSameExistedBigo;
				mTblSaleNew.code2   = mSameExistedCode2;
			}

			String[] values = new String[28];
			values[0] = String.valueOf(mBizMode);
			values[0+1] = mTblSaleNew.dealdate;
			values[0+2] = mTblSaleNew.ccode;
			if(mTblSaleNew.qnt<0 && myapp.isAutoDiscardStorehouse() && mBizMode==1) values[3] = String.valueOf(myapp.getDiscardStorehouseCode());
			else if(mSharePref.getBoolean("ChangeStoreHouseSetting",false)) {
				values[3] = ViewUtil.getEditTextCodeString(myapp, mEditStoHouse, myapp.getStoHouses());
				mTblSaleNew.scode = Integer.parseInt(values[3]);
			}
			else values[3] = String.valueOf(mTblSaleNew.scode);
			values[0+4] = myapp.getOfcCodeStr();
			values[0+6] = mTblSaleNew.pcode;
			values[0+7] = mTblSaleNew.pname;
			values[0+8] = mTblSaleNew.pnorm;
			values[0+9] = String.valueOf(mTblSaleNew.qnt);
			values[0+10]= String.valueOf(mTblSaleNew.price);
			values[0+11]= String.valueOf(mTblSaleNew.amount);
			values[0+12]= String.valueOf(mTblSaleNew.tax);
			values[0+13]= String.valueOf(mTblSaleNew.dc);
			values[0+14]= String.valueOf(mTblSaleNew.total);
			values[0+15]= myapp.getEmpCode();
			values[0+16]= String.valueOf(mTblSaleNew.boxqnt);
			values[0+17]= String.valueOf(mTblSaleNew.piceqnt);
			values[0+18]= mTblSaleNew.bigo;
			values[0+19]= params[0];
			if(mBizMode==1) values[20] = "pset_type="+(myapp.getUseProdSet()?String.valueOf(myapp.getProdSetType()):"-1")+";use_automake="+(myapp.getUseSaleAutoMake()?"1":"0");
			else values[20]="";
			// tax_type
			if(mTblCust.taxmode ==3) {
				if(String.valueOf(mTblSaleNew.tax_type).equals("1")) values[21] = "2";
				else values[21] = String.valueOf(mTblSaleNew.tax_type);
			}
			else values[21] = String.valueOf(mTblSaleNew.tax_type);
			values[22] = String.valueOf(mTblSaleNew.slip_type);
			values[23] = String.valueOf(mTblSaleNew.origin_midx);
			values[24] = String.valueOf(mTblSaleNew.origin_seq);
			values[25] = String.valueOf(mTblSaleNew.set_type);
			String tblName = mBizMode == 1 ? "SELECT data_created FROM sale_m WHERE midx = " + mTblSaleNew.code : "SELECT data_created FROM buy_m WHERE midx = " + mTblSaleNew.code;
			slip_data_created = WebUtil.getSqlResultString(tblName);
			String qry;
			if(mSaveMode=='A' && !mIsSameExisted) {
				qry = "sql_sale_ins.php";		// add
				values[5] = mTblSaleNew.code;
			}
			else {
				qry = "sql_sale_d_edit.php";		// modify
				values[5] = mTblSaleNew.code + "," + String.valueOf(mTblSaleNew.seq);
			}
			values[26] = String.valueOf(mTblSaleNew.bowlQty);

			if (myapp.getAddonWMS())
				values[27] = Integer.toString(mRack.rcode);
			// http
			String rslt = WebUtil.getSqlFunc(qry, values);
			if(rslt.startsWith("[ok]")){
				try {
					if(mSaveMode=='A' && !mIsSameExisted && mSharePref.getBoolean("sale_chargeCode_customer",false)){
						// update
						String midx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
						String seq  = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
						String sql = "update sale_d as s set s.charge_code = ";
						sql += WebUtil.getSqlResultString(
								"SELECT c.charge_code"
										+ " FROM customers AS c"
										+ " WHERE"
										+ " c.code = " + mTblSaleNew.ccode
						);
						sql += " WHERE";
						sql += " s.midx = " + midx;
						sql += " AND s.seq = " + seq;
						WebUtil.getSqlExec(sql);
					}
					if (myapp.getAddonExpriation() && myapp.getAutoExpriation()) {
						String mast_idx;
						String det_seq;
						if  (mSaveMode=='A' && !mIsSameExisted) {
							mast_idx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
							det_seq  = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
						} else {
							mast_idx = mTblSaleNew.code;
							det_seq = Integer.toString(mTblSaleNew.seq);
						}

						mListPcodeInExpriation.clear();

						qry = "SELECT s.child_pcode, s.child_qty FROM product_set AS s"
								+ " WHERE"
								+ " s.parent_pcode = " + mTblProd.code;
						JSONArray JsArry = WebUtil.getJSArraySQL(qry);
						ProductSetChild itmChild;

						if (JsArry!=null) {
							for (int k=0;k<JsArry.length();k++) {
								itmChild = new ProductSetChild();
								String pcode_temp = JsArry.getJSONObject(k).getString("child_pcode");
								double qty_temp  = JsArry.getJSONObject(k).getDouble("child_qty");
								itmChild.pcode = pcode_temp;
								itmChild.qty  = qty_temp;
								mListPcodeInExpriation.add(itmChild);
							}
						}
						if (mListPcodeInExpriation.size()==0) {
							itmChild = new ProductSetChild();
							itmChild.pcode = mTblProd.code;
							itmChild.qty = 1;
							mListPcodeInExpriation.add(itmChild);
						}

						for (int p=0;p<mListPcodeInExpriation.size();p++) {
							int pcode = WebUtil.getSqlResultInt("SELECT expriation_yn FROM product_m WHERE code = "
									+ mListPcodeInExpriation.get(p).pcode);
							if (pcode==1) mIsUseExpirationProduct = true;
							else mIsUseExpirationProduct = false;
							if (mBizMode == 0) {
								if (mIsUseExpirationProduct) {
									if (!mIsUseExpirationSale) {
										qry = "SELECT IFNULL(s.expriation_midx, '') as expriation_midx FROM buy_d AS s"
											+" WHERE"
											+" s.midx = " + mast_idx;
										qry += " AND";
										qry += " s.seq = " + det_seq;
										String expriation_midx = WebUtil.getSqlResultString(qry);
										if (TextUtils.isEmpty(expriation_midx)) {
											// 입력된 적이 없는 유효기간 => insert
											qry = "INSERT INTO `expriation_stock` (`dealdate`, `pcode`, `ocode`, `scode`, ";
											if (myapp.getAddonWMS()) {
												qry += "`rcode`, `rccode`, ";
											}
											qry += "`expriation_date`, `f_qty`, `c_qty`, `in_type`, `link_key_mast`, `link_key_det`, `data_updated`)";
											qry += " VALUES";
											qry += " (";
											qry += "'" + sqlEscape(mTblSaleNew.dealdate) + "', ";
											qry += mListPcodeInExpriation.get(p).pcode + ", ";
											qry += myapp.getOfcCode() + ", ";
											qry += mTblSaleNew.scode + ", ";
											if (myapp.getAddonWMS()) {
												qry += mRack.rcode + ", ";
												qry += mRackCase.code + ", ";
											}
											qry += "'" + sqlEscape(TextViewDate_Buy.getText().toString()) + "', ";
											qry += mTblSaleNew.qnt * mListPcodeInExpriation.get(p).qty + ", ";
											qry += mTblSaleNew.qnt * mListPcodeInExpriation.get(p).qty + ", "; // c_qty
											qry += "1, "; // in_type
											qry += mast_idx + ", "; // link_key
											qry += det_seq + ", "; // link_key
											qry += "NOW()";
											qry += ")";
											String rlst = WebUtil.getSqlExec(qry);
											if (rlst.startsWith("[ok]")) {
												// insert 된 뒤, 항목에 midx 값을 업데이트 해 준다.
												String expriation_midx_val = WebUtil.parseData(rlst, ";id=", SaleEditProdAct.this);

												// UDATE buy_d set idx, date
												qry = "UPDATE buy_d AS s SET s.expriation_date = '" + sqlEscape(TextViewDate_Buy.getText().toString()) + "', ";
												qry += " s.expriation_midx = " + expriation_midx_val;
												qry += " WHERE";
												qry += " s.midx = "+mast_idx;
												qry += " AND";
												qry += " s.seq = "+det_seq;
												WebUtil.getSqlExec(qry);
											}
										} else {
											// 입력된 항목은 유효기간의 날짜를 업데이트
											qry = "UPDATE buy_d AS s SET s.expriation_date = '" + sqlEscape(TextViewDate_Buy.getText().toString()) + "', ";
											qry += " s.expriation_midx = " + expriation_midx;
											qry += " WHERE";
											qry += " s.midx = "+mast_idx;
											qry += " AND";
											qry += " s.seq = "+det_seq;
											WebUtil.getSqlExec(qry);
										}
									}
								}
							} else if (mBizMode == 1) {
								if (!mIsUseExpirationProduct) continue;
								if (mTblSaleNew.slip_type == 10) {
									qry = "SELECT s.expriation_date"
										+" FROM sale_d_expriation AS s";
									qry += " WHERE";
									qry += " s.midx = "+mTblSaleNew.origin_midx;
									qry += " AND";
									qry += " s.seq = "+mTblSaleNew.origin_seq;
									String expriation_date = WebUtil.getSqlResultString(qry);

									qry = "INSERT INTO `expriation_stock` (`dealdate`, `pcode`, `ocode`, `scode`, ";
									if (myapp.getAddonWMS()) {
										qry += "`rcode`, `rccode`, ";
									}
									qry += "`expriation_date`, `f_qty`, `c_qty`, `in_type`, `link_key_mast`, `link_key_det`, `data_updated`)";
									qry += " VALUES";
									qry += " (";
									qry += "'"+sqlEscape(mTblSaleNew.dealdate)+"', ";
									qry += mListPcodeInExpriation.get(p).pcode+", ";
									qry += myapp.getOfcCode()+", ";
									qry += mTblSaleNew.scode+", ";
									if (myapp.getAddonWMS()) {
										qry += mRack.rcode +", ";
										qry += mRackCase.code+", ";
									}
									qry += "'"+sqlEscape(expriation_date)+"', ";
									qry += Math.abs(mTblSaleNew.qnt * mListPcodeInExpriation.get(p).qty)+", ";
									qry += Math.abs(mTblSaleNew.qnt * mListPcodeInExpriation.get(p).qty)+", "; // c_qty
									qry += "4, "; // in_type
									qry += mast_idx+", "; // link_key
									qry += det_seq+", "; // link_key
									qry += "NOW()";
									qry += ")";
									WebUtil.getSqlExec(qry);
									continue;
								}
								else if (mSaveMode=='E') {
									qry = "SELECT * FROM sale_d_expriation AS s";
									qry += " WHERE";
									qry += " s.midx = " + mTblSaleNew.code;
									qry += " AND";
									qry += " s.seq = " + mTblSaleNew.seq;
									qry += " AND";
									qry += " s.pcode = " + mListPcodeInExpriation.get(p).pcode;
									qry += " ORDER BY s.expriation_seq DESC";
									JSONArray JsArry2 = WebUtil.getJSArraySQL(qry);
									sale_d_expriation item;
									if (JsArry2!=null) {
										for (int k=0;k<JsArry2.length();k++) {
											item = new sale_d_expriation();
											try {
												JSONObject jsonObject = JsArry2.getJSONObject(k);
												item.midx = jsonObject.getInt("midx");
												item.seq = jsonObject.getString("seq");
												item.pcode = jsonObject.getInt("pcode");
												item.expriation_seq = jsonObject.getInt("expriation_seq");
												item.expriation_date = jsonObject.getString("expriation_date");
												item.qty = jsonObject.getDouble("qty");
												item.expriation_midx = jsonObject.getString("expriation_midx");
												item.data_created = jsonObject.getString("data_created");
												if (!TextUtils.isEmpty(item.expriation_midx)) {
													qry = "UPDATE expriation_stock AS s";
													qry += " SET";
													qry += " s.c_qty = s.c_qty + "+item.qty;
													qry += " WHERE";
													WebUtil.getSqlExec(qry + " s.midx = " + item.expriation_midx);
												}
												// 이전 테이블에서 삭제함.
												qry = "";
												qry += "DELETE FROM sale_d_expriation";
												qry += " WHERE";
												qry += " midx = "+item.midx;
												qry += " AND";
												qry += " seq = "+item.seq;
												qry += " AND";
												qry += " pcode = "+item.pcode;
												qry += " AND";
												qry += " expriation_seq = "+item.expriation_seq;
												WebUtil.getSqlExec(qry);
											} catch (Exception e) {
												break;
											}
									 	}
									}
								}

								qry = "";
								qry += "SELECT a.*";
								qry += " FROM expriation_stock AS a";
								qry += " WHERE";
								qry += " a.pcode = "+mListPcodeInExpriation.get(p).pcode;
								qry += " AND a.ocode = "+myapp.getOfcCodeStr();
								qry += " AND a.scode = "+mTblSaleNew.scode;
								if (myapp.getAddonWMS()) {
									qry += " AND a.rcode = "+mRack.rcode;
									qry += " AND a.rccode = "+mRackCase.code;
								}
								qry += " AND a.c_qty > 0";
								qry += " ORDER BY a.expriation_date, a.in_type, a.midx";
								JSONArray JsArry2 = WebUtil.getJSArraySQL(qry);
								if (JsArry2 != null) {
									expriation_stock item;
									mArrayListExpriationStock.clear();
									// 리스트에서 빼오기!
									for (int k = 0; k < JsArry2.length(); k++) {
										JSONObject jsonObject = JsArry2.getJSONObject(k);
										item = new expriation_stock();
										item.midx = jsonObject.getInt("midx");
										item.dealdate = jsonObject.getString("dealdate");
										item.pcode = jsonObject.getInt("pcode");
										item.ocode = jsonObject.getInt("ocode");
										item.scode = jsonObject.getInt("scode");
										item.rcode = jsonObject.getInt("rcode");
										item.rccode = jsonObject.getInt("rccode");
										item.expriation_date = jsonObject.getString("expriation_date");
										item.f_qty = jsonObject.getDouble("f_qty");
										item.c_qty = jsonObject.getDouble("c_qty");
										item.in_type = jsonObject.getInt("in_type");
										item.link_key_mast = jsonObject.getInt("link_key_mast");
										item.link_key_det = jsonObject.getString("link_key_det");
										item.data_updated = jsonObject.getString("data_updated");
										mArrayListExpriationStock.add(item);
									}
									double cur_qty = mTblSaleNew.qnt * mListPcodeInExpriation.get(p).qty;
									double balance;
									for (int k = 0; k < mArrayListExpriationStock.size(); k++) {
										balance = mArrayListExpriationStock.get(k).c_qty;
										if (cur_qty <= balance) {
											balance = cur_qty;
										}
										String qry_expriationstock = "UPDATE expriation_stock AS a SET a.c_qty = a.c_qty - " + balance + " WHERE a.midx  = " + mArrayListExpriationStock.get(k).midx;
										String rt1 = WebUtil.getSqlExec(qry_expriationstock);

										// 각 판매 항목 별로 정상적으로 업데이트가 되었다면, 업데이트해줌!
										if (rt1.startsWith("[ok]")) {
											// 기존 판매항목에 있던 유효기간 시퀀스 넘버를 위해 가져오기!
											qry = "SELECT IFNULL(MAX(s.expriation_seq), 0) AS expriation_seq FROM sale_d_expriation AS s";
											qry += " WHERE";
											qry += " s.midx = " + mast_idx;
											qry += " AND";
											qry += " s.seq = " + det_seq;
											int maxExpriationSeq = WebUtil.getSqlResultInt(qry) + 1;

											qry = "INSERT INTO sale_d_expriation (midx, seq, pcode, expriation_seq, expriation_date, qty, expriation_midx, data_created";
											qry += " ) VALUES( ";
											qry += mast_idx + ", ";
											qry += det_seq + ", ";
											qry += mListPcodeInExpriation.get(p).pcode + ", ";
											qry += maxExpriationSeq + ", ";
											qry += "'" + sqlEscape(mArrayListExpriationStock.get(k).expriation_date) + "', ";
											qry += balance + ", ";
											qry += mArrayListExpriationStock.get(k).midx + ", ";
											qry += "NOW()";
											qry += ")";
											WebUtil.getSqlExec(qry);
										}
										mArrayListExpriationStock.get(k).c_qty = mArrayListExpriationStock.get(k).c_qty - balance;
										cur_qty -= balance;
										if (cur_qty == 0) {
											break;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) { }
				// 창고위치
				try{
					if(myapp.getAddonWMS()) {
						String a_midx, a_seq;
						if (mSaveMode == 'A' && !mIsSameExisted) {
							a_midx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this); // add/edit distinction
							a_seq = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
						} else {
							a_midx = mTblSaleNew.code;
							a_seq = Integer.toString(mTblSaleNew.seq);
						}
						String table = mBizMode == 0 ? "buy_d" : "sale_d";
						qry = "";
						if(mRack!= null) qry = "UPDATE " + table + " AS s SET s.rcode = " + mRack.rcode + ", s.rccode = " + mRackCase.code;
						qry += " WHERE";
						qry += " s.midx = "+ a_midx;
						qry += " AND s.seq = "+ a_seq;
						WebUtil.getSqlExec(qry);
					}
				}
				catch(Exception e){

				}
				//적립포인트 적용
				if (myapp.getUsePointOption() && mTblCust.pt_index==2 && mBizMode == 1) { // 포인트 저장
					if (mSaveMode == 'A' && !mIsSameExisted) {
						String midx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
						String seq = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
						double curPoint = WebUtil.getSqlResultDouble("SELECT c.cur_pt FROM customers AS c WHERE c.code = "+mTblCust.code);
						double savePoint = mTblSaleNew.total / 100.0 * mTblProd.pointrate;
						String rslt2 = WebUtil.getSqlExec("UPDATE customers AS c SET c.cur_pt = "+(curPoint + savePoint)+" WHERE c.code = " + mTblCust.code);
						WebUtil.getSqlExec("UPDATE sale_d AS s SET s.savepoint = "+savePoint+" WHERE s.midx = " + midx + " AND s.seq = " + seq);
						if (rslt2.startsWith("[ok]")) {
						}
					} else {
						double curPoint = WebUtil.getSqlResultDouble("SELECT s.savepoint FROM sale_d AS s WHERE s.midx = " + mTblSaleNew.code + " AND s.seq = " + mTblSaleNew.seq);
						double curCmpny = WebUtil.getSqlResultDouble("SELECT c.cur_pt FROM customers AS c WHERE c.code = " + mTblCust.code);
						double rePoint = mTblSaleNew.total / 100.0 * mTblProd.pointrate;
						String rslt2 = WebUtil.getSqlExec("UPDATE customers AS c SET c.cur_pt = " + (curCmpny - curPoint + rePoint) + " WHERE c.code = " + mTblCust.code);
						WebUtil.getSqlExec("UPDATE sale_d AS s SET s.savepoint = "+rePoint+" WHERE s.midx = " + mTblSaleNew.code + " AND s.seq = " + mTblSaleNew.seq);
						if (rslt2.startsWith("[ok]")) {
						}
					}
				}
				// receipt_yn flag clear
				if(m_ReceiptYn) {
					qry = "UPDATE " + mTblName_Mast;
					qry += "   SET receipt_yn = 0";
					qry += "     , receipt_date = null";
					if(mSaveMode=='A' && !mIsSameExisted) { // add/edit distinction
						String mast_idx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
						qry += " WHERE midx = " + mast_idx;
					}
					else qry += " WHERE midx = " + mTblSaleNew.code;
					if(WebUtil.getSqlExec(qry).startsWith("[ok]")) m_ReceiptYn = false;
				}
				// 기본단가 업데이트
				if (mPriceChanged && mTblSaleNew.price!=0 && (mBizMode == 0 ? myapp.getBasePriceChangeBuy() : myapp.getBasePriceChangeSale())) {
					boolean priceOfficeShare;
					if (WebUtil.getSqlResultInt("SELECT count(*) as cnt FROM offices") > 1 && !myapp.isDemoUser()) {
						priceOfficeShare = myapp.getPriceOfficeShare();
					} else {
						priceOfficeShare = false;
					}
					qry = mBizMode == 0 ? " UPDATE product_d SET "+ " buyprice = " : " UPDATE product_d SET "+" saleprice = ";
					qry += String.valueOf(mTblSaleNew.price);
					qry += " ,data_updater = " + myapp.getEmpCode();
					qry += " WHERE pcode = " + mTblSaleNew.pcode;
					// 여기서도 해당 지점에 대해서만 업데이트 하도록 한다.
					if(!priceOfficeShare) {
						qry += " AND ocode = " + myapp.getOfcCode();
					}
					WebUtil.getSqlExec(qry);
				}
				// 박스단가
				if(myapp.getAddonBoxPrice() && mTblProd.packqnt>0) {
					String a_midx, a_seq;
					if (mSaveMode == 'A') { // add/edit distinction
						a_midx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
						a_seq = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
					} else {
						a_midx = mTblSaleNew.code;
						a_seq = Integer.toString(mTblSaleNew.seq);
					}
					String box_delimitprice = Double.toString(ViewUtil.parseDouble(EditTextBoxPrice,myapp.getWonDecNum()));
					String qry1 = "UPDATE ";
					qry1 += mBizMode == 0 ? "buy_d" : "sale_d";
					qry1 += " AS s SET s.box_price = " +box_delimitprice;
					qry1 += " WHERE s.midx = "+a_midx;
					qry1 += " AND s.seq = "+a_seq;
					WebUtil.getSqlExec(qry1);
				}
				// [pricetype] update
				if (myapp.getDbVersion()>=74 && !TextUtils.isEmpty(mPriceName)) {
					String a_midx, a_seq;
					if (mSaveMode == 'A' && !mIsSameExisted) { // add/edit distinction
						a_midx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
						a_seq = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
					} else {
						a_midx = mTblSaleNew.code;
						a_seq = Integer.toString(mTblSaleNew.seq);
					}

					qry = "UPDATE ";
					qry += mBizMode == 0 ? "buy_d" : "sale_d";
					qry += " AS s SET";
					qry += " s.pricetype = '"+sqlEscape(mPriceName)+"'";
					qry += " WHERE";
					qry += " s.midx = "+a_midx;
					qry += " AND";
					qry += " s.seq = "+a_seq;
					WebUtil.getSqlExec(qry);
				}
				// [udi_Di] update
				try {
					if (!myapp.addonMdeq) return rslt;
					if (mTblSaleNew.udi==null) return rslt;
					qry = "";
					boolean IsTypePOS = true;
					if (!myapp.mUsUdiEasy) IsTypePOS = false;
					if (IsTypePOS || (!mTblSaleNew.udi.toString().equals("") && mTblSaleNew.udi!=null && !mTblSaleNew.udi.equals("null"))) {
						if (mTblSaleNew.udi.length() > 2 && mTblSaleNew.udi.substring(0, 2).equals("01")) {
							qry = "SELECT midx FROM udi_stock WHERE udi = " + "'" + sqlEscape(mTblSaleNew.udi) + "'";
							WebUtil.getSqlResultString(qry);
							qry = "SELECT udi FROM (SELECT a.*, REPLACE((REPLACE(a.udi, '(', '')),')','') AS udi_find  FROM udi_stock AS a) as A WHERE udi_find = '" + sqlEscape(mTblSaleNew.udi) + "'";
							mTblSaleNew.udi = WebUtil.getSqlResultString(qry);
						} else {
							qry = "SELECT midx FROM udi_stock WHERE udi = " + "'" + sqlEscape(mTblSaleNew.udi) + "'";
							WebUtil.getSqlResultString(qry);
						}
						if  (mSaveMode=='A') {
							sMdeqidx = WebUtil.parseData(rslt, ";midx=", SaleEditProdAct.this);
							sMdeqseq  = WebUtil.parseData(rslt, ";seq=", SaleEditProdAct.this);
						} else {
							sMdeqidx = mTblSaleNew.code;
							sMdeqseq = Integer.toString(mTblSaleNew.seq);
						}
						if (myapp.mIsUdiNoStock) {
							if(mBizMode==1) {
								InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, mTblSaleNew.qnt, null, mTblSaleNew.udi);
							}
							else
								DBInsertUDIJego(sMdeqidx, sMdeqseq, mTblSaleNew.qnt);
						}
						else{
							if(mBizMode!=1){
								qry = "SELECT midx FROM udi_stock WHERE link_key_mast = " + sMdeqidx+" AND link_key_det = "+sMdeqseq;
								String nudims = WebUtil.getSqlResultString(qry);
								if(nudims !=null){
									DBEditUDIJego(nudims, mTblSaleNew.qnt);
								}
								else{
									DBInsertUDIJego(sMdeqidx, sMdeqseq, mTblSaleNew.qnt);
								}
							}
							else{
								qry = "SELECT count(*) FROM sale_d WHERE midx = " + sMdeqidx + " AND seq = " + sMdeqseq;
								int iDInfoExist = WebUtil.getSqlResultInt(qry);
								if(iDInfoExist<=0) return rslt;
								qry = "SELECT count(*) FROM product_m WHERE code = "+mTblProd.code+" AND udi_di != ''";
								int iUDIExist = WebUtil.getSqlResultInt(qry);
								if(iUDIExist<=0) return rslt;
								qry = "SELECT count(*) FROM sale_d_udi WHERE midx = " + sMdeqidx +" AND seq = "+sMdeqseq;

								int sale_d_udi_count = WebUtil.getSqlResultInt(qry);
								if(sale_d_udi_count>0) DeleteProduct_Udi(sMdeqidx, sMdeqseq);

								if(mTblSaleNew.qnt <= 0) return rslt;

								// UDI 마스터에서
								qry = "";
								qry += "SELECT * FROM udi_stock AS a";
								qry += " WHERE";
								qry += " a.pcode = "+mTblProd.code;
								qry += " AND a.ocode = "+myapp.getOfcCode();
								qry += " AND a.scode = "+mTblSaleNew.scode;
								qry += " AND a.c_qty > 0";
								if (!mTblSaleNew.udi.equals(""))
									qry += " AND a.udi = '" + sqlEscape(mTblSaleNew.udi) + "'";
								qry += " ORDER BY a.in_type, a.dealdate, a.midx";
								JSONArray JsArry2 = WebUtil.getJSArraySQL(qry);

								if (JsArry2 != null) {
									for (int k = 0; k < JsArry2.length(); k++) {
										try {
											JSONObject jsonObject = JsArry2.getJSONObject(k);
											sLastUdi = jsonObject.getString("udi");
											dDestQty = jsonObject.getDouble("c_qty");
											sUdimidx = jsonObject.getString("midx");
											if(dLeftQty<=dDestQty) dDestQty = dLeftQty;
											if(DBUpdateUDIJego(jsonObject.getString("midx"), dDestQty)){
												if(!InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, dDestQty, sUdimidx, sLastUdi)){
													DBUpdateUDIJego(jsonObject.getString("midx"), -dDestQty);
												}
											}
											dLeftQty-= dDestQty;
										} catch (JSONException e) {
											e.printStackTrace();
											return rslt;
										}
										if(dLeftQty==0) break;
									}
								}
								if(dLeftQty>0){
									if(!myapp.mIsUdiNoStock) {
										isOverJego = true;
										return rslt;
									}
									else{
										if(sLastUdi!="") InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, dLeftQty, null, sLastUdi);
										else InsertProduct_Udi_Det(sMdeqidx, sMdeqseq, dLeftQty, null, mTblSaleNew.udi);
									}
								}
							}
						}
					}
					if(mTblSaleNew.udi.equals("")) mTblSaleNew.udi = sLastUdi;
				} catch (Exception e) { }
			} // end - if.ok
			return rslt;
		}

	} // end - class.SaveTask

	private MyApp myapp;
	private SharedPreferences mSharePref;
	private TblSale mTblSaleNew;								// new/current sale
	private TblCust mTblCust;
	private TblProd mTblProd;
	private char mSaveMode;
	private EditText mEditStoHouse;
	private String mTblName_Mast;
	private boolean mPriceChanged;
	private int mBizMode;										//0:매입,1:매출
	private TextView TextViewDate_Buy;
	private boolean m_ReceiptYn;
	Boolean mIsSameExisted;
	String mSameExistedCode;	int mSameExistedSeq;
	double mSameExistedQnt;		double mSameExistedBowl;	double mSameExistedBox;	double mSameExistedPice;
	double mSameExistedAmt;		double mSameExistedTax;		double mSameExistedDc;	double mSameExistedTotal;
	String mSameExistedBigo; 	private String mSameExistedCode2;
	private int rcode = 0;
	private int rccode = 0;
	private RackCase mRackCase;
	private Rack mRack;
	private String slip_data_created;
	// 박스단가
	private EditText EditTextBoxPrice;
	// 추가가격
	private String mPriceName;
	// 유효기간
	private boolean mIsUseExpirationProduct;
	private boolean mIsUseExpirationSale;
	private ArrayList<expriation_stock> mArrayListExpriationStock;
	private ArrayList<ProductSetChild> mListPcodeInExpriation;

	private static String sqlEscape(String value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
}
