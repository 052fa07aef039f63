/*
 * Shows four preset receipt line layouts in a spinner, previews the chosen preset's header texts
 * in three TextViews, and on confirmation writes that whole layout into the default
 * SharedPreferences. initAct loads the stored headers and restores the last preset index. The
 * spinner listener only changes the preview. The save button opens a confirmation dialog whose
 * positive button calls saveSettings, which overwrites every key of all three lines, stores the
 * index, commits and requests a backup. onResume re-initialises the scanner that matches the
 * device and closes the screen when no employee code is set.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class ReceiptEasySettingsStyle extends Jego3SAppCompatActivity {

    /**
     * Read only in onResume, for the scanner kind; mPrefer holds the receipt keys, and both point
     * at the same default preferences file.
     */
    private SharedPreferences mSharePref;

    private SharedPreferences mPrefer;
    private Spinner mSpinEasy;
    private TextView mTxtHeader1;
    private TextView mTxtHeader2;
    private TextView mTxtHeader3;

    /**
     * Dialog id passed to showDialog and matched again in onCreateDialog.
     */
    private final int DIALOG_SAVE = 0;

    private String mScannerKind = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_easy_settings_style);

        initAct();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs after onCreate, so initAct has already built the screen before the scanner and
        // login checks below.
        MyApp myapp = (MyApp) getApplication();

        mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mScannerKind = mSharePref.getString("scaner_kind","none");
        // Only the scanner whose kind matches the device name is initialised; any other device or
        // kind skips initialisation.
        if (myapp.isUseScanner()) {
            if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
                if (myapp.getScannerKind().equals("XPDA")) {
                    MyApp.mXPDAScanner.InitObject();
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
                if (myapp.getScannerKind().equals("PM500")) {
                    PM500ScannerUtill.InitObject();
                }
            } else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
                if (myapp.getScannerKind().equals("PM90")) {
                    PM90ScannerUtill.InitObject();
                }
            }
        }

        // Without an employee code the screen is closed, even though initAct has already filled
        // it.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    void initAct(){
        setTitle(getTitle() + " - 거래내역 간편설정(양식)");

        // Holds the receiptset_* keys that are read here and written by saveSettings.
        mPrefer = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mTxtHeader1 = (TextView) this.findViewById(R.id.txt_header_1);
        mTxtHeader2 = (TextView) this.findViewById(R.id.txt_header_2);
        mTxtHeader3 = (TextView) this.findViewById(R.id.txt_header_3);

        mSpinEasy = (Spinner) this.findViewById(R.id.spin_receipt_set_easy);

        // Shows the stored headers before the spinner is restored, so the preview starts from what
        // is saved rather than from a preset.
        displayReceiptHeader();

        // Restores the last saved preset; the default 0 is the "no preset" entry, which
        // saveSettings refuses to store.
        mSpinEasy.setSelection(mPrefer.getInt("receiptset_index", 0));
        mSpinEasy.setOnItemSelectedListener(mSpinSelectedListener);
    }

    /**
     * A stored header that is empty hides its TextView (GONE) instead of showing blank text. This
     * method never sets VISIBLE again; only the spinner listener does that.
     */
    private void displayReceiptHeader(){
        // 거래명세서 Line1 헤더내용 및 사용여부를 설정합니다.

        String vTxt = mPrefer.getString("receiptset_line1_head", "");
        if (!vTxt.equals("")) {
            mTxtHeader1.setText(vTxt);
        } else {
            mTxtHeader1.setVisibility(View.GONE);
        }

        // 거래명세서 Line2 헤더내용 및 사용여부를 설정합니다.
        vTxt = mPrefer.getString("receiptset_line2_head", "");
        if (!vTxt.equals("")) {
            mTxtHeader2.setText(vTxt);
        } else {
            mTxtHeader2.setVisibility(View.GONE);
        }

        // 거래명세서 Line3 헤더내용 및 사용여부를 설정합니다.
        vTxt = mPrefer.getString("receiptset_line3_head", "");
        if (!vTxt.equals("")) {
            mTxtHeader3.setText(vTxt);
        } else {
            mTxtHeader3.setVisibility(View.GONE);
        }
    }

    /**
     * Click handler keyed by view id; only the save button is handled.
     */
    public void onButtonClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // Position 0 means no preset is chosen, so no dialog opens and nothing is saved.
                if (mSpinEasy.getSelectedItemPosition() > 0) {
                    showDialog(DIALOG_SAVE);
                }
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Not cancelable, so the dialog closes only through its two buttons; the cancel button has
        // no listener and just dismisses it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false).setTitle("알림");
        if (id == DIALOG_SAVE) {

            // The message warns that the layouts from direct input and advanced settings will be
            // replaced, because saveSettings overwrites the same keys.
            builder.setMessage("선택하신 양식으로 설정하시겠습니까?\n\n주의! 직접 입력과 고급 설정의 양식이 현재 설정의 양식으로 대체됩니다.")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveSettings();
                        }
                    })
                    .setNegativeButton("취소", null);

        }
        return builder.create();
    }


    /**
     * Reads the spinner position when the user confirms, not when the dialog was opened. Each case
     * writes every key of all three lines (use flag, head, and four field/size pairs), so no value
     * from an earlier layout survives.
     */
    private void saveSettings(){
        SharedPreferences.Editor editor = mPrefer.edit();

        // Sizes are stored as strings. Unused field slots get "none" with size "0", and a disabled
        // line also gets an empty head.
        switch (mSpinEasy.getSelectedItemPosition()){
            case 0:
                // nothing selected, nothing saved
                return;
            case 1:
                editor.putBoolean("receiptset_line1_use", true);
                editor.putString("receiptset_line1_head", "상품명(규격)               단가");
                editor.putString("receiptset_line1_f1", "seq");
                editor.putString("receiptset_line1_f1_size", "2");
                editor.putString("receiptset_line1_f2", "pnamepnorm");
                editor.putString("receiptset_line1_f2_size", "18");
                editor.putString("receiptset_line1_f3", "price");
                editor.putString("receiptset_line1_f3_size", "10");
                editor.putString("receiptset_line1_f4", "none");
                editor.putString("receiptset_line1_f4_size", "0");

                editor.putBoolean("receiptset_line2_use", true);
                editor.putString("receiptset_line2_head", "바코드           수량      금액 ");
                editor.putString("receiptset_line2_f1", "pce_bcode1");
                editor.putString("receiptset_line2_f1_size", "15");
                editor.putString("receiptset_line2_f2", "qnt");
                editor.putString("receiptset_line2_f2_size", "5");
                editor.putString("receiptset_line2_f3", "total");
                editor.putString("receiptset_line2_f3_size", "10");
                editor.putString("receiptset_line2_f4", "none");
                editor.putString("receiptset_line2_f4_size", "0");

                editor.putBoolean("receiptset_line3_use", false);
                editor.putString("receiptset_line3_head", "");
                editor.putString("receiptset_line3_f1", "none");
                editor.putString("receiptset_line3_f1_size", "0");
                editor.putString("receiptset_line3_f2", "none");
                editor.putString("receiptset_line3_f2_size", "0");
                editor.putString("receiptset_line3_f3", "none");
                editor.putString("receiptset_line3_f3_size", "0");
                editor.putString("receiptset_line3_f4", "none");
                editor.putString("receiptset_line3_f4_size", "0");
                break;
            case 2:
                editor.putBoolean("receiptset_line1_use", true);
                editor.putString("receiptset_line1_head", " 상품명          수량      단가 ");
                editor.putString("receiptset_line1_f1", "pname");
                editor.putString("receiptset_line1_f1_size", "15");
                editor.putString("receiptset_line1_f2", "qnt");
                editor.putString("receiptset_line1_f2_size", "5");
                editor.putString("receiptset_line1_f3", "price");
                editor.putString("receiptset_line1_f3_size", "10");
                editor.putString("receiptset_line1_f4", "none");
                editor.putString("receiptset_line1_f4_size", "0");

                editor.putBoolean("receiptset_line2_use", true);
                editor.putString("receiptset_line2_head", " 바코드                    금액 ");
                editor.putString("receiptset_line2_f1", "pce_bcode1");
                editor.putString("receiptset_line2_f1_size", "21");
                editor.putString("receiptset_line2_f2", "total");
                editor.putString("receiptset_line2_f2_size", "10");
                editor.putString("receiptset_line2_f3", "none");
                editor.putString("receiptset_line2_f3_size", "0");
                editor.putString("receiptset_line2_f4", "none");
                editor.putString("receiptset_line2_f4_size", "0");

                editor.putBoolean("receiptset_line3_use", false);
                editor.putString("receiptset_line3_head", "");
                editor.putString("receiptset_line3_f1", "none");
                editor.putString("receiptset_line3_f1_size", "0");
                editor.putString("receiptset_line3_f2", "none");
                editor.putString("receiptset_line3_f2_size", "0");
                editor.putString("receiptset_line3_f3", "none");
                editor.putString("receiptset_line3_f3_size", "0");
                editor.putString("receiptset_line3_f4", "none");
                editor.putString("receiptset_line3_f4_size", "0");
                break;
            // Preset 3 is the only preset that uses all three lines: name/qty/price, barcode with
            // dc, then pnorm 21 + total 10 = 31.
            case 3:
                editor.putBoolean("receiptset_line1_use", true);
                editor.putString("receiptset_line1_head", " 상품명          수량      단가 ");
                editor.putString("receiptset_line1_f1", "pname");
                editor.putString("receiptset_line1_f1_size", "15");
                editor.putString("receiptset_line1_f2", "qnt");
                editor.putString("receiptset_line1_f2_size", "5");
                editor.putString("receiptset_line1_f3", "price");
                editor.putString("receiptset_line1_f3_size", "10");
                editor.putString("receiptset_line1_f4", "none");
                editor.putString("receiptset_line1_f4_size", "0");

                editor.putBoolean("receiptset_line2_use", true);
                editor.putString("receiptset_line2_head", " 바코드                    할인 ");
                editor.putString("receiptset_line2_f1", "pce_bcode1");
                editor.putString("receiptset_line2_f1_size", "21");
                editor.putString("receiptset_line2_f2", "dc");
                editor.putString("receiptset_line2_f2_size", "10");
                editor.putString("receiptset_line2_f3", "none");
                editor.putString("receiptset_line2_f3_size", "0");
                editor.putString("receiptset_line2_f4", "none");
                editor.putString("receiptset_line2_f4_size", "0");

                editor.putBoolean("receiptset_line3_use", true);
                editor.putString("receiptset_line3_head", " 규격                      금액 ");
                editor.putString("receiptset_line3_f1", "pnorm");
                editor.putString("receiptset_line3_f1_size", "21");
                editor.putString("receiptset_line3_f2", "total");
                editor.putString("receiptset_line3_f2_size", "10");
                editor.putString("receiptset_line3_f3", "none");
                editor.putString("receiptset_line3_f3_size", "0");
                editor.putString("receiptset_line3_f4", "none");
                editor.putString("receiptset_line3_f4_size", "0");
                break;

            case 4:
                editor.putBoolean("receiptset_line1_use", true);
                editor.putString("receiptset_line1_head", " 상품명(규격)              단가 ");
                editor.putString("receiptset_line1_f1", "pnamepnorm");
                editor.putString("receiptset_line1_f1_size", "21");
                editor.putString("receiptset_line1_f2", "price");
                editor.putString("receiptset_line1_f2_size", "10");
                editor.putString("receiptset_line1_f3", "none");
                editor.putString("receiptset_line1_f3_size", "0");
                editor.putString("receiptset_line1_f4", "none");
                editor.putString("receiptset_line1_f4_size", "0");

                editor.putBoolean("receiptset_line2_use", true);
                editor.putString("receiptset_line2_head", " 박스/낱개/수량            금액 ");
                editor.putString("receiptset_line2_f1", "boxpieceqnt");
                editor.putString("receiptset_line2_f1_size", "17");
                editor.putString("receiptset_line2_f2", "total");
                editor.putString("receiptset_line2_f2_size", "14");
                editor.putString("receiptset_line2_f3", "none");
                editor.putString("receiptset_line2_f3_size", "0");
                editor.putString("receiptset_line2_f4", "none");
                editor.putString("receiptset_line2_f4_size", "0");

                editor.putBoolean("receiptset_line3_use", false);
                editor.putString("receiptset_line3_head", "");
                editor.putString("receiptset_line3_f1", "none");
                editor.putString("receiptset_line3_f1_size", "0");
                editor.putString("receiptset_line3_f2", "none");
                editor.putString("receiptset_line3_f2_size", "0");
                editor.putString("receiptset_line3_f3", "none");
                editor.putString("receiptset_line3_f3_size", "0");
                editor.putString("receiptset_line3_f4", "none");
                editor.putString("receiptset_line3_f4_size", "0");
                break;

            // Any position without a preset shows a failure toast and returns, so nothing is
            // committed.
            default:
                MJToast.Show(getApplicationContext(),"저장에 실패하였습니다.\n다시 선택 후 저장하여 주십시오.");
                return;
        }

        // Stored so initAct can reselect this preset the next time the screen opens.
        editor.putInt("receiptset_index", mSpinEasy.getSelectedItemPosition());
        // commit writes synchronously, so the values are on disk before the backup below is
        // requested.
        editor.commit();

        // Requested only after a successful switch case; the return paths for position 0 and
        // default skip both the backup and the success toast.
        MyApp.requestBackup(getApplicationContext());
        MJToast.Show(getApplicationContext(),"저장이 완료되었습니다.");
    }

    /**
     * Changes only the on-screen preview, never the preferences. Each case sets the text and
     * visibility of all three headers, so switching presets clears the previous preview. Position
     * 0 has no case and leaves the current preview as it is.
     */
    private AdapterView.OnItemSelectedListener mSpinSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Header texts here mirror the strings that saveSettings writes for the same position.
            switch (position) {
                case 1:
                    mTxtHeader1.setText("상품명(규격)               단가");
                    mTxtHeader1.setVisibility(View.VISIBLE);
                    mTxtHeader2.setText("바코드           수량      금액");
                    mTxtHeader2.setVisibility(View.VISIBLE);
                    mTxtHeader3.setText("");
                    mTxtHeader3.setVisibility(View.GONE);
                    break;
                case 2:
                    mTxtHeader1.setText(" 상품명          수량      단가 ");
                    mTxtHeader1.setVisibility(View.VISIBLE);
                    mTxtHeader2.setText(" 바코드                    금액 ");
                    mTxtHeader2.setVisibility(View.VISIBLE);
                    mTxtHeader3.setText("");
                    mTxtHeader3.setVisibility(View.GONE);
                    break;
                case 3:
                    mTxtHeader1.setText(" 상품명          수량      단가 ");
                    mTxtHeader1.setVisibility(View.VISIBLE);
                    mTxtHeader2.setText(" 바코드                    할인 ");
                    mTxtHeader2.setVisibility(View.VISIBLE);
                    mTxtHeader3.setText(" 규격                      금액 ");
                    mTxtHeader3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mTxtHeader1.setText(" 상품명(규격)              단가 ");
                    mTxtHeader1.setVisibility(View.VISIBLE);
                    mTxtHeader2.setText(" 박스/낱개/수량            금액 ");
                    mTxtHeader2.setVisibility(View.VISIBLE);
                    mTxtHeader3.setText("");
                    mTxtHeader3.setVisibility(View.GONE);
                    break;
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
}
