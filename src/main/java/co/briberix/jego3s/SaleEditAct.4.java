package co.briberix.jego3s;
import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditAdt;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.wms.Data.WMS_Find_Data;
import co.briberix.pub.util.ViewUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleEditAct extends Jego3SAppCompatActivity {

    private Toolbar mTopToolbar;
    private ListView mLstvMain;

    private EditText mEdtCName, mEdtPName, mEdtDc, mEdtTot, mEdtAmt, mEdtTax;
    private EditText mSpinSlip_new, mSpinSHouse_new, mSpinFindPType_new;
    private Spinner mSpinSlip, mSpinSHouse, mSpinFindPType;
    private TextView mTxtDate, mTxtSaleTot, mTxtBalance;
    private TextView TextViewPriceHeader, TextViewTotalPriceHeader;
    private View mLayoutListHead, mLayoutBtns, mLayoutFindProd, mLayoutTot;
    private Button ButtonDeleteList, ButtonPrint;
    private LinearLayout mSlipLayout;

    private EditText EditTextBoxPrice;
    private LinearLayout LinearLayoutStoreHouseParent;

    private int mBizMode = 1; // 0:매입, 1:매출

    /**
     * Both names are reset from mBizMode in initGetIntent, so these starting values matter only
     * before that call.
     */
    private String mTblName_Mast = "sale_m", mTblName_Det = "sale_d";

    private String mMyIP, mMyMAC;
    private SharedPreferences mSharePref;
    private MyApp myapp;

    private boolean m_isFromSaleListAct;
    private boolean m_TaxYn;
    private boolean m_ReceiptYn;
    private boolean m_bPassLimitbaln;
    private boolean mUseBowlFlag;
    private boolean mPrintMsg;
    private boolean mPrintPreview;

    private ArrayList<SaleEditMainItem> mArrList;
    private SaleEditAdt mListAdapt;
    private ArrayList<WMS_Find_Data> mListWMSData;
    private boolean mIsNewStart;
    private boolean mIsMyTrade;
    private boolean mIsWMS;
    private long m_diff;
    private boolean mDealNumYN;
    private int FindtypeIndex;

    private TextView.OnEditorActionListener mEditorActionListener;
    private AdapterView.OnItemSelectedListener findTypeSelectedListener;
    private TextWatcher txtCNameWatcher;
    AdapterView.OnItemClickListener mItemClickListener;


    private class ViewHolder {
        private TextView mTextView;
        private CheckBox mCheckBox;
    }

    /**
     * Listener fields such as txtCNameWatcher, mEditorActionListener, findTypeSelectedListener and
     * mItemClickListener are passed by their current value. They must be set before this runs,
     * because a later assignment attaches nothing.
     */
    private void initViews(Bundle savedInstanceState) {

        TextViewPriceHeader = findViewById(R.id.list_head_3);
        TextViewTotalPriceHeader = findViewById(R.id.list_head_5);

        ButtonPrint = findViewById(R.id.btn_print);

        // The new layout uses a read-only EditText that opens a single-choice dialog. The old
        // Spinner is still looked up but hidden.
        if (myapp.isUseNewLayOut) {
            mSpinSlip_new = findViewById(R.id.spin_slip_new);
            mSpinSlip = findViewById(R.id.spin_slip);
            mSpinSlip.setVisibility(View.GONE);


            ViewUtil.setEditTextStringByIndex(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode), 0);
            mSpinSlip_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_slip_type)
                            .setSingleChoiceItems(myapp.getSlipTypes(mBizMode), ViewUtil.getEditTextCodeIndex(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode)),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ListView listView = ((AlertDialog) dialogInterface).getListView();
                                            // The chosen row's text is stored, not its index.
                                            // Later lookups rebuild the index by matching that
                                            // text through getEditTextCodeIndex.
                                            String selectedValue =
                                                    listView.getAdapter().getItem(listView.getCheckedItemPosition()).toString();
                                            mSpinSlip_new.setText(selectedValue);
                                            dialogInterface.dismiss();
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        } else {
            mSpinSlip = findViewById(R.id.spin_slip);
            myapp.setAdaptSlipTypesSecond(mSpinSlip, this);
            ViewUtil.setSpinSelectByCode(mSpinSlip, "0");
        }
        mSlipLayout = findViewById(R.id.slip_layout);

        ButtonDeleteList = findViewById(R.id.btn_Delete_List);
        ButtonDeleteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion goes ahead only if at least one row is selected. With none selected,
                // only a toast is shown.
                int checkCount = 0;
                boolean send = true;
                for (SaleEditMainItem s : mArrList) {
                    if (s.isSelected) {//선택이 되어있는 항목만.
                        checkCount++;
                    }
                }
                if(checkCount > 0){
                    boolean bDelete = false, bClosed = false;
                    // Purchases check only the delete right. bClosed stays false for them, but it
                    // is read only on the sales path.
                    if (mBizMode == 0) {
                        bDelete = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 3); // 삭제
                    } else {
                        bDelete = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 3); // 삭제
                        bClosed = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0); // 수정된경우 마감,확정이라도.
                    }

                    if (bDelete) {
                        // A tax invoice blocks deletion even when the delete right is granted.
                        if (m_TaxYn) {
                            send = false;
                            ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 삭제를 할 수 없습니다.");
                        }
                        // The receipt rule applies only to sales and only when the user lacks the
                        // closed-edit right. Checking send first means at most one message is
                        // shown.
                        if (send && mBizMode == 1 && m_ReceiptYn && !bClosed) {
                            // 매출 자료이며 거래명세서가 발행된 자료일경우
                            send = false;
                            ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 삭제할 권한이 없습니다.");
                        }

                        // Dialog id 7 asks for confirmation of the deletion of the selected rows.
                        if (send) showDialog(7);
                    } else {
                        ViewUtil.msgBox(SaleEditAct.this, "전표 삭제 권한이 없습니다.");
                    }
                }else {
                    MJToast.Show(getApplicationContext(), "삭제할 내용이 없습니다.");
                }
            }
        });

        mTxtDate = findViewById(R.id.txt_date);

        if (myapp.isUseNewLayOut) {
            mSpinSHouse_new = findViewById(R.id.spin_stohouses_new);
            mSpinSHouse_new.setText(myapp.getFirstStoHouses());

            // When the default storehouse is fixed, the picker is disabled and no click listener
            // is attached, so the first storehouse set above stays.
            if (myapp.getUseFixDefaultSCode()) { //원창고에서만 사용 할 수 있게.
                mSpinSHouse_new.setEnabled(false);
            } else {
                mSpinSHouse_new.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditAct.this, R.style.Theme_Holo_Dialog_Alert);
                        builder.setTitle(R.string.prompt_stohouse)
                                .setSingleChoiceItems(myapp.getStoHouses(), ViewUtil.getEditTextCodeIndex(myapp, mSpinSHouse_new, myapp.getStoHouses()),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                ListView listView = ((AlertDialog) dialogInterface).getListView();
                                                String selectedValue =
                                                        listView.getAdapter().getItem(listView.getCheckedItemPosition()).toString();
                                                mSpinSHouse_new.setText(selectedValue);
                                                dialogInterface.dismiss();
                                            }
                                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                });
            }

        } else {
            mSpinSHouse = findViewById(R.id.spin_stohouses);
            myapp.setAdaptStoHouse(mSpinSHouse, this);
            ViewUtil.setSpinSelectByCode(mSpinSHouse, myapp.getEmpStoHouse());

            // This keeps the same rule for the old Spinner layout: the employee's storehouse
            // selected above cannot be changed.
            if (myapp.getUseFixDefaultSCode()) {
                mSpinSHouse.setEnabled(false);
            }
        }

        mEdtCName = findViewById(R.id.txt_cust_name);
        mEdtCName.addTextChangedListener(txtCNameWatcher);
        mEdtCName.setOnEditorActionListener(mEditorActionListener);

        mTxtBalance = findViewById(R.id.txt_cust_balance);
        mTxtBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mTxtBalance.getText().equals("")) {
                    String str = mTxtBalance.getText() + " 원";
                    MJToast.Show(getApplicationContext(), str);
                }
            }
        });

        if (myapp.isUseNewLayOut) {
            mSpinFindPType_new = findViewById(R.id.spin_find_type_new);
            // The last chosen search type is restored, using index 0 when none has been saved.
            ViewUtil.setEditTextStringByIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod), mSharePref.getInt("saleedit_prodtype_index", 0));
            mSpinFindPType_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SaleEditAct.this, R.style.Theme_Holo_Dialog_Alert);
                    builder.setTitle(R.string.prompt_find_type)
                            .setSingleChoiceItems(R.array.find_type_prod, ViewUtil.getEditTextCodeIndex(myapp, mSpinFindPType_new, getResources().getStringArray(R.array.find_type_prod)),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ListView listView = ((AlertDialog) dialogInterface).getListView();
                                            String selectedValue =
                                                    listView.getAdapter().getItem(listView.getCheckedItemPosition()).toString();
                                            mSpinFindPType_new.setText(selectedValue);

                                            SharedPreferences.Editor editor = mSharePref.edit();
                                            // The index is found by matching the chosen text
                                            // against the array. If the text is not in the array,
                                            // -1 is stored and assigned.
                                            List list = Arrays.asList(getResources().getStringArray(R.array.find_type_prod));
                                            int ind = list.indexOf(selectedValue);
                                            editor.putInt("saleedit_prodtype_index", ind);
                                            // commit writes synchronously, so the saved index is
                                            // already stored when the dialog closes.
                                            editor.commit();
                                            dialogInterface.dismiss();

                                            UpdateFindProductKeyboardState();

                                            FindtypeIndex = ind;
                                        }
                                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        } else {
            mSpinFindPType = findViewById(R.id.spin_find_type);
            int ind = mSharePref.getInt("saleedit_prodtype_index", 0);
            mSpinFindPType.setSelection(ind);
            mSpinFindPType.setOnItemSelectedListener(findTypeSelectedListener);
        }

        mEdtPName = findViewById(R.id.txt_prod_name);
        mEdtPName.setOnEditorActionListener(mEditorActionListener);
        mEdtPName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    UpdateFindProductKeyboardState();
                }
            }
        });

        // List Init
        if (savedInstanceState != null && savedInstanceState.containsKey("ArrList")) {
            mArrList = savedInstanceState.getParcelableArrayList("ArrList");
        } else {
            mArrList = new ArrayList<SaleEditMainItem>();
        }
        if (myapp.isUseNewLayOut) {
            mListAdapt = new SaleEditAdt(this, R.layout.sale_edit_main_row_new, mArrList, myapp);
        } else {
            mListAdapt = new SaleEditAdt(this, R.layout.sale_edit_main_row, mArrList, myapp);
        }


        mLstvMain = findViewById(R.id.list_main);

        // Auto-scroll to the newest row is on unless the preference turns it off.
        if(mSharePref.getBoolean("sale_listViwe_always_Scroll_Down", true)){
            mLstvMain.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);//listview always scroll down
        }

        mLstvMain.setAdapter(mListAdapt);

        mLstvMain.setOnItemClickListener(mItemClickListener);
        registerForContextMenu(mLstvMain);

        mLayoutTot = findViewById(R.id.layout_tot);
        mTxtSaleTot = findViewById(R.id.lbl_saletot);

        mLayoutFindProd = findViewById(R.id.layout_find_prod);
        mLayoutListHead = findViewById(R.id.layout_listhead);
        mLayoutBtns = findViewById(R.id.layout_btns);

        if (mSharePref.getBoolean("voice_search", false)) {
            findViewById(R.id.cust_voice).setVisibility(View.VISIBLE);
            findViewById(R.id.prod_voice).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.cust_voice).setVisibility(View.GONE);
            findViewById(R.id.prod_voice).setVisibility(View.GONE);
        }

        mUseBowlFlag = myapp.getBowlMgtFlag();

        if (myapp.isUseNewLayOut)
            mTopToolbar = (Toolbar) findViewById(R.id.toolbar);

        mPrintMsg = mSharePref.getBoolean("dailysumset_print_msg", false);

        LinearLayoutStoreHouseParent = findViewById(R.id.LinearLayoutStoreHouseParent);

        // These EditTexts are created in code and not added to any layout here. They hold amount,
        // tax, discount, total and box price values without being shown.
        mEdtAmt = new EditText(SaleEditAct.this);
        mEdtTax = new EditText(SaleEditAct.this);
        mEdtDc = new EditText(SaleEditAct.this);
        mEdtTot = new EditText(SaleEditAct.this);
        EditTextBoxPrice =  new EditText(SaleEditAct.this);
    }

    /**
     * This builds a spinner row with a checkbox. The ViewHolder is kept in the view's tag so a
     * recycled convertView skips inflating and findViewById.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder mViewHolder = null;

        // Spinner에서 보일 View
        if(convertView == null)
        {
            LayoutInflater mInflater = LayoutInflater.from(SaleEditAct.this);
            convertView = mInflater.inflate(R.layout.spinner_item2, null);

            mViewHolder = new ViewHolder();
            mViewHolder.mTextView = convertView.findViewById(R.id.text);
            mViewHolder.mCheckBox = convertView.findViewById(R.id.checkbox);

            convertView.setTag(mViewHolder);
        }
        else
        {
            mViewHolder = (ViewHolder)convertView.getTag();
        }

        // 첫 항목은 체크박스를 숨긴다.
        if(position == 0)
        {
            mViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
        }
        else
        {
            mViewHolder.mCheckBox.setVisibility(View.VISIBLE);
        }

        // The position is kept on the checkbox so a click handler can tell which row it belongs
        // to.
        mViewHolder.mCheckBox.setTag(Integer.valueOf(position));

        return convertView;
    }

    /**
     * This sends a test print job to the Bixolon payment app, launched by package name, as a JSON
     * payload with printText entries numbered from 1.
     */
    private void printBixolonTEST() {
        String strMessage = mSharePref.getString("receiptset_title", "영 수 증");
        JSONObject object = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        try {
            JSONObject config = new JSONObject();
            config.put("Attributes.printerMacAddress", mSharePref.getString("bx_mac_address", ""));
            object.put("Contents.config", config);

            JSONObject resultContents = new JSONObject();
            resultContents.put("Attributes.resultForPakageName", "briberix.co.bigsolonsample");
            object.put("Contents.resultContents", resultContents);

            JSONObject info = new JSONObject();
            // 어플리케이션 정보 (빅솔론 단말에서 전달)
            info.put("Attributes.terminalID", mSharePref.getString("card_device_id", ""));
            info.put("Attributes.businessNumber", mSharePref.getString("business_registration_number", ""));

            // 필요한 경우 설정
            info.put("Attributes.digitalSign", "YES");
            info.put("Attribute.Info.displayCardString", "NO");
            object.put("Contents.Info", info);


            int index = 1;
            jsonObj = createTextContextTEST("프린터 테스트", 0, false, false, 1, 0);
            object.put("Contents.printText(" + index + ")", jsonObj);
            index++;
            jsonObj = createTextContextTEST("\n" + "\n", 0, false, false, 1, 0);
            object.put("Contents.printText(" + index + ")", jsonObj);
            index++;
            // Entry 3 reuses the blank-line object from entry 2.
            object.put("Contents.printText(" + index + ")", jsonObj);

            JSONObject jsonObject = new JSONObject();
            // A non-numeric value in these preferences throws NumberFormatException, which the
            // JSONException catch does not handle.
            jsonObject.put("Attributes.doPrintTwoCopies", Integer.parseInt(mSharePref.getString("receiptset_pages", "1")));
            jsonObject.put("Attributes.DelayTimesForNextCopies", Integer.valueOf(mSharePref.getString("receiptset_print_delay2", "5")));
            object.put("Contents.doInclude", jsonObject);

            // The whole JSON travels as the query part of a custom-scheme URI. A raw '%' would be
            // read as an escape start and a raw '#' would cut off the rest as a fragment.
            String strParam = "paymentApp://?" + object.toString();
            // '%' is escaped before '#' so the "%23" made for '#' is not escaped again. For
            // example, "50%#" becomes "50%25%23", not "50%2523%23".
            strParam = strParam.replace("%", "%25");
            strParam = strParam.replace("#", "%23");

            Intent intent = getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn");
            intent.setData(Uri.parse(strParam));
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivityForResult(intent, 100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An align value above 2 is clamped to "right". The result is an empty object for any key
     * whose put failed.
     */
    private JSONObject createTextContextTEST(String contents, int align/*0:left, 1:center, 2:right*/, boolean bold, boolean underline, int fontSize, int delayPrint) {
        JSONObject objList = new JSONObject();

        String[] alignText = {"left", "center", "right", null};

        if (align > 2) {
            align = 2;
        }

        try {
            objList.put("Attributes.contents", contents);
            objList.put("Attributes.alignment", alignText[align]);
            objList.put("Attributes.isBold", bold ? "YES" : "NO");
            objList.put("Attributes.isUnderline", underline ? "YES" : "NO");
            objList.put("Attributes.fontSize", Integer.toString(fontSize));
            if (delayPrint >= 0) objList.put("Attributes.delayPrint", Integer.toString(delayPrint));
            else objList.put("Attributes.delayPrint", "-" + Integer.toString(delayPrint));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return objList;
    }

    /**
     * mMyIP and mMyMAC always end up empty, whatever the service and permission lookups above
     * return.
     */
    private void getCurrentIP() {

        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        } catch (Exception e) {
        }
        mMyIP = "";
        mMyMAC = "";
    }

    /**
     * This reads the launch extras into the slip state and returns false when the user lacks the
     * buy or sale right, or when resultSaleList rejects the intent. initViews must run first,
     * because this uses mSlipLayout, LinearLayoutStoreHouseParent, the price headers and, with the
     * new layout, mTopToolbar.
     */
    private boolean initGetIntent(Bundle savedInstanceState) {
        // 0:매입, 1:매출
        Intent it = getIntent();

        mIsNewStart = it.getBooleanExtra("NewStart", false);
        mIsMyTrade = mSharePref.getBoolean("search_My_Trade", false);

        m_isFromSaleListAct = it.getBooleanExtra("is_from_sale_list_act", false);

        // The slip status flags are reset here so that resultSaleList starts from a known state.
        // m_diff is -1 until set.
        m_diff = -1;
        m_TaxYn = false;
        m_ReceiptYn = false;
        m_bPassLimitbaln = false;

        // When the extra is missing, the mode defaults to 1 (sale). The right checked next depends
        // on this mode.
        mBizMode = it.getIntExtra("bizmode", 1);
        // 매입(0), 매출(1) 권한 체크하여 해당 권한이 없을 경우 전표 수정불가
        if ((mBizMode == 0 && !myapp.newAuthz.GetValue("SaleSaveUC_BUY", 0))
                || (mBizMode == 1 && !myapp.newAuthz.GetValue("SaleSaveUC_SALE", 0))) {
            MJToast.Show(getApplicationContext(),"해당 메뉴 사용권한이 없습니다.");
            return false;
        }

        // The mode picks the master and detail tables, the pay button label and whether the
        // slip-type row is shown. Purchases hide it.
        if (mBizMode == 0) {
            setTitle( getTitle() + " - 매입등록" );
            mTblName_Mast = "buy_m";
            mTblName_Det = "buy_d";
            mSlipLayout.setVisibility(View.GONE);
            ((Button) findViewById(R.id.btn_pay)).setText("출금");
            // mTopToolbar is assigned only with the new layout, so it is touched only under that
            // flag.
            if (myapp.isUseNewLayOut)   mTopToolbar.setTitle( " - 매입등록" );
        } else {
            setTitle( getTitle() + " - 매출등록" );
            mTblName_Mast = "sale_m";
            mTblName_Det = "sale_d";
            mSlipLayout.setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btn_pay)).setText("입금");
            if (myapp.isUseNewLayOut)   mTopToolbar.setTitle( " - 매출등록" );

        }

        if (myapp.isUseNewLayOut) {
            ((Toolbar) findViewById(R.id.toolbar)).setOverflowIcon(getResources().getDrawable(R.drawable.img_menu_overflowbutton));


            Drawable dr = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
            mTopToolbar.setOverflowIcon(dr);
            Drawable toolbar_logo_dr = getResources().getDrawable(R.drawable.ic_top_log);
            mTopToolbar.setLogo(toolbar_logo_dr);
            mTopToolbar.setTitleTextColor(Color.BLACK);

            mTopToolbar.setTitleMarginStart(50);

        }

        // The slip is loaded from the intent only on a fresh start. After recreation the rows come
        // from the saved "ArrList" instead, so edits made before rotation are kept.
        if (savedInstanceState == null) {
            if (!resultSaleList(it))
                return false;
        }

        mDealNumYN = it.getBooleanExtra("dealnum", false);

        if (mSharePref.getBoolean("ChangeStoreHouseSetting", false)) {
            LinearLayoutStoreHouseParent.setVisibility(View.GONE);
        }

        // Without the buy price right, the price headers are hidden with INVISIBLE, which keeps
        // their space so the columns stay aligned with the rows.
        if (mBizMode == 0 && !myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0)) { // 매입단가 표시 권한
            TextViewPriceHeader.setVisibility(View.INVISIBLE);
            TextViewTotalPriceHeader.setVisibility(View.INVISIBLE);
        }

        // The assignment inside the condition stores the WMSSave extra in mIsWMS. The WMS list is
        // read only when that extra is true, otherwise mListWMSData keeps its earlier value.
        if (mIsWMS = it.getBooleanExtra("WMSSave", false)) {
            mListWMSData = (ArrayList<WMS_Find_Data>) it.getSerializableExtra("data");
        }

        mPrintPreview = mSharePref.getBoolean("print_preview", false);

        return true;
    }



}
