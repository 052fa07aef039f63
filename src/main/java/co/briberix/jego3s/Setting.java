/*
 * Settings screen built from the R.xml.setting preference layout. initActivity looks up each
 * preference by key, shows the chosen list entry in its title, and attaches click and change
 * listeners that enable, disable or clear dependent options and accept or reject new values. Card
 * terminal, printer and barcode choices are checked against the running device's name and its
 * paired Bluetooth devices before being stored. While the screen is resumed, each preference write
 * requests a backup and, when server saving is on, starts an upload of all preferences.
 * GetServerSettings reads those rows back for import, and TaskOfficeInfoReset refreshes the stored
 * business details shown by displayOffInfo.
 */
package co.briberix.jego3s;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.card.CardDeviceIdRegistAct;
import co.briberix.pub.util.GmailSender;
import co.briberix.pub.util.WebUtil;
import co.briberix.pub.util.ZipUtills;

import com.pos.sdk.printer.PosPrinter;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * The activity is its own SharedPreferences listener, but only between onResume and onPause.
 * Writes made while it is paused are not seen by onSharedPreferenceChanged. This includes writes
 * made in onActivityResult, which runs before onResume registers the listener again.
 */
public class Setting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener  {

    /**
     * Default shared preferences read by initActivity and the device listeners. After a single-row
     * server import it is fetched again, before initActivity runs a second time.
     */
    private SharedPreferences mSharePref;
    private PreferenceScreen mPaymentSetting;
    private ListPreference mPaymentMethod;
    private ListPreference mPreCardDeviceList;
    private ListPreference mPrePrintDeviceList;
    private ListPreference mPreBarcodeList;

    /**
     * Nested screen holding the card terminal options. It is enabled only while the payment method
     * value is "van"; any other value disables it, both in initActivity and in
     * paymentMethodChanged.
     */
    private PreferenceScreen mPreVanSetting;
    private CheckBoxPreference mPreCardDeviceUse;
    private CheckBoxPreference mPreCardDeviceUseOnly;
    private Preference mPreCardDeviceUserRegist;
    private Preference mPreCardDeviceIdRegist;
    private Preference mPreReceiptSetting;
    private CheckBoxPreference mCheckBoxQuick;
    private CheckBoxPreference mCheckBoxQuickSound;

    private CheckBoxPreference mPreOtherSendActivation;
    private CheckBoxPreference mChkUseHtmlEmail;
    private EditTextPreference mTxtEmailToAddress1;

    private CheckBoxPreference mPreFirstEditClear;
    private CheckBoxPreference mPreSearchMyTrade;
    private CheckBoxPreference mPreSaleMultiSelect;
    private CheckBoxPreference mPreSaleAmountInput;
    private CheckBoxPreference mPreSalePriceInput;
    private CheckBoxPreference mPreSaleChangeStoreHouse;
    private CheckBoxPreference mPrefsStockTakeMultiSelect;
    private CheckBoxPreference mPrefsStockTakeInput;
    private CheckBoxPreference mCheckBoxShowStock;
    private CheckBoxPreference mCheckBoxShowFirstStock;
    private CheckBoxPreference mCheckBoxShowSpecialPrice;

    private CheckBoxPreference mCheckBoxPrintSupplierinfo;
    private CheckBoxPreference mCheckBoxPrintCustinfo;

    private CheckBoxPreference mCheckBoxPrintCeoName;
    private CheckBoxPreference mCheckBoxPrintTelphoneSup;
    private CheckBoxPreference mCheckBoxPrintAddressSup;
    private CheckBoxPreference mCheckBoxPrintBusinessNumber;
    private CheckBoxPreference mCheckBoxPrintChargeInfo;
    private CheckBoxPreference mCheckBoxPrintHeader;

    private CheckBoxPreference mCheckBoxPrintCeoName_Cust;
    private CheckBoxPreference mCheckBoxPrintBusinessNumber_Cust;
    private CheckBoxPreference mCheckBoxPrintTelphone_Cust;
    private CheckBoxPreference mCheckBoxPrintAddress_Cust;
    private CheckBoxPreference mCheckBoxPrintChargeInfo_Cust;
    private CheckBoxPreference mCheckBoxPrintHeader_Cust;

    private ListPreference mListPrintDelay;
    private ListPreference mListCardDelay;

    private Preference mPreOfficeInfoReset;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. Only
     * the first and third are matched to a result in this class; the second is used by
     * isServiceable when it asks to turn Bluetooth on.
     */
    private final int REQUEST_CARD_DEVICE_ID_REGIST = 1;
    private final int REQUEST_ENABLE_BT = 2;
    private final int REQUEST_BARCODE_DEVICE_SELECT = 3;	//바코드 장치 지정
    /**
     * Ids passed to showDialog and switched on in onCreateDialog. Dialogs shown this way are
     * managed by the activity, so each id's dialog is built once and then reused for as long as
     * this activity instance lives.
     */
    private final int DIALOG_JEGO_DEMO_USER = 0;
    private final int DIALOG_RECEIPT_SET_RESET = 1;
    private final int DIALOG_CARD_REG_ERROR = 2;
    private final int DIALOG_CARD_REG_FAILED = 3;
    private final int DIALOG_CARD_USE_CANCEL = 4;
    private final int DIALOG_CARD_USE_ONLY = 5;
    private final int DIALOG_CARD_DEVICE_REG = 6;
    private final int DIALOG_CARD_DEVICE_RESET = 7;
    private final int DIALOG_DEVICE_NOT_USE = 8;
    private final int DIALOG_DEVICE_UNSUPPORTED = 9;
    private final int DIALOG_USE_ELECTRONIC_SIGN = 10;
    private final int DIALOG_CARD_OFFICE_INFO_RESET = 11;

    /**
     * Set from BluetoothAdapter.getDefaultAdapter() in printDeviceChanged, barcodeDeviceChanged
     * and isServiceable. cardDeviceChanged reads it after isServiceable has assigned it and
     * checked it for null.
     */
    private BluetoothAdapter mBluetoothAdapter;

	/*재고이동 박스수량*/ private CheckBoxPreference mCheckVoxPrintstockmove_boxqty;

    private PreferenceCategory mCateElectronicSign;
    private CheckBoxPreference mChkPreElectronicSign;

    private Preference mPreReceiptEasySettingsStyle;
    private Preference mPreReceiptEasySettingsInput;

	/*재고실사 누적기능 사용*/ private CheckBoxPreference mChkStockTakeAccrue;

	/*상품코드 표시 종류*/ private ListPreference mListPcodeDispType;
    private ListPreference mListReceiptsetPages;
    private ListPreference mListTaxChargeType;
    private PreferenceScreen mPreBarcodeParent;
	/*상단 여백*/ private ListPreference mTopEmpty;
	/*하단 여백*/ private ListPreference mBottomEmpty;
	/*xpda 폰트크기*/ private ListPreference mXPDAProdFontSize;
	/*출고창고 선택*/ private ListPreference mListPerfOutStoreHouse;
	/*입고창고 선택*/ private ListPreference mListPerfInStoreHouse;

    /**
     * Application object cast to MyApp in initActivity. The listeners and background tasks use it
     * for the employee code, corp ID, device name and feature flags, so they assume initActivity
     * has already run.
     */
    private MyApp mMyApp;
	/*구형 버전 로그인 전용*/ private CheckBoxPreference mChkOldTheme;

    private CheckBoxPreference mChkProdTrade;
    private CheckBoxPreference mChkProdPreTrade;
	/*매입단가 낮음 안내*/ private CheckBoxPreference mChkSalesPurchaseLowNotice;
	/*마이너스 분리*/ private CheckBoxPreference mChkSeparateMinus;
    private CheckBoxPreference mChkSalesReturn;

	/*미수금 인쇄*/ private CheckBoxPreference mCheckBoxPreferenceMisu;
	/*미수금 출력방식*/ private ListPreference mListPreferenceMisuType;

	/*매입단가 낮음 안내*/ private CheckBoxPreference mCheckPrefBuy;
	/*판매단가 낮음 안내*/ private CheckBoxPreference mCheckPrefSale;

	/*전표 합계금액 직접 입력*/ private ListPreference mListPreferenceSelectRecvSum;

    private ProgressDialog mProgress;
    private ProgressDialog m_progressDialog;

    /**
     * Index into the GetServerSettings arrays for the row to import. It is reset to 0 before the
     * choice list appears, updated on each radio tap, and read when the import is confirmed.
     */
    int miSelSettings = 0;
    /**
     * True only while imported settings are being written. onSharedPreferenceChanged checks it, so
     * that callbacks arriving in that window do not upload the data that has just been downloaded.
     */
    boolean bImportSettings = false;

    public String ScannerTAG = "";
    public boolean bReaderConnect = false;

