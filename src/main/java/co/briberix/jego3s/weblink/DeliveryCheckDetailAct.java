/*
 * Lets a user inspect the lines of one sales order that belong to one driver, record the inspected
 * quantities, and print an inspection slip on a Bluetooth Woosim printer. At startup the activity
 * runs, in order, a driver lookup, a busy-flag check, the customer header query and the line
 * query. Loading the lines marks them busy (isUsed = 1) until a save finishes, a save is abandoned
 * or the activity is destroyed. Saving runs SaveDB, then CheckMidx and possibly UpdateMidx and
 * UpdateSaleOrdBigo, then InsertSale, which registers shipments and closes the screen with the
 * order index as result. Printing goes from a confirm dialog through enabling Bluetooth and
 * connecting WoosimManager to a handler message that starts PrintTask. All database work is SQL
 * text sent through WebUtil, and several tasks are awaited with get() so their effects land in a
 * fixed order.
 */
package co.briberix.jego3s.weblink;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.biz.BizRule;
import co.briberix.pub.device.WoosimManager;
import co.briberix.pub.util.DateTimeUtil;
import co.briberix.pub.util.PrintUtil;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import com.woosim.printer.WoosimBarcode;
import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;

public class DeliveryCheckDetailAct extends AppCompatActivity {

    private Toolbar mTopToolbar;

    private ListView ListViewDetail;
    private TextView TextViewDriver;
    private TextView TextViewCompName;
    private Button ButtonOK;
    private EditText EditTextRemark;

    private DeliveryCheckDetailAdt mDeliveryCheckDetailAdt;
    private ArrayList<DriverData> mListChecker;
    /**
     * Maps employee code to name. GetDriverTask fills it once in InitSetting and it is handed to
     * the list adapter; it stays empty if the lookup throws or returns nothing.
     */
    private HashMap<Integer, String> mListDirver;

    private MyApp myApp;

    /**
     * Order index (midx) taken from the intent; every query here filters by it, and it is returned
     * to the caller when the screen closes. It defaults to 0 when the extra is missing.
     */
    private int mMidx = 0;
    private int mDriverCode = 0;
    private String mDriverName = "";
    private String mCompName = "";
    /**
     * Category path from the intent. When it is non-empty, its first three characters limit lines
     * to categories whose code2 starts with them, so the substring call needs at least three
     * characters.
     */
    private String mFullPath = "";
    private int mCCode = 0;
    private String mRemarks = "";
    /**
     * Lines shown in the list. The adapter, PrintTask and UpdateISUSED all use this one list
     * object, and LoadData clears and refills it on the UI thread.
     */
    private ArrayList<SaleOrd_D> mArrayListSaleOrd_d = new ArrayList<SaleOrd_D>();
    /**
     * Rows picked for saving by the OK button, meaning those with both isChecked and isEdit set;
     * SaveDB and InsertSale each walk this list in order.
     */
    private ArrayList<SaleOrd_D> mListFinish = new ArrayList<SaleOrd_D>();
    /**
     * Remark text read from the edit box when OK is pressed. It is compared with mRemarks to
     * decide whether the order header remark is rewritten, and InsertSale writes it to sale_m.
     */
    private String mNewBigo = "";
    /**
     * Number of this order's lines still not inspected, set by CheckMidx after a successful save.
     * A value of 0 triggers the move to delivery state, and -1 marks a failed state change so that
     * InsertSale skips the completion toast.
     */
    private int mCheckCount = 0;
    /**
     * Customer and order header values filled by GetCustData; the header views and the customer
     * block of the printed slip read them.
     */
    private String mCustAddr = "";
    private String mOrdDate = "";
    private String mOrdName = "";
    private String mOrdHpno = "";
    private String mOrdTelNo = "";
    private String mOrdComsn = "";
    private String mOrdCeoName = "";

    private TextView TextViewCompAddr;
    private TextView TextViewOrdDate;
    private TextView TextViewOrdName;

    private Button ButtonPrint;

    private ProgressDialog mProgDiag;
    // 인쇄 서비스
    private WoosimManager mPrintService; // 우심
    private WoosimService mWoosim;                            // 프린트 서비스
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Printer kind preference (printer_kind, default none), read each time printing is confirmed.
     * It decides whether the Woosim path runs and is also the substring searched for in bonded
     * device names.
     */
    private String mPrintDevice = "";

