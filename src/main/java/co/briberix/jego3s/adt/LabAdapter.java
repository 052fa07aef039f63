/*
 * Adapts a list of SettingData rows for a list view. Each row shows header, body and location
 * text, plus a checkbox that the row's flags hide or show and tick. Views are recycled through a
 * ViewHolder stored as the view's tag.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import co.briberix.jego3s.Data.SettingData;
import co.briberix.jego3s.LabActivity;
import co.briberix.jego3s.R;

import java.util.ArrayList;

public class LabAdapter extends BaseAdapter {
	/**
	 * The list is held by reference, so changes made to it elsewhere appear after
	 * notifyDataSetChanged. getCount and getItemId follow its current size and index.
	 */
	public ArrayList<SettingData> list;
	private LayoutInflater mInflater;
	private LabActivity labActivity;

	public LabAdapter(ArrayList<SettingData> list, LabActivity labActivity) {
		this.list = list;
		this.labActivity = labActivity;
		mInflater = (LayoutInflater) labActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the ID, so IDs change if the list is reordered.
		return position;
	}

	public class ViewHolder {
		TextView TextViewHeader;
		TextView TextViewBody;
		TextView TextViewLocation;
		CheckBox CheckBoxState;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the row layout's parameters but
			// leaves adding the view to the list.
			convertView = mInflater.inflate(R.layout.labadapterlayout, parent,
					false);
			viewHolder = new ViewHolder();
			viewHolder.TextViewHeader = (TextView) convertView
					.findViewById(R.id.TextViewTitle);
			viewHolder.TextViewBody = (TextView) convertView
					.findViewById(R.id.TextViewBody);
			viewHolder.TextViewLocation = (TextView) convertView
					.findViewById(R.id.TextViewLocation);
			viewHolder.CheckBoxState = (CheckBox) convertView
					.findViewById(R.id.CheckBoxState);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final SettingData settingData = list.get(position);

		// A null entry leaves a recycled view showing the previous row's texts and checkbox state.
		if (settingData != null) {
			viewHolder.TextViewHeader.setText(settingData.Header);
			viewHolder.TextViewBody.setText(settingData.Body);
			viewHolder.TextViewLocation.setText(settingData.Location);
			// Visibility is set in both branches, and the checked state is set either way, because
			// a recycled view keeps whatever state the last row gave it.
			if (settingData.isUsedChecked == false)
				viewHolder.CheckBoxState.setVisibility(View.GONE);
			else {
				viewHolder.CheckBoxState.setVisibility(View.VISIBLE);
				if (settingData.isCheckValue == true)
					viewHolder.CheckBoxState.setChecked(true);
				else
					viewHolder.CheckBoxState.setChecked(false);
			}
		}

		return convertView;
	}
}
