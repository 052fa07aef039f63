/*
 * Lists records from the stock_edit table for a date range and storehouse, optionally narrowed to
 * one product and one product class, and lets the user delete a record. onCreate checks an
 * authorization flag, wires the views and runs queryList. queryList packs the filter fields into a
 * QuerySvTask, which builds a SQL string, fetches one page of mItemCount rows through WebUtil and
 * appends it to mArrList behind the adapter. Reaching the list bottom loads the next page from
 * mLimitStart, while the query button and product search reset paging first through iniTotAmt.
 * Deletion runs from a context menu through a confirmation dialog and a closed-month check to
 * DelTask, which reverses the quantity in current stock before removing the record.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.StockEditListAdt;
import co.briberix.jego3s.adt.StockEditListAdt.StockEditListItem;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The paging fields below are shared by UI callbacks and two AsyncTasks: the tasks change them in
 * onPreExecute and onPostExecute, and QuerySvTask reads mLimitStart and mItemCount from its
 * background thread.
 */
public class StockEditListAct extends Jego3SAppCompatActivity {

	private ListView mLstvMain;
	private StockEditListAdt mListAdapt;
	/**
	 * Backing list of the adapter: QuerySvTask appends rows and succedDel removes one, and context
	 * menu positions index straight into it.
	 */
	private ArrayList<StockEditListItem> mArrList;

	private EditText mSpinSHouse_new;
	private EditText mSpinPClass_new;
	private EditText mEdtPName2;
	private Button mBtnDate1, mBtnDate2;

	/**
	 * False while a query is running (set in QuerySvTask.onPreExecute unless the end was reached)
	 * and true again after onPostExecute; the scroll listener loads more only while it is true.
	 */
	private boolean mOnScrollFlag;
	private final int ACT_FIND_PROD2 = 3;
	private Button mBtnClickedDate;
	private Toolbar mTopToolbar;
	private final int DLG_DEL_ITEM = 2;
	/**
	 * Row chosen from the context menu, read later by the delete dialog and by succedDel, so it
	 * must keep pointing at the same row until the delete finishes.
	 */
	private int mListCurPos = -1;
	private MyApp myapp;
	private Dialog mDialog;
	private SharedPreferences mSharePref;
	private ProgressDialog mProgDiag;

	private String mScannerKind;

