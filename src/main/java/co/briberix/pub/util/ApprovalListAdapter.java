/*
 * Binds ApprovalListItem rows to a list layout, filling five text views per row from the item's
 * getters; the trade number and code are not shown.
 */
package co.briberix.pub.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.briberix.jego3s.R;

import java.util.List;

/**
 * 카드 승인내역 목록 어댑터. 한 줄에 번호, 거래구분, 승인일시, 승인번호, 금액을 보인다.
 */
public class ApprovalListAdapter extends ArrayAdapter<ApprovalListItem> {
	/**
	 * Kept here because getView inflates the row itself instead of using ArrayAdapter's default
	 * binding.
	 */
	private final int mLayoutID;

	public ApprovalListAdapter(Context context, int layout, List<ApprovalListItem> list) {
		super(context, layout, list);
		mLayoutID = layout;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Recycled rows keep their views, and all five texts are reset below for the new item.
			v = LayoutInflater.from(getContext()).inflate(mLayoutID, parent, false);
		}

		ApprovalListItem item = getItem(pos);
		((TextView) v.findViewById(R.id.approval_item_no)).setText(item.getNo());
		((TextView) v.findViewById(R.id.approval_item_trade_type)).setText(item.getTradeType());
		((TextView) v.findViewById(R.id.approval_item_auth_date)).setText(item.getAuthDate());
		((TextView) v.findViewById(R.id.approval_item_auth_number)).setText(item.getAuthNumber());
		((TextView) v.findViewById(R.id.approval_item_auth_sum)).setText(item.getAuthSum());

		return v;
	}
}
