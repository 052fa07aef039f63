package co.briberix.jego3s;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Expiration.Data.sale_d_expriation;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.tbl.TblSale;
import com.woosim.printer.WoosimService;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds the state of the sale edit screen. The MENU_, DLG_ and ACT_ constants below are separate
 * id groups whose numbers repeat across groups.
 */
public class SaleEditAct extends Jego3SAppCompatActivity {

//region UI
    private EditText mEdtCName;
//endregion

//region VARS
    TblCust mTblCust;
    private TextView mTxtClickedDate;
    private SharedPreferences mSharePref;
    private boolean m_ReceiptYn;
    private WoosimService	mWoosim;
    private boolean				mIsShowStock = false;
    private String[][]		mPrintFields			= new String[3][4];
    /**
     * Same 3x4 shape as mPrintFields, so [i][j] here pairs with the field at [i][j].
     */
    private int 				mPrintFieldSizes[][] 	= new int[3][4];
    private String[] 		mPrintHeader			= new String[3];
    private String[] 		mPrintMemos				= new String[9];
    /**
     * Starts at -1, below 0, the first valid index of the 9 memo slots.
     */
    private int 				mPrintMemoLastIndex		= -1;
    /**
     * -1 sits outside any valid index, unlike mListPosition below, which has no initializer and
     * starts at 0.
     */
    private int					mMultiIndex				= -1;
    private int					mListCurPos				= -1;
    private int					mListPosition;
    private int 				mMidx					= -1;
    private int 				mSeq					= 0;
    private String				mDealListNo				= "";

//endregion
//region VARS constant
    private final int	MENU_SALE_LIST				= 0;
    private final int	MENU_CUST_INFO				= 1;
    private final int	MENU_PROD_FIND				= 2;
    private final int	MENU_SORT					= 3;
    /**
     * MENU_SORT_PNAME and MENU_SORT_CODE2 reuse 0 and 1, the same values as MENU_SALE_LIST and
     * MENU_CUST_INFO. Compare them only within the sort submenu, never against the top-level menu
     * ids.
     */
    private final int	MENU_SORT_SUB				= 12;
    private final int	MENU_SORT_PNAME				= 0;
    private final int	MENU_SORT_CODE2				= 1;
//endregion

//region VARS constant
    private final int	MENU_OFFICE_RELEASE			= 4;
    private final int	MENU_SCANNER				= 5;
    private final int	MENU_RECEIPT				= 6;
    private final int	MENU_TAX					= 7;
    private final int	MENU_BT_PRINT				= 8;
    private final int	MENU_MULTI_DELETE			= 9;
    private final int	MENU_USE_NUMBER_KEYBOARD_CUSTOMER	= 10;
    private final int	MENU_USE_NUMBER_KEYBOARD_PRODUCT	= 11;
    /**
     * DLG_ ids start again at 0 and overlap the MENU_ and ACT_ values, so each group is matched
     * only in its own callback.
     */
    private final int	DLG_PRINT					= 0;
    private final int	DLG_NEWSALE					= 1;
    private final int	DLG_DEL_ITEM				= 2;
    private final int	DLG_OFFICE_RELEASE			= 3;
    private final int	DLG_DONT_PRINT				= 4;		// 명세서 발행 불가 DIALOG
    private final int	DLG_RECEIPT_EMAIL			= 5;		// Email version DIALOG
    private final int	DLG_DEL_ITEM_TAX			= 6;		// Delete alert 다이얼로그
    private final int	DLG_DEL_ITEM_MULTI			= 7;		// Multi check delete alert 다이얼로그
    private final int	ACT_PROD_ADD				= 0;		// 상품 입력창
    private final int	ACT_PROD_EDIT				= 1;		// 상품 수정창
    private final int	ACT_FIND_CUST				= 2;		// 거래처 검색
    private final int	ACT_FIND_PROD				= 3;		// 상품 검색
    private final int	ACT_FIND_SALE				= 4;		// 거래명세서 검색
    /**
     * Request codes share one space with the ACT_ values. This 5 fills the gap between 4 and 6, so
     * every activity result code stays distinct.
     */
    private final int	REQUEST_ENABLE_BT			= 5;
    private final int	ACT_ELECTRONIC_SIGN			= 6;
    private final int	ACT_RECVLIST				= 7;		// 입금내역
    private final int	ACT_TAXLIST					= 8;		// 발행listAct
    private final int	ACT_CUST_VOICE				= 9;		// 거래처 음성검색
    private final int	ACT_PROD_VOICE				= 10;		// 상품 음성검색
    private final int	ACT_SELECT_ACCOUNT			= 11;		// 송금선택화면
    private final int	ACT_PRINTPREVIEW			= 12;
    private final int	ALIGNMENT_LEFT				= 1;
    private final int	ALIGNMENT_CENTER			= 2;
    private final int	ALIGNMENT_RIGHT				= 3;
//endregion

//region VARS member
    private boolean				mExistReceive = false;
    private String[]			mBixolonCardResult = new String[10];

