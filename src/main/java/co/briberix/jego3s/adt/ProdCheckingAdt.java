/*
 * Binds a list of product-checking records to list rows, one row per record, from the layout
 * resource passed in. getView reuses a recycled row or inflates a new one. initListViewItem then
 * looks up the row's child views into shared fields, and setListViewItem fills them from the
 * record at that position, so the two must run in that order for each row. Quantities are
 * formatted through the app object, and the selection checkbox is shown or removed on every row
 * according to the flag given at construction.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.tbl.TblProdChecking;

import java.util.List;

public class ProdCheckingAdt extends BaseAdapter {

	private Context mContext = null;

	private int mResource;
	private LayoutInflater mInflater;
	private List<TblProdChecking> mList;

	/**
	 * Views of the row currently being bound; each getView call overwrites them, so they only hold
	 * valid views between initListViewItem and setListViewItem.
	 */
	private CheckBox mChkSelected;
	private TextView mTxtCount;
	private TextView mTxtProdName;
	private TextView mTxtQty;
	private TextView mTxtCheckQty;
	private TextView mTxtErrorQty;
	private TextView mTxtAgreement;
	private TextView mTxtBoxQty;
	private TextView mTxtPieceQty;
	private TextView mTxtCheckBoxQty;
	private TextView mTxtCheckPieceQty;

	private boolean mIsShowSelected;
	private MyApp mMyApp;

	public ProdCheckingAdt(Context context, int resource, List<TblProdChecking> list, MyApp myapp, boolean isShowSelected) {

		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mResource = resource;
		mList = list;
		mMyApp = myapp;
		mIsShowSelected = isShowSelected;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public Object getItem(int i) {

		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {

		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup parent) {

		View v = view;

		if (v == null) {
			v = mInflater.inflate(mResource, parent, false);
		}

		if (mList != null) {
			initListViewItem(v, i);
			// When the list is null nothing is bound and the row is returned as inflated or
			// recycled.
			setListViewItem(mList.get(i));
		}

		return v;
	}

	private void initListViewItem(View view, int i) {

		mChkSelected = (CheckBox)view.findViewById(R.id.chk_selected);
		// GONE rather than INVISIBLE, so the hidden checkbox takes up no space in the row.
		if (mIsShowSelected) {
			mChkSelected.setVisibility(View.VISIBLE);
		} else {
			mChkSelected.setVisibility(View.GONE);
		}
		mTxtCount = (TextView)view.findViewById(R.id.txt_count);
		mTxtProdName = (TextView)view.findViewById(R.id.txt_prod_name);
		mTxtQty = (TextView)view.findViewById(R.id.txt_qnt);
		mTxtCheckQty = (TextView)view.findViewById(R.id.txt_check_qnt);
		mTxtErrorQty = (TextView)view.findViewById(R.id.txt_error_qnt);
		mTxtAgreement = (TextView)view.findViewById(R.id.txt_agreement);
		mTxtBoxQty = (TextView)view.findViewById(R.id.txt_boxqnt);
		mTxtPieceQty = (TextView)view.findViewById(R.id.txt_piceqnt);
		mTxtCheckBoxQty = (TextView)view.findViewById(R.id.txt_check_boxqnt);
		mTxtCheckPieceQty = (TextView)view.findViewById(R.id.txt_check_piceqnt);
	}

	private void setListViewItem(TblProdChecking prod) {

		mChkSelected.setChecked(prod.getSelected());
		mTxtCount.setText(String.valueOf(prod.getCount()));
		mTxtProdName.setText(prod.getPname());
		mTxtQty.setText(mMyApp.getQntFormat(prod.getQty()));
		// The error quantity is drawn red for any nonzero value, negative or positive, and white
		// only when it is exactly 0.
		if (prod.getErrorQty() == 0d) {
			mTxtErrorQty.setTextColor(Color.WHITE);
		} else {
			mTxtErrorQty.setTextColor(Color.RED);
		}
		mTxtErrorQty.setText(mMyApp.getQntFormat(prod.getErrorQty()));
		mTxtCheckQty.setText(mMyApp.getQntFormat(prod.getCheckQty()));
        if (prod.getAgreement()) {
            mTxtAgreement.setTextColor(Color.GREEN);
            mTxtAgreement.setText("O");
        } else {
            mTxtAgreement.setTextColor(Color.RED);
            mTxtAgreement.setText("X");
        }
		// Box and piece columns apply only to products with a positive pack quantity; otherwise
		// they are blanked, because a recycled row would still show the previous record's numbers.
		if (prod.getPackQty() > 0d) {
			mTxtBoxQty.setText(mMyApp.getQntFormat(prod.getBoxQty()));
			mTxtPieceQty.setText(mMyApp.getQntFormat(prod.getPieceQty()));
			mTxtCheckBoxQty.setText(mMyApp.getQntFormat(prod.getCheckBoxQty()));
			mTxtCheckPieceQty.setText(mMyApp.getQntFormat(prod.getCheckPieceQty()));
		} else {
			mTxtBoxQty.setText("");
			mTxtPieceQty.setText("");
			mTxtCheckBoxQty.setText("");
			mTxtCheckPieceQty.setText("");
		}
	}
}
