/*
 * Shows an order-lookup submenu that sends the user on to one of two order-list screens, passing
 * along the business mode read from the launching intent. onCreate picks the layout from the app's
 * new-layout flag, then runs initGetIntent, then InitView. That order matters: initGetIntent
 * assigns myapp, which InitView reads, and it styles the toolbar that onCreate then installs as
 * the action bar. Mode 0 is titled purchase-order lookup and any other value sales-order lookup.
 * onResume re-initialises the device's barcode scanner and closes the screen when no employee is
 * logged in.
 */
package co.briberix.jego3s;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.Kofas.Activity.OrdList2_Kofas_Act;
import co.briberix.jego3s.PM90.PM90ScannerUtill;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

public class OrdListSubMenuAct extends Jego3SAppCompatActivity {

	private MyApp myapp;
	private SharedPreferences mSharePref;

	/**
	 * Defaults to 1 when the intent carries no "bizmode" extra; 0 switches the title and triggers
	 * the buy-price permission check.
	 */
	private int mBizMode = 1; 
	
	private Toolbar mTopToolbar; 
	
	//스캐너 종류를 별도로 변수에 담아둠.
	private String mScannerKind = "";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// Both layouts must contain the toolbar, RelativeLayoutKofas and the query buttons that
		// are looked up by id later.
		if(((MyApp)this.getApplication()).isUseNewLayOut)
		{
			setContentView(R.layout.ord_list_submenu_new);
		}
		else
		{
			setContentView(R.layout.ord_list_submenu);			
		}
		
		//----------------------------------------------------------
		//	Intent의 Extra변수를 멤버변수에 담고 화면 제목을 설정한다.
		if (!initGetIntent())
		{
			this.finish();
			return;
		}
		//----------------------------------------------------------

		InitView();
		Toolbar mtoolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(mtoolbar);
	}

	private RelativeLayout RelativeLayoutKofas ;
	private void InitView()
	{
		RelativeLayoutKofas = (RelativeLayout) findViewById(R.id.RelativeLayoutKofas) ;
		// The panel is hidden unless the corp ID matches one of the two listed values, but it
		// still gets a click listener, so it works only where visible.
		if(!myapp.getCorpID().equals("nenara999") && !myapp.getCorpID().equals("kofas68"))
		{
			RelativeLayoutKofas.setVisibility(View.GONE);
		}
		RelativeLayoutKofas.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent OrdList2_Kofas_Act = new Intent(getApplicationContext(), OrdList2_Kofas_Act.class);
				OrdList2_Kofas_Act.putExtra("bizmode", mBizMode);
				startActivity(OrdList2_Kofas_Act);
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		
		mSharePref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		mScannerKind = mSharePref.getString("scaner_kind", "none");
		
		// The device name is matched case-insensitively, while the scanner kind must equal the
		// upper-case name exactly; the PM500 branch does no setup.
		if(myapp.isUseScanner())
		{
			if(myapp.getDeviceName().toLowerCase().contains("xpda"))
			{
				if(myapp.getScannerKind().equals("XPDA"))
				{
					MyApp.mXPDAScanner.InitObject(); 
				}
			}
			else if(myapp.getDeviceName().toLowerCase().contains("pm500"))
			{
				if(myapp.getScannerKind().equals("PM500"))
				{
				}
			}
			else if(myapp.getDeviceName().toLowerCase().contains("pm90"))
			{
				if(myapp.getScannerKind().equals("PM90"))
				{
					PM90ScannerUtill.InitObject(); 
				}
			}		
		}
		
		myapp = (MyApp)this.getApplication();
		
		//로그인 사원정보가 없으면 화면을 닫는다.
		if(myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode()))
		{
			this.finish();
			return;
		}	
		
	}

	private boolean initGetIntent()
	{
		myapp = (MyApp)this.getApplication();
		mBizMode = getIntent().getIntExtra("bizmode", 1);
		if(mBizMode == 0)
		{
			// When the buy-price-show permission check returns false, a toast explains why and the
			// screen is closed.
			if(!myapp.newAuthz.GetValue("(GV)BuyPriceShow", 0))
			{
				MJToast.Show(getApplicationContext(), "현재 로그인 사용자는 CS프로그램의 매입가 숨김 설정으로 발주조회를 사용하실 수 없습니다.\n관리자에게 문의해주십시오.");
				this.finish();
			}
		}
		
		// The toolbar is fetched and styled only for the new layout, so mTopToolbar stays null
		// otherwise and the title branches below check the same flag before using it.
		if(myapp.isUseNewLayOut)
		{
			mTopToolbar = (Toolbar)findViewById(R.id.toolbar);
			mTopToolbar.setLogo(this.getResources().getDrawable(R.drawable.ic_top_log));
			mTopToolbar.setTitleTextColor(Color.BLACK);
			mTopToolbar.setTitleMarginStart(50);
		}
		
		if(mBizMode==0)
		{
			// Appends to the title already set, so the activity label gains a mode suffix.
			this.setTitle(this.getTitle() + " - 발주조회");
			if(myapp.isUseNewLayOut)
			{
				mTopToolbar.setTitle(" - 발주조회");				
			}
		}
		else
		{
			this.setTitle(this.getTitle() + " - 수주조회");
			if(myapp.isUseNewLayOut)
			{
				mTopToolbar.setTitle(" - 수주조회");				
			}
		}
		return true;
	}
	
	// --------------------------------------------------------------------------------
	// onClick
	// --------------------------------------------------------------------------------
	public void mOnClick(View v) {
		Intent it = null;

		// Dispatches on the clicked view's id; any other id leaves the intent null, so nothing
		// starts.
		switch (v.getId()) {
		case R.id.btn_query1: // 검색
			it = new Intent(this.getApplicationContext(), OrdListAct.class);
			it.putExtra("bizmode", mBizMode);
			break;

		case R.id.btn_query2: // 검색
			it = new Intent(this.getApplicationContext(), OrdList2Act.class);
			it.putExtra("bizmode", mBizMode);
			break;

		}
		if (it == null) {
			return;
		} else {
			startActivity(it);
		}
	}
	

	
}