	/**
	 * Recomputed on every onScroll: true while the last row is visible.
	 */
	private boolean isLoading=false;
	/**
	 * Set once a query decides there is no more data; it stops onPreExecute from showing the
	 * progress dialog and locking scrolling, and iniTotAmt clears it.
	 */
	private boolean searchEndFlag=false;
	/**
	 * False during a fling; mOnClick ignores every button while it is false.
	 */
	private boolean searchEnable=true;
	/**
	 * Offset for the SQL LIMIT clause, advanced by mItemCount after each query: the first page
	 * reads from 0, the next from 500.
	 */
	private int mLimitStart=0;
	private int mItemCount = 500;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stock_edit_list_new);
		initActivityCommon();

		// Runs after initActivityCommon so the views exist; on failure it shows a toast, finishes
		// and returns, so no scanner setup or query happens.
		if(!myapp.newAuthz.GetValue("StockDailyEditListReportUC", 0)) {
			MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
			finish();return;
		}


		// Tapping the right-hand drawable of the product field opens the product search, like the
		// search button.
		mEdtPName2.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEdtPName2) {
			@Override
			public boolean onDrawableClick() {
				startActOnFindProd();
				return true;
			}
		});

		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		 mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mScannerKind = mSharePref.getString("scaner_kind", "none");

		// A scanner is initialised only when the device name and the configured scanner kind name
		// the same model, so at most one of the three branches runs.
		if(myapp.isUseScanner()){
			if(myapp.getDeviceName().toLowerCase().contains("xpda")) {
				if(myapp.getScannerKind().equals("XPDA")){
					MyApp.mXPDAScanner.InitObject();
				}
			}else if(myapp.getDeviceName().toLowerCase().contains("pm500")) {
				if (myapp.getScannerKind().equals("PM500")){
					PM500ScannerUtill.InitObject();
				}
			}else if(myapp.getDeviceName().toLowerCase().contains("pm90")) {
				if (myapp.getScannerKind().equals("PM90")){
					PM90ScannerUtill.InitObject();
				}
			}
		}
		// First query uses today for both dates, the first storehouse and class index 0, which
		// queryList treats as no class filter.
		queryList();
	}

	/**
	 * Called from the scroll listener without iniTotAmt, so the query continues from the current
	 * mLimitStart and appends the next page.
	 */
	private  void setRequestData(){
		queryList();
	}

	/**
	 * Resets paging: empties the list, clears the end flag and rewinds the offset; a fresh search
	 * must call it before queryList or new rows would be appended to the old ones.
	 */
	private void iniTotAmt() {
		mArrList.clear();
		searchEndFlag=false;
		mLimitStart = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes the screen on every resume where no employee code is set.
		if (myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode())) {
			finish();
		}
	}

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(this);
		initViews();
	}

	private void initViews() {
		mOnScrollFlag=true;
		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);
		// callDatePicker cuts year, month and day out of this text by fixed positions, so it must
		// stay in yyyy-MM-dd layout.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());

		mSpinSHouse_new = (EditText) findViewById(R.id.spin_stohouses_new);
		mSpinSHouse_new.setText(myapp.getFirstStoHouses());
		mSpinSHouse_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Preselects the entry matching the current text; the chosen entry is written back
				// as text, and queryList maps that text to a storehouse code with
				// getEditTextCodeString.
				AlertDialog.Builder dlg = new AlertDialog.Builder(StockEditListAct.this, R.style.Theme_Holo_Dialog_Alert);
				dlg.setTitle(R.string.prompt_stohouse)
						.setSingleChoiceItems(myapp.getStoHouses(), ViewUtil.getEditTextCodeIndex
								(myapp, mSpinSHouse_new, myapp.getStoHouses()), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ListView lst = ((AlertDialog) dialog).getListView();
								Object obj = lst.getAdapter().getItem(lst.getCheckedItemPosition());
								mSpinSHouse_new.setText(obj.toString());
								dialog.dismiss();
							}
						});
				dlg.create().show();
			}
		});

		mSpinPClass_new = (EditText) findViewById(R.id.spin_pclass_new);
		// Starts at entry 0, the one queryList does not send as a class filter.
		ViewUtil.setEditTextStringByIndex(myapp, mSpinPClass_new, myapp.getPClass(), 0);
		mSpinPClass_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(StockEditListAct.this, R.style.Theme_Holo_Dialog_Alert);
				dlg.setTitle(R.string.prompt_pclass)
						.setSingleChoiceItems(myapp.getPClass(), ViewUtil.getEditTextCodeIndex
								(myapp, mSpinPClass_new, myapp.getPClass()), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ListView lst = ((AlertDialog) dialog).getListView();
								Object obj = lst.getAdapter().getItem(lst.getCheckedItemPosition());
								mSpinPClass_new.setText(obj.toString());
								dialog.dismiss();
							}
						});
				AlertDialog dialog = dlg.create();
				dialog.show();
			}
		});

		mEdtPName2 = (EditText) findViewById(R.id.txt_prod_name2);
		// The watcher clears the tag on every edit, so typed text is never taken for a selected
		// product code.
		mEdtPName2.addTextChangedListener(txtPNameWatcher);
		mEdtPName2.setOnEditorActionListener(mEditorActionListener);

		mLstvMain = (ListView) findViewById(R.id.list_main);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll);

		// Long-pressing a row opens the delete / product-info menu built in onCreateContextMenu.
		registerForContextMenu(mLstvMain);

		// The adapter holds this same list, so changes to mArrList show after
		// notifyDataSetChanged.
		mArrList = new ArrayList<StockEditListItem>();
		mListAdapt = new StockEditListAdt(this, R.layout.stock_edit_list_row_new, mArrList, myapp);
		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);
		mLstvMain.setOnScrollListener(onScroll);

		mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTopToolbar.setTitle(" - 재고조정 내역");

		Drawable drawable = getResources().getDrawable( R.drawable.img_menu_overflowbutton);
		mTopToolbar.setOverflowIcon(drawable);
		mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
		mTopToolbar.setTitleTextColor(Color.BLACK);
		mTopToolbar.setTitleMarginStart(50);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v == mLstvMain) {
			// Header shows the product name of the pressed row.
			int lstpos = ((AdapterContextMenuInfo) menuInfo).position;
			StockEditListItem itemData = mArrList.get(lstpos);
			menu.setHeaderTitle(itemData.pname);
			// Ids 1 and 2 must match the cases in onContextItemSelected.
			menu.add(Menu.NONE, 1, Menu.NONE, "삭제");
			menu.add(Menu.NONE, 2, Menu.NONE, "상품정보");
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo mni = (AdapterContextMenuInfo) item.getMenuInfo();
		// Saved in a field because the delete dialog's button callback runs later and needs the
		// row.
		mListCurPos = mni.position;
		switch (item.getItemId()) {
		case 1:
			// showDialog keeps the dialog built once by onCreateDialog; its button reads
			// mListCurPos at click time, so a reused dialog still acts on the row just chosen.
			showDialog(DLG_DEL_ITEM);
			return true;
		case 2:
			startActOnProdDetail(mListCurPos);
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DLG_DEL_ITEM:
			return new AlertDialog.Builder(this).setTitle("삭제")
					.setMessage("정말 삭제하시겠습니까?")
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// Separate authorization check for deleting, using flag 3
									// instead of the 0 used on opening.
									if(!myapp.newAuthz.GetValue("StockDailyEditListReportUC", 3)) {
										MJToast.Show(getApplicationContext(), "해당 메뉴 사용권한이 없습니다.");
										return;
									}

									// Parses the row date and the last closed month so they
									// compare as dates, not text.
									SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
									Date monthDate = null;
									Date LastBegin = null;

									try {
										monthDate = simpleDateFormat.parse(mArrList.get(mListCurPos).dealdate);
										LastBegin = simpleDateFormat.parse(myapp.getLastBeginMonth());
									} catch (ParseException e) {
										e.printStackTrace();
									}

									// A record dated on or before the closed month's date is
									// refused; only later records reach DelTask.
									if(monthDate.compareTo(LastBegin) <= 0) {
										MJToast.Show(getApplicationContext(),"마감된 월이기 때문에 전표를 변경, 등록 및 삭제할 수 없습니다.");
										return;
									}else {
										// Arguments go as strings in the order nidx, pcode, scode,
										// qty, which DelTask parses back in that order.
										DelTask delTask = new DelTask();
										delTask.execute(String.valueOf(mArrList.get(mListCurPos).nidx)
												,String.valueOf(mArrList.get(mListCurPos).pcode)
												,String.valueOf(mArrList.get(mListCurPos).scode)
												,String.valueOf(mArrList.get(mListCurPos).qty));
									}
								}
							}).setNegativeButton("아니오", null).create();
		default:
			return null;
		}
	}

	private void startActOnProdDetail(int lstpos) {
		Intent intent = new Intent(this.getApplicationContext(), ProdDetailAct.class);
		// The product code is sent as text, and saveMode as the char 'V'.
		intent.putExtra("pcode", String.valueOf(mArrList.get(lstpos).pcode));
		intent.putExtra("saveMode", 'V');
		startActivity(intent);
	}

	private void queryList() {
		String pcode = null;
		String pclass = null;

		// The tag holds a product code only after a pick in the product search; typed text alone
		// adds no product filter.
		if (mEdtPName2.getTag() != null) {
			pcode = mEdtPName2.getTag().toString();
		}

		// Index 0 means no class filter, so pclass stays null and the WHERE clause omits it.
		if (ViewUtil.getEditTextCodeIndex(myapp, mSpinPClass_new, myapp.getPClass()) > 0) {
			pclass = ViewUtil.getEditTextCodeString(myapp, mSpinPClass_new, myapp.getPClass());
		}

		String sDate = mBtnDate1.getText().toString();
		String eDate = mBtnDate2.getText().toString();
		// Rejects ranges more than 366 days apart by DateDiffDays, so a full year that includes a
		// leap day still passes.
		if(DateTimeUtil.DateDiffDays(eDate, sDate) > 366) {
			ViewUtil.msgBox(this,"기간이 너무 깁니다. 최대 1년간 조회가능합니다.");
			return;
		}

		QuerySvTask qry = new QuerySvTask();
		// Order must match doInBackground: start date, end date, storehouse code, pcode, pclass;
		// the last two may be null.
		qry.execute(mBtnDate1.getText().toString()
				,mBtnDate2.getText().toString()
				,ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses())
				,pcode, pclass);
		// Selecting the text lets the next typing replace it.
		mEdtPName2.selectAll();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled search returns no data, so nothing changes.
		if (resultCode == RESULT_CANCELED)
			return;
		switch (requestCode) {
		case ACT_FIND_PROD2:
			// Paging is reset because a new product means a fresh result list.
			iniTotAmt();
			TblProd prod = (TblProd) data.getExtras().getParcelable("tblprod");
			// The tag is set only after setText, because the watcher's onTextChanged would clear a
			// tag set earlier.
			mEdtPName2.setTag(null);
			mEdtPName2.setText(prod.getPNameNorm());
			mEdtPName2.setTag(prod.code);
			queryList();
			break;
		}
	}

	/**
	 * Does nothing while searchEnable is false, which the scroll listener sets during a fling.
	 */
	public void mOnClick(View v) {
		if (searchEnable) {
			switch (v.getId()) {
			// The query button starts over from the first page.
			case R.id.btn_query: {
				iniTotAmt();
				queryList();
				break;
			}
			case R.id.btn_date1:
				callDatePicker(mBtnDate1);
				break;
			case R.id.btn_date2:
				callDatePicker(mBtnDate2);
				break;
			case R.id.btn_find_prod:
				startActOnFindProd();
				break;
			default:
			}
		}
	}

	private void startActOnFindProd() {
		Intent intent = new Intent(this, ProdFindAct.class);
		// Typed text is passed as the search input only when no product has been picked yet.
		if (mEdtPName2.getTag() == null) {
			intent.putExtra("input_str", mEdtPName2.getText().toString());
		}
		intent.putExtra("IsShowSetData", false);
		intent.putExtra("IsShowBoxData", false);
		intent.putExtra("bizmode", 1);
		startActivityForResult(intent, ACT_FIND_PROD2);
	}

	private TextWatcher txtPNameWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			// Any edit after a pick drops the product code, so the next query searches without it.
			if (mEdtPName2.getTag() == null)
				return;
			mEdtPName2.setTag(null);
		}
	};

	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Any editor action with a positive id opens the search; returning false keeps the
			// default handling.
			if (actionId > 0 && v.getId() == R.id.txt_prod_name2)
				startActOnFindProd();
			return false;
		}
	};

	private void callDatePicker(Button btn) {
		String cdate = btn.getText().toString();
		// Month is reduced by one because DatePickerDialog counts months from 0: month text 07
		// becomes 6.
		int yy = Integer.parseInt(cdate.substring(0, 4));
		int mm = Integer.parseInt(cdate.substring(5, 7)) - 1;
		int dd = Integer.parseInt(cdate.substring(8, 10));
		// Remembers which button opened the picker so the shared listener writes the date back to
		// it.
		mBtnClickedDate = btn;
		new DatePickerDialog(this, mDateSetListener, yy, mm, dd).show();
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Adds the month back to 1-based and zero-pads every part, so month index 0 becomes 01
			// and the yyyy-MM-dd layout is kept.
			String date = String.format("%04d-%02d-%02d", year,
					monthOfYear + 1, dayOfMonth);
			mBtnClickedDate.setText(date);
		}
	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		}
	};

	/**
	 * Removes the deleted row locally instead of running the query again; mListCurPos must still
	 * point at the deleted row.
	 */
	private void succedDel() {
		MJToast.Show(getApplicationContext(), getString(R.string.succ_del));
		mArrList.remove(mListCurPos);
		mListAdapt.notifyDataSetChanged();
		refreshTotal();
	}

	private void refreshTotal() {
		
	}

	/**
	 * Fetches one page; rows are built into mNewItems on the background thread and merged into
	 * mArrList only in onPostExecute on the UI thread.
	 */
	private class QuerySvTask extends AsyncTask<String, Void, Boolean> {
		private final ArrayList<StockEditListItem> mNewItems = new ArrayList<StockEditListItem>();
		@Override
		protected void onPreExecute() {
			// Once the end was reached no progress dialog is shown and mOnScrollFlag is left as it
			// is.
			if (!searchEndFlag){
				mProgDiag.show();
				mOnScrollFlag = false;
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean rtn = true;

			String sdate = params[0];
			String edate = params[1];
			String scode = params[2];
			String pcode = params[3];
			String pclass = params[4];

			String sqlQry, whereSqls;
			// Inner joins supply the product and storehouse names, and the product_category join
			// keeps only products whose category code matches a category row.
			sqlQry = "SELECT se.nidx, se.dealdate, se.pcode, p.name AS pname, p.norm" +
					", se.scode, sh.name AS sname, se.price, se.qty, se.remarks FROM stock_edit AS se" +
					" INNER JOIN product_m AS p ON (se.pcode = p.code)" +
					" INNER JOIN storehouses AS sh ON (se.scode = sh.code)" +
					" INNER JOIN product_category AS pc ON (p.prod_cate_code = pc.code)";
			// Office and storehouse are always filtered; product and class are added only when not
			// null.
			whereSqls = " WHERE se.dealdate BETWEEN '" + sdate + "' AND '" + edate + "'" +
					" AND se.ocode = " + myapp.getOfcCode()	+
					" AND se.scode = " + scode;
			if(pcode != null)
				whereSqls += " AND p.code = '" + pcode + "'";
			if(pclass != null)
				whereSqls += " AND p.prod_cate_code = '" + pclass + "'";
			sqlQry += whereSqls + " ORDER BY se.dealdate, p.name";
			// LIMIT offset, count form: offset 500 with count 500 returns rows 501 to 1000 of the
			// ordered result.
			sqlQry += " LIMIT " + mLimitStart + " , " + mItemCount;

			JSONArray jArr = WebUtil.getJSArraySQL(sqlQry);
			// A null result returns true with no rows; onPostExecute still runs and advances the
			// offset.
			if (jArr == null)
				return rtn;

			for (int i = 0; i < jArr.length(); i++) {
				try {
					JSONObject jObj = jArr.getJSONObject(i);

					// The row type is an inner class of the adapter, so it is created through the
					// adapter instance.
					StockEditListItem rItem = mListAdapt.new StockEditListItem(jObj.getInt("nidx"), jObj.getString("dealdate"), jObj.getInt("pcode"), jObj.getString("pname"), jObj.getString("norm"), jObj.getInt("scode"),  jObj.getString("sname"), jObj.getDouble("price"), jObj.getDouble("qty"), jObj.getString("remarks"));
					mNewItems.add(rItem);
				}
				catch(JSONException e) {
					e.printStackTrace();
					MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
				}
			}
			return rtn;
		}

		@Override
		protected void onPostExecute(Boolean rtn) {
			mArrList.addAll(mNewItems);
			// Checks the merged list, so this message appears only when no page has returned any
			// row.
			if(mArrList.size() == 0) {
				MJToast.Show(getApplicationContext(), "조회 결과가 한건도 없습니다.");
			} else if (mLimitStart > mArrList.size()){
				MJToast.Show(getApplicationContext(), "마지막 자료 입니다.");
				searchEndFlag=true;
			}
			mListAdapt.notifyDataSetChanged();
			// The offset advances even when the page was empty.
			mLimitStart = mLimitStart + mItemCount;
			mOnScrollFlag = true;

			if (mProgDiag != null && mProgDiag.isShowing())
				mProgDiag.dismiss();
		}
	}

	/**
	 * Undoes one adjustment with two SQL statements; the result text goes to onPostExecute.
	 */
	private class DelTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String sqlQry;
			int nidx = Integer.valueOf(params[0]);
			int pcode = Integer.valueOf(params[1]);
			int scode = Integer.valueOf(params[2]);
			Double qty = Double.valueOf(params[3]);

			int ofcCode = myapp.getOfcCode();

			// Reverse the adjusted quantity in the current stock, then remove the adjustment
			sqlQry = "UPDATE stock_current SET qty = qty+" + qty * -1 + " " +
					"WHERE pcode = " + pcode + " AND ocode = " + ofcCode + " AND scode = " + scode;
			// Each statement must return text starting with [ok]; if the stock update fails, its
			// message is returned and nothing is deleted.
			String rsSubmit = WebUtil.getSqlExec(sqlQry);
			if (!rsSubmit.startsWith("[ok]"))
				return rsSubmit;

			// Only the record with this nidx is deleted.
			sqlQry = "DELETE FROM stock_edit WHERE nidx=" + nidx;
			rsSubmit = WebUtil.getSqlExec(sqlQry);
			if (!rsSubmit.startsWith("[ok]"))	// the adjustment stays, so its quantity goes back into the stock
				WebUtil.getSqlExec("UPDATE stock_current SET qty = qty + ? WHERE pcode = ? AND ocode = ? AND scode = ?", qty, pcode, ofcCode, scode);

			return rsSubmit;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Any result other than [ok] shows the server text in a dialog and leaves the list
				// unchanged.
				if (!result.startsWith("[ok]")) {
					new AlertDialog.Builder(StockEditListAct.this).setTitle("처리실패")
							.setMessage(result)
							.setPositiveButton("확인", null).show();
				} else
					succedDel();
			}
			finally {
				// The finally block dismisses the progress dialog even if succedDel throws.
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
			}
		}
	}

	AbsListView.OnScrollListener onScroll = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// True when the last row is visible: 40 rows in total, first visible 30 and 10 visible
			// gives 40 >= 40.
			isLoading = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		}

		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			// Loads the next page only when the bottom is reached, scrolling has stopped and no
			// query is running.
			if (isLoading && scrollState == SCROLL_STATE_IDLE && mOnScrollFlag) {
				searchEnable = true;
				setRequestData();
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				// Buttons are disabled while the list flings and enabled again on any other state.
				searchEnable = false;
			} else {
				searchEnable = true;
			}
		}
	};
}
