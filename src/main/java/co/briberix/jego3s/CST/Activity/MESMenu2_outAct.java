/*
 * An Android screen that splits a production order's quantity among outsourcing customers and
 * saves the split to the server. Order details arrive as launch extras and are shown in a header.
 * The user picks a customer through the customer search screen (request code 0), enters a quantity
 * in a dialog and builds a list with one row per customer; tapping a row edits or removes it. Both
 * quantity dialogs share one text watcher that keeps the list total below what is left of the
 * order. Confirming runs SaveTask, which writes each row through SQL statements sent via WebUtil
 * and undoes earlier writes on any failure; on success it returns the total outsourced quantity as
 * the result and closes.
 */
package co.briberix.jego3s.CST.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.CST.adapter.MESMenu2_outAdt;
import co.briberix.jego3s.CST.adapter.MESMenu2_outItem;
import co.briberix.jego3s.CustFindAct;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MESMenu2_outAct extends Jego3SAppCompatActivity {

    /**
     * Content view of the quantity dialog built most recently; it is replaced each time a row is
     * tapped or a customer is chosen.
     */
    private View mView;

    private ListView mLstvMain;
    private MESMenu2_outAdt mListAdapt;
    /**
     * Rows shown by mListAdapt, which holds this same list, so notifyDataSetChanged after each
     * change refreshes the view; SaveTask writes one set of records per entry.
     */
    private ArrayList<MESMenu2_outItem> mArrList;

    private ProgressDialog mProgDiag;

    private SharedPreferences mSharePref;
    private AlertDialog mAlertDialog;

    private MyApp myapp;

    /**
     * The first six show the order header; the last three belong to whichever quantity dialog was
     * built most recently.
     */
    private TextView TextView_Orderno, TextView_Pname, TextView_Pnorm, TextView_Ordqty, TextView_Prodqty, TextView_Outqty,
            TextView_Outcustomer, TextView_Outorderqty, TextView_Outlimitoutqty;
    /**
     * EditTextInput_outqty is rebound to the quantity field of each new dialog, so ListaddEvent
     * and ListUpdateEvent read the field of the dialog opened last.
     */
    private EditText EditTextFind,EditTextInput_outqty;

    private Button Btn_Outresult,Btn_Dellist,Btn_Addlist;

    /**
     * mResult holds the last text the watcher formatted, so the setText it triggers is recognized
     * and not formatted again; mOldOut is the last accepted text, restored when input is refused;
     * mErrorPoint names the SQL step that failed.
     */
    private String mResult = "", mErrorPoint, mOldOut;
    private String mSorder_no;
    /**
     * Order identifiers from the launch extras; each row item copies them and SaveTask reads them
     * back from the item.
     */
    private Integer mIorder_num,mIorderLOT_seq,mIpcode,mIecode,mIorder_midx, mIplan_midx;
    private String mSprodname, mSprodnorm, mSplan_hour_s, mSplan_hour_e, mSequip_name;
    private String txtAmount_out;

    /**
     * Gate for txtOutWatcher: true while the quantity field has focus, and cleared briefly so that
     * restoring old text skips validation.
     */
    private boolean mIsFocusProd = false;

    /**
     * Order quantity, quantity already outsourced and quantity produced; the room left for list
     * rows is order minus outsourced minus produced.
     */
    private Double mDorderqty, mDoutqty, mDprodqty;

    private boolean mOnScrollFlag;
    private TblCust mTblCust;
    /**
     * Maps a company name to its customer code; filled in ListaddEvent and read by SaveTask for
     * out_ccode, keyed by name because rows store only the name.
     */
    private HashMap<String, String> mCustCodes = new HashMap<>();

    /**
     * Index of the row being edited; -1 while adding, so the watcher counts every existing row.
     */
    private int mListCurPos = -1;
    private Toolbar mTopToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mes_menu2_out);

        // Views are bound here, before the intent is read and before the header text below is set.
        initActivityCommon();

        boolean ret = initGetIntent();
        if (!ret)
        {
            finish();
            return;
        }

        mTopToolbar = findViewById(R.id.toolbar);
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);
        mTopToolbar.setTitle(" - MES 외주처리");
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Tapping the right-hand icon of the search field opens the customer search with the typed
        // text.
        EditTextFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextFind) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindCust(false);
                return true;
            }
        });

        // Order number with a lot suffix, e.g. order "A1" with lot 2 shows "A1_L2".
        TextView_Orderno.setText(mSorder_no + "_L" + mIorderLOT_seq);
        TextView_Pname.setText(mSprodname);
        TextView_Pnorm.setText(mSprodnorm);
        TextView_Ordqty.setText(String.valueOf(myapp.getQntFormat(mDorderqty)));
        TextView_Outqty.setText(String.valueOf(myapp.getQntFormat(mDoutqty)));
        TextView_Prodqty.setText(String.valueOf(myapp.getQntFormat(mDprodqty)));
        queryList();
    }

    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);

        Btn_Outresult = (Button) findViewById(R.id.btn_out_result);
        Btn_Outresult.setOnClickListener(mOnClick_New);

        initViews();
    }

    private void initViews() {
        mOnScrollFlag = true;

        mLstvMain = (ListView) findViewById(R.id.list_main);
        mArrList = new ArrayList<>();
        mListAdapt = new MESMenu2_outAdt(MESMenu2_outAct.this
                , R.layout.mes_main_row2_out, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);

        EditTextFind = (EditText) findViewById(R.id.txt_find);

        TextView_Orderno = (TextView) findViewById(R.id.txt_check_ordno);
        TextView_Pname = (TextView) findViewById(R.id.txt_check_pname);
        TextView_Pnorm = (TextView) findViewById(R.id.txt_check_pnorm);
        TextView_Ordqty = (TextView) findViewById(R.id.txt_check_ordqty);
        TextView_Outqty = (TextView) findViewById(R.id.txt_check_outqty);
        TextView_Prodqty = (TextView) findViewById(R.id.txt_check_prodqty);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 사원코드 초기화 확인
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
        {
            // Runs on every return to the screen, so a lost employee code, which SaveTask writes
            // as creator and updater, closes the screen.
            finish();
        }
    }

    /**
     * Copies the launch extras into fields: missing ints default to 0, except ecode, which
     * defaults to 1; missing doubles default to 0 and missing strings to null.
     */
    private boolean initGetIntent() {
        Intent intent = getIntent();
        mSorder_no = intent.getStringExtra("order_no");
        mIorder_num = intent.getIntExtra("order_num",0);

        mIorderLOT_seq = intent.getIntExtra("orderLOT_seq",0);

        mIorder_midx = intent.getIntExtra("midx",0);

        mIecode = intent.getIntExtra("ecode",1);
        mSequip_name = intent.getStringExtra("equip_name");
        mIpcode = intent.getIntExtra("pcode",0);
        mSprodname = intent.getStringExtra("prodname");
        mSprodnorm = intent.getStringExtra("prodnorm");
        mDorderqty = intent.getDoubleExtra("qty",0);
        mDoutqty = intent.getDoubleExtra("out_qty",0);
        mIplan_midx = intent.getIntExtra("plan_midx",0);
        mSplan_hour_s = intent.getStringExtra("plan_hour_s");
        mSplan_hour_e = intent.getStringExtra("plan_hour_e");
        mDprodqty = intent.getDoubleExtra("prod_qty",0);
        return true;
    }
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent intent) {
        super.onActivityResult(reqCode, resCode, intent);

        // A cancelled search leaves mTblCust and the list unchanged.
        if (resCode == RESULT_CANCELED) return;

        switch (reqCode) {
            // Request code 0 is the one startActOnFindCust uses.
            case 0:	// FIND CUST
                CustomerFindResult(intent);
                break;
        }
    }

    /**
     * Starts the customer search with request code 0, passing the search text; the chosen customer
     * comes back as a TblCust in the "tblcust" extra, which CustomerFindResult reads.
     */
    private void startActOnFindCust(Boolean useBarcode) {

        Intent intent = new Intent(this, CustFindAct.class);
        intent.putExtra("bizmode", 0);
        intent.putExtra("use_barcode", useBarcode);
        intent.putExtra("input_str", EditTextFind.getText().toString());
        intent.putExtra("get_fulldata", true);

        startActivityForResult(intent, 0);
    }

    /**
     * Asks for confirmation showing the row count, then runs SaveTask; with an empty list the task
     * writes nothing, succeeds and returns a total of 0.
     */
    private void OutResultEvent() {
        new AlertDialog.Builder(this).setTitle("알림")
                .setMessage(mArrList.size() + "건을 외주처리하시겠습니까?").setPositiveButton("확인",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                             new SaveTask().execute();
                            }
                        }).setNegativeButton("취소", null).show();
    }

    /**
     * Shared by the save button and the delete button of the row dialog, dispatching on the view
     * id.
     */
    View.OnClickListener mOnClick_New = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btn_out_result :OutResultEvent();break;
                case R.id.btn_del :ListdelEvent();break;
                case R.id.btn_addlist :ListaddEvent();break;
            }
        }
    };

    /**
     * Adds a row for mTblCust with the quantity typed in the add dialog. Commas are stripped and
     * the value is truncated to a whole number, e.g. "1,234.7" becomes 1234. Only empty text or
     * the literal "0" is refused here, and text that is not a number makes parseDouble throw. A
     * company name already in the list is refused, so each customer appears at most once.
     */
    private void ListaddEvent() {

        txtAmount_out = EditTextInput_outqty.getText().toString().trim().replaceAll(",", "");
        if (txtAmount_out.length() == 0 || txtAmount_out.equals("") || txtAmount_out.equals("0")) {
            MJToast.Show(getApplicationContext(), "외주수량이 입력되지 않았거나 0개입니다.");
            return;
        }

        MESMenu2_outItem item = new MESMenu2_outItem(mSorder_no, mIorder_num,mIorderLOT_seq, mIpcode
                , mSprodname, mSprodnorm, mIecode, mSequip_name, mDorderqty
                , (int) Double.parseDouble(txtAmount_out), mIplan_midx
                , mSplan_hour_s, mSplan_hour_e, mIorder_midx,mTblCust.compname);

        // 중복되는 고객 체크
        for (int i = 0; i < mArrList.size(); i++)
        {
            if (mArrList.get(i).customer.equals(mTblCust.compname))
            {
                MJToast.Show(getApplicationContext(), "이미 입력된 거래처입니다.");
                return;
            }
        }

        mArrList.add(item);
        mCustCodes.put(mTblCust.compname, String.valueOf(mTblCust.code));

        mListAdapt.notifyDataSetChanged();

        // Clears the search text so the next search starts empty.
        EditTextFind.setText("");

    }
    /**
     * Opens an edit dialog for the tapped row showing the remaining quantity and a delete button;
     * confirming calls ListUpdateEvent and deleting calls ListdelEvent through mOnClick_New, both
     * acting on mListCurPos.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Stored so ListUpdateEvent, ListdelEvent and the watcher know which row is being
            // edited.
            mListCurPos = position;

            final LayoutInflater inflater = LayoutInflater.from(MESMenu2_outAct.this);

            mView = inflater.inflate(R.layout.mes_input_out_dialog, null);

            // The delete button is made visible only in this dialog, not in the add dialog.
            mView.findViewById(R.id.btn_del).setVisibility(View.VISIBLE);

            Btn_Dellist = (Button) mView.findViewById(R.id.btn_del);
            Btn_Dellist.setOnClickListener(mOnClick_New);

            TextView_Outcustomer = (TextView) mView.findViewById(R.id.txt_check_outcustomer);
            TextView_Outorderqty = (TextView) mView.findViewById(R.id.txt_check_ordqty);
            TextView_Outlimitoutqty = (TextView) mView.findViewById(R.id.txt_check_limitoutqty);

            TextView_Outcustomer.setText(mArrList.get(mListCurPos).customer);
            TextView_Outorderqty.setText(String.valueOf(myapp.getQntFormat(mDorderqty)));

            double douttotalqty = 0;

            for (int i = 0; i < mArrList.size(); i++) {
                douttotalqty = douttotalqty + mArrList.get(i).outqty;

            }

            // Remaining quantity counts every row, including the tapped one, e.g. order 100,
            // outsourced 20, produced 30 and rows totalling 10 show 40.
            TextView_Outlimitoutqty.setText(String.valueOf(myapp.getQntFormat(mDorderqty - douttotalqty - mDoutqty - mDprodqty)));

            EditTextInput_outqty = (EditText) mView.findViewById(R.id.etxt_check_outqty);
            // Filled before the watcher is attached, so the current value is not checked.
            EditTextInput_outqty.setText(String.valueOf(mArrList.get(mListCurPos).outqty));

            // The watcher is attached when the field gains focus and removed when it loses focus,
            // so only typing in the focused field is validated.
            EditTextInput_outqty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mIsFocusProd = true;
                        EditTextInput_outqty.addTextChangedListener(txtOutWatcher);
                        EditTextInput_outqty.requestFocus();
                        EditTextInput_outqty.selectAll();
                    } else {
                        mIsFocusProd = false;
                        EditTextInput_outqty.removeTextChangedListener(txtOutWatcher);
                    }
                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MESMenu2_outAct.this).setView(mView)
                    .setTitle("외주 입력(수정)").setPositiveButton("확인", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListUpdateEvent();
                        }
                    }).setNegativeButton("취소", null);

            // Kept in a field so ListdelEvent can dismiss it.
            mAlertDialog = alertDialogBuilder.create();

            mAlertDialog.show();

        }
    };

    /**
     * Replaces the row at mListCurPos with a new item built from the same order data and customer
     * plus the edited quantity, truncated to a whole number. Unlike ListaddEvent, it refuses any
     * value that parses to zero, such as "0.0".
     */
    private void ListUpdateEvent() {

        txtAmount_out = EditTextInput_outqty.getText().toString().trim().replaceAll(",", "");
        if (txtAmount_out.length() == 0 || txtAmount_out.equals("") || Double.parseDouble(txtAmount_out) == 0) {
            MJToast.Show(getApplicationContext(), "외주수량이 입력되지 않았거나 0개입니다.");
            return;
        }

        MESMenu2_outItem item = new MESMenu2_outItem(mSorder_no, mIorder_num,mIorderLOT_seq, mIpcode
                , mSprodname, mSprodnorm, mIecode, mSequip_name, mDorderqty
                , (int) Double.parseDouble(txtAmount_out), mIplan_midx
                , mSplan_hour_s, mSplan_hour_e, mIorder_midx,mArrList.get(mListCurPos).customer);

        mArrList.set(mListCurPos, item);

        mListAdapt.notifyDataSetChanged();

    }

    /**
     * Validates and formats the quantity field while mIsFocusProd is set; only onTextChanged does
     * work.
     */
    private TextWatcher txtOutWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (mIsFocusProd) {

                // Sums the other rows: when adding, mListCurPos is -1, so every row counts; when
                // editing, the edited row's old value is left out.
                double douttotalqty = 0;

                for (int i = 0; i < mArrList.size(); i++) {
                    if (i != mListCurPos) {
                        douttotalqty = douttotalqty + mArrList.get(i).outqty;
                    }
                }

                // Reads the field using the app's quantity decimal count.
                double currentOutAmount =  ViewUtil.parseDouble(EditTextInput_outqty, myapp.getQntDecNum());

                // The new total must stay strictly below order minus outsourced minus produced:
                // with 100, 20 and 30 the room is 50, so with other rows at 10, an entry of 39
                // passes and 40 is refused.
                if ((douttotalqty + currentOutAmount) >=  mDorderqty - mDoutqty - mDprodqty) {
                    new AlertDialog.Builder(MESMenu2_outAct.this).setTitle("확인")
                            .setMessage("목록의 총외주수량이 지시수량이상입니다.").setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                    // Turning the gate off around setText makes the re-entrant onTextChanged skip
                    // every check while the last accepted text is restored.
                    mIsFocusProd = false;
                    EditTextInput_outqty.setText(mOldOut);
                    mIsFocusProd = true;
                    return;
                }
                else if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(mResult)) {
                    // Formats the number after stripping commas; the setText below re-enters this
                    // method, and because the text then equals mResult it is not formatted again,
                    // which ends the recursion.
                    mResult = myapp.getQntFormat(Double.parseDouble(s.toString().replaceAll(",","")));

                    EditTextInput_outqty.setText(mResult);
                    // Keeps the cursor at the end after the text is replaced.
                    EditTextInput_outqty.setSelection(mResult.length());
                }
                // Text longer than 10 characters, separators included, is replaced by the last
                // accepted text.
                if (EditTextInput_outqty.getText().length() > 10) {
                    new AlertDialog.Builder(MESMenu2_outAct.this).setTitle("확인")
                            .setMessage("10자를 초과하여 입력할 수 없습니다.").setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                    EditTextInput_outqty.setText(mOldOut);
                    return;
                }

                // Only text that passed both checks becomes the value to restore later.
                mOldOut = EditTextInput_outqty.getText().toString();

            }
        }
    };

    /**
     * Writes each list row to the server on a background thread and records an inverse statement
     * after each write, newest first, so a failure at any step can undo everything already written
     * for this row and earlier rows. A step fails when its result is null or does not start with
     * "[ok]", or when a lookup returns empty text; mErrorPoint then names that step.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean> {

        String sSQL1, sSQL2, sSQL3, sSQL4, sSQL5, sSQL6, sSQL8, sSQL8_0, sSQL8_0_0, sSQL8_1, sSQL8_2, sSQL8_3;
        String sResult;
        // 이번 저장에서 반영된 변경을 되돌리는 SQL (나중 것이 앞)
        ArrayList<Object[]> mUndo = new ArrayList<>();

        // 실패 시 앞서 반영된 변경을 되돌려, 다시 저장해도 두 번 반영되지 않게 한다.
        private Boolean rollback() {
            // Runs the stored inverse statements in list order, last write first. For example, a
            // failure on the second row's order insert first subtracts that row's out_qty, then
            // deletes the first row's result rows and order, then subtracts its out_qty. It
            // returns false in every case, so callers return it as the task result.
            for (Object[] undo : mUndo) WebUtil.getSqlExec((String) undo[0], (Object[]) undo[1]);
            return false;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so the user waits for the task to end.
            if (mProgDiag != null) {
                mProgDiag.setCancelable(false);
                mProgDiag.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean ret = false;

            for (int i = 0; i < mArrList.size(); i++) {
                // Keeps mListCurPos equal to i, so the get(i) and get(mListCurPos) calls below
                // read the same row.
                mListCurPos = i;

                // 공정실적(prod_result) -> Status 완료처리
                sSQL4 = "update prod_result set data_updated = now(), "
                        + "data_updater = '" + myapp.getEmpCode() + "', work_state = '1', out_qty = out_qty + " + mArrList.get(i).outqty + " where order_no = '" + mArrList.get(i).code + "' AND rout_code = 3 AND order_midx = " + (mArrList.get(i).midx) + "";
                // Adds the row's quantity to the existing routing-3 result of the source order,
                // matched by order_midx, and sets its work_state to '1'.
                sResult = WebUtil.getSqlExec(sSQL4);

                if (sResult == null || !sResult.startsWith("[ok]")) {
                    mErrorPoint = "sSQL4";
                    return rollback();
                }
                // Registered only after the write succeeds, so a failed write is never undone.
                mUndo.add(0, new Object[]{"update prod_result set out_qty = out_qty - ? where order_no = ? AND rout_code = 3 AND order_midx = ?", new Object[]{mArrList.get(i).outqty, mArrList.get(i).code, mArrList.get(i).midx}});

                // 해당 Code(order_no)의 최대 orderseq 조회
                sSQL8_0_0 = "SELECT MAX(orderseq) FROM prod_order "
                        + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'";

                // Reads the highest orderseq so the new order takes the next one; an empty result
                // counts as failure.
                String orderseq = WebUtil.getSqlResultString(sSQL8_0_0);
                if (TextUtils.isEmpty(orderseq)) {
                    mErrorPoint = "sSQL8_0_0";
                    return rollback();
                }

                // 생산지시
                sSQL8 = "INSERT INTO prod_order (order_no, order_num, orderseq, rout_code, equip_code, "
                        + "code, order_dt, order_qty, order_state, confirm_yn, last_yn, remark, plan_midx, "
                        + "plan_hour_s, plan_hour_e, data_creator, data_updater, data_created, data_updated) values ('"
                        + mArrList.get(mListCurPos).code + "', "
                        + mArrList.get(mListCurPos).order_num + ", "
                        + (Integer.valueOf(orderseq) + 1) + ", "
                        + "3" + ", "
                        + mArrList.get(mListCurPos).ecode + ", "
                        + mArrList.get(mListCurPos).pcode + ", '"
                        + mArrList.get(mListCurPos).code.substring(0, 10) + "', "
                        + mArrList.get(mListCurPos).outqty + ", 1, 'Y', 'N', '', "
                        + mArrList.get(mListCurPos).plan_midx + ", '"
                        + mArrList.get(mListCurPos).plan_hour_s + "', '"
                        + mArrList.get(mListCurPos).plan_hour_e + "', "
                        + "'" + myapp.getEmpCode() + "', '" + myapp.getEmpCode() + "', now(), now())";
                // The new order gets orderseq max + 1 (e.g. 4 becomes 5), routing 3 and the row's
                // quantity; order_dt takes the first 10 characters of the order number, so a
                // shorter number makes substring throw.
                sResult = WebUtil.getSqlExec(sSQL8);

                if (sResult == null || !sResult.startsWith("[ok]")) {
                    mErrorPoint = "sSQL8";
                    return rollback();
                }
                // The undo deletes the order by order number and the new orderseq.
                mUndo.add(0, new Object[]{"DELETE FROM prod_order WHERE order_no = ? AND orderseq = ?", new Object[]{mArrList.get(mListCurPos).code, Integer.valueOf(orderseq) + 1}});

                // 방금 추가한 생산지시의 midx 조회
                sSQL8_0 = "SELECT midx FROM prod_order "
                        + " WHERE order_no = '" + mArrList.get(mListCurPos).code + "'"
                        + " AND orderseq = " + (Integer.valueOf(orderseq) + 1);
                // From here on, orderseq holds the new order's midx, which links the two result
                // rows inserted below.
                orderseq = WebUtil.getSqlResultString(sSQL8_0);
                if (TextUtils.isEmpty(orderseq)) {
                    mErrorPoint = "sSQL8_0";
                    return rollback();
                }
                // Registered before the inserts, so it also removes the first result row when the
                // second insert fails; if nothing was inserted, the delete matches no rows.
                mUndo.add(0, new Object[]{"DELETE FROM prod_result WHERE order_midx = ?", new Object[]{orderseq}});

                // 생산실적
                sSQL8_1 = "INSERT INTO prod_result (order_no, orderseq, rout_code, equip_code, "
                        + "code, night_yn, lot_no, prod_cnt, order_qty, prod_qty, bad_qty, out_qty, box_qty, start_dt, start_dtm, end_dt, end_dtm, work_state, order_midx, "
                        + "data_creator, data_updater, data_created, data_updated) values ('"
                        + mArrList.get(mListCurPos).code + "', "
                        + "1" + ", "
                        + "2" + ", "
                        + mArrList.get(mListCurPos).ecode + ", "
                        + mArrList.get(mListCurPos).pcode + ", '', '', "
                        + "0" + ", "
                        + mArrList.get(mListCurPos).outqty + ", "
                        + mArrList.get(mListCurPos).outqty + ", "
                        + "0" + ", "
                        + "0" + ", "
                        + "0" + ", "
                        + "SUBSTRING(NOW(),1,10)" + ", "
                        + "now()" + ", "
                        + "SUBSTRING(NOW(),1,10)" + ", "
                        + "now()" + ", "
                        + "'2'" + ", '"
                        + orderseq + "',"
                        + "'" + myapp.getEmpCode() + "','" + myapp.getEmpCode() + "', now(), now())";
                // First result row: orderseq 1, routing 2, ordered and produced quantity both
                // equal to the row quantity, start and end set to the date part of the server's
                // current time, work_state '2'.
                sResult = WebUtil.getSqlExec(sSQL8_1);

                if (sResult == null || !sResult.startsWith("[ok]")) {
                    mErrorPoint = "sSQL8_1";
                    return rollback();
                }

                // 생산실적
                sSQL8_2 = "INSERT INTO prod_result (order_no, orderseq, rout_code, equip_code, "
                        + "code, night_yn, lot_no, prod_cnt, order_qty, prod_qty, bad_qty, out_qty, box_qty, start_dt, start_dtm, end_dt, end_dtm, work_state, order_midx, "
                        + "data_creator, data_updater, data_created, data_updated, out_ccode) values ('"
                        + mArrList.get(mListCurPos).code + "', "
                        + "2" + ", "
                        + "3" + ", "
                        + mArrList.get(mListCurPos).ecode + ", "
                        + mArrList.get(mListCurPos).pcode + ", "
                        + "'', '', "
                        + "0" + ", "
                        + mArrList.get(mListCurPos).outqty + ", "
                        + "0" + ", "
                        + "0" + ", "
                        + "0" + ", "
                        + "0" + ", "
                        + "SUBSTRING(NOW(),1,10)" + ", "
                        + "now()" + ", "
                        + "''" + ", "
                        + "NULL" + ", "
                        + "'1'" + ", '"
                        + orderseq + "',"
                        + "'" + myapp.getEmpCode() + "','" + myapp.getEmpCode()+ "', now(), now(), "+mCustCodes.get(mArrList.get(mListCurPos).customer)+")";
                // Second result row: orderseq 2, routing 3, ordered quantity only, no end time,
                // work_state '1', and out_ccode looked up in mCustCodes by company name; a name
                // missing from the map would put the literal NULL in the statement.
                sResult = WebUtil.getSqlExec(sSQL8_2);

                if (sResult == null || !sResult.startsWith("[ok]")) {
                    mErrorPoint = "sSQL8_2";
                    return rollback();
                }

            }

            // Reached only when every row was written.
            ret = true;

            return ret;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss();
            }

            // On failure the list is kept and the failed step's label is shown, so the user can
            // retry.
            if (!success) {
                new AlertDialog.Builder(MESMenu2_outAct.this).setTitle("알림")
                        .setMessage(mErrorPoint + "에서 오류발생").setPositiveButton("확인", null)
                        .show();
                return;
            }
            // The total of all rows is returned as out_qty, e.g. rows of 10 and 15 return 25.0.
            double douttotalqty = 0;
            for (int i = 0; i < mArrList.size(); i++) {
                douttotalqty = douttotalqty + mArrList.get(i).outqty;
            }

            mArrList.clear();
            MJToast.Show(getApplicationContext(), "저장되었습니다.");

            Intent i = new Intent();
            i.putExtra("out_qty",douttotalqty);

            setResult(RESULT_OK,i);
            finish();

        }
    }

    /**
     * Removes the row at mListCurPos and closes the row dialog; it is reached from the delete
     * button of that dialog, where mListCurPos was set by the tap.
     */
    private void ListdelEvent() {
        mArrList.remove(mListCurPos);
        mAlertDialog.dismiss();
        mListAdapt.notifyDataSetChanged();
    }

    /**
     * Handles a chosen customer: stores it in mTblCust, sets mListCurPos to -1 so the watcher
     * counts every row, puts the company name in the search field and opens the add dialog with
     * the remaining quantity. The dialog's confirm button calls ListaddEvent, which reads mTblCust
     * and this dialog's quantity field. The result intent must carry extras, since getExtras is
     * read directly.
     */
    private void CustomerFindResult(Intent intent) {
        mTblCust = intent.getExtras().getParcelable("tblcust");
        mListCurPos = -1;
        if (mSharePref.getBoolean("save_check_cust_name", false)) {
            EditTextFind.setText(mTblCust.compname);
        } else {
            EditTextFind.setText(mTblCust.compname);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        mView = inflater.inflate(R.layout.mes_input_out_dialog, null);

        TextView_Outorderqty = (TextView) mView.findViewById(R.id.txt_check_ordqty);
        TextView_Outcustomer = (TextView) mView.findViewById(R.id.txt_check_outcustomer);
        TextView_Outlimitoutqty = (TextView) mView.findViewById(R.id.txt_check_limitoutqty);

        TextView_Outorderqty.setText(String.valueOf(myapp.getQntFormat(mDorderqty)));
        if (mSharePref.getBoolean("save_check_cust_name", false)) {
            TextView_Outcustomer.setText(mTblCust.compname);
        } else {
            TextView_Outcustomer.setText(mTblCust.compname);
        }

        EditTextInput_outqty = (EditText) mView.findViewById(R.id.etxt_check_outqty);

        double douttotalqty = 0;

        for (int i = 0; i < mArrList.size(); i++) {
            douttotalqty = douttotalqty + mArrList.get(i).outqty;

        }

        // Same remaining quantity as in the edit dialog, counting every row, e.g. 100 − 10 − 20 −
        // 30 = 40.
        TextView_Outlimitoutqty.setText(String.valueOf(myapp.getQntFormat(mDorderqty - douttotalqty - mDoutqty - mDprodqty)));

        // Attaches and detaches the watcher on focus in the same way as the edit dialog.
        EditTextInput_outqty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mIsFocusProd = true;
                    EditTextInput_outqty.addTextChangedListener(txtOutWatcher);
                    EditTextInput_outqty.requestFocus();
                    EditTextInput_outqty.selectAll();
                } else {
                    mIsFocusProd = false;
                    EditTextInput_outqty.removeTextChangedListener(txtOutWatcher);
                }
            }
        });

        new AlertDialog.Builder(this).setView(mView).setTitle("외주 입력(추가)")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ListaddEvent();
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();

    }
    private void queryList() {
    }

}