    private boolean				m_bPassLimitbaln = false;
    private int FindtypeIndex;
    private boolean mDealNumYN = false;

    private boolean mPrintMsg = true;	// 출력 메시지 표시 여부
    /**
     * A LinkedHashMap, so iteration follows insertion order.
     */
    private LinkedHashMap<String, String> mListItem 	= new LinkedHashMap<String, String>();

    private String mScannerKind = "";
    private boolean mIsNewStart = false;
    private boolean mIsMyTrade = false;	// 본인소유 업체인지 여부
    private String mStoHouseCode = "";	// 창고코드
    private boolean mIsDeleteMode = false;
    private boolean mIsDeleteFinishPosition = false;
    /**
     * Kept as Strings ("1"), not numbers, so any arithmetic on them needs parsing first.
     */
    private String mTopEmptySpace = "1";
    private String mBottomEmptySpace = "1";
    private boolean mUseNubmerKeyboard_CUSTOMER = false;
    private boolean mUseNubmerKeyboard_PRODUCT = false;

    private boolean mmFindPType = false;
    private boolean mm_ReceiptYn = false;
//endregion

//region Same Product Add
    private Boolean mIsSameExisted = false;
    private String mSameExistedCode = null;
    private int mSameExistedSeq = 0;
    private double mSameExistedQnt = 0;
    private double mSameExistedBowl = 0;
    private double mSameExistedBox = 0;
    private double mSameExistedPice = 0;
    private double mSameExistedAmt = 0;
    private double mSameExistedTax = 0;
    private double mSameExistedDc = 0;
    private double mSameExistedTotal = 0;
    private String mSameExistedBigo = "";
    private String mSameExistedCode2 = "";
    private TblSale mTblSaleNew = new TblSale();
//endregion

//region "saleeditFindif"
    private double mPrice = 0;
    private int mPriceKind = 0;
    private boolean isSaveTaskRunning = false;
    private boolean	IsEnter = false;
    private double mDelSavePoint = 0;
    private boolean		mIsBarcode	= false;
    private String mBankName = "";
    private boolean mIsShowBarCode = false;		// 상품리스트에서 바코드 표시 여부
    private boolean					mIsSaleList = false;
    private String mBoxpacklot = "";
    private List<TblSale> mListTblSale = new ArrayList<TblSale>();
    private boolean mIsScannerAct = false;		// Scanner QuickMode 시 Scanner 사용 중 플래그

