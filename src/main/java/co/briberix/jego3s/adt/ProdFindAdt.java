/*
 * Shows product search results as list rows and, when multi-select is on, lets the user tick
 * products and optionally enter a quantity and price for each. getView builds a ViewHolder once
 * per inflated row and rebinds it from the ProdFindItem at that position, choosing the shown code,
 * price and colors from shared preferences and the app's corp ID. Each checkbox carries its row
 * position as its view id, and the shared click listener uses that id to find the item. Depending
 * on the calling screen and a preference, ticking either marks the item directly or opens
 * showInputDialog, and callers read the outcome through getCheckedPositions and the items' amount
 * fields.
 */
package co.briberix.jego3s.adt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class ProdFindAdt extends BaseAdapter{
	/**
	 * Caches one row's child views in the row's tag, so findViewById runs only when a row is
	 * inflated.
	 */
	private class ViewHolder	{
		TextView txtCode;
		TextView txtPcode;
		TextView txtPName;
		TextView txtPNorm;
		TextView txtSalePrice;
		TextView txtSalePrice2;
		TextView txtCurQnt;
		TextView txtAmount;
		CheckBox chkSelected;
		TextView TextViewSpecialPrice;
		LinearLayout LayoutH;
	}

	private Context mContext;
	private android.view.LayoutInflater mInflater;
	private ArrayList<ProdFindItem> mArrList;
	private int mLayoutID;
	/**
	 * Opaque white means the default is not yet known; the first bound row replaces it with the
	 * name view's default text color, which later rows restore when they undo highlight colors.
	 */
	private int mDefaultTextColor = 0xffffffff;
	private boolean mIsVisibleStock = false;
	private boolean mIsVisiblePrice2 = false;
	private boolean mUseMultySelect = false;
	private SharedPreferences mSharePref; 
	private MyApp myapp;
	/**
	 * Identifies the calling screen: 0 and 1 use the sale preferences, 2 the stocktake ones, and
	 * with any other value ticking a box marks nothing.
	 */
	private int mCallAct;
	public ProdFindAdt(Context c, int layoutID, ArrayList<ProdFindItem> arr, boolean isVisibleStock, boolean useMultySelect, MyApp ap, int callAct)	{
		mContext = c;
		mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arr;
		mLayoutID = layoutID;
		mIsVisibleStock = isVisibleStock;
		mUseMultySelect = useMultySelect;

		myapp = ap;

		mSharePref = PreferenceManager.getDefaultSharedPreferences(ap.getApplicationContext());

		mCallAct = callAct;

	}

	/**
	 * Takes effect only for rows inflated after the call, since the second price's visibility is
	 * set only when a row is created, so call it before the list is first shown.
	 */
	public void setVisiblePrice2(boolean b)	{
		mIsVisiblePrice2 = b;
	}

	/**
	 * Only checkboxes are handled, and the checkbox id is the row position set in getView.
	 * Unticking clears both selection and amount and refreshes, so the amount column shows 0.0;
	 * ticking with the input preference off marks the item without a refresh, as the box already
	 * shows checked.
	 */
	private final View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v instanceof CheckBox) {
				CheckBox cb = (CheckBox)v;
				ProdFindItem item = mArrList.get(cb.getId());
				if(cb.isChecked())	{
					switch (mCallAct) {
						case 0:
						case 1:
							if (!mSharePref.getBoolean("sale_multiprod_input", false)) {
								item.isSelected = true;
							} else {
								// Here the dialog decides the selection: confirm selects the item
								// and cancel unselects it.
								showInputDialog(cb.getId());
							}
							break;
						case 2:
							if (!mSharePref.getBoolean("stocktake_multiprod_input", false)) {
								item.isSelected = true;
							} else {
								showInputDialog(cb.getId());
							}
							break;
						default:
							break;
					}
				}
				else
				{
					item.isSelected = false;
					item.amount = 0d;
					notifyDataSetChanged();
				}
			}
		}
	};
	@Override
	public int getCount() {
		return mArrList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder	holder;

		View v = convertView;
		if(v == null)	{
			v = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();

			holder.txtCode = (TextView)v.findViewById(R.id.item_code);
			holder.txtPcode = (TextView)v.findViewById(R.id.item_prod_code);
			holder.txtPName = (TextView)v.findViewById(R.id.item_prod_name);
			holder.txtPNorm = (TextView)v.findViewById(R.id.item_prod_norm);
			holder.txtSalePrice = (TextView)v.findViewById(R.id.item_prod_saleprice);
			holder.txtSalePrice2 = (TextView)v.findViewById(R.id.item_prod_saleprice2);
			holder.txtCurQnt = (TextView)v.findViewById(R.id.item_curqnt);
			holder.TextViewSpecialPrice = (TextView) v.findViewById(R.id.item_prod_SpecialPrice);
			holder.LayoutH = (LinearLayout) v.findViewById(R.id.list_prod);

			// Visibility is set once per inflated row from adapter-wide flags; rebinding a
			// recycled row never changes it.
			if(mIsVisibleStock)
				holder.txtCurQnt.setVisibility(View.VISIBLE);
			if(mIsVisiblePrice2)
				holder.txtSalePrice2.setVisibility(View.VISIBLE);
			if(myapp.getCorpID().equals("passall") || myapp.getCorpID().equals("nenara99") || myapp.getCorpID().equals("world4day")) {
				holder.TextViewSpecialPrice.setVisibility(View.VISIBLE);
			}
			
			// The amount view is looked up only when the matching multi-product input preference
			// is on at inflation; binding later writes to it under the same check.
			if(mUseMultySelect)	{
				holder.chkSelected = (CheckBox)v.findViewById(R.id.item_selected);
				holder.chkSelected.setVisibility(View.VISIBLE);
				holder.chkSelected.setOnClickListener(listener);
				
				switch (mCallAct) {
					case 0:
					case 1:
						if (mSharePref.getBoolean("sale_multiprod_input", false)) {
							holder.txtAmount = (TextView)v.findViewById(R.id.item_amount);
							holder.txtAmount.setVisibility(View.VISIBLE);
						}
						break;
					case 2:
						if (mSharePref.getBoolean("stocktake_multiprod_input", false)) {
							holder.txtAmount = (TextView)v.findViewById(R.id.item_amount);
							holder.txtAmount.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
				}
			}
			v.setTag(holder);
		}
		else
			holder = (ViewHolder)v.getTag();
		
		// Setting the id on every bind is needed because a recycled row's checkbox still holds the
		// position of the item it showed before.
		if(mUseMultySelect)
			holder.chkSelected.setId(position);
		
		ProdFindItem item = mArrList.get(position);
		
		// Picks which code to show from the pcode_disp_type preference; a value other than the
		// three known keys is shown as the code text itself.
		String codeText = mSharePref.getString("pcode_disp_type", "code1");

		if (codeText.equals("code1"))
			codeText = item.prodCode1;
		else if (codeText.equals("code2"))
			codeText = item.prodCode2;
			
		else if (codeText.equals("pce_bcode1"))
			codeText = item.prodBCode;
			
		holder.txtPcode.setText(codeText);
		
		holder.txtPName.setText(item.prodName);
		holder.txtPNorm.setText(item.prodNorm);

		if(mDefaultTextColor == 0xffffffff) {
			mDefaultTextColor = holder.txtPName.getTextColors().getDefaultColor();
		}
		// For most corp IDs the main price is the special price when it is 0 or more, drawn light
		// blue; otherwise it is the buy price when bizMode is 0 and the sale price in any other
		// mode. Example: specialPrice -1, bizMode 1, salePrice 1200 shows 1200 in the default
		// color.
		double price = 0d;

		if(!myapp.getCorpID().equals("passall") && !myapp.getCorpID().equals("nenara99")&& !myapp.getCorpID().equals("world4day") ) {
			if(item.specialPrice >= 0) { // 특별가 적용
				price = item.specialPrice;
				holder.txtSalePrice.setTextColor(0xff87cefa);
			} else {
				price = (item.bizMode == 0) ? item.buyPrice : item.salePrice;
				if (holder.txtSalePrice.getCurrentTextColor() != mDefaultTextColor) {
					holder.txtSalePrice.setTextColor(mDefaultTextColor);
				}
			}
			holder.txtSalePrice.setText(myapp.getPriFormat(price));
			holder.txtSalePrice2.setText(myapp.getPriFormat(item.salePrice));
		} else {
			// For the three listed corp IDs the special price has its own view; a positive special
			// price shows beside the base price, while with specialPrice 0 both views show 0.
			if(item.specialPrice >= 0) { // 특별가 적용
				price = item.specialPrice;
				holder.TextViewSpecialPrice.setTextColor(0xff87cefa);
			} else {
				if(item.bizMode == 0) {
					price = item.buyPrice;
				} else {
					price = item.salePrice;
				}
				if (holder.txtSalePrice.getCurrentTextColor() != mDefaultTextColor) {
					holder.txtSalePrice.setTextColor(mDefaultTextColor);
				}
				holder.TextViewSpecialPrice.setTextColor(mDefaultTextColor);
			}

			if(item.specialPrice > 0) {
				holder.TextViewSpecialPrice.setText(myapp.getPriFormat(price));

				if(item.bizMode == 0) {
					holder.txtSalePrice.setText(myapp.getPriFormat(item.buyPrice));
				} else {
					holder.txtSalePrice.setText(myapp.getPriFormat(item.salePrice));
				}
			} else {
				holder.TextViewSpecialPrice.setText(myapp.getPriFormat(price));
				holder.txtSalePrice.setText(myapp.getPriFormat(price));
			}
			
			holder.txtSalePrice2.setText(myapp.getPriFormat(item.salePrice));
		}
		holder.txtCurQnt.setText(myapp.getQntFormat(item.curQnt));
		// Amounts are rendered with Double.toString, so an amount of 3 shows as 3.0.
		if(mUseMultySelect)	{
			holder.chkSelected.setChecked(item.isSelected);
			
			switch (mCallAct) {
				case 0:
				case 1:
					if (mSharePref.getBoolean("sale_multiprod_input", false)) {
						holder.txtAmount.setText(Double.toString(item.amount));
					}
					break;
				case 2:
					if (mSharePref.getBoolean("stocktake_multiprod_input", false)) {
						holder.txtAmount.setText(Double.toString(item.amount));
					}
					break;
				default:
					break;
			}
		}
		
		// A last product's name turns red here, but unless the corp ID is the excluded one below,
		// the color-flag step then sets the name's color again.
		if(item.isLastProd == 1)	{
			holder.txtPName.setTextColor(0xffff0000);
		}
		else	{
			if (holder.txtPName.getCurrentTextColor() != mDefaultTextColor) {
				holder.txtPName.setTextColor(mDefaultTextColor);
			}
		}



		// The price view is hidden here when buy prices may not be shown, and made visible otherwise.
		if (item.bizMode==0 && !(myapp.newAuthz.GetValue("(GV)BuyPriceShow",0))) {
			holder.txtSalePrice.setVisibility(View.INVISIBLE);
		} else {
			holder.txtSalePrice.setVisibility(View.VISIBLE);
		}

		// The colorFlag values BLUE and RED tint the code, name and norm texts; any other value
		// restores the default color, so a recycled row loses an earlier tint.
		if (!myapp.getCorpID().equals("goodssal5707")) {
			int tcolor;
			if(item.colorFlag.equals("BLUE"))
				tcolor = 0xff1e90ff;
			else if(item.colorFlag.equals("RED"))
				tcolor = 0xffcd5c5c;
			else
				tcolor = mDefaultTextColor;

			holder.txtCode.setTextColor(tcolor);
			holder.txtPcode.setTextColor(tcolor);
			holder.txtPName.setTextColor(tcolor);
			holder.txtPNorm.setTextColor(tcolor);
			if(!myapp.getCorpID().equals("passall") && !myapp.getCorpID().equals("nenara99")&& !myapp.getCorpID().equals("world4day")) {
				if(item.specialPrice >= 0) { // 특별가 적용
					holder.txtSalePrice.setTextColor(0xff87cefa);
				} else {
					holder.txtSalePrice.setTextColor(tcolor);
				}
			} else {
				holder.txtSalePrice.setTextColor(tcolor);
				// Fixes the row height at 60 density-independent pixels converted by screen
				// density, so at density 2.0 the row is 120 px tall.
				int finalHeight = (int) (60 * mContext.getResources().getDisplayMetrics().density);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, finalHeight);
				holder.LayoutH.setLayoutParams(layoutParams);
			}
		}

		return v;
	}

	/**
	 * Returns positions rather than items, in ascending order, and an empty list when nothing is
	 * selected.
	 */
	public ArrayList<Integer> getCheckedPositions()	{
		ArrayList<Integer> arr = new ArrayList<Integer>();
		for(int i = 0 ; i < mArrList.size() ; i++)	{
			if(mArrList.get(i).isSelected)
				arr.add(i);
		}
		return arr;
	}

	/**
	 * One search result's data. A specialPrice below 0 means no special price, bizMode 0 picks the
	 * buy price over the sale price, and isLastProd 1 turns the name red; isSelected and amount
	 * hold the row's selection state and are written by the adapter.
	 */
	public class ProdFindItem {
		public String prodCode = null;
		public String prodCode1 = null;
		public String prodCode2 = null;
		public String prodBCode = null;
		public String prodName = null;
		public String prodNorm = null;
		public double salePrice = 0d;
		public double buyPrice = 0d;
		public double specialPrice = -1d; // 특별가
		public double curQnt = 0d;
		public boolean isSelected = false;
		public double amount = 0d;
		public int isLastProd = 0;
		public String colorFlag = null;
		public int bizMode = 1;
		public int set_yn = 0; // 세트상품유무
		public double pointrate = 0d; // 포인트적립률
		public String udi = null;
		public double udiqty = 0d;
		public String remarks="";

		public ProdFindItem(String code, String code1, String code2, String bcode, String name, String norm, double sprice, double bprice, double srprice, double curqnt, double amount, String colorFlag, int bizMode, int set_yn, double pointrate, String udi, double udiqty, String remarks) {
			this.prodCode = code;
			this.prodCode1 = code1;
			this.prodCode2 = code2;
			this.prodBCode = bcode;
			this.prodName = name;
			this.prodNorm = norm;
			this.salePrice = sprice;
			this.buyPrice = bprice;
			this.specialPrice = srprice;
			this.curQnt = curqnt;
			this.isSelected = false;
			this.amount = amount;
			this.isLastProd = 0;
			this.colorFlag = colorFlag;
			this.bizMode = bizMode;
			this.set_yn = set_yn; // 세트상품유무
			this.pointrate = pointrate; // 포인트적립률
			this.udi = udi;
			this.udiqty = udiqty;
			this.remarks = remarks;
		}
	}

	/**
	 * Asks for a quantity, and on calling screen 1 optionally a price, for the item at the given
	 * position. The dialog is not cancelable, so the item ends up selected only through confirm
	 * and unselected only through cancel.
	 */
	private void showInputDialog(final int position) {

		AlertDialog mInputAmountDialog;
		final EditText editTextInput;
		final EditText editTextPrice;
		TextView message;
		LinearLayout LayoutPrice;

		View view = LayoutInflater.from(mContext).inflate(R.layout.input_amount_dialog, null);
		editTextInput = (EditText) view.findViewById(R.id.input_dialog_edittext);
		message =(TextView) view.findViewById(R.id.TextViewMessageBody);
		LayoutPrice = (LinearLayout) view.findViewById(R.id.LinearLayoutPriceParent);

		editTextPrice = (EditText) view.findViewById(R.id.input_dialog_edittext_price);

		// The price field appears only for calling screen 1 with the sale_multiprod_price
		// preference on.
		if(mCallAct == 1) {
			if(mSharePref.getBoolean("sale_multiprod_price", false)) {
				LayoutPrice.setVisibility(View.VISIBLE);
			}
		}

		if (message!=null) {
			if (mIsVisibleStock)
				message.setText("수량(낱개)을 입력해주십시오.(-999~9999)" + "\n" + "현재고:" + myapp.getQntFormat(mArrList.get(position).curQnt));
			else
				message.setText("수량(낱개)을 입력해주십시오.(-999~9999)" );
		}
		
		// With quantity decimals enabled the field accepts signed decimals; otherwise the layout's
		// own input type stays.
		if (myapp.getQntDecNum() > 0) {
			editTextInput.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
		}
		
		//가상키패드가 항상 보이도록 한다.
		Activity activity = (Activity) mContext;
		// Focus moves from whatever view holds it to the quantity field, so the soft keyboard
		// opens on that field.
		View cFocus =activity.getCurrentFocus();
		if(cFocus!=null) 
		{
			cFocus.clearFocus();
		}

		editTextInput.setFocusableInTouchMode(true);
		editTextInput.requestFocus();

		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editTextInput, 0);
		
		// Unless the sale_qnt_empty preference is set, the field starts at 1 with the cursor after
		// it.
		if(!mSharePref.getBoolean("sale_qnt_empty", false)) {
			editTextInput.setText("1");
			editTextInput.setSelection(editTextInput.getText().toString().length());
		}
		
		mInputAmountDialog = new AlertDialog.Builder(mContext).setCancelable(false).setView(view).setTitle("수량 입력").setPositiveButton("확인", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumtin) {
				String msg = editTextInput.getText().toString().trim();

				// A blank quantity counts as 0, and so does text that is not a number, such as a
				// lone "-".
				if(msg.length() == 0 || msg.equals("")) {
					msg = "0";
				}


				if(mCallAct == 1) {
					if (mSharePref.getBoolean("sale_multiprod_price", false)) {
						// Commas are stripped before parsing, so 1,200 becomes 1200, and a blank
						// field leaves the prices unchanged. The new price replaces buyPrice in
						// buy mode and salePrice otherwise, and the app flag records that a price
						// was changed.
						String price = editTextPrice.getText().toString().trim().replace(",","");
						if (!TextUtils.isEmpty(price)) {

							myapp.mIsMultiSelectProdChangePrice = true;

							if (mArrList.get(position).bizMode == 0) {
								mArrList.get(position).buyPrice = Double.parseDouble(price);
							} else {
								mArrList.get(position).salePrice = Double.parseDouble(price);
							}
						}
					}
				}

				try {
					mArrList.get(position).amount = Double.parseDouble(msg);
				} catch (NumberFormatException e) {
					mArrList.get(position).amount = 0d;
				}
				mArrList.get(position).isSelected = true;
				notifyDataSetChanged();
			}
		})
		.setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int sumtin) {
				mArrList.get(position).amount = 0d;
				mArrList.get(position).isSelected = false;
				notifyDataSetChanged();
			}
		}).create();
		// Keeps the keyboard shown while the dialog is open, on top of the earlier showSoftInput
		// request.
		mInputAmountDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		mInputAmountDialog.show();
	}
	
}