    /**
     * Background job that packs the app's external files directory into one archive named with the
     * corp ID and mails it as an attachment. sendResult is the only channel back to the UI: it
     * turns true only when send() reports success, and onPostExecute picks the toast from it.
     */
    private class SendCardLog extends AsyncTask<String, Void, String> {
        boolean sendResult = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... path) {
            // The source directory is the app-specific external files directory.
            // getExternalFilesDir(null) returns null when shared storage is not available, in
            // which case toString() throws on this line.
            String sourcepath = Setting.this.getExternalFilesDir(null).toString();
            String zipName = Setting.this.getExternalFilesDir(null) + "/Card_Receive_" + mMyApp.getCorpID() + "_3s.7z";

            // The outer catch swallows zip and mail setup failures without logging. sendResult
            // then stays false, so the user sees the failure toast.
            try {
                ZipUtills.zip(sourcepath, zipName);

                String MailBodyText = "[천년경영3S]" + mMyApp.getCorpID() + " 님이 보내는 카드결제 로그 입니다.";
                String[] receivers = new String[]{"cardlog@mail.example"};

                GmailSender sender = new GmailSender("cardlog@mail.example", "YOUR_MAIL_PASSWORD");
                sender.setTo(receivers);
                sender.setFrom("cardlog@mail.example");
                sender.setSubject("[천년경영3S] XPDA에서 보내는 카드로그 입니다.");
                sender.setBody(MailBodyText);
                // Only the attach-and-send step is logged on failure. It also leaves sendResult
                // false.
                try {

                    sender.addAttachment(
                            Setting.this.getExternalFilesDir(null) + "/Card_Receive_" + mMyApp.getCorpID() + "_3s.7z",
                            "/Card_Receive_" + mMyApp.getCorpID() + "_3s.7z");
                    if (sender.send())
                        sendResult = true;

                } catch (Exception e) {
                    Log.e("MailApp", "Could not send email", e);
                }
            } catch (Exception ex) {
            }
            // The returned value is not used; onPostExecute decides only from the sendResult
            // field.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (sendResult == true)
                MJToast.Show(Setting.this.getApplicationContext(), "카드로그 전송이 완료되었습니다.");
            else
                MJToast.Show(Setting.this.getApplicationContext(), "카드로그 전송이 실패하였습니다.");
        }
    }

    /**
     * Posts all ProgressDialog work to the owner's UI thread, so it can be called from a worker
     * thread. It shows the spinner when show is true and dismisses it otherwise. Precondition:
     * mProgress must already hold a dialog, because this method only configures and toggles it.
     */
    public void showProgress(final Activity owner, final String message,
                             final boolean show) {
        owner.runOnUiThread(new Runnable() {
            public void run() {
                mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgress.setMessage(message);
                mProgress.setCancelable(false);
                try {
                    if (show) {
                        mProgress.show();
                    } else {
                        mProgress.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    // SQL 문자열 리터럴에 넣을 값의 따옴표/역슬래시 이스케이프
    private static String sqlEscape(String value) {
        // Null passes through unchanged. In the callers' string concatenation it then becomes the
        // text null inside the quotes. Backslashes are doubled first and single quotes second, so
        // the input a'b\c becomes a''b\\c.
        if (value == null) return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Uploads a snapshot of every preference to the androidsettings table. The row is keyed by app
     * code '090', the employee code and a device identifier. It first counts matching rows, then
     * either updates that row or inserts a new one.
     */
    private class SettingsInsUpdate extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... values) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // getAll() returns the stored values at this moment. The snapshot therefore includes
            // the change that triggered the upload.
            Map<String, ?> keys = prefs.getAll();

            try {
                ByteArrayOutputStream ByteStream = new ByteArrayOutputStream();
                // The whole map is written with Java serialization. Every stored value type must
                // be Serializable, and the result is readable only by Java deserialization
                // (MysqlSettingsToSharedPreferences on the import side).
                ObjectOutput objOutput = new ObjectOutputStream(ByteStream);

                objOutput.writeObject(keys);
                byte[] b = ByteStream.toByteArray();

                objOutput.close();
                ByteStream.close();
                String wifi_mac = "";

                // The device key is the first 20 characters of the advertising ID when one exists,
                // otherwise the Wi-Fi MAC. An ADID shorter than 20 characters makes substring
                // throw. That lands in the catch below and shows the save-error toast.
                if (!TextUtils.isEmpty(mMyApp.getAdid())) wifi_mac = mMyApp.getAdid().substring(0, 20);
                else wifi_mac = mMyApp.getWifiMac();

                // The serialized bytes become a hex string. Hex digits contain no quote, so this
                // value goes into the SQL without sqlEscape.
                String settings_mysql = MyApp.BytesToHexString(b);

                String sql = "SELECT count(*) cnt FROM androidsettings WHERE app_code = '090' AND user_code = '" + sqlEscape(mMyApp.getEmpCode()) + "'";
                sql += " AND wifi_mac = '" + sqlEscape(wifi_mac) + "'";

                // A count above zero means a row already exists for this app, user and device, so
                // it is updated in place. Otherwise one row is inserted, with a creation time from
                // the server's NOW() and the full ADID.
                if (WebUtil.getSqlResultInt(sql) > 0) {
                    sql = "UPDATE androidsettings SET settings = '" + settings_mysql + "'";
                    sql += " WHERE app_code = '090'";
                    sql += " AND user_code = '" + sqlEscape(mMyApp.getEmpCode()) + "'";
                    sql += " AND wifi_mac = '" + sqlEscape(wifi_mac) + "'";
                } else {
                    sql = "INSERT INTO androidsettings (app_code, user_code, wifi_mac, devicename, settings, data_created, adid) values ( ";
                    sql += "'090'";
                    sql += ", '" + sqlEscape(mMyApp.getEmpCode()) + "'";
                    sql += " ,'" + sqlEscape(wifi_mac) + "'";
                    sql += " ,'" + sqlEscape(mMyApp.getDeviceName()) + "'";
                    sql += " , '" + settings_mysql + "'";
                    sql += " , NOW()";
                    sql += " , '" + sqlEscape(mMyApp.getAdid()) + "'";
                    sql += " )";
                }

                WebUtil.getSqlExec(sql);
            } catch (Exception ex) {
                // Any failure (serialization, substring, network or SQL) sends message 0 to the
                // handler. The handler was created on the main thread, so the error toast is shown
                // there instead of on this worker thread.
                mWeatherRunnableHandler.sendEmptyMessage(0);
            }

            // The result string is ignored; onPostExecute does nothing.
            return "";

        }

        @Override
        protected void onPostExecute(String result) {

        }

        @Override
        protected void onPreExecute() {


        }

    }

    /**
     * Loads every saved settings row for the current employee and app '090', skipping rows whose
     * device name contains CardLog. It then lets the user pick one and import it. The four arrays
     * are parallel: index i of each describes the same row.
     */
    private class GetServerSettings extends AsyncTask<String, Void, String> {

        String[] sDeviceName, sWifi_mac, sUpdate_date, sSettings;

        @Override
        protected String doInBackground(String... params) {
            // data_updated is formatted with %h, a 12-hour clock without AM/PM. So 14:05 and 02:05
            // show the same way in the choice list.
            String sWhere = "SELECT settings, wifi_mac, devicename, DATE_FORMAT(data_updated, '%Y-%m-%d %h:%i') AS data_updated FROM androidsettings WHERE user_code = '" + sqlEscape(mMyApp.getEmpCode()) + "'";
            sWhere += " AND app_code = '090'";
            sWhere += " AND NOT devicename LIKE '%CardLog%'";
            // A null result leaves all arrays null, and onPostExecute then reports that no
            // settings are saved.
            JSONArray jsonEmailData = WebUtil.getJSArraySQL(sWhere);
            try {
                if (jsonEmailData != null) {
                    int iLen = jsonEmailData.length();

                    sDeviceName = new String[iLen];
                    sWifi_mac = new String[iLen];
                    sUpdate_date = new String[iLen];
                    sSettings = new String[iLen];

                    // getString throws when a column is missing. The loop then stops with the
                    // later array slots still null, and the catch below runs.
                    for (int i = 0; i < iLen; i++) {
                        sDeviceName[i] = jsonEmailData.getJSONObject(i).getString("devicename");
                        sWifi_mac[i] = jsonEmailData.getJSONObject(i).getString("wifi_mac");
                        sUpdate_date[i] = jsonEmailData.getJSONObject(i).getString("data_updated");
                        sSettings[i] = jsonEmailData.getJSONObject(i).getString("settings");
                    }
                }
            } catch (Exception e) {
                MJToast.Show(Setting.this.getApplicationContext(), "서버에서 설정을 가져오는데 실패했습니다.");
            }

            return "";
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Null arrays (no response) and zero rows are both treated as nothing saved on the
                // server.
                if (sSettings == null || sSettings.length < 1) {
                    MJToast.Show(Setting.this.getApplicationContext(), "서버에 저장된 설정이 없습니다.");
                    return;
                }

                miSelSettings = 0;
                // With two or more rows the user first picks one from a list. Each item shows
                // device name, device key and update time on three lines. With exactly one row,
                // the confirmation appears directly and miSelSettings stays 0.
                if (sSettings.length > 1) {
                    final String[] sSettingSelect = new String[sSettings.length];

                    for (int i = 0; i < sSettings.length; i++) {
                        sSettingSelect[i] = sDeviceName[i] + "\n" + sWifi_mac[i] + "\n" + sUpdate_date[i];
                    }

                    new AlertDialog.Builder(Setting.this, android.R.style.Theme_DeviceDefault_Light_Dialog)
                            .setTitle("설정 선택")
                            .setSingleChoiceItems(sSettingSelect, 0,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // whichButton is the position of the tapped item, so
                                            // it indexes sSettings directly.
                                            miSelSettings = whichButton;
                                        }
                                    }
                            ).setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder alert3 = new AlertDialog.Builder(Setting.this);

                            alert3.setTitle("설정 가져오기");
                            alert3.setMessage("설정값을 가져오기 하시겠습니까?");
                            alert3.setPositiveButton("예", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The flag is set only for the duration of the import call, so
                                    // that preference-change callbacks arriving while it is set
                                    // skip the server upload. This branch does not rerun
                                    // initActivity afterwards, unlike the single-row branch.
                                    bImportSettings = true;
                                    mMyApp.MysqlSettingsToSharedPreferences(sSettings[miSelSettings], "");
                                    bImportSettings = false;
                                }
                            });
                            alert3.setNegativeButton("아니오", null);
                            alert3.show();
                        }
                    }).setNegativeButton("취소", null).show();
                } else {
                    AlertDialog.Builder alert3 = new AlertDialog.Builder(Setting.this);

                    alert3.setTitle("설정 가져오기");
                    alert3.setMessage("설정값을 가져오기 하시겠습니까?");
                    alert3.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            bImportSettings = true;
                            mMyApp.MysqlSettingsToSharedPreferences(sSettings[miSelSettings], "");
                            // After importing, the preference handle is fetched again and
                            // initActivity reruns, so titles and enabled states match the imported
                            // values.
                            mSharePref = PreferenceManager.getDefaultSharedPreferences(Setting.this.getApplicationContext());
                            initActivity();
                            bImportSettings = false;
                        }
                    });
                    alert3.setNegativeButton("아니오", null);
                    alert3.show();
                }
            } catch (Exception e) {
                MJToast.Show(Setting.this.getApplicationContext(), "서버에서 설정을 가져오는데 실패했습니다.");
            }
        }
    }

    private PosPrinter mPosPrinter;
    private final int PRINT_TEXT = 0;
    private final int PRINT_BATTERY_LIFE = 1;
    private final int PRINT_LOGO = 2;
    private final int PRINT_BLOCK = 3;
    private final int PRINT_BARCODE = 4;
    private final int PRINT_SPEED = 5;
    private final int LINE_FEED = 6;
    private final int PRINT_STRESS = 7;
    private final int ERROR_NOPAPER = -1;
    private final int ERROR_TO_HOT = -2;
    private final int ERROR_BUSY = -4001;
    private final int ERROR_LACK_PAPER = -4002;
    private final int ERROR_FORMAT_ERROR = -4003;
    private final int ERROR_BROKEN = -4004;
    private final int ERROR_TOHOT = -4005;
    private final int ERROR_UNFINISHED = -4006;
    private final int ERROR_NO_FONT_LIBRARY = -4007;
    private final int ERROR_BUFFER_OVERFLOW = -4008;
    private final int ERROR_LOW_BATTERY = -4011;
    private final int ERROR_TEMPERATURE_LOW = -4012;
    private final int ERROR_OTHER = -1001;
    private int SUCCESS = 0;

    /**
     * Runs before the new value is stored, so isChecked() still reports the state before the
     * toggle. When quick mode was on (and is being turned off), the sound option is disabled and
     * unchecked. When it was off (and is being turned on), the sound option is enabled. The change
     * is always accepted.
     */
    private Preference.OnPreferenceChangeListener mPrefChangeListenerQuickMode = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference,
                                          Object newValue) {

            if (mCheckBoxQuick.isChecked()) {
                mCheckBoxQuickSound.setEnabled(false);
                mCheckBoxQuickSound.setChecked(false);
            } else {
                mCheckBoxQuickSound.setEnabled(true);
            }

            return true;
        }
    };

    /**
     * Rewrites the title of the arrears-print-type list to show the chosen entry. findIndexOfValue
     * returns -1 for a value not in the list, which would make entries[index] throw.
     */
    private Preference.OnPreferenceChangeListener mPrefChangeListenerMisuType = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference,
                                          Object newValue) {
            if (preference.getKey().equals("print_misu_type")) {
                int index = mListPreferenceMisuType.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mListPreferenceMisuType.getEntries();
                preference.setTitle("미수금 출력방식 선택(" + entries[index] + ")");

            }
            return true;
        }
    };

    /**
     * Click listeners run after the checkbox has toggled and stored its new state. So isChecked()
     * is the new value here. prod_trade is usable only while prod_pre_trade is on, and it is
     * cleared when that is turned off.
     */
    private Preference.OnPreferenceClickListener clickProdPreTrade = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {

            if (mChkProdPreTrade.isChecked()) {
                mChkProdTrade.setEnabled(true);
            } else {
                mChkProdTrade.setEnabled(false);
                mChkProdTrade.setChecked(false);

            }

            return false;
        }
    };

    /**
     * Shared change listener for several list preferences; the key selects the branch. Each branch
     * finds the chosen entry's position and puts its label in the title. A value missing from the
     * list gives index -1 and an ArrayIndexOutOfBoundsException. Returning false from a branch
     * rejects the value, so nothing is stored.
     */
    private Preference.OnPreferenceChangeListener mPrefChangeListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference,
                                          Object newValue) {

            if (preference.getKey().equals("pcode_disp_type")) {
                int index = mListPcodeDispType.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mListPcodeDispType.getEntries();
                preference.setTitle("표시 할 상품코드 종류 (" + entries[index] + ")");
            }

            if (preference.getKey().equals("receiptset_pages")) {
                int index = mListReceiptsetPages.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mListReceiptsetPages.getEntries();
                preference.setTitle("인쇄 매수 (" + entries[index] + ")");
            }

            if (preference.getKey().equals("tax_charge_type")) {
                int index = mListTaxChargeType.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mListTaxChargeType.getEntries();
                preference.setTitle("영수 구분 (" + entries[index] + ")");
            }

            if (preference.getKey().equals("top_EmptySpace")) {
                int index = mTopEmpty.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mTopEmpty.getEntries();
                preference.setTitle("상단여백(" + entries[index] + ")");
            }

            if (preference.getKey().equals("bottom_EmptySpace")) {
                int index = mBottomEmpty.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mBottomEmpty.getEntries();
                preference.setTitle("하단여백(" + entries[index] + ")");
            }

            // The entry label itself is parsed as the font size and passed to MyApp at once. A
            // label such as "24" gives 24; a label that is not a number throws
            // NumberFormatException.
            if (preference.getKey().equals("xpda_print_fontSize")) {
                int index = mXPDAProdFontSize.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mXPDAProdFontSize.getEntries();
                preference.setTitle("인쇄폰트 크기(" + entries[index] + ")");

                //xpda 폰트크기
                mMyApp.SetXPDAFontSize(Integer.parseInt(entries[index].toString()));
            }

            // Both storehouse lists get the same names and codes in initActivity, so equal
            // positions mean the same storehouse. Example: if the in-storehouse is at position 2
            // and the out-storehouse is set to position 2, a toast appears and false keeps the old
            // value.
            if (preference.getKey().equals("out_storeHouse")) {

                int index = mListPerfOutStoreHouse.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mListPerfOutStoreHouse.getEntries();

                int inIndex = mListPerfInStoreHouse.findIndexOfValue(mListPerfInStoreHouse.getValue());

                if (index == inIndex) {
                    MJToast.Show(Setting.this.getApplicationContext(), "출고창고와 입고창고는 동일할 수 없습니다");
                    return false;
                }
                preference.setTitle("출고창고 선택(" + entries[index] + ")");
            }

            if (preference.getKey().equals("in_storeHouse")) {
                int index = mListPerfInStoreHouse.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mListPerfInStoreHouse.getEntries();

                int outIndex = mListPerfOutStoreHouse.findIndexOfValue(mListPerfOutStoreHouse.getValue());

                if (index == outIndex) {
                    MJToast.Show(Setting.this.getApplicationContext(), "출고창고와 입고창고는 동일할 수 없습니다");
                    return false;
                }
                preference.setTitle("입고창고 선택(" + entries[index] + ")");
            }

            // Shows the chosen mode for entering the document total by hand.
            if (preference.getKey().equals("recv_input_amt_empty")) {

                int index = mListPreferenceSelectRecvSum.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mListPreferenceSelectRecvSum.getEntries();

                preference.setTitle("전표 합계금액 직접 입력(" + entries[index] + ")");
            }

            return true;
        }
    };

    /**
     * Attached to the card payment screen. onClick has already opened the nested screen before
     * this listener runs, so returning false only means the click is not consumed. Demo users get
     * the registration dialog; others have the registration controls set from the launch intent's
     * auth result.
     */
    private Preference.OnPreferenceClickListener paymentSettingClicked = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (mMyApp.isDemoUser()) {
                showDialog(DIALOG_JEGO_DEMO_USER);
            } else {
                initCardDeviceStatus();
            }
            return false;
        }

    };

    /**
     * For demo users it shows the registration dialog and rejects the change. Otherwise it enables
     * the terminal screen only for "van" and accepts only "van" or "pg_payat". Any other value is
     * rejected, although the title has already been rewritten at that point.
     */
    private Preference.OnPreferenceChangeListener paymentMethodChanged = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {

            // Lowercased for comparison only; the title lookup below still uses the original
            // newValue.
            String str = newValue.toString().toLowerCase();

            if (mMyApp.isDemoUser()) {
                showDialog(DIALOG_JEGO_DEMO_USER);
            } else {

                if (str.equals("pg_payat")) {
                    mPreVanSetting.setEnabled(false);
                } else if (str.equals("van")) {
                    mPreVanSetting.setEnabled(true);
                } else {
                    mPreVanSetting.setEnabled(false);
                }

                if (preference.getKey().equals("payment_method")) {
                    int index = mPaymentMethod.findIndexOfValue(newValue.toString());
                    CharSequence[] entries = mPaymentMethod.getEntries();
                    mPaymentMethod.setTitle("결제방법(" + entries[index] + ")");

                }

                if (str.equals("van") || str.equals("pg_payat")) {
                    return true;
                }
            }

            return false;
        }
    };

    /**
     * Accepts every value. An empty ID is still stored, and only a toast warns that payment cannot
     * proceed without it.
     */
    private Preference.OnPreferenceChangeListener pgIdChanged = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference,
                                          Object newValue) {

            String id = newValue.toString().toLowerCase();
            if (id.length() > 0) {
                return true;
            } else {
                MJToast.Show(getApplicationContext(), "아이디 정보가 없을 경우 결제를 진행할 수 없습니다.");
                return true;
            }
        }
    };
    /**
     * Only opens the confirmation; the reset itself runs from that dialog's OK button.
     */
    private Preference.OnPreferenceClickListener clickReceipSettingReset = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            showDialog(DIALOG_RECEIPT_SET_RESET);

            return false;
        }
    };

    /**
     * Checking the box enables the dependent terminal options at once. Unchecking asks for
     * confirmation: OK disables them, and Cancel checks the box again and re-enables them.
     * Returning true consumes the click.
     */
    private Preference.OnPreferenceClickListener clickCardDeviceUse = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (mPreCardDeviceUse.isChecked()) {
                useCardDevice(true);
                MJToast.Show(getApplicationContext(), "카드 단말기를 사용합니다.");
            } else {
                showDialog(DIALOG_CARD_USE_CANCEL);
            }
            return true;
        }
    };

    /**
     * Turning this on shows a warning whose Cancel unchecks it again. Turning it off only shows a
     * toast.
     */
    private Preference.OnPreferenceClickListener clickCardDeviceUseOnly = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (mPreCardDeviceUseOnly.isChecked()) {
                showDialog(DIALOG_CARD_USE_ONLY);
            } else {
                MJToast.Show(getApplicationContext(), "단말기 전용 결제가 해지되었습니다.");
            }
            return true;
        }
    };

    /**
     * The dialog's OK closes this screen with a result code for the caller to start user
     * registration.
     */
    private Preference.OnPreferenceClickListener clickCardDeviceUserRegist = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            showDialog(DIALOG_CARD_DEVICE_REG);
            return false;
        }
    };

    /**
     * The dialog's OK clears the stored terminal ID and business number before the registration
     * activity opens.
     */
    private Preference.OnPreferenceClickListener clickCardDeviceIdRegist = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            showDialog(DIALOG_CARD_DEVICE_RESET);
            return false;
        }
    };

    /**
     * The price-input option depends on the amount-input option. It is enabled only while amount
     * input is on, and cleared when amount input is turned off.
     */
    private Preference.OnPreferenceClickListener clickSaleAmountInput = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (mPreSaleAmountInput.isChecked()) {
                //전표입력시 물품의 판매가도 입력을 사용합니다.
                mPreSalePriceInput.setEnabled(true);
            } else {
                //전표입력시 물품의 판매가 입력을 해제합니다.
                mPreSalePriceInput.setEnabled(false);
                mPreSalePriceInput.setChecked(false);
            }
            return false;
        }
    };

    /**
     * Multi-select and the per-document storehouse change exclude each other. Turning multi-select
     * on enables amount input and clears the storehouse option. Turning it off clears amount and
     * price input, and re-enables the storehouse option unless the app fixes a default storehouse.
     */
    private Preference.OnPreferenceClickListener clickMultiSelect = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (mPreSaleMultiSelect.isChecked()) {
                mPreSaleAmountInput.setEnabled(true);

                mPreSaleChangeStoreHouse.setEnabled(false);
                mPreSaleChangeStoreHouse.setChecked(false);

            } else {
                mPreSaleAmountInput.setEnabled(false);
                mPreSaleAmountInput.setChecked(false);
                // 판매가 입력.
                mPreSalePriceInput.setEnabled(false);
                mPreSalePriceInput.setChecked(false);

                if (!mMyApp.getUseFixDefaultSCode()) {
                    mPreSaleChangeStoreHouse.setEnabled(true);
                } else {
                    mPreSaleChangeStoreHouse.setEnabled(false);
                    mPreSaleChangeStoreHouse.setChecked(false);
                }
            }
            return false;
        }

    };

    /**
     * Clearing the first edit field on start and searching only the user's own trades exclude each
     * other. Turning the first on unchecks and locks the second.
     */
    private Preference.OnPreferenceClickListener clickClearTrade = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {

            if (mPreFirstEditClear.isChecked()) {
                mPreSearchMyTrade.setChecked(false);
                mPreSearchMyTrade.setEnabled(false);
            } else {
                mPreSearchMyTrade.setEnabled(true);
            }

            return false;
        }

    };

    /**
     * Quantity input during stock-take depends on multi-select there; it is enabled only with it
     * and cleared without it.
     */
    private Preference.OnPreferenceClickListener clickStockTakeMultiSelect = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (mPrefsStockTakeMultiSelect.isChecked()) {
                mPrefsStockTakeInput.setEnabled(true);
            } else {
                mPrefsStockTakeInput.setEnabled(false);
                mPrefsStockTakeInput.setChecked(false);
            }
            return false;
        }
    };

    /**
     * The six supplier detail lines are enabled or disabled as a group with the supplier-info
     * switch. Their checked states are kept, unlike most other dependents here.
     */
    private Preference.OnPreferenceClickListener clickSupplierInfo = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (mCheckBoxPrintSupplierinfo.isChecked()) {
                mCheckBoxPrintCeoName.setEnabled(true);
                mCheckBoxPrintBusinessNumber.setEnabled(true);
                mCheckBoxPrintTelphoneSup.setEnabled(true);
                mCheckBoxPrintAddressSup.setEnabled(true);
                mCheckBoxPrintChargeInfo.setEnabled(true);
                mCheckBoxPrintHeader.setEnabled(true);
            } else {
                mCheckBoxPrintCeoName.setEnabled(false);
                mCheckBoxPrintBusinessNumber.setEnabled(false);
                mCheckBoxPrintTelphoneSup.setEnabled(false);
                mCheckBoxPrintAddressSup.setEnabled(false);
                mCheckBoxPrintChargeInfo.setEnabled(false);
                mCheckBoxPrintHeader.setEnabled(false);
            }
            return false;
        }
    };

    /**
     * Same grouping for the six customer detail lines under the customer-info switch.
     */
    private Preference.OnPreferenceClickListener clickCustInfo = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (mCheckBoxPrintCustinfo.isChecked()) {
                mCheckBoxPrintCeoName_Cust.setEnabled(true);
                mCheckBoxPrintBusinessNumber_Cust.setEnabled(true);
                mCheckBoxPrintTelphone_Cust.setEnabled(true);
                mCheckBoxPrintAddress_Cust.setEnabled(true);
                mCheckBoxPrintChargeInfo_Cust.setEnabled(true);
                mCheckBoxPrintHeader_Cust.setEnabled(true);
            } else {
                mCheckBoxPrintCeoName_Cust.setEnabled(false);
                mCheckBoxPrintBusinessNumber_Cust.setEnabled(false);
                mCheckBoxPrintTelphone_Cust.setEnabled(false);
                mCheckBoxPrintAddress_Cust.setEnabled(false);
                mCheckBoxPrintChargeInfo_Cust.setEnabled(false);
                mCheckBoxPrintHeader_Cust.setEnabled(false);
            }
            return false;
        }
    };

    /**
     * Showing first stock depends on showing stock; it is cleared and locked when stock display is
     * off.
     */
    private Preference.OnPreferenceClickListener clickShowStock = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (mCheckBoxShowStock.isChecked()) {
                mCheckBoxShowFirstStock.setEnabled(true);
            } else {
                mCheckBoxShowFirstStock.setEnabled(false);
                mCheckBoxShowFirstStock.setChecked(false);
            }
            return false;
        }
    };

    /**
     * Created on the main thread, so handleMessage runs there. SettingsInsUpdate sends it any
     * message to report a failed server save.
     */
    public Handler mWeatherRunnableHandler = new Handler() {
        public void handleMessage(Message msg) {

            MJToast.Show(getApplicationContext(), "설정값을 서버에 저장하는 과정에서 오류가 발생하였습니다.");

        }
    };

    public Setting() {
    }

    @Override
    protected void onCreate(Bundle icicle) {
        // The layout must be inflated before initActivity, because every findPreference lookup
        // there depends on it.
        super.onCreate(icicle);

        addPreferencesFromResource(R.xml.setting);

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        initActivity();

    }

    /**
     * Back always reports RESULT_CANCELED to the caller. The dialogs that end this screen with
     * codes 85 or 88 are the only places that set another result.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Binds every preference to its field, sets titles from stored values, and attaches listeners.
     * It also hides options that do not apply to this user, company or device. It runs from
     * onCreate and again after a single-row server import. Many lookups are not null-checked, so a
     * key missing from the layout throws unless the step is inside one of the try blocks.
     */
    private void initActivity() {

        mMyApp = (MyApp) getApplication();

        // With server saving off, the import entry is removed from the top-level screen. With it
        // on, a click starts GetServerSettings.
        if (mMyApp.isSettingsServerSave()) {
            Preference preference = findPreference("settings_import");
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    new GetServerSettings().execute();

                    return false;
                }
            });
        } else {
            PreferenceScreen ps = getPreferenceScreen();
            Preference p = getPreferenceManager().findPreference("settings_import");
            ps.removePreference(p);
        }

        // 로그 메일 전송 (LogMode_3S 설정 시에만 표시)
        try {
            // The log-mail entry opens the mail screen with an empty attachment path and the
            // error-report fields. It stays visible only when LogMode_3S is true. If the key is
            // absent, the null reference throws inside the try, and this step is skipped.
            final Preference preference_sendmail_errorlog = getPreferenceManager().findPreference("sendMail_Log");
            preference_sendmail_errorlog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent sendEmail = new Intent(Setting.this, SendEmailActivity.class);
                    sendEmail.putExtra("filepath", "");
                    sendEmail.putExtra("bodyText", "에러 로그 전송\n\n-증상을 적어주세요.\n");
                    sendEmail.putExtra("emailTitle", "로그전송");
                    sendEmail.putExtra("mTblCustemail", "logs@mail.example");
                    sendEmail.putExtra("Error", true);


                    startActivity(sendEmail);
                    return false;
                }
            });

            PreferenceScreen ps = getPreferenceScreen();
            boolean bViewLogSendMode = mSharePref.getBoolean("LogMode_3S", false);

            if (bViewLogSendMode == false) {
                if (preference_sendmail_errorlog != null) ps.removePreference(preference_sendmail_errorlog);
            }
        } catch (Exception ex) {
        }

        // Lab 페이지 (메뉴에서 제거)
        try {
            // The lab entry gets its click handler but is then removed from the screen, so in this
            // code it is never reachable.
            final Preference preference_settings_Lab = getPreferenceManager().findPreference("settings_Lab");
            preference_settings_Lab.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent labActivity = new Intent(Setting.this, LabActivity.class);

                    startActivity(labActivity);
                    return false;
                }
            });

            PreferenceScreen ps = getPreferenceScreen();
            if (preference_settings_Lab != null) ps.removePreference(preference_settings_Lab);
        } catch (Exception ex) {

        }

        // Admins get an entry that opens WebViewActivity. Everyone else has it removed, with a
        // null check in case the layout lacks it.
        if (mMyApp.isAdmin()) {
            final Preference preference_printout_sale = findPreference("mac_confirm");
            preference_printout_sale.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    Intent webView = new Intent(Setting.this, WebViewActivity.class);

                    StringBuffer sb = new StringBuffer();

                    // The extra is a javascript: URL. When loaded, it builds a form with one
                    // field, posts it to the admin page, and removes the form again. The input is
                    // appended after the loop; that works because var gives myInput function
                    // scope.
                    sb.append("javascript:var to = 'http://admin.example/mac_confirm/login_do.php';var myForm = document.createElement('form');var p_name = {pram:'mjapp'};var p_value = {pram:'Y'};myForm.method='post' ;myForm.action = to;for (var k in p_value) {var myInput = document.createElement('input') ;myInput.setAttribute('type', 'text');myInput.setAttribute('name', p_name[k]) ;myInput.setAttribute('value', p_value[k]);}myForm.appendChild(myInput) ;document.body.appendChild(myForm) ;myForm.submit() ;document.body.removeChild(myForm) ;");

                    webView.putExtra("url", sb.toString());
                    startActivity(webView);

                    return false;
                }
            });
        } else {
            PreferenceScreen ps = getPreferenceScreen();
            Preference p = getPreferenceManager().findPreference("mac_confirm");
            if (p != null) ps.removePreference(p);
        }

        // For two specific corp IDs, showing special prices is forced on and locked. A null corp
        // ID throws and is ignored by the catch.
        mCheckBoxShowSpecialPrice = (CheckBoxPreference) findPreference("sale_show_specialprice");
        PreferenceCategory category = (PreferenceCategory) findPreference("ProdSearchSettingParent");

        try {
            if (mMyApp.getCorpID().equals("corp_alpha")) {
                mCheckBoxShowSpecialPrice.setChecked(true);
                mCheckBoxShowSpecialPrice.setEnabled(false);
            } else if (mMyApp.getCorpID().equals("corp_beta")) {
                mCheckBoxShowSpecialPrice.setChecked(true);
                mCheckBoxShowSpecialPrice.setEnabled(false);
            }
        } catch (Exception ex) {
        }

        mPaymentSetting = (PreferenceScreen) findPreference("card_payment_setting");
        mPaymentSetting.setOnPreferenceClickListener(paymentSettingClicked);

        mPaymentMethod = (ListPreference) findPreference("payment_method");
        // The title shows the chosen entry. A stored value that is not in the list gives index -1
        // and throws here.
        int index = mPaymentMethod.findIndexOfValue(mPaymentMethod.getValue());
        CharSequence[] entries = mPaymentMethod.getEntries();
        mPaymentMethod.setTitle("결제방법(" + entries[index] + ")");
        mPaymentMethod.setOnPreferenceChangeListener(paymentMethodChanged);

        String str = mPaymentMethod.getValue();

        mPreVanSetting = (PreferenceScreen) findPreference("card_device_setting");
        mPreCardDeviceUse = (CheckBoxPreference) findPreference("is_use_card_device");
        mPreCardDeviceUse.setOnPreferenceClickListener(clickCardDeviceUse);
        mPreCardDeviceUseOnly = (CheckBoxPreference) findPreference("is_use_card_device_only");
        mPreCardDeviceUseOnly.setOnPreferenceClickListener(clickCardDeviceUseOnly);
        mPreCardDeviceUserRegist = (Preference) findPreference("card_device_user_regist");
        mPreCardDeviceUserRegist.setOnPreferenceClickListener(clickCardDeviceUserRegist);
        mPreCardDeviceIdRegist = (Preference) findPreference("card_device_id_regist");
        mPreCardDeviceIdRegist.setOnPreferenceClickListener(clickCardDeviceIdRegist);

        // Same rule as paymentMethodChanged: the terminal settings screen is enabled only for
        // "van".
        if (str.equals("pg_payat")) {
            mPreVanSetting.setEnabled(false);
        } else if (str.equals("van")) {
            mPreVanSetting.setEnabled(true);
        } else {
            mPreVanSetting.setEnabled(false);
        }

        mPreFirstEditClear = (CheckBoxPreference) findPreference("start_first_Edit_Clear");
        mPreFirstEditClear.setOnPreferenceClickListener(clickClearTrade);
        mPreSearchMyTrade = (CheckBoxPreference) findPreference("search_My_Trade");
        // Applies the exclusion from clickClearTrade to the stored state when the screen opens.
        if (mPreFirstEditClear.isChecked()) {
            mPreSearchMyTrade.setChecked(false);
            mPreSearchMyTrade.setEnabled(false);
        }

        mPreSaleMultiSelect = (CheckBoxPreference) findPreference("sale_multiprod");
        mPreSaleMultiSelect.setOnPreferenceClickListener(clickMultiSelect);

        mPreSaleChangeStoreHouse = (CheckBoxPreference) findPreference("ChangeStoreHouseSetting");

        // When the app fixes a default storehouse, per-document storehouse change is unavailable
        // whatever was stored.
        if (mMyApp.getUseFixDefaultSCode()) {
            mPreSaleChangeStoreHouse.setEnabled(false);
            mPreSaleChangeStoreHouse.setChecked(false);
        }

        // 전표입력시 단가입력
        mPreSaleAmountInput = (CheckBoxPreference) findPreference("sale_multiprod_input");
        mPreSalePriceInput = (CheckBoxPreference) findPreference("sale_multiprod_price");

        mPreSaleAmountInput.setOnPreferenceClickListener(clickSaleAmountInput);

        // These steps only enable the option; nothing in this method disables it when the
        // controlling option is off.
        if (mPreSaleMultiSelect.isChecked()) {
            mPreSaleAmountInput.setEnabled(true);
        }

        if (mPreSaleAmountInput.isChecked()) {
            mPreSalePriceInput.setEnabled(true);
        }

        mPreReceiptSetting = (Preference) findPreference("receiptset_reset");
        mPreReceiptSetting.setOnPreferenceClickListener(clickReceipSettingReset);

        // Current card terminal, printer and scanner selections appear in their titles. Each
        // change passes through a listener that checks the device first.
        mPreCardDeviceList = (ListPreference) findPreference("card_device_kind");
        int selected = mPreCardDeviceList.findIndexOfValue(mPreCardDeviceList.getValue());
        entries = mPreCardDeviceList.getEntries();
        mPreCardDeviceList.setTitle("단말기 종류(" + entries[selected] + ")");
        mPreCardDeviceList.setOnPreferenceChangeListener(cardDeviceChanged);
        mPrePrintDeviceList = (ListPreference) findPreference("printer_kind");
        selected = mPrePrintDeviceList.findIndexOfValue(mPrePrintDeviceList.getValue());
        entries = mPrePrintDeviceList.getEntries();
        mPrePrintDeviceList.setTitle("프린터 종류(" + entries[selected] + ")");
        mPrePrintDeviceList.setOnPreferenceChangeListener(printDeviceChanged);

        mPreOtherSendActivation = (CheckBoxPreference) findPreference("other_send_activation");
        mPreOtherSendActivation.setOnPreferenceClickListener(chkUseOtherSendClick);

        mTxtEmailToAddress1 = (EditTextPreference) findPreference("email_to_address1");
        mChkUseHtmlEmail = (CheckBoxPreference) findPreference("use_email_form_html");

        // Email sending options are enabled only when other-send is on. As elsewhere here, this
        // step never disables them.
        if (mPreOtherSendActivation.isChecked()) {
            mChkUseHtmlEmail.setEnabled(true);
            mTxtEmailToAddress1.setEnabled(true);
        }

        mChkPreElectronicSign = (CheckBoxPreference) findPreference("electronic_sign_use");
        // The electronic-sign checkbox is shown inside its category only when the app allows
        // e-signature. Otherwise it is unchecked, removed, and the category title is blanked to a
        // single space.
        if (mChkPreElectronicSign != null) {
            mCateElectronicSign = (PreferenceCategory) findPreference("cate_electrionic_sign_use");
            mChkPreElectronicSign.setOnPreferenceClickListener(clickUseElectronicSign);
            if (mMyApp.getUseElectronicSign()) {

                mChkPreElectronicSign.setEnabled(true);
                mCateElectronicSign.addPreference(mChkPreElectronicSign);
                mChkPreElectronicSign.setSummary("매출 영수증 출력 시에 전자서명을 사용합니다.");
            } else {

                mChkPreElectronicSign.setChecked(false);
                mCateElectronicSign.setTitle(" ");
                mCateElectronicSign.removePreference(mChkPreElectronicSign);
            }
        }

        mPreReceiptEasySettingsStyle = (Preference) findPreference("receipt_easy_settings_style");
        mPreReceiptEasySettingsStyle.setOnPreferenceClickListener(clickReceiptEasySettingsStyle);

        // receiptset_index selects the title suffix for forms 1 to 4. Index 0 and any other value
        // keep the base title or the layout's title. onResume repeats this after the style screen
        // returns.
        switch (mSharePref.getInt("receiptset_index", 0)) {
            case 0: {
                mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장)");
                break;
            }
            case 1: {
                mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식1 (2줄)");
                break;
            }
            case 2: {
                mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식2 (2줄)");
                break;
            }
            case 3: {
                mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식3 (3줄)");
                break;
            }
            case 4: {
                mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 박스 양식 (2줄)");
                break;
            }

            default:
                break;
        }

        mPreReceiptEasySettingsInput = (Preference) findPreference("receipt_easy_settings_input");
        mPreReceiptEasySettingsInput.setOnPreferenceClickListener(clickReceiptEasySettingsInput);

        PreferenceCategory category_stock_take = (PreferenceCategory) findPreference("cate_stock_take");
        mChkStockTakeAccrue = (CheckBoxPreference) findPreference("stock_take_accrue");
        // The accrue option exists in the stock-take category only when the app enables it.
        // Otherwise it is removed and unchecked, so a stale true value is not kept.
        if (mMyApp.isUseStockTakeAccrue()) {
            category_stock_take.addPreference(mChkStockTakeAccrue);
        } else {
            category_stock_take.removePreference(mChkStockTakeAccrue);
            mChkStockTakeAccrue.setChecked(false);
        }

        mPreBarcodeList = (ListPreference) findPreference("scaner_kind");
        selected = mPreBarcodeList.findIndexOfValue(mPreBarcodeList.getValue());
        entries = mPreBarcodeList.getEntries();
        mPreBarcodeList.setTitle("바코드 스캐너 종류 (" + entries[selected] + ")");
        mPreBarcodeList.setOnPreferenceChangeListener(barcodeDeviceChanged);

        // The delay titles show the raw stored value followed by the seconds unit. A value of "3"
        // reads as 3 seconds. delayChanged keeps them in step.
        mListPrintDelay = (ListPreference) findPreference("receiptset_print_delay2");
        String sPrintDelayValue = mListPrintDelay.getValue();
        mListPrintDelay.setTitle("영수증 출력 지연시간 (" + sPrintDelayValue + "초)");
        mListPrintDelay.setOnPreferenceChangeListener(delayChanged);

        mListCardDelay = (ListPreference) findPreference("receiptset_print_delay");
        sPrintDelayValue = mListCardDelay.getValue();
        mListCardDelay.setTitle("카드 결제 영수증 출력 지연시간 (" + sPrintDelayValue + "초)");
        mListCardDelay.setOnPreferenceChangeListener(delayChanged);

        mPrefsStockTakeMultiSelect = (CheckBoxPreference) findPreference("stocktake_multiprod");
        mPrefsStockTakeMultiSelect.setOnPreferenceClickListener(clickStockTakeMultiSelect);
        mPrefsStockTakeInput = (CheckBoxPreference) findPreference("stocktake_multiprod_input");
        if (mPrefsStockTakeMultiSelect.isChecked()) mPrefsStockTakeInput.setEnabled(true);

        mCheckBoxPrintSupplierinfo = (CheckBoxPreference) findPreference("receiptset_supplierinfo");
        mCheckBoxPrintSupplierinfo.setOnPreferenceClickListener(clickSupplierInfo);

        mCheckBoxPrintCeoName = (CheckBoxPreference) findPreference("print_ceoName_sup");
        mCheckBoxPrintBusinessNumber = (CheckBoxPreference) findPreference("print_business_number_sup");
        mCheckBoxPrintTelphoneSup = (CheckBoxPreference) findPreference("print_telphone_sup");
        mCheckBoxPrintAddressSup = (CheckBoxPreference) findPreference("print_address_sup");
        mCheckBoxPrintChargeInfo = (CheckBoxPreference) findPreference("print_chargeInfo_sup");
        mCheckBoxPrintHeader = (CheckBoxPreference) findPreference("receiptset_header_support");

        // Supplier detail lines start disabled when supplier info is off, matching
        // clickSupplierInfo.
        if (!mCheckBoxPrintSupplierinfo.isChecked()) {
            mCheckBoxPrintCeoName.setEnabled(false);
            mCheckBoxPrintBusinessNumber.setEnabled(false);
            mCheckBoxPrintTelphoneSup.setEnabled(false);
            mCheckBoxPrintAddressSup.setEnabled(false);
            mCheckBoxPrintChargeInfo.setEnabled(false);
            mCheckBoxPrintHeader.setEnabled(false);
        }

        mCheckBoxShowStock = (CheckBoxPreference) findPreference("sale_show_stock");
        mCheckBoxShowFirstStock = (CheckBoxPreference) findPreference("sale_show_first_stock_ordbook");
        if (!mCheckBoxShowStock.isChecked()) {
            mCheckBoxShowFirstStock.setChecked(false);
            mCheckBoxShowFirstStock.setEnabled(false);
        }
        mCheckBoxShowStock.setOnPreferenceClickListener(clickShowStock);

        mCheckBoxPrintCustinfo = (CheckBoxPreference) findPreference("receiptset_custinfo");
        mCheckBoxPrintCustinfo.setOnPreferenceClickListener(clickCustInfo);

        mCheckBoxPrintCeoName_Cust = (CheckBoxPreference) findPreference("print_ceoName_Cust");
        mCheckBoxPrintBusinessNumber_Cust = (CheckBoxPreference) findPreference("print_business_number_Cust");
        mCheckBoxPrintTelphone_Cust = (CheckBoxPreference) findPreference("print_telphone_Cust");
        mCheckBoxPrintAddress_Cust = (CheckBoxPreference) findPreference("print_address_Cust");
        mCheckBoxPrintChargeInfo_Cust = (CheckBoxPreference) findPreference("print_chargeInfo_Cust");
        mCheckBoxPrintHeader_Cust = (CheckBoxPreference) findPreference("receiptset_header_support2");

        if (!mCheckBoxPrintCustinfo.isChecked()) {
            mCheckBoxPrintCeoName_Cust.setEnabled(false);
            mCheckBoxPrintBusinessNumber_Cust.setEnabled(false);
            mCheckBoxPrintTelphone_Cust.setEnabled(false);
            mCheckBoxPrintAddress_Cust.setEnabled(false);
            mCheckBoxPrintChargeInfo_Cust.setEnabled(false);
            mCheckBoxPrintHeader_Cust.setEnabled(false);
        }

        mPreOfficeInfoReset = (Preference) findPreference("dis_office_info_reset");
        mPreOfficeInfoReset.setOnPreferenceClickListener(clickOfficeInfoReset);

        //전표에서 상품코드표시 리스트
        mListPcodeDispType = (ListPreference) findPreference("pcode_disp_type");
        int index2 = mListPcodeDispType.findIndexOfValue(mListPcodeDispType.getValue());
        CharSequence[] entries2 = mListPcodeDispType.getEntries();
        mListPcodeDispType.setTitle("표시 할 상품코드 종류 (" + entries2[index2] + ")");

        //인쇄매수 리스트
        mListReceiptsetPages = (ListPreference) findPreference("receiptset_pages");
        int index_mListReceiptsetPages = mListReceiptsetPages.findIndexOfValue(mListReceiptsetPages.getValue());
        CharSequence[] Entries_mListReceiptsetPages = mListReceiptsetPages.getEntries();
        mListReceiptsetPages.setTitle("인쇄 매수 (" + Entries_mListReceiptsetPages[index_mListReceiptsetPages] + ")");

        //영수 구분 리스트
        mListTaxChargeType = (ListPreference) findPreference("tax_charge_type");
        int index_tax_type = mListTaxChargeType.findIndexOfValue(mListTaxChargeType.getValue());
        CharSequence[] Entries_tax_type = mListTaxChargeType.getEntries();
        mListTaxChargeType.setTitle("영수 구분(" + Entries_tax_type[index_tax_type] + ")");

        mListPcodeDispType.setOnPreferenceChangeListener(mPrefChangeListener);
        mListReceiptsetPages.setOnPreferenceChangeListener(mPrefChangeListener);
        mListTaxChargeType.setOnPreferenceChangeListener(mPrefChangeListener);

        mChkProdPreTrade = (CheckBoxPreference) findPreference("prod_pre_trade");
        mChkProdTrade = (CheckBoxPreference) findPreference("prod_trade");

        mChkProdPreTrade.setOnPreferenceClickListener(clickProdPreTrade);
        if (mChkProdPreTrade.isChecked()) {
            mChkProdTrade.setEnabled(true);

        } else {
            mChkProdTrade.setEnabled(false);
            mChkProdTrade.setChecked(false);

        }
        // Both storehouse lists are filled from the same name and code arrays, which is what lets
        // mPrefChangeListener compare their positions. The titles are set only when the stored
        // code is found (index not -1).
        String[] stoHouseNames = mMyApp.getStoHouses();
        String[] stoHouseCodes = mMyApp.getStoHouseCode();

        mListPerfOutStoreHouse = (ListPreference) findPreference("out_storeHouse");
        mListPerfOutStoreHouse.setEntries(stoHouseNames);
        mListPerfOutStoreHouse.setEntryValues(stoHouseCodes);
        int selectedIndex = mListPerfOutStoreHouse.findIndexOfValue(mListPerfOutStoreHouse.getValue());
        CharSequence[] selectedNames = mListPerfOutStoreHouse.getEntries();
        if (selectedIndex != -1)
            mListPerfOutStoreHouse.setTitle("출고창고 선택(" + selectedNames[selectedIndex] + ")");

        mListPerfInStoreHouse = (ListPreference) findPreference("in_storeHouse");
        mListPerfInStoreHouse.setEntries(stoHouseNames);
        mListPerfInStoreHouse.setEntryValues(stoHouseCodes);
        selectedIndex = mListPerfInStoreHouse.findIndexOfValue(mListPerfInStoreHouse.getValue());
        selectedNames = mListPerfInStoreHouse.getEntries();
        if (selectedIndex != -1)
            mListPerfInStoreHouse.setTitle("입고창고 선택(" + selectedNames[selectedIndex] + ")");

        mListPerfOutStoreHouse.setOnPreferenceChangeListener(mPrefChangeListener);
        mListPerfInStoreHouse.setOnPreferenceChangeListener(mPrefChangeListener);

        mChkOldTheme = (CheckBoxPreference) findPreference("LoginTheme");
        mChkProdPreTrade.setOnPreferenceClickListener(clickProdPreTrade);

        mChkSalesPurchaseLowNotice = (CheckBoxPreference) findPreference("sale_purchase_low_notice");

        mChkSeparateMinus = (CheckBoxPreference) findPreference("receiptset_separate_minus");
        mChkSalesReturn = (CheckBoxPreference) findPreference("receiptset_sales_return");

        mChkSeparateMinus.setOnPreferenceClickListener(clickSeparateMinus);

        // The sales-return option depends on separating negative lines and is cleared without it,
        // matching clickSeparateMinus.
        if (mChkSeparateMinus.isChecked()) {
            mChkSalesReturn.setEnabled(true);
        } else {
            mChkSalesReturn.setEnabled(false);
            mChkSalesReturn.setChecked(false);
        }

        try {
            // On hardware whose Build.DEVICE contains xpda, the business name, representative and
            // address cannot be edited here.
            if (Build.DEVICE.toLowerCase().contains("xpda")) {

                Preference p1 = (Preference) findPreference("business_registration_Name");
                Preference p2 = (Preference) findPreference("business_registration_Ceo");
                Preference p3 = (Preference) findPreference("business_registration_Address");

                p1.setEnabled(false);
                p2.setEnabled(false);
                p3.setEnabled(false);
            }
        } catch (Exception ex) {
        }
        // Uses the same key as mChkSalesPurchaseLowNotice, so both fields refer to the same
        // preference object.
        mCheckPrefBuy = (CheckBoxPreference) findPreference("sale_purchase_low_notice");
        mCheckPrefSale = (CheckBoxPreference) findPreference("sale_price_low_notice");

        // The low-price notices can be on only when the app enables them. Otherwise they are
        // unchecked and locked.
        if (!mMyApp.getLowBuyPriceNotice()) {
            mCheckPrefBuy.setChecked(false);
            mCheckPrefBuy.setEnabled(false);
        }

        if (!mMyApp.getLowSalePriceNotice()) {
            mCheckPrefSale.setChecked(false);
            mCheckPrefSale.setEnabled(false);
        }

        mCheckVoxPrintstockmove_boxqty = (CheckBoxPreference) findPreference("stockmove_boxqty");

        // X-PDA 전용 상하여백 / 폰트크기 옵션
        try {

            PreferenceScreen printSetting = (PreferenceScreen) findPreference("printSettingParent");
            PreferenceCategory category1 = (PreferenceCategory) findPreference("top_Bottom_EmptySpace");
            mTopEmpty = (ListPreference) findPreference("top_EmptySpace");
            mBottomEmpty = (ListPreference) findPreference("bottom_EmptySpace");

            PreferenceCategory category2 = (PreferenceCategory) findPreference("xpda_fontSize_Parent");
            mXPDAProdFontSize = (ListPreference) findPreference("xpda_print_fontSize");

            // This check uses the app's device name rather than Build.DEVICE. The margin options
            // appear only on that device, and the font-size option only for one corp ID there. On
            // other devices both categories are removed.
            if (mMyApp.getDeviceName().toLowerCase().contains("xpda")) {

                index = mTopEmpty.findIndexOfValue(mTopEmpty.getValue());
                CharSequence[] entriesTopEmpty = mTopEmpty.getEntries();
                mTopEmpty.setTitle("상단여백(" + entriesTopEmpty[index] + ")");
                mTopEmpty.setOnPreferenceChangeListener(mPrefChangeListener);

                index = mBottomEmpty.findIndexOfValue(mBottomEmpty.getValue());
                CharSequence[] entriesBottomEmpty = mBottomEmpty.getEntries();
                mBottomEmpty.setTitle("하단여백(" + entriesBottomEmpty[index] + ")");
                mBottomEmpty.setOnPreferenceChangeListener(mPrefChangeListener);

                if (mMyApp.getCorpID().equals("corp_gamma")) {
                    //XPDA 폰트 사이즈
                    index = mXPDAProdFontSize.findIndexOfValue(mXPDAProdFontSize.getValue());
                    CharSequence[] entriesFontSize = mXPDAProdFontSize.getEntries();
                    mXPDAProdFontSize.setTitle("인쇄폰트 크기(" + entriesFontSize[index] + ")");
                    mXPDAProdFontSize.setOnPreferenceChangeListener(mPrefChangeListener);

                } else {
                    printSetting.removePreference(category2);
                }

            } else {
                printSetting.removePreference(category1);
                printSetting.removePreference(category2);
            }

        } catch (Exception ex) {
        }

        //미수금 출력옵션
        try {
            // The print-type list is usable only while arrears printing is checked. Titles use the
            // same -1 rule as elsewhere, and the try skips this block on failure.
            mCheckBoxPreferenceMisu = (CheckBoxPreference) findPreference("receiptset_baln");
            mListPreferenceMisuType = (ListPreference) findPreference("print_misu_type");
            int idx = mListPreferenceMisuType.findIndexOfValue(mListPreferenceMisuType.getValue());
            CharSequence[] misuTypeList = mListPreferenceMisuType.getEntries();
            mListPreferenceMisuType.setTitle("미수금 출력방식 선택(" + misuTypeList[idx] + ")");
            mListPreferenceMisuType.setOnPreferenceChangeListener(mPrefChangeListener);

            if (!mCheckBoxPreferenceMisu.isChecked()) {
                mListPreferenceMisuType.setEnabled(false);
            }

            mCheckBoxPreferenceMisu.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (mCheckBoxPreferenceMisu.isChecked()) {
                        mListPreferenceMisuType.setEnabled(true);
                    } else {
                        mListPreferenceMisuType.setEnabled(false);
                    }
                    return false;
                }
            });

            // A preference holds one change listener, so this call replaces mPrefChangeListener
            // set above. Only the arrears-specific listener is active.
            mListPreferenceMisuType.setOnPreferenceChangeListener(mPrefChangeListenerMisuType);

        } catch (Exception ex) {
        }

        try {
            mPreBarcodeParent = (PreferenceScreen) findPreference("BarcodeParent");
            mCheckBoxQuick = (CheckBoxPreference) findPreference("scaner_autosaveProd_QuickMode");
            mCheckBoxQuickSound = (CheckBoxPreference) findPreference("scaner_autosaveProd_QuickMode_Sound");
            // The sound option is enabled at start only when quick auto-save is on.
            if (mCheckBoxQuick.isChecked()) mCheckBoxQuickSound.setEnabled(true);
            else mCheckBoxQuickSound.setEnabled(false);
            mCheckBoxQuick.setOnPreferenceChangeListener(mPrefChangeListenerQuickMode);
        } catch (Exception ex) {
        }

        //전표 합계금액 직접 입력 옵션
        try {
            // A stored value missing from this list gives idx -1. The resulting exception is
            // swallowed, so the title keeps the layout's text and no listener is attached.
            mListPreferenceSelectRecvSum = (ListPreference) findPreference("recv_input_amt_empty");
            int idx = mListPreferenceSelectRecvSum.findIndexOfValue(mListPreferenceSelectRecvSum.getValue());

            CharSequence[] entries_sum = mListPreferenceSelectRecvSum.getEntries();

            mListPreferenceSelectRecvSum.setTitle("전표 합계금액 직접 입력(" + entries_sum[idx] + ")");

            mListPreferenceSelectRecvSum.setOnPreferenceChangeListener(mPrefChangeListener);

        } catch (Exception ex) {
        }

    }

    /**
     * The HTML-format and recipient-address options follow the other-send checkbox. Returning true
     * consumes the click.
     */
    private Preference.OnPreferenceClickListener chkUseOtherSendClick = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference pref) {

            if (mPreOtherSendActivation.isChecked()) {
                mChkUseHtmlEmail.setEnabled(true);
                mTxtEmailToAddress1.setEnabled(true);
            } else {
                mChkUseHtmlEmail.setEnabled(false);
                mTxtEmailToAddress1.setEnabled(false);

            }

            return true;
        }
    };

    /**
     * Checks a printer choice against the running device before it is stored. The card-only
     * "swipe" value is always refused. Built-in printer values need the matching device and a
     * working printer. Device names containing pm500 or xpda refuse external printers. Other
     * devices accept "none" or a value matching a paired Bluetooth device name.
     */
    private Preference.OnPreferenceChangeListener printDeviceChanged = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {

            String str = newValue.toString().toLowerCase();

            if (str.equals("swipe")) {
                MJToast.Show(getApplicationContext(), "선택하신 장비는 카드 전용 단말기입니다.");
                return false;
            }

            int result = -1;
            // On Android 12 (API 31) and later, the Bluetooth connect permission is needed even
            // for the built-in printers. When denied, the app settings page opens and the change
            // is refused.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // 기기제어 권한 확인
                int pre_permission = ContextCompat.checkSelfPermission(Setting.this, Manifest.permission.BLUETOOTH_CONNECT);
                result = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && (pre_permission == PackageManager.PERMISSION_DENIED) ? -1 : 0;
                // 권한 설정이 되지 않았을 경우
                if (result == -1) {
                    MJToast.Show(getApplicationContext(), "근처기기 권한을 허용 해주시기 바랍니다.");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                    return false;
                }
            }

            if (str.equals("xpda") || str.equals("pm500") ) {
                // On devices whose name contains xpda-a, the choice is accepted only when the POS
                // printer SDK reports at least one printer. With none, the OK button closes the
                // whole settings screen.
                if (mMyApp.getDeviceName().toLowerCase().contains("xpda-a".toLowerCase())) {
                    try {
                        if (PosPrinter.getNumberOfPrinters() <= 0) {
                            result = -1;
                        } else {
                            result = 0;
                        }

                        if (result == -1) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
                            builder.setTitle(R.string.no_printer);
                            builder.setMessage(R.string.no_printer_summary);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            });
                            builder.show();

                            return false;
                        }
                        int index = mPrePrintDeviceList.findIndexOfValue(newValue.toString());
                        CharSequence[] entries = mPrePrintDeviceList.getEntries();

                        pref.setTitle("프린터 종류(" + entries[index] + ")");
                        return true;
                    } catch (Exception ex) {
                        return false;
                    }
                } else if (mMyApp.getDeviceName().toLowerCase().contains("pm500".toLowerCase())) {
                    if (str.toLowerCase().contains("pm500")) {

                        // On a pm500 device, only a pm500 value is accepted, and only when MyApp
                        // already holds a printer object.
                        if (((MyApp) getApplication()).getPrinter() == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);
                            builder.setTitle(R.string.no_printer);
                            builder.setMessage(R.string.no_printer_summary);
                            builder.setCancelable(false);
                            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            });
                            builder.show();

                            return false;

                        } else {
                            int index = mPrePrintDeviceList.findIndexOfValue(newValue.toString());
                            CharSequence[] entries = mPrePrintDeviceList.getEntries();
                            pref.setTitle("프린터 종류(" + entries[index] + ")");
                            return true;
                        }
                    } else {
                        MJToast.Show(getApplicationContext(), "현재 기기에서는 사용하실 수 없습니다.");
                        return false;
                    }
                } else {
                    MJToast.Show(getApplicationContext(), "현재 기기에서는 사용하실 수 없습니다.");
                    return false;
                }
            } else if (mMyApp.getDeviceName().toLowerCase().contains("pm500")) {
                MJToast.Show(getApplicationContext(), "현재 기기에서는 사용하실 수 없습니다.");
                return false;
            } else if (mMyApp.getDeviceName().toLowerCase().contains("xpda")) {
                MJToast.Show(getApplicationContext(), "현재 기기에서는 사용하실 수 없습니다.");
                return false;
            } else {
                int index = mPrePrintDeviceList.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mPrePrintDeviceList.getEntries();

                pref.setTitle("프린터 종류(" + entries[index] + ")");
                if (str.equals("none")) {
                    return true;
                }

                // getDefaultAdapter() returns null on hardware without Bluetooth, and the next
                // call then throws.
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                // If there are paired devices.
                if (pairedDevices.size() > 0) {
                    // Loop through paired devices.
                    for (BluetoothDevice bDev : pairedDevices) {
                        try {
                            // Paired device names are normalized to list values before comparing.
                            // "xpda" stays as it is, "sh2000" becomes "kis2000", anything
                            // containing "spp-r215" becomes "spp-r215", and anything containing
                            // "woosim" becomes "woosim". For spp-r215 the device's address
                            // (BluetoothDevice.toString() is its MAC) is also saved as
                            // bx_mac_address.
                            String deviceName = bDev.getName().toLowerCase();
                            if (deviceName.equals("xpda")) {
                                deviceName = "xpda";
                            } else if (deviceName.equals("sh2000")) {
                                deviceName = "kis2000";
                            } else if (deviceName.contains("spp-r215")) {
                                SharedPreferences.Editor editor = mSharePref.edit();
                                editor.putString("bx_mac_address", bDev.toString());
                                editor.commit();
                                deviceName = "spp-r215";
                            }

                            if (deviceName.toLowerCase().contains("woosim")) {
                                deviceName = "woosim";
                            }

                            // Accepted on the first paired device whose normalized name equals the
                            // lowercased choice. A device with a null name throws inside the
                            // per-device try and is skipped.
                            if (deviceName.equals(str)) {
                                return true;
                            }

                        } catch (Exception e) {

                        }
                    }
                }

                // No paired match: a dialog tells the user to pair the device first, and the value
                // is refused.
                showDialog(DIALOG_DEVICE_NOT_USE);
                return false;
            }
        }
    };

    /**
     * Validates a card terminal choice. "none" and "swipe" need no device. Built-in terminals need
     * a matching device name and clear bx_mac_address. Bluetooth terminals need a working adapter
     * and a paired device whose normalized name matches. Returning false leaves the old value
     * stored.
     */
    private Preference.OnPreferenceChangeListener cardDeviceChanged = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {
            String str = newValue.toString().toLowerCase();

            if (str.equals("none") || str.equals("swipe")) {
                int index = mPreCardDeviceList.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mPreCardDeviceList.getEntries();

                pref.setTitle("단말기 종류(" + entries[index] + ")");
                return true;
            }

            if (str.contains("xpda")) {

                if (mMyApp.getDeviceName().toLowerCase().contains("xpda-a".toLowerCase())) {
                    int index = mPreCardDeviceList.findIndexOfValue(newValue.toString());
                    CharSequence[] entries = mPreCardDeviceList.getEntries();
                    pref.setTitle("단말기 종류(" + entries[index] + ")");

                    // The built-in terminal is not reached through a paired address, so any saved
                    // Bluetooth address is cleared.
                    SharedPreferences.Editor editor = mSharePref.edit();
                    editor.putString("bx_mac_address", "");
                    editor.commit();

                    return true;
                } else {
                    MJToast.Show(getApplicationContext(), "현재 단말기에서 선택하실 수 없습니다.");
                }
                return false;
            }

            if (str.contains("pm500")) {

                if (mMyApp.getDeviceName().toLowerCase().contains("pm500".toLowerCase())) {
                    int index = mPreCardDeviceList.findIndexOfValue(newValue.toString());
                    CharSequence[] entries = mPreCardDeviceList.getEntries();
                    pref.setTitle("단말기 종류(" + entries[index] + ")");


                    SharedPreferences.Editor editor = mSharePref.edit();
                    editor.putString("bx_mac_address", "");
                    editor.commit();

                    return true;
                } else {
                    MJToast.Show(getApplicationContext(), "현재 단말기에서 선택하실 수 없습니다.");
                }
                return false;
            }

            // Refuses the choice when Bluetooth is missing or switched off. In the switched-off
            // case, isServiceable has also asked the user to turn it on.
            if (!isServiceable(str)) {
                return false;
            }

            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            // If there are paired devices.
            if (pairedDevices.size() > 0) {
                // Loop through paired devices.
                for (BluetoothDevice bDev : pairedDevices) {
                    // Null names count as empty and never match. sh2000 and spp-r215 devices have
                    // their address saved during the scan, even when they do not match the chosen
                    // value.
                    String deviceName = bDev.getName() == null ? "" : bDev.getName().toLowerCase();
                    if (deviceName.equals("sh2000")) {
                        SharedPreferences.Editor editor = mSharePref.edit();
                        editor.putString("bx_mac_address", bDev.toString());
                        editor.commit();
                        deviceName = "kis2000";
                    } else if (deviceName.contains("spp-r215")) {
                        SharedPreferences.Editor editor = mSharePref.edit();
                        editor.putString("bx_mac_address", bDev.toString());
                        editor.commit();
                        deviceName = "spp-r215";
                    }

                    if (deviceName.equals(str)) {
                        int index = mPreCardDeviceList.findIndexOfValue(newValue.toString());
                        CharSequence[] entries = mPreCardDeviceList.getEntries();
                        pref.setTitle("단말기 종류(" + entries[index] + ")");
                        return true;
                    }
                }
            }

            showDialog(DIALOG_DEVICE_NOT_USE);
            return false;
        }
    };
    /**
     * Switches scanner type. Built-in scanners are set up at once for the matching device.
     * Choosing any other type first closes the built-in scanner and disables the pm500 trigger.
     * "PM3" is not stored here: it opens a device picker, and onActivityResult writes both the
     * address and the value.
     */
    private Preference.OnPreferenceChangeListener barcodeDeviceChanged = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {
            String str = newValue.toString().toLowerCase();

            if (str.equals("xpda")) {

                if (mMyApp.getDeviceName().toLowerCase().contains("xpda-a".toLowerCase())) {

                    mMyApp.InitXPDAScanner(Setting.this);

                    int index = mPreBarcodeList.findIndexOfValue(newValue.toString());
                    CharSequence[] entries = mPreBarcodeList.getEntries();
                    pref.setTitle("바코드 스캐너 종류 (" + entries[index] + ")");

                    return true;
                } else {
                    MJToast.Show(getApplicationContext(), "현재 기기에서는 사용하실 수 없습니다.");
                    return false;
                }
            }

            if (str.equals("pm500")) {
                if (mMyApp.getDeviceName().toLowerCase().contains("pm500")) {
                    // The broadcast turns the device's hardware scan trigger on (1); the later
                    // branch turns it off (0).
                    Intent start = new Intent("device.common.ENABLED_TRIGGER");
                    start.putExtra("EXTRA_ENABLED_TRIGGER", 1);
                    sendBroadcast(start);

                    int index = mPreBarcodeList.findIndexOfValue(newValue.toString());
                    CharSequence[] entries = mPreBarcodeList.getEntries();
                    pref.setTitle("바코드 스캐너 종류 (" + entries[index] + ")");

                    return true;
                } else {
                    MJToast.Show(getApplicationContext(), "현재 기기에서는 사용하실 수 없습니다.");
                    return false;
                }
            }

            try {
                // Close failures are ignored, so switching away cannot fail here.
                if (MyApp.mXPDAScanner != null) MyApp.mXPDAScanner.close();
            } catch (Exception ex) {
            }

            if (mMyApp.getDeviceName().toLowerCase().contains("pm500")) {
                Intent start = new Intent("device.common.ENABLED_TRIGGER");
                start.putExtra("EXTRA_ENABLED_TRIGGER", 0);
                sendBroadcast(start);
            }

            if (pref.getKey().equals("scaner_kind")) {
                int index = mPreBarcodeList.findIndexOfValue(newValue.toString());
                CharSequence[] entries = mPreBarcodeList.getEntries();
                pref.setTitle("바코드 스캐너 종류 (" + entries[index] + ")");
            }

            if (str.equals("none")) {
                return true;
            }

            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBluetoothAdapter == null) {

                MJToast.Show(getApplicationContext(), "블루투스를 지원하지 않습니다.\n확인 후 사용해 주십시오..");

                return false;
            }
            // 현재 선택이 PM3이면
            if (newValue.toString().equals("PM3")) {
                Intent serverIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
                serverIntent.putExtra("call_type", 1);
                startActivityForResult(serverIntent, REQUEST_BARCODE_DEVICE_SELECT);
                return false;
            } else {
                return true;
            }

        }
    };
    /**
     * Keeps each delay title in step with the new value. It handles both delay lists and always
     * accepts.
     */
    private Preference.OnPreferenceChangeListener delayChanged = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {
            if (pref.getKey().equals("receiptset_print_delay2")) {
                pref.setTitle("영수증 출력 지연시간 (" + newValue.toString() + "초)");
            } else if (pref.getKey().equals("receiptset_print_delay")) {
                pref.setTitle("카드 결제 영수증 출력 지연시간 (" + newValue.toString() + "초)");
            }
            return true;
        }
    };
    private Preference.OnPreferenceClickListener clickOfficeInfoReset = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference pf) {
            // The key check means the dialog opens only for the office-info reset entry.
            if (pf.getKey().equals("dis_office_info_reset")) {
                showDialog(DIALOG_CARD_OFFICE_INFO_RESET);
            }
            return false;
        }
    };
    private Preference.OnPreferenceClickListener clickUseElectronicSign = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference pf) {
            // Checking the box asks for confirmation, and Cancel there unchecks it again.
            // Unchecking needs no dialog.
            if (mChkPreElectronicSign.isChecked()) {
                showDialog(DIALOG_USE_ELECTRONIC_SIGN);
            }
            return true;
        }
    };
    /**
     * Summaries show the new value in uppercase (default locale). Only the phone key substitutes a
     * notice when the value is empty; other keys show the empty string.
     */
    private Preference.OnPreferenceChangeListener offTelChanged = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference pref, Object newValue) {
            String sNew = newValue.toString().toUpperCase(Locale.getDefault());
            pref.setSummary((!TextUtils.isEmpty(sNew) || !pref.getKey().equals("business_registration_Tel")) ? sNew : "사업자 연락처가 지정되지 않았습니다.\n카드밴사 등록 후 사업자 정보를 재설정하거나 직접 입력해주십시오.");
            return true;
        }
    };

    /**
     * Opens the form chooser. onResume refreshes this title from receiptset_index when the user
     * comes back.
     */
    private Preference.OnPreferenceClickListener clickReceiptEasySettingsStyle = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference pf) {
            Intent serverIntent = new Intent(Setting.this, ReceiptEasySettingsStyle.class);
            //---open the activity using the Intent---
            startActivity(serverIntent);

            return false;
        }
    };

    private Preference.OnPreferenceClickListener clickReceiptEasySettingsInput = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference pf) {
            Intent serverIntent = new Intent(Setting.this, ReceiptEasySettingsInput.class);
            //---open the activity using the Intent---
            startActivity(serverIntent);

            return false;
        }
    };

    /**
     * Same dependency as at start-up: sales return is available only with negative separation.
     */
    private Preference.OnPreferenceClickListener clickSeparateMinus = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference pf) {
            if (mChkSeparateMinus.isChecked()) {
                mChkSalesReturn.setEnabled(true);
            } else {
                mChkSalesReturn.setEnabled(false);
                mChkSalesReturn.setChecked(false);

            }
            return false;
        }
    };
    /**
     * Reads the card_device_auth_result extra from the intent that opened this screen. No extra
     * shows an error. "0" or "1" enable user registration and lock the payment method and terminal
     * screen. "2" means the user is registered, and setAuthUser fills in the terminal state. Any
     * other code shows a failure dialog.
     */
    private void initCardDeviceStatus() {
        String resultCode = this.getIntent().getStringExtra("card_device_auth_result");
        if (resultCode == null) {
            showDialog(DIALOG_CARD_REG_ERROR);
        } else {
            if (resultCode.equals("0") || resultCode.equals("1")) {
                mPreCardDeviceUserRegist.setEnabled(true);
                mPreCardDeviceUserRegist.setSummary("정품 사용자 등록을 해주십시오.");
                mPaymentMethod.setEnabled(false);
                mPreVanSetting.setEnabled(false);
            } else if (resultCode.equals("2")) {
                setAuthUser();
            } else {
                showDialog(DIALOG_CARD_REG_FAILED);
            }
        }
    }

    /**
     * Sets the registered-user defaults: registration done, terminal registration available,
     * office reset locked. A stored non-empty terminal ID then enables terminal use, shows the ID
     * and business number, allows office reset except on xpda hardware, and fills in the business
     * summaries.
     */
    private void setAuthUser() {
        mPreCardDeviceUserRegist.setEnabled(false);
        mPreCardDeviceUserRegist.setSummary("정품등록이 완료되었습니다.");
        mPreCardDeviceIdRegist.setEnabled(true);
        mPreCardDeviceIdRegist.setSummary("단말기 등록을 합니다.");
        mPreOfficeInfoReset.setEnabled(false);
        mPreOfficeInfoReset.setSummary("단말기 등록 후 시도해주십시오.");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String regedDeviceId = prefs.getString("card_device_id", "");
        if (!regedDeviceId.equals("")) {
            setEnablePreferenceCardDeviceUse();
            Preference deviceId = findPreference("disp_card_device_id");
            deviceId.setSummary(regedDeviceId);
            Preference officeSn = findPreference("disp_office_sn");
            officeSn.setSummary(prefs.getString("business_registration_number", ""));

            if (Build.DEVICE.toLowerCase().contains("xpda")) {
                mPreOfficeInfoReset.setEnabled(false);
            } else {
                mPreOfficeInfoReset.setEnabled(true);
            }

            mPreOfficeInfoReset.setSummary("서버에서 사업자 정보를 불러와 다시 설정합니다.");
            displayOffInfo();
        }
    }

    /**
     * The registration entry becomes a reset action once an ID exists. The dependent options are
     * enabled only if terminal use was already checked.
     */
    private void setEnablePreferenceCardDeviceUse() {
        mPreCardDeviceUse.setEnabled(true);
        mPreCardDeviceUse.setSummary("단말기 사용을 설정합니다.");
        mPreCardDeviceIdRegist.setTitle("초기화");
        mPreCardDeviceIdRegist.setSummary("단말기 정보를 초기화합니다.");
        if (mPreCardDeviceUse.isChecked()) {
            useCardDevice(true);
        }
    }

    /**
     * Enables or disables together the options that only make sense with a terminal: use-only
     * mode, terminal type and other-send.
     */
    private void useCardDevice(boolean isEnable) {
        mPreCardDeviceUseOnly.setEnabled(isEnable);
        mPreCardDeviceList.setEnabled(isEnable);
        mPreOtherSendActivation.setEnabled(isEnable);
    }

    private void receiptSettingReset() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("receiptset_title", "영 수 증");
        editor.putBoolean("receiptset_supplierinfo", true);
        editor.putBoolean("receiptset_custinfo", true);
        editor.putBoolean("receiptset_recv", true);
        editor.putBoolean("receiptset_baln", true);
        editor.putBoolean("receiptset_sign", true);
        editor.putBoolean("receiptset_barcode", true);
        editor.putBoolean("receiptset_code2", false);
        editor.putBoolean("receiptset_product_barcode", false);
        editor.putBoolean("receiptset_qnt", false);
        editor.putBoolean("receiptset_separate_taxation", false);
        editor.putBoolean("receiptset_supplyprice_taxation", true);
        editor.putBoolean("receiptset_dc", true);

        editor.putString("receiptset_memo1", "");
        editor.putString("receiptset_memo2", "");
        editor.putString("receiptset_memo3", "");
        editor.putString("receiptset_memo4", "");
        editor.putString("receiptset_memo5", "");
        editor.putString("receiptset_memo6", "");
        editor.putString("receiptset_memo7", "");
        editor.putString("receiptset_memo8", "");
        editor.putString("receiptset_memo9", "");
        editor.putString("receiptset_pages", "1");

        editor.putString("receiptset_line1_head", "상품명(규격)               단가");
        editor.putString("receiptset_line1_f1", "seq");
        editor.putString("receiptset_line1_f1_size", "2");
        editor.putString("receiptset_line1_f2", "pnamepnorm");
        editor.putString("receiptset_line1_f2_size", "19");
        editor.putString("receiptset_line1_f3", "price");
        editor.putString("receiptset_line1_f3_size", "9");
        editor.putString("receiptset_line1_f4", "none");
        editor.putString("receiptset_line1_f4_size", "0");

        editor.putString("receiptset_line2_head", "바코드           수량      금액");
        editor.putString("receiptset_line2_f1", "pce_bcode1");
        editor.putString("receiptset_line2_f1_size", "13");
        editor.putString("receiptset_line2_f2", "qnt");
        editor.putString("receiptset_line2_f2_size", "7");
        editor.putString("receiptset_line2_f3", "total");
        editor.putString("receiptset_line2_f3_size", "10");
        editor.putString("receiptset_line2_f4", "none");
        editor.putString("receiptset_line2_f4_size", "0");

        editor.putString("receiptset_line3_head", "");
        editor.putString("receiptset_line3_f1", "none");
        editor.putString("receiptset_line3_f1_size", "0");
        editor.putString("receiptset_line3_f2", "none");
        editor.putString("receiptset_line3_f2_size", "0");
        editor.putString("receiptset_line3_f3", "none");
        editor.putString("receiptset_line3_f3_size", "0");
        editor.putString("receiptset_line3_f4", "none");
        editor.putString("receiptset_line3_f4_size", "0");
        editor.putBoolean("receiptset_sort_pname", false);

        editor.putBoolean("receiptset_separate_minus", false);

        editor.putInt("receiptset_index", 0);
        editor.putString("receiptset_note1", "");
        editor.putString("receiptset_note2", "");
        editor.putString("receiptset_note3", "");

        editor.putBoolean("receiptset_print_font_size1", true);
        editor.putBoolean("receiptset_print_font_size2", false);
        editor.putBoolean("receiptset_print_font_size3", false);
        editor.putBoolean("receiptset_sales_return", false);

        editor.commit();
        MyApp.requestBackup(getApplicationContext());
    }

    /**
     * Every dialog shares a non-cancelable builder with a common title, so only its buttons can
     * close it. An id without a case still yields a dialog that has a title but no message or
     * buttons.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false).setTitle("알림");

        switch (id) {
            case DIALOG_JEGO_DEMO_USER:
                builder.setMessage(
                        "천년경영3S 정품 사용자가 아닙니다.\n\n"
                                + "장치ID: "
                                + mMyApp.getDeviceUuID()
                                + "\n등록문의 : 02-555-0100"
                                + "\n문의 시 카드 단말기 사용요청도" +
                                "\n함께 해주십시오.\n\n" + "지금 바로 등록하시겠습니까?")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Result code 85 is for the caller, which decides what
                                // registration step follows.
                                setResult(85);
                                finish();
                            }
                        }).setNegativeButton("취소", null);
                break;
            case DIALOG_DEVICE_UNSUPPORTED:
                builder.setMessage("사용하고 계신 안드로이드 단말기에서는\n"
                        + "선택하신 카드 단말기를 사용하실 수가 없습니다.\n" + "문의 : 02-555-0100")
                        .setPositiveButton("닫기", null);
                break;
            case DIALOG_RECEIPT_SET_RESET:
                builder.setMessage(
                        "영수증 양식 관련 설정을 초기화 하시겠습니까?\n" + "초기화 후 이전 설정으로 되돌릴 수 없습니다.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The committed values do not appear in the preference views already on
                        // screen, so the activity finishes and starts again with the same intent
                        // to rebuild them.
                        receiptSettingReset();
                        finish();
                        startActivity(getIntent());
                    }
                }).setNegativeButton("취소", null);
                break;
            case DIALOG_CARD_REG_ERROR:
                builder.setMessage("정품인증 확인중 오류가 발생하였습니다.")
                        .setPositiveButton("확인", null);
                break;
            case DIALOG_CARD_REG_FAILED:
                builder.setMessage("정품인증에 실패했습니다.").setPositiveButton("확인",
                        null);
                break;
            case DIALOG_CARD_USE_CANCEL:
                builder.setMessage("카드 단말기 사용을 취소하시겠습니까?")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Confirming the cancel disables the dependent options; the
                                // checkbox is already unchecked by the click.
                                useCardDevice(false);
                            }
                        }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mPreCardDeviceUse.setChecked(true);
                        useCardDevice(true);
                    }
                });
                break;
            case DIALOG_CARD_USE_ONLY:
                // OK keeps use-only mode checked; Cancel unchecks it.
                builder.setMessage("카드 결제시 내부 / 외부를 묻지 않고\n" + "내부(단말기) 결제로 고정됩니다.\n" + "계속하시겠습니까?").setPositiveButton("확인", null).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPreCardDeviceUseOnly.setChecked(false);
                    }
                });
                break;
            case DIALOG_CARD_DEVICE_REG:
                builder.setMessage("카드 단말기를 사용하시겠습니까?\n" + "사용을 위해서 정품 등록이 필요합니다.\n계속하시면 '확인'을 눌러주십시오.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Result code 88 asks the caller to run user registration.
                                setResult(88);
                                finish();
                            }
                        }).setNegativeButton("취소", null);
                break;
            case DIALOG_CARD_DEVICE_RESET:
                builder.setMessage(
                        "단말기 번호를 등록합니다.\n\n"
                                + "현재 입력되어 있다면 '초기화'됩니다.\n"
                                + "경고!!! '초기화' 후에\n"
                                + "이전 정보로 되돌릴 수 없습니다.\n\n"
                                + "등록하시려면 '확인'해주십시오.").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Terminal use is switched off before the ID is wiped, so it cannot stay
                        // on without a registered terminal.
                        if (mPreCardDeviceUse.isChecked()) {
                            mPreCardDeviceUse.setChecked(false);
                        }
                        startCardDeviceIdRegistAct();
                    }
                }).setNegativeButton("취소", null);
                break;
            case DIALOG_DEVICE_NOT_USE:
                // The button has no listener, so it only closes the dialog; pairing is done in the
                // system Bluetooth settings.
                builder.setMessage("선택하신 기기를 사용할 수 없습니다.\n" + "안드로이드 블루투스 설정에서\n" + "기기 추가 후에 시도해주십시오.").setPositiveButton("검색", null);
                break;

            case DIALOG_USE_ELECTRONIC_SIGN: {
                builder.setMessage("매출 영수증 발급 시 전자서명을 사용하시겠습니까?")
                        .setPositiveButton("확인", null)
                        .setNegativeButton("취소", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mChkPreElectronicSign.setChecked(false);
                            }
                        });

                break;
            }
            case DIALOG_CARD_OFFICE_INFO_RESET: {
                builder.setMessage("카드밴사에 등록된 최신 사업자 정보를\n"
                        + "가져와서 다시 설정합니다.\n\n"
                        + "최근 카드밴사에 업데이트 내역이 있다면\n"
                        + "반드시 실행해주십시오.")
                        .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                new TaskOfficeInfoReset().execute();
                            }
                        })
                        .setNegativeButton("취소", null);
                break;
            }
        }
        return builder.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result ends handling for every request code. So the Bluetooth branch below
        // only sees RESULT_OK or a custom code.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                return;
        }
        switch (requestCode) {
            case REQUEST_CARD_DEVICE_ID_REGIST: {
                // Restarts this screen with the same intent, so setAuthUser and initActivity read
                // the new terminal ID.
                this.finish();
                this.startActivity(this.getIntent());
                break;
            }
            case REQUEST_ENABLE_BT: {
                if (resultCode == Activity.RESULT_OK) {
                    MJToast.Show(getApplicationContext(), "블루투스 장치에 연결되었습니다.\n사용 장치를 선택해주십시오.");
                } else {
                    MJToast.Show(getApplicationContext(), "블루투스 장치에 연결할 수 없습니다.");
                }
                break;
            }
            case REQUEST_BARCODE_DEVICE_SELECT: {
                //블루투스 PM3 선택 Intent
                if (resultCode != RESULT_OK) return;
                Bundle extras = data.getExtras();
                String address = extras.getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                if (TextUtils.isEmpty(address)) {
                    MJToast.Show(getApplicationContext(), "선택된 장비가 없습니다.\n다시 선택해주십시오.");
                    break;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("pm3_device_address", address);
                editor.putString("scaner_kind", "PM3");
                editor.commit();

                break;
            }
        }
    }

    /**
     * Clears the stored terminal ID and business number before registration opens. The
     * registration screen therefore starts empty, and its result restarts this activity.
     */
    private void startCardDeviceIdRegistAct() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("card_device_id", "");
        editor.putString("business_registration_number", "");
        editor.commit();

        Intent serverIntent = new Intent(this, CardDeviceIdRegistAct.class);
        startActivityForResult(serverIntent, REQUEST_CARD_DEVICE_ID_REGIST);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String empCode = mMyApp.getEmpCode();

        // An empty employee code means no one is signed in, so the screen closes. The rest of this
        // method still runs for this call.
        if ((empCode == null) || (TextUtils.isEmpty(empCode))) {
            finish();
        }

        // Refreshes the style title, since the style chooser may have changed receiptset_index
        // while this screen was in the background.
        switch (mSharePref.getInt("receiptset_index", 0)) {
            case 0: {
                mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장)");
                break;
            }
            case 1: {
                mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식1 (2줄)");
                break;
            }
            case 2: {
                mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식2 (2줄)");
                break;
            }
            case 3: {
                mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 양식3 (3줄)");
                break;
            }
            case 4: {
                mPreReceiptEasySettingsStyle.setTitle("양식 선택 (권장) - 박스 양식 (2줄)");
                break;
            }

            default:
                break;
        }

        // Registered here and removed in onPause, so uploads and backups follow only changes made
        // while the screen is visible.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Each stored change starts its own upload of the whole preference set when server saving is
     * on, so a reset that writes many keys starts many uploads. During an import the upload is
     * skipped, but a backup is still requested for every change.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (!bImportSettings) {
            //설정값 변경시 설정값 서버 저장 시작
            if (mMyApp.isSettingsServerSave()) {
                new SettingsInsUpdate().execute();
            }
        }
        //설정값 변경 시 백업 요청
        MyApp.requestBackup(this);
    }

    /**
     * Three checks in order: Bluetooth hardware, an old-version limit for one printer type, and
     * whether Bluetooth is switched on. When it is off, the system enable prompt opens and false
     * is returned; the user must choose again after turning it on. It also leaves
     * mBluetoothAdapter set for the caller.
     */
    private boolean isServiceable(String printerType) {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            MJToast.Show(getApplicationContext(), "블루투스를 지원하지 않습니다.\n확인 후 사용해 주십시오..");
            return false;
        }

        if ((printerType.equals("WOOSIM")) && (android.os.Build.VERSION.SDK_INT <= 8)) {
            showDialog(DIALOG_DEVICE_UNSUPPORTED);
            return false;
        }

        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the stored business name, representative, phone and address as summaries, or a notice
     * when a value is empty. The phone entry can be edited except on xpda hardware, and its edits
     * go through offTelChanged.
     */
    private void displayOffInfo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Preference officeName = findPreference("business_registration_Name");
        String nameOffice = prefs.getString("business_registration_Name", "");
        officeName.setSummary(TextUtils.isEmpty(nameOffice) ? "사업자명이 지정되지 않았습니다.\n카드밴사 등록 후 사업자 정보를 재설정 해주십시오." : nameOffice);

        Preference officeCeoName = findPreference("business_registration_Ceo");
        String ceoNameOffice = prefs.getString("business_registration_Ceo", "");
        officeCeoName.setSummary(TextUtils.isEmpty(ceoNameOffice) ? "사업자 대표가 지정되지 않았습니다.\n카드밴사 등록 후 사업자 정보를 재설정 해주십시오." : ceoNameOffice);

        EditTextPreference officeTel = (EditTextPreference) findPreference("business_registration_Tel");

        if (Build.DEVICE.toLowerCase().contains("xpda")) {
            officeTel.setEnabled(false);
        } else {
            officeTel.setEnabled(true);
        }

        officeTel.setOnPreferenceChangeListener(offTelChanged);
        String telOffice = prefs.getString("business_registration_Tel", "");
        officeTel.setSummary(TextUtils.isEmpty(telOffice) ? "사업자 연락처가 지정되지 않았습니다.\nCS프로그램 사업자 정보를 재설정하거나 직접 입력해주십시오." : telOffice);

        Preference officeAddr = findPreference("business_registration_Address");
        String addrOffice = prefs.getString("business_registration_Address", "");
        officeAddr.setSummary(TextUtils.isEmpty(addrOffice) ? "사업자 주소가 지정되지 않았습니다.\n카드밴사 등록 후 사업자 정보를 재설정 해주십시오." : addrOffice);
    }

    /**
     * Asks for the business details registered for the terminal. When the reply's status is
     * successful, it stores name, representative, address and the app's office phone, then redraws
     * the summaries. The progress dialog is not cancelable and is dismissed in onPostExecute
     * whatever the result.
     */
    private class TaskOfficeInfoReset extends AsyncTask<Void, Void, Boolean> {
        private SharedPreferences mPreferences;

        private String mCardDeviceID;
        private String mBusinessRegistrationNumber;

        private String mBusinessRegistrationName;
        private String mBusinessRegistrationCeo;
        private String mBusinessRegistrationAddr;

        /**
         * Only a value of 1 suppresses the mismatch toast. Nothing shown here assigns it, so it
         * keeps its default 0.
         */
        private int mErrNum;

        private ProgressDialog mProgressDialog;
        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(Setting.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setTitle("조회중");
            mProgressDialog.setMessage("카드밴사에 등록된 사업자 정보를 불러오는 중입니다.\n잠시만 기다려 주십시오.");
            mProgressDialog.show();

            // The terminal ID and business number are read on the main thread before the
            // background step starts.
            mPreferences = PreferenceManager.getDefaultSharedPreferences(Setting.this);
            mCardDeviceID = mPreferences.getString("card_device_id", "");
            mBusinessRegistrationNumber = mPreferences.getString("business_registration_number", "");

        }

        @Override
        protected Boolean doInBackground(Void... params) {
                // 조회 결과가 비어 있으므로 항상 실패로 처리된다
                Hashtable<String, String> response = new Hashtable<>();
                String[] keys = response.keySet().toArray(new String[0]);
                return parsingResultString(keys, response);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            mProgressDialog.dismiss();
            // On success, all four business fields and the business_registration_set2 flag are
            // committed together. displayOffInfo then redraws the summaries from the new values.
            if (!result) {
                if (mErrNum != 1) {
                    MJToast.Show(getApplicationContext(), "단말기 번호와 사업자 번호가 일치하지 않습니다.\n다시 입력해주십시오.");
                }
            } else {
                SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString("business_registration_Name", mBusinessRegistrationName);
                editor.putString("business_registration_Ceo", mBusinessRegistrationCeo);
                editor.putString("business_registration_Address", mBusinessRegistrationAddr);
                editor.putString("business_registration_Tel", mMyApp.getOfcTel());
                editor.putBoolean("business_registration_set2", true);
                editor.commit();
                displayOffInfo();
            }
        }

        /**
         * Walks the reply's keys in any order. The result is true only if the Status key is
         * present and its trimmed value is "O". FranchiseAddress, FranchiseID and Representative
         * fill the address, name and representative fields. Other keys are ignored, and an empty
         * key array returns false.
         */
        private boolean parsingResultString(String[] keys, Hashtable<String, String> response) {
            boolean result = false;
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equals("Status")) {
                    {
                        String data_return = response.get(keys[i]).trim();
                        if (data_return.equals("O")) result = true;
                    }
                } else if (keys[i].equals("FranchiseAddress")) {
                    mBusinessRegistrationAddr = response.get(keys[i]).trim();
                } else if (keys[i].equals("FranchiseID")) {
                    mBusinessRegistrationName = response.get(keys[i]).trim();
                } else if (keys[i].equals("Representative")) {
                    mBusinessRegistrationCeo = response.get(keys[i]).trim();
                }
            }
            return result;
        }
    }
}
