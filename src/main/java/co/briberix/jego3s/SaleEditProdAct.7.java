package co.briberix.jego3s;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.tbl.TblSale;
import co.briberix.pub.util.UdiUtill;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import org.json.JSONArray;
import org.json.JSONException;

// Sale-entry validation, special discount lookup, stock and credit-limit checks,
// and the chain of warning dialogs shown before a sale line is saved.
// Members used here but declared elsewhere in the class:
//   private void autoCalcQnt()
//   private void specialPriceNotice()
//   private class PriceTask extends AsyncTask<Void, Void, Boolean>
//   private class CheckCurQty extends AsyncTask<Void, Void, Boolean>
//   private class CheckExpriation extends AsyncTask<Void, Void, Boolean>
public class SaleEditProdAct extends Jego3SAppCompatActivity {

	private EditText mEdtPiceQnt;
	private EditText mEdtBowlQty;
	private EditText mEdtBoxQnt;
	private EditText mEdtQnt;
	private EditText mEdtPrice;
	private EditText mEdtAmt;
	private EditText mEdtTax;
	private EditText mEdtDc;
	private EditText mEdtTot;
	private EditText mEdtPName;
	private EditText mEdtPNorm;
	private EditText mEdtBigo;
	
	private TblSale mTblSaleOld = null; // values before editing
	private TblSale mTblSaleNew = null; // values being edited
	private TblProd mTblProd = null;

	private SharedPreferences mSharePref;

	private boolean IsEnter = false;

	private double mSpecialdc = 0;

	private char mSaveMode;
	private boolean isSaveTaskRunning = false;

	private TblCust mTblCust = null;
	private boolean m_bPassLimitbaln = false;
	private double mBalance = 0;
	private boolean mFindPType = false;
	private double mPrice;

	private int mBizMode = 0;
	private MyApp myapp;

