/*
 * Shows and edits the defect (bad quantity) breakdown of one production result, keyed by the
 * result_midx extra, and writes each change straight to the server database through WebUtil SQL
 * calls. onCreate reads the intent extras into fields, fills the header and starts LoadTask, which
 * fills mArrList from prod_result_poor joined with the defect category names. Picking a defect
 * type in PoorFindAct opens an add dialog, and tapping a row opens an edit dialog with a delete
 * button. Confirming either dialog runs SaveTask or DeleteTask on one list position, and these
 * tasks keep prod_result.bad_qty and the prod_result_poor rows in step. mArrList, mListCurPos and
 * the dialog's EditTextInput_badqty are shared by the dialogs, the watcher and the tasks. Leaving
 * through the back key or the OK button returns the list's total bad quantity to the caller.
 */
package co.briberix.jego3s.CST.Activity;

import android.app.Activity;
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

import co.briberix.jego3s.CST.adapter.MESMenuPoorAdt;
import co.briberix.jego3s.CST.adapter.MESMenuPoorItem;
import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.PoorFindAct;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MESMenuPoorAct extends Jego3SAppCompatActivity {
    private View mView;
    //필드
    private Toolbar mTopToolbar;
    private EditText EditTextInput_badqty, EditTextFind;
    private TextView TextView_Orderno, TextView_Pname, TextView_Pnorm, TextView_Ordqty, TextView_Outqty, TextView_Badqty, TextView_Prodqty;
    private AlertDialog mAlertDialog;
    private TextView TextView_Badname, TextView_Badorderqty, TextView_Limitbadqty, TextView_BadProdqty;
    private SharedPreferences mSharePref;
    private Button Btn_Badresult, Btn_Badok, Btn_Addlist, Btn_Dellist;
    private MyApp myapp;
    private ProgressDialog mProgDiag;
    private MESMenuPoorAdt mListAdapt;
    private ListView mLstvMain;
    private ArrayList<MESMenuPoorItem> mArrList;
    /**
     * Index of the row opened in the edit dialog, or -1 while the add dialog is in use, so the
     * watcher's sum then leaves out no row. ListUpdateEvent, ListdelEvent and both tasks read it
     * after the dialog has closed, so it must still point at that row.
     */
    private int mListCurPos = -1;
    private boolean mOnScrollFlag;
    //전달된 변수
    private String mSorder_no;
    private Integer mIorder_num, mIorderLOT_seq, mIorder_midx, mIresult_midx, mIecode, mIpcode, mIplan_midx;
    private String mSequip_name, mSprodname, mSprodnorm, mSplan_hour_s, mSplan_hour_e;
    private Double mDorderqty, mDoutqty, mDbadqty, mDprodqty;
    /**
     * Change in one row's bad quantity (new minus old), set by ListUpdateEvent just before
     * SaveTask runs. SaveTask's update branch adds it to prod_result.bad_qty and subtracts it
     * again if the detail update fails.
     */
    private Double mDCalBadQty;
    private Double mDSumBadQty;
    //기타변수
    private String mErrorPoint;
    private String txtCode_bad, txtName_bad, txtAmount_bad;
    /**
     * True while the quantity field has focus. txtBadWatcher checks nothing while it is false.
     */
    private boolean mIsFocusProd = false;
    /**
     * Last quantity text that passed the watcher's checks. A rejected edit writes this text back
     * into the field.
     */
    private String mOldBad;
    /**
     * Last formatted text the watcher wrote. Comparing against it stops the watcher from
     * formatting its own setText call again.
     */
    private String mResult = "";

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mes_menu_poor);
        // Must run first, because it binds the views and the MyApp instance that the header lines
        // below use for formatting.
        initActivityCommon();
        if(!initGetIntent()) {
            finish();
            return;
        }

        mTopToolbar = findViewById(R.id.toolbar);
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);
        mTopToolbar.setTitle(" - MES 불량처리");

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Tapping the right-hand drawable of the search field opens PoorFindAct with the typed
        // text. The defect picked there comes back through onActivityResult.
        EditTextFind.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextFind) {
            @Override
            public boolean onDrawableClick() {
                startActOnFindPoor(false);
                return true;
            }});

        // The LOT sequence is appended to the order number, so order A100 with LOT 2 shows as
        // A100_L2.
        TextView_Orderno.setText(mSorder_no+"_L"+mIorderLOT_seq);
        TextView_Pname.setText(mSprodname);
        TextView_Pnorm.setText(mSprodnorm);
        TextView_Ordqty.setText(String.valueOf(myapp.getQntFormat(mDorderqty)));
        TextView_Outqty.setText(String.valueOf(myapp.getQntFormat(mDoutqty)));
        TextView_Badqty.setText(String.valueOf(myapp.getQntFormat(mDbadqty)));
        TextView_Prodqty.setText(String.valueOf(myapp.getQntFormat(mDprodqty)));
        // The list stays empty until LoadTask's onPostExecute fills it.
        queryList();
    }
    private void initActivityCommon() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mProgDiag = ViewUtil.getProgDialog(this);
        Btn_Badresult = (Button) findViewById(R.id.btn_bad_result);
        Btn_Badok = (Button) findViewById(R.id.btn_bad_ok);
        // Both buttons share mOnClick_New, which dispatches on the view id.
        Btn_Badresult.setOnClickListener(mOnClick_New);
        Btn_Badok.setOnClickListener(mOnClick_New);
        initViews();
    }
    private void initViews() {
        //버퍼 초기화
        mOnScrollFlag = true;
        mLstvMain = (ListView)findViewById(R.id.list_main);
        mArrList = new ArrayList<MESMenuPoorItem>();
        //불량내역을 리스트에 출력합니다.
        mListAdapt = new MESMenuPoorAdt(this, R.layout.mes_main_row2_out, mArrList, myapp);
        //리스트뷰가 이 아달터를 쓰도록 지정합니다.
        mLstvMain.setAdapter(mListAdapt);
        mLstvMain.setOnItemClickListener(mItemClickListener);
        //필드에 매칭
        EditTextFind = (EditText) findViewById(R.id.txt_find);
        TextView_Orderno = (TextView)findViewById(R.id.txt_check_ordno);
        TextView_Pname = (TextView)findViewById(R.id.txt_check_pname);
        TextView_Pnorm = (TextView)findViewById(R.id.txt_check_pnorm);
        TextView_Ordqty = (TextView)findViewById(R.id.txt_check_ordqty);
        TextView_Outqty = (TextView)findViewById(R.id.txt_check_outqty);
        TextView_Badqty = (TextView)findViewById(R.id.txt_check_badqty);
        TextView_Prodqty = (TextView)findViewById(R.id.txt_check_prodqty);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen when no employee code is set. Every write below stores that code in
        // data_updater.
        if(myapp.getEmpCode()==null || TextUtils.isEmpty(myapp.getEmpCode()))
            finish();
    }
    private boolean initGetIntent() {
        Intent intent = getIntent();
        // Missing extras fall back to defaults: 0 for ints and doubles, 1 for ecode, and null for
        // strings. result_midx is the key for every query and write in the tasks.
        mSorder_no = intent.getStringExtra("order_no");
        mIorder_num = intent.getIntExtra("order_num",0);
        mIorderLOT_seq = intent.getIntExtra("orderLOT_seq",0);
        mIorder_midx = intent.getIntExtra("midx",0);
        mIresult_midx = intent.getIntExtra("result_midx",0);
        mIecode = intent.getIntExtra("ecode", 1);
        mSequip_name = intent.getStringExtra("equip_name");
        mIpcode = intent.getIntExtra("pcode", 0);
        mSprodname = intent.getStringExtra("prodname");
        mSprodnorm = intent.getStringExtra("prodnorm");
        mDorderqty = intent.getDoubleExtra("qty", 0);
        mDoutqty =intent.getDoubleExtra("out_qty", 0);
        mDbadqty =intent.getDoubleExtra("bad_qty", 0);
        mIplan_midx = intent.getIntExtra("plan_midx", 0);
        mSplan_hour_s = intent.getStringExtra("plan_hour_s");
        mSplan_hour_e = intent.getStringExtra("plan_hour_e");
        mDprodqty = intent.getDoubleExtra("prod_qty", 0);
        return true;
    }

    // get data intent from other java file .
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result may carry no data, so returning here keeps PoorFindResult from
        // reading it.
        super.onActivityResult(requestCode, resultCode, data);

        // avoid crash
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // Request code 0 is the code that startActOnFindPoor uses.
        if (requestCode == 0) {
            PoorFindResult(data);
        }
    }

    // simple put data
    private void startActOnFindPoor(Boolean bSimple) {
        Intent intent = new Intent(MESMenuPoorAct.this, PoorFindAct.class);
        intent.putExtra("input_str", EditTextFind.getText().toString());
        startActivityForResult(intent, 0);
    }

    //수정되거나 추가된 불량내역을 저장한다.
    private void OutResultEvent() {
        // Counts rows whose mode flag is above 0: edited rows (1) and added rows (2). Rows from
        // LoadTask and rows after a successful insert carry 0.
        int iCount = 0;
        for(int iLoop = 0; iLoop < mArrList.size(); iLoop++){
            if (Integer.valueOf(mArrList.get(iLoop).updateorinsert) >0 ) iCount++;
        }
        if(iCount == 0){
            new AlertDialog.Builder(this).setTitle("알림")
                    .setMessage("수정되거나 추가된 내역이 없습니다.")
                    .setPositiveButton("확인", null).show();
            return;
        }
        // The count in the message is the number of pending rows. SaveTask runs only after the
        // user confirms.
        new AlertDialog.Builder(this).setTitle("알림")
                .setMessage(iCount+"건을 불량처리하시겠습니까?")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        new SaveTask().execute();
                    }
                })
                .setNegativeButton("취소", null).show();
    }

    //불량리스트 추가버튼
    private void ListaddEvent() {
        // Strips the commas the watcher's formatting adds, so "1,200" becomes "1200" and parses as
        // a number.
        txtAmount_bad = EditTextInput_badqty.getText().toString().trim().replaceAll(",","");
        if(txtAmount_bad.length() == 0 || txtAmount_bad.equals("")) {
            MJToast.Show(getApplicationContext(), "불량수량이 입력되지 않았거나 0개입니다.");
            return;
        }else{
            // Builds a row from the picked defect name and code with seq 0 and mode 2, so SaveTask
            // takes its insert branch. The quantity is truncated to int, so 3.7 becomes 3.
            MESMenuPoorItem item = new MESMenuPoorItem(mSorder_no, mIorder_num, mIorderLOT_seq, txtName_bad, Integer.valueOf(txtCode_bad),
                                                            mDorderqty, (int) Double.parseDouble(txtAmount_bad), mIorder_midx, 0, 2);
            mArrList.add(item);
            mListAdapt.notifyDataSetChanged();
            //리스트에서 추가된 아이템의 위치를 전달하고 수정값을 저장
            new SaveTask().execute(mArrList.size()-1);
            // Clears the search text so the next lookup starts empty.
            EditTextFind.setText("");
        }
    }

    //불량리스트 수정버튼
    private void ListUpdateEvent() {
        txtAmount_bad = EditTextInput_badqty.getText().toString().trim().replaceAll(",","");
        if(txtAmount_bad.length() == 0 || txtAmount_bad.equals("")) {
            MJToast.Show(getApplicationContext(), "불량수량이 입력되지 않았거나 0개입니다.");
            return;
        }else{
            // A row that was never saved keeps mode 2, so saving still inserts it. Any other row
            // becomes mode 1, an update.
            int iUpDateinsert = mArrList.get(mListCurPos).updateorinsert == 2 ? 2 : 1;
            //기존 수량을 mOBadQty에 저장
            double mOBadQty = mArrList.get(mListCurPos).badqty;
            MESMenuPoorItem item = new MESMenuPoorItem(mSorder_no, mIorder_num, mIorderLOT_seq, mArrList.get(mListCurPos).poorname, mArrList.get(mListCurPos).poorcode,
                    mDorderqty, (int) Double.parseDouble(txtAmount_bad), mIorder_midx, mArrList.get(mListCurPos).seq, iUpDateinsert );
            mArrList.set(mListCurPos, item);
            mListAdapt.notifyDataSetChanged();
            /*수량 갱신된 리스트내 칼럼을 보내주기 위해 계산을 한 수량을 만들어준다.*/
            mDCalBadQty = mArrList.get(mListCurPos).badqty - mOBadQty;
            //리스트에서 수정된 아이템의 위치를 전달하고 수정값을 저장
            new SaveTask().execute(mListCurPos);
        }
    }

    //불량리스트 삭제
    private void ListdelEvent() {
        //서버에 등록되지 않은 항목(seq 0)은 삭제하지 않음
        if(mArrList.get(mListCurPos).seq == 0) {
            MJToast.Show(getApplicationContext(), "등록된 불량내역이 아닙니다.");
        }else {
            // DeleteTask works on the row at mListCurPos, which the edit dialog set.
            new DeleteTask().execute();
        }
    }

    private void PoorFindResult(Intent data) {
        txtName_bad = data.getStringExtra("name");
        // The code falls back to 0 when the extra is missing.
        txtCode_bad = String.valueOf(data.getIntExtra("code", 0));

        // Rejects a defect name that is already in the list, so each type can be added only once.
        // An existing type is changed through its row's edit dialog.
        for(int iLoop = 0; iLoop < mArrList.size(); iLoop++){
            if(mArrList.get(iLoop).poorname.equals(txtName_bad))
            {
                MJToast.Show(getApplicationContext(), "이미 입력된 불량명입니다.");
                return;
            }
        }
        // Add mode: no row is selected, so the watcher's sum includes every row.
        mListCurPos = -1;
        //레이아웃 매칭
        LayoutInflater inflater = LayoutInflater.from(this);
        // A new dialog view is inflated for each pick, and the dialog fields below point at this
        // new view.
        mView = inflater.inflate(R.layout.mes_input_poor_dialog, null);
        TextView_Badorderqty = mView.findViewById(R.id.txt_check_ordqty);
        TextView_Badname = mView.findViewById(R.id.txt_check_badname);
        TextView_Limitbadqty = mView.findViewById(R.id.txt_check_limitbadqty);
        TextView_BadProdqty = mView.findViewById(R.id.txt_check_prodqty);

        TextView_Badorderqty.setText(String.valueOf(myapp.getQntFormat(mDorderqty)));
        TextView_BadProdqty.setText(String.valueOf(myapp.getQntFormat(mDprodqty)));
        TextView_Badname.setText(data.getStringExtra("name"));
        EditTextInput_badqty = mView.findViewById(R.id.etxt_check_badqty);

        //목록의 불량수량 합계
        double sOutQty = 0;
        for(int iLoop = 0; iLoop < mArrList.size(); iLoop++){
            sOutQty += mArrList.get(iLoop).badqty;
        }
        // Remaining allowance: order 100, produced 60, list total 15 and out 5 gives 20. The edit
        // dialog's figure leaves out the out quantity.
        TextView_Limitbadqty.setText(String.valueOf(myapp.getQntFormat(mDorderqty - mDprodqty - sOutQty - mDoutqty)));

        // The watcher is attached on focus and detached on blur, so repeated focus changes do not
        // stack copies of it.
        EditTextInput_badqty.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View view, boolean focusType) {
                if(focusType) {
                    mIsFocusProd = true;
                    EditTextInput_badqty.addTextChangedListener(txtBadWatcher);
                    EditTextInput_badqty.requestFocus();
                    EditTextInput_badqty.selectAll();
                }else{
                    mIsFocusProd = false;
                    EditTextInput_badqty.removeTextChangedListener(txtBadWatcher);
                }
            }
        });

        // OK adds the row and saves it at once. Cancel only clears the search field.
        new AlertDialog.Builder(MESMenuPoorAct.this).setView(mView).setTitle("불량 입력(추가)")
            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    ListaddEvent();
                }
            })
            .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    EditTextFind.setText("");
                }
            }).create().show();
    }
    //불량수량 감시하기 위한 소스
    private TextWatcher txtBadWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(mIsFocusProd) {
                // Sums the listed quantities, leaving out the row being edited. In add mode
                // mListCurPos is -1, so no row is left out.
                double sOutQty = 0;
                for(int iLoop = 0; iLoop < mArrList.size(); iLoop++){
                    sOutQty += mArrList.get(iLoop).badqty;
                    if(iLoop == mListCurPos){
                        sOutQty = sOutQty - mArrList.get(iLoop).badqty;
                    }
                }
                // Refuses input that would push the list total past order minus produced. For
                // example, order 100, produced 60, other rows 30 and input 15 gives 45 > 40. The
                // last accepted text is put back.
                if(  sOutQty + ViewUtil.parseDouble(EditTextInput_badqty, myapp.getQntDecNum()) > mDorderqty -mDprodqty ){
                    new AlertDialog.Builder(MESMenuPoorAct.this).setTitle("확인")
                            .setMessage("목록의 총불량수량이 지시수량을 초과합니다.")
                            .setPositiveButton("확인", null)
                            .show();
                    EditTextInput_badqty.setText(mOldBad);
                    return;
                }

                 // Reformats the text with MyApp's quantity format. The setText call fires this
                 // method again, and the check against mResult ends that second pass. The cursor
                 // then moves to the end.
                 if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals(mResult)) {
                     mResult = myapp.getQntFormat(Double.parseDouble(s.toString().replaceAll(",", "")));
                    EditTextInput_badqty.setText(mResult);
                    EditTextInput_badqty.setSelection(mResult.length());
                }
                // Text longer than 10 characters, separators included, is refused and the last
                // accepted value is put back.
                if (EditTextInput_badqty.getText().length() > 10) {
                    // AlertDialog 만들기
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MESMenuPoorAct.this);
                    // 제목 설정
                    alertDialog.setTitle("확인");
                    // 메세지 설정
                    alertDialog.setMessage("10자를 초과하여 입력할 수 없습니다.");
                    // 긍정버튼 설정
                    alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    // 다이얼로그 보여주기
                    alertDialog.show();
                    EditTextInput_badqty.setText(mOldBad);
                    return;
                }
                // This line is reached only when every check passes, so only passing text is
                // stored here.
                mOldBad = EditTextInput_badqty.getText().toString();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returns the summed quantity as bad_qty with RESULT_OK. The sum is taken before the list is
     * cleared, because clearing first would make it 0.
     */
    private void resultAct() {
        Intent intent = new Intent();
        mDSumBadQty = 0.0;
        for(int iLoop = 0; iLoop < mArrList.size(); iLoop++){
            mDSumBadQty += mArrList.get(iLoop).badqty;
        }
        mArrList.clear();
        intent.putExtra("bad_qty", mDSumBadQty);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    //클라이언트 버튼의 이벤트를 가로챈다.
    View.OnClickListener mOnClick_New = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. btn_del is wired to this listener inside the edit dialog.
            switch(v.getId()) {
                case R.id.btn_out_result: OutResultEvent(); break;
                case R.id.btn_bad_ok: resultAct(); break; //현재창 하단에 있는 등록버튼
                case R.id.btn_addlist: ListaddEvent(); break; //리스트에 추가버튼
                case R.id.btn_del: ListdelEvent(); break; //리스트에 삭제버튼
            }
        }
    };

    //리스트뷰에 등록된 아이템을 누르면 수정
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Stores the row index for ListUpdateEvent, ListdelEvent, DeleteTask and the watcher,
            // which use it after the dialog closes.
            mListCurPos = position;
            //레이아웃 매칭
            LayoutInflater inflater = LayoutInflater.from(MESMenuPoorAct.this);
            mView = inflater.inflate(R.layout.mes_input_poor_dialog, null);
            View ListDel = mView.findViewById(R.id.btn_del);
            // The delete button is made visible only in this edit dialog. The add dialog leaves it
            // as the layout sets it.
            ListDel.setVisibility(View.VISIBLE);
            Btn_Dellist = (Button) mView.findViewById(R.id.btn_del);
            Btn_Dellist.setOnClickListener(mOnClick_New);
            //컨트롤 매칭
            TextView_Badname = mView.findViewById(R.id.txt_check_badname);
            TextView_Badorderqty = mView.findViewById(R.id.txt_check_ordqty);
            TextView_Limitbadqty = mView.findViewById(R.id.txt_check_limitbadqty);
            TextView_BadProdqty = mView.findViewById(R.id.txt_check_prodqty);

            //텍스트 값 넣기
            TextView_Badorderqty.setText(String.valueOf(myapp.getQntFormat(mDorderqty)));
            TextView_BadProdqty.setText(String.valueOf(myapp.getQntFormat(mDprodqty)));
            TextView_Badname.setText(mArrList.get(mListCurPos).poorname);

            //목록의 불량수량 합계 (선택한 항목 제외)
            double sOutQty = 0;
            //리스트에서 누른 아이템 위치에 있는 값 빼준다.
            for(int iLoop = 0; iLoop < mArrList.size(); iLoop++){
                sOutQty += mArrList.get(iLoop).badqty;
                if(iLoop == mListCurPos){
                    sOutQty = sOutQty - mArrList.get(iLoop).badqty;
                }
            }
            TextView_BadProdqty = mView.findViewById(R.id.txt_check_prodqty);
            // The allowance leaves out the open row's own quantity. With order 100, produced 60,
            // and rows of 10 and 15 where the 15 row is open, it gives 100-60-10 = 30.
            TextView_Limitbadqty.setText(String.valueOf(myapp.getQntFormat(mDorderqty - mDprodqty - sOutQty)));
            EditTextInput_badqty = mView.findViewById(R.id.etxt_check_badqty);
            // Shown as a whole number. ListUpdateEvent also truncates the saved value to int.
            EditTextInput_badqty.setText(String.valueOf((int)mArrList.get(mListCurPos).badqty));

            //포커스에 따라 입력 감시 리스너를 등록/해제
            EditTextInput_badqty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b) {
                        mIsFocusProd = true;
                        EditTextInput_badqty.addTextChangedListener(txtBadWatcher);
                        EditTextInput_badqty.requestFocus();
                        EditTextInput_badqty.selectAll();
                    }else{
                        mIsFocusProd = false;
                        EditTextInput_badqty.removeTextChangedListener(txtBadWatcher);
                    }
                }
            });

            //수정 팝업
            AlertDialog.Builder builder = new AlertDialog.Builder(MESMenuPoorAct.this)
                    .setView(mView)
                    .setTitle("불량 입력(수정)")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ListUpdateEvent();
                        }
                    })
                    .setNegativeButton("취소", null);
            // Kept in mAlertDialog so that DeleteTask can close it after a delete succeeds.
            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    };

    private void queryList() {
        new LoadTask().execute();
    }

    @Override
    public void onBackPressed() {
        // Back also returns RESULT_OK with the current total through resultAct.
        resultAct();
    }
    /**
     * Reads every defect row of this result together with its category name. The rows are built in
     * the background and handed to the shared list on the UI thread.
     */
    private class LoadTask extends AsyncTask<String, Void, Boolean> {
        private String m_date;
        private ArrayList<MESMenuPoorItem> mLoaded = new ArrayList<MESMenuPoorItem>();
        @Override
        protected void onPreExecute() { }

        @Override
        protected Boolean doInBackground(String... arg0)	{
            String My_where = " where midx = "+ String.valueOf(mIresult_midx);
            // The inner join on poor_code supplies each row's display name from
            // prod_poor_category.
            JSONArray jaList = WebUtil.getJSArraySQL("SELECT a.midx, a.seq, a.poor_code, a.qty, b.name FROM prod_result_poor AS a INNER JOIN prod_poor_category AS b on a.poor_code = b.code"+My_where);
            // A null array means the query failed. No rows are built in that case.
            if(jaList == null)	{
                return false;
            }
            for(int loop = 0; loop < jaList.length(); loop++) {
                try	{
                    JSONObject item = jaList.getJSONObject(loop);
                    // Loaded rows get mode 0 and their server seq, so they count as unchanged and
                    // can be edited or deleted.
                    MESMenuPoorItem b_item = new MESMenuPoorItem(mSorder_no, mIorder_num, mIorderLOT_seq, item.getString("name"), item.getInt("poor_code"), mDorderqty, item.getInt("qty"), mIorder_midx, item.getInt("seq"), 0);
                    mLoaded.add(b_item);
                }catch(JSONException e)	{
                    e.printStackTrace();
                    MJToast.Show(getApplicationContext(), "통신오류!\n" + e.getMessage());
                    // A malformed row stops the loop, and rows already parsed are kept.
                    break;
                }
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean result)	{
            // 현재 저장된 데이터 삭제
            mArrList.clear();
            // The shared list is replaced only here, on the UI thread. The result flag is not
            // read, so a failed query shows an empty list and the no-data notice.
            mArrList.addAll(mLoaded);
            if(mArrList.size() == 0) {
                MJToast.Show(getApplicationContext(), "해당 내역이 한건도 없습니다.");
            }
            //지정된 아답터에 통지해서 리스트를 갱신
            mListAdapt.notifyDataSetChanged();
            mOnScrollFlag = true;
        }
    }
    /**
     * Saves the row whose index is params[0] in two statements: first adjust prod_result.bad_qty,
     * then write prod_result_poor. If the second statement fails, the first is undone with the
     * opposite adjustment. A row with mode 0 matches neither branch and returns true without
     * writing.
     */
    private class SaveTask extends AsyncTask<Integer, Void, Boolean> {
        String sSQL1, sSQL2, sSQL3, sResult, sSQL_Error;
        int mInsPos = -1, mInsSeq = 0;
        @Override
        protected void onPreExecute() {}

        @Override
        protected Boolean doInBackground(Integer... params ) {
            //등록된 자료의 시퀀스번호 전달
            String sResultSeq = "";
            try	{
                // The highest seq stored for this result gives the next seq for an insert.
                sSQL2 = "SELECT MAX(seq) FROM prod_result_poor  WHERE midx = '"+String.valueOf(mIresult_midx)+"'";
                sResultSeq = WebUtil.getSqlResultString(sSQL2);
            } catch (Exception e) {
                if(TextUtils.isEmpty(sResultSeq))	{
                    mErrorPoint = "불량 내역 시퀀스 조회 실패";
                    // false 가작동하면 "on~post실행" 되고 onPostExecute(Boolean result) false 반환
                    return false;
                }
            }
            // A result with no rows comes back as the text null, which is mapped to 0, so the
            // first insert gets seq 1.
            if(sResultSeq.equals("null")) sResultSeq = "0";


            //불량항목의 수정
            if(mArrList.get(params[0]).updateorinsert == 1) {
                try{
                    // Adds the delta from ListUpdateEvent, which may be negative when a quantity
                    // is lowered.
                    sSQL1 = "update prod_result set data_updated = now(), data_updater = '"+myapp.getEmpCode()+"', bad_qty = bad_qty + "+String.valueOf(mDCalBadQty)+" where midx = "+String.valueOf(mIresult_midx);
                    sResult = WebUtil.getSqlExec(sSQL1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //[ok]가 아닌 경우 다음자료 미처리후 바로 끝나게 됨.
                if (sResult == null || !sResult.startsWith("[ok]")) {
                    mErrorPoint = "생산실적 불량수량 수정 실패";
                    // false 가 작동할 경우 onPostExecute(Boolean result) 를 false 반환
                    return false;
                }
                try{
                    // Sets the detail row, found by midx and seq, to the full new quantity.
                    sSQL3 = "UPDATE prod_result_poor SET data_updated = now(), data_updater = '"+myapp.getEmpCode()+"', qty = "+mArrList.get(params[0]).badqty +" WHERE midx = " + String.valueOf(mIresult_midx) + " AND seq = " +mArrList.get(params[0]).seq;
                    sResult = WebUtil.getSqlExec(sSQL3);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                if (sResult == null || !sResult.startsWith("[ok]")) {
                    //실패 시 생산실적 불량수량을 되돌린다
                    mErrorPoint = "불량내역 불량수량 수정 실패";
                    // Takes the delta back off prod_result so the header total matches the
                    // unchanged detail row.
                    sSQL_Error = "update prod_result set data_updated = now(), data_updater = '"+myapp.getEmpCode()+"', bad_qty = bad_qty - "+String.valueOf(mDCalBadQty)+" where midx = "+String.valueOf(mIresult_midx);
                    WebUtil.getSqlExec(sSQL_Error);
                    return false;
                }
                //불량항목의 추가
            } else if(mArrList.get(params[0]).updateorinsert == 2) {
                try {
                    // For a new row the whole quantity is added to prod_result.bad_qty.
                    sSQL1 = "update prod_result set data_updated = now(), data_updater = '"+myapp.getEmpCode()+"', bad_qty = bad_qty + "+String.valueOf(mArrList.get(params[0]).badqty)+" where midx = "+String.valueOf(mIresult_midx);
                    sResult = WebUtil.getSqlExec(sSQL1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sResult == null || !sResult.startsWith("[ok]")) {
                    mErrorPoint = "생산실적 불량수량 수정 실패";
                    return false;
                }
                try{
                    // The new row's seq is the stored maximum plus one, so a maximum of 3 gives 4.
                    sSQL3 = "INSERT INTO prod_result_poor (midx, seq, poor_code, qty , data_creator, data_updater, data_created, data_updated) values ("
                            + String.valueOf(mIresult_midx) + ", " + (Integer.valueOf(sResultSeq)+1) + ", " + mArrList.get(params[0]).poorcode
                            + ", " + mArrList.get(params[0]).badqty + ", '"+myapp.getEmpCode()+"', '"+myapp.getEmpCode()+"', now(), now())";
                    sResult = WebUtil.getSqlExec(sSQL3);
                }catch (Exception e) {
                    e.printStackTrace();
                }
                if (sResult == null || !sResult.startsWith("[ok]")) {
                    mErrorPoint = "불량내역 등록 실패";
                    // Removes the quantity added above, because the detail row was not created.
                    sSQL_Error = "update prod_result set data_updated = now(), data_updater = '"+myapp.getEmpCode()+"', bad_qty = bad_qty - "+String.valueOf(mArrList.get(params[0]).badqty)+" where midx = "+String.valueOf(mIresult_midx);
                    WebUtil.getSqlExec(sSQL_Error);
                    return false;
                }
                // Stored for onPostExecute, which runs on the UI thread and updates the list
                // there.
                mInsPos = params[0];
                mInsSeq = Integer.valueOf(sResultSeq)+1;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result)	{
            if(mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss(); //여기가 꺼주는 부분
            }
            // On failure the list keeps its pending row, and the error names the failed step.
            if(result == false) {
                new AlertDialog.Builder(MESMenuPoorAct.this).setTitle("알림")
                        .setMessage(mErrorPoint+"에서 오류발생")
                        .setPositiveButton("확인", null).show();
                return;
            }
            // After an insert, the row is replaced by one with the new seq and mode 0, so later
            // edits update that row and delete accepts it.
            if(mInsPos >= 0) {
                MESMenuPoorItem it = mArrList.get(mInsPos);
                mArrList.set(mInsPos, new MESMenuPoorItem(mSorder_no, mIorder_num, mIorderLOT_seq, it.poorname, it.poorcode,
                        mDorderqty, (int) it.badqty, mIorder_midx, mInsSeq, 0));
            }
            // mDbadqty and the header are recomputed from the whole list rather than adjusted, so
            // they match the list after both adds and edits.
            double DBadQty = 0;
            for(int iLoop = 0; iLoop < mArrList.size(); iLoop++){
                //목록 전체의 불량수량을 구한다.
                DBadQty += mArrList.get(iLoop).badqty;
            }
            mDbadqty = DBadQty;
            //불량수량 합계를 text에 넣는다.
            TextView_Badqty.setText(String.valueOf(myapp.getQntFormat(DBadQty)));
            MJToast.Show(getApplicationContext(), "저장되었습니다.");
        }
    }
    /**
     * Deletes the row at mListCurPos. It subtracts the row's quantity from prod_result.bad_qty,
     * deletes the prod_result_poor row by midx and seq, and adds the quantity back if the delete
     * fails.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        String sSQL1, sSQL2, sResult, sSQL_Error;
        @Override
        protected void onPreExecute() {}

        // 현재쪽 내용이 비동기로 실행된다.
        @Override
        protected Boolean doInBackground(Void... params) {
            // prod_result 불량수량에서 차감
            try	{
                // This subtraction runs first, so the compensation below restores it when the
                // detail delete fails.
                sSQL1 = "UPDATE prod_result set data_updated = now(), data_updater = '"+myapp.getEmpCode()+"', bad_qty = bad_qty - "+mArrList.get(mListCurPos).badqty+" WHERE midx = " + String.valueOf(mIresult_midx);
                sResult = WebUtil.getSqlExec(sSQL1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sResult == null || !sResult.startsWith("[ok]")) {
                mErrorPoint = "현재 공정 불량수량 수정 실패";
                return false;
            }
            // prod_result_poor 불량내역 삭제
            try	{
                sSQL2 = "DELETE FROM prod_result_poor WHERE midx = " + String.valueOf(mIresult_midx) + " AND seq = " +mArrList.get(mListCurPos).seq;
                sResult = WebUtil.getSqlExec(sSQL2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sResult == null || !sResult.startsWith("[ok]")) {
                mErrorPoint = "불량내역 삭제 실패";
                // Puts the quantity back, because the detail row is still on the server.
                sSQL_Error = "UPDATE prod_result set data_updated = now(), data_updater = '"+myapp.getEmpCode()+"', bad_qty = bad_qty + "+mArrList.get(mListCurPos).badqty+" WHERE midx = " + String.valueOf(mIresult_midx);
                sResult = WebUtil.getSqlExec(sSQL_Error);
                return false;
            }
            return true;
        }
        // 현재쪽 실행후 비동기의 결과가 여기로 넘어온다.
        @Override
        protected void onPostExecute(Boolean result)	{
            // 데이타 처리가 완료되면 메시지상자를 닫는다.
            if(mProgDiag != null && mProgDiag.isShowing()) {
                mProgDiag.dismiss(); //여기가 꺼주는 부분
            }
            // On failure the row stays in the list and the edit dialog stays open.
            if(result == false) {
                new AlertDialog.Builder(MESMenuPoorAct.this).setTitle("알림")
                        .setMessage(mErrorPoint+"에서 오류발생")
                        .setPositiveButton("확인", null).show();
                return;
            }
            //리스트를 삭제하면 현재 리스트의 선택된 불량수량내역을 이전텍스트에서 차감하여 텍스트에 삽입
            mDbadqty -= mArrList.get(mListCurPos).badqty;
            //삭제후 생산실적 텍스트 재정의
            TextView_Badqty.setText(String.valueOf(myapp.getQntFormat(mDbadqty)));
            //삭제된 항목을 목록에서 제거
            mArrList.remove(mListCurPos);
            // Before this line, mDbadqty is reduced while the row is still at mListCurPos, and the
            // row is then removed. The edit dialog that holds the delete button closes here.
            mAlertDialog.dismiss();
            //지정된 아답터에 통지해서 리스트를 갱신
            mListAdapt.notifyDataSetChanged();
            // The list refresh above shows the row gone before this confirmation appears.
            MJToast.Show(getApplicationContext(), "삭제되었습니다.");
        }
    }
}
