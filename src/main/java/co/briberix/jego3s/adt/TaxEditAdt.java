/*
 * Binds rows of tax records showing issue date, an issue-type label, name, unit, quantity, unit
 * price, amount, tax and total. There is no view holder, so every bind looks up all the text views
 * again and stores them in adapter fields, and setListViewItem then writes through those fields.
 * initListViewItem must therefore run before setListViewItem on the same view, and the fields
 * always point at the row bound last.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.tbl.TblTax;

import java.util.List;

public class TaxEditAdt extends BaseAdapter
{
	private TextView mTxtIssueDate;
	private TextView mTxtType;
	private TextView mTxtPname;
	private TextView mTxtUnit;
	private TextView mTxtQnt;
	private TextView mTxtPrice;
	private TextView mTxtAmount;
	private TextView mTxtVat;
	private TextView mTxtTotal;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private MyApp mMyApp;
	private List<TblTax> mList;
	private int mResource;

	public TaxEditAdt(Context context, int resource, List<TblTax> list, MyApp myapp)
	{
		mContext = context;
		mResource = resource;
		mList = list;
		mMyApp = myapp;
	}

    @Override
    public int getCount() {                
		return mList.size();
    }

    @Override
    public Object getItem(int position) {
		return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
		return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	if( convertView == null ){
    		// The inflater is fetched only when a row has to be created. Rows are inflated with no
    		// parent, so layout parameters from the root element of the layout are not applied.
    		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		convertView = mInflater.inflate(mResource, null);
		}   
		TblTax tblTax = mList.get(position);
		// A null entry leaves the view untouched, so a reused view keeps showing the previous
		// row's text.
		if( tblTax != null ){
			initListViewItem(convertView);
			setListViewItem(tblTax);
		}
		return convertView;
    }
	
	private void initListViewItem(View v) {
		mTxtIssueDate = v.findViewById(R.id.txt_issuedate);
		mTxtType = v.findViewById(R.id.txt_type);
		mTxtPname = v.findViewById(R.id.txt_pname);
		mTxtUnit = v.findViewById(R.id.txt_unit);
		mTxtQnt = v.findViewById(R.id.txt_qnt);
		mTxtPrice = v.findViewById(R.id.txt_price);
		mTxtAmount = v.findViewById(R.id.txt_amount);
		mTxtVat =v.findViewById( R.id.txt_vat);
		mTxtTotal = v.findViewById(R.id.txt_total);
	}

	private void setListViewItem(TblTax item){

		mTxtIssueDate.setText(item.issudate);

		// Checks run in order: a positive etax wins, then a non-empty etaxpubcode, then etax equal
		// to -1. For example, etax 0 with an empty code gives a blank label.
		String type = "";
		if( item.etax > 0 ){
			type = "메일발행";
		} else if( !TextUtils.isEmpty(item.etaxpubcode) ){
			type = "전자신고";
		} else if( item.etax == -1 ){
			type = "종이발행";
		}
		mTxtType.setText( type );
		mTxtPname.setText( item.pname );
		mTxtUnit.setText( item.unit );
		// A zero quantity or price is shown as blank rather than a formatted zero. Amount, tax and
		// total are always formatted, even when zero.
		if (item.qnt == 0) mTxtQnt.setText("");
		else mTxtQnt.setText(mMyApp.getQntFormat(item.qnt));
		if (item.price == 0) mTxtPrice.setText("");
		else mTxtPrice.setText( mMyApp.getDecFormat( item.price) );

		mTxtAmount.setText( mMyApp.getWonFormat(item.amount));
		mTxtVat.setText( mMyApp.getWonFormat(item.tax));
		mTxtTotal.setText(mMyApp.getWonFormat(item.total));

	}}
