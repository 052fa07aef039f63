/*
 * Binds purchase order detail rows (WMS_Buy_ord_d) into a list for CheckBuyOrdActivity, laid out
 * by activityType. getView inflates a row only once and wires listeners that read holder.position,
 * then on every bind refills the texts, the locked-state cover, field visibility and, in "load"
 * mode, storehouse and rack pickers. Picker choices are written straight into the list items'
 * scode and rcode fields. Finishing or cancelling a check is handed back to the activity by
 * position. UpdateRackList builds each holder's own rack choices from myapp.getRack().
 */
package co.briberix.jego3s.wms.Adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.wms.Activity.CheckBuyOrdActivity;
import co.briberix.jego3s.wms.Data.Rack;
import co.briberix.jego3s.wms.Data.WMS_Buy_ord_d;
import co.briberix.pub.util.ViewUtil;

import java.util.ArrayList;

public class CheckBuyOrdAdapter extends BaseAdapter {
	public MyApp myapp;
	public CheckBuyOrdActivity checkBuyOrdActivity;
	/**
	 * Held by reference, so the scode and rcode the pickers write land in the caller's items.
	 * getCount and getItem index it directly, and getItemId returns the position itself as the id.
	 */
	public ArrayList<WMS_Buy_ord_d> mListordDetail;
	private LayoutInflater mInflater;
	/**
	 * "check" hides the storehouse and rack rows, and any other value shows them. Only "load" gets
	 * the partial-load label, the check-quantity text and the picker listeners; every other value
	 * gets the partial-check label.
	 */
	private String activityType;

	public CheckBuyOrdAdapter(CheckBuyOrdActivity checkBuyOrdActivity, MyApp myapp, ArrayList<WMS_Buy_ord_d> mListordDetail, String activityType) {
		this.myapp = myapp;
		this.mListordDetail = mListordDetail;
		this.checkBuyOrdActivity = checkBuyOrdActivity;
		this.activityType = activityType;
		mInflater = (LayoutInflater) checkBuyOrdActivity .getSystemService(checkBuyOrdActivity.LAYOUT_INFLATER_SERVICE);
	}
	public int getCount() {
		return mListordDetail.size();
	}

	public Object getItem(int position) {
		return mListordDetail.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflation and listener wiring happen only when convertView is null. A recycled row reuses
	 * its holder and those listeners, so holder.position is reset on every bind to point them at
	 * the new item.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.checkbuyordadapterlayout, parent, false);
			holder = new ViewHolder();
			holder.TextViewBoxQty = (TextView) convertView.findViewById(R.id.TextViewBoxQty);
			holder.TextViewpceQty = (TextView) convertView.findViewById(R.id.TextViewpceQty);
			holder.TextViewTotalQty = (TextView) convertView.findViewById(R.id.TextViewTotalQty);
			holder.EditTextCheckQty = (EditText) convertView.findViewById(R.id.EditTextCheckQty);
			holder.TextViewPname = (TextView) convertView.findViewById(R.id.TextViewPname);
			holder.TextViewBarcode = (TextView) convertView.findViewById(R.id.TextViewBarcode);
			holder.RelativeLayoutCorver = (RelativeLayout) convertView.findViewById(R.id.RelativeLayoutCorver);
			holder.EditTextCheckBoxQty = (EditText) convertView.findViewById(R.id.EditTextCheckBoxQty);
			holder.TextViewState = (TextView) convertView.findViewById(R.id.TextViewState);
			holder.LinearLayoutBoxQty = (LinearLayout) convertView.findViewById(R.id.LinearLayoutBoxQty);
			holder.LinearLayoutCheckLoadQty = (LinearLayout) convertView.findViewById(R.id.LinearLayoutCheckLoadQty);
			holder.LinearLayoutPceQty = (LinearLayout) convertView.findViewById(R.id.LinearLayoutPceQty);
			holder.EditTextCheckLoadQty = (EditText) convertView.findViewById(R.id.EditTextCheckLoadQty);
			holder.LinearLayoutStoreHouse = (LinearLayout) convertView.findViewById(R.id.LinearLayoutStoreHouse);
			holder.SpinnerStoreHouse = (EditText) convertView.findViewById(R.id.SpinnerStoreHouse);
			holder.LinearLayoutRack = (LinearLayout) convertView.findViewById(R.id.LinearLayoutRack);
			holder.SpinnerRack = (EditText) convertView.findViewById(R.id.SpinnerRack);
			holder.TextViewTotalCheckQty = (TextView) convertView.findViewById(R.id.TextViewTotalCheckQty);
			holder.ButtonFinish = (Button) convertView.findViewById(R.id.ButtonFinish);
			// Turning on touch-mode focus also makes the view focusable again, so the net effect
			// is a field that takes focus on touch; clearFocus drops any focus it held from
			// inflation.
			holder.EditTextCheckQty.setFocusable(false);
			holder.EditTextCheckQty.setFocusableInTouchMode(true);
			holder.EditTextCheckQty.clearFocus();
			holder.EditTextCheckQty.setTag(position);
			holder.EditTextCheckBoxQty.setFocusable(false);
			holder.EditTextCheckBoxQty.setFocusableInTouchMode(true);
			holder.EditTextCheckBoxQty.clearFocus();
			holder.EditTextCheckBoxQty.setTag(position);

