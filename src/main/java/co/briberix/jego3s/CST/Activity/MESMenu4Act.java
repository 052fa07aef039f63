/*
 * Lists box-packing records fetched from a remote database through SQL sent with WebUtil, and
 * moves unpacked boxes into an office and storehouse the user picks. The list is filtered either
 * by a date range and packing state, or by one lot barcode that was scanned. onCreate wires the
 * pickers and buttons and calls queryList, which runs LoadTask. Tapping a row or scanning a lot
 * leads to saveDb, which refuses a move into the box's own storehouse and otherwise runs SaveTask.
 * SaveTask inserts a stock_move row and marks the box record packed, then succedSave reloads the
 * list. mSboxpacklot_barcode is shared state: while it is non-null, LoadTask filters by that lot
 * and appends to the list instead of replacing it. mListCurPos picks the record that saveDb and
 * SaveTask work on.
 */
package co.briberix.jego3s.CST.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.CST.adapter.MESMenu4Adt;
import co.briberix.jego3s.CST.adapter.MESMenu4Item;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.R;
import co.briberix.jego3s.StockMoveEditProdAct;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for box packing and stock moves. All network work runs in AsyncTasks, and results are
 * merged into mArrList on the UI thread.
 */
public class MESMenu4Act extends Jego3SAppCompatActivity {

	private MyApp myapp;
	private Toolbar mTopToolbar;
	private MESMenu4Adt mListAdapt;
	private SharedPreferences mSharePref;
	private Button mBtnDate1, mBtnDate2, mBtnDate3, mbtn_back, mbtn_query, mBtnClickedDate;
	private EditText mEdtBoxpackdate, mEdtPname, mEdtPnorm, mEdtBoxpackqty, mEdtPackqty, mSpinBoxpackbox_State, mSpinOfficeIn_new, mSpinSHouseIn_new;
	private Double mDboxpackqty, mDcst_pack_qty;
	/**
	 * mSboxpacklot_barcode holds the scanned lot while barcode mode is active; null means
	 * date-range mode.
	 */
	private String mSboxpackdate, mSpname, mSpnorm, mSboxpacklot, mSboxpacklot_barcode;
	private int mIpcode, mIpcode1;
	private ImageView mBluetoothStatus;
	private ProgressDialog mProgDiag;
	private ListView mLstvMain;
	private ArrayList<MESMenu4Item> mArrList;
	/**
	 * Index into mArrList of the record being shown or saved; it stays -1 until a row is tapped, a
	 * barcode matches, or a barcode load finishes.
	 */
	private int mListCurPos = -1;

	private EditText mEdtOutOffice, mEdtOutStore, mEdtBoxpackLOT, mEdtBoxpackbox_State;

	private Button mBtnResult;
	private View mView;
    public static StockMoveEditProdAct mStockMoveEditProdAct;

    /**
     * Packing-state filter choices. LoadTask turns "포장만" into state 1 and "포장제외" into state 0; the
     * first entry adds no state filter.
     */
    private String[] mitem = {
            "전체", "포장만", "포장제외"
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mes_menu4_main);

		myapp = (MyApp) getApplication();

		mTopToolbar = findViewById((R.id.toolbar));
		mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
		mTopToolbar.setTitleTextColor(Color.BLACK);
		mTopToolbar.setTitleMarginStart(50);
		mTopToolbar.setTitle(" - MES 포장" );

