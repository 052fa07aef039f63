package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditAdt;
import co.briberix.jego3s.adt.SaleEditMainItem;
import java.util.ArrayList;
import java.util.Iterator;

public class SaleEditAct extends Jego3SAppCompatActivity {
	private int mBizMode = 1;
	private View mLayoutTot;
	private EditText mSpinSlip_new;
	private EditText mEdtCName, mEdtPName;
	private TextView mTxtDate;
	private boolean mNewData;
	private MyApp myapp;
	private ArrayList<SaleEditMainItem> mArrList;
	private SaleEditAdt mListAdapt;
	private SharedPreferences mSharePref;
	private Button ButtonDeleteList;
	private boolean mIsDeleteMode;

    private boolean mPrintMsg;

    private String mDeviceKind;
    private String mScannerKind;

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 0) {
			removeDialog(0);
		}
	}

    /**
     * Every branch clears mNewData before printing. "woosim" devices go through
     * initBluetoothConnection, all others straight to startPrint.
     */
    private void PrintStart(){
        if(mPrintMsg){
            if(mArrList.size() > 0){
                // 블루투스 연결권한 부여 (근처기기 권한허용) 받기
                if (Build.VERSION.SDK_INT >= 31) {
                    if(CheckPermissionBluetoothConnect()){
                        mNewData = false;
                        if(mDeviceKind.equals("woosim")){
                            initBluetoothConnection();
                        }else{
                            startPrint();
                        }
                    }else{
                        MJToast.Show(getApplicationContext(), "근처기기 권한을 허용 해주시기 바랍니다.");
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                }
                else {
                    mNewData = false;
                    if(mDeviceKind.equals("woosim")){
                        initBluetoothConnection();
                    }else{
                        startPrint();
                    }
                }
            } else{
                // With no rows the user is asked whether to print the deposit record alone.
                AlertDialog.Builder dialog1 = new AlertDialog.Builder(SaleEditAct.this);
                dialog1.setTitle("영수증");
                dialog1.setMessage("인쇄 할 거래내역이 없습니다. "+ "입금내역만 인쇄하시겠습니까?");
                dialog1.setPositiveButton("예", new OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mNewData = false;
                        if(mDeviceKind.equals("woosim")){
                            initBluetoothConnection();
                        }else{
                            startPrint();
                        }
                    }
                });
                dialog1.setNegativeButton("아니오", null);
                dialog1.show();
            }
        }else{
            // With preview on there is no confirmation dialog; the permission check runs at once.
            boolean isPrintPreview = mSharePref.getBoolean("print_preview", false);
            if(isPrintPreview){
                boolean permisionConnect = CheckPermissionBluetoothConnect();
                if(Build.VERSION.SDK_INT >= 31) {
                    if (!permisionConnect) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                        alertDialog.setTitle("블루투스에 대한 액세스가 필요합니다");
                        alertDialog.setMessage("영수증 프린터에 연결할 수 있도록 근처기기 권한을 추가해주세요.");
                        alertDialog.setPositiveButton(android.R.string.ok, null);
                        // The settings screen opens when the alert is dismissed, whether by OK or
                        // by backing out.
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                                startActivity(intent);
                            }
                        });
                        alertDialog.show();
                    } else {
                        mNewData = false;
                        if(mDeviceKind.equals("woosim")){
                            initBluetoothConnection();
                        }else{
                            startPrint();
                        }
                    }
                }else{
                    mNewData = false;
                    if(mDeviceKind.equals("woosim")){
                        initBluetoothConnection();
                    }else{
                        startPrint();
                    }
                }
            }else{
                String _message = "정말 영수증을 인쇄하시겠습니까?";
                // An empty list changes only the wording; "예" still prints.
                if(mArrList.size()==0)
                    _message = "인쇄 할 거래내역이 없습니다. 입금내역만 인쇄하시겠습니까?";

                AlertDialog.Builder dialog1 = new AlertDialog.Builder(SaleEditAct.this);
                dialog1.setTitle("영수증");
                dialog1.setMessage(_message);
                dialog1.setPositiveButton("예", new OnClickListener(){
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Here the permission is checked only after the user confirms.
                        boolean permisionConnect = CheckPermissionBluetoothConnect();
                        if(Build.VERSION.SDK_INT >= 31) {
                            if (!permisionConnect) {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(SaleEditAct.this);
                                alertDialog.setTitle("블루투스에 대한 액세스가 필요합니다");
                                alertDialog.setMessage("영수증 프린터에 연결할 수 있도록 근처기기 권한을 추가해주세요.");
                                alertDialog.setPositiveButton(android.R.string.ok, null);
                                alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    public void onDismiss(DialogInterface dialog) {
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getPackageName()));
                                        startActivity(intent);
                                    }
                                });
                                alertDialog.show();
                            } else {
                                mNewData = false;
                                if(mDeviceKind.equals("woosim")){
                                    initBluetoothConnection();
                                }else{
                                    startPrint();
                                }
                            }
                        }else{
                            mNewData = false;
                            if(mDeviceKind.equals("woosim")){
                                initBluetoothConnection();
                            }else{
                                startPrint();
                            }
                        }
                    }
                });
                dialog1.setNegativeButton("아니오", null);
                dialog1.show();
            }
        }
    }

	/**
	 * Scales the resource to exactly newWidth x newHeight, so the aspect ratio is not kept: a
	 * 100x50 image asked for 50x50 gets factors 0.5 and 1.0.
	 */
	private Drawable resizeImage(int id, int newWidth, int newHeight) {
		Bitmap BitmapOrg = BitmapFactory.decodeResource(getResources(), id);
		int width = BitmapOrg.getWidth();
		int height = BitmapOrg.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the Bitmap
		matrix.postScale(scaleWidth, scaleHeight);
		// 변경된 크기에 따라 새로운 비트맵 만들기
		Bitmap resizedItem = Bitmap.createBitmap(BitmapOrg, 0, 0, width,
				height, matrix, true);
		// drawable 객체 반환하기
		Drawable newIcon = new BitmapDrawable(resizedItem);
		return newIcon;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group and item id are raised together, so each top-level item has groupId == itemId;
		// onOptionsItemSelected switches on the group and onPrepareOptionsMenu looks items up by
		// id, so both must stay in step.
		int orders = Menu.NONE;
		int group = 0;
		int menuId = 0;
		menu.add(group++, menuId++, orders, "거래내역").setIcon(R.drawable.title_logo);
		menu.add(group++, menuId++, orders, "업체정보").setIcon(R.drawable.ic_cust);
		menu.add(group++, menuId++, orders, "상품조회").setIcon(R.drawable.ic_prod);
		SubMenu sortMenu = menu.addSubMenu(group++, menuId++, orders, "정렬").setIcon(R.drawable.btn_sort);
		// The sort entries reuse group 3 (the "정렬" group) so they land in case 3; the next line
		// restores group to 4, matching menuId again.
		group--;
		// sort items are numbered separately; the sort group passes this id to sortMainListNew
		int sortId = 0;
		sortMenu.add(group, sortId++, orders, "상품명");
		sortMenu.add(group, sortId++, orders, "관리코드");
		group++;
		menu.add(group++, menuId++, orders, "사업장 출고");
		menu.add(group++, menuId++, orders, "바코드 스캐너 연결");
		// Only the label differs on xpda models; the item keeps id 6 and the same handler.
		if (Build.MODEL.toLowerCase().contains("xpda"))
			menu.add(group++, menuId++, orders, "거래명세표 이메일 발행");
		else
			menu.add(group++, menuId++, orders, "거래명세표 발행");
		menu.add(group++, menuId++, orders, "세금계산서 발행");
		menu.add(group++, menuId++, orders, "프린터 연결");
		menu.add(group++, menuId++, orders, "다중삭제");

		menu.add(group++, menuId++, orders, "거래처검색 숫자키보드 사용");
		// getItem takes a position, not an id: this is the 11th top-level item (the sort submenu
		// counts as one). Inserting an item above shifts it.
		menu.getItem(10).setCheckable(true);
		// The check state is restored from the same key that case 10 of onOptionsItemSelected
		// writes.
		menu.getItem(10).setChecked(mSharePref.getBoolean("MENU_USE_NUMBER_KEYBOARD_CUSTOMER", false));

		menu.add(group++, menuId++, orders, "상품검색 숫자키보드 사용");
		// Position 11, the last item; same position rule as above.
		menu.getItem(11).setCheckable(true);
		menu.getItem(11).setChecked(mSharePref.getBoolean("MENU_USE_NUMBER_KEYBOARD_PRODUCT", false));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Office release is offered only in mode 0, when enabled in the app, and when the list has
		// rows.
		if (mBizMode == 0 && myapp.getUseOfficeRelease() && mArrList.size() > 0) {
			menu.findItem(4).setVisible(true);
		} else {
			menu.findItem(4).setVisible(false);
		}
		// 바코드 스캐너 연결
		if (myapp.isUseScanner()) {
			menu.findItem(5).setVisible(true);
		} else {
			menu.findItem(5).setVisible(false);
		}
		// 거래명세 이메일 발행
		if (mBizMode == 1 && mArrList.size() > 0) {
			menu.findItem(6).setVisible(true);
		} else {
			menu.findItem(6).setVisible(false);
		}
		// 세금계산서 발행
		if (mBizMode == 1 && mArrList.size() > 0) {
			menu.findItem(7).setVisible(true);
		} else {
			menu.findItem(7).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Dispatch is by group, not item id, because the sort entries share ids 0 and 1 with the
		// first top-level items.
		switch (item.getGroupId()) {
		case 0:
			startActOnFindSale();
			break;
		case 1:
			startActOnCustDetail();
			break;
		case 2:
			startActOnProdList();
			break;
		case 3:
			/* 정렬 */
			sortMainListNew(item.getItemId());
			break;
		case 4:
			/* 사업장 출고 */
			showDialog(3);
			break;
		case 5:
			/* 바코드 스캐너 연결 */
			if (myapp.isUseScanner()) {
				// XPDA and PM500 scanners need no connect step; other kinds re-read "scaner_kind"
				// before connecting.
				if (mScannerKind.equals("XPDA") || mScannerKind.equals("PM500")) {
				} else {
					mScannerKind = mSharePref.getString("scaner_kind", "none");
					myapp.scannerConnect(false);
				}
			}
			break;
		case 6:
			/* 거래명세표 이메일 발행 */
			showDialog(5);
			break;
		case 7:
			/* 세금계산서 발행 */

			startTaxListAct();
			break;
		case 8:
			/* 프린터 연결 */
			startPrintConnect();
			break;
		case 9:
			// Delete mode can only be toggled while the adapter holds rows.
			if (mListAdapt.getCount() > 0) {
				/* 다중 삭제 */
				if (mListAdapt.GetDeleteMode()) {
					mIsDeleteMode = false;
				} else {
					mIsDeleteMode = true;
				}

				// The UI must switch before the adapter is told the mode and refreshed.
				UpdateUIDeleteMode();

				mListAdapt.SetDelete(mIsDeleteMode);
				mListAdapt.notifyDataSetChanged();
			} else
				MJToast.Show(getApplicationContext(), "삭제할 데이터가 없습니다.");
			break;
		case 10: {
			/* 거래처 검색 숫자키보드 사용 */
			// Check if already checked
			if (item.isChecked()) {
				item.setChecked(false);
				mEdtCName.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				item.setChecked(true);
				mEdtCName.setInputType(InputType.TYPE_CLASS_NUMBER);
			}

			SharedPreferences.Editor spEdit = mSharePref.edit();
			spEdit.putBoolean("MENU_USE_NUMBER_KEYBOARD_CUSTOMER", item.isChecked());
			// commit writes synchronously, so the choice is stored before the menu is built again.
			spEdit.commit();
			break;
		}
		case 11: {
			/* 상품 검색 숫자키보드 사용 */
			// Check if already checked
			if (item.isChecked()) {
				item.setChecked(false);
				mEdtPName.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				item.setChecked(true);
				mEdtPName.setInputType(InputType.TYPE_CLASS_NUMBER);
			}

			SharedPreferences.Editor spEdit = mSharePref.edit();
			spEdit.putBoolean("MENU_USE_NUMBER_KEYBOARD_PRODUCT", item.isChecked());
			spEdit.commit();
			break;
		}
		}
		return super.onOptionsItemSelected(item);
	}

	private void UpdateUIDeleteMode() {
		// Selections are cleared on every toggle so none carry into a new delete round or survive
		// leaving it.
		Iterator<SaleEditMainItem> _iter = mArrList.iterator();

		while (_iter.hasNext()) {
			SaleEditMainItem item = _iter.next();
			item.isSelected = false;
		}

		// In delete mode, search inputs are disabled and the new/pay/print buttons and totals are
		// hidden so only the delete button acts on the list.
		if (mIsDeleteMode) {
			mTxtDate.setEnabled(false);
			mEdtCName.setEnabled(false);
			mSpinSlip_new.setEnabled(false);
			mEdtPName.setEnabled(false);
			ButtonDeleteList.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_new)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_pay)).setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_print)).setVisibility(View.GONE);
			mLayoutTot.setVisibility(View.GONE);
		} else {
			mTxtDate.setEnabled(true);
			mEdtCName.setEnabled(true);
			mSpinSlip_new.setEnabled(true);
			mEdtPName.setEnabled(true);
			ButtonDeleteList.setVisibility(View.GONE);
			((Button) findViewById(R.id.btn_new)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_pay)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.btn_print)).setVisibility(View.VISIBLE);
			mLayoutTot.setVisibility(View.VISIBLE);
		}
	}
}
