/*
 * Captures a handwritten signature from a SignView, shrinks it to half size and hands it to
 * BitmapConvertor under the name "signImg". A background TaskDB then reads signImg.bmp from
 * external storage, re-encodes it as base64 JPEG, and saves it to sign_img through WebUtil SQL
 * calls. It then links that row to the sale_m record given by the deal number, deal date and
 * customer code from the launching Intent. The activity returns RESULT_OK only when the final SQL
 * response starts with "[ok]"; every other path returns RESULT_CANCELED.
 */
package co.briberix.jego3s.sign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.BitmapConvertor;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.jego3s.card.SignView;
import co.briberix.pub.util.WebUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ElectronicSignature extends Jego3SAppCompatActivity {
	public static final int UPDATE_SALE = 0;
	public static final int UPDATE_RECEIVE = 1;
	public static final int UPDATE_BOTH = 2;
	private int mStatus;
	private byte[] mRowByte;
	private String mDeallistNumber;
	private String mDealDate;
	private String mCustCode;
	private SignView mSignView;
	private MyApp mMyapp;
	private Handler mExitHandler;
	/**
	 * True only during the two seconds after a first back press; the handler clears it when
	 * message 0 arrives.
	 */
	private boolean mIsExitFlag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electronic_signature);

		initActivity();
		initIntentVariables();
		startExitHandler();
	}

	private void initActivity() {
		mSignView = (SignView) findViewById(R.id.sign_view);
		mMyapp = (MyApp) getApplication();
	}

	/**
	 * Escapes a value for a single-quoted SQL literal: O'Neil becomes O''Neil and a\b becomes
	 * a\\b. A null stays null, and string concatenation then writes the text null between the
	 * quotes.
	 */
	private static String quoteValue(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	private void initIntentVariables() {
		Intent intent = getIntent();
		mStatus = intent.getIntExtra("electronic_sign_status", UPDATE_SALE);
		mDeallistNumber = intent.getStringExtra("deallist_number");
		mDealDate = intent.getStringExtra("receive_dealdate");
		mCustCode = intent.getStringExtra("cust_code");
	}

	public void onImageButtonClicked(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			new AlertDialog.Builder(this)
					.setTitle("알림")
					.setMessage("현재 진행을 종료하고 이전 화면으로 돌아갑니다.")
					.setPositiveButton("예", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					}).setNegativeButton("아니오", null).show();
			break;
		case R.id.btn_clear:
			MJToast.Show(getApplicationContext(), "정정되었습니다. 다시 서명해주세요.");
			mSignView.clear();
			break;
		case R.id.btn_confirm:
			// The drawing cache must be enabled before getDrawingCache returns the drawn bitmap.
			mSignView.setDrawingCacheEnabled(true);
			Bitmap bitmapSignImg = mSignView.getDrawingCache();
			int ratio = 50;
			// Halves each side with integer division, so a 601x300 view becomes 300x150.
			int newWidth = bitmapSignImg.getWidth() * ratio / 100;
			int newHeight = bitmapSignImg.getHeight() * ratio / 100;
			bitmapSignImg = Bitmap.createScaledBitmap(bitmapSignImg, newWidth, newHeight, true);
			BitmapConvertor signBitmapConvertor = new BitmapConvertor(this);
			signBitmapConvertor.convertBitmap(bitmapSignImg, "signImg");
			// Runs the lookup, the image save and the sale link in a background task, and finishes
			// the activity from onPostExecute.
			new TaskDB().execute();
			break;
		default:
			break;
		}
	}

	private void startExitHandler() {
		mExitHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					mIsExitFlag = false;
					break;
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The first press only shows a toast, sets the flag and returns false. A second
				// press within two seconds cancels and finishes.
				if (mIsExitFlag == false) {
					MJToast.Show(getApplicationContext(), "'뒤로'버튼을 한번 더 누르면 이전으로 돌아갑니다.");
					mIsExitFlag = true;
					mExitHandler.sendEmptyMessageDelayed(0, 2 * 1000);
					return false;
				}
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private class TaskDB extends AsyncTask<Void, Void, String> {
		private boolean existSign = false;
		private String nid;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... voids) {
			// Must run first, because it sets existSign and nid, and makeSignImgInsertQuery uses
			// them to choose between UPDATE and INSERT.
			existSign();

			String insertQuery = makeSignImgInsertQuery();
			if (insertQuery == null) {
				// An empty result fails the "[ok]" check in onPostExecute, so the failure dialog
				// is shown.
				return "";
			}
			String res = WebUtil.getSqlExec(insertQuery);
			if (res.startsWith("[ok]")) {
				// After an INSERT, nid is replaced by the id parsed after ";id=" in the response.
				// After an UPDATE, the existing nid is kept.
				if (!existSign) {
					nid = WebUtil.parseData(res, ";id=", ElectronicSignature.this);
				}
				// The activity's result depends only on this sale_m update, not on the image save.
				return WebUtil.getSqlExec(makeSaleUpdateQuery());
			}
			return res;
		}

		@Override
		protected void onPostExecute(String res) {
			if (res.startsWith("[ok]")) {
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			} else {
				new AlertDialog.Builder(ElectronicSignature.this)
						.setCancelable(false)
						.setTitle("알림")
						.setMessage("전자서명이 정상적으로 처리되지 못하였습니다.\n")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(Activity.RESULT_CANCELED);
								finish();
							}
						}).show();
			}
		}

		private void existSign() {
			String sql = "SELECT sign_nidx "
					+ " FROM sale_m "
					+ " WHERE dealnum = '" + quoteValue(mDeallistNumber) + "' "
					+ " AND dealdate = '" + quoteValue(mDealDate) + "' "
					+ " AND ccode = '" + quoteValue(mCustCode) + "' "
					+ " GROUP BY sign_nidx";
			try {
				nid = WebUtil.getSqlResultString(sql);
				// A null or non-numeric result throws and is only logged. In that case, or for a
				// value of 0 or less, existSign stays false and an INSERT follows.
				if (Integer.parseInt(nid) > 0)
					existSign = true;
			} catch (Exception e) {
				Log.e("ElectronSing", e.getMessage().toString());
			}
		}

		private String makeSignImgInsertQuery() {
			File sign = new File(Environment.getExternalStorageDirectory(), "signImg.bmp");
			String base64Image = "";
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(sign.getPath());
				ByteArrayOutputStream bmpByte = new ByteArrayOutputStream();
				// If the file cannot be decoded, bitmap is null and the exception is caught.
				// base64Image then stays empty and no query is built.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bmpByte);
				// NO_WRAP keeps the base64 text free of line breaks inside the SQL literal.
				base64Image = Base64.encodeToString(bmpByte.toByteArray(), Base64.NO_WRAP);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (base64Image.length() == 0) {
				return null;
			}

			if (existSign) {
				return "UPDATE sign_img "
						+ "SET sign = '" + base64Image + "', "
						+ "data_updated = now(), "
						+ "data_updater = " + mMyapp.getEmpCode() + " "
						+ "WHERE nidx = " + nid;
			} else {
				return "INSERT INTO sign_img (sign, data_created, data_creator) " +
						"VALUES ('" + base64Image + "', now(), " + mMyapp.getEmpCode() + ");";
			}
		}

		/**
		 * Writes the nid from existSign, or from the parsed insert id, into every sale_m row that
		 * matches the deal keys.
		 */
		private String makeSaleUpdateQuery() {
			return "UPDATE sale_m " +
					"SET sign_nidx = " + nid + " " +
					"WHERE dealnum = '" + quoteValue(mDeallistNumber) + "' " +
					"AND ccode = '" + quoteValue(mCustCode) + "' " +
					"AND dealdate = '" + quoteValue(mDealDate) + "'";
		}
	}
}
