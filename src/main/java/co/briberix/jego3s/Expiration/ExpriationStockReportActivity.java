/*
 * Shows a stock report of products that carry an expiry date. The user picks a storehouse, search
 * type, product class, rack, rack case and a "30%" filter, and can pick one product through
 * ProdFindAct. RefreshSheet turns these choices into one SQL string. QueryList runs it off the UI
 * thread through WebUtil and fills the list. mRack and mRackCase hold the current rack and rack
 * case. They are rebuilt on every storehouse change and are read by both the product search intent
 * and the query, so UpdateUI must run before either is used.
 */
package co.briberix.jego3s.Expiration;

import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Expiration.Data.ExpriationReportData;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.ProdFindAct;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.jego3s.wms.Data.Rack;
import co.briberix.jego3s.wms.Data.RackCase;
import co.briberix.pub.util.DrawableClickListener;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpriationStockReportActivity extends Jego3SAppCompatActivity {
    private EditText SpinnerStoreHouse, EditTextInputProduct;
    private EditText SpinnerPClass, SpinnerSearchType, SpinnerRack, SpinnerRackCase;
    private CheckBox CheckBoxJego;
    private Button ButtonQuery;
    private ListView ListViewMain;
    private SharedPreferences mSharePref;
    private Toolbar ToolBarTitle;
    private MyApp myapp;

    private Rack mRack; // 선택된 랙
    private RackCase mRackCase; // 선택된 랙케이스
    private ArrayList<Rack> mListRack = new ArrayList<Rack>(); // 랙정보
    /**
     * Rack names in the same order as mListRack, so a position picked in the rack dialog indexes
     * straight back into mListRack.
     */
    private String[] mListRackName;
    private ArrayList<RackCase> mListRackCase = new ArrayList<RackCase>(); // 랙케이스정보
    /**
     * Rack case names in the same order as mListRackCase; the rack case dialog relies on that
     * shared index.
     */
    private String[] mListRackCaseName;

    /**
     * Request code that onActivityResult matches to recognise the product search result.
     */
    private final int ACT_FIND_PROD = 0;
    /**
     * Product returned by the search screen. When it is non-null, RefreshSheet adds a p.code
     * filter; when null, the query covers every product with an expiry date.
     */
    private TblProd mTblProd = null;
    private ExpriationStockReportAdapter mListAdapter;
    /**
     * List handed to the adapter at construction; QueryList clears and refills it on each query,
     * then notifies the adapter.
     */
    private ArrayList<ExpriationReportData> mListData = new ArrayList<ExpriationReportData>();


    // 상품명이 바뀌면 선택된 상품 정보를 해제한다
    private TextWatcher txtPNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A non-null tag marks text that came from a picked product. Any later edit drops both
            // the tag and mTblProd, so the query no longer filters by that product code.
            if (EditTextInputProduct.getTag() == null) return;

            EditTextInputProduct.setTag(null);
            mTblProd = null;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expriationstockreportlayout);
        // 일반설정 및 정보
        InitSetting();
        // 화면 설정
        InitView();
        // Runs after InitView because it reads SpinnerStoreHouse and writes SpinnerRack and
        // SpinnerRackCase, which are only bound there.
        UpdateUI();
    }

    /**
     * Must run before InitView, which reads myapp and mSharePref and attaches mListAdapter to the
     * list view.
     */
    private void InitSetting() {
        myapp = (MyApp) getApplication();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mListAdapter = new ExpriationStockReportAdapter(this, mListData, myapp);
    }

    private void InitView() {
        SpinnerStoreHouse = (EditText) findViewById(R.id.SpinnerStoreHouse);
        SpinnerStoreHouse.setText(myapp.getFirstStoHouses());
        SpinnerPClass = (EditText) findViewById(R.id.SpinnerPClass);
        ViewUtil.setEditTextStringByIndex(myapp, SpinnerPClass, myapp.getPClass(), 0);
        SpinnerSearchType = (EditText) findViewById(R.id.SpinnerSearchType);
        // Restores the last chosen search type from the index that the search type dialog saves
        // under "stocklist_prodtype_index"; 0 is used when nothing is saved.
        ViewUtil.setEditTextStringByIndex(myapp, SpinnerSearchType,
                getResources().getStringArray(R.array.find_type_prod),
                mSharePref.getInt("stocklist_prodtype_index", 0));
        EditTextInputProduct = (EditText) findViewById(R.id.EditTextInputProduct);
        // Attached once here, so it also fires when code calls setText on this field.
        EditTextInputProduct.addTextChangedListener(txtPNameWatcher);

        SpinnerRack = (EditText) findViewById(R.id.SpinnerRack);
        SpinnerRackCase = (EditText) findViewById(R.id.SpinnerRackCase);

        ListViewMain = (ListView) findViewById(R.id.ListViewMain);
        ButtonQuery = (Button) findViewById(R.id.ButtonQuery);
        CheckBoxJego = (CheckBox) findViewById(R.id.CheckBoxJego);

        ToolBarTitle = (Toolbar) findViewById(R.id.ToolBarTitle);
        ToolBarTitle.setTitle(" - [소비기한상품] 재고현황");

        // 툴바 아이콘 및 타이틀 설정
        Drawable drawable = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
        ToolBarTitle.setOverflowIcon(drawable);
        ToolBarTitle.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        ToolBarTitle.setTitleTextColor(Color.BLACK);
        ToolBarTitle.setTitleMarginStart(50);

        ListViewMain.setAdapter(mListAdapter);

        //창고선택의 클릭이벤트다. 창고선택 버튼을 눌렀을때의 다이어그램이 나온다. 창고를 선택해 세팅 해주는 값이다.
        SpinnerStoreHouse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpriationStockReportActivity.this, R.style.Theme_Holo_Dialog_Alert);
                builder.setTitle(R.string.prompt_stohouse)

                        //창고 전부의 목록
                        .setSingleChoiceItems(myapp.getAllStoHouses(), ViewUtil.getEditTextCodeIndex(myapp, SpinnerStoreHouse, myapp.getAllStoHouses()), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog's checked position gives the chosen row's text; only
                                // that text is stored, and later code reads the field back through
                                // ViewUtil.
                                ListView lw = ((AlertDialog) dialog).getListView();
                                Object btnSelObj = lw.getAdapter().getItem(lw.getCheckedItemPosition());

                                SpinnerStoreHouse.setText(btnSelObj.toString());
                                dialog.dismiss();
                                // Picking a storehouse rebuilds the rack and rack case lists for
                                // it and resets both to the "전체" entry.
                                UpdateUI();
                            }
                        });
                AlertDialog dlgPClass = builder.create();
                dlgPClass.show();
            }
        });

        SpinnerPClass.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpriationStockReportActivity.this, R.style.Theme_Holo_Dialog_Alert);
                builder.setTitle(R.string.prompt_pclass)
                        .setSingleChoiceItems(myapp.getPClass(), ViewUtil.getEditTextCodeIndex(myapp, SpinnerPClass, myapp.getPClass()),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ListView lw = ((AlertDialog) dialog).getListView();
                                        Object btnSelObj = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                        // Only the field text changes here; no list or query is
                                        // refreshed.
                                        SpinnerPClass.setText(btnSelObj.toString());

                                        dialog.dismiss();
                                    }
                                });
                AlertDialog dlgPClass = builder.create();
                dlgPClass.show();
            }
        });

        SpinnerSearchType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpriationStockReportActivity.this, R.style.Theme_Holo_Dialog_Alert);
                builder.setTitle(R.string.prompt_find_type)
                        .setSingleChoiceItems(getResources().getStringArray(R.array.find_type_prod),
                                ViewUtil.getEditTextCodeIndex(myapp, SpinnerSearchType, getResources().getStringArray(R.array.find_type_prod)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ListView lw = ((AlertDialog) dialog).getListView();
                                        Object btnSelObj = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                        SpinnerSearchType.setText(btnSelObj.toString());

                                        // Saves the chosen position for the next InitView. indexOf
                                        // returns -1 if the text is not in the array; commit
                                        // writes the value before the dialog closes.
                                        SharedPreferences.Editor editor = mSharePref.edit();
                                        editor.putInt("stocklist_prodtype_index",
                                                Arrays.asList(getResources().getStringArray(R.array.find_type_prod)).indexOf(btnSelObj.toString()));

                                        editor.commit();
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog dlgPClass = builder.create();
                dlgPClass.show();
            }
        });

        //상품검색의 클릭 이벤트다.
        EditTextInputProduct.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action ids of 0 or below are ignored. Returning false in every case leaves the
                // editor's default handling in place.
                if (actionId <= 0) return false;
                // 완료 키 입력 시 상품 검색
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    startActOnFindProd();
                }

                return false;
            }
        });

        EditTextInputProduct.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(EditTextInputProduct) {
            @Override
            public boolean onDrawableClick() {
                // Tapping the field's right-side icon opens the same product search as the
                // keyboard's done key.
                startActOnFindProd();
                return true;
            }
        });

        ButtonQuery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The list is reloaded only on this button; changing a filter by itself does not
                // run a query.
                RefreshSheet();
            }
        });
    }

    /**
     * Racks are rebuilt first because UpdateRackCaseList filters rack cases by the mRack that
     * UpdateRackList sets.
     */
    private void UpdateUI() {
        // 랙 정보 / 랙케이스 정보를 가져옴
        UpdateRackList(ViewUtil.getEditTextCodeString(myapp, SpinnerStoreHouse, myapp.getStoHouses()));
        UpdateRackCaseList();
    }

    /**
     * Rebuilds the rack choices for a storehouse code string and selects the "전체" entry, so after
     * this call mRack is not null.
     */
    private void UpdateRackList(String storeHouseCode) {
        mListRack.clear();
        mRack = null;

        // 전체목록에 추가
        mRack = new Rack();
        // rcode -1 marks "all racks"; RefreshSheet skips the rack filter and the product search
        // receives -1 for this entry.
        mRack.rcode = -1;
        mRack.name = "전체";
        mListRack.add(mRack);

        for (Rack r : myapp.getRack()) {
            // A rack is listed if its scode matches the storehouse code, or if its rcode is 0
            // whatever its storehouse. For example, with code "3", racks with scode 3 are listed
            // and so is any rack with rcode 0.
            if (storeHouseCode.equals(Integer.toString(r.scode)))
                mListRack.add(r);
            else if (r.rcode == 0)
                mListRack.add(r);
            if (mRack == null && storeHouseCode.equals(Integer.toString(r.scode)))
                mRack = r;
        }

        // mRack is still the "전체" entry at this point, so the field always shows "전체" after a
        // rebuild.
        SpinnerRack.setText(mRack.name);

        mListRackName = new String[mListRack.size()];
        for (int idx = 0; idx < mListRack.size(); idx++) {
            mListRackName[idx] = mListRack.get(idx).name;
        }

        // The listener is set again on every rebuild; it reads the current mListRackName and
        // mListRack fields when it runs.
        SpinnerRack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpriationStockReportActivity.this, R.style.Theme_Holo_Dialog_Alert);
                builder.setTitle(R.string.prompt_Rack)
                        .setSingleChoiceItems(mListRackName, ViewUtil.getEditTextCodeIndex(myapp, SpinnerRack, mListRackName),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ListView lw = ((AlertDialog) dialog).getListView();
                                        Object btnSelObj = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                        SpinnerRack.setText(btnSelObj.toString());

                                        // The position maps into mListRack because mListRackName
                                        // was built from it in the same order.
                                        mRack = mListRack.get(lw.getCheckedItemPosition());

                                        dialog.dismiss();

                                        // A new rack changes which rack cases qualify, so the case
                                        // list is rebuilt and reset to "전체".
                                        UpdateRackCaseList();
                                    }
                                });
                AlertDialog dlgPClass = builder.create();
                dlgPClass.show();
            }
        });
    }

    /**
     * Rebuilds the rack case choices from mRack, which must already be set, and selects the "전체"
     * entry.
     */
    private void UpdateRackCaseList() {
        mListRackCase.clear();
        mRackCase = null;

        // 전체 목록에 추가
        mRackCase = new RackCase();
        // code -1 marks "all rack cases"; RefreshSheet adds no rccode filter for it.
        mRackCase.code = -1;
        mRackCase.rcode = -1;

        mRackCase.name = "전체";
        mListRackCase.add(mRackCase);

        for (RackCase rc : myapp.getRackCase()) {
            // Keeps cases that belong to the selected rack or have rcode 0. With "전체" selected
            // (rcode -1), only cases with rcode 0 or -1 match, so the list is mostly the shared
            // ones.
            if (rc.rcode == mRack.rcode || rc.rcode == 0) {
                mListRackCase.add(rc);

                // mRackCase already holds the "전체" entry here, so this assignment does not replace
                // it.
                if (mRackCase == null)
                    mRackCase = rc;
            }
        }

        mListRackCaseName = new String[mListRackCase.size()];
        for (int idx = 0; idx < mListRackCase.size(); idx++) {
            mListRackCaseName[idx] = mListRackCase.get(idx).name;
        }

        // Shows "전체", the entry that mRackCase holds after the rebuild.
        SpinnerRackCase.setText(mRackCase.name);

        SpinnerRackCase.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExpriationStockReportActivity.this, R.style.Theme_Holo_Dialog_Alert);
                builder.setTitle(R.string.prompt_RackCase)
                        .setSingleChoiceItems(mListRackCaseName, ViewUtil.getEditTextCodeIndex(myapp, SpinnerRackCase, mListRackCaseName),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        ListView lw = ((AlertDialog) dialog).getListView();
                                        Object btnSelObj = lw.getAdapter().getItem(lw.getCheckedItemPosition());
                                        SpinnerRackCase.setText(btnSelObj.toString());

                                        // Same index mapping as the rack dialog: the list and the
                                        // name array share an order.
                                        mRackCase = mListRackCase.get(lw.getCheckedItemPosition());

                                        dialog.dismiss();
                                    }
                                });
                AlertDialog dlgPClass = builder.create();
                dlgPClass.show();
            }
        });
    }

    /**
     * Opens ProdFindAct for a single product, passing the search type, storehouse, rack and rack
     * case, so mRack and mRackCase must be set first.
     */
    private void startActOnFindProd() {

        Intent intent = new Intent(this, ProdFindAct.class);
        // 선택된 상품이 없을 때만 입력 문자열을 검색어로 전달
        if (EditTextInputProduct.getTag() == null)
            intent.putExtra("input_str", EditTextInputProduct.getText().toString());

        // Sends the search type as its position in find_type_prod, not as its text.
        intent.putExtra("find_type", ViewUtil.getEditTextCodeIndex(myapp, SpinnerSearchType,
                getResources().getStringArray(R.array.find_type_prod)));

        intent.putExtra("get_fulldata", true);
        intent.putExtra("bizmode", 1);

        // 0 is sent when the storehouse field yields an empty code; otherwise the code string is
        // parsed as an int.
        int sthouse = 0;
        if (!TextUtils.isEmpty(ViewUtil.getEditTextCodeString(myapp, SpinnerStoreHouse, myapp.getStoHouses())))
            sthouse = Integer.valueOf(ViewUtil.getEditTextCodeString(myapp, SpinnerStoreHouse, myapp.getStoHouses()));

        intent.putExtra("sthouse", sthouse);
        intent.putExtra("showstock", false);

        intent.putExtra("multi_select", false);
        intent.putExtra("call_act", 2);
        intent.putExtra("IsShowSetData", false);
        intent.putExtra("IsShowBoxData", true);

        // Sends -1 for either code when the "전체" entry is selected.
        intent.putExtra("rcode", mRack.rcode);
        intent.putExtra("rccode", mRackCase.code);

        // Brings an existing ProdFindAct instance to the front instead of starting a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, ACT_FIND_PROD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // Only ACT_FIND_PROD is handled; results for other request codes and cancelled searches
        // leave the fields untouched.
        switch (requestCode) {
            case ACT_FIND_PROD:
                if (resultCode == RESULT_OK) {
                    Bundle bundle = returnedIntent.getExtras();
                    // 상품검색화면에서 선택된 상품 리턴
                    mTblProd = bundle.getParcelable("tblprod");
                    if (mTblProd != null) {
                        EditTextInputProduct.setTag(mTblProd.code);
                        EditTextInputProduct.setText(mTblProd.name);
                    }
                }
                break;
        }
    }

    /**
     * Builds one MySQL query from the current filters and hands it to QueryList. The storehouse,
     * office, rack, rack case and product codes are written into the SQL text.
     */
    private void RefreshSheet() {
        int sthouse = 0;
        if (!TextUtils.isEmpty(ViewUtil.getEditTextCodeString(myapp, SpinnerStoreHouse, myapp.getStoHouses())))
            sthouse = Integer.valueOf(ViewUtil.getEditTextCodeString(myapp, SpinnerStoreHouse, myapp.getStoHouses()));

        // Base columns. cur_qty falls back to 0 when f_qty is NULL, and the stock values are f_qty
        // times the buy or sale price.
        String sqlstr = "SELECT p.prod_cate_code, pc.name AS category_name, p.code AS pcode, p.code1 AS pcode1, p.code2 As pcode2, p.pce_bcode1, p.name AS pname, p.norm, p.unit, d.ocode, o.comp_name AS officename, sh.name AS storehouse" +
                ", sh.code AS scode, p.packqty, p.bowlpackqty, IFNULL(i.f_qty, 0) as cur_qty, d.buyprice, p.code2, p.pce_bcode1 AS barcode, d.saleprice, d.baseprice, p.stock_mng_yn, i.f_qty * d.buyprice as buy_stockprice, i.f_qty * d.saleprice as sale_stockprice";

        // box, piece
        if (myapp.getBowlMgtFlag()) {
            // Splits stock into boxes, bowls and pieces. For f_qty 25, packqty 10 and bowlpackqty
            // 3: box 25 DIV 10 = 2, bowl MOD(25,10)=5 DIV 3 = 1, piece MOD(5,3) = 2. A NULL result
            // becomes ''.
            sqlstr += ", IFNULL(i.f_qty DIV p.packqty, '') as box_qty, IFNULL(MOD(i.f_qty, p.packqty) DIV p.bowlpackqty, '') as bowl_qty" +
                    ",  IFNULL(MOD(MOD(i.f_qty, p.packqty), p.bowlpackqty), '') as piece_qty";
            sqlstr += ", pl.loadplace as loadplace";
        } else {
            // Without bowl management, 25 units with packqty 10 give box 2 and piece 5.
            sqlstr += ", IFNULL(i.f_qty DIV p.packqty, '') as box_qty, IFNULL(MOD(i.f_qty, p.packqty), '') as piece_qty";
            sqlstr += ", IFNULL(pl.loadplace, '') as loadplace";
        }

        sqlstr += ", IFNULL(pm.name, '') AS prod_maker ";

        sqlstr += " ,p.remarks";

        // Rack columns are selected only with WMS on; QueryList reads rcode, rname, rccode and
        // rcname under the same check, so the two must stay in step.
        if (myapp.getAddonWMS()) {
            sqlstr += ",i.rcode AS rcode, IFNULL(wr.name,'') AS rname";
            sqlstr += ",i.rccode AS rccode, IFNULL(wrc.name,'') AS rcname";
        }

        sqlstr += ",i.expriation_date, i.in_type";
        // Builds a key from product, office, storehouse, rack and case codes, plus the expiry
        // date. It is read into each row as grouptype.
        if (myapp.getAddonWMS())
            sqlstr += ", CONCAT(p.code, o.code, sh.code, wr.code, wrc.code, i.expriation_date) AS grouptype";
        else
            sqlstr += ", CONCAT(p.code, o.code, sh.code, i.expriation_date) AS grouptype";
        sqlstr += ", DATEDIFF(i.expriation_date, NOW()) AS remainday";
        // Flags rows whose remaining days are at most 30% of the product's expiry period. For
        // expriation_day 100: 25 days left gives 25 <= 30, so 1; 40 days left gives 0.
        sqlstr += ", CASE WHEN DATEDIFF(i.expriation_date, NOW()) <= p.expriation_day * 0.3 THEN 1 ELSE 0 END is30day";

        sqlstr += " FROM product_m AS p INNER JOIN product_category AS pc ON (p.prod_cate_code = pc.code)";

        sqlstr += " INNER JOIN product_d AS d ON (p.code = d.pcode";
        sqlstr += " AND d.ocode = " + myapp.getOfcCode() + ")";

        sqlstr += " INNER JOIN product_maker AS pm ON ( p.maker_code = pm.code ) ";

        // In MySQL a CROSS JOIN with an ON clause acts as an inner join, so this keeps only
        // storehouses linked to the app's office.
        sqlstr += " CROSS JOIN office_x_storehouse os ON (os.ocode = " + myapp.getOfcCode();

        // 창고코드 지정
        if (sthouse > 0) {
            // A chosen storehouse narrows the linked storehouses to that one; with 0, every
            // storehouse of the office stays.
            sqlstr += " AND os.scode = " + sthouse + ") ";
        } else {
            // 전체창고의 경우
            sqlstr += ")";
        }

        sqlstr += " INNER JOIN storehouses sh ON (os.scode = sh.code)  ";
        // Also ties the office to product_d's office, so prices come from the same office.
        sqlstr += " INNER JOIN offices AS o ON ( os.ocode = o.code AND o.code = d.ocode) ";

        // Stock rows are matched on product here; the conditions below add office, storehouse and
        // optionally rack filters inside the same ON clause.
        sqlstr += " INNER JOIN expriation_stock AS i ON  ( p.code = i.pcode ";

        if (sthouse > 0) {
            sqlstr += "  AND i.scode = sh.code ";
        }

        // A positive office code fixes the stock office; otherwise stock is matched to the joined
        // office row.
        if (myapp.getOfcCode() > 0) {
            sqlstr += " AND i.ocode = " + myapp.getOfcCode();
        } else {
            sqlstr += " AND i.ocode = o.code";
        }

        // Without a chosen storehouse, stock is matched to each linked storehouse instead of a
        // fixed code.
        if (sthouse > 0) {
            sqlstr += " AND i.scode = " + sthouse;
        } else {
            sqlstr += " AND os.scode = i.scode ";
        }

        // The -1 codes of the "전체" entries leave out the rack and rack case filters.
        if (myapp.getAddonWMS()) {
            if (mRack.rcode != -1)
                sqlstr += " AND i.rcode = " + mRack.rcode;

            if (mRackCase.code != -1)
                sqlstr += " AND i.rccode = " + mRackCase.code;
        }

        sqlstr += ") ";

        // Inner joins, so with WMS on, stock rows without a matching rack and rack case are left
        // out.
        if (myapp.getAddonWMS()) {
            sqlstr += " INNER JOIN wms_rack AS wr ON (i.rcode = wr.code)";
            sqlstr += " INNER JOIN wms_rack_case AS wrc ON (i.rccode = wrc.code)";
        }

        // Left join, so products with no load place still appear; loadplace is then NULL, or ''
        // where the IFNULL form was selected.
        sqlstr += " LEFT JOIN product_loadplace AS pl ON ( d.pcode = pl.pcode ";
        sqlstr += " AND os.scode = pl.scode  AND d.ocode = pl.ocode";
        sqlstr += " AND pl.ocode = " + myapp.getOfcCode();
        if (sthouse > 0) {
            sqlstr += " AND sh.code = pl.scode ";
            sqlstr += " AND pl.scode = " + sthouse;
        }
        sqlstr += ")";

        // An always-true start lets each later condition be added with AND.
        sqlstr += " WHERE 1 = 1";

        // 소비기한 관리 상품만 조회
        sqlstr += " AND p.expriation_yn = true";
        sqlstr += " AND p.hidden = 0";
        sqlstr += " AND p.set_yn = 0 ";

        // Filters to the product returned by the search screen, when one is still set.
        if (mTblProd != null)
            sqlstr += " AND p.code = " + mTblProd.code;

        if (myapp.getCustomerAppointCategory())
            sqlstr += " AND d.hidden = 0";

        // 창고 표시 설정
        sqlstr += " AND sh.hidden = 0";

        // 소비기한이 30% 이하로 남은 상품만 표시
        if (CheckBoxJego.isChecked()) {
            // HAVING is used because is30day is a select alias, which WHERE cannot refer to.
            sqlstr += " HAVING is30day = 1";
        }

        // Groups rows by category, then product, then storehouse; with WMS on, rack and rack case
        // break ties after that.
        sqlstr += " ORDER BY pc.name, p.prod_cate_code, p.name, p.norm, p.code, sh.name, sh.code";

        if (myapp.getAddonWMS()) {
            sqlstr += ",i.rcode";
            sqlstr += ",i.rccode";
        }

        // A new task per query, since an AsyncTask instance can only be executed once.
        QueryList mQueryList = new QueryList();
        mQueryList.execute(new String[]{sqlstr});
    }

    /**
     * Runs the SQL on a background thread, then rebuilds mListData on the UI thread from the
     * returned JSON rows.
     */
    private class QueryList extends AsyncTask<String, Void, JSONArray> {
        /**
         * Set in doInBackground and read in onPostExecute, which runs after it.
         */
        private boolean mFailed = false;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected JSONArray doInBackground(String... data) {
            JSONArray resultjs = null;

            try {
                // Any exception here sets mFailed and leaves the result null, so an error gives an
                // empty list plus a toast.
                resultjs = WebUtil.getJSArraySQL(data[0]);
            } catch (Exception e) {
                mFailed = true;
            }

            return resultjs;
        }

        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);

            // Old rows are cleared first, so an error or empty result shows an empty list instead
            // of stale rows.
            mListData.clear();

            // Only a failed request shows this message; a successful query with no rows just
            // empties the list.
            if (mFailed)
                Toast.makeText(ExpriationStockReportActivity.this, "조회 중 오류가 발생했습니다.", Toast.LENGTH_SHORT).show();

            // Each JSON object becomes one row. Any missing or mistyped field ends the loop; rows
            // parsed before it stay and are still shown.
            if (result != null) {
                try {
                    for (int idx = 0; idx < result.length(); idx++) {
                        JSONObject item = result.getJSONObject(idx);
                        ExpriationReportData itemData = new ExpriationReportData();
                        itemData.prod_cate_code = item.getInt("prod_cate_code");
                        itemData.category_name = item.getString("category_name");
                        itemData.pcode = item.getString("pcode");
                        itemData.pcode1 = item.getString("pcode1");
                        itemData.pcode2 = item.getString("pcode2");
                        itemData.pce_bcode1 = item.getString("pce_bcode1");
                        itemData.pname = item.getString("pname");
                        itemData.pnorm = item.getString("norm");
                        itemData.unit = item.getString("unit");
                        itemData.ocode = item.getInt("ocode");
                        itemData.officename = item.getString("officename");
                        itemData.storehouse = item.getString("storehouse");
                        itemData.scode = item.getInt("scode");
                        itemData.packqty = item.getDouble("packqty");
                        itemData.bowlpackqty = item.getDouble("bowlpackqty");
                        itemData.cur_qty = item.getDouble("cur_qty");
                        itemData.buyprice = item.getDouble("buyprice");
                        itemData.code2 = item.getString("code2");
                        itemData.barcode = item.getString("barcode");
                        itemData.saleprice = item.getDouble("saleprice");
                        itemData.baseprice = item.getDouble("baseprice");
                        itemData.stock_mng_yn = item.getInt("stock_mng_yn");
                        itemData.buy_stockprice = item.getDouble("buy_stockprice");
                        itemData.sale_stockprice = item.getDouble("sale_stockprice");
                        // Read as strings because the IFNULL fallbacks in the query can produce ''
                        // instead of a number.
                        itemData.box_qty = item.getString("box_qty");
                        itemData.piece_qty = item.getString("piece_qty");

                        itemData.loadplace = item.getString("loadplace");
                        itemData.prod_maker = item.getString("prod_maker");
                        itemData.remarks = item.getString("remarks");

                        // Must match the WMS check in RefreshSheet; without WMS these keys are not
                        // in the result, and reading them would end the loop.
                        if (myapp.getAddonWMS()) {
                            itemData.rcode = item.getInt("rcode");
                            itemData.rname = item.getString("rname");
                            itemData.rccode = item.getInt("rccode");
                            itemData.rcname = item.getString("rcname");
                        }
                        itemData.expriation_date = item.getString("expriation_date");
                        itemData.in_type = item.getInt("in_type");
                        itemData.grouptype = item.getString("grouptype");
                        itemData.remainday = item.getString("remainday");
                        // Read as a double although the query produces only 1 or 0.
                        itemData.is30day = item.getDouble("is30day");

                        mListData.add(itemData);
                    }
                } catch (Exception e) {
                }
            }

            // 시트 업데이트
            mListAdapter.notifyDataSetChanged();
        }
    }
}
