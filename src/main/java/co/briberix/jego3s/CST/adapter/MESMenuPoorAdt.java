/*
 * Shows a list of defect entries, one row per MESMenuPoorItem, with the defect name and its bad
 * quantity. getView inflates the constructor's row layout only when no recycled view is given. It
 * caches the row's two TextViews in a ViewHolder tag, then fills them from the item at that
 * position.
 */
package co.briberix.jego3s.CST.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class MESMenuPoorAdt extends BaseAdapter {
	/**
	 * Held by reference, so edits the caller makes to this list show up once the caller notifies
	 * the adapter.
	 */
	private ArrayList<MESMenuPoorItem> mArrList;
	private LayoutInflater mInflater;
	private Context mContext;
	private int mLayoutID = 0;
	private boolean mIsPlanMode;
	private MyApp myapp;

	/**
	 * alayoutid must name a layout that holds item_mes_customer and item_mes_outqty, since getView
	 * looks up both ids.
	 */
	public MESMenuPoorAdt(Context aContext,int alayoutid,ArrayList<MESMenuPoorItem> aArrayList, MyApp myapp) {
		mContext = aContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = aArrayList;
		mLayoutID = alayoutid;
		this.myapp = myapp;
	}

	/* 아이템 개수를 얻어오기 위한 함수. */
	public int getCount() {
		return mArrList.size();
	}

	/* 아이템 데이터 얻어오기 위한 함수. */
	public Object getItem(int position) {
		return mArrList.get(position);
	}

	/* 아이템 position의 ID값 얻어오기 위한 함수. */
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row slot, not the item.
		return position;
	}

	/* Adapter가 가지고 있는 Data의 Count 만큼 호출됨, 각 호출시마다 getView()의 converView값은 재활용되서 들어옴 */
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if(convertView==null){
			convertView = mInflater.inflate(mLayoutID,parent,false);

			holder = new ViewHolder();

			holder.txtPoorName = (TextView) convertView.findViewById(R.id.item_mes_customer);
			holder.txtOutQty = (TextView) convertView.findViewById(R.id.item_mes_outqty);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		MESMenuPoorItem mitem = mArrList.get(position);

		holder.txtPoorName.setText(mitem.poorname);
		// The row shows badqty, not qty, formatted through the app's quantity formatter.
		holder.txtOutQty.setText(myapp.getQntFormat(mitem.badqty));
		return convertView;
	}

	private class ViewHolder {
		TextView txtPoorName,txtOutQty;
	}
}
