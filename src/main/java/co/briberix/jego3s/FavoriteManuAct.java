/*
 * Shows a preference screen of favourite-menu checkboxes, hiding each item the user's
 * authorization does not allow. onPostCreate reads thirteen permission flags from MyApp's newAuthz
 * into static fields and only then installs MyPreFerenceFragment, which reads those statics while
 * building its list, so the flags must be set before the fragment is created. While resumed, the
 * activity listens for any shared preference change and asks MyApp for a backup; it also
 * initializes a matching scanner and closes itself when no employee code is present.
 */
package co.briberix.jego3s;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;

public class FavoriteManuAct extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    MyApp mMyApp;
    private SharedPreferences mSharePref;
    private String mScannerKind = "";
    /**
     * Static so the static nested fragment, which holds no reference to the activity, can read
     * them; they keep their values across activity instances until onPostCreate overwrites them.
     */
    static Boolean mSaleManage;
    static Boolean mSaleReport;
    static Boolean mBuyManage;
    static Boolean mBuyReport;
    static Boolean mObtManage;
    static Boolean mObtReport;
    static Boolean mOrdManage;
    static Boolean mOrdReport;
    static Boolean mStockReport;
    static Boolean mStockMove;
    static Boolean mGraph;
    static Boolean mDailySum;
    static Boolean mEstimate;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mMyApp = (MyApp) getApplication();
        // Each flag comes from newAuthz.GetValue with a key and the number shown; the fragment
        // removes the matching checkbox when the flag is false.
        mSaleManage = mMyApp.newAuthz.GetValue("SaleSaveUC_SALE", 1);
        mSaleReport = mMyApp.newAuthz.GetValue("SaleSaveUC_BUY", 1);
        mBuyManage = mMyApp.newAuthz.GetValue("BuySaleTypeReportUC_SALE", 0);
        mBuyReport = mMyApp.newAuthz.GetValue("BuySaleTypeReportUC_BUY", 0);
        mObtManage = mMyApp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 1);
        mObtReport = mMyApp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 1);
        mOrdManage = mMyApp.newAuthz.GetValue("OrderDailyReportUC_SALE", 0);
        mOrdReport = mMyApp.newAuthz.GetValue("OrderDailyReportUC_BUY", 0);
        mStockReport = mMyApp.newAuthz.GetValue("StockFinalReportUC", 0);
        mStockMove = mMyApp.newAuthz.GetValue("StockMoveManageUC", 1);
        mGraph = mMyApp.newAuthz.GetValue("DealAnalysisGraphUC_BUY", 0);
        mDailySum = mMyApp.newAuthz.GetValue("DailySumReportUC", 0);
        mEstimate = mMyApp.newAuthz.GetValue("EstimateSaveUC", 1);
        // Replacing android.R.id.content puts the fragment in place of any content view, and it
        // runs after the flags above so the fragment sees their current values.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreFerenceFragment()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSharePref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Registered here and unregistered in onPause, so changes trigger backups only while the
        // screen is in the foreground.
        mSharePref.registerOnSharedPreferenceChangeListener(this);
        mScannerKind = mSharePref.getString("scaner_kind", "none");
        if (mMyApp.isUseScanner()) {
            if (mMyApp.getDeviceName().toLowerCase().contains("xpda")) {
                if (mMyApp.getScannerKind().equals("XPDA")) MyApp.mXPDAScanner.InitObject();
            } else if (mMyApp.getDeviceName().toLowerCase().contains("pm500")) {
                if (mMyApp.getScannerKind().equals("PM500")) PM500ScannerUtill.InitObject();
            } else if (mMyApp.getDeviceName().toLowerCase().contains("pm90")) {
                if (mMyApp.getScannerKind().equals("PM90")) PM90ScannerUtill.InitObject();
            }
        }
        // Scanner set-up has already run by the time a missing employee code closes the screen.
        if (mMyApp.getEmpCode() == null || TextUtils.isEmpty(mMyApp.getEmpCode())) finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // mSharePref is first assigned in onResume, hence the null check.
        if (mSharePref != null) mSharePref.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Every key change triggers a backup, whichever checkbox was toggled.
        MyApp.requestBackup(this);
    }

    public static class MyPreFerenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.favorite_menu);
            PreferenceCategory category = (PreferenceCategory) findPreference("favorite_category");
            CheckBoxPreference sale_manage = (CheckBoxPreference) findPreference("sale_manage");
            CheckBoxPreference sale_report = (CheckBoxPreference) findPreference("sale_report");
            CheckBoxPreference buy_manage = (CheckBoxPreference) findPreference("buy_manage");
            CheckBoxPreference buy_report = (CheckBoxPreference) findPreference("buy_report");
            CheckBoxPreference obt_manage = (CheckBoxPreference) findPreference("obt_manage");
            CheckBoxPreference obt_report = (CheckBoxPreference) findPreference("obt_report");
            CheckBoxPreference ord_manage = (CheckBoxPreference) findPreference("ord_mange");
            CheckBoxPreference ord_report = (CheckBoxPreference) findPreference("ord_report");
            CheckBoxPreference stock_report = (CheckBoxPreference) findPreference("stock_report");
            CheckBoxPreference stock_move = (CheckBoxPreference) findPreference("stock_move");
            CheckBoxPreference graph = (CheckBoxPreference) findPreference("graph");
            CheckBoxPreference dailysum = (CheckBoxPreference) findPreference("dailysum");
            CheckBoxPreference estimate = (CheckBoxPreference) findPreference("estimate");

            // If the flags were never set in this process the full list is shown unfiltered;
            // mSaleManage alone is tested because onPostCreate assigns all thirteen together.
            if (mSaleManage == null) return;
            // Items are removed from favorite_category rather than disabled, so a hidden item's
            // stored value stays in shared preferences unchanged.
            if(!mSaleManage) category.removePreference(sale_manage);
            if(!mSaleReport) category.removePreference(sale_report);
            if(!mBuyManage) category.removePreference(buy_manage);
            if(!mBuyReport) category.removePreference(buy_report);
            if(!mObtManage) category.removePreference(obt_manage);
            if(!mObtReport) category.removePreference(obt_report);
            if(!mOrdManage) category.removePreference(ord_manage);
            if(!mOrdReport) category.removePreference(ord_report);
            if(!mStockReport) category.removePreference(stock_report);
            if(!mStockMove) category.removePreference(stock_move);
            if(!mGraph) category.removePreference(graph);
            if(!mDailySum) category.removePreference(dailysum);
            if(!mEstimate) category.removePreference(estimate);

        }
    }
}
