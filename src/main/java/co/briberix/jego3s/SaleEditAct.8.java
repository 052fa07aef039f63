package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblProd;
import co.briberix.pub.device.WoosimManager;
import co.briberix.pub.util.ViewUtil;
import com.woosim.printer.WoosimService;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class SaleEditAct extends Jego3SAppCompatActivity {

    private MyApp myapp;
    private int mBizMode = 1;
    private boolean mIsSaleList;

    private Handler mWoosimHandler;
    private boolean mmFindPType;

    private SharedPreferences mSharePref;
    private boolean m_ReceiptYn;
    private boolean m_TaxYn;
    private boolean mNewData;
    private boolean m_bPassLimitbaln;
    private double mBalance = 0.0;

    private Spinner mSpinFindPType;
    private Spinner mSpinSlip;
    private Spinner mSpinSHouse;

    private EditText mSpinFindPType_new;
    private EditText mSpinSlip_new;
    private EditText mSpinSHouse_new;

    TblCust mTblCust;
    private Dialog mDialog; // BIXOLON 앱 설치 다이얼로그
    private int mMidx, mSeq;
    private int mListCurPos; // 수정시 어느위치의 리스트를 선택했는지 여부
    private ArrayList<SaleEditMainItem> mArrList;
    private SaleEditMainItem mPreItem;

    private TextView mTxtDate;
    private long m_diff;
    private WoosimManager mPrintService;
    private WoosimService mWoosim;

    private String mDeviceKind;
    private String mCardDeviceKind;

    // 내부 클래스로 구현해 init으로 파라미터를 전달하고, routine으로 실행한 뒤 onDestory로 종료
    public abstract class SubRoutine {
        public abstract void onInit(Object... params);

        public abstract void onRoutine(Object... params);

        public abstract void onDestory();

        /**
         * Runs onInit with the given parameters and returns this, so the subroutine can be built,
         * filled and handed over in one expression.
         */
        public final SubRoutine init(Object... params) {
            onInit(params);
            return this;
        }

        /**
         * onDestory always follows onRoutine, including when onRoutine returns early. If onRoutine
         * throws, onDestory is skipped.
         */
        public final void routine(Object... params) {
            onRoutine(params);
            onDestory();
        }
    }

    private BluetoothAdapter mBluetoothAdapter;

    /**
     * A null adapter means the device has no Bluetooth. A disabled adapter triggers an enable
     * request with request code 5, so printer setup is not started here in that case. Only an
     * enabled adapter goes straight to initPrintSetting.
     */
    private void initBluetoothConnection() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            MJToast.Show(getApplicationContext(), "블루투스를 사용할 수 없습니다.");
            return;
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, 5);
            } else initPrintSetting();
        }
    }

    /**
     * Nothing is set up unless printReadSetting returns true. "kis2000" and "woosim" must match
     * printer_kind exactly, while "spp-r215" and "xpda" only need to appear in it. The default
     * "none" falls through to the no-printer message.
     */
    private void initPrintSetting() {
        if (!printReadSetting()) return;
        mDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString("printer_kind",
                "none");
        mCardDeviceKind = PreferenceManager.getDefaultSharedPreferences(this).getString(
                "card_device_kind", "none");
        if (mDeviceKind.equals("kis2000")) {
            startKisService();
        } else if (mDeviceKind.equals("woosim")) {
            startWoosimService();
        } else if (mDeviceKind.contains("spp-r215")) {
            // The spp-r215 path needs the BIXOLON app installed. Without it, the user is offered a
            // store page instead of starting the print task.
            if (getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn") == null) {
                MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
                mDialog = createDialog();
                mDialog.show();
                return;
            } else {
                new PrintTask().execute();
            }
        } else if (mDeviceKind.contains("xpda")) {
            // xpda는 별도 서비스 시작 없음
        } else {
            MJToast.Show(getApplicationContext(), "영수증 프린터가 선택되지 않았습니다.");
        }
    }

    private AlertDialog createDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 3);
        builder.setTitle("알림").setMessage("BIXOLON앱을 설치하시겠습니까?").setCancelable(true);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                                + "com.bixolon.icpayksn")));
                // Dismisses through the mDialog field rather than the callback's dialog argument.
                // This works because mDialog holds the dialog that was shown.
                setDismiss(mDialog);
            }
        });
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                setDismiss(mDialog);
            }
        });
        return builder.create();
    }

    /**
     * Does nothing for a null dialog or one that is already closed, so it can be called twice.
     */
    private void setDismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Needs mBluetoothAdapter from initBluetoothConnection. A bonded device matches when its
     * lower-cased name contains printer_kind. A connection is only started while getState()
     * returns 0.
     */
    private void startWoosimService() {
        mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
        mWoosim = new WoosimService(mWoosimHandler);
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();

        for (BluetoothDevice btDeviceToConnect : devices) {
            if (btDeviceToConnect != null && !TextUtils.isEmpty(btDeviceToConnect.getName()))
                if (btDeviceToConnect.getName().toLowerCase().contains(mDeviceKind))
                    if (mPrintService.getState() == 0) {
                        mPrintService.start();
                        mPrintService.connect(
                                mBluetoothAdapter.getRemoteDevice(btDeviceToConnect.getAddress()),
                                false);
                    }

        }
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_new:
                // A non-empty slip asks for confirmation through dialog 1 before clearing. An
                // empty slip is cleared directly.
                if (mArrList.size() != 0) {
                    showDialog(1);
                } else {
                    MJToast.Show(getApplicationContext(), "이미 새전표 상태입니다.");
                    clearScreen(true);
                }
                break;
            case R.id.btn_print:
                Log.e("SALEEDITACT", "PRINT BUTTON CLICK");
                // In biz mode 1, printing first runs TaskExistReceive. Other modes choose dialog 4
                // for an empty list and dialog 0 otherwise.
                if (mBizMode == 1) new TaskExistReceive().execute();
                else {
                    if (mArrList.size() == 0) showDialog(4);
                    else showDialog(0);
                }
                break;
            case R.id.btn_pay:
                startActOnRecv();
                break;
            case R.id.txt_date:
                // 일자변경 권한 체크
                if (!myapp.newAuthz.GetValue("(3S)BuySaleChangeDate", 0)) {
                    MJToast.Show(getApplicationContext(), "일자변경 권한이 없습니다.");
                } else {
                    callDatePicker(mTxtDate);
                }
                break;
            case R.id.prod_voice:
                voice("PROD");
                break;
            case R.id.cust_voice:
                voice("CUST");
                break;
            default:
                break;
        }
    }

    private RecognitionListener listener;
    public SpeechRecognizer mRecognizer;

    private void voice(String type) {
        try {
            String voice_text = type == "CUST" ? "거래처 검색 조건을 말해주세요" : "상품 검색 조건을 말해주세요";
            // Request code 9 is used for customer voice search and 10 for product voice search.
            int request = type == "CUST" ? 9 : 10;

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, voice_text);
            // Asks the recognizer for up to 20 candidate phrases.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 20);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());

            mRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            mRecognizer.setRecognitionListener(listener);
            mRecognizer.startListening(intent);

            startActivityForResult(intent, request);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * The add screen opens only after getServerToday runs the subroutine. salePriceClickedRow is
     * forwarded as "barcodetype".
     */
    private void startActOnAdd(final TblProd tbl_prod, final int salePriceClickedRow,
                               final boolean isAutoSave) {
        getServerToday(new SubRoutine() {
            private int mm_barcodetype;
            private TblProd mm_tprod;
            private boolean mm_isAutoSave;

            @Override
            public void onInit(Object... params) {
                mm_tprod = (TblProd) params[0];
                // The casts depend on the init order (TblProd, int, boolean). A different order or
                // a null for the int or boolean throws here.
                mm_barcodetype = (int) params[1];
                mm_isAutoSave = (boolean) params[2];
            }

            @Override
            public void onRoutine(Object... params) {
                int slip_cur = myapp.isUseNewLayOut
                        ? ViewUtil.getEditTextCode(myapp, mSpinSlip_new, myapp.getSlipTypes(mBizMode))
                        : Integer.parseInt(ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                // 전표구분 코드가 0일 때만 같은 상품 합산 대상
                boolean slip_sum = slip_cur == 0;
                boolean allow;
                boolean closedEdit = false;
                boolean slip_ok = false;

                // 거래구분(매출/매입)에 따른 사용자 권한 처리
                if (mBizMode == 0) {
                    // The second argument 1 checks the add right. The edit path uses 2 for the
                    // edit right.
                    allow = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 1);
                } else {
                    allow = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 1);
                    // closedEdit stays false in buy mode, because only sale mode reads it.
                    closedEdit = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }

                if (!allow) {
                    ViewUtil.msgBox(SaleEditAct.this, "전표 추가 권한이 없습니다.");
                } else {
                    // 세금계산서가 발행된 전표인지 체크
                    if (slip_ok = !m_TaxYn) {
                    } else {
                        ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 추가를 할 수 없습니다.");
                    }

                    // 명세서 발행 전표에 대한 사용자 권한 체크
                    if (slip_ok && (mBizMode == 1) && m_ReceiptYn && !closedEdit) {
                        ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 추가할 권한이 없습니다.");
                        slip_ok = false;
                    }
                }

                // Every denial has already shown its message, so returning here opens nothing.
                if (!slip_ok) return;

                boolean exist = false;
                String ecod = null, ebal = null, ecode2 = null;
                int eseq = 0;
                double eqnt = 0, eamt = 0, etax = 0, edc = 0, etl = 0;
                double ebox = 0, epice = 0, ebowl = 0;

                // An empty list means a new slip. mMidx is set to -1 and forwarded as "midx".
                if (mArrList.size() == 0) mMidx = -1;
                else if (slip_sum
                        && mSharePref.getBoolean("sale_samepcode_sum", false))
                    for (int i = 0; i < mArrList.size(); i++) {
                        SaleEditMainItem it = mArrList.get(i);
                        if (it.pcode.equals(mm_tprod.code)) {
                            exist = true;
                            ecod = it.code;
                            eseq = it.seq;
                            eqnt = it.qnt;
                            ebox = it.boxqnt;
                            epice = it.piceqnt;
                            eamt = it.amt;
                            etax = it.tax;
                            edc = it.dc;
                            etl = it.total;
                            ebal = it.bigo;
                            ecode2 = it.code2;
                            ebowl = it.bowl;
                            break;
                        }
                    }

                Intent intent = new Intent(SaleEditAct.this, SaleEditProdAct.class);
                intent.putExtra("bizmode", mBizMode);
                intent.putExtra("saveMode", 'A');
                intent.putExtra("is_same_existed", exist);
                if (myapp.isUseNewLayOut) {
                    if (mSpinFindPType_new.getText().toString().equals("바코드")) {
                        intent.putExtra("mFindPType", true);
                        mmFindPType = true;
                    }
                } else {
                    if (mSpinFindPType.getSelectedItem().toString().equals("바코드")) {
                        intent.putExtra("mFindPType", true);
                        mmFindPType = true;
                    }
                }

                if (exist) {
                    intent.putExtra("existed_code", ecod);
                    intent.putExtra("existed_seq", eseq);
                    intent.putExtra("existed_qnt", eqnt);
                    intent.putExtra("existed_bowl", ebowl);
                    intent.putExtra("existed_box", ebox);
                    intent.putExtra("existed_pice", epice);
                    intent.putExtra("existed_amt", eamt);
                    intent.putExtra("existed_tax", etax);
                    intent.putExtra("existed_dc", edc);
                    intent.putExtra("existed_total", etl);
                    intent.putExtra("existed_bigo", ebal);
                    intent.putExtra("existed_code2", ecode2);
                }

                intent.putExtra("dealdate", mTxtDate.getText().toString());
                intent.putExtra("scode", myapp.isUseNewLayOut
                        ? ViewUtil.getEditTextCodeString(myapp, mSpinSHouse_new, myapp.getStoHouses())
                        : ViewUtil.getSpinTextCode(myapp, mSpinSHouse)); // 출고창고
                intent.putExtra("tblcust", mTblCust);
                intent.putExtra("tblprod", mm_tprod);
                intent.putExtra("barcodetype", mm_barcodetype);
                intent.putExtra("is_autosave", mm_isAutoSave);
                intent.putExtra("midx", mMidx);
                intent.putExtra("seq", mSeq);

                // Customer price numbers are sent only when opened from the sale list.
                if (mIsSaleList) {
                    intent.putExtra("salepriceNo", mTblCust.salePriceNo);
                    intent.putExtra("buypriceNo", mTblCust.buyPriceNo);
                    intent.putExtra("IsSaleList", mIsSaleList);
                }

                intent.putExtra("balance", mBalance);
                if (myapp.isUseNewLayOut) {
                    intent.putExtra("slip_type", ViewUtil.getEditTextCodeString(myapp,
                            mSpinSlip_new, myapp.getSlipTypes(mBizMode)));
                    intent.putExtra("slip_type_name", ViewUtil.getEditTextName(mSpinSlip_new));
                } else {
                    intent.putExtra("slip_type", ViewUtil.getSpinTextCode(myapp, mSpinSlip));
                    intent.putExtra("slip_type_name", ViewUtil.getSpinTextName(mSpinSlip));
                }

                intent.putExtra("receiptyn", m_ReceiptYn); // 명세서 발행 여부
                intent.putExtra("passlimitYn", m_bPassLimitbaln); // 거래처 여신한도를 초과 하여도 전표작성가능 여부

                if (myapp.addonMdeq) {
                    intent.putExtra("suplytypecode", m_ReceiptYn);
                    intent.putExtra("isdiffdvyfg", m_ReceiptYn);
                    intent.putExtra("dvyfgplacebcnccode", m_ReceiptYn);
                }

                // Request code 0 marks an add result and 1 marks an edit result.
                startActivityForResult(intent, 0);
            }

            @Override
            public void onDestory() {
            }
        }.init(tbl_prod, salePriceClickedRow, isAutoSave));
    }

    private void startActOnEdit(final int position) {
        getServerToday(new SubRoutine() {
            private int mm_position;

            @Override
            public void onInit(Object... params) {
                mm_position = (int) params[0];
            }

            @Override
            public void onRoutine(Object... params) {
                // Everything starts denied, so every path must grant each permission explicitly.
                boolean allow = false, slip_ok = false, closedEdit = false;

                // 거래구분(매출/매입)에 따른 사용자 권한 처리
                if (mBizMode == 0) {
                    allow = myapp.newAuthz.GetValue("SaleSaveUC_BUY", 2); // {1:추가, 2:수정}
                } else {
                    allow = myapp.newAuthz.GetValue("SaleSaveUC_SALE", 2);
                    closedEdit = myapp.newAuthz.GetValue("SaleSaveUC_CLOSED_EDIT", 0);
                }

                if (!allow) {
                    ViewUtil.msgBox(SaleEditAct.this, "전표 수정 권한이 없습니다.");
                } else {
                    // 세금계산서가 발행된 전표인지 체크
                    if (slip_ok = !m_TaxYn) {
                    } else {
                        ViewUtil.msgBox(SaleEditAct.this, "(세금)계산서가 발행된 전표는 수정을 할 수 없습니다.");
                    }

                    // 명세서 발행 전표에 대한 사용자 권한 체크
                    if (slip_ok && mBizMode == 1) {
                        // slip_ok stays true only if no statement was issued or the user holds the
                        // closed-edit right.
                        if (slip_ok = !m_ReceiptYn || closedEdit) {
                        } else {
                            ViewUtil.msgBox(SaleEditAct.this, "명세서 발행 된 자료를 수정할 권한이 없습니다.");
                        }

                        // A slip counts as past-day only when m_diff is above 0 and the user lacks
                        // the past-day right. The block applies only to data that is not new.
                        boolean pastday = !myapp.newAuthz.GetValue("SaleSaveUC_PastDay_SALE", 0)
                                && m_diff > 0;

                        if (!mNewData && pastday) {
                            ViewUtil.msgBox(SaleEditAct.this, "과거일자 매출전표 수정삭제 권한이 없습니다.");
                            slip_ok = false;
                        }
                    }
                }

                // m_diff is reset after every check, allowed or not. A later call sees it as not
                // past unless it is set above 0 again before then.
                m_diff = -1;
                if (!slip_ok) return;

                // Rows with pcode "1" are freely entered products and cannot be edited on this
                // screen.
                if (mArrList.get(mm_position).pcode.equals("1")) {
                    ViewUtil.msgBox(SaleEditAct.this, "임의 등록 상품은 천년경영3CS(PC)에서만 수정이 가능합니다.");
                    return;
                }

                // Remembers which row is being edited.
                mListCurPos = mm_position; // 수정할 원본 리스트 위치 기억
                SaleEditMainItem item = mArrList.get(mm_position);

                // 전표로그 기록
                if (myapp.getUseSlipLog()) mPreItem = (SaleEditMainItem) item.clone();

                Intent intent = new Intent(SaleEditAct.this, SaleEditProdAct.class);
                intent.putExtra("bizmode", mBizMode);
                intent.putExtra("saveMode", 'E');
                intent.putExtra("salecode", item.code);
                intent.putExtra("seq", item.seq);
                intent.putExtra("dealdate", mTxtDate.getText().toString());
                intent.putExtra("tblcust", mTblCust);
                intent.putExtra("balance", mBalance);
                intent.putExtra("taxyn", m_TaxYn);
                intent.putExtra("receiptyn", m_ReceiptYn);

                // The add-on fields are sent only when addonMdeq is on, taken from the edited row.
                if (myapp.addonMdeq) {
                    intent.putExtra("udi", item.udi);
                    intent.putExtra("suplytypecode", item.suplytypecode);
                    intent.putExtra("isdiffdvyfg", item.isdiffdvyfg);
                    intent.putExtra("dvyfgplacebcnccode", item.dvyfgplacebcnccode);
                }

                startActivityForResult(intent, 1);
            }

            @Override
            public void onDestory() {
            }
        }.init(position));
    }

}