	private void setSpecialDc() {
		String ccode = mTblCust.code;
		String pcode = mTblProd.code;
		String dealdate = mTblSaleNew.dealdate;

		mSpecialdc = 0;
		if (myapp.getSvrOptions("\ud2b9\ubcc4DC\uc0ac\uc6a9", "1").equals("0"))
			return;

		String query = "SELECT dc, start_date, end_date FROM special_dc WHERE ccode = " + ccode;
		query += " AND pcode = " + pcode;
		query += " AND biztype = " + mBizMode;
		query += " ORDER BY start_date desc";
		JSONArray arry = WebUtil.getJSArraySQL(query);

		if( arry == null )
			return;

		try {
			String sDate = arry.getJSONObject(0).getString("start_date");
			String eDate = arry.getJSONObject(0).getString("end_date");

			// A "null" date means the period is open-ended.
			if (sDate.equals("null"))
				sDate = "00010101";
			if (eDate.equals("null"))
				eDate = "99991231";

			sDate = sDate.replaceAll("-", "");
			eDate = eDate.replaceAll("-", "");
			dealdate = dealdate.replaceAll("-", "");

			if (Integer.parseInt(dealdate) >= Integer.parseInt(sDate) && Integer.parseInt(dealdate) <= Integer.parseInt(eDate))
				mSpecialdc = arry.getJSONObject(0).getDouble("dc");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private boolean GetReturnData()
	{
		String query = "select sum(a.qty) as qty, sum(a.rqty) as rqty from ( ";
		query += " select 0 as  qty,  qty * -1 as  rqty from sale_d ";
		query += " where " ;
		query += " origin_midx = " + mTblSaleNew.origin_midx;
		query += " and origin_seq = " + mTblSaleNew.origin_seq;
		query += " and midx <> " + mTblSaleNew.code;
		query += " and seq <> " + mTblSaleNew.seq;
		query += " union all ";   // other returns/discards of the original line plus the original quantity
		query += " select qty, 0 as rqty from sale_d ";
		query += " where " ;
		query += " midx = " + mTblSaleNew.origin_midx;
		query += " and seq = " + mTblSaleNew.origin_seq;
		query += " ) as a ";

		JSONArray arry = WebUtil.getJSArraySQL(query);

		if (arry == null){
			MJToast.Show(getApplicationContext(), "\ubc18\ud488/\ud3d0\uae30 \uc218\uc815\uc2dc \ud544\uc694\ud55c \uc815\ubcf4\ub97c \uac00\uc838\uc624\uc9c0 \ubabb\ud558\uc600\uc2b5\ub2c8\ub2e4.");
			return false;
		}
		else{
			try {
				mTblProd.sale_qty = arry.getJSONObject(0).getDouble("qty");
				mTblProd.sale_rqty = arry.getJSONObject(0).getDouble("rqty");

				return true;
			} catch (JSONException e) {
				e.printStackTrace();
				MJToast.Show(getApplicationContext() ,"\ud1b5\uc2e0\uc624\ub958!\n" + e.getMessage());
				return false;
			}
		}
	}

	private void exePriceTask() {
		if (mTblProd == null)
			return;
		else if (mTblProd.code.equals("1"))
			return;

		new PriceTask().execute();
	}

	private boolean isValidate() {
		if (ViewUtil.isEditEmpty("\uc0c1\ud488\uba85", mEdtPName, this)) {
			return false;
		}

		if (ViewUtil.isEditEmpty("\uc218\ub7c9", mEdtQnt, this)) {
			return false;
		}

		if (ViewUtil.isEditEmpty("\ub2e8\uac00", mEdtPrice, this)) {
			return false;
		}

		if (mEdtPName.getTag() == null) {
			ViewUtil.msgBox(this, "\uc0c1\ud488\ucf54\ub4dc\ub97c \uc54c \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.\n\uc0c1\ud488\uba85 \uc785\ub825 \ud6c4 [\uac80\uc0c9]\uc744 \ud074\ub9ad\ud574\uc57c \ud569\ub2c8\ub2e4.");
			return false;
		}

		double boxqnt = ViewUtil.parseDouble(mEdtBoxQnt, this, "\uc218\ub7c9(\ubc15\uc2a4)", 0);
		double bowlQty = ViewUtil.parseDouble(mEdtBowlQty, this, "\uc218\ub7c9(\ubcfc)", 0);
		double piceqnt = ViewUtil.parseDouble(mEdtPiceQnt, this, "\uc218\ub7c9(\ub0b1\uac1c)", myapp.getQntDecNum());
		double qnt;

		// Box-converted products: the quantity is the sum of box, bowl and piece quantities.
		if (mTblProd.bmanage == 2) {
			qnt = boxqnt + bowlQty + piceqnt;
		} else
			qnt = ViewUtil.parseDouble(mEdtQnt, this, "\uc218\ub7c9", myapp.getQntDecNum());

		mTblSaleNew.price = ViewUtil.parseDouble(mEdtPrice, this, "\ub2e8\uac00", myapp.getPriDecNum());
		mTblSaleNew.bowlQty = bowlQty;
		mTblSaleNew.boxqnt = boxqnt;
		mTblSaleNew.piceqnt = piceqnt;
		mTblSaleNew.qnt = qnt;
		mTblSaleNew.amount = ViewUtil.parseDouble(mEdtAmt, this, "\uacf5\uae09\uac00", myapp.getWonDecNum());
		mTblSaleNew.tax = ViewUtil.parseDouble(mEdtTax, this, "\ubd80\uac00\uc138", myapp.getWonDecNum());
		mTblSaleNew.dc = ViewUtil.parseDouble(mEdtDc, this, "\ud560\uc778\uc561", myapp.getWonDecNum());
		mTblSaleNew.total = ViewUtil.parseDouble(mEdtTot, this, "\ud569\uacc4\uae08\uc561", myapp.getWonDecNum());
		mTblSaleNew.pcode = mEdtPName.getTag().toString();
		mTblSaleNew.pname = mEdtPName.getText().toString();
		mTblSaleNew.pnorm = mEdtPNorm.getText().toString();
		mTblSaleNew.bigo = mEdtBigo.getText().toString();
		mTblSaleNew.code2 = mTblProd.code2;
		mTblSaleNew.unit = mTblProd.unit;

		if (mSaveMode == 'E' && mTblSaleNew.equals(mTblSaleOld)) {
			ViewUtil.msgBox(this, "\uc218\uc815\ub41c \ub0b4\uc6a9\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.");
			return false;
		}

		// Products with an expiration date may not be edited or deleted in some cases.
		if (myapp.getAddonExpriation()) {
			if (mBizMode == 0) {
				// Purchases that were already shipped out cannot be edited or deleted.
				try {
					if ((boolean) new SaleEditProdAct.CheckExpriation().execute().get()) {
						ViewUtil.msgBox(this, "\ud574\ub2f9 \uc0c1\ud488\uc740 \uc774\ubbf8 \ucd9c\uace0\ub41c \ub0b4\uc5ed\uc774 \uc788\uae30 \ub54c\ubb38\uc5d0 [\uc218\uc815/\uc0ad\uc81c]\uac00 \ubd88\uac00\ud569\ub2c8\ub2e4.");
						return false;
					}
				} catch (Exception e) {
				}
			} else {
				// Returned sales cannot be edited.
				if (mTblSaleNew.slip_type == 10 && mSaveMode == 'E') {
					ViewUtil.msgBox(this, "[\uc18c\ube44\uae30\ud55c\uc81c\ud488] \ubc18\ud488\uc785\uace0 \uc790\ub8cc\ub294 \uc218\uc815\uc774 \ubd88\uac00\ud569\ub2c8\ub2e4.");
					return false;
				}
			}
		}

		return true;
	}

	private void saveDb() {
		if (mFindPType) {
			// Hide the soft keyboard
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEdtPName.getWindowToken(), 0);
		}

		if (isSaveTaskRunning) {
			String bizname = mBizMode == 1 ? "\ub9e4\ucd9c" : "\ub9e4\uc785";
			MJToast.Show(getApplicationContext(), bizname + "\ucc98\ub9ac \uc2dc \uc911\ubcf5 \uc2dc\ub3c4\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.\n" + bizname + "\ub0b4\uc5ed\uc744 \ud655\uc778\ud574\uc8fc\uc2ed\uc2dc\uc624.");
			IsEnter = false;
			return;
		}

		// Medical device module: purchase lines whose stock was already used cannot be edited or deleted.
		if (myapp.addonMdeq) {
			if (mBizMode == 0) {
				if (!UdiUtill.CheckUdiStock(mTblSaleNew.code, String.valueOf(mTblSaleNew.seq))) {
					ViewUtil.msgBox(this, "\uc758\ub8cc\uae30\uae30 \uc7ac\uace0\uac00 \uc0ac\uc6a9\ub41c \ub0b4\uc5ed\uc740 \uc218\uc815/\uc0ad\uc81c\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4");
					IsEnter = false;
					return;
				}
			}
		}

		autoCalcQnt();
		if (!isValidate()) {
			IsEnter = false;
			return;
		}

		if (!isReturnValidate()) {
			IsEnter = false;
			return;
		}

		// Sales are not registered without enough stock, unless the user is allowed to.
		if (!myapp.newAuthz.GetValue("SaleSaveNotRegisterForNoStock", 0)
					&& !myapp.isAdmin()
					&& mBizMode == 1) {
			try {
				if (!(boolean) new CheckCurQty().execute().get()) {
					AlertDialog.Builder ad = new AlertDialog.Builder(this);
					ad.setTitle("\uc7ac\uace0\ubd80\uc871");

					if (mTblProd.bmanage == 1) // product made of components
						ad.setMessage(mTblProd.name + "\uc758 \uad6c\uc131\ud488 \uc7ac\uace0\uac00 \ubd80\uc871\ud558\uc5ec \ub4f1\ub85d\ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
					else
						ad.setMessage(mTblProd.name + "\uc758 \uc7ac\uace0\uac00 \ubd80\uc871\ud558\uc5ec \ub4f1\ub85d\ud558\uc2e4 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");

					ad.setNegativeButton("\ud655\uc778", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							IsEnter = false;
						}
					});

					ad.show();
				} else {
					ChecKLimitPrice();
				}
			} catch (Exception e) {
			}
		} else {
			ChecKLimitPrice();
		}
	}

