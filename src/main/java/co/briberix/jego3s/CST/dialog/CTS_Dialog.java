/*
 * An activity sized like a dialog where a worker records the produced, defective and loss-weight
 * amounts for one routing step of a production order, and then writes them to the server as SQL
 * strings through WebUtil. onCreate reads the order item and the routing step from the launching
 * Intent, binds the views and fills them. Tapping or focusing the bad-quantity field opens
 * MESMenuPoorAct, and its total comes back through onActivityResult. StartSave checks the amounts
 * and starts SaveTask, which opens the next step's result row, closes the current one and, on step
 * 4, closes the order and books stock. When produced plus bad falls short of the ordered quantity,
 * UpdateMStay turns the remainder into a new order with result rows before the activity returns
 * mItem and mPosition to its caller.
 */
package co.briberix.jego3s.CST.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.jego3s.CST.Activity.MESMenuPoorAct;
import co.briberix.jego3s.CST.adapter.MESMenu2Item;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CTS_Dialog extends AppCompatActivity
{
    /**
     * The order row passed in by the caller. UpdateUI, the save tasks and the result Intent all
     * read it, and start_dtm is written back into it after a successful time update so that the
     * caller receives the new value.
     */
    private MESMenu2Item mItem = null;
    /**
     * mPosition is only handed back unchanged in the result Intent. A mType of 1 makes the
     * loss-weight row visible.
     */
    private int mPosition = 0, mType = 0;
    private EditText editTextInput_prod, editTextInput_bad, editTextInput_wait, editTextInput_los_weight;
    private TextView TextView_Orderno, TextView_Pname, TextView_Pnorm, TextView_Ordqty, TextView_StartDtm;
    private Button ButtonOK, ButtonCancel, ButtonUpdateTime;

    /**
     * StartSave fills these amount strings with commas removed, blanks replaced by "0" and the
     * text normalised through BigDecimal. SaveTask concatenates them straight into its SQL, so
     * they must be set before SaveTask runs.
     */
    private String txtAmount_prod;
    private String txtAmount_bad;
    private String txtAmount_los_weight;

    private MyApp myapp;

    private ProgressDialog mProgDiag;

    /**
     * These flags gate the text watchers, so that setText calls made while a field is not focused
     * skip the length and total checks.
     */
    private boolean mIsFocusProd = false, mIsFocusBad = false;
    /**
     * The last formatted text that a watcher wrote. Comparing incoming text with it stops the
     * watcher from reformatting its own setText again and again.
     */
    private String mResult = "";
    /**
     * Groups thousands and keeps no decimals, using DecimalFormat's default half-even rounding;
     * for example 12345.6 becomes "12,346".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("#,###");

    /**
     * The last accepted text of each field, put back when a watcher rejects an edit.
     */
    private String mOldProd, mOldBad;
    /**
     * SaveTask sets this just before it returns false, and onPostExecute puts it at the front of
     * the failure toast.
     */
    private String mErrorPoint;

    private LinearLayout layout_los_weight;
    /**
     * The routing step this screen works on. Comparing it with mItem.rout_code decides whether the
     * fields can be edited, and the value 4 is treated as the last step throughout.
     */
    private int mRoutseq;

    /**
     * Request code that onActivityResult matches in order to store a returned start_dtm.
     */
    private final int DIALOG_STARTDATE = 5;
    private final int DIALOG_DEFAULT = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ctsdialoglayout);

        // Only the width is changed: the window attribute is set to 90 percent of the display
        // width, so a display 1080 pixels wide gives 972. The height is read but not applied.
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();

        this.getWindow().getAttributes().width = (int) (width * 0.9);

        // The order matters: InitSetting loads mItem and myapp, InitView binds the views, and
        // UpdateUI needs both. Swapping the calls would dereference null fields.
        InitSetting();
        InitView();
        UpdateUI();
    }

    // 초기 혹은 이전 액티비티에서 전해진 값들을 이곳에서 가져오도록 처리함.
    private void InitSetting()
    {
        // The launcher must supply a MESMenu2Item parcelable under "MESMenu2Item". The int extras
        // fall back to 0 when absent, so mRoutseq becomes 0 when no step is passed.
        Intent intent = getIntent();

        mItem = intent.getExtras().getParcelable("MESMenu2Item");
        mPosition = intent.getIntExtra("position", 0);
        mType = intent.getIntExtra("type", 0);

        mRoutseq = intent.getIntExtra("mRoutseq", 0);

        myapp = (MyApp) getApplication();
    }

    private void InitView()
    {
        editTextInput_prod = findViewById(R.id.etxt_check_prodqty);
        editTextInput_bad = findViewById(R.id.etxt_check_badqty);
        // 대기수량 입력란은 현재 미사용
        editTextInput_wait = findViewById(R.id.etxt_check_waitqty);

        TextView_Orderno = findViewById(R.id.txt_check_ordno);
        TextView_Pname = findViewById(R.id.txt_check_pname);
        TextView_Pnorm = findViewById(R.id.txt_check_pnorm);
        TextView_Ordqty = findViewById(R.id.txt_check_ordqty);
        TextView_StartDtm = findViewById(R.id.txt_start_dtm);

        ButtonUpdateTime = findViewById(R.id.ButtonUpdateTime);
        editTextInput_los_weight = findViewById(R.id.etxt_check_los_weight);
        layout_los_weight = findViewById(R.id.layout_los_weight);
        ButtonOK = findViewById(R.id.ButtonOK);
        ButtonCancel = findViewById(R.id.ButtonCancel);

        mProgDiag = ViewUtil.getProgDialog(CTS_Dialog.this);
    }

    private void UpdateUI()
    {
        // Shows the order code, then "_L", then the lot sequence; code "A1" with lot 2 displays
        // "A1_L2".
        TextView_Orderno.setText(mItem.code + "_L" + mItem.orderLOT_seq);
        TextView_Pname.setText(mItem.prodName);
        TextView_Pnorm.setText(mItem.prodNorm);
        // The ordered quantity is cast to int before formatting, so a fraction is dropped: 10.7
        // shows as 10.
        TextView_Ordqty.setText(String.valueOf(myapp.getQntFormat((int) mItem.qty)));
        if (!TextUtils.isEmpty(mItem.start_dtm))
        {
            TextView_StartDtm.setText(mItem.start_dtm);
        }

        editTextInput_bad.setText(String.valueOf(myapp.getQntFormat((int) mItem.bad_qty)));
        if (mType == 1)
        {
            layout_los_weight.setVisibility(View.VISIBLE);
        }

        // When the screen's step is not the item's current step, the fields show the stored values
        // and are disabled and grey. StartSave then reads those stored values, and when they add
        // up to the order quantity it closes without saving.
        if (mRoutseq != mItem.rout_code)
        {
            editTextInput_prod.setText(myapp.getQntFormat(mItem.qty));
            editTextInput_prod.setEnabled(false);
            editTextInput_prod.setBackgroundColor(Color.parseColor("#EAEAEA"));

            editTextInput_bad.setText(myapp.getQntFormat(mItem.bad_qty));
            editTextInput_bad.setEnabled(false);
            editTextInput_bad.setBackgroundColor(Color.parseColor("#EAEAEA"));

            editTextInput_los_weight.setText(myapp.getWonFormat(mItem.los_weight));
            editTextInput_los_weight.setEnabled(false);
            editTextInput_los_weight.setBackgroundColor(Color.parseColor("#EAEAEA"));
        }

        editTextInput_bad.setOnClickListener(mOnClick);
        // Focusing the bad field detaches the produced-field watcher, selects the text and opens
        // the defect screen at once. The total from that screen comes back through
        // onActivityResult with request code 3.
        editTextInput_bad.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    mIsFocusBad = true;
                    editTextInput_prod.removeTextChangedListener(txtProdWatcher);

                    editTextInput_bad.requestFocus();
                    editTextInput_bad.selectAll();

                    startActOnFindPoor();
                }
                else
                {
                    mIsFocusBad = false;
                }
            }
        });

        // The produced-field watcher is attached only while the field has focus and is removed on
        // blur. This way text set from code, as in UpdateUI or onActivityResult, bypasses its
        // checks and reformatting.
        editTextInput_prod.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    mIsFocusProd = true;
                    editTextInput_prod.addTextChangedListener(txtProdWatcher);

                    editTextInput_prod.requestFocus();
                    editTextInput_prod.selectAll();
                }
                else
                {
                    mIsFocusProd = false;
                    editTextInput_prod.removeTextChangedListener(txtProdWatcher);
                }
            }
        });

        ButtonOK.setOnClickListener(mOnClick);
        ButtonCancel.setOnClickListener(mOnClick);
        ButtonUpdateTime.setOnClickListener(mOnClick);
    }

    // 작업 버튼 클릭 이벤트처리 리스너 처리.
    private View.OnClickListener mOnClick = new View.OnClickListener()
    {
        public void onClick(final View v)
        {
            switch (v.getId())
            {
                case R.id.etxt_check_badqty:
                    startActOnFindPoor();
                    break;
                case R.id.ButtonUpdateTime:
                    UpdateTime();
                    break;
                case R.id.ButtonOK:
                    StartSave();
                    break;
                case R.id.ButtonCancel:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 3 is the defect screen started by startActOnFindPoor. Only RESULT_OK replaces
        // the bad field, with the returned double formatted by getQntFormat; a missing extra gives
        // 0.0, and a cancel leaves the field as it was.
        if (requestCode == 3)
        {
            if (resultCode == RESULT_OK)
            {
                editTextInput_bad.setText(String.valueOf(myapp.getQntFormat(data.getDoubleExtra("bad_qty", 0.0))));
            }
        }
        else if (requestCode == DIALOG_STARTDATE && resultCode == RESULT_OK)
        {
            try
            {
                String startDtm = data.getStringExtra("start_dtm");

                // Calling get() waits for the task and returns getSqlExec's response, and any
                // response starting with "[ok]" counts as success. If an exception is thrown, for
                // example from a null response, the catch below ends the handler and no toast is
                // shown.
                String str = new DateTimeUpdateClass().execute(startDtm).get();
                String msg = "";
                if (str.startsWith("[ok]"))
                {
                    msg = "지시 시작시간 업데이트 성공";

                    // The label and mItem.start_dtm change only on success, so the caller sees the
                    // new time through the mItem it gets back.
                    if (TextView_StartDtm != null)
                    {
                        TextView_StartDtm.setText(startDtm);
                        mItem.start_dtm = startDtm;
                    }
                }
                else
                {
                    msg = "지시 시작시간 업데이트 실패\n다시 시도해주세요.";
                }

                MJToast.Show(getApplicationContext(), msg);
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * The part of the ordered quantity not covered by produced plus bad. It is reset on each
     * StartSave, and a positive value makes SaveTask hand off to UpdateMStay instead of finishing.
     */
    private int mStay = 0;

    private void StartSave()
    {
        mStay = 0;
        txtAmount_prod = editTextInput_prod.getText().toString().trim();
        txtAmount_bad = editTextInput_bad.getText().toString().trim();
        txtAmount_los_weight = editTextInput_los_weight.getText().toString().trim();

        // The fields show grouped numbers, so commas are removed before parsing; "1,250" becomes
        // "1250".
        txtAmount_prod = txtAmount_prod.replace(",", "");
        txtAmount_bad = txtAmount_bad.replace(",", "");
        txtAmount_los_weight = txtAmount_los_weight.replace(",", "");

        // An empty field counts as zero.
        if (txtAmount_bad.length() == 0 || txtAmount_bad.equals(""))
        {
            txtAmount_bad = "0";
        }

        if (txtAmount_prod.length() == 0 || txtAmount_prod.equals(""))
        {
            txtAmount_prod = "0";
        }

        if (txtAmount_los_weight.length() == 0 || txtAmount_los_weight.equals(""))
        {
            txtAmount_los_weight = "0";
        }

        // BigDecimal rejects text such as "12a", which leads to the toast and a return.
        // toPlainString writes scientific input like "1E+3" as "1000" so that it can be put into
        // SQL.
        try
        {
            txtAmount_prod = new BigDecimal(txtAmount_prod).toPlainString();
            txtAmount_bad = new BigDecimal(txtAmount_bad).toPlainString();
            txtAmount_los_weight = new BigDecimal(txtAmount_los_weight).toPlainString();
        }
        catch (NumberFormatException e)
        {
            MJToast.Show(getApplicationContext(), "숫자만 입력할 수 있습니다.");
            return;
        }

        // The cases in order are: produced zero gives a toast; produced plus bad below the order
        // quantity asks for confirmation; above it gives a toast; equal saves, or closes when this
        // is not the current step. With qty 100, produced 70 and bad 10, mStay is 20, and SaveTask
        // runs only after the user confirms.
        if (Double.valueOf(txtAmount_prod) == 0)
        {
            MJToast.Show(getApplicationContext(), "실적수량이 없습니다.");
        }
        else if ((Double.valueOf(txtAmount_bad) + Double.valueOf(txtAmount_prod)) < mItem.qty)
        {
            // 지시수량에서 실적 + 불량을 뺀 나머지가 분할 수량
            mStay = (int) (mItem.qty - (Double.valueOf(txtAmount_bad) + Double.valueOf(txtAmount_prod)));

            new AlertDialog.Builder(CTS_Dialog.this).setTitle("알림")
                    .setMessage(mStay + "개의 수량이 분할처리됩니다.\n진행하시겠습니까?")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            new SaveTask().execute();
                        }
                    })
                    .setNegativeButton("취소", null)
                    .show();
        }
        else if ((Double.valueOf(txtAmount_bad) + Double.valueOf(txtAmount_prod)) > mItem.qty)
        {
            MJToast.Show(getApplicationContext(), "실적수량 + 불량수량이 지시수량보다 많습니다.");
        }
        else
        {
            // 현재 공정이 아니면 저장하지 않고 닫음
            if (mRoutseq != mItem.rout_code)
            {
                // Returns the unchanged item and its list position without touching the server.
                Intent result = new Intent();
                result.putExtra("mItem", mItem);
                result.putExtra("mPosition", mPosition);
                setResult(RESULT_OK, result);
                finish();
            }
            else
            {
                new SaveTask().execute();
            }
        }
    }

    /**
     * Runs an UPDATE that sets start_dtm on this order's prod_result row for the screen's routing
     * step. args[0] is the date-time text, and the raw getSqlExec response is returned so that
     * callers can test it for "[ok]".
     */
    private class DateTimeUpdateClass extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... args)
        {
            String sSQL = "UPDATE prod_result AS s";
            sSQL += " SET s.start_dtm = '" + args[0] + "'";
            sSQL += " WHERE s.order_midx = " + mItem.midx;
            sSQL += " AND s.rout_code = " + mRoutseq;

            String result = WebUtil.getSqlExec(sSQL);
            return result;
        }
    }

    /**
     * Saves the step in the background: it opens the next step's result row when the step is below
     * 4, closes the current row, and on step 4 also closes the order and receives the produced
     * quantity into stock. It shows the progress dialog while running, and afterwards either
     * finishes the activity or starts the remainder split.
     */
    private class SaveTask extends AsyncTask<Void, Void, Boolean>
    {
        String sResult;
        String sSQL1, sSQL2, sSQL3, sSQL4, sSQL5, sSQL6, sSQL8, sSQL8_0, sSQL8_1, sSQL8_2, sSQL8_3, sSQL8_0_0;
        String sSQL_Error;

        /**
         * The next routing step. For step 4, onPreExecute keeps rout_code at 4 and sets
         * order_state to "2" and last_yn to "Y".
         */
        int rout_code = mRoutseq + 1;

        String order_state = "1";
        String last_yn = "N";

        /**
         * This starts as true and nothing here changes it, so onPreExecute always shows the
         * progress dialog.
         */
        boolean dataChanged = true;

        @Override
        protected void onPreExecute()
        {
            // Cleared on each save; it becomes true only after step 4 has closed the order.
            mIsFinish = false;

            if (mRoutseq == 4)
            {
                rout_code = rout_code - 1;
                order_state = "2";
                last_yn = "Y";
            }

            if (dataChanged)
            {
                mProgDiag.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... arg0)
        {
            sResult = "";

            // Steps below 4 first insert the next step's prod_result row with orderseq plus one.
            // Step 4 goes straight to closing its own row.
            if (mRoutseq < 4)
            {
                int orderseq = mItem.orderseq + 1;

                // When cst_cutting_yn is 1, the next-step row is opened: work_state 1, order_qty
                // equal to the produced amount, prod_qty 0 and a null end time. Otherwise it is
                // inserted already finished, with prod_qty equal to the produced amount,
                // work_state 2, end times set to now and a fixed remark. With step 2, orderseq 1
                // and 70 produced, the new row has orderseq 2, rout_code 3 and order_qty 70.
                if (mItem.cst_cutting_yn == 1)
                {
                    sSQL2 = "INSERT INTO prod_result";
                    sSQL2 += " (order_no, orderseq, rout_code, equip_code, code, night_yn, lot_no, prod_cnt, order_qty, prod_qty, bad_qty, out_qty, box_qty";
                    sSQL2 += ", start_dt, start_dtm, end_dt, end_dtm, work_state, order_midx, data_creator, data_updater, data_created, data_updated";
                    sSQL2 += ") values (";
                    sSQL2 += "'" + mItem.code + "'";
                    sSQL2 += ", " + orderseq;
                    sSQL2 += ", " + rout_code;
                    sSQL2 += ", " + mItem.ecode;
                    sSQL2 += ", " + mItem.pcode;
                    sSQL2 += ", ''";            // night_yn
                    sSQL2 += ", ''";            // lot_no
                    sSQL2 += ", 0";             // 작업횟수
                    sSQL2 += ", " + txtAmount_prod;             // 주문수량
                    sSQL2 += ", 0";             // 실적수량
                    sSQL2 += ", 0";             // 불량수량
                    sSQL2 += ", 0";             // 출고수량
                    sSQL2 += ", 0";             // 박스수량
                    sSQL2 += ", SUBSTRING(NOW(),1,10)"; // 작업시작일
                    sSQL2 += ", now()";         // 실작업시작일시
                    sSQL2 += ", ''";            // 작업종료일
                    sSQL2 += ", NULL";          // 실작업종료일시
                    sSQL2 += ", '1'";           // 작업상태
                    sSQL2 += ", '" + mItem.midx + "'";      // order_midx
                    sSQL2 += ",'" + myapp.getEmpCode() + "'";   // 데이터생성자
                    sSQL2 += ",'" + myapp.getEmpCode() + "'";   // 데이터변경자
                    sSQL2 += ", now()";         // 데이터입력시간
                    sSQL2 += ", now()";         // 데이터변경시간
                    sSQL2 += ")";

                    sResult = WebUtil.getSqlExec(sSQL2);
                }
                else
                {
                    try
                    {
                        sSQL2 = "INSERT INTO prod_result";
                        sSQL2 += " (order_no, orderseq, rout_code, equip_code, code, night_yn, lot_no, prod_cnt, order_qty, prod_qty, bad_qty, out_qty, box_qty";
                        sSQL2 += ", start_dt, start_dtm, end_dt, end_dtm, work_state, remark, order_midx, data_creator, data_updater, data_created, data_updated";
                        sSQL2 += ") values (";
                        sSQL2 += "'" + mItem.code + "'";
                        sSQL2 += ", " + orderseq;
                        sSQL2 += ", " + rout_code;
                        sSQL2 += ", " + mItem.ecode;
                        sSQL2 += ", " + mItem.pcode;
                        sSQL2 += ", ''";            // night_yn
                        sSQL2 += ", ''";            // lot_no
                        sSQL2 += ", 0";             // 작업횟수
                        sSQL2 += ", " + txtAmount_prod;             // 주문수량
                        sSQL2 += ", " + txtAmount_prod;             // 실적수량
                        sSQL2 += ", 0";             // 불량수량
                        sSQL2 += ", 0";             // 출고수량
                        sSQL2 += ", 0";             // 박스수량
                        sSQL2 += ", SUBSTRING(NOW(),1,10)"; // 작업시작일
                        sSQL2 += ", now()";         // 실작업시작일시
                        sSQL2 += ", SUBSTRING(NOW(),1,10)"; // 작업종료일
                        sSQL2 += ", now()";         // 실작업종료일시
                        sSQL2 += ", '2'";           // 작업상태
                        sSQL2 += ", '컷팅제외상품자동입력'";
                        sSQL2 += ", '" + mItem.midx + "'";      // order_midx
                        sSQL2 += ",'" + myapp.getEmpCode() + "'";   // 데이터생성자
                        sSQL2 += ",'" + myapp.getEmpCode() + "'";   // 데이터변경자
                        sSQL2 += ", now()";         // 데이터입력시간
                        sSQL2 += ", now()";         // 데이터변경시간
                        sSQL2 += ")";

                        sResult = WebUtil.getSqlExec(sSQL2);
                    }
                    catch (Exception e)
                    {
                        if (sResult.startsWith("[ok]"))
                        {

                        }
                        else
                        {
                            // 커팅공정 실적등록
                            Log.e("CTS", e.getMessage());

                            mErrorPoint = "\ucef7\ud305 \uc2e4\uc801\ub4f1\ub85d \uc2e4\ud328";
                            return false;
                        }
                    }
                }

                // A null or non-"[ok]" response stops the task before the current row is closed.
                if (sResult == null || !sResult.startsWith("[ok]"))
                {
                    mErrorPoint = "실적등록";
                    return false;
                }
            }

            // 공정 마무리 처리
            sSQL4 = "update prod_result set";
            sSQL4 += " data_updated = now()";
            sSQL4 += ", data_updater = '" + myapp.getEmpCode() + "'";
            sSQL4 += ", work_state = '2'";
            sSQL4 += ", prod_qty = '" + txtAmount_prod + "'";
            sSQL4 += ", bad_qty = '" + txtAmount_bad + "'";
            sSQL4 += ", stay_qty = '" + mStay + "'";
            sSQL4 += ", los_weight = " + txtAmount_los_weight;
            sSQL4 += ", end_dt = SUBSTRING(NOW(),1,10)";
            sSQL4 += ", end_dtm = now()";
            sSQL4 += " where order_no = '" + mItem.code + "'";
            sSQL4 += " AND rout_code = '" + mRoutseq + "'";
            sSQL4 += " AND order_midx = " + mItem.midx;
            // Closes the current step's row, matched by order_no, by rout_code equal to mRoutseq
            // and by order_midx. It sets work_state 2, the amounts, stay_qty to mStay and the end
            // times, and any non-"[ok]" response ends the task with false.
            sResult = WebUtil.getSqlExec(sSQL4);
            if (sResult == null || !sResult.startsWith("[ok]"))
            {
                mErrorPoint = "공정 마무리";
                return false;
            }

            // The last step marks the order as state 2 without checking the response, then books
            // the production into stock.
            if (mRoutseq == 4)
            {
                sSQL4 = "update prod_order as s set s.order_state = 2 where s.midx = " + mItem.midx;
                WebUtil.getSqlExec(sSQL4);
                mIsFinish = true;

                // 최종 공정 완료 후 자동 입고 처리
                int mdx = WebUtil.getSqlResultInt("SELECT MAX(s.midx) AS midx FROM prod_result AS s WHERE s.order_midx = " + mItem.midx);
                int scode = GetProdMakeStoreHouse();

                sSQL_Error = "INSERT INTO makelist_m (";
                sSQL_Error += "dealdate, ocode, scode, ccode, pcode, qty_box, qty_bowl, qty_ea, qty, pcucost,";
                sSQL_Error += " pccost, badqty, recyleqty, price, remarks, maketype, makeord_midx, makeord_seq,";
                sSQL_Error += " makemode, ord_ccode, bomtype, bomtype_seq, data_creator, data_updater, data_created, data_updated";
                // The receipt row is dated today, with the office, the chosen storehouse and the
                // product, and with qty_ea and qty both equal to the produced amount.
                sSQL_Error += ") VALUES (SUBSTRING(NOW(),1,10), " + myapp.getOfcCode() + ", " + scode + ", NULL, " + mItem.pcode + ", ";
                sSQL_Error += "0, 0, " + txtAmount_prod + ", " + txtAmount_prod + ", 0,";
                sSQL_Error += " 0, 0, 0, 0, '', 0, " + mItem.midx + ", " + mdx + ",";
                sSQL_Error += " 0, null, 0, 0,";
                sSQL_Error += "'" + myapp.getEmpCode() + "','" + myapp.getEmpCode() + "', now(), now())";
                String result = WebUtil.getSqlExec(sSQL_Error);
                // The stock_current quantity goes up by the produced amount only when the receipt
                // insert succeeded. The task still returns true whatever this UPDATE returns.
                if (result.startsWith("[ok]"))
                {
                    sSQL_Error = "UPDATE stock_current AS s SET s.qty = s.qty + " + txtAmount_prod;
                    sSQL_Error += " WHERE";
                    sSQL_Error += " s.pcode = " + mItem.pcode;
                    sSQL_Error += " AND s.ocode = " + myapp.getOfcCode();
                    sSQL_Error += " AND s.scode = " + scode;
                    sResult = WebUtil.getSqlExec(sSQL_Error);
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success)
        {
            // The dialog is dismissed before any outcome handling, so a failure toast never sits
            // behind it.
            if (mProgDiag != null && mProgDiag.isShowing())
            {
                mProgDiag.dismiss();
            }

            // On failure the activity stays open with its inputs intact, so the user can press OK
            // again. The toast joins mErrorPoint with a fixed suffix.
            if (!success)
            {
                MJToast.Show(getApplicationContext(), mErrorPoint + "\uc5d0\uc11c \uc624\ub958\ubc1c\uc0dd");
            }
            else
            {
                // A positive remainder defers finishing to UpdateMStay, which sets the result once
                // the split rows are written.
                if (mStay > 0)
                {
                    UpdateMStay();
                }
                else
                {
                    Intent result = new Intent();
                    result.putExtra("mItem", mItem);
                    result.putExtra("mPosition", mPosition);
                    setResult(RESULT_OK, result);
                    finish();
                }
            }
        }

        /**
         * Chooses the storehouse that receives finished goods. It first takes a storehouse linked
         * to the office with prodmakeyn set to 1; if that yields 0, it falls back to the
         * lowest-coded storehouse linked to the office.
         */
        private int GetProdMakeStoreHouse()
        {
            int result = 0;

            String sSQL = "SELECT a.code";
            sSQL += " FROM storehouses AS a";
            sSQL += " INNER JOIN office_x_storehouse AS b ON a.code = b.scode";
            sSQL += " WHERE";
            sSQL += " b.ocode = " + myapp.getOfcCode();
            sSQL += " AND a.prodmakeyn = 1";

            result = WebUtil.getSqlResultInt(sSQL);

            if (result == 0)
            {
                sSQL = "SELECT a.code";
                sSQL += " FROM storehouses AS a";
                sSQL += " INNER JOIN office_x_storehouse AS b ON a.code = b.scode";
                sSQL += " WHERE";
                sSQL += " b.ocode = " + myapp.getOfcCode();
                sSQL += " ORDER BY a.code";
                sSQL += " LIMIT 1";

                result = WebUtil.getSqlResultInt(sSQL);
            }
            return result;
        }
    }

    /**
     * Opens the defect screen with the order item's fields under the key names it reads. The
     * current produced amount goes with it only when the field is not empty, with commas removed,
     * so "1,250" is sent as 1250.0. Request code 3 ties the result to onActivityResult.
     */
    private void startActOnFindPoor()
    {
        // 불량항목 입력 화면 호출
        Intent intent = new Intent(CTS_Dialog.this, MESMenuPoorAct.class);

        intent.putExtra("order_no", mItem.code);
        intent.putExtra("order_num", mItem.order_num);
        intent.putExtra("orderLOT_seq", mItem.orderLOT_seq);
        intent.putExtra("midx", mItem.midx);
        intent.putExtra("result_midx", mItem.result_midx);
        intent.putExtra("ecode", Integer.valueOf(mItem.ecode));
        intent.putExtra("equip_name", mItem.equip_name);
        intent.putExtra("pcode", Integer.valueOf(mItem.pcode));
        intent.putExtra("prodname", mItem.prodName);
        intent.putExtra("prodnorm", mItem.prodNorm);
        intent.putExtra("qty", mItem.qty);
        intent.putExtra("out_qty", mItem.out_qty);
        intent.putExtra("bad_qty", mItem.bad_qty);
        intent.putExtra("plan_midx", mItem.plan_midx);
        intent.putExtra("plan_hour_s", mItem.plan_hour_s);
        intent.putExtra("plan_hour_e", mItem.plan_hour_e);

        if (!editTextInput_prod.getText().toString().equals(""))
        {
            intent.putExtra("prod_qty", Double.valueOf(editTextInput_prod.getText().toString().replace(",", "")));
        }
        startActivityForResult(intent, 3);
    }

    /**
     * Checks produced-quantity edits while the field has focus. It rejects more than 10
     * characters, and any produced plus bad above the order quantity, by showing an alert and
     * restoring mOldProd. Otherwise it reformats the number with getQntFormat and records it as
     * the last accepted text.
     */
    private TextWatcher txtProdWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (mIsFocusProd)
            {
                if (editTextInput_prod.getText().length() > 10)
                {
                    new AlertDialog.Builder(CTS_Dialog.this).setTitle("확인")
                            .setMessage("10자를 초과하여 입력할 수 없습니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            })
                            .show();

                    // The restored text triggers this watcher again; it passed the checks before,
                    // so it is accepted again.
                    editTextInput_prod.setText(mOldProd);
                    return;
                }

                // Both fields are parsed with the app's quantity decimal count. With qty 100 and
                // bad 10, typing 95 gives 105, which is above 100, so the alert shows and the old
                // text returns.
                if ((ViewUtil.parseDouble(editTextInput_prod, myapp.getQntDecNum()) + ViewUtil.parseDouble(editTextInput_bad, myapp.getQntDecNum())) > mItem.qty)
                {
                    new AlertDialog.Builder(CTS_Dialog.this).setTitle("확인")
                            .setMessage("실적수량 + 불량수량이 지시수량보다 큽니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                }
                            })
                            .show();

                    editTextInput_prod.setText(mOldProd);
                    return;
                }

                // The setText below calls this watcher again with the formatted text. Because that
                // text then equals mResult, the second pass skips formatting and only updates
                // mOldProd.
                if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(mResult))
                {
                    mResult = myapp.getQntFormat(Double.parseDouble(s.toString().replaceAll(",", "")));
                    editTextInput_prod.setText(mResult);
                    editTextInput_prod.setSelection(mResult.length());
                }

                mOldProd = editTextInput_prod.getText().toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {
        }
    };

    /**
     * The same checks for the bad field. Here the old text is restored only when the alert's OK
     * button is pressed, and formatting uses mDecimalFormat, which keeps no decimals.
     */
    private TextWatcher txtBadWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if (mIsFocusBad)
            {
                if (editTextInput_bad.getText().length() > 10)
                {
                    new AlertDialog.Builder(CTS_Dialog.this).setTitle("확인")
                            .setMessage("10자를 초과하여 입력할 수 없습니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    editTextInput_bad.setText(mOldBad);
                                }
                            })
                            .show();
                    return;
                }

                if ((ViewUtil.parseDouble(editTextInput_prod, myapp.getQntDecNum()) + ViewUtil.parseDouble(editTextInput_bad, myapp.getQntDecNum())) > mItem.qty)
                {
                    new AlertDialog.Builder(CTS_Dialog.this).setTitle("확인")
                            .setMessage("실적수량 + 불량수량이 지시수량보다 큽니다.")
                            .setPositiveButton("확인", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    editTextInput_bad.setText(mOldBad);
                                }
                            })
                            .show();
                    return;
                }

                if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(mResult))
                {
                    // Rounding is half-even with no decimals, so "1234.5" becomes "1,234" and
                    // "1235.5" becomes "1,236".
                    mResult = mDecimalFormat.format(Double.parseDouble(s.toString().replaceAll(",", "")));
                    editTextInput_bad.setText(mResult);
                    editTextInput_bad.setSelection(mResult.length());
                }

                mOldBad = editTextInput_bad.getText().toString();

            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    /**
     * Writes the unfinished remainder as new work. In the background it inserts a prod_order row
     * for mStay and then one prod_result row for each step from 2 up to mRoutseq. Whether or not
     * this succeeds, it ends by returning RESULT_OK with mItem and mPosition, after a toast on
     * failure.
     */
    private void UpdateMStay()
    {
        if (mStay > 0)
        {
            new AsyncTask<Void, Void, Boolean>()
            {
                @Override
                protected void onPreExecute()
                {
                    mProgDiag.show();
                }

                @Override
                protected Boolean doInBackground(Void... v)
                {
                    boolean splitOk = false;
                    try
                    {
                        // Calling doInBackground directly runs the inserts one after another on
                        // this task's worker thread, so each response is available before the next
                        // statement is built.
                        String result = new InsertOrder().doInBackground();

                        if (result.startsWith("[ok]"))
                        {
                            // The new order id is read from the "[ok]" response with parseData. A
                            // null id counts as failure, but the loop still runs.
                            String oid = WebUtil.parseData(result, ";id=");
                            splitOk = oid != null;

                            // rt is the routing step and os the orderseq; both increase together.
                            // With mRoutseq 3, the rows are (step 2, orderseq 1) and (step 3,
                            // orderseq 2), and any non-"[ok]" response makes splitOk false.
                            for (int rt = 2, os = 1; rt <= mRoutseq; rt++)
                            {
                                String par[] = new String[]{oid, Integer.toString(rt), Integer.toString(os)};
                                result = new InsertResult().doInBackground(par);
                                splitOk = splitOk && result.startsWith("[ok]");
                                os = os + 1;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        splitOk = false;
                    }
                    return splitOk;
                }

                @Override
                protected void onPostExecute(Boolean splitOk)
                {
                    if (mProgDiag != null && mProgDiag.isShowing())
                    {
                        mProgDiag.dismiss();
                    }

                    if (!splitOk)
                    {
                        MJToast.Show(getApplicationContext(), "분할처리 작업지시 등록 실패");
                    }

                    Intent intent = new Intent();
                    intent.putExtra("mItem", mItem);
                    intent.putExtra("mPosition", mPosition);
                    setResult(RESULT_OK, intent);
                    CTS_Dialog.this.finish();
                }
            }.execute();
        }
    }

    /**
     * Runs one undo statement chosen by the reason label, and shows a toast when the call throws.
     * Any other label is used as an orderseq, and the prod_order row of this order with that
     * orderseq is deleted.
     */
    private void remove(String reason)
    {
        String sSQL = "";

        switch (reason)
        {
            case "재고 등록 복구":
                try
                {
                    sSQL = "DELETE FROM stock_current WHERE pcode = " + mItem.pcode;
                    sSQL += " AND ocode = " + myapp.getOfcCode();
                    sSQL += " AND scode = 1";
                    sSQL += " AND scode = " + txtAmount_prod;
                    WebUtil.getSqlExec(sSQL);
                }
                catch (Exception e)
                {
                    MJToast.Show(getApplicationContext(), "재고 등록 복구 실패");
                }
                break;

            case "컷팅 실적등록 복구":
                try
                {
                    sSQL = "DELETE FROM prod_result WHERE order_midx = " + mItem.midx;
                    sSQL += " AND order_no = " + mItem.code;
                    sSQL += " AND orderseq = 1";
                    WebUtil.getSqlExec(sSQL);
                }
                catch (Exception e)
                {
                    MJToast.Show(getApplicationContext(), "컷팅 실적등록 복구 실패");
                }
                break;

            case "디핑 실적수정 복구":
                try
                {
                    sSQL = "UPDATE prod_result SET";
                    sSQL += " data_updated = now()";
                    sSQL += ", data_updater = '" + myapp.getEmpCode() + "'";
                    sSQL += ", work_state = '1'";
                    sSQL += ", prod_qty = 0";
                    sSQL += ", bad_qty = 0";
                    sSQL += ", stay_qty = 0";
                    sSQL += ", los_weight = 0";
                    sSQL += ", end_dt = ''";
                    sSQL += ", end_dtm = NULL";
                    sSQL += " WHERE order_no = '" + mItem.code + "'";
                    sSQL += " AND rout_code = 2";
                    sSQL += " AND order_midx = " + mItem.midx;
                    WebUtil.getSqlExec(sSQL);
                }
                catch (Exception e)
                {
                    MJToast.Show(getApplicationContext(), "디핑 실적수정 복구 실패");
                }
                break;

            case "재고 수정 복구":
                try
                {
                    sSQL = "UPDATE stock_current SET qty = qty - " + txtAmount_prod;
                    sSQL += " WHERE pcode = " + mItem.pcode;
                    sSQL += " AND ocode = " + myapp.getOfcCode();
                    sSQL += " AND scode = 1";
                    WebUtil.getSqlExec(sSQL);
                }
                catch (Exception e)
                {
                    MJToast.Show(getApplicationContext(), "재고 수정 복구 실패");
                }
                break;

            case "검사 실적등록 복구":
                try
                {
                    sSQL = "DELETE FROM prod_result WHERE order_midx = " + mItem.midx;
                    sSQL += " AND order_no = " + mItem.code;
                    sSQL += " AND orderseq = 2";
                    WebUtil.getSqlExec(sSQL);
                }
                catch (Exception e)
                {
                    MJToast.Show(getApplicationContext(), "검사 실적등록 복구 실패");
                }
                break;

            default:
                try
                {
                    sSQL = "DELETE FROM prod_order WHERE order_no = '" + mItem.code + "'";
                    sSQL += " AND orderseq = " + reason;
                    WebUtil.getSqlExec(sSQL);
                }
                catch (Exception e)
                {
                    MJToast.Show(getApplicationContext(), "분할처리 작업지시 등록 복구 실패");
                }
        }
    }

    /**
     * Inserts the split order. It reads the order's highest orderseq and uses the next number,
     * with rout_code set to mRoutseq, order_qty set to mStay and order_dt taken from the first 10
     * characters of the order code. A null or non-numeric maximum, or a code shorter than 10
     * characters, throws, and UpdateMStay's catch turns that into a failure.
     */
    private class InsertOrder extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... v)
        {
            String result = "";
            String sSQL = "";
            String orderseq = WebUtil.getSqlResultString("SELECT MAX(orderseq) FROM prod_order  WHERE order_no = '" + mItem.code + "'");

            sSQL = "INSERT INTO prod_order (order_no, order_num, orderseq, rout_code, equip_code, code, order_dt, order_qty, order_state, confirm_yn, last_yn, remark";
            sSQL += ", plan_midx, plan_hour_s, plan_hour_e, data_creator, data_updater, data_created, data_updated";
            sSQL += ") values (";
            sSQL += "'" + mItem.code + "'";                                    // order_no
            sSQL += ", " + mItem.order_num;                                    // order_num
            sSQL += ", " + (Integer.valueOf(orderseq) + 1);                    // 작업오더시퀀스
            sSQL += ", " + mRoutseq;                                // 공정코드
            sSQL += ", " + mItem.ecode;                                        // 설비코드
            sSQL += ", " + mItem.pcode;                                        // 품목코드
            sSQL += ", '" + mItem.code.substring(0, 10) + "'";                 // 작업일자
            sSQL += ", " + mStay;                                              // 주문수량
            sSQL += ", '1'";                                                   // 작업상태
            sSQL += ", 'Y'";                                                   // 확정여부
            sSQL += ", 'N'";                                                   // 마지막여부
            sSQL += ", ''";                                                    // 비고
            sSQL += ", " + mItem.plan_midx;                             // plan_midx
            sSQL += ", '" + mItem.plan_hour_s + "'";                    // plan_hour_s
            sSQL += ", '" + mItem.plan_hour_e + "'";                    // plan_hour_e
            sSQL += ", '" + myapp.getEmpCode() + "'";     // 데이터생성자
            sSQL += ", '" + myapp.getEmpCode() + "'";     // 데이터변경자
            sSQL += ", now()";
            sSQL += ", now()";
            sSQL += ")";

            result = WebUtil.getSqlExec(sSQL);

            return result;
        }
    }

    /**
     * Inserts one result row for the split order: values[0] is the order id, values[1] the routing
     * step and values[2] the orderseq. order_qty is always mStay. Steps before mRoutseq are
     * written as done with prod_qty equal to mStay and state 2, while the step equal to mRoutseq
     * starts open with prod_qty 0 and state 1. With mStay 20 and mRoutseq 3, step 2 gets 20 in
     * state 2 and step 3 gets 0 in state 1.
     */
    private class InsertResult extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... values)
        {
            String result = "";
            String sSQL = "";

            sSQL = "INSERT INTO prod_result (order_no, orderseq, rout_code, equip_code, code, night_yn, lot_no, prod_cnt, order_qty, prod_qty, bad_qty, out_qty, box_qty";
            sSQL += ", start_dt, start_dtm, end_dt, end_dtm, work_state, order_midx, data_creator, data_updater, data_created, data_updated";
            sSQL += ") values (";
            sSQL += "'" + mItem.code + "'";
            sSQL += ", " + values[2];
            sSQL += ", " + values[1];
            sSQL += ", " + mItem.ecode;
            sSQL += ", " + mItem.pcode;
            sSQL += ", ''";
            sSQL += ", ''";
            sSQL += ", 0";
            sSQL += ", " + mStay; // 부족분
            if (Integer.parseInt(values[1]) < mRoutseq)
            {
                sSQL += ", " + mStay; // 부족분
            }
            else
            {
                sSQL += ", 0"; // 부족분
            }
            sSQL += ", 0";
            sSQL += ", 0";
            sSQL += ", 0";
            sSQL += ", SUBSTRING(NOW(),1,10)";
            sSQL += ", now()";
            sSQL += ", ''";
            sSQL += ", NULL";
            if (Integer.parseInt(values[1]) < mRoutseq)
            {
                sSQL += ", '2'";
            }
            else
            {
                sSQL += ", '1'";
            }
            sSQL += ", '" + values[0] + "'";
            sSQL += ",'" + myapp.getEmpCode() + "'";
            sSQL += ",'" + myapp.getEmpCode() + "'";
            sSQL += ", now()";
            sSQL += ", now()";
            sSQL += ")";

            result = WebUtil.getSqlExec(sSQL);

            return result;
        }
    }

    /**
     * Set to true by SaveTask once step 4 has closed the order, and cleared at the start of every
     * save.
     */
    private boolean mIsFinish = false;

    /**
     * Sets the step's start time to the device clock, formatted as yyyy-MM-dd HH:mm:ss. The
     * anonymous subclass updates the label and mItem.start_dtm only for an "[ok]" response and
     * treats a null response as failure. The outer catch covers only building the text and
     * starting the task.
     */
    private void UpdateTime()
    {
        // 작업 시작일시를 현재 시간으로 업데이트
        try
        {
            long mNow = System.currentTimeMillis();
            Date mReDate = new Date(mNow);
            SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            final String mStartDate = mFormat.format(mReDate);

            new DateTimeUpdateClass()
            {
                @Override
                protected void onPostExecute(String str)
                {
                    String msg = "";
                    if (str != null && str.startsWith("[ok]"))
                    {
                        msg = "지시 시작시간 업데이트 성공";

                        if (TextView_StartDtm != null)
                        {
                            TextView_StartDtm.setText(mStartDate);
                            mItem.start_dtm = mStartDate;
                        }
                    }
                    else
                    {
                        msg = "지시 시작시간 업데이트 실패\n다시 시도해주세요.";
                    }

                    MJToast.Show(getApplicationContext(), msg);
                }
            }.execute(mStartDate);
        }
        catch (Exception e)
        {
            MJToast.Show(getApplicationContext(), "지시 시작시간 업데이트 실패\n다시 시도해주세요.");
        }
    }
}
