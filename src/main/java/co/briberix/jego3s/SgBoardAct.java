/*
 * Shows a web page in a WebView and polls a shared refresh flag every 5 seconds. The page address
 * is built from a fixed base, today's day-of-month and the company ID. onCreate configures the
 * WebView and its file chooser, initialises a device scanner chosen by device name and stored
 * scanner kind, then calls Refresh. Refresh reconfigures and loads the WebView on the UI thread,
 * sends downloads to DownloadManager, and starts a Timer on its first call; the timer runs
 * SgBoardTask whenever myapp's refresh flag is set. myapp's view flag is true while the screen is
 * open and false after close or destroy.
 */
package co.briberix.jego3s;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.PM500.PM500ScannerUtill;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.WebUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SgBoardAct extends Jego3SAppCompatActivity {
	private WebView mWebView;

	private WebSettings mWebSettings;

	private MyApp myapp;

	/**
	 * Passed through WebUtil.returnRealAddress, after which the day, "=Y&oa_id=" and the company
	 * ID are appended.
	 */
	private final static String SHOPURL    = "http://shop.vendor.example/sk/?sk_user_login_";

	/**
	 * Created once, on the first Refresh (guarded by mTask == null), and cancelled in onDestroy.
	 */
	private TimerTask mTask;
	private Timer mTimer;

	private SharedPreferences mSharePref;
	private String mScannerKind = "";

	private final static String TYPE_IMAGE = "image/*";

	// for Lollipop (5.0)
	private ValueCallback<Uri[]> filePathCallbackLollipop;
	
	/**
	 * A null or empty "activityType" extra hides the close button.
	 */
	private String m_sActivityType;
	
	private final static int INPUT_FILE_REQUEST_CODE = 1;
	private ValueCallback<Uri> mUploadMessage;
	// for Lollipop (5.0)
	private ValueCallback<Uri[]> mFilePathCallback;
	private String mCameraPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sg_board);

		myapp = (MyApp) getApplication();
		myapp.setbSgfAgencyViewYn("true");
		
		Intent intent = getIntent();
        //그전 Activity 에서 어떤 Button 을 통해서 들어왔느냐에 따라서 변경함.
        m_sActivityType = intent.getStringExtra("activityType");
        //Close Button Visibility
        
        if (m_sActivityType == null || m_sActivityType.isEmpty()) {
        	Button btnClose = ((Button)findViewById(R.id.btn_close));
        	
        	btnClose.setVisibility(View.GONE);
        }
        
		mWebView = (WebView) findViewById(R.id.webview_login);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		mWebSettings.setUseWideViewPort(false);
		mWebSettings.setAllowFileAccess(true);

		mWebView.setWebChromeClient(new WebChromeClient() {

			// For Android 5.0+
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				Log.d("MainActivity", "5.0+");
				// An earlier pending callback is answered with null before being replaced, so the
				// page is not left waiting on a chooser that can no longer answer it.
				if (filePathCallbackLollipop != null) {
					filePathCallbackLollipop.onReceiveValue(null);
					filePathCallbackLollipop = null;
				}
				filePathCallbackLollipop = filePathCallback;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("*/*");
				startActivityForResult(intent, 0);
				return true;
			}

		});

		this.mSharePref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		this.mScannerKind = this.mSharePref.getString("scaner_kind", "none");

		// XPDA 단말기 스캐너 설성 Instance 생성
		if (myapp.isUseScanner()) {
			// The device name is set lazily; its lowercase form must contain xpda, pm500 or pm90,
			// and the stored scanner kind must equal the matching uppercase name. Any exception is
			// caught and ignored, so the page still loads.
			try {
				if (TextUtils.isEmpty(myapp.getDeviceName())) {
					myapp.setDeviceName();
				}
				
				if (myapp.getDeviceName().toLowerCase().contains("xpda")) {
					if (myapp.getScannerKind().equals("XPDA"))
						MyApp.mXPDAScanner.InitObject();
				} else if (myapp.getDeviceName().toLowerCase().contains("pm500")) {
					if (myapp.getScannerKind().equals("PM500"))
						PM500ScannerUtill.InitObject();
				} else if (myapp.getDeviceName().toLowerCase().contains("pm90")) {
					if (myapp.getScannerKind().equals("PM90"))
						PM90ScannerUtill.InitObject();
				}
			} catch (Exception e) {

			}
		}

		Refresh();
	}

	/**
	 * Builds "JPEG_yyyyMMdd_HHmmss_", and createTempFile adds a generated part before ".jpg"
	 * inside the public Pictures folder.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
		return imageFile;
	}

	@Override
	public void onDestroy() {
		myapp.setbSgfAgencyViewYn("false");
		// Stops the periodic task so that it no longer checks the flag or starts tasks after the
		// screen is gone.
		if (mTimer != null) mTimer.cancel();
		super.onDestroy();
	}

	private void Refresh() {

		// Clears the refresh flag first, so a refresh already requested does not trigger the board
		// toast straight after this reload.
		myapp.setbSgfAgencyRefreshYn("false");

		runOnUiThread(new Runnable() {

			@Override
			public void run() {


				// Two-digit day-of-month, so on the 5th the address gets "05=Y&oa_id=" followed by
				// the company ID.
				SimpleDateFormat format = new SimpleDateFormat("dd", Locale.KOREA);
				String day = format.format(new Date());
				
				String url = WebUtil.returnRealAddress(SHOPURL) + day + "=Y&oa_id=" + myapp.getCorpID();
				
				// The view is reconfigured on every Refresh with the same settings and chooser as
				// in onCreate before loading.
				mWebView = (WebView) findViewById(R.id.webview_login);
				mWebView.setWebViewClient(new MyWebViewClient());
				mWebSettings = mWebView.getSettings();
				mWebSettings.setJavaScriptEnabled(true);
				mWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);
				mWebSettings.setUseWideViewPort(false);
				mWebSettings.setAllowFileAccess(true);

				mWebView.setWebChromeClient(new WebChromeClient() {

					// For Android 5.0+
					public boolean onShowFileChooser(WebView webView,
							ValueCallback<Uri[]> filePathCallback,
							FileChooserParams fileChooserParams) {
						Log.d("MainActivity", "5.0+");
						if (filePathCallbackLollipop != null) {
							filePathCallbackLollipop.onReceiveValue(null);
							filePathCallbackLollipop = null;
						}
						filePathCallbackLollipop = filePathCallback;
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("*/*");
						startActivityForResult(intent, 0);
						return true;
					}

				});

				mWebView.loadUrl(url);

				mWebView.setDownloadListener(new DownloadListener() {

					@Override
					public void onDownloadStart(String url, String userAgent,
							String contentDescription, String mimetype,
							long contentLength) {
						// Forwards the page's cookies and user agent so the download carries the
						// same web session, and saves the file to public Downloads under a name
						// guessed from the URL, content disposition and MIME type.
						DownloadManager.Request request = new DownloadManager.Request(
								Uri.parse(url));

						request.setMimeType(mimetype);

						String cookies = CookieManager.getInstance().getCookie(
								url);
						request.addRequestHeader("cookie", cookies);
						request.addRequestHeader("User-Agent", userAgent);

						request.setDescription("Downloading file...");

						request.setTitle(URLUtil.guessFileName(url,
								contentDescription, mimetype));

						request.allowScanningByMediaScanner();

						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

						request.setDestinationInExternalPublicDir(
								Environment.DIRECTORY_DOWNLOADS,
								URLUtil.guessFileName(url, contentDescription,
										mimetype));

						// get download service and enqueque file
						DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						manager.enqueue(request);

						MJToast.Show(getApplicationContext(),
								"Downloading File");
					}
				});

				// Set again after loading, since the flag may have been cleared elsewhere while
				// the screen stayed open.
				myapp.setbSgfAgencyViewYn("true");
			}
		});

		/**
		 * Timer Event 핸들러
		 */
		if (mTask == null) {
			mTask = new TimerTask() {
				@Override
				public void run() {
					if (myapp.getbSgfAgencyRefreshYn()) {
						new SgBoardTask().execute();
					}
				}
			};

			mTimer = new Timer();
			// 5초
			mTimer.schedule(mTask, 0, 5000);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// On success, parseResult turns the result intent into the Uri array; a cancelled or
		// failed pick answers null, which releases the page's pending upload.
		if (requestCode == 0 && resultCode == RESULT_OK) {

			if (null == filePathCallbackLollipop)
				return;

			filePathCallbackLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
			filePathCallbackLollipop = null;
		} else if (filePathCallbackLollipop != null) {
			filePathCallbackLollipop.onReceiveValue(null);
			filePathCallbackLollipop = null;
		}
	}

	/**
	 * 자원해제 버튼 이벤트 핸들러
	 * 
	 * @param v
	 */
	public void mOnClick(View v) {

		// Only btn_close is handled: it clears the view flag before finishing, which onDestroy
		// does again.
		switch (v.getId()) {

		case R.id.btn_close:
			MyApp myapp = (MyApp) getApplication();
			myapp.setbSgfAgencyViewYn("false");
			finish();
			break;

		}
	}

	//webview 컨트롤 부분: 전화 링크는 전화 앱으로, 나머지는 이 화면에서 연다
	private class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links go to a phone-capable activity; every other URL loads in this same
			// WebView, and returning true marks the load as handled here.
			if (url.startsWith("tel:")) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				view.loadUrl(url);
			}
			return true;
		}
	}

	/**
	 * 게시판 BackGround Task
	 *
	 */
	private class SgBoardTask extends AsyncTask<String, Void, String> {

		boolean bIsTasking = false;

		int iNewBoardCnt;

		@Override
		protected String doInBackground(String... params) {
			// Always returns "true", so every run reaches onPostExecute and shows the new-post
			// toast.
			return "true";
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			MJToast.Show(getApplicationContext(), "게시판에 새 글이 등록되었습니다.");

			// Clearing the flag stops the 5-second timer from repeating the toast until the flag
			// is set true again.
			myapp.setbSgfAgencyRefreshYn("false");
		}

	}
}
