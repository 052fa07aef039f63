/*
 * Shows collection records as rows of type name, amount, discount and note, reusing rows through a
 * ViewHolder in the view tag. Each RecvListItem turns its type code into a type name once, at
 * construction, through BizCodes, and the adapter only reads that stored name. Other item fields
 * such as fee, total, points and dates are carried but not drawn here.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.biz.BizCodes;

import java.util.ArrayList;

/**
 * [ClassName] : RecvListAdt.java [Content] 회계 수금데이터를 가지고 있는 리스트의 어댑터
 */
public class RecvListAdt extends BaseAdapter {

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ArrayList<RecvListItem> mArrList = null;
	private int mLayoutID;
	private MyApp myapp;

	public RecvListAdt(Context context, int layout,
			ArrayList<RecvListItem> arrList, MyApp mapp) {
		super();
		this.mContext = context;
		this.mInflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mArrList = arrList;
		this.mLayoutID = layout;
		this.myapp = mapp ;
	}

	/**
	 * Inner, non-static class: creating one needs an enclosing RecvListAdt instance.
	 */
	public class RecvListItem implements Cloneable {
		public int nidx;
		public int typeCode;
		public String typeName;
		public String subcode;
		public double amount;
		public double dc;
		public double fee;
		public double total;
		public String dealdate;
		public String dealListNo;
		public String bigo;

		public double savepoint;
		public double usepoint;
		public String submemo ;

		public RecvListItem(int n, int type, String code, double amt, double dc,
				double fee, double tot, String dealNo, String bigo, double spoint, double upoint, String smemo,
				String dealdate) {
			this.nidx = n;
			this.typeCode = type;
			// The name is fixed here; assigning typeCode later does not update typeName.
			this.typeName = BizCodes.getNameRecvType(type);
			this.subcode = code;
			this.amount = amt;
			this.dc = dc ;
			this.fee = fee;
			this.total = tot;
			this.dealListNo = dealNo;
			this.bigo = bigo;

			this.savepoint = spoint;
			this.usepoint = upoint;

			this.submemo = smemo ;
			this.dealdate = dealdate;
		}

		@Override
		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	@Override
	public int getCount() {
		return mArrList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mArrList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	private class ViewHolder {
		public TextView txtTypeName;
		public TextView txtAmount;
		public TextView txtDC ;
		public TextView txtBigo;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		View v = convertView;
		// Views are looked up only for new rows; recycled rows take the holder from their tag.
		if (v == null) {
			v = mInflater.inflate(mLayoutID, parent, false);

			// ArrayList 값을 텍스트뷰에 적용

			holder = new ViewHolder();

			holder.txtTypeName = (TextView) v.findViewById(R.id.item_recv_typename);
			holder.txtAmount = (TextView) v.findViewById(R.id.item_recv_amount);
			holder.txtDC = (TextView) v.findViewById(R.id.item_recv_dc);
			holder.txtBigo = (TextView) v.findViewById(R.id.item_recv_bigo);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		// Amount and discount are shown in the won format.
		RecvListItem item = mArrList.get(pos);

		holder.txtTypeName.setText(item.typeName);
		holder.txtAmount.setText( myapp.getWonFormat(item.amount));
		holder.txtDC.setText( myapp.getWonFormat(item.dc));
		holder.txtBigo.setText(item.bigo);

		return v;
	}
}