	private void ChecKLimitPrice() {
		// When the customer has a credit limit and this sale exceeds it, decide whether it may be registered.
		if( mTblCust.salestop != 2 && mTblCust.limitbaln != 0 && (mBalance + mTblSaleNew.total) > mTblCust.limitbaln && m_bPassLimitbaln == false ) {
			// Only admins or users with the permission may exceed the limit.
			if (!myapp.isAdminOrOfficeAdmin() && !myapp.newAuthz.GetValue("OverCreditLimitSaleInput", 0, false)) {
				ViewUtil.msgBox(this, mTblCust.compname +
						"\uc758 \ud55c\ub3c4(" + mTblCust.limitbaln + ")\uac00 \ucd08\uacfc\ub418\uc5b4 \ub354 \uc774\uc0c1 \uc790\ub8cc\ub97c \uc785\ub825\ud560 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.");
				IsEnter = false;
				return;

			}

			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("\ud55c\ub3c4\ucd08\uacfc");
			ad.setMessage(mTblCust.compname+"\uc758 \ud55c\ub3c4("+mTblCust.limitbaln+")\uac00 \ucd08\uacfc\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uadf8\ub798\ub3c4, \ucc98\ub9ac\ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?\n(\uad00\ub9ac\uc790\ub9cc \ucc98\ub9ac\uac00\ub2a5)");

			ad.setNegativeButton("\uc544\ub2c8\uc624", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					IsEnter = false;
				}
			});