		// Must run before any listener is set below, because initViews is what assigns the view
		// fields those listeners use.
		initActivityCommon();
		initGetIntent();
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // The storehouse list depends on the office, so choosing an office reloads the storehouses
        // through LoadTask_StoHouses.
        mSpinOfficeIn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dig = new AlertDialog.Builder(MESMenu4Act.this,R.style.Theme_Holo_Dialog_Alert);
                dig.setTitle("사업장을 선택하세요.")
                        .setSingleChoiceItems(myapp.getOffices(), 0,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ListView lw = ((AlertDialog) dialog).getListView();
                                        // Reads the checked position from the dialog's list rather
                                        // than using the which argument; both give the tapped row.
                                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                        mSpinOfficeIn_new.setText(checkedItem.toString());

                                        LoadTask_StoHouses task1 = new LoadTask_StoHouses();
                                        task1.execute();
                                        dialog.dismiss();
                                    }

                                });
                dig.create().show();
            }
        });

        mSpinSHouseIn_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dig = new AlertDialog.Builder(MESMenu4Act.this,R.style.Theme_Holo_Dialog_Alert);
                dig.setTitle("창고를 선택하세요.")
                        .setSingleChoiceItems(myapp.getStoHouses(), 0,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ListView lw = ((AlertDialog)dialog).getListView();
                                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                        mSpinSHouseIn_new.setText(checkedItem.toString());
                                        dialog.dismiss();
                                    }

                                });
                dig.create().show();
            }
        });

        mSpinBoxpackbox_State.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dig = new AlertDialog.Builder(MESMenu4Act.this,R.style.Theme_Holo_Dialog_Alert);
                dig.setTitle("포장여부")
                        .setSingleChoiceItems(mitem, 0,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        ListView lw = ((AlertDialog)dialog).getListView();
                                        Object checkedItem = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                        mSpinBoxpackbox_State.setText(checkedItem.toString());
                                        dialog.dismiss();
                                    }

                                });
                dig.create().show();
            }
        });

        // Picks the scanner kind from the device name: names containing "pm90" use PM90, and every
        // other device uses XPDA.
        if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
            if (! myapp.getScannerKind().equals("PM90"))
                myapp.setScanerKind("PM90");
        } else if (! myapp.getScannerKind().equals("XPDA")) {
			myapp.setScanerKind("XPDA");
		}
		if (! myapp.isUseScanner()) {
			myapp.setUseScanner(true);
		}

		// All three date buttons start at today's date. callDatePicker parses this text at fixed
		// positions, so it must be laid out as YYYY-MM-DD.
		mBtnDate1.setText(DateTimeUtil.getToDay());
		mBtnDate2.setText(mBtnDate1.getText());
		mBtnDate3.setText(mBtnDate1.getText());

		mBtnDate1.setOnClickListener(mOnClick_New);
		mBtnDate2.setOnClickListener(mOnClick_New);
		mBtnDate3.setOnClickListener(mOnClick_New);
		mbtn_back.setOnClickListener(mOnClick_New);
		mbtn_query.setOnClickListener(mOnClick_New);

		ViewUtil.setEditTextStringByIndex(myapp, mSpinOfficeIn_new, myapp.getOffices(), 0);
		ViewUtil.setEditTextStringByIndex(myapp, mSpinSHouseIn_new, myapp.getStoHouses(), 0);
        ViewUtil.setEditTextStringByIndex(myapp, mSpinBoxpackbox_State, mitem, 0);

		// Clearing the barcode makes the first load a date-range query that replaces the list.
		mSboxpacklot_barcode = null;
		queryList();
	}

	private void initActivityCommon() {
		myapp = (MyApp) getApplication();
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mProgDiag = ViewUtil.getProgDialog(MESMenu4Act.this);
		initViews();
	}

	/**
	 * Calls getIntent but reads no extras, and always returns true.
	 */
	private boolean initGetIntent() {

		getIntent();
		return true;

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Closes the screen when no employee code is set; SaveTask writes this code as the creator
		// and updater.
		if (myapp.getEmpCode() == null ||  TextUtils.isEmpty(myapp.getEmpCode())) {
			this.finish();
		}

		if (myapp.isUseScanner()) {
			if (myapp.getDeviceName().toLowerCase().contains("xpda")) { // XPDA
																		// 또는
																		// xpda

				if (myapp.getScannerKind().equals("XPDA")) {
					// On an XPDA device with the XPDA scanner kind, the shared scanner object is
					// reset and given this activity and a name tag. Otherwise a broadcast receiver
					// is registered for scanner intents.
					MyApp.mXPDAScanner.InitObject();
					MyApp.mXPDAScanner.mMESMenu4Act = this;
					MyApp.mXPDAScanner.mActivityName = "mMESMenu4Act";
				} else {
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction("kr.co.mijinsoft.jego1.scanner");

					registerReceiver(mScannerReceiver, iFilter);
				}
			} else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {

				if (myapp.getScannerKind().equals("PM90")) {
					// Same hand-off for PM90 devices, through the static PM90ScannerUtill fields.
					PM90ScannerUtill.InitObject();
					PM90ScannerUtill.mMESMenu4Act = this;
					PM90ScannerUtill.mActivityName = "mMESMenu4Act";
				}
			}
		}
		return;
	}

	private void initViews() {
		mBtnDate1 = (Button) findViewById(R.id.btn_date1);
		mBtnDate2 = (Button) findViewById(R.id.btn_date2);
		mBtnDate3 = (Button) findViewById(R.id.btn_date3);
		mbtn_back = (Button) findViewById(R.id.btn_back);
		mbtn_query = (Button) findViewById(R.id.btn_query);
		mEdtBoxpackdate = (EditText) findViewById(R.id.txt_boxpackdate);
		mEdtPname = (EditText) findViewById(R.id.txt_pname);
		mEdtPnorm = (EditText) findViewById(R.id.txt_pnorm);
		mEdtBoxpackqty = (EditText) findViewById(R.id.txt_boxpackqty);
		mEdtPackqty = (EditText) findViewById(R.id.txt_packqty);
		mSpinOfficeIn_new = (EditText) findViewById(R.id.spin_offices_in_new);
		mSpinSHouseIn_new = (EditText) findViewById(R.id.spin_stohouses_in_new);
        mSpinBoxpackbox_State = (EditText) findViewById(R.id.spin_boxpackbox_state);
		mLstvMain = (ListView) findViewById(R.id.list_main);

		// The adapter keeps this same list, so LoadTask changes mArrList in place and then calls
		// notifyDataSetChanged.
		mArrList = new ArrayList<MESMenu4Item>();

		mListAdapt = new MESMenu4Adt(this, R.layout.mes_main_row2, mArrList, myapp);

		mLstvMain.setAdapter(mListAdapt);
		mLstvMain.setOnItemClickListener(mItemClickListener);

	}

	/**
	 * Builds a date picker from the button's text. Characters 0-3 are the year, 5-6 the month, 8-9
	 * the day; month text "03" becomes 2 because DatePickerDialog months are zero-based.
	 */
	private void callDatePicker(Button curBtn) {
		String getToDayString = curBtn.getText().toString();

		Integer year = Integer.parseInt(getToDayString.substring(0, 4));
		Integer month = Integer.parseInt(getToDayString.substring(5, 7)) - 1;
		Integer day = Integer.parseInt(getToDayString.substring(8, 10));

		// Remembers which of the three buttons opened the picker, so mDateSetListener writes the
		// picked date back to that button.
		mBtnClickedDate = curBtn;

		DatePickerDialog dateDlg = new DatePickerDialog(this, mDateSetListener, year, month, day);
		dateDlg.show();

	}

	View.OnClickListener mOnClick_New = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_date1:
				callDatePicker(mBtnDate1);
				break;
			case R.id.btn_date2:
				callDatePicker(mBtnDate2);
				break;
			case R.id.btn_date3:
				callDatePicker(mBtnDate3);
				break;
			case R.id.btn_back:
				MESMenu4Act.this.finish();
				break;
			case R.id.btn_query:
				// A manual query leaves barcode mode, so the reload replaces the list with the
				// date-range result.
				mSboxpacklot_barcode = null;
				queryList();
				break;
			}
		}
	};

	/**
	 * Writes the picked date back as zero-padded YYYY-MM-DD. The month index is shifted back by
	 * one, so month 0 and day 7 become "-01-07".
	 */
	DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

			String strYear = String.format("%04d", year);
			String strMonth = String.format("%02d", monthOfYear + 1);
			String strDay = String.format("%02d", dayOfMonth);

			mBtnClickedDate.setText(strYear + "-" + strMonth + "-" + strDay);

		}
	};

	// escapes a value for use inside a quoted SQL string literal
	private static String escapeSql(String value) {
		if (value == null)
			return null;
		// Doubles backslashes, then single quotes, so "it's" becomes "it''s" and "a\b" becomes
		// "a\\b".
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Loads box-packing rows and, for each row, the source office and storehouse. Rows are
	 * gathered in mNewList off the UI thread and merged in onPostExecute.
	 */
	private class LoadTask extends AsyncTask<String, Void, Boolean> {
		private final ArrayList<MESMenu4Item> mNewList = new ArrayList<MESMenu4Item>();
		private boolean mClearList;

		@Override
		protected void onPreExecute() {
			// Fixes at start, on the UI thread, whether this load replaces the list (date-range
			// mode) or appends to it (barcode mode).
			mClearList = mSboxpacklot_barcode == null;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			String sboxpacklot1 = mBtnDate1.getText().toString();
			String sboxpacklot2 = mBtnDate2.getText().toString();

			// "1=1" lets every later filter be added with a plain " AND".
			String where = " WHERE 1=1";

			// Barcode mode matches one lot exactly and ignores the date and state filters.
			// Otherwise the range runs from the first date button to the second, inclusive.
			if (mSboxpacklot_barcode != null)
				where += " AND a.boxpacklot = '" + escapeSql(mSboxpacklot_barcode) + "'";
			else if (sboxpacklot1 != "" && sboxpacklot2 != "") {
				where = " WHERE 1=1" //
						+ " AND a.boxpackdate" //
						+ " BETWEEN '" + sboxpacklot1 + "'" //
						+ " AND '" + sboxpacklot2 + "'";

				if (mSpinBoxpackbox_State.getText().toString().equals("포장만")) {
					where += " AND a.boxpackbox_state = 1";
				}else if (mSpinBoxpackbox_State.getText().toString().equals("포장제외")) {
					where += " AND a.boxpackbox_state = 0";
				}
			}

			String sql = "";
			sql += "SELECT a.midx,";
			sql += " a.boxpacklot, a.boxpackdate,";

			// The IF turns state 0 into the label "비포장" and any other state into "포장". The rest of
			// the class tests these labels, not the number.
			sql += " a.pcode, p.code1 AS pcode1, p.name AS pname, p.norm AS pnorm, IF(a.boxpackbox_state = 0, '비포장', '포장') AS boxpackbox_state ,";
			sql += " a.boxpackqty, a.boxpackplace, a.boxpackemp, a.nightyn,";
			sql += " p.cst_pack_qty, p.cst_pack_box_qty";
			sql += " FROM makeboxpacklist AS a";
			sql += " INNER JOIN product_m AS p ON a.pcode = p.code";
			sql += " INNER JOIN product_category AS pc ON p.prod_cate_code = pc.code";

			// A null array means the request failed; doInBackground then returns false and no rows
			// are added.
			JSONArray jar = WebUtil.getJSArraySQL(sql + where + " ORDER BY a.midx");

			if (jar == null) {
				return false;
			}

			// For each box row, a second query fetches its office and storehouse from
			// makepacklist, grouped so that each pair appears once; only the first pair is used.
			for (int i = 0; i < jar.length(); i++) {
				try {
					JSONObject jobj = jar.getJSONObject(i);

					MESMenu4Item mesmenu4item;

					sql = "";
					sql += "SELECT a.ocode, a.scode,";
					sql += " o.comp_name AS oname, s.name AS sname ";
					sql += " FROM makepacklist AS a";
					sql += " INNER JOIN offices AS o ON a.ocode = o.code";
					sql += " INNER JOIN storehouses AS s ON a.scode = s.code";
					sql += " WHERE";
					sql += " a.boxpackno = " + jobj.getInt("midx");

					JSONArray jar_detail = WebUtil.getJSArraySQL(sql + " GROUP BY a.ocode, a.scode");

					// Stops the load early; rows already in mNewList are still merged, because
					// onPostExecute does not check the result.
					if (jar_detail == null) {
						return false;
					}

					// If the detail query returns no rows, this throws JSONException, which is
					// caught below: a toast is shown and the loop stops with the rows gathered so
					// far.
					JSONObject jobj_detail = jar_detail.getJSONObject(0);

					mesmenu4item = new MESMenu4Item( //
							jobj.getInt("midx"), //
							jobj.getString("boxpacklot"), //

							jobj.getString("boxpackdate"), //
							jobj.getInt("pcode"), //
							jobj.getString("pcode1"), //
							jobj.getString("pname"), //

							jobj.getString("pnorm"), //
							jobj.getDouble("boxpackqty"), //
							jobj.getDouble("cst_pack_qty"), //
							jobj.getString("boxpackbox_state"), //
							jobj_detail.getInt("ocode"), //
							jobj_detail.getInt("scode"), //
							jobj_detail.getString("oname"), //
							jobj_detail.getString("sname") //
							);

					mNewList.add(mesmenu4item);

				} catch (JSONException e) {
					e.printStackTrace();
					MJToast.Show(MESMenu4Act.this.getApplicationContext(), "통신오류!\n" + e.getMessage());
					break;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Date-range loads replace the list; barcode loads add the new rows after the current
			// ones.
			if (mClearList)
			    mArrList.clear();
			mArrList.addAll(mNewList);
			mListAdapt.notifyDataSetChanged();

			if (mArrList.size() == 0)
                MJToast.Show(MESMenu4Act.this.getApplicationContext(), "해당 내역이 없습니다.");
            else {
                // In barcode mode the last list entry becomes the current record. If its label is
                // "비포장", the move starts at once without the detail dialog.
                if(mSboxpacklot_barcode != null) {
                    mListCurPos = mArrList.size() - 1;
                    if(mArrList.get(mListCurPos).boxpackbox_state.toString().equals("비포장"))
                        saveDb();
                }
            }
		}

	}

	//------------------------------------------------------------------------------------------
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            mListCurPos = position;

            LayoutInflater inflater = LayoutInflater.from(MESMenu4Act.this);
            mView = inflater.inflate(R.layout.mes_menu4_new, null);

            mEdtOutOffice = (EditText) mView.findViewById(R.id.txt_out_office);
            mEdtOutStore = (EditText) mView.findViewById(R.id.txt_out_store);

            mEdtBoxpackLOT = (EditText) mView.findViewById(R.id.txt_boxpacklot);
            mEdtBoxpackdate = (EditText) mView.findViewById(R.id.txt_boxpackdate);
            mEdtPname = (EditText) mView.findViewById(R.id.txt_pname);
            mEdtPnorm = (EditText) mView.findViewById(R.id.txt_pnorm);
            mEdtBoxpackqty = (EditText) mView.findViewById(R.id.txt_boxpackqty);
            mEdtPackqty = (EditText) mView.findViewById(R.id.txt_packqty);
            mEdtBoxpackbox_State = (EditText) mView.findViewById(R.id.txt_boxpackbox_state);

            mEdtOutOffice.setText(String.valueOf(mArrList.get(mListCurPos).oname));
            mEdtOutStore.setText(String.valueOf(mArrList.get(mListCurPos).sname));

            mEdtBoxpackLOT.setText(String.valueOf(mArrList.get(mListCurPos).boxpacklot));
            mEdtBoxpackdate.setText(String.valueOf(mArrList.get(mListCurPos).boxpackdate));
            mEdtPname.setText(String.valueOf(mArrList.get(mListCurPos).pname));
            mEdtPnorm.setText(String.valueOf(mArrList.get(mListCurPos).pnorm));
            mEdtBoxpackqty.setText(String.valueOf(myapp.getQntFormat((mArrList.get(mListCurPos).boxpackqty))));
            // The pack count is boxpackqty divided by the item's packqty: 120 over 12 shows 10.
            mEdtPackqty.setText(String.valueOf(myapp.getQntFormat((mArrList.get(mListCurPos).boxpackqty) / (mArrList.get(mListCurPos).packqty))));
            mEdtBoxpackbox_State.setText(String.valueOf(mArrList.get(mListCurPos).boxpackbox_state));

            if(mEdtBoxpackbox_State.getText().toString().equals("비포장"))
                mEdtBoxpackbox_State.setTextColor(Color.RED);
            else
                mEdtBoxpackbox_State.setTextColor(Color.BLACK);

            new AlertDialog.Builder(MESMenu4Act.this).setView(mView).setTitle("상세 정보").setPositiveButton("포장처리", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only unpacked records are saved. Clearing the barcode first means the reload
                    // after a save replaces the whole list.
                    if(mEdtBoxpackbox_State.getText().toString().equals("비포장")) {
                        mSboxpacklot_barcode = null;
                        saveDb();
                    }else
                        MJToast.Show(getApplicationContext(), "이미 포장처리되었습니다.");
                }
            }).setNegativeButton("취소", null).create().show();
        }
    };
    //------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    //---------------------------------------------------------------------------------------------------
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // msgwhat selects the message type and is 0 when the extra is missing.
            int msgWhat = intent.getIntExtra("msgwhat", 0);

            switch (msgWhat) {
                case MyApp.SCANNER_STATE_CHANGE: //스캐너 상태변경
                    intent.getIntExtra("msgarg1", 0);
                    break;
                case MyApp.SCANNER_BARCODE_READ:	//데이터 받음
                    intent.getStringExtra("msgdata");
                    break;
            }
        }
    };

    /**
     * Handles one scanned lot code. If the lot is already in the list, it becomes the current
     * record: a packed lot only shows a toast and leaves barcode mode, while an unpacked lot is
     * saved. If the lot is not in the list, a barcode-mode load runs, and LoadTask.onPostExecute
     * saves it when it comes back unpacked.
     */
    public void ReadBarCodeData(String barCode) {

	    if(barCode == null)
	        return;

        mSboxpacklot_barcode = barCode.toString();

	    for(int i = 0; i < mArrList.size(); i++){
	        if(mArrList.get(i).boxpacklot.toString().equals(mSboxpacklot_barcode)){
                mListCurPos = i;
                if(! mArrList.get(i).boxpackbox_state.toString().equals("비포장")){
                    MJToast.Show(getApplicationContext(), "이미 포장처리되었습니다.");
                    mSboxpacklot_barcode = null;
                }else{
                    // The barcode stays set here; succedSave clears it after a successful save.
                    saveDb();
                }
                return;
            }
        }

        queryList();
    }

