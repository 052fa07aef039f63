/*
 * Shows a customer record form whose behavior depends on the intent's "saveMode". 'A' creates a
 * new customer; 'E' and 'V' load an existing one by "ccode" through LoadTask. The form becomes
 * read-only for 'V', for the lite version, or without the customer-management permission. Saving
 * copies every field into mTblCust and runs SaveTask, which issues an insert or update. On success
 * it returns the updated TblCust as "tblcust" with RESULT_OK, the key CustBaln2Act reads.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 거래처 등록('A') / 수정('E') / 조회('V')
 */
public class CustDetailAct extends Jego3SAppCompatActivity {

    private MyApp myapp;
    private Toolbar mTopToolbar;
    private ProgressDialog mProgDiag;
    /**
     * A blank value means no mode was given; any character other than 'A', 'E' or 'V' closes the
     * activity.
     */
    private char mSaveMode = ' ';
    /**
     * Holds the loaded values, then the edited ones, and is the object returned to the caller
     * after a successful save.
     */
    private TblCust mTblCust = new TblCust();
    private EditText mEdtCompName, mEdtCompAlias, mEdtCeoName, mEdtCompSn, mEdtStatus, mEdtItem;
    private EditText mEdtTelno, mEdtHpno, mEdtFax, mEdtEmail, mEdtAddr1, mEdtAddr2, mEdtBigo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cust_detail);
        myapp = (MyApp) getApplication();
        mProgDiag = ViewUtil.getProgDialog(this);
        initViews();

        Intent intent = getIntent();
        mSaveMode = intent.getCharExtra("saveMode", ' ');
        switch (mSaveMode) {
            case 'A':
                mTopToolbar.setTitle(" - 거래처 신규등록");
                // part is later written as biztype when the new customer is inserted.
                mTblCust.part = intent.getIntExtra("part", 0);
                break;
            case 'E':
            case 'V':
                mTopToolbar.setTitle(" - 거래처 정보");
                mTblCust.code = intent.getStringExtra("ccode");
                if (mTblCust.code == null) {
                    MJToast.Show(getApplicationContext(), "거래처코드가 넘어오지 않았습니다.");
                    finish();
                    return;
                }
                // The fields stay empty until LoadTask's onPostExecute fills them.
                new LoadTask().execute();
                break;
            default:
                MJToast.Show(getApplicationContext(), "저장구분 값이 넘어오지 않았습니다.");
                finish();
                return;
        }
        setSupportActionBar(mTopToolbar);

        // 조회 모드, 조회용 버전, 권한이 없으면 수정할 수 없다.
        if (mSaveMode == 'V' || myapp.isLiteVer() || !myapp.newAuthz.GetValue("CustomersManageUC", 1)) {
            findViewById(R.id.btn_save).setVisibility(View.GONE);
            // Every field from getEdits is disabled along with hiding the save button, so no edit
            // path remains.
            for (EditText edt : getEdits()) ViewUtil.setEnabled(edt, false);
        }
    }

    private void initViews() {
        mTopToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);

        mEdtCompName = (EditText) findViewById(R.id.edt_comp_name);
        mEdtCompAlias = (EditText) findViewById(R.id.edt_comp_alias);
        mEdtCeoName = (EditText) findViewById(R.id.edt_ceo_name);
        mEdtCompSn = (EditText) findViewById(R.id.edt_comp_sn);
        mEdtStatus = (EditText) findViewById(R.id.edt_biz_status);
        mEdtItem = (EditText) findViewById(R.id.edt_biz_item);
        mEdtTelno = (EditText) findViewById(R.id.edt_telno);
        mEdtHpno = (EditText) findViewById(R.id.edt_hpno);
        mEdtFax = (EditText) findViewById(R.id.edt_faxno);
        mEdtEmail = (EditText) findViewById(R.id.edt_email);
        mEdtAddr1 = (EditText) findViewById(R.id.edt_addr_m);
        mEdtAddr2 = (EditText) findViewById(R.id.edt_addr_d);
        mEdtBigo = (EditText) findViewById(R.id.edt_remarks);
    }

    /**
     * The only caller is the read-only loop in onCreate, so adding a new field here keeps it
     * covered by that lock.
     */
    private EditText[] getEdits() {
        return new EditText[]{mEdtCompName, mEdtCompAlias, mEdtCeoName, mEdtCompSn, mEdtStatus, mEdtItem,
                mEdtTelno, mEdtHpno, mEdtFax, mEdtEmail, mEdtAddr1, mEdtAddr2, mEdtBigo};
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty employee code closes the form.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Saving stops when the company name is empty, per ViewUtil.isEditEmpty with the
                // label "상호".
                if (ViewUtil.isEditEmpty("상호", mEdtCompName, this)) return;
                // A blank or whitespace-only alias takes the company name, e.g. name "ABC Trading"
                // with an empty alias saves alias "ABC Trading".
                if (mEdtCompAlias.getText().toString().trim().length() == 0) {
                    mEdtCompAlias.setText(mEdtCompName.getText().toString());
                }
                mTblCust.compname = mEdtCompName.getText().toString();
                mTblCust.compalias = mEdtCompAlias.getText().toString();
                mTblCust.ceoname = mEdtCeoName.getText().toString();
                mTblCust.compsn = mEdtCompSn.getText().toString();
                mTblCust.status = mEdtStatus.getText().toString();
                mTblCust.item = mEdtItem.getText().toString();
                mTblCust.telno = mEdtTelno.getText().toString();
                mTblCust.mobile = mEdtHpno.getText().toString();
                mTblCust.fax = mEdtFax.getText().toString();
                mTblCust.email = mEdtEmail.getText().toString();
                mTblCust.addr1 = mEdtAddr1.getText().toString();
                mTblCust.addr2 = mEdtAddr2.getText().toString();
                mTblCust.bigo = mEdtBigo.getText().toString();
                // The handling employee is set only for new customers; the update statement does
                // not touch charge_code.
                if (mSaveMode == 'A') mTblCust.charge = myapp.getEmpCode();
                new SaveTask().execute();
                break;
        }
    }

    private class LoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return mTblCust.loadData(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            // A failed load closes the form instead of showing empty fields that could be saved
            // over the record.
            if (!result) {
                MJToast.Show(getApplicationContext(), "거래처 정보를 찾을 수 없습니다.");
                finish();
                return;
            }
            mEdtCompName.setText(mTblCust.compname);
            mEdtCompAlias.setText(mTblCust.compalias);
            mEdtCeoName.setText(mTblCust.ceoname);
            mEdtCompSn.setText(mTblCust.compsn);
            mEdtStatus.setText(mTblCust.status);
            mEdtItem.setText(mTblCust.item);
            mEdtTelno.setText(mTblCust.telno);
            mEdtHpno.setText(mTblCust.mobile);
            mEdtFax.setText(mTblCust.fax);
            mEdtEmail.setText(mTblCust.email);
            mEdtAddr1.setText(mTblCust.addr1);
            mEdtAddr2.setText(mTblCust.addr2);
            mEdtBigo.setText(mTblCust.bigo);
        }
    }

    private class SaveTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds either a local error text or the server reply, shown as the failure dialog's
         * message.
         */
        private String sResult;

        @Override
        protected void onPreExecute() {
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The 13 placeholders match the 13 arguments in the list below, in the same order.
            // Insert appends 5 more and update appends the code, so the column and argument orders
            // must change together.
            String values = "comp_name=?,comp_alias=?,ceo_name=?,comp_sn=?,biz_status=?,biz_item=?"
                    + ",telno=?,hpno=?,faxno=?,email=?,addr_m=?,addr_d=?,remarks=?";
            ArrayList<Object> args = new ArrayList<Object>(Arrays.asList(mTblCust.compname, mTblCust.compalias,
                    mTblCust.ceoname, mTblCust.compsn, mTblCust.status, mTblCust.item, mTblCust.telno, mTblCust.mobile,
                    mTblCust.fax, mTblCust.email, mTblCust.addr1, mTblCust.addr2, mTblCust.bigo));
            String sql;
            if (mSaveMode == 'A') {
                // A new code must be created before inserting; on failure the task stops with a
                // message and sends no SQL.
                if (!mTblCust.createNewCode("")) {
                    sResult = "신규코드 생성실패!";
                    return false;
                }
                sql = "insert into customers set " + values + ",code1=?,biztype=?,charge_code=?,charge_code2=?,ocode=?";
                // The handling employee fills both charge_code and charge_code2, and ocode takes
                // the current office code.
                Collections.addAll(args, mTblCust.code1, mTblCust.part, mTblCust.charge, mTblCust.charge, myapp.getOfcCode());
            } else {
                sql = "update customers set " + values + " where code=?";
                args.add(mTblCust.code);
            }
            sResult = WebUtil.getSqlExec(sql, args.toArray());
            // Only a reply starting with "[ok]" counts as success; null or any other text fails.
            if (sResult == null || !sResult.startsWith("[ok]")) return false;
            if (mSaveMode == 'A') {
                // For inserts the new key is parsed from the reply after ";id="; an empty value
                // counts as failure.
                mTblCust.code = WebUtil.parseData(sResult, ";id=");
                return !TextUtils.isEmpty(mTblCust.code);
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgDiag != null && mProgDiag.isShowing()) mProgDiag.dismiss();
            // On failure the form stays open with the entered values so the user can retry.
            if (!result) {
                new AlertDialog.Builder(CustDetailAct.this)
                        .setTitle("저장 실패")
                        .setMessage(sResult)
                        .setPositiveButton("확인", null)
                        .show();
                return;
            }
            MJToast.Show(getApplicationContext(), getString(R.string.succ_save));
            Intent intent = new Intent();
            // The saved record, including a new code from an insert, is returned under "tblcust".
            intent.putExtra("tblcust", mTblCust);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