			// A tap on the cover only explains why the row is locked: state 1 means checked and
			// state 2 means loaded. The cover is hidden for state 0, so those rows never reach
			// this listener.
			View.OnClickListener onClick = new View.OnClickListener() {
				public void onClick(View v) {
					if(mListordDetail.get(holder.position).check_state == 1)	{
						MJToast.Show(checkBuyOrdActivity, "검수된 내역은 수정할 수 없습니다.");
					}	else if(mListordDetail.get(holder.position).check_state == 2)	{
						MJToast.Show(checkBuyOrdActivity, "적재완료 된 상품은 수정하실 수 없습니다(테스트)" );
					}
				}
			};


			holder.RelativeLayoutCorver.setOnClickListener(onClick);
			// Offers to undo the check only for a checked row (state 1). pos is fixed at press
			// time, so the dialog still acts on that row if the holder is rebound before the user
			// confirms. Returning true consumes the press, so the tap toast does not also fire.
			View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					final int pos = holder.position;

					if(mListordDetail.get(pos).check_state == 1)	{
						final AlertDialog.Builder builder = new AlertDialog.Builder(checkBuyOrdActivity, R.style.Theme_Holo_Dialog_Alert);
						builder.setMessage("선택한 상품을 검수 취소하시겠습니까?")
								.setCancelable(false)
								.setPositiveButton("확인",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												checkBuyOrdActivity.CancelCheck(pos);
											}
										})
								.setNegativeButton("취소",
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id)	{
												dialog.cancel();

											}

										});
						final AlertDialog alert = builder.create();
						alert.show();
					}	else if(mListordDetail.get(pos).check_state == 2)	{
						MJToast.Show(checkBuyOrdActivity, "적재완료 된 상품은 수정하실 수 없습니다(테스트)" );
					}

					return true;
				}
			};

			holder.RelativeLayoutCorver.setOnLongClickListener(onLongClick);

			// Asks for confirmation with a message chosen by mode, then hands the captured
			// position to FinishCheckItem. Cancel only closes the dialog.
			View.OnClickListener ButtonOnClick = new View.OnClickListener() {
				public void onClick(View v) {
					final int pos = holder.position;
					String msg = activityType.equals("check") ? "선택한 상품을 검수 완료하시겠습니까?" : "선택한 상품을 적재 완료하시겠습니까?";
					final AlertDialog.Builder builder = new AlertDialog.Builder(checkBuyOrdActivity, R.style.Theme_Holo_Dialog_Alert);
					builder.setMessage(msg)
							.setCancelable(false)
							.setPositiveButton("확인",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											checkBuyOrdActivity.FinishCheckItem(pos);
										}
									})
							.setNegativeButton("취소",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id)	{
											dialog.cancel();
										}
									});
					final AlertDialog alert = builder.create();
					alert.show();

				}
			};

			holder.ButtonFinish.setOnClickListener(ButtonOnClick);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		WMS_Buy_ord_d WMSBuyOrdD = mListordDetail.get(position);
		if(WMSBuyOrdD != null) {

			// Example: pname "Milk" with pnorm "1L" shows "상품명(규격): Milk(1L)". With an empty or
			// null pnorm only the name is shown.
			if(TextUtils.isEmpty(WMSBuyOrdD.pnorm))
				holder.TextViewPname.setText("상품명: " + WMSBuyOrdD.pname);
			else holder.TextViewPname.setText("상품명(규격): " + WMSBuyOrdD.pname+"(" +WMSBuyOrdD.pnorm+")" );

			holder.TextViewTotalQty.setText("총수량: " + myapp.getQntFormat(WMSBuyOrdD.qty));
			holder.TextViewBoxQty.setText("박스: " + myapp.getQntFormat(WMSBuyOrdD.box_qty));
			holder.TextViewpceQty.setText("낱개: " + myapp.getQntFormat(WMSBuyOrdD.pce_qty));

			// The editable fields show the counted quantity and the checked box quantity. The
			// load-quantity field mirrors countqty but is hidden in both layouts.
			holder.EditTextCheckQty.setText(myapp.getQntFormat(WMSBuyOrdD.countqty));
			holder.EditTextCheckBoxQty.setText(myapp.getQntFormat(WMSBuyOrdD.check_boxqty));
			holder.EditTextCheckLoadQty.setText(myapp.getQntFormat(WMSBuyOrdD.countqty));

			if(activityType.equals("load")) {
				holder.TextViewTotalCheckQty.setTextColor(Color.parseColor("#0000FF"));
				holder.TextViewTotalCheckQty.setText("검수수량: "+myapp.getQntFormat(WMSBuyOrdD.checkqty));
			}
			// Runs before any state-dependent work so that a recycled field carries no text
			// watcher left from another row.
			clearWatcher(holder.EditTextCheckQty, 0);
			clearWatcher(holder.EditTextCheckBoxQty, 2);

			// In "check" mode a state-1 row shows a blue "검수완료" cover. In other modes the cover is
			// hidden for state 1, so checked rows stay editable for loading. State 2 shows a green
			// "적재완료" cover in any mode.
			if(WMSBuyOrdD.check_state != 0) {
				//상품 검수 상태 변경
				holder.RelativeLayoutCorver.setVisibility(View.VISIBLE);
				if(WMSBuyOrdD.check_state == 1) {
					if (activityType.equals("check")) {
						holder.TextViewState.setText("검수완료");
						holder.TextViewState.setTextColor(Color.parseColor("#0000FF"));
					} else	{
						holder.RelativeLayoutCorver.setVisibility(View.GONE);
					}
				} else if(WMSBuyOrdD.check_state == 2) {
					holder.TextViewState.setText("적재완료");
					holder.TextViewState.setTextColor(Color.parseColor("#00FF00"));
				}
			}	else	{
				holder.RelativeLayoutCorver.setVisibility(View.GONE);
			}

			holder.TextViewBarcode.setText(WMSBuyOrdD.pce_bcode1);

			if(activityType.equals("check"))
			{
				holder.LinearLayoutCheckLoadQty.setVisibility(View.GONE);
				holder.LinearLayoutStoreHouse.setVisibility(View.GONE);
				holder.LinearLayoutRack.setVisibility(View.GONE);
				holder.TextViewTotalCheckQty.setVisibility(View.GONE);
				holder.LinearLayoutPceQty.setVisibility(View.VISIBLE);
				holder.LinearLayoutBoxQty.setVisibility(View.VISIBLE);
			}
			else	{
				holder.LinearLayoutCheckLoadQty.setVisibility(View.GONE);
				holder.LinearLayoutStoreHouse.setVisibility(View.VISIBLE);
				holder.LinearLayoutRack.setVisibility(View.VISIBLE);
				holder.TextViewTotalCheckQty.setVisibility(View.GONE);
				holder.LinearLayoutPceQty.setVisibility(View.VISIBLE);
				holder.LinearLayoutBoxQty.setVisibility(View.VISIBLE);

			}

			if(activityType.equals("load"))		{
				holder.ButtonFinish.setText("부분적재완료");
			}	else	{
				holder.ButtonFinish.setText("부분검수완료");
			}

			// Storehouse code 1 shows myapp.getFirstStoHouses(); other codes are looked up in the
			// parallel code and name arrays. Example: codes {"1","4"}, names {"Main","East"},
			// scode 4 matches index 1 and shows "East". The loop does not stop at a match, so with
			// duplicate codes the last one wins.
			if(activityType.equals("load"))		{
				if(WMSBuyOrdD.scode == 1)
				{
					holder.SpinnerStoreHouse.setText(myapp.getFirstStoHouses());
					UpdateRackList(Integer.toString(WMSBuyOrdD.scode), holder, position);
				} else {
					String tmp = "";
					// Matching is by exact code. With no match the field is set to an empty
					// string.
					for(int i = 0 ; i < myapp.getStoHouseCode().length ; ++i)
					{
						if(myapp.getStoHouseCode()[i].equals(Integer.toString(WMSBuyOrdD.scode)))
							tmp = myapp.getStoHouses()[i];
					}
					holder.SpinnerStoreHouse.setText(tmp);
					UpdateRackList(Integer.toString(WMSBuyOrdD.scode), holder, position);
				}
				// Re-set on every bind, so it captures this bind's position. A pick stores the
				// chosen storehouse's numeric code in the row's scode.
				holder.SpinnerStoreHouse.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)	{
						final AlertDialog.Builder builder = new AlertDialog.Builder(checkBuyOrdActivity, R.style.Theme_Holo_Dialog_Alert);
						builder.setTitle(R.string.prompt_stohouse)
								.setSingleChoiceItems(myapp.getStoHouses(), ViewUtil.getEditTextCodeIndex(myapp, holder.SpinnerStoreHouse, myapp.getStoHouses()), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										AlertDialog alert = (AlertDialog) dialog;
										ListView lv = alert.getListView();
										Object o = lv.getAdapter().getItem(lv.getCheckedItemPosition());
										holder.SpinnerStoreHouse.setText(o.toString());
										mListordDetail.get(position).scode = Integer.parseInt(ViewUtil.getEditTextCodeString(myapp, holder.SpinnerStoreHouse, myapp.getStoHouses()));
										// The rack list is rebuilt for the new storehouse, and the
										// row takes the rack shown, only when the WMS add-on is
										// enabled. Otherwise the old racks stay.
										if(myapp.getAddonWMS())	{
											UpdateRackList(ViewUtil.getEditTextCodeString(myapp, holder.SpinnerStoreHouse, myapp.getStoHouses()), holder, position);
											mListordDetail.get(position).rcode = holder.mRack.rcode;
										}
										dialog.dismiss();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});

				// This replaces the rack listener that UpdateRackList has just set, until a
				// storehouse pick calls UpdateRackList again. Unlike that listener, it records the
				// pick only in rcode and leaves holder.mRack unchanged.
				holder.SpinnerRack.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)	{
						final AlertDialog.Builder builder = new AlertDialog.Builder(checkBuyOrdActivity, R.style.Theme_Holo_Dialog_Alert);

						builder.setTitle(R.string.prompt_Rack)
								.setSingleChoiceItems(holder.mListRackName, ViewUtil.getEditTextCodeIndex(myapp, holder.SpinnerRack, holder.mListRackName), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										AlertDialog alert = (AlertDialog) dialog;
										ListView lv = alert.getListView();
										Object o = lv.getAdapter().getItem(lv.getCheckedItemPosition());
										holder.SpinnerRack.setText(o.toString());
										mListordDetail.get(position).rcode = holder.mListRack.get(lv.getCheckedItemPosition()).rcode;
										dialog.dismiss();
									}
								});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			}

		}
		return convertView;
	}

	/**
	 * Rebuilds the holder's rack choices for one storehouse code and shows the default rack.
	 * Example: for scode "3" with racks (1,rcode 0,"Shared"), (3,5,"R5"), (3,6,"R6"), the list
	 * becomes Shared, R5, R6, and R5 is shown as the first rack of storehouse 3.
	 */
	private void UpdateRackList(String scode, ViewHolder holder, int position) {

		// The holder moves between rows, so any racks left from an earlier row or storehouse are
		// dropped first.
		holder.mListRack.clear();
		holder.mRack = null;

		// racks of the chosen storehouse plus the shared rack (rcode 0)
		for(Rack d : myapp.getRack()) {
			if(scode.equals(Integer.toString(d.scode))) holder.mListRack.add(d);
				else if(d.rcode == 0)	holder.mListRack.add(d);
			// The first rack of the storehouse itself becomes the default. If none exists, the
			// first entry of the list is used instead, which can then only be a shared rcode-0
			// rack.
			if(holder.mRack == null && scode.equals(Integer.toString(d.scode))) holder.mRack = d;
		}
		if(holder.mRack == null && !holder.mListRack.isEmpty()) holder.mRack = holder.mListRack.get(0);
		holder.SpinnerRack.setText(holder.mRack.name);

		// The name array runs parallel to mListRack, so a dialog's checked index maps straight
		// back to its Rack.
		holder.mListRackName = new String[holder.mListRack.size()];
		for(int i = 0; i < holder.mListRack.size(); i++)
		{
			holder.mListRackName[i] = holder.mListRack.get(i).name;
		}
		// A pick here updates both holder.mRack and the row's rcode.
		holder.SpinnerRack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)	{
				final AlertDialog.Builder builder = new AlertDialog.Builder(checkBuyOrdActivity, R.style.Theme_Holo_Dialog_Alert);

				builder.setTitle(R.string.prompt_Rack)
						.setSingleChoiceItems(holder.mListRackName, ViewUtil.getEditTextCodeIndex(myapp, holder.SpinnerRack, holder.mListRackName), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								AlertDialog alert = (AlertDialog) dialog;
								ListView lv = alert.getListView();
								Object o = lv.getAdapter().getItem(lv.getCheckedItemPosition());
								holder.SpinnerRack.setText(o.toString());
								holder.mRack = holder.mListRack.get(lv.getCheckedItemPosition());
								mListordDetail.get(position).rcode = holder.mListRack.get(lv.getCheckedItemPosition()).rcode;
								dialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}
		});

	}

	/**
	 * Walks every row and removes that row's watcher of the selected kind from the field: flag 0
	 * selects watcherQty and flag 1 selects watcherPallet. Its cost grows with the list size on
	 * every bind.
	 */
	private void clearWatcher(EditText editText, int flag) {
		final int len = getCount();
		for (int i = 0; i < len; i++) {
			if (flag == 0) {
				editText.removeTextChangedListener(mListordDetail.get(i).watcherQty);
			} else if (flag == 1) {
				editText.removeTextChangedListener(mListordDetail.get(i).watcherPallet);
			} else if (flag == 1) {
				editText.removeTextChangedListener(mListordDetail.get(i).watcherQty);
			}
		}
	}

	/**
	 * Views of one row plus its per-row rack state. position is the row currently bound and is
	 * read by the listeners created at inflation. mListRack and mListRackName hold the rack
	 * choices for the current storehouse, and mRack is the rack currently shown.
	 */
	private class ViewHolder {
		TextView TextViewTotalQty, TextViewBoxQty, TextViewpceQty, TextViewPname;
		TextView TextViewBarcode, TextViewState;
		EditText EditTextCheckQty,EditTextCheckBoxQty,EditTextCheckLoadQty;
		LinearLayout LinearLayoutBoxQty,LinearLayoutCheckLoadQty,LinearLayoutPceQty;
		TextView TextViewTotalCheckQty;
		RelativeLayout  RelativeLayoutCorver;
		Button ButtonFinish;
		LinearLayout LinearLayoutStoreHouse,LinearLayoutRack;
		EditText SpinnerStoreHouse,SpinnerRack;
		String mListRackName[];
		Rack mRack;
		int position;
		ArrayList<Rack> mListRack = new ArrayList<Rack>() ;
	}
}
