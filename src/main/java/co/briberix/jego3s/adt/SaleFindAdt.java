/*
 * Binds a list of SaleFindItem search results to rows of a caller-supplied layout. Each row shows
 * date, store name, product name with spec, deal number, quantity, return quantity, price and
 * total. getView inflates a row only when no recycled view is offered, and caches the child views
 * in a ViewHolder stored as the view's tag. Rows are tinted in alternating colours. Quantities and
 * money are formatted through the shared MyApp instance, and the name is joined by BizRule.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.biz.BizRule;

import java.util.ArrayList;

public class SaleFindAdt extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Keeps the caller's list itself, not a copy, so getCount and getView always read its current
	 * contents.
	 */
	private ArrayList<SaleFindItem> mArrList; // 원본
	private int mLayoutID;

	private MyApp myapp;

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row, not on every
	 * bind.
	 */
	private class ViewHolder {
		TextView txtDealdate;
		TextView txtScodeName;
		TextView txtPName;
		TextView txtDealNum;
		TextView txtQty;
		TextView txtRQty; // 반품수량
		TextView txtPrice;
		TextView txtTotal;

		LinearLayout mainLine1;
		LinearLayout mainLine2;
	}

	public SaleFindAdt(Context context, int layout,
			ArrayList<SaleFindItem> arr, MyApp myapp) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mArrList = arr;
		mLayoutID = layout;
	
		this.myapp = myapp;
	}

	public int getCount() {
		// The list passed to the constructor must not be null, because size() is called on it
		// unchecked.
		return mArrList.size();
	}

	public Object getItem(int position) {
		return mArrList.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the item id, so ids are not stable if the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// attachToRoot is false because the list view attaches the returned row itself.
			// Passing parent still lets the layout's root parameters apply.
			convertView = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();

			holder.txtDealdate = (TextView) convertView
					.findViewById(R.id.sale_date);
			holder.txtScodeName = (TextView) convertView
					.findViewById(R.id.sale_scode_name);
			holder.txtPName = (TextView) convertView
					.findViewById(R.id.sale_pname);
			holder.txtDealNum = (TextView) convertView
					.findViewById(R.id.sale_delenum);
			holder.txtQty = (TextView) convertView.findViewById(R.id.sale_qty);
			holder.txtRQty = (TextView) convertView
					.findViewById(R.id.sale_rqty);
			holder.txtPrice = (TextView) convertView
					.findViewById(R.id.sale_price);
			holder.txtTotal = (TextView) convertView
					.findViewById(R.id.sale_total);

			holder.mainLine1 = (LinearLayout) convertView.findViewById(R.id.main_line1);
			holder.mainLine2 = (LinearLayout) convertView.findViewById(R.id.main_line2);

			// Storing the holder as the tag is what lets the else branch recover it when the view
			// is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SaleFindItem items = mArrList.get(position);

		// 짝수 행은 배경색으로 구분
		if((position + 1) % 2 == 0)
		{
			// With 0-based positions, position 1 gives (1+1)%2 == 0 and is tinted grey, while
			// position 0 gives 1 and is transparent. So the second, fourth and later rows on
			// screen are shaded.
			holder.mainLine1.setBackgroundColor(0xFFEAEAEA);
			holder.mainLine2.setBackgroundColor(0xFFEAEAEA);
		}
		else
		{
			// Both branches set a colour because a recycled row still carries the background from
			// its previous position.
			holder.mainLine1.setBackgroundColor(0x00000000);
			holder.mainLine2.setBackgroundColor(0x00000000);
		}

		// The return-quantity text is painted red on every bind, so that colour is the same for
		// new and recycled rows.
		holder.txtRQty.setTextColor(Color.RED);
		holder.txtDealdate.setText(items.dealDate);
		holder.txtScodeName.setText(items.storename);
		// Name and spec go through the same BizRule.joinPNameNorm used by SaleEditMainItem, so
		// both show identical product text.
		holder.txtPName.setText(BizRule.joinPNameNorm(items.prodName, items.prodNorm));
		holder.txtDealNum.setText(items.dealnum);

		holder.txtQty.setText(myapp.getQntFormat(items.qnt));
		holder.txtRQty.setText(myapp.getQntFormat(items.rqnt));
		holder.txtPrice.setText(myapp.getWonFormat(items.price));
		holder.txtTotal.setText(myapp.getWonFormat(items.total));

		return convertView;
	}
	
	/**
	 * A non-static inner class, so constructing an item needs an enclosing SaleFindAdt instance.
	 */
	public class SaleFindItem {

		// 일련번호(mid)
		public String prodCode = null;
		// 바코드
		public String prodCode1 = null;
		// 업체바코드
		public String prodCode2 = null;
		// 거래처 바코드
		public String prodBCode = null;

		// 품목 이름
		public String prodName = null;
		// 규격명
		public String prodNorm = null;
		// 주문 일자
		public String dealDate = null;
		// 주문(공급) 현지점 이름
		public String storename = null;
		// 주문 번호
		public String dealnum = null;
		// qnt
		public double qnt = 0d;
		// rqnt
		public double rqnt = 0d;
		// boxqty
		public double boxqty = 0d;
		// pceqty
		public double pceqty = 0d;
		// sup_amt
		public double sup_amt = 0d;
		// vat
		public double vat = 0d;
		// dc
		public double dc = 0d;

		/*
		 * 과세구분
		 * 
		 * 1/별도 2/포함 (기존만 사용) 추후 필요하면 추가 3/면세 4/-0- ... 11/영세 12/-0-
		 * 13/별도(0%) 14/포함(0%) 15/별도(부가세면세) 14/포함(부가세면세)
		 */
		public int tax_type = 0;
		// 가격
		public double price = 0d;
		// 합계
		public double total = 0d;

		// mid
		public String midx = null;
		public String seq = null;
		
		public String udi = null;
		
		public double udiqty = 0d;
		
		// 비고
		public String remarks = "";
		
		// 주문(공급) 현지점 코드
		public int scode;
		
		// 생성자
		public SaleFindItem(String prodCode, String prodCode1,
				String prodCode2, String prodBCode, String pName,
				String prodNorm, String dealDate, String storename,
				int scode, String dealnum, double qnt, double rqnt, double boxqty, double pceqty, double sup_amt, double vat, double dc, int tax_type, double price, double total, String midx, String seq, String udi, double udiqty, String remarks) {

			// The pName argument fills prodName. scode comes right after storename in the argument
			// list, not at the end.
			this.prodCode = prodCode;
			this.prodCode1 = prodCode1;
			this.prodCode2 = prodCode2;
			this.prodBCode = prodBCode;
			this.prodName = pName;
			this.prodNorm = prodNorm;
			this.dealDate = dealDate;
			this.storename = storename;
			this.scode = scode;
			this.dealnum = dealnum;
			this.qnt = qnt;
			this.rqnt = rqnt;
			this.boxqty = boxqty;
			this.pceqty = pceqty;
			this.sup_amt = sup_amt;
			this.vat = vat;
			this.dc = dc;
			this.tax_type = tax_type;
			this.price = price;
			this.total = total;
			this.midx = midx;
			this.seq = seq;
			this.udi = udi;
			this.udiqty = udiqty;
			this.remarks = remarks;
		}
	}
}