    private boolean mIsPrintSortTax = false;	// 인쇄 시 과세-면세 구분 기능
    private boolean mIsWMS = false;
    /**
     * Boxed like mIsSameExisted. It must stay non-null wherever it is tested as a boolean.
     */
    private Boolean mIsUseExpriation = false;
    private ArrayList<sale_d_expriation> mList_sale_d_expriation = new ArrayList<sale_d_expriation>();
    private ArrayList<String> mListPcodeInExpriation = new ArrayList<String>();
    private boolean mPrintPreview = false;
//endregion

//region "saleeditFind"
    /*
    BarCodedata 수신기능
     */
    private BroadcastReceiver mScannerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "msgwhat" extra reads as 0 and is ignored, like any value other than 1 or
            // 2.
            switch (intent.getIntExtra("msgwhat", 0)) {
                case 2:
                    // Only msgwhat 2 carries a barcode, taken from the "msgdata" extra.
                    ReadBarCodeData(intent.getStringExtra("msgdata"));
                    break;
                case 1:
                    // The value is read and discarded, so a msgwhat of 1 has no effect.
                    intent.getIntExtra("msgarg1", 0);
                    break;
            }
        }
    };

    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            boolean isEnterKey = false;
            if ((event != null) && (event.getKeyCode() == 66)) {
                isEnterKey = true;
            } else {
                isEnterKey = false;
            }

            if (isEnterKey) {
                event.getAction();
            }
            if (isEnterKey) {
                event.getAction();
            }

            // Only IME actions with a positive id get past this point. A hardware Enter arrives
            // with actionId 0 (IME_NULL) and falls through to return false, so isEnterKey never
            // decides whether a search starts.
            if (actionId > 0) {
                switch (view.getId()) {
                    // The radio dialog always opens with position 0, not the index saved in
                    // "saleedit_prodtype_index".
                    case R.id.spin_find_type:
                        FragmentManager fragmentManager = getFragmentManager();
                        AlertDialogRadio alertDialogRadio = new AlertDialogRadio();
                        android.os.Bundle args = new android.os.Bundle();
                        args.putInt("position", 0);
                        alertDialogRadio.setArguments(args);
                        alertDialogRadio.show(fragmentManager, "alert_dialog_radio");
                        break;
                    case R.id.txt_cust_name:
                        startActOnFindCust(false);
                        break;
                    case R.id.txt_prod_name:
                        // Quick mode adds a re-entry guard. The two branches below otherwise
                        // repeat the same issued-statement check.
                        if (mSharePref.getBoolean("scaner_autosaveProd_QuickMode", false) == true) {
                            if(mIsScannerAct == true){
                                MJToast.Show(getApplicationContext(), "이전 스캔 동작이 진행 중 입니다.\n잠시 후 다시 시도해주세요.");
                            }
                            else {
                                // Set before either branch, so a second Enter while this one is
                                // pending shows the "in progress" toast instead of opening a
                                // second search.
                                mIsScannerAct = true;
                                if (m_ReceiptYn == true) {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaleEditAct.this);

                                    // 제목셋팅
                                    alertDialog.setTitle("명세서 발행분 수정/삭제");

                                    // AlertDialog 셋팅
                                    alertDialog
                                            .setMessage("명세서 발행 된 자료를 수정/삭제하면 [미발행]상태로 변경됩니다.\n정말 변경하시겠습니까?")
                                            .setCancelable(false)
                                            .setPositiveButton("확인",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            startActOnFindProd();
                                                        }
                                                    })
                                            .setNegativeButton("취소",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });

                                    // 다이얼로그 생성
                                    AlertDialog alertDialogue = alertDialog.create();

                                    // 다이얼로그 보여주기
                                    alertDialogue.show();
                                } else {
                                    startActOnFindProd();
                                }
                            }
                        } else {
                            // An already-issued statement needs confirmation, because editing it
                            // reverts it to unissued. Only "확인" proceeds; setCancelable(false)
                            // means back or outside taps cannot dismiss it.
                            if (m_ReceiptYn == true) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaleEditAct.this);

                                // 제목셋팅
                                alertDialog.setTitle("명세서 발행분 수정/삭제");

                                // AlertDialog 셋팅
                                alertDialog
                                        .setMessage("명세서 발행 된 자료를 수정/삭제하면 [미발행]상태로 변경됩니다.\n정말 변경하시겠습니까?")
                                        .setCancelable(false)
                                        .setPositiveButton("확인",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        startActOnFindProd();
                                                    }
                                                })
                                        .setNegativeButton("취소",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });

                                // 다이얼로그 생성
                                AlertDialog alertDialogue = alertDialog.create();

                                // 다이얼로그 보여주기
                                alertDialogue.show();
                            } else {
                                startActOnFindProd();
                            }
                        }
                        break;
                }
            }
            // Returning false leaves the event unconsumed, so the framework still runs its default
            // handling for the action.
            return false;
        }
    };

    private AdapterView.OnItemSelectedListener findTypeSelectedListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            SharedPreferences.Editor editor = mSharePref.edit();
            // commit() writes synchronously, so the index is stored before this callback returns.
            editor.putInt("saleedit_prodtype_index", position);
            editor.commit();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private TextWatcher txtCNameWatcher = new TextWatcher() {

        public void afterTextChanged(Editable editable) {
        }

        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        // A non-null tag is cleared here on the first change after it is set. The reset below runs
        // once per tag, and later keystrokes return early.
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            if (mEdtCName.getTag() == null) {
                return;
            }
            mEdtCName.setTag(null);
            // Typed text no longer matches a picked customer, so the customer is dropped and the
            // layout re-enabled.
            mTblCust = null;
            enableLayout(true);
        }
    };

    AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Stored before branching because the confirm callback reads mListPosition rather than
            // the local position, which it cannot reach once the dialog is shown.
            setPosition(position);

            // Same issued-statement confirmation as in the product search. Cancelling leaves the
            // list item unedited.
            if(m_ReceiptYn == true){
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaleEditAct.this);

                // 제목셋팅
                alertDialog.setTitle("명세서 발행분 수정/삭제");

                // AlertDialog 셋팅
                alertDialog
                        .setMessage("명세서 발행 된 자료를 수정/삭제하면 [미발행]상태로 변경됩니다.\n정말 변경하시겠습니까?")
                        .setCancelable(false)
                        .setPositiveButton("확인",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        startActOnEdit(mListPosition);
                                    }
                                })
                        .setNegativeButton("취소",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                // 다이얼로그 생성
                AlertDialog alertDialogue = alertDialog.create();

                // 다이얼로그 보여주기
                alertDialogue.show();
            }
            else {
                startActOnEdit(position);
            }
        }
    };

    private Handler mWoosimHandler = new Handler(){
        public void handleMessage(Message message){
            // 1 starts the electronic signature, 2 reports a failed Woosim connection, and 4
            // forwards received bytes. Other codes are ignored.
            switch (message.what){
                default: 	break;
                case 1:		startActElectronicSign();									break;
                case 2:		MJToast.Show(getApplicationContext(), "우심 단말기 연결에 실패하였습니다.");				break;
                // For what 4, message.obj must be a byte[] or the cast throws ClassCastException.
                // arg1 is passed along with it.
                case 4:		mWoosim.processRcvData((byte[])message.obj ,message.arg1);break;
            }
        }

    };

    private RecognitionListener listener = new RecognitionListener() {
        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(int error) {
            String message = "";
            switch (error) {

                case SpeechRecognizer.ERROR_AUDIO:
                    message = "오디오 에러";
                    break;

                case SpeechRecognizer.ERROR_CLIENT:
                    message = "클라이언트 에러";
                    break;

                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    message = "퍼미션 없음";
                    break;

                case SpeechRecognizer.ERROR_NETWORK:
                    message = "네트워크 에러";
                    break;

                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    message = "네트워크 타임아웃";
                    break;

                case SpeechRecognizer.ERROR_NO_MATCH:
                    message = "찾을 수 없음";
                    break;

                // Busy, server and speech-timeout errors leave message empty. The isEmpty check
                // below then shows no toast for them.
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                case SpeechRecognizer.ERROR_SERVER:
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    break;

                default:
                    message = "알 수 없는 오류";
                    break;
            }

            if (!TextUtils.isEmpty(message))
                MJToast.Show(getApplicationContext(), "에러가 발생하였습니다. : " + message);

        }

        @Override
        public void onResults(Bundle results) {

        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    };

    private DatePickerDialog.OnDateSetListener setOfficeReleaseDate = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
            // DatePicker months are zero-based, so month 0 is written as "01". The %04d/%02d
            // padding gives a fixed yyyy-MM-dd layout.
            String _strDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth).toString();
            new OfficeReleaseTask().execute(_strDate);
        }
    };

    /* 선택한 일자 표시 후 목록 갱신 */
    DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
            // Same zero-based month shift as the office release date.
            String clickedDate = String.format("%04d-%02d-%02d", year, month + 1, dayOfMonth);
            mTxtClickedDate.setText(clickedDate);
            // Without a selected customer only the label changes and the list is not re-queried.
            if (mTblCust != null) {
                queryList("");
            }
        }
    };
//endregion
}
