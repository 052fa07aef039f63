/*
 * Adapts MisuReportItem rows for a list. Each row shows three names and nine figures: the
 * receivable and sum fields are formatted by MyApp.getPriFormat, the day fields by getQntFormat,
 * and the two rates by a local DecimalFormat followed by a percent sign. getView inflates the
 * caller-supplied layout, caches its twelve TextViews in a ViewHolder on the view's tag, then
 * fills them and colors each figure red when negative and gray otherwise.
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
import co.briberix.pub.util.MjHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MisuReportAdt extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference, not copied, so getCount and getView read the caller's list as
	 * it currently stands.
	 */
	private ArrayList<MisuReportItem> mArrList;

	/**
	 * The layout must contain every item_misu_ view ID looked up in getView. Otherwise
	 * findViewById returns null for that holder field and its setText throws.
	 */
	private int mLayoutID;
	private MyApp myapp;

	/**
	 * A non-static inner class, so creating one needs an enclosing adapter instance, as in
	 * adapter.new MisuReportItem(...).
	 */
	public class MisuReportItem {
		public int ocode = 0;
		public String oname = null;// 거래처명
		public String agency_name = null;// 대리점명
		public String comp_name = null;// 회사명
		public double cur_recvbl = 0;// 미수금액
		public double s_total_1 = 0;// 당월 매출합계
		public double r_total_1 = 0;// 당월 교환합계
		public double t_rate_1 = 0;// 당월 교환비율
		public double t_day_1 = 0;// 납품후경과일
		public double s_total_3 = 0;// 3개월 매출합계
		public double r_total_3 = 0;// 3개월 교환합계
		public double t_rate_3 = 0;// 3개월 교환비율
		public double t_day_3 = 0;// 납품후경과일

		/**
		 * Copies all thirteen arguments straight into the public fields, with no checks.
		 */
		public MisuReportItem(int ocode, String oname, String agency_name,
				String comp_name, double cur_recvbl, double s_total_1,
				double r_total_1, double t_rate_1, double t_day_1,
				double s_total_3, double r_total_3, double t_rate_3,
				double t_day_3) {

			this.ocode = ocode;
			this.oname = oname;
			this.agency_name = agency_name;
			this.comp_name = comp_name;
			this.cur_recvbl = cur_recvbl;
			this.s_total_1 = s_total_1;
			this.r_total_1 = r_total_1;
			this.t_rate_1 = t_rate_1;
			this.t_day_1 = t_day_1;
			this.s_total_3 = s_total_3;
			this.r_total_3 = r_total_3;
			this.t_rate_3 = t_rate_3;
			this.t_day_3 = t_day_3;
		}

		public String getAgency_name() {
			return agency_name;
		}

	}

	public MisuReportAdt(Context context, int layout, ArrayList<MisuReportItem> arr, MyApp myapp) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mArrList = arr;

		mLayoutID = layout;

		this.myapp = myapp;
	}

	// 슬롯의 개수를 지정한다. 보통 ArrayList의 개수를 반환한다.
	@Override
	public int getCount() {
		return mArrList.size();
	}

	// 각 슬롯에 보여지는 데이터를 반환한다.
	@Override
	public Object getItem(int position) {
		return mArrList.get(position);
	}

	// 각 아이템에 대한 ID값은 position에 해당되는 값을 반환한다.
	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView txtOName;
		TextView txtAgency_name;
		TextView txtComp_name;
		TextView txtCur_recvbl;
		TextView txts_total_1;
		TextView txtr_total_1;
		TextView txtt_rate_1;
		TextView txtt_day_1;
		TextView txts_total_3;
		TextView txtr_total_3;
		TextView txtt_rate_3;
		TextView txtt_day_3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// 재사용할 뷰가 없으면 convertView가 null인 상태로 들어 옴
		if (convertView == null) {
			// view가 null일 경우 커스텀 레이아웃을 얻어와 셋팅
			convertView = mInflater.inflate(mLayoutID, parent, false);

			// holder 생성
			holder = new ViewHolder();

			holder.txtOName = (TextView) convertView
					.findViewById(R.id.item_misu_oname);
			holder.txtAgency_name = (TextView) convertView
					.findViewById(R.id.item_misu_agencyname);
			holder.txtComp_name = (TextView) convertView
					.findViewById(R.id.item_misu_cname);
			holder.txtCur_recvbl = (TextView) convertView
					.findViewById(R.id.item_misu_cur_recvbl);
			holder.txts_total_1 = (TextView) convertView
					.findViewById(R.id.item_misu_s_total_1);
			holder.txtr_total_1 = (TextView) convertView
					.findViewById(R.id.item_misu_r_total_1);
			holder.txtt_rate_1 = (TextView) convertView
					.findViewById(R.id.item_misu_t_rate_1);
			holder.txtt_day_1 = (TextView) convertView
					.findViewById(R.id.item_misu_t_day_1);
			holder.txts_total_3 = (TextView) convertView
					.findViewById(R.id.item_misu_s_total_3);
			holder.txtr_total_3 = (TextView) convertView
					.findViewById(R.id.item_misu_r_total_3);
			holder.txtt_rate_3 = (TextView) convertView
					.findViewById(R.id.item_misu_t_rate_3);
			holder.txtt_day_3 = (TextView) convertView
					.findViewById(R.id.item_misu_t_day_3);

			// 뷰의 태그에 뷰홀더 객체를 넣어 놓는다.
			convertView.setTag(holder);
		} else {
			// 재사용되는 convertView의 뷰홀더를 그대로 사용한다.
			holder = (ViewHolder) convertView.getTag();
		}

		// 데이터 셋팅
		MisuReportItem item = mArrList.get(position);

		// Entries must be non-null, because fields are read without a check and a null entry
		// throws NullPointerException. ocode is stored on the item but not shown in any row view.
		holder.txtOName.setText(item.oname);
		holder.txtAgency_name.setText(item.agency_name);
		holder.txtComp_name.setText(item.comp_name);
		holder.txtCur_recvbl.setText(myapp.getPriFormat(item.cur_recvbl));
		holder.txts_total_1.setText(myapp.getPriFormat(item.s_total_1));
		holder.txtr_total_1.setText(myapp.getPriFormat(item.r_total_1));

		// The condition 1 > 0 is always true, so "." plus MjHelper.strDup(1, "0") is always
		// appended to "#,##0". The format is rebuilt on every call and serves both rate fields.
		DecimalFormat df = new DecimalFormat(
				"#,##0" + (1 > 0 ? "." + MjHelper.strDup(1, "0") : ""));
		// The percent sign is appended as plain text, so the rate is shown as stored. A % inside a
		// DecimalFormat pattern would instead multiply it by 100.
		holder.txtt_rate_1.setText(df.format(item.t_rate_1) + "%");
		holder.txtt_day_1.setText(myapp.getQntFormat(item.t_day_1));
		holder.txts_total_3.setText(myapp.getPriFormat(item.s_total_3));
		holder.txtr_total_3.setText(myapp.getPriFormat(item.r_total_3));
		holder.txtt_rate_3.setText(df.format(item.t_rate_3) + "%");
		holder.txtt_day_3.setText(myapp.getQntFormat(item.t_day_3));

		// Every figure sets its color in both branches, because a recycled view keeps the last
		// row's color. Zero is not negative, so cur_recvbl of -500 shows red while 0 shows gray.
		if (item.cur_recvbl < 0)
			holder.txtCur_recvbl.setTextColor(Color.RED);
		else
			holder.txtCur_recvbl.setTextColor(Color.GRAY);

		if (item.s_total_1 < 0)
			holder.txts_total_1.setTextColor(Color.RED);
		else
			holder.txts_total_1.setTextColor(Color.GRAY);

		if (item.r_total_1 < 0)
			holder.txtr_total_1.setTextColor(Color.RED);
		else
			holder.txtr_total_1.setTextColor(Color.GRAY);

		if (item.t_rate_1 < 0)
			holder.txtt_rate_1.setTextColor(Color.RED);
		else
			holder.txtt_rate_1.setTextColor(Color.GRAY);

		if (item.t_day_1 < 0)
			holder.txtt_day_1.setTextColor(Color.RED);
		else
			holder.txtt_day_1.setTextColor(Color.GRAY);

		if (item.s_total_3 < 0)
			holder.txts_total_3.setTextColor(Color.RED);
		else
			holder.txts_total_3.setTextColor(Color.GRAY);

		if (item.r_total_3 < 0)
			holder.txtr_total_3.setTextColor(Color.RED);
		else
			holder.txtr_total_3.setTextColor(Color.GRAY);

		if (item.t_rate_3 < 0)
			holder.txtt_rate_3.setTextColor(Color.RED);
		else
			holder.txtt_rate_3.setTextColor(Color.GRAY);

		if (item.t_day_3 < 0)
			holder.txtt_day_3.setTextColor(Color.RED);
		else
			holder.txtt_day_3.setTextColor(Color.GRAY);

		return convertView;
	}

}
