package co.briberix.jego3s;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.widget.TextView;
import androidx.core.content.FileProvider;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.adt.SaleEditMainItem;
import co.briberix.jego3s.sign.ElectronicSignature;
import co.briberix.jego3s.tbl.TblCust;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class SaleEditAct extends Jego3SAppCompatActivity {

	private boolean mExistReceive;
	private MyApp myapp;

	TblCust mTblCust;
	private SharedPreferences mSharePref;
	private int mBizMode = 1;

	private String mDealListNo;

    private ArrayList<SaleEditMainItem> mArrList;
	private TextView mTxtDate;


	private static final Comparator<SaleEditMainItem> myComparator_pname = new Comparator<SaleEditMainItem>() {
		// Orders names by the default locale's collation rules rather than raw character codes.
		private final Collator collator = Collator.getInstance();
		@Override
		public int compare(SaleEditMainItem object1, SaleEditMainItem object2) {
			return collator.compare(object1.getJoinPNameNorm(), object2.getJoinPNameNorm());
		}
	};
	private static final Comparator<SaleEditMainItem> myComparator_code2 = new Comparator<SaleEditMainItem>() {
		private final Collator collator = Collator.getInstance();

		@Override
		public int compare(SaleEditMainItem object1, SaleEditMainItem object2) {
			return collator.compare(object1.getJoinCode2(), object2.getJoinCode2());
		}
	};

	private void sortMainListNew(int position) {
		// Positions other than 0 and 1 leave the list unsorted.
		switch (position) {
			case 0:
				sortMainList(myComparator_pname, true, position);
				break;
            case 1:
                sortMainList(myComparator_code2, true, position);
                break;
		}
	}


	private void setOfficeReleaseDate() {
		String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());
		int year = Integer.parseInt(dateString.substring(0, 4));
		// DatePickerDialog months start at zero, so "03" becomes 2.
		int month = Integer.parseInt(dateString.substring(5, 7)) - 1;
		int day = Integer.parseInt(dateString.substring(8, 10));

		DatePickerDialog datePickerDialog = new DatePickerDialog(this, setOfficeReleaseDate, year, month, day);
		datePickerDialog.show();
	}


	private DatePickerDialog.OnDateSetListener setOfficeReleaseDate;

	private void startActElectronicSign() {
		// Only mode 1 can require a signature; other modes print at once.
		if(this.mBizMode != 1) {
			new PrintTask().execute();
		} else if(this.myapp.getUseElectronicSign() && this.mSharePref.getBoolean("electronic_sign_use", false)) {
			this.checkDate(new SubRoutine() {
				public void onInit(Object... body) {
				}

				public void onRoutine(Object... body) {
					int signExist = 0;

					try {
						// get() blocks until the lookup finishes, and any failure leaves signExist
						// at 0, so an error is treated as "no signature" and asks for one.
						signExist = ((Integer)(new CheckSignImageData()).execute(new Void[0]).get()).intValue();
					} catch (Exception e) {
					}

					// No stored signature yet: ask for one before printing
					if(signExist == 0) {
						Intent i = new Intent(SaleEditAct.this, ElectronicSignature.class);
						// Status 0 means items but no receipt, 1 means a receipt but no items, and
						// 2 covers both or neither.
						if(SaleEditAct.this.mArrList.size() != 0 && !SaleEditAct.this.mExistReceive) {
							i.putExtra("electronic_sign_status", 0);
						} else if(SaleEditAct.this.mArrList.size() == 0 && SaleEditAct.this.mExistReceive) {
							i.putExtra("electronic_sign_status", 1);
						} else {
							i.putExtra("electronic_sign_status", 2);
						}

						i.putExtra("receive_dealdate", SaleEditAct.this.mTxtDate.getText().toString());
						i.putExtra("deallist_number", SaleEditAct.this.mDealListNo);
						i.putExtra("cust_code", SaleEditAct.this.mTblCust.code);
						SaleEditAct.this.startActivityForResult(i, 6);
					} else {
						new PrintTask().execute();
					}

				}

				public void onDestory() {
				}
			});
		} else {
			new PrintTask().execute();
		}

	}


	private void sendReceiptEmail() {
		if(!this.isValidReceiptEmail()) {
			return;
		}

		String pDate = "";
		// Only a 12-character deal number yields a date: characters 0-1 get a "20" prefix as the
		// year, 2-3 are the month, 4-5 the day, then 6-9 and 10-11 are joined by a hyphen. Any
		// other length leaves the date blank.
		if(!TextUtils.isEmpty(this.mDealListNo) && mDealListNo.length() == 12) {
			pDate = "20" + mDealListNo.substring(0, 2) + "년 " + this.mDealListNo.substring(2, 4) + "월 "+ this.mDealListNo.substring(4, 6) + "일 "
				+ this.mDealListNo.substring(6, 10) + "-" + this.mDealListNo.substring(10, 12);
		}

		String message = "발행일자 : " + pDate + "\n";
		message = message + "공급자 : " + this.myapp.getOfcName() + "\n";
		message = message + "사업자번호 : " + this.myapp.getOfcSn() + "\n";
		message = message + "대표자 : " + this.myapp.getOfcCeo() + "\n";
		message = message + "연락처 : " + this.myapp.getOfcTel() + "\n";
		if(!this.saveHtmlFile(this.getHtmlTypeReceipt())) {
			MJToast.Show(this.getApplicationContext(), "거래명세표 첨부파일 생성에 실패하였습니다.");
			return;
		}

		String path = new File(new File(this.getFilesDir(), "Documents/BribeRix"), "/receipt.html").getPath();

		Uri filePathUri;
		// Newer versions need a content URI from FileProvider, and the authority must match the
		// provider declared for this package.
		if(Build.VERSION.SDK_INT <= 21) {
			filePathUri = Uri.fromFile(new File(path));
		} else {
			File newFile = new File(path);
			filePathUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", newFile);
		}
		// These devices get the raw file path for the in-app sender instead of the shared URI.
		if(this.myapp.getDeviceName().toLowerCase().contains("xpda")) {
			Intent i = new Intent(this, SendEmailActivity.class);
			i.putExtra("filepath", path);
			i.putExtra("bodyText", message);
			i.putExtra("emailTitle", "거래명세표");
			i.putExtra("mTblCustemail", this.mTblCust.email);
			this.startActivity(i);
		} else {
			Intent intent = new Intent("android.intent.action.SEND");
			intent.putExtra("android.intent.extra.SUBJECT", "거래명세표");
			intent.putExtra("android.intent.extra.TEXT", message);
			intent.putExtra("android.intent.extra.STREAM", filePathUri);
			if(!TextUtils.isEmpty(this.mTblCust.email)) {
				intent.putExtra("android.intent.extra.EMAIL", new String[]{this.mTblCust.email});
			}

			intent.setType("application/*");
			if(Build.VERSION.SDK_INT < 21) {
				this.startActivity(intent);
			} else {
				Intent emailChooser = Intent.createChooser(intent, "메일 전송");
				this.startActivity(emailChooser);
			}
		}

	}

	private boolean isValidReceiptEmail() {
        // An empty item list stops the email with a toast whose wording depends on the device
        // model.
        if (mArrList.size() == 0) {
            if (!Build.MODEL.toLowerCase().contains("xpda"))
                MJToast.Show(getApplicationContext(), "거래명세표 발행할 내역이 없습니다.");
            else
                MJToast.Show(getApplicationContext(), "거래명세표 이메일 발행할 내역이 없습니다.");
            return false;
        }
		return true;
	}

	public class CheckSignImageData extends AsyncTask<Void, Void, Integer> {
		protected Integer doInBackground(Void... dummy) {
			// Quote characters are doubled so the deal number cannot break out of the SQL literal
			String dealListNo = String.valueOf(SaleEditAct.this.mDealListNo).replace("'", "''");
			// A result of 0 is read by the caller as "no stored signature".
			int signExist = WebUtil.getSqlResultInt("SELECT s.sign_nidx FROM sale_m AS s WHERE s.deallistno = \'" + dealListNo + "\'");
			return Integer.valueOf(signExist);
		}
	}


    private ArrayList<SaleEditMainItem> sortMainList_Tax(Comparator<SaleEditMainItem> comparator, boolean isAscending, ArrayList<SaleEditMainItem> listData) {
        ArrayList<SaleEditMainItem> arrList = listData;
        // Sorts the passed list in place and returns the same instance.
        Collections.sort(arrList, comparator);
        return arrList;
    }

	public abstract class SubRoutine {

		public abstract void onInit(Object... args1);

		public abstract void onRoutine(Object... args);

		public abstract void onDestory();

		public final SubRoutine init(Object... args) {
			this.onInit(args);
			return this;
		}

		/**
		 * onDestory runs only if onRoutine returns normally.
		 */
		public final void routine(Object... args) {
			this.onRoutine(args);
			this.onDestory();
		}
	}

}
