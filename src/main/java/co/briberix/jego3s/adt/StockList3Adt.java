/*
 * Binds stock rows into list rows, each row showing opening, incoming, outgoing and current
 * quantities. Each row view is inflated once and reused, with its text views cached in a holder
 * kept in the view's tag. The product code column is picked per row from a shared-preference
 * setting that is read on every bind. Quantities are formatted by the app object. The list passed
 * in is kept by reference, so callers edit that same list and then refresh the adapter.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class StockList3Adt extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private int mLayoutID;

    private SharedPreferences mSharePref;
   
	private ArrayList<StockList3Item> mArrList;
	
	private MyApp myapp;
	
	/**
	 * Plain row model with public mutable fields; the constructor only copies its arguments, and
	 * all quantities are doubles so fractional stock can be shown.
	 */
	public class StockList3Item {
		public int    		  pCode = 0;      // 아이템 PK
		public String		  prodCode = null;
		public String		  prodCode2 = null;
		public String         prodBCode = null;
		public String 		  prodName = null;
		public String         prodNorm = null;
		public double         preQnt = 0;	 //전기재고
		public double         inQnt = 0;	 //입고
		public double		  outQnt = 0;	 //출고
		public double		  curQnt = 0;	 //현재고
		public double		  prodBuyprice = 0; //매입단가

		public StockList3Item(
				int pCode,
                String prodCode,
                String prodCode2,
                String prodBCode,
				String prodName,
				String prodNorm,
				double preQnt,
				double inQnt,
				double outQnt,
				double curQnt,
                double prodBuyprice
				)
		{
			this.pCode = pCode;
			this.prodCode = prodCode;
			this.prodCode2 = prodCode2;
			this.prodBCode = prodBCode;
			this.prodName = prodName;
			this.prodNorm = prodNorm;
			this.preQnt = preQnt;
			this.inQnt = inQnt;
			this.outQnt = outQnt;
			this.curQnt = curQnt;
            this.prodBuyprice = prodBuyprice;
		}}
	
	private class ViewHolder {
		TextView txtPCode;
		TextView txtPName;
		TextView txtPNorm;
		TextView txtPreQnt;
		TextView txtInQnt;
		TextView txtOutQnt;
		TextView txtCurQnt;}

    //생성자
	public StockList3Adt (Context context, int layoutID, ArrayList<StockList3Item> arr, MyApp myapp) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arr;
		mLayoutID = layoutID;
		this.myapp = myapp;
        // The application context is used here, so the preferences do not depend on the lifetime
        // of the context passed in.
        mSharePref = PreferenceManager.getDefaultSharedPreferences(myapp.getApplicationContext());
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
		// The id is the position, not pCode, so ids change whenever the list is reordered or
		// filtered.
		return position;
	}
	
	@Override
	public View getView(int position, View itemLayout, ViewGroup parent) {
		View v = itemLayout;
		ViewHolder holder;
		
		// A null view means nothing can be reused. The row is inflated against the parent without
		// attaching, because the ListView attaches rows itself. The holder is then stored in the
		// tag so a later reuse can skip the findViewById calls.
		if (itemLayout == null) {
			v = mInflater.inflate(mLayoutID, parent, false);
			holder = new ViewHolder();
			holder.txtPCode = v.findViewById(R.id.item_prod_code);
			holder.txtPName = v.findViewById(R.id.item_prod_name);
			holder.txtPNorm = v.findViewById(R.id.item_prod_norm);
			holder.txtPreQnt = v.findViewById(R.id.item_preqnt);
			holder.txtInQnt = v.findViewById(R.id.item_inqnt);
			holder.txtOutQnt = v.findViewById(R.id.item_outqnt);
			holder.txtCurQnt = v.findViewById(R.id.item_curqnt);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

        StockList3Item item = mArrList.get(position);

        // This is read on every bind, so a changed setting shows on the next redraw without
        // rebuilding the adapter. When the key is missing it defaults to "code1", which shows
        // prodCode.
        String pcodeDispType = mSharePref.getString("pcode_disp_type", "code1");

        // falls back to the display type value itself when it matches none of the known types
        String pcode = pcodeDispType;
        if(pcodeDispType.equals("code1")) {
            pcode = item.prodCode;
        }
        else if (pcodeDispType.equals("code2")) {
            pcode = item.prodCode2;
        }
        else if (pcodeDispType.equals("pce_bcode1")) {
            pcode = item.prodBCode;
        }

        holder.txtPCode.setText(pcode);
        holder.txtPName.setText(item.prodName);
        holder.txtPNorm.setText(item.prodNorm);
        holder.txtPreQnt.setText(myapp.getQntFormat(item.preQnt));
        // Incoming and outgoing use the two-argument overload with true, while opening and current
        // stock use the one-argument form, so the two pairs may be formatted differently.
        holder.txtInQnt.setText(myapp.getQntFormat(item.inQnt, true));
        holder.txtOutQnt.setText(myapp.getQntFormat(item.outQnt, true));
        holder.txtCurQnt.setText(myapp.getQntFormat(item.curQnt));

		return v;
	}}