			ad.setPositiveButton("\uc608", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					stockZeroNotice();
				}
			});

			ad.show();
		}
		else{
			stockZeroNotice();
		}
	}

	// Checks the quantity of a return/discard line against the original sale.
	private boolean isReturnValidate(){
		if (mTblSaleNew.slip_type == 10 || mTblSaleNew.slip_type == 11) {
			if (mTblSaleNew.origin_midx == 0 && mTblSaleNew.origin_seq == 0) {
				MJToast.Show(getApplicationContext(), "\ubc18\ud488/\ud3d0\uae30\uc2dc \uc6d0\uc804\ud45c\ubc88\ud638\uac00 \ub118\uc5b4\uc624\uc9c0 \uc54a\uc558\uc2b5\ub2c8\ub2e4.");
				return false;
			}
			else if(mTblSaleNew.qnt < 0) {     // returned quantities are entered as negative values
				double nRetQty = mTblSaleNew.qnt * -1;
				double nRetTotalQty;    // quantity still available for return
				double nSaleQty;       // original sale quantity
				double nSaleRQty;      // quantity already returned/discarded
				String msg;

				nSaleQty = mTblProd.sale_qty;
				nSaleRQty = mTblProd.sale_rqty;

				msg = "\ubc18\ud488/\ud3d0\uae30 \uc218\ub7c9\uc774 \uc6d0\ub9e4\ucd9c\uac74\uc758 \ub9e4\ucd9c\uc218\ub7c9\uc744 \ucd08\uacfc\ud558\uc600\uc2b5\ub2c8\ub2e4.\n\n";
				msg += "\uc6d0\ub9e4\ucd9c \uc218\ub7c9 : " + nSaleQty + "\n";
				msg += "\ubc18\ud488/\ud3d0\uae30 \ucd1d\uc218\ub7c9 : " + nRetQty + "\n";

				nRetTotalQty = ( nSaleQty - nSaleRQty );
				if( nRetTotalQty < nRetQty ) {
					MJToast.Show(getApplicationContext(), msg);
					return false;
				}
			}
			else {
				MJToast.Show(getApplicationContext(), "\ubc18\ud488/\ud3d0\uae30 \uc218\ub7c9\uc744 \uc798\ubabb \uc785\ub825\ud558\uc600\uc2b5\ub2c8\ub2e4.");
				return false;
			}
		}

		return true;
	}


	// Warns when a sale exceeds the current stock, if that option is enabled.
	private void stockZeroNotice() {
		IsEnter = false;

		if (mTblSaleNew.set_type == 0) {
			if (mBizMode == 1 &&
					mSharePref.getBoolean("stock_zero_notice", false) &&
					mTblProd.curQnt < mTblSaleNew.qnt) {

				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle("\uc54c\ub9bc");
				ad.setMessage("[" + mTblProd.name + "]\uc758 \uc7ac\uace0\uac00 \ubd80\uc871\ud569\ub2c8\ub2e4.\n" +
						"\ud604\uc7ac \uc7ac\uace0\ub7c9 : " + mTblProd.curQnt + "\n\n" +
						"\uacc4\uc18d \ub4f1\ub85d \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");

				ad.setPositiveButton("\uc608", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						priceCompareSaleNotice();
					}
				});

				ad.setNegativeButton("\uc544\ub2c8\uc624", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

				ad.show();
			} else {
				priceCompareSaleNotice();
			}
		}
		else{
			priceCompareSaleNotice();
		}
	}


	// Warns when the entered price is below the registered sale price.
	private void priceCompareSaleNotice() {
		if (mBizMode == 1 && mSharePref.getBoolean("sale_price_low_notice", false)
				&& mTblProd.saleprice > mTblSaleNew.price) {
			// No warning when the price equals the one that was looked up.
			if( mPrice == 0 ){
				ShowMissSalePrice();
			}
			else if( mPrice != mTblSaleNew.price ){
				ShowMissSalePrice();
			}
			else {
				priceCompareBuyNotice();
			}
		} else {
			priceCompareBuyNotice();
		}
	}

	private void ShowMissSalePrice(){
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle("\uc54c\ub9bc");
		ad.setMessage("\uc785\ub825\ud558\uc2e0 \uc0c1\ud488\uc758 \ub2e8\uac00\ub294 \ub4f1\ub85d\ub41c \ub9e4\ucd9c\uac00\ubcf4\ub2e4 \ub0ae\uc2b5\ub2c8\ub2e4.\n\n" +
				"\uacc4\uc18d \ub4f1\ub85d \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
		ad.setPositiveButton("\uc608", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				priceCompareBuyNotice();
			}
		});

		ad.setNegativeButton("\uc544\ub2c8\uc624", null);

		ad.show();
	}

	// Warns when the entered price is below the registered purchase price.
	private void priceCompareBuyNotice() {
		if (mBizMode == 1
				&& mSharePref.getBoolean("sale_purchase_low_notice", false)
				&& mTblProd.buyprice > mTblSaleNew.price &&
				myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) {

			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("\uc54c\ub9bc");
			ad.setMessage("\uc785\ub825\ud558\uc2e0 \uc0c1\ud488\uc758 \ub2e8\uac00\ub294 \ub4f1\ub85d\ub41c \ub9e4\uc785\uac00\ubcf4\ub2e4 \ub0ae\uc2b5\ub2c8\ub2e4.\n\n" +
					"\uacc4\uc18d \ub4f1\ub85d \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?");
			ad.setPositiveButton("\uc608", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					specialPriceNotice();
				}
			});

			ad.setNegativeButton("\uc544\ub2c8\uc624", null);

			ad.show();
		} else {
			specialPriceNotice();
		}
	}

}
