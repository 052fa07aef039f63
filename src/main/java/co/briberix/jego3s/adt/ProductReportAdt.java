/*
 * Binds product report rows (code, name, quantity, price, discount and amounts) to a list, reusing
 * rows through a ViewHolder stored in the view tag. Numbers become text through MyApp's formatting
 * methods. Negative quantity or discount values are drawn in red and all others in grey.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class ProductReportAdt extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<ProductReportItem> mArrList = null;
	private int mLayoutID;
	private MyApp myapp;

	public ProductReportAdt(Context context, int layout, ArrayList<ProductReportItem> arrList, MyApp mapp) {
		super();
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arrList;
		mLayoutID = layout;
		myapp = mapp;
	}

	/**
	 * Inner, non-static class, so each instance needs an enclosing ProductReportAdt to be created,
	 * as in adapter.new ProductReportItem(...).
	 */
	public class ProductReportItem {
		public int pcode = 0 ;
		public String code1 = null ;
		public String pname = null;

		public double qnt = 0.0;

		public double price = 0.0;
		public double dc = 0.0;

		public double sup_amt = 0.0;
		public double vat = 0.0;
		public double tot_amt = 0.0 ;


		public ProductReportItem(int q_pcode,
				String q_code, String q_pname,
				double q_qnt, double q_price, double q_dc, double q_sup_amt, double q_vat, double q_tot_amt ) {
			pcode = q_pcode ;
			code1 = q_code ;
			pname = q_pname ;

			qnt = q_qnt ;
			price = q_price ;
			dc = q_dc ;

			sup_amt = q_sup_amt ;
			vat = q_vat ;

			tot_amt = q_tot_amt ;
		}
	}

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

	private class ViewHolder {
		public TextView txtPCode1, txtPName, txtQnt, txtPrice, txtDc, txtTotAmt;
	}

	@Override
	public View getView(int pos, View converView, ViewGroup parent) {

		ViewHolder holder = null;
		View v = converView;

		// New rows are inflated with the parent's layout params but not attached; the list
		// attaches them itself.
		if (v == null) {
			v = mInflater.inflate(mLayoutID, parent, false);

			// ArrayList 값을 텍스트뷰에 적용
			holder = new ViewHolder();

			holder.txtPCode1 = (TextView) v.findViewById(R.id.item_code1);


			holder.txtPName = (TextView) v.findViewById(R.id.item_sole_pname);
			holder.txtQnt = (TextView) v.findViewById(R.id.item_sole_qnt);
			holder.txtPrice = (TextView) v.findViewById(R.id.item_sole_price);
			holder.txtDc = (TextView) v.findViewById(R.id.item_sole_dc);
			holder.txtTotAmt = (TextView) v.findViewById(R.id.item_sole_tot_amt);


			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		ProductReportItem item = mArrList.get(pos);



		holder.txtPCode1.setText( item.code1 );


		holder.txtPName.setText(item.pname);
		// Quantity uses the quantity format, while price, discount and total use the price format.
		holder.txtQnt.setText(myapp.getQntFormat(item.qnt));
		holder.txtPrice.setText(myapp.getPriFormat(item.price));
		holder.txtDc.setText(myapp.getPriFormat(item.dc));

		holder.txtTotAmt.setText(myapp.getPriFormat(item.tot_amt));

		// Both branches set a colour because rows are recycled; without the else, a row that once
		// showed a negative quantity would stay red. A quantity of -2 colours quantity and total
		// red, while 0 or more gives grey.
		if ( item.qnt < 0 ) {
			holder.txtQnt.setTextColor(Color.RED) ;
			holder.txtTotAmt.setTextColor(Color.RED) ;
		} else {
			holder.txtQnt.setTextColor(Color.GRAY) ;
			holder.txtTotAmt.setTextColor(Color.GRAY) ;
		}

		// The discount colour is decided on its own, so a row can have a red discount next to a
		// grey quantity.
		if ( item.dc < 0 ) {
			holder.txtDc.setTextColor(Color.RED) ;
		} else {
			holder.txtDc.setTextColor(Color.GRAY) ;
		}

		return v;
	}

}
