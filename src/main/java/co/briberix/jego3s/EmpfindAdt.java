/*
 * Binds the list owned by EmpFindAct to list rows, each showing an employee code and name. It
 * keeps the caller's list object itself, so rows refilled by the activity show up after
 * notifyDataSetChanged. getView reuses recycled rows through a ViewHolder kept in each row's tag.
 */
package co.briberix.jego3s;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import co.briberix.jego3s.Data.EmployeesData;

import java.util.ArrayList;

public class EmpfindAdt extends BaseAdapter {
	private ArrayList<EmpFindAct.empdata> arrayList;
	private LayoutInflater mInflater;
	private EmployeesData empData;
	private Context mContext;

	public EmpfindAdt(EmpFindAct mContext, ArrayList<EmpFindAct.empdata> arrayList) {
		this.arrayList = arrayList;
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, since the rows carry no numeric key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated only when the ListView has none to recycle. Passing the parent
		// with false applies its layout params without attaching the row, which the ListView does
		// itself.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.empfindadtlayout,
					parent, false);
			holder = new ViewHolder();
			holder.TextViewCode = (TextView) convertView.findViewById(R.id.TextViewCode);
			holder.TextViewName = (TextView) convertView.findViewById(R.id.TextViewName);
			convertView.setTag(holder);

		} else {		
			holder = (ViewHolder) convertView.getTag();
		}
		

		EmpFindAct.empdata item = arrayList.get(position);
		
		holder.TextViewCode.setText(item.code);
		holder.TextViewName.setText(item.name);

		return convertView;
	}

	private class ViewHolder {
		TextView TextViewCode;
		TextView TextViewName;
	}
}