//---------------------------------------------------------------------------------------------------

	private class LoadTask_StoHouses extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... params) {
			JSONArray jar = WebUtil.getJSArraySQL(
					"select s.code,s.name from storehouses s inner join office_x_storehouse os on (os.scode=s.code and os.ocode="
							+ String.valueOf(ViewUtil.getEditTextCode(myapp, mSpinOfficeIn_new, myapp.getOffices()))
							+ ") where s.hidden=0 order by s.code");

			if (jar == null) {
				MJToast.Show(getApplicationContext(), "창고로딩 실패");

				return false;
			}

			String[] strItems = new String[jar.length()];
			String[] strCode = new String[jar.length()];

			for (int i = 0; i < jar.length(); i++) {
				try {
					JSONObject jobj = jar.getJSONObject(i);
					// Labels are "[code] name", and the code array has the same index order, so
					// index i in one array matches index i in the other.
					strItems[i] = "[" + jobj.getString("code") + "] " + jobj.getString("name");
					strCode[i] = jobj.getString("code");

					// Matching with the brackets means an employee storehouse of 3 matches "[3]
					// ..." but not "[13] ...". The matching entry is stored as the app's first
					// storehouse.
					if (strItems[i].contains("[" + myapp.getEmpStoHouse() + "]")) {
						myapp.setFirstStoHouses(strItems[i]);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					MJToast.Show(getApplicationContext(), "ERR: " + e.getMessage());
					// On a JSON error the app-wide arrays keep their previous contents.
					return false;
				}
			}

			myapp.setStoHouses(strItems);
			myapp.setStoHouseCode(strCode);

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Shows the first storehouse of the new list, replacing the earlier choice that may
			// belong to another office.
			if (result)
				ViewUtil.setEditTextStringByIndex(myapp, mSpinSHouseIn_new, myapp.getStoHouses(), 0);
		}
	}

	//---------------------------------------------------------------------------------------------------
	// Save
	//---------------------------------------------------------------------------------------------------
	private class SaveTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgDiag.show();
		}

		@Override
		protected String doInBackground(String... args) {

			// The current record's lot is looked up again, so the move uses fresh server values
			// and not the cached list item.
			String where = " WHERE a.boxpacklot = '" + escapeSql(String.valueOf(mArrList.get(mListCurPos).boxpacklot)) + "'";

			String sql = "";
			sql += "SELECT a.midx,";
			sql += " a.boxpacklot, a.boxpackdate,";

			sql += " a.pcode, p.code1 AS pcode1, p.name AS pname, p.norm AS pnorm, IF(a.boxpackbox_state = 0, '비포장', '포장') AS boxpackbox_state ,";
			sql += " a.boxpackqty, a.boxpackplace, a.boxpackemp, a.nightyn,";
			sql += " p.cst_pack_qty, p.cst_pack_box_qty";
			sql += " FROM makeboxpacklist AS a";
			sql += " INNER JOIN product_m AS p ON a.pcode = p.code";
			sql += " INNER JOIN product_category AS pc ON p.prod_cate_code = pc.code";

			JSONArray jar_list = WebUtil.getJSArraySQL(sql + where + " ORDER BY a.midx");
			if (jar_list == null) {
				MJToast.Show(MESMenu4Act.this.getApplicationContext(), "해당 내역이 없습니다.");
				return "";
			}

			JSONObject jobj = null;
			JSONObject jobj_detail = null;
			String sqlResult = "";

			// After this loop, jobj_detail is the last box row and jobj is the first office and
			// storehouse pair of that row. With no rows jobj stays null, the insert below fails,
			// and its catch sets an empty result.
			for (int i = 0; i < jar_list.length(); i++) {
				try {
					jobj_detail = jar_list.getJSONObject(i);

					sql = "";
					sql += "SELECT a.ocode, a.scode,";
					sql += " o.comp_name AS oname, s.name AS sname ";
					sql += " FROM makepacklist AS a";
					sql += " INNER JOIN offices AS o ON a.ocode = o.code";
					sql += " INNER JOIN storehouses AS s ON a.scode = s.code";
					sql += " WHERE";
					sql += " a.boxpackno = " + jobj_detail.getInt("midx");

					JSONArray jar = WebUtil.getJSArraySQL(sql + " GROUP BY a.ocode, a.scode");
					if (jar == null) {
						MJToast.Show(MESMenu4Act.this.getApplicationContext(), "통신오류!");
						return "";
					}
					jobj = jar.getJSONObject(0);

				} catch (JSONException e) {
					e.printStackTrace();
					MJToast.Show(MESMenu4Act.this.getApplicationContext(), "통신오류!\n" + e.getMessage());
					break;
				}
			}

			try {
				sql = "";
				sql += "INSERT INTO stock_move ";
				sql += "(dealdate, ocode_o, ocode_i, scode_o, scode_i, pcode, qty_box, qty_ea, qty, remarks, data_created, data_creator, data_updated, data_updater) VALUES (";
				// The deal date comes from the third date button. The source office and storehouse
				// come from makepacklist, and the target ones from the two pickers.
				sql += "'" + mBtnDate3.getText() + "',";
				sql += jobj.getInt("ocode") + ",";
				sql += ViewUtil.getEditTextCode(myapp, mSpinOfficeIn_new, myapp.getOffices()) + ",";
				sql += jobj.getInt("scode") + ",";
				sql += ViewUtil.getEditTextCode(myapp, mSpinSHouseIn_new, myapp.getStoHouses()) + ",";
				sql += jobj_detail.getInt("pcode") + ",";
				// The box count is quantity divided by the pack size in doubles, so 240 over 24 is
				// written as 10.0. Both the each-count and the total hold the full quantity.
				sql += jobj_detail.getDouble("boxpackqty") / jobj_detail.getDouble("cst_pack_qty") + ",";
				sql += jobj_detail.getDouble("boxpackqty") + ",";
				sql += jobj_detail.getDouble("boxpackqty") + ",";
				sql += "'" + "포장박스자료" + "',";
				sql += "NOW(),";
				sql += myapp.getEmpCode() + ",";
				sql += "NOW(),";
				sql += myapp.getEmpCode();
				sql += ")";

				sqlResult = WebUtil.getSqlExec(sql);

			} catch (Exception e) {
				MJToast.Show(MESMenu4Act.this.getApplicationContext(), "재고이동 처리에 실패하였습니다.");
				sqlResult = "";
			}

			// The box record is marked only when the insert reports "[ok]".
			if (sqlResult.startsWith("[ok]")) {

				// stock_move 고유번호
				String sqlResultMaxIdx = "";
				try {
					// The largest nidx in stock_move is taken as the key of the row just inserted.
					// If that lookup fails, "-1" is stored as stock_nidx instead.
					sqlResultMaxIdx = WebUtil.getSqlResultString("SELECT MAX(nidx) FROM stock_move");
				} catch (Exception e) {
					MJToast.Show(MESMenu4Act.this.getApplicationContext(), "창고이동키 조회에 실패하였습니다.");
					sqlResultMaxIdx = "-1";
				}

				try {
					String sqlSecond = "";
					sqlSecond += "UPDATE makeboxpacklist SET boxpackbox_state = 1, stock_nidx = " + sqlResultMaxIdx + " WHERE midx = ";
					// midx is read with getDouble, so a midx of 57 is appended as "57.0". A failed
					// update only shows a toast; the returned insert result still reports success.
					WebUtil.getSqlExec(sqlSecond + jobj_detail.getDouble("midx"));
				} catch (Exception e) {
					MJToast.Show(MESMenu4Act.this.getApplicationContext(), "창고이동여부 수정에 실패하였습니다.");
				}

			}

			return sqlResult;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// On success the list is reloaded; on failure the raw result text is shown in a
				// dialog. The finally block closes the progress dialog either way.
				if (result.startsWith("[ok]")) {
					MESMenu4Act.this.succedSave();
				} else {
					new AlertDialog.Builder(MESMenu4Act.this).setTitle("처리실패").setMessage(result).setPositiveButton("확인", null).show();
				}
			} finally { // 프로그레스바 종료
				if (mProgDiag != null && mProgDiag.isShowing())
					mProgDiag.dismiss();
			}
		}
	}

	/**
	 * Leaves barcode mode so that the reload is a full date-range query that replaces the list and
	 * shows the newly packed state.
	 */
	private void succedSave() {
		MJToast.Show(getApplicationContext(), getString(R.string.succ_save));
		mSboxpacklot_barcode = null;
		queryList();
	}

	private void queryList() {
		LoadTask task = new LoadTask();
		task.execute();
	}

	/**
	 * Starts SaveTask for the record at mListCurPos, and does nothing if the list is empty.
	 */
	private void saveDb() {
		if (mArrList.size() == 0)
			return;

		// Codes are compared as strings. A move is refused only when both the office and the
		// storehouse equal the record's own: source office 1 and storehouse 2 with target 1 and 2
		// is refused, while a target storehouse of 5 goes ahead.
		if (String.valueOf(mArrList.get(mListCurPos).ocode).equals(String
				.valueOf(ViewUtil.getEditTextCode(myapp, mSpinOfficeIn_new, myapp.getOffices())))) {
			if (String.valueOf(mArrList.get(mListCurPos).scode).equals(String
					.valueOf(ViewUtil.getEditTextCode(myapp, mSpinSHouseIn_new, myapp.getStoHouses())))) {
				MJToast.Show(getApplicationContext(), "같은 창고로 이동할 수 없습니다.");
				return;
			}
		}
		SaveTask task = new SaveTask();
		task.execute("");
	}

}
