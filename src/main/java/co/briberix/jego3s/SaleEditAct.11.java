package co.briberix.jego3s;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditAdt;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.device.IDevice;
import co.briberix.jego3s.device.IDeviceListener;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.jego3s.xpda.XPDAPrint;
import co.briberix.pub.util.ViewUtil;
import co.briberix.pub.util.WebUtil;

import device.sdk.print.Printer;
import device.sdk.print.ReceiptPrint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SaleEditAct extends Jego3SAppCompatActivity {

	private TextView mTxtBalance;
	private TextView mTxtSaleTot;
    private Button ButtonPrint;
    
    private View mLayoutFindProd;
    private View mLayoutListHead;
    private View mLayoutTot;
    private View mLayoutBtns;
    
    private ListView mLstvMain;
    private EditText mEdtCName;
    private EditText mEdtPName;
    private Spinner mSpinSHouse;
	private EditText mSpinSHouse_new;
    private SaleEditAdt mListAdapt;
    private ArrayList<SaleEditMainItem> mArrList;

	TblCust mTblCust;

	private IDevice m_device = null;
	private Printer mPM500Print;
	private ReceiptPrint mPM500Receipt;

	private XPDAPrint mXPDAPrint;
	private MyApp myapp;
	private String mDeviceKind;

	private Dialog mDialog;

	// 영수증 환경설정 변수.
	private String mPrintHeader[];
	private String mPrintFields[][];
	private int mPrintFieldSizes[][];
	private String mPrintMemos[];
	private int mPrintMemoLastIndex;
	private SharedPreferences mSharePref;

	private int mBizMode = 1;

	private boolean m_ReceiptYn;
	private boolean m_TaxYn;

	private boolean mIsNewStart;

	private int mMidx;				// 마스터 index
	private boolean mNewData;		// 신규거래
	//
	private int mListCurPos;		// 리스트 선택 위치
	private double mBalance = 0; // 잔액

	private void startActOnFindSale() {
		Intent intent = new Intent(this, SaleListAct.class);
		intent.putExtra("tblcust", mTblCust);
		intent.putExtra("bizmode", mBizMode);
		intent.putExtra("useResult", true);
		startActivityForResult(intent, 4);
	}

	private void startActOnCustDetail() {
		if (mTblCust == null) {
			ViewUtil.msgBox(SaleEditAct.this, "먼저 거래처 입력후 정보조회가 가능합니다.");
			return;
		}
		Intent intent = new Intent(this, CustDetailAct.class);
		intent.putExtra("ccode", mTblCust.code);
		intent.putExtra("saveMode", 'V');
		startActivity(intent);
	}

	private void startActOnProdDetail(int position) {
		Intent intent = new Intent(this, ProdDetailAct.class);
		intent.putExtra("pcode", mArrList.get(position).pcode);
		intent.putExtra("saveMode", 'V');
		startActivity(intent);
	}

	private void startActOnProdDetail_UDI(int position) {
		if(mArrList.get(position).udi.toString().equals("null") || mArrList.get(position).udi.toString().equals("")){
			MJToast.Show(getApplicationContext(), "UDI정보가 없는 내역입니다.");
			return;
		}

		Intent intent = new Intent(this, ProdDetailUDIAct.class);
		intent.putExtra("pcode", mArrList.get(position).pcode);
		intent.putExtra("pname", mArrList.get(position).prodName);
		intent.putExtra("pnorm", mArrList.get(position).prodNorm);
		if(mArrList.get(position).udi.toString().equals("null")) {
			intent.putExtra("udi", "");
		}else
		{
			intent.putExtra("udi", mArrList.get(position).udi);
		}
		intent.putExtra("saveMode", 'V');
		startActivity(intent);
	}


	
	private void startActOnProdList() {
		Intent intent = new Intent(this, ProdListAct.class);
		intent.putExtra("call_act", 1);
		intent.putExtra("mIsOtherActivity", true);
		startActivity(intent);
	}

	private class UpdateCustomerPoint extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... voids) {
			String sql = "UPDATE customers AS c SET c.cur_pt = c.cur_pt - "
					+ mDelSavePoint
					+ " WHERE c.code = " + mTblCust.code;
			return WebUtil.getSqlExec(sql);
		}
	}

	private void enableLayout(boolean bEnbl) {
		int nVisib = (bEnbl == true) ? View.VISIBLE : View.INVISIBLE;

		if (mBizMode == 1) {
			mTxtBalance.setVisibility(nVisib);
		}
		mLayoutFindProd.setVisibility(nVisib);
		mLayoutListHead.setVisibility(nVisib);
		mLayoutTot.setVisibility(nVisib);
		mLayoutBtns.setVisibility(nVisib);
		mLstvMain.setVisibility(nVisib);
	}

	private void clearScreen(boolean prevSetCustomer) {

		mMidx = -1;				// 초기화(마스터 index -1)
		mNewData = true;		// 신규 거래
		mBalance = 0;			// 잔액 초기화
		m_TaxYn = false;		// 과세정보 초기화
		m_ReceiptYn = false;	// 영수 초기화

		new TaskCurnBalnUpdate().execute();	// 잔액갱신
        mBalance = mTblCust.getBaln(mBizMode);

        // 창고 선택박스 사용하도록.
		if(myapp.isAdmin() || !myapp.getUseFixDefaultSCode()) {
			if(myapp.isUseNewLayOut){
				mSpinSHouse_new.setEnabled(true);
			}
			else{
				mSpinSHouse.setEnabled(true);
			}
		}

		// 내역: 내역비우기
		if (prevSetCustomer == false) {
			mEdtCName.setText("");	// 거래처 명 비우기
			enableLayout(false);
		}
		if (mArrList.size() != 0) {
			mListCurPos = -1;
			mArrList.clear();
			mListAdapt.notifyDataSetChanged();
		}
		ButtonPrint.setText("영수증\n재출력");
		dispTotal(true);
		new CheckPrintState().execute();
	}

	private double getTotalAmountNoTax(){
		double dSumTotal = 0.0;

		for (int i = 0; i < mArrList.size(); i++) {
			int _tax_type = mArrList.get(i).tax_type;
			if(_tax_type == 0)
				dSumTotal += mArrList.get(i).total;
		}
		return dSumTotal;
	}

	private double getTotalAmount(){
		double dSumTotal = 0;
		for (int i = 0; i < mArrList.size(); i++) {
			dSumTotal += mArrList.get(i).total;
		}
		return dSumTotal;
	}

	private double getTaxAmount(){
		double dTaxSumTotal = 0;
		for (int i = 0; i < mArrList.size(); i++) {
			dTaxSumTotal += mArrList.get(i).tax;
		}
		return Math.round(dTaxSumTotal);
	}

	private void queryList(String sQuery) {
		enableLayout(true);
		mEdtPName.requestFocus();
		if (mIsNewStart) {
			// 새로 시작하는 경우 조회 없이 목록만 비운다.
			if (mArrList != null) {
				mArrList.clear();
			}
			mListAdapt.notifyDataSetChanged();
		} else {
			new LoadTask().execute(sQuery);
		}
	}

	private void startKisService() {
		if (myapp.PrinterOpen()) {
			startActElectronicSign();
		}
	}

	private boolean printReadSetting() {

		for(int line=0; line < mPrintFields.length; line++) {
			if(!mSharePref.getBoolean("receiptset_line"+(line+1)+"_use", true)) {

				continue;	// 미사용 라인이면 넘김.
			}
			final String strLine = String.valueOf(line+1);
			mPrintHeader[line] = mSharePref.getString("receiptset_line"+strLine+"_head", null);

			int nTotLen = 0;
			for(int f = 0; f < mPrintFields[line].length; f++) {
				final String strField = String.valueOf(f+1);
				mPrintFields[line][f] = mSharePref.getString("receiptset_line"+strLine+"_f"+strField, "none");
				mPrintFieldSizes[line][f]
				= Integer.parseInt(mSharePref.getString("receiptset_line"+strLine+"_f"+strField+"_size", "0"));

				if(!mPrintFields[line][f].equals("none")) {
					if(mPrintFieldSizes[line][f] == 0) {
						ViewUtil.msgBox(SaleEditAct.this, "<영수증 환경설정 오류>\n"+strLine+"라인 항목" + strField
								+ "의 글자수가 입력되지 않았습니다.");
						return false;
					}
					nTotLen += mPrintFieldSizes[line][f];
					if(f > 0) {
						nTotLen++;
					}
				}
			}
			if(nTotLen > 32) {
				// 영수증 한 라인이 32자를 넘으면 안된다.
				ViewUtil.msgBox(SaleEditAct.this,
						"<영수증 환경설정 오류>\n"+strLine+"라인의 글자수 설정이 최대길이(32)를 넘었습니다."
								+ "("+String.valueOf(nTotLen)+")"
								+ "\n※각 항목 사이에 빈칸 1칸씩 추가됨을 감안해야 합니다.");
				return false;
			}
		}

		mPrintMemoLastIndex = -1;
		for(int memo = 0; memo < mPrintMemos.length; memo++) {
			String strMemo = String.valueOf(memo+1);
			mPrintMemos[memo] = mSharePref.getString("receiptset_memo"+strMemo, null);
			if(!TextUtils.isEmpty(mPrintMemos[memo])) {
				mPrintMemoLastIndex = memo;
			}
		}

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();

		if(!checkBluetoothAdapter()) {
			return;
		}
		if(!printReadSetting()) {
			return;
		}

		if(m_device == null) {

			String printerName = mSharePref.getString("printer_kind", "none");
			if(mDeviceKind.equals("woosim")) {
				return;
			}
			m_device = IDevice.CreateInstance(this, printerName, 257, new IDeviceListener() {
				@Override
				public void onReadCard(String cardInfo) {
				}

				@Override
				public void onChangedState(int state) {
					switch( state ) {
						case 0:
							break;

						case 1:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "영수증 출력 준비가 완료되었습니다.");
								}
							});
							break;

						case 4:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "블루투스가 꺼져있어 프린터 연결에 실패하였습니다.");
								}
							});
							break;

						case 5:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "프린터가 감지되지 않습니다.");
								}
							});
							break;

						case 6:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "프린터가 응답하지 않아 출력이 되지 않습니다.");
								}
							});
							break;

						default:
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MJToast.Show(getApplicationContext(), "알 수 없는 이유로 카드리더기 연결에 실패하였습니다.");
								}
							});
							break;
					}
				}

				@Override
				public Activity onRequestActivity() {
					return null;
				}
			});


		}

		if(m_device != null) {
			m_device.start();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if(m_device != null) {
			m_device.stop();
		}
	}

	private void startPrint(){

		if(mDeviceKind.contains("spp-r215")) {
			boolean printerExist = false;
			if(getPackageManager().getLaunchIntentForPackage("com.bixolon.icpayksn") == null) {
				MJToast.Show(getApplicationContext(), "BIXOLON 앱이 설치되지 않았습니다.\n설치 후 이용해주세요.");
				mDialog = createDialog();
				mDialog.show();
			}else{
				printerExist = true;
			}
			if(printerExist){
				startActElectronicSign();

				MJToast.Show(getApplicationContext(), "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.");
			}
		} else if(mDeviceKind.contains("xpda")) {
			initPrintSetting();
			startPrintXPDA();
		} else if(mDeviceKind.toLowerCase().contains("pm500")) {
            mPM500Receipt = ((MyApp)getApplication()).getReceiptPrint();
			mPM500Print = ((MyApp)getApplication()).getPrinter();
			if(mPM500Print != null) {
				PrintTask task = new PrintTask();
				task.execute();
			}
			else {
				MJToast.Show(getApplicationContext(), "프린터 사용을 할 수 없습니다.");
			}
		}else {
			if(m_device != null) {
				if(m_device.getState() == 1) {
					MJToast.Show(getApplicationContext(), "출력이 완전히 완료될 때까지 화면을 그대로 유지해주십시오.");
					PrintTask task = new PrintTask();
					task.execute();
				}else {
					MJToast.Show(getApplicationContext(), "영수증 프린터가 연결되지 않았습니다. 프린터 연결을 재시도 합니다.");
					m_device.start();
				}
			} else {
				MJToast.Show(getApplicationContext(), "영수증 프린터가 선택되지 않았습니다.");
			}
		}
	}


	private void startPrintXPDA() {
		mXPDAPrint = new XPDAPrint();
		if (mXPDAPrint.Init(getApplicationContext())){
            startActElectronicSign();
		}else{
			// Printer OPEN Error
			AlertDialog.Builder PrintErrDlg = new AlertDialog.Builder(SaleEditAct.this);
			PrintErrDlg.setTitle(R.string.no_printer);
			PrintErrDlg.setMessage(R.string.no_printer_summary);
			PrintErrDlg.setCancelable(false);//버튼 선택전에는 대화상자가 닫히지 않도록 한다.
			PrintErrDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SaleEditAct.this.finish();
				}
			});
			PrintErrDlg.show();
		}
	}

    private String getMonetaryUnit(Double value){
		return String.format("%,d", Math.round(value));
    }
	/**
	 * 자산에 있는 파일을 지정된 위치로 복사 시킨다..
	 *
	 * @param context
	 * @param fileName 복사 시킬 파일 이름
	 * @param targetPath 복사 할 위치
	 * @param targetFileName 복사 할 파일 이름
	 */
	public static void copyFileToSD(Context context, String fileName, String targetPath, String targetFileName) throws IOException {
		createFile(targetPath, targetFileName);

		OutputStream out = new FileOutputStream(targetPath + targetFileName);
		InputStream in = context.getAssets().open(fileName);
		int size = 0;
		byte[] buffer = new byte[1024];
		while ((size = in.read(buffer)) > 0) {
			out.write(buffer, 0, size);
		}
		out.flush();
		in.close();
		out.close();
	}

	public static void createFile(String targetPath, String targetFileName) throws IOException {
		createPath(targetPath);

		String filename = targetPath + targetFileName;
		File file = new File(filename);
		if(!file.exists()) {
			file.createNewFile();
		}
	}

	public static void createPath(String path) {
		File tempPath = new File(path);
		if(!tempPath.exists()) {
			tempPath.mkdirs();
		}
	}

	private void succedDel(){
		MJToast.Show(getApplicationContext(), getString(R.string.succ_del));

		if(mArrList != null ) {
			if(mIsDeleteMode){
				List<SaleEditMainItem> item_for_delete = new ArrayList<SaleEditMainItem>();

				for (int i = 0; i < mArrList.size(); i++){
					if(mArrList.get(i).isSelected){
						mBalance -= mArrList.get(i).total;
						item_for_delete.add(mArrList.get(i));
					}
				}

				for(int j = 0; j < item_for_delete.size(); j++){
					mArrList.remove(item_for_delete.get(j));
				}
				mListAdapt.notifyDataSetChanged();
			}
			else {
				if (mListCurPos != -1) {
					mBalance -= mArrList.get(mListCurPos).total;
					mArrList.remove(mListCurPos); // 선택된 Item 삭제
					mListAdapt.notifyDataSetChanged();
				}
			}

			// 포인트 사용시, 삭제분 적립포인트를 거래처에서 차감
			if(myapp.getUsePointOption()
					&& mBizMode == 1
					&& mTblCust.pt_index == 2) {
				try {
					AsyncTask<Void, Void, String> task = new UpdateCustomerPoint().execute();
					String resultPoint  = task.get();
				} catch (Exception e) {
                }
			}
			dispTotal(true);
		}
		new CheckPrintState().execute();

	}

	private void dispTotal(boolean dispBaln) {
		double arrTot[] = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};

		if((mBizMode == 1) && dispBaln) {
				mTxtBalance.setText("총미수:" + myapp.getWonFormat(mBalance));
		}else if((mBizMode == 0) && dispBaln){
			mTxtBalance.setText("총미불:" + myapp.getWonFormat(mBalance));
		}

		for (int i = 0; i < mArrList.size(); i++) {
			SaleEditMainItem item =  mArrList.get(i);
			arrTot[2] += item.total;
			arrTot[3] += item.qnt;
			arrTot[4] += item.boxqnt;
			arrTot[5] += item.bowl;
		}
		final String prefix = "총수량: ";
		final String prefix_box = " 박스)";
		final String prefix_bowl = " (";
		final String suffix = "    ";
		String msg = prefix
				+ myapp.getQntFormat(arrTot[3]);


		if (arrTot[5] > 0)
			msg += prefix_bowl +  myapp.getDecFormat(arrTot[5]) + " 볼,";
		else
			msg += prefix_bowl;

		if (arrTot[4] > 0)
			msg += " " + myapp.getDecFormat(arrTot[4]) + prefix_box;

		msg += suffix + myapp.getWonFormat(arrTot[2]);

		msg += " )";

		mTxtSaleTot.setText(msg);

	}

    private boolean mIsDeleteMode = false;

	private void sortMainList(Comparator<SaleEditMainItem> comp, boolean bShowToast, int sortPref) {

		if (mArrList.size() == 0) {
			ViewUtil.msgBox(SaleEditAct.this, "정렬 할 거래내역이 없습니다.");
			return;
		}

		Collections.sort(mArrList, comp);
		mListAdapt.notifyDataSetChanged();

		if (bShowToast) {
            if(sortPref == 0) {
                MJToast.Show(getApplicationContext(), "(상품명 순 정렬완료)");
            } else {
                MJToast.Show(getApplicationContext(), "(관리코드순 순 정렬완료)");
            }
		}
	}
}