    /**
     * Alignment codes accepted by printWoosimMsgLine, which maps them to Woosim align values 0, 1
     * and 2.
     */
    private final int ALIGNMENT_LEFT = 1, ALIGNMENT_CENTER = 2, ALIGNMENT_RIGHT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.deliverycheckdetailactlayout);

        // 초기 설정
        InitSetting();
        // InitView must follow InitSetting, because the adapter it builds takes the driver map
        // that InitSetting fills; UpdateUI comes last because it writes into the views created
        // here.
        InitView();

        // 화면 UI 업데이트
        UpdateUI();
    }

    /**
     * 환경 설정
     */
    private void InitSetting() {
        // getting intent data
        Intent in = getIntent();

        // Get values from previous intent
        mMidx = in.getIntExtra("midx", 0);
        mDriverCode = in.getIntExtra("DriverCode", 0);
        mDriverName = in.getStringExtra("DriverName");
        mCompName = in.getStringExtra("compname");
        mFullPath = in.getStringExtra("FullPath");
        // compcode defaults to -1 rather than 0; InsertSale sends this value as the customer code
        // of every shipment.
        mCCode = in.getIntExtra("compcode", -1);
        mRemarks = in.getStringExtra("remarks");

        myApp = (MyApp)getApplicationContext();

        try {
            mListDirver = new HashMap<Integer, String>();
            // execute().get() blocks the UI thread until the employee query finishes, so the map
            // is ready before InitView. On any exception the empty map created on the line above
            // is kept.
            mListDirver = new GetDriverTask().execute().get();
        } catch (Exception e) {
            
        }

    }
    /**
     * 화면 구성 (폼 컨트롤 초기화 등)
     */
    private void InitView() {
        // 타이틀바 설정
        mTopToolbar = (Toolbar)findViewById(R.id.toolbar);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.img_menu_overflowbutton));


        Drawable drawable = getResources().getDrawable(R.drawable.img_menu_overflowbutton);
        mTopToolbar.setOverflowIcon(drawable);
        mTopToolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        mTopToolbar.setTitleTextColor(Color.BLACK);
        mTopToolbar.setTitleMarginStart(50);
        mTopToolbar.setTitle(" - 배송검수");


        ListViewDetail = (ListView)findViewById(R.id.ListViewDetail);

        TextViewDriver = (TextView)findViewById(R.id.TextViewDriver);
        TextViewCompName = (TextView)findViewById(R.id.TextViewCompName);
        ButtonOK = (Button)findViewById(R.id.ButtonOK);
        EditTextRemark = (EditText)findViewById(R.id.EditTextRemark);

        // 어댑터 설정
        mDeliveryCheckDetailAdt = new DeliveryCheckDetailAdt(this, mArrayListSaleOrd_d, mListDirver);
        // The adapter holds the same list object that LoadData clears and refills, so
        // notifyDataSetChanged is enough to show new rows.
        ListViewDetail.setAdapter(mDeliveryCheckDetailAdt);

        TextViewCompAddr = (TextView)findViewById(R.id.TextViewCompAddr);
        TextViewOrdDate = (TextView)findViewById(R.id.TextViewOrdDate);
        TextViewOrdName = (TextView)findViewById(R.id.TextViewOrdName);

        ButtonPrint = (Button)findViewById(R.id.ButtonPrint);

        mProgDiag = ViewUtil.getProgDialog(this);

        // 버튼 이벤트 설정
        ButtonOK.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 리스트뷰 체크된 아이템만 골라내기 (편집된 아이템만)
                mListFinish.clear();
                // Only rows that are both ticked and editable are saved. LoadData marks lines
                // already inspected (check_suc = 1) as not editable, so ticking them adds nothing
                // here.
                for (SaleOrd_D item : mArrayListSaleOrd_d) {
                    if (item.isChecked == true && item.isEdit == true) {
                        mListFinish.add(item);
                    }
                }

                // When nothing qualifies, no task runs, the busy flags stay set and the screen
                // stays open.
                if (mListFinish.size() > 0) {
                    // 비고 가져오기
                    mNewBigo = EditTextRemark.getText().toString();

                    // 작업 진행
                    new SaveDB().execute();
                }
                else {
                    MJToast.Show(getApplicationContext(), "검수완료된 상품이 없습니다.");
                }
            }
        });

        // 프린트
        ButtonPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Alert 확인창
                AlertDialog.Builder builder = new AlertDialog.Builder(DeliveryCheckDetailAct.this);
                builder.setTitle("인쇄");
                builder.setMessage("인쇄하시겠습니까?");
                builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The preference is read on every confirm, so a changed printer kind
                        // applies to the next print. Kinds that do not contain woosim in any
                        // letter case do nothing.
                        mPrintDevice = PreferenceManager.getDefaultSharedPreferences(DeliveryCheckDetailAct.this).getString("printer_kind", "none");

                        if (mPrintDevice.toLowerCase().contains("woosim")) {
                            // 초기화 및 시작 (블루투스 설정 및 프린트 서비스 실행)
                            initBluetoothConnection();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    // 우심 프린트 오픈
    private void initBluetoothConnection() {
        // There are three outcomes. No adapter shows a toast; a disabled adapter asks the user to
        // enable it with request code 0, which continues in onActivityResult; an enabled adapter
        // goes straight to the printer connection.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // 블루투스 지원을 하지 않는 경우
        if (mBluetoothAdapter == null) {
            MJToast.Show(getApplicationContext(), "블루투스를 사용할 수 없습니다.");
        }
        else {
            // 블루투스가 미설정된 경우
            if (!mBluetoothAdapter.isEnabled()) {
                // sub activity로 부터 블루투스를 사용할 수 있는지 묻는다.
                Intent btIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(btIntent, 0);
            }
            else {
                // 초기화 및 시작 (블루투스 설정 및 프린트 서비스 실행)
                initPrintSetting();
            }
        }
    }

    /**
     * 화면 UI 업데이트
     */
    private void UpdateUI() {
        TextViewDriver.setText(mDriverName);
        TextViewCompName.setText(mCompName);
        EditTextRemark.setText(mRemarks);

        // 사용중인지 체크
        try {
            // CheckIsUsed is awaited on the UI thread. A result of 0 means no other session holds
            // the lines, and only then does GetCustData start, which in turn starts LoadData. Any
            // other value closes the screen after a toast, and an exception leaves the screen open
            // with an empty list.
            boolean bIsUsedZero = new CheckIsUsed().execute().get();
            if (bIsUsedZero) {
                // 거래처 정보 로드 후 리스트뷰 로드
                GetCustData task = new GetCustData();
                task.execute();
            }
            else {
                MJToast.Show(getApplicationContext(), "이미 다른 직원이 전표 수정 중 입니다.");
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 리스트뷰 업데이트
     * @param index 위치
     * @param checkqnt 수량
     */
    public void UpdateList(int index, String checkqnt) {
        // Takes a list position and the new inspected quantity text. The index must lie within the
        // loaded list or get throws, and the change stays in memory until OK is pressed.
        mArrayListSaleOrd_d.get(index).checkqnt = checkqnt;

        // 어댑터에 변경 상태 알림
        mDeliveryCheckDetailAdt.notifyDataSetChanged();
    }

    /**
     * 종료 시
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 미사용으로 변경
        try {
            // Clears the busy flag before the activity goes away, and get() makes onDestroy wait
            // for the query. UpdateISUSED builds its seq set from mArrayListSaleOrd_d, so only
            // lines loaded by this screen are released.
            new UpdateISUSED().execute("0").get();
            finish();
        } catch (Exception e) {

        }
    }

    /**
     * 블루투스 설정
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0, the Bluetooth enable request, is handled. RESULT_OK continues to
        // the printer connection and any other result shows a toast.
        switch (requestCode) {
            case 0:
                if( resultCode == RESULT_OK ) {
                    // 초기화 및 시작 (블루투스 설정 및 프린트 서비스 실행)
                    initPrintSetting();
                }
                else {
                    // 연결 실패한 경우
                    MJToast.Show(getApplicationContext(), "블루투스 장치에 연결할 수 없습니다.");
                }
                break;
        }
    }

    /**
     * 초기화 및 시작
     */
    private void initPrintSetting() {
        startWoosimService();
    }

    /**
     * The service which will be used for print request.
     */
    private void startWoosimService() {

        // Both objects share mWoosimHandler, so connection and received-data messages come back to
        // this activity. A new manager is created on every print request.
        mPrintService = new WoosimManager(mWoosimHandler, mBluetoothAdapter);
        mWoosim = new WoosimService(mWoosimHandler);

        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();

        for (BluetoothDevice device : mPairedDevices) {
            // 등록된 장치
            if ((device != null) && !TextUtils.isEmpty(device.getName()) && device.getName().toLowerCase().contains(mPrintDevice)) {
                if (mPrintService.getState() == 0) {

                    // Start the Bluetooth services
                    mPrintService.start();

                    mPrintService.connect(mBluetoothAdapter.getRemoteDevice(device.getAddress()), false);
                }
            }
        }
    }

    /**
     * 폰트 설정
     */
    private void SetFont() {
        // Sends a single select-TTF command naming gulimChe.ttf in the app's external files
        // directory; the file itself is not checked here.
        byte[] buffer;
        ByteArrayBuffer allBuffer = new ByteArrayBuffer(256);

        //SDcard에서 TTF파일을 읽어들어 Bluetooch 프린터에 전송하는 프린터 명령어
        buffer = WoosimCmd.selectTTF(this.getExternalFilesDir(null) + "/gulimChe.ttf");
        allBuffer.append(buffer, 0, buffer.length);

        woosimSendData(allBuffer.toByteArray());
    }

    /**
     * 한줄 출력 메소드
     * @param bold : 볼트체
     * @param underline : 밑줄 적용
     * @param reverse : 글자색 반전
     * @param horiAxis : x축 확대
     * @param verAxis : y축 확대
     * @param align : 정렬
     * @param text : 내용
     */
    private void printWoosimMsgLine(boolean bold, boolean underline, boolean reverse, int horiAxis, int verAxis, int align, String text) {
        byte[] setTextStyle;
        byte[] setTextAlign;
        byte[] printData;
        byte[] bind_data;
        ByteArrayBuffer allBuffer = new ByteArrayBuffer(1024);

        // Each call sends one self-contained block of style, alignment, the text as EUC-KR bytes
        // and the print command, so style never carries over from one line to the next. For
        // example, ALIGNMENT_CENTER becomes setTextAlign(1) and an unknown code becomes
        // setTextAlign(0).
        setTextStyle = WoosimCmd.setTextStyle(bold, underline, reverse, horiAxis, verAxis);
        printData = WoosimCmd.printData();

        switch (align){
            case ALIGNMENT_LEFT:
                setTextAlign = WoosimCmd.setTextAlign(0);
                break;
            case ALIGNMENT_CENTER:
                setTextAlign = WoosimCmd.setTextAlign(1);
                break;
            case ALIGNMENT_RIGHT:
                setTextAlign = WoosimCmd.setTextAlign(2);
                break;
            default:
                setTextAlign = WoosimCmd.setTextAlign(0);
                break;
        }

        allBuffer.append(setTextStyle, 0, setTextStyle.length);
        allBuffer.append(setTextAlign, 0, setTextAlign.length);

        try{
            // EUC-KR bytes match the Korean code table the printer uses for Hangul. If the charset
            // is missing, the line is still sent with style and print command but no text.
            bind_data = text.getBytes("euc-kr");
            allBuffer.append(bind_data, 0, bind_data.length);
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }

        allBuffer.append(printData, 0, printData.length);

        woosimSendData(allBuffer.toByteArray());
    }

    /**
     * 우심 프린터 바코드 인쇄
     * @param text 내용
     */
    private void woosimPrintBarcode(String text) {
        ByteArrayBuffer allBuffer = new ByteArrayBuffer(1024);

        // Barcode bytes come from text.getBytes() in the platform default charset, and the block
        // ends with the print command so the barcode prints at once.
        byte[] barCord = WoosimBarcode.createBarcode(73,
                3, 120, true, text.getBytes());

        allBuffer.append(barCord, 0, barCord.length);
        allBuffer.append(WoosimCmd.printData(), 0, WoosimCmd.printData().length);

        woosimSendData(allBuffer.toByteArray());
    }

    /**
     * 우심 프린터 바코드 인쇄 2
     * @param text 내용
     */
    private void woosimPrintBarcode2(String text) {
        ByteArrayBuffer allBuffer = new ByteArrayBuffer(1024);

        // Builds the same kind of block as woosimPrintBarcode, but with different size arguments
        // and the fourth flag set to false.
        byte[] barCord = WoosimBarcode.createBarcode(73,
                2, 30, false, text.getBytes());

        allBuffer.append(barCord, 0, barCord.length);
        allBuffer.append(WoosimCmd.printData(), 0, WoosimCmd.printData().length);

        woosimSendData(allBuffer.toByteArray());
    }

    /**
     * 우심 데이터 전송
     * @param bytes 바이트 배열
     */
    private void woosimSendData(byte[] bytes) {
        // Writes only when the manager reports state 3 and there is data; otherwise the bytes are
        // dropped without notice. Each block is preceded by initPrinter, and the 100 ms sleep
        // spaces successive writes. When called from PrintTask the sleep blocks the worker thread,
        // not the UI.
        if(mPrintService.getState() == 3){
            if(bytes.length != 0) {
                try {
                    mPrintService.write(WoosimCmd.initPrinter());
                    mPrintService.write(bytes);

                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //3자리 콤마 만들어 주는 함수
    private String makeStringComma(String str) {
        // Strips existing commas, parses the rest as a long and regroups by thousands: "1234567"
        // gives "1,234,567" and "1,234" gives "1,234". Empty input returns an empty string, and
        // non-digit text makes parseLong throw.
        String digits = str.replace(",", "");
        if (digits.length() == 0)
            return "";
        long value = Long.parseLong(digits);
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }

    // SQL 문자열 리터럴에 넣을 값 이스케이프
    private String escapeSql(String value) {
        // Doubles every backslash and every single quote, so O'Ne\il becomes O''Ne\\il. A null
        // passes through, and string concatenation then puts the text null between the quotes.
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * 프린트
     */
    private void TestPrint() {
        //출력 버퍼 생성
        ByteArrayOutputStream output = new ByteArrayOutputStream(512);
        // Builds one buffer with printer init, code table selection, a sample line in EUC-KR and a
        // three-line feed, then writes it straight to the manager without the state check that
        // woosimSendData makes.
        try {

            //Initialize Printer 명령어
            output.write(WoosimCmd.initPrinter());
            //한글 CP949 CodeTable 명령어 이 명령어를 실행 하지 않으면 모든 문자들이 알지 못하는 값으로 인식하여 한글을 인쇄 하지 못한다.
            output.write(WoosimCmd.setCodeTable(3, 0xFF, 0));
            //문자열 전송 (인쇄)
            output.write("Owner : 小中大홍길동\n\n".getBytes("EUC-KR"));
            output.write(WoosimCmd.printLineFeed(3));
        } catch (IOException e) {
            e.printStackTrace();
        }

        //축적된 데이터를 프린터에 전송

        mPrintService.write(output.toByteArray());

    }

    /**
     * 서비스 핸들러 - 우심 프린터
     */
    private Handler mWoosimHandler = new Handler() {
        // Handles messages from WoosimManager and WoosimService. what 1 starts PrintTask, so
        // printing begins only when the manager sends it; what 2 shows a connection-failure toast;
        // what 4 passes received bytes with length arg1 to mWoosim. Other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    new PrintTask().execute();
                    break;
                case 2:
                    MJToast.Show(getApplicationContext(), "우심 단말기 연결에 실패하였습니다.");
                    break;
                case 4:
                    mWoosim.processRcvData((byte[]) msg.obj, msg.arg1);
                    break;
            }
        }
    };

    public class PrintTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // 프로그래스바 실행 및 텍스트 설정
            mProgDiag.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The header is the title at double width and height, followed by the issue time at
            // normal size.
            printWoosimMsgLine(true, false, false, 2, 2, ALIGNMENT_CENTER, "검수확인\n");

            printWoosimMsgLine(true, false, false, 1, 1, ALIGNMENT_CENTER, "발행일시 : " + DateTimeUtil.getNowDateTime() + "\n");

            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "--------------------------------");

            String temp = "";
            // The office name passes through ChangeCharBixolon for the current printer kind before
            // it is fitted to 32 columns.
            temp = PrintUtil.KorLeft(myApp.ChangeCharBixolon(mPrintDevice, myApp.getOfcName()), 32);
            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, temp);


            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "--------------------------------");
            printWoosimMsgLine(false, false, false, 2, 1, ALIGNMENT_CENTER, "공급받는자");
            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "--------------------------------");

            temp = "";
            temp = PrintUtil.KorLeft(mCompName, 32) + "\n";
            // Each printed row holds two fields, a left part sized 15 and a right part sized 17,
            // which together match the 32 dashes of the divider.
            temp += PrintUtil.KorRPad("대표자:" + mOrdCeoName, 15);
            temp += PrintUtil.KorLPad(" T:" + mOrdTelNo, 17);
            temp += PrintUtil.KorRPad(mOrdComsn, 15);
            temp += PrintUtil.KorLPad(" M:" + mOrdHpno, 17);
            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, temp);


            int addrLength = 16;
            String[] arrayAddr = new String[10];
            try {
                // 배열 크기(16으로 끊어서 몇줄인지 계산하고, 최소 1줄은 확보)
                int tempAddrLen = (int)Math.ceil(mCustAddr.length() / addrLength) + 1;
                arrayAddr = new String[tempAddrLen];

                for (int i = 0; i < arrayAddr.length; i++) {
                    arrayAddr[i] = "";
                }

                int index = 0;

                // 주소를 한 글자씩 줄 단위 배열에 넣기
                for (int i = 0; i < mCustAddr.length(); i++) {
                    // A character joins the current entry when that entry is empty or
                    // CheckKorean(entry, char) returns true; otherwise the next entry starts. If
                    // index runs past the array end, the exception is caught and the entries
                    // filled so far are still printed.
                    String tempString = mCustAddr.substring(i, i + 1);

                    // 기존 배열이 빈 값이 아니면서, 기존 배열과 현재 문자열이 한글 조합이 아니면 index 증가
                    if ( ! (arrayAddr[index].isEmpty() || myApp.CheckKorean(arrayAddr[index], tempString)) ) {
                        index++;
                    }

                    arrayAddr[index] += tempString;
                }
            }
            catch (Exception e) {

            }

            // 주소 출력
            for (int i = 0; i < arrayAddr.length; i++) {
                // Empty entries are skipped, so an empty address prints no rows.
                if ( ! TextUtils.isEmpty(arrayAddr[i])) {
                    temp = PrintUtil.KorLeft(arrayAddr[i], 32);
                    printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, temp);
                }
            }

            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "--------------------------------");

            // Field 설정
            temp = "상품명(규격)              검수자";
            // The column header takes three rows, matching the three-row layout of each item
            // printed below.
            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, temp);
            temp = "            수량        검수수량";
            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, temp);
            temp = "검수비고                      ";
            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, temp);

            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "--------------------------------");
            // 본문
            for (int i = 0; i < mArrayListSaleOrd_d.size(); i++) {
                String temp2 = "";
                // Each item takes three rows. The first has a two-digit number (01 for the first
                // item), the name and spec sized 18 and the checker sized 10; the second has
                // ordered and inspected quantities sized 15 each; the third has the inspection
                // remark sized 32. Backslashes in the name become the ￦ character.
                temp2 = String.format("%02d", i+1) + " ";
                temp2 += PrintUtil.KorRPad(myApp.ChangeCharBixolon(mPrintDevice, BizRule.joinPNameNorm(mArrayListSaleOrd_d.get(i).pname, mArrayListSaleOrd_d.get(i).pnorm).replaceAll("\\\\", "￦")), 18);
                temp2 += PrintUtil.KorLPad(mArrayListSaleOrd_d.get(i).checker, 10) + "\n"; // 검수자
                temp2 += PrintUtil.KorLPad(myApp.ChangeCharBixolon(mPrintDevice, myApp.getQntFormat(mArrayListSaleOrd_d.get(i).qnt)), 15);
                temp2 += PrintUtil.KorLPad(myApp.ChangeCharBixolon(mPrintDevice, mArrayListSaleOrd_d.get(i).checkqnt), 15) + "\n";
                temp2 += PrintUtil.KorRPad(myApp.ChangeCharBixolon(mPrintDevice, mArrayListSaleOrd_d.get(i).checkBigo), 32);
                printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, temp2);
            }

            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "--------------------------------");
            temp = PrintUtil.KorLeft("주문비고:", 32);
            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, temp);

            addrLength = 16;
            arrayAddr = new String[10];
            // Remarks are read from the edit box at print time, not from mRemarks, so unsaved
            // edits appear on the slip; they are split into entries by the same rule as the
            // address.
            String tempRemarks = EditTextRemark.getText().toString();
            try {
                // 배열 크기(16으로 끊어서 몇줄인지 계산하고, 최소 1줄은 확보)
                int tempAddrLen = (int)Math.ceil(tempRemarks.length() / addrLength) + 1;
                arrayAddr = new String[tempAddrLen];

                for (int i = 0; i < arrayAddr.length; i++) {
                    arrayAddr[i] = "";
                }

                int index = 0;

                // 비고를 한 글자씩 줄 단위 배열에 넣기
                for (int i = 0; i < tempRemarks.length(); i++) {
                    String tempString = tempRemarks.substring(i, i + 1);

                    // 기존 배열이 빈 값이 아니면서, 기존 배열과 현재 문자열이 한글 조합이 아니면 index 증가
                    if ( ! (arrayAddr[index].isEmpty() || myApp.CheckKorean(arrayAddr[index], tempString)) ) {
                        index++;
                    }

                    arrayAddr[index] += tempString;
                }
            }
            catch (Exception ex) {

            }

            // 비고 출력
            for (int i = 0; i < arrayAddr.length; i++) {
                if ( ! TextUtils.isEmpty(arrayAddr[i])) {
                    temp = PrintUtil.KorLeft(arrayAddr[i], 32);
                    printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, temp);
                }
            }

            // Two trailing line feeds end the slip.
            printWoosimMsgLine(false, false, false, 1, 1, ALIGNMENT_LEFT, "\n\n");

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // 프로그래스바 사라짐
            if (mProgDiag != null) {
                mProgDiag.dismiss();
                mProgDiag.hide();
            }

            // Stopping after every print means the connection opened by startWoosimService does
            // not persist between prints.
            mPrintService.stop();
        }
    }
    /**
     * Reads the busy flag of this driver's lines not yet inspected. GROUP BY isUsed folds them
     * into one row per distinct value, and true is returned only when WebUtil yields 0.
     */
    public class CheckIsUsed extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean bIsUsedZero = false;

            // 사용중인지 체크 쿼리
            String selectQuery = "";

            selectQuery += "SELECT s.isUsed FROM sale_ord_d AS s";
            selectQuery += " INNER JOIN sale_ord_m AS sm ON s.midx = sm.midx";
            selectQuery += " INNER JOIN product_m AS p ON s.pcode = p.code";
            selectQuery += " INNER JOIN product_d AS pd ON p.code = pd.pcode";
            selectQuery += " INNER JOIN employees AS e ON e.ocode = pd.ocode";
            selectQuery += " INNER JOIN product_category AS pc ON p.prod_cate_code = pc.code";
            selectQuery += " INNER JOIN customers AS c ON sm.ccode = c.code";
            selectQuery += " WHERE";
            selectQuery += " s.midx = " + mMidx ;

            // Uses the same filters as the first half of the LoadData query, so the flag is
            // checked on exactly the lines that screen would make editable.
            if (!TextUtils.isEmpty(mFullPath))
                selectQuery += " AND pc.code2 LIKE '" + escapeSql(mFullPath.substring(0, 3)) + "%'";

            selectQuery += " AND e.code = " + mDriverCode;
            selectQuery += " AND s.check_suc != 1";
            selectQuery += " GROUP BY s.isUsed";

            // 로딩
            int result = WebUtil.getSqlResultInt(selectQuery);
            if (result == 0)
                bIsUsedZero = true;
            else
                bIsUsedZero = false;

            return bIsUsedZero;
        }
    }
    /**
     * 자료 불러오기
     */
    public class GetCustData extends AsyncTask<Void, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(Void... params) {
            JSONArray jsonArray = null;

            String selectQuery = "";

            // Joins the order header with its lines and customer, so one row comes back per line,
            // each carrying the same header values.
            selectQuery += "SELECT c.comp_name, CONCAT(c.addr_m, ' ', c.addr_d) AS addr, s.data_created AS ordDate, s.consignee_name, c.comp_sn, c.hpno, c.telno, c.ceo_name, s.route FROM sale_ord_m AS s";
            selectQuery += " INNER JOIN sale_ord_d AS sd ON s.midx = sd.midx";
            selectQuery += " INNER JOIN customers AS c ON s.ccode = c.code";
            selectQuery += " WHERE";
            selectQuery += " s.midx = " + mMidx;

            jsonArray = WebUtil.getJSArraySQL(selectQuery);

            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);

            int route = 0;
            if (result != null) {
                try {
                    // Each row overwrites the fields, so the last row's values remain. route is
                    // read last, so if an earlier field throws, route keeps 0 and the consignee
                    // name is shown.
                    for (int i = 0; i < result.length(); i++) {
                        // 주소
                        mCustAddr = result.getJSONObject(i).getString("addr");

                        // 주문일자
                        mOrdDate = result.getJSONObject(i).getString("ordDate");

                        // 주문자
                        mOrdName = result.getJSONObject(i).getString("consignee_name");
                        mOrdTelNo = result.getJSONObject(i).getString("telno");
                        mOrdHpno = result.getJSONObject(i).getString("hpno");
                        mOrdComsn = result.getJSONObject(i).getString("comp_sn");
                        mOrdCeoName = result.getJSONObject(i).getString("ceo_name");

                        route = result.getJSONObject(i).getInt("route");
                    }
                }
                catch (Exception ex) {

                }
            }

            TextViewCompAddr.setText(mCustAddr);
            TextViewOrdDate.setText("주문일자 : " + mOrdDate);
            // A route of 1 shows a fixed online-order label in place of the consignee name.
            if (route == 1)
                TextViewOrdName.setText("주문자 : " + "온라인 주문");
            else
                TextViewOrdName.setText("주문자 : " + mOrdName);

            // 리스트뷰 로드
            LoadData task = new LoadData();
            // LoadData starts only after the header fields are filled, so the header and the list
            // come from the same chain.
            task.execute();
        }
    }
    /**
     * 자료 불러오기
     */
    public class LoadData extends AsyncTask<Void, String, JSONArray> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONArray doInBackground(Void... params) {
            JSONArray jsonArray = null;

            // 불러오기 쿼리
            String selectQuery = "";

            // The first half returns lines not yet inspected, with isEdit 0 and an empty checker.
            // The second half, after UNION ALL, returns inspected lines with isEdit 1 and the
            // checker name joined from employees through s.checker; an inspected line with no
            // matching employee is left out.
            selectQuery += "SELECT s.seq, s.pname, s.pcode, s.pnorm, s.qty, s.remarks, pd.loadplace, s.price, s.sup_amt, s.tot_amt, s.vat, s.dc, s.tax_type, s.box_qty, s.pce_qty";
            selectQuery += ", p.bowlpackqty, p.set_yn, c.taxptype, s.check_bigo, s.remarks";
            selectQuery += " ,0 AS isEdit, s.check_bigo, s.check_qnt, '' AS checker";
            selectQuery += " FROM sale_ord_d AS s";
            selectQuery += " INNER JOIN sale_ord_m AS sm ON s.midx = sm.midx";
            selectQuery += " INNER JOIN product_m AS p ON s.pcode = p.code";
            selectQuery += " INNER JOIN product_d AS pd ON p.code = pd.pcode";
            selectQuery += " INNER JOIN employees AS e ON e.ocode = pd.ocode";
            selectQuery += " INNER JOIN product_category AS pc ON p.prod_cate_code = pc.code";
            selectQuery += " INNER JOIN customers AS c ON sm.ccode = c.code";
            selectQuery += " WHERE";
            selectQuery += " s.midx = " + mMidx ;

            if (!TextUtils.isEmpty(mFullPath))
                selectQuery += " AND pc.code2 LIKE '" + escapeSql(mFullPath.substring(0, 3)) + "%'";

            selectQuery += " AND e.code = " + mDriverCode;
            selectQuery += " AND s.check_suc != 1";
            selectQuery += " UNION ALL";
            selectQuery += " SELECT s.seq, s.pname, s.pcode, s.pnorm, s.qty, s.remarks, pd.loadplace, s.price, s.sup_amt, s.tot_amt, s.vat, s.dc, s.tax_type, s.box_qty,";
            selectQuery += " s.pce_qty, p.bowlpackqty, p.set_yn, c.taxptype, s.check_bigo, s.remarks";
            selectQuery += " ,1 AS isEdit, s.check_bigo, s.check_qnt, ee.name AS checker";
            selectQuery += " FROM sale_ord_d AS s";
            selectQuery += " INNER JOIN sale_ord_m AS sm ON s.midx = sm.midx";
            selectQuery += " INNER JOIN product_m AS p ON s.pcode = p.code";
            selectQuery += " INNER JOIN product_d AS pd ON p.code = pd.pcode";
            selectQuery += " INNER JOIN employees AS e ON e.ocode = pd.ocode";
            selectQuery += " INNER JOIN product_category AS pc ON p.prod_cate_code = pc.code";
            selectQuery += " INNER JOIN customers AS c ON sm.ccode = c.code";
            selectQuery += " INNER JOIN employees AS ee ON s.checker = ee.code";
            selectQuery += " WHERE";
            selectQuery += " s.midx = " + mMidx ;

            if (!TextUtils.isEmpty(mFullPath))
                selectQuery += " AND pc.code2 LIKE '" + escapeSql(mFullPath.substring(0, 3)) + "%'";

            selectQuery += " AND e.code = " + mDriverCode;
            selectQuery += " AND s.check_suc = 1";

            jsonArray = WebUtil.getJSArraySQL(selectQuery);

            return jsonArray;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
            super.onPostExecute(result);

            // The list is cleared before parsing so a reload never duplicates rows. On a parse
            // exception the rows added so far stay, but the adapter is not notified and no busy
            // flag is set.
            try {
                // 리스트 초기화
                mArrayListSaleOrd_d.clear();

                if (result != null) {
                    for (int i = 0; i < result.length(); i++) {
                        SaleOrd_D tempItem = new SaleOrd_D();

                        tempItem.pname = result.getJSONObject(i).getString("pname");
                        tempItem.pcode = result.getJSONObject(i).getString("pcode");
                        tempItem.pnorm = result.getJSONObject(i).getString("pnorm");
                        tempItem.qnt = result.getJSONObject(i).getDouble("qty");
                        tempItem.remarks = result.getJSONObject(i).getString("remarks");
                        tempItem.loadplace = result.getJSONObject(i).getString("loadplace");
                        tempItem.seq = result.getJSONObject(i).getInt("seq");
                        tempItem.price = result.getJSONObject(i).getDouble("price");
                        tempItem.sup_amt = result.getJSONObject(i).getDouble("sup_amt");
                        tempItem.tot_amt = result.getJSONObject(i).getDouble("tot_amt");
                        tempItem.vat = result.getJSONObject(i).getDouble("vat");
                        tempItem.dc = result.getJSONObject(i).getDouble("dc");
                        tempItem.tax_type = result.getJSONObject(i).getInt("tax_type");
                        tempItem.box_qty = result.getJSONObject(i).getInt("box_qty");
                        tempItem.pce_qty = result.getJSONObject(i).getInt("pce_qty");
                        tempItem.bowlpackqty = result.getJSONObject(i).getInt("bowlpackqty");
                        tempItem.set_yn = result.getJSONObject(i).getInt("set_yn");
                        // optInt yields 0 when taxptype is absent or not numeric, unlike the
                        // getInt calls above, which throw.
                        tempItem.custTaxType = result.getJSONObject(i).optInt("taxptype");

                        // The inspection remark falls back to the order remark when check_bigo is
                        // empty; a stored check_bigo always wins.
                        if (TextUtils.isEmpty(result.getJSONObject(i).getString("check_bigo")))
                            tempItem.checkBigo = result.getJSONObject(i).getString("remarks");
                        else
                            tempItem.checkBigo = result.getJSONObject(i).getString("check_bigo");

                        // 비고(주문 비고 -> 수정할 때 비고에 가져오기 위해)
                        tempItem.remarks = result.getJSONObject(i).getString("remarks");

                        int isEdit = result.getJSONObject(i).getInt("isEdit");
                        // The SQL flag is inverted here: 0 (not yet inspected) makes the row
                        // editable and 1 (already inspected) makes it read-only, which is what the
                        // OK button's isEdit filter expects.
                        if (isEdit == 0)
                            tempItem.isEdit = true;
                        else
                            tempItem.isEdit = false;

                        // 검수 비고, 검수 수량, 검수자
                        if (!TextUtils.isEmpty(result.getJSONObject(i).getString("check_bigo")))
                            tempItem.checkBigo = result.getJSONObject(i).getString("check_bigo");
                        tempItem.checkqnt = result.getJSONObject(i).getString("check_qnt");
                        tempItem.checker = result.getJSONObject(i).getString("checker");

                        mArrayListSaleOrd_d.add(tempItem);
                    }
                }

                // Lines are marked busy only when some were loaded, and the flag write is awaited
                // before the list is refreshed.
                if (mArrayListSaleOrd_d.size() == 0) {
                    MJToast.Show(getApplicationContext(), "검색된 내역이 없습니다.");
                }
                else {

                    // 사용함으로 변경
                    try {
                        new UpdateISUSED().execute("1").get();
                    } catch (Exception ex) {
                    }

                    mDeliveryCheckDetailAdt.notifyDataSetChanged();

                }
            }
            catch (Exception ex) {

            }


        }
    }
    /**
     * 자료 불러오기
     */
    public class GetDriverTask extends AsyncTask<Void, Void, HashMap<Integer, String>> {
        @Override
        protected HashMap<Integer, String> doInBackground(Void... params) {
            JSONArray jsonArray = null;

            // 불러오기 쿼리
            String selectQuery = "";
            try {
                // Loads every employee code and name. If the result is null, or a row fails to
                // parse, the map holds only what was read before that point.
                selectQuery += "SELECT a.code, a.name FROM employees AS a";
            } catch (Exception e) {
            }

            jsonArray = WebUtil.getJSArraySQL(selectQuery);

            // 반환 데이터
            HashMap<Integer, String> returnUserItem = new HashMap<Integer, String>();

            if (jsonArray != null) {
                try {
                    for (int i=0; i< jsonArray.length(); i++) {
                        returnUserItem.put(jsonArray.getJSONObject(i).getInt("code"), jsonArray.getJSONObject(i).getString("name"));
                    }
                }
                catch (Exception e) {

                }
            }

            return returnUserItem;
        }
    }
    // InsertSale
    public class InsertSale extends AsyncTask<Void, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Registers a shipment for each saved line through sql_sale_ins.php, links it to the order
         * line in sale_ord_sd, then releases the busy flags and closes the screen. Returns "fail"
         * if any line was rejected, otherwise null.
         */
        protected String doInBackground(Void... params) {
            ArrayList<String> arrRet = new ArrayList<String>();
            String failResult = null;
            String midx = "";

            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
            long now = System.currentTimeMillis();
            Date date2 = new Date(now);
            String today = date.format(date2);

            String selectQuery = "";
            // Looks for a sale slip already made today from this order with dealtype 0; its index
            // is reused, so repeat inspections on one day add to the same slip.
            selectQuery = "SELECT MAX(sd.dest_midx) FROM sale_ord_sd sd WHERE sd.midx = " + mMidx + " AND";
            selectQuery += " sd.dealdate = CURDATE() AND sd.dealtype = 0";
            midx = WebUtil.getSqlResultString(selectQuery);

            // An empty result, or one containing null, means no slip exists yet, and -1 is then
            // sent as the slip index.
            if (TextUtils.isEmpty(midx) || midx.contains("null")) {
                midx = "";
            }

            for (int i = 0; i<mListFinish.size(); i++)
            {
                // 출고 등록하기
                String[] strSql = new String[27];
                // The 27 positional parameters must stay in the order the server script reads
                // them. Quantities and amounts are sent as String.valueOf of doubles, so a
                // quantity of 3 is sent as 3.0.
                strSql[0] = String.valueOf(1);
                strSql[1] = today;
                strSql[2] = Integer.toString(mCCode);
                strSql[3] = String.valueOf(myApp.getEmpStoHouse());
                strSql[4] = myApp.getOfcCodeStr();
                if (!TextUtils.isEmpty(midx))
                    strSql[5] = midx;
                else
                    strSql[5] = "-1";
                strSql[6] = mListFinish.get(i).pcode;
                strSql[7] = mListFinish.get(i).pname;
                strSql[8] = mListFinish.get(i).pnorm;
                strSql[9] = String.valueOf(mListFinish.get(i).qnt);
                strSql[10] = String.valueOf(mListFinish.get(i).price);
                strSql[11] = String.valueOf(mListFinish.get(i).sup_amt);
                strSql[12] = String.valueOf(mListFinish.get(i).vat);
                strSql[13] = String.valueOf(mListFinish.get(i).dc);
                strSql[14] = String.valueOf(mListFinish.get(i).tot_amt);
                strSql[15] = String.valueOf(mListFinish.get(i).checkerCode);
                strSql[16] = String.valueOf(mListFinish.get(i).box_qty);
                strSql[17] = String.valueOf(mListFinish.get(i).pce_qty);
                strSql[18] = mListFinish.get(i).remarks;
                strSql[19] = "N";
                // Example: with product sets on at set type 2 and auto-make on, the option string
                // reads pset_type=2;use_automake=1; with both off it reads
                // pset_type=-1;use_automake=0.
                strSql[20] = "pset_type=" + ((myApp.getUseProdSet()) ? String.valueOf(myApp.getProdSetType()) : "-1") + ";use_automake=" + ((myApp.getUseSaleAutoMake()) ? "1" : "0");


                // For customers with tax type 3, a line tax type of 1 is sent as 2; every other
                // combination sends the line's own tax type. So custTaxType 3 with tax_type 1
                // gives 2, and custTaxType 1 with tax_type 1 gives 1.
                if(mListFinish.get(i).custTaxType == 3)
                {
                    if(String.valueOf(mListFinish.get(i).tax_type).equals("1"))
                        strSql[21] = "2";
                    else
                        strSql[21] = String.valueOf(mListFinish.get(i).tax_type);
                }
                else
                    strSql[21] = String.valueOf(mListFinish.get(i).tax_type);

                strSql[22] = String.valueOf(0);
                strSql[23] = String.valueOf(0);
                strSql[24] = String.valueOf(0);
                strSql[25] = String.valueOf(mListFinish.get(i).set_yn);
                strSql[26] = String.valueOf(mListFinish.get(i).bowlpackqty);

                String strResult = WebUtil.getSqlFunc("sql_sale_ins.php", strSql);

                // Success is judged only by the [ok] prefix. The first success supplies the slip
                // index from ;midx= when none existed, so later lines join that slip; the new
                // line's sequence comes from ;seq=.
                if (strResult.startsWith("[ok]")) {

                    if (TextUtils.isEmpty(midx))
                        midx = WebUtil.parseData(strResult, ";midx=", DeliveryCheckDetailAct.this);
                    String seq = WebUtil.parseData(strResult, ";seq=", DeliveryCheckDetailAct.this);

                    String query = "";
                    {
                        // 출고 처리 업데이트 입력
                        query = "INSERT INTO `sale_ord_sd` (midx, seq, subseq, dealdate, dealtype, dealqty, dest_midx, dest_seq, data_created, data_creator, data_updated, data_updater) ";
                        // The link row holds the order line seq, subseq 1, dealtype 0, the
                        // inspected quantity text as the deal quantity, and the slip index and
                        // sequence just created.
                        query += " VALUES (";
                        query += mMidx + ", ";
                        query += mListFinish.get(i).seq + ", "; // 주문 전표상 순번
                        query += "1, ";
                        query += "NOW(), ";
                        query += 0 + ", "; // 거래 유형
                        query += "'" + escapeSql(mListFinish.get(i).checkqnt) + "', ";
                        query += midx + ", ";
                        query += seq + ", ";
                        query += "NOW(), ";
                        query += myApp.getEmpCode() + ", ";
                        query += "NOW(), ";
                        query += myApp.getEmpCode() + ")";
                        strResult = WebUtil.getSqlExec(query);
                    }

                    // 판매전표 비고 업데이트
                    {
                        // The slip remark is set to the remark text taken at save time, once for
                        // each successful line.
                        query = "UPDATE sale_m AS s SET s.remarks = '" + escapeSql(mNewBigo) + "'";
                        query += " WHERE s.midx = " + midx;
                        strResult = WebUtil.getSqlExec(query);
                    }
                }
                else {
                    // A rejected line marks the whole run as failed, but the loop goes on with the
                    // remaining lines.
                    failResult = "fail";
                }
            }
            return failResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // 미사용으로 변경
            try {
                // Busy flags are cleared before the toast and finish, whatever the outcome.
                new UpdateISUSED().execute("0").get();
            } catch (Exception ex) {

            }

            // The failure toast takes priority. Otherwise the completion toast shows only when
            // CheckMidx found no open lines and the state change did not set mCheckCount to -1.
            if (result != null) {
                MJToast.Show(getApplicationContext(), "출고 등록에 실패한 상품이 있습니다.");
            }
            else if (mCheckCount == 0) {
                MJToast.Show(getApplicationContext(), "검수가 완료되어 주문상태가 배송으로 변경됩니다.");
            }

            // 페이지 이동 (결과 반환)
            Intent intent = new Intent();
            // The caller always gets RESULT_OK with midx, even after rejected lines.
            intent.putExtra("midx", mMidx);

            // activity뒤에 붙여서 종료 : 이 값을 다른 액티비티에서 받을수있습니다
            DeliveryCheckDetailAct.this.setResult(RESULT_OK, intent);

            // 액티비티 종료
            DeliveryCheckDetailAct.this.finish();
        }
    }
    // CheckMidx
    public class CheckMidx extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int checkCount = 0;

            // 미검수 상품 수 구하기
            String selectQuery = "";
            // Counts this order's lines not yet inspected as all lines minus those with check_suc
            // = 1; for 5 lines with 3 inspected the result is 2.
            selectQuery = "SELECT (b.cnt - a.cnt) AS cnt FROM (";
            selectQuery += " SELECT s.midx, COUNT(s.check_suc) AS cnt FROM sale_ord_d AS s";
            selectQuery += " WHERE";
            selectQuery += " s.midx = " + mMidx;
            selectQuery += " AND s.check_suc = 1";
            selectQuery += ") AS a";
            selectQuery += " INNER JOIN (";
            selectQuery += " SELECT s.midx, COUNT(s.check_suc) AS cnt FROM sale_ord_d AS s";
            selectQuery += " WHERE";
            selectQuery += " s.midx = " + mMidx;
            selectQuery += ") AS b ON a.midx = b.midx";
            checkCount = WebUtil.getSqlResultInt(selectQuery);

            return checkCount;
        }
    }
    // UpdateMidx
    public class UpdateMidx extends AsyncTask<Void, Void, String> {

        /**
         * Sets the order header state to 2 and returns WebUtil's reply, which SaveDB tests for the
         * [ok] prefix.
         */
        @Override
        protected String doInBackground(Void... params) {
            String strResult = "";

            {
                // 전표 상태 변경 (배송으로)
                String query = "UPDATE sale_ord_m AS s SET s.ordstate = 2";
                query += " WHERE s.midx = " + mMidx;
                strResult = WebUtil.getSqlExec(query);
            }

            return strResult;
        }
    }
    // SaveDB
    public class SaveDB extends AsyncTask<Void, String, List<String>> {

        protected void onPreExecute(){
            super.onPreExecute();

            // 프로그래스바 실행
            mProgDiag.show();
        }

        protected List<String> doInBackground(Void... params){
            List<String> strArrResult = new ArrayList<>();
            String strResult = "";

            // Runs one UPDATE per saved line and collects each reply in order, so onPostExecute
            // can require every one of them to succeed.
            for (int i = 0; i<mListFinish.size(); i++) {
                // 현재 시간 구하기
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
                // The check date is taken from the device clock for each line, in yyyy-MM-dd form.
                long now = System.currentTimeMillis();
                Date date2 = new Date(now);
                String today = date.format(date2);

                {
                    // Marks the line inspected, copies the inspected quantity into both check_qnt
                    // and delivery_qty, and copies the ordered quantity into out_tot_qty.
                    String query = "UPDATE sale_ord_d AS sd SET ";
                    query += "sd.check_suc = 1, ";
                    query += "sd.check_qnt = '" + escapeSql(mListFinish.get(i).checkqnt) + "', ";
                    query += "sd.check_bigo = '" + escapeSql(mListFinish.get(i).checkBigo) + "', ";
                    query += "sd.checker = " + mListFinish.get(i).checkerCode + ", ";
                    query += "sd.check_date = '" + today + "', ";
                    query += "sd.delivery_qty = '" + escapeSql(mListFinish.get(i).checkqnt) + "', ";
                    query += "sd.out_tot_qty = "+ mListFinish.get(i).qnt + " ";
                    query += "where ";
                    query += "sd.seq = " + mListFinish.get(i).seq + " AND ";
                    query += "sd.midx = " + mMidx;

                    strResult = WebUtil.getSqlExec(query);
                    strArrResult.add(strResult);
                }
            }

            return strArrResult;
        }

        protected void onPostExecute(List<String> strRet){
            super.onPostExecute(strRet);

            // 프로그래스바 사라짐
            if (mProgDiag != null) {
                mProgDiag.dismiss();

                boolean isSuccess = true;
                for (int i = 0; i < strRet.size(); i++) {
                    // A reply counts as success if it contains ok in any letter case; for replies
                    // [ok], [ok] and error the run is treated as failed.
                    if (!strRet.get(i).toLowerCase().contains("ok")) {
                        isSuccess = false;
                    }
                }

                // An empty reply list also counts as failure, although OK only starts SaveDB with
                // at least one row.
                if (isSuccess && (strRet.size() != 0)) {
                    // 성공 시
                    try {
                        // 체크 카운트 구하기
                        mCheckCount = new CheckMidx().execute().get();

                        // 전표 상태 변경 (배송으로)
                        if (mCheckCount == 0) {
                            String strUpdate = "";
                            strUpdate = new UpdateMidx().execute().get();
                            // A failed state change sets mCheckCount to -1 so InsertSale skips the
                            // completion toast; the save still goes on to InsertSale.
                            if (strUpdate == null || !strUpdate.startsWith("[ok]")) {
                                mCheckCount = -1;
                                MJToast.Show(getApplicationContext(), "주문상태 변경에 실패하였습니다.");
                            }
                        }

                        // Each get() waits, so the order is: count open lines, maybe change state,
                        // maybe update the order remark, then start InsertSale, which is not
                        // awaited. mRemarks comes from the intent and may be null, in which case
                        // equals is false and the remark is rewritten.
                        if (!mNewBigo.equals(mRemarks)) {
                            // 전표 비고 업데이트
                            String strNewBigo = new UpdateSaleOrdBigo().execute().get();

                            // 출고 처리 등록
                            new InsertSale().execute();
                        }
                        else {
                            // 출고 처리 등록
                            new InsertSale().execute();
                        }
                    } catch (Exception ex) {
                        // 실패 시(데이터 저장에 실패)
                        MJToast.Show(getApplicationContext(), "데이터 저장에 실패하였습니다.");
                    }
                } else {
                    // 실패 시(데이터 저장에 실패)
                    AlertDialog.Builder dialog = new AlertDialog.Builder(DeliveryCheckDetailAct.this);

                    // 타이틀 설정
                    dialog.setTitle("경고");

                    // 메시지 설정
                    dialog.setMessage("누락된 데이터 발생");

                    // 확인 버튼 설정
                    dialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 페이지 이동 (결과 반환)
                            Intent intent = new Intent();
                            // After a failed UPDATE the user sees a warning; confirming returns
                            // RESULT_OK, releases the busy flags and closes the screen, and lines
                            // already updated stay updated.
                            intent.putExtra("midx", mMidx);

                            // activity뒤에 붙여서 종료 : 이 값을 다른 액티비티에서 받을수있습니다
                            DeliveryCheckDetailAct.this.setResult(RESULT_OK, intent);

                            // 미사용으로 변경
                            try {
                                new UpdateISUSED().execute("0").get();
                            } catch (Exception ex) {

                            }

                            // 액티비티 종료
                            finish();
                        }
                    });

                    // 보여줌
                    dialog.show();
                }
            }
        }

    }
    // UpdateISUSED
    public class UpdateISUSED extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // seq 가져오기
            String ItemList = "(";
            // Builds a parenthesised seq list from the loaded lines, so seqs 3 and 7 give (3, 7);
            // only rows of this order index are changed.
            for (int i=0; i<mArrayListSaleOrd_d.size(); i++) {
                ItemList += mArrayListSaleOrd_d.get(i).seq;

                if (i < mArrayListSaleOrd_d.size() - 1) {
                    ItemList += ", ";
                }
            }
            ItemList += ")";

            // 선택한 리스트만 업데이트
            String query = "UPDATE sale_ord_d AS s SET s.isUsed = " + params[0] + " WHERE";
            // params[0] is put into the SQL as given; callers in this class pass 1 to lock the
            // lines and 0 to release them.
            query += " s.seq IN " + ItemList + " AND s.midx = " + mMidx;

            // 실행
            String strResult = WebUtil.getSqlExec(query);

            return null;
        }
    }
    // UpdateSaleOrdBigo
    public class UpdateSaleOrdBigo extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Writes the save-time remark to the order header and returns WebUtil's reply.
            String strResult = "";

            {
                // 주문전표 비고 업데이트
                String query = "UPDATE sale_ord_m AS s SET s.remarks = '" + escapeSql(mNewBigo) + "'";
                query += " WHERE s.midx = " + mMidx;
                strResult = WebUtil.getSqlExec(query);
            }

            return strResult;
        }
    }
}
