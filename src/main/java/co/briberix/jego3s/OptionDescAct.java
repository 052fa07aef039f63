/*
 * Shows a fixed list of three optional features, each with an icon, a title and a description.
 * initViews must create the adapter before MakeListItem fills its backing list. onResume
 * initialises the device's scanner when one is in use, and closes the screen when no employee code
 * is set.
 */
package co.briberix.jego3s;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.ListView;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.OptionDescAdt;

import java.util.ArrayList;

public class OptionDescAct extends Jego3SAppCompatActivity {
    private SharedPreferences mSharePref;
    private MyApp myapp;
    private String mScannerKind = "";

    private ArrayList<OptionDescAdt.OptionDescItem> mArrList;

    private OptionDescAdt mListAdapt;

    private ListView mLstvMain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.option_description);
        initActivityCommon();

        // Runs after initActivityCommon, because the items are created through the adapter
        // instance made in initViews.
        MakeListItem();
    }

    private void initActivityCommon() {
        myapp = ((MyApp) getApplication());
        initViews();
    }

    // / 화면부분 초기화
    private void initViews() {
        mLstvMain = (ListView) findViewById(R.id.list_main);

        mArrList = new ArrayList<>();
        mListAdapt = new OptionDescAdt(OptionDescAct.this, R.layout.option_desc_list_row, mArrList, myapp);
        mLstvMain.setAdapter(mListAdapt);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mScannerKind = mSharePref.getString("scaner_kind", "none");

        // Only the branch for the first device-name match runs, and it also needs the matching
        // scanner kind.
        if (myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (myapp.getScannerKind().equals("PM500"))
                    PM500ScannerUtill.InitObject();
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (myapp.getScannerKind().equals("PM90"))
                    PM90ScannerUtill.InitObject();
            }
        }

        // A missing or empty employee code closes the screen on each resume.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    private void MakeListItem(){
        String[] arrTitle = {
                "본사 수주","상품 검수", "카드 결제"
        };
        String[] arrDesc = {
                "사업장을 본사-지사(매장)로 운영할 경우 스마트폰으로 지사에서 본사로 발주할때 사용되는 기능입니다."
                ,"매입/매출에 대한 상품수량을 검수할때 사용하능 기능입니다.\n주문(수주/발주)에 대한 상품수량을 검수후 매입/매출로 넘길때 사용하능 기능입니다."
                ,"신용카드 결제/취소, 현금영수증 발행/취소를 할수 있는 기능입니다."
        };

        // The three arrays are parallel and indexed together up to the title count, so each must
        // have at least as many entries as arrTitle.
        int[] arrRscId = {
                R.drawable.ic_opt_desc_in1,
                R.drawable.ic_opt_desc_in2,
                R.drawable.ic_opt_desc_in3
        };

        for (int i = 0; i < arrTitle.length; i++) {
            // The item type is an inner class of the adapter, so it is created through the
            // mListAdapt instance.
            OptionDescAdt.OptionDescItem item = mListAdapt.new OptionDescItem(arrRscId[i], arrTitle[i], arrDesc[i]);
            mArrList.add(item);
        }

        mListAdapt.notifyDataSetChanged();
    }
}
