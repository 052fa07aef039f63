/*
 * A dialog-style activity for choosing a three-level classification (top, middle, bottom) from the
 * full lists held by MyApp. Each spinner's list starts with a "whole category" placeholder. The
 * middle list keeps entries whose FullPath starts with the same 3 characters as the selected top
 * entry, and the bottom list keeps entries whose first 6 characters match the top and middle
 * selections. Picking a higher level resets the lower positions to 0 and rebuilds the lower
 * spinners. OK returns the joined names, each level's FullPath and the three positions, which the
 * caller can send back in as extras to restore the selection.
 */
package co.briberix.jego3s;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import co.briberix.jego3s.Data.PClass;
import co.briberix.jego3s.Utill.Jego3SActivity;
import co.briberix.jego3s.adt.SpinnerPclassAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectPClassDialog extends Jego3SActivity {
	private SpinnerPclassAdapter adapterSpinner1;  // 화물종류 스피너 adapter
	private SpinnerPclassAdapter adapterSpinner2;  // 화물종류 스피너 adapter
	private SpinnerPclassAdapter adapterSpinner3;  // 화물종류 스피너 adapter
	private MyApp myApp;
	private Spinner mSpinner_Big;  // 화물종류 스피너
	private Spinner mSpinner_Mid;  // 화물종류 스피너
	private Spinner mSpinner_Bot;  // 화물종류 스피너
	private Button ButtonOK,ButtonCancel;
	private ArrayAdapter<String> mAdapterBig;  // 화물종류 스피너 adapter
	private ArrayAdapter<String> mAdapterMid;  // 화물종류 스피너 adapter
	private ArrayAdapter<String> mAdapterBot;  // 화물종류 스피너 adapter

	/**
	 * Unfiltered lists from MyApp; the filtered lists below back the spinners, so spinner
	 * positions index those.
	 */
	private List<PClass> mListPclassTopOrig = new ArrayList<PClass>();
	private List<PClass> mListPclassMidOrig = new ArrayList<PClass>();
	private List<PClass> mListPclassBotOrig = new ArrayList<PClass>();

	private List<PClass> mListPclassTop = new ArrayList<PClass>();
	private List<PClass> mListPclassMid = new ArrayList<PClass>();
	private List<PClass> mListPclassBot = new ArrayList<PClass>();

	private int mPositionPClassLev0 = 0;  // 화물분류 대 스피너 위치값
	private int mPositionPClassLev1 = 0;  // 화물분류 중 스피너 위치값
	private int mPositionPClassLev2 = 0;  // 화물분류 소 스피너 위치값

	private SharedPreferences mSharePref;
	
	/**
	 * Orders entries by Code as strings. The placeholder Code starts with '-', so it sorts ahead
	 * of codes whose first character sorts after '-', such as digits.
	 */
	public class AscendingObj implements Comparator<PClass> {
		@Override
		public int compare(final PClass object1, final PClass object2) {
			return object1.Code.compareTo(object2.Code);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectpclassdialoglayout);
		// InitData must run first because SetSpinnerAdapter filters and selects by the restored
		// positions.
		InitData();
		InitView();
		SetSpinnerAdapter();
	}

	private void InitData(){
		myApp = (MyApp)getApplication();
		Intent intent = getIntent();
		// 이전에 선택한 스피너 위치
		mPositionPClassLev0 = intent.getIntExtra("PClass_1_Position", 0);
		mPositionPClassLev1 = intent.getIntExtra("PClass_2_Position", 0);
		mPositionPClassLev2 = intent.getIntExtra("PClass_3_Position", 0);
	}
	
	private void InitView() {
		mSpinner_Big = (Spinner) findViewById(R.id.spin_pclass1);
		mSpinner_Mid = (Spinner) findViewById(R.id.spin_pclass2);
		mSpinner_Bot = (Spinner) findViewById(R.id.spin_pclass3);
		ButtonOK = (Button)findViewById(R.id.ButtonOK);
		ButtonCancel = (Button)findViewById(R.id.ButtonCancel);

		ButtonOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//OK버튼을 눌렀다면 선택한 화물종류를 저장함.
				String Temp = mSpinner_Big.getSelectedItem().toString();
				Temp += " > " + mSpinner_Mid.getSelectedItem().toString();
				Temp += " > " + mSpinner_Bot.getSelectedItem().toString();
				Intent intent = new Intent();
				intent.putExtra("PClassPath", Temp);
				intent.putExtra("PClassFullCode1", mListPclassTop.get(mPositionPClassLev0).FullPath);
				intent.putExtra("PClassFullCode2", mListPclassMid.get(mPositionPClassLev1).FullPath);
				intent.putExtra("PClassFullCode3", mListPclassBot.get(mPositionPClassLev2).FullPath);
				intent.putExtra("PClass_1_Position", mPositionPClassLev0);
				intent.putExtra("PClass_2_Position", mPositionPClassLev1);
				intent.putExtra("PClass_3_Position", mPositionPClassLev2);

				setResult(RESULT_OK, intent);
				finish();
			}
		});
		ButtonCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	/**
	 * Fills all three levels in order, because each level filters by the selection in the level
	 * above. Each list is sorted only when its adapter is set. The listeners are attached after
	 * the restored positions are applied.
	 */
	private void SetSpinnerAdapter(){
		mListPclassTopOrig = myApp.getPClassBig();
		mListPclassMidOrig = myApp.getPClassMid();
		mListPclassBotOrig = myApp.getPClassBottom();

		for ( int i=0; i<3; i++ )
			SetSpinnerData(i);

		setAdaptSpin(mSpinner_Big, this, mListPclassTop, 0);
		setAdaptSpin(mSpinner_Mid, this, mListPclassMid, 1);
		setAdaptSpin(mSpinner_Bot, this, mListPclassBot, 2);

		mSpinner_Big.setSelection(mPositionPClassLev0, false);
		mSpinner_Mid.setSelection(mPositionPClassLev1, false);
		mSpinner_Bot.setSelection(mPositionPClassLev2, false);

		mSpinner_Big.setOnItemSelectedListener(selectListener);
		mSpinner_Mid.setOnItemSelectedListener(selectListener);
		mSpinner_Bot.setOnItemSelectedListener(selectListener);
	}
	// 스피너 목록 데이터 설정
	private void SetSpinnerData(int nTopIndex){

		// A new placeholder per call with a '-' padded code, so it stays the first entry after
		// sorting.
		PClass BasePclass = new PClass();
		BasePclass.FullPath = "-000000000";
		BasePclass.Name = "전체분류";
		BasePclass.Code = "-000000000";

		switch(nTopIndex){
			case 0:
				mListPclassTop.clear();
				mListPclassTop.add(BasePclass);
				// 대분류 전체 값 설정
				for (PClass ptemp_1Lev : mListPclassTopOrig) {
					mListPclassTop.add(ptemp_1Lev);
				}
				break;
			case 1:
				// Keeps middle entries whose first 3 characters match the selected top entry. With
				// the placeholder selected, the prefix is "-00", so usually only the placeholder
				// remains.
				String checkStr1 = mListPclassTop.get(mPositionPClassLev0).FullPath.substring(0, 3);
				mListPclassMid.clear();
				mListPclassMid.add(BasePclass);
				// 중분류 전체 값 설정
				for (PClass ptemp_2Lev : mListPclassMidOrig) {
					if(ptemp_2Lev.FullPath.substring(0,3).equals(checkStr1)) {
						mListPclassMid.add(ptemp_2Lev);
					}
				}
				break;
			case 2:
				PClass pclass1_temp = mListPclassTop.get(mPositionPClassLev0);
				PClass pclass2_temp = mListPclassMid.get(mPositionPClassLev1);

				// 소분류 값 설정
				String checkStr2 = pclass1_temp.FullPath.substring(0,3) + pclass2_temp.FullPath.substring(3,6);
				mListPclassBot.clear();
				mListPclassBot.add(BasePclass);
				for (PClass ptemp_ThreeLev : mListPclassBotOrig) {
					if(ptemp_ThreeLev.FullPath.substring(0,6).equals(checkStr2)) {
						mListPclassBot.add(ptemp_ThreeLev);
					}
				}

				// When both upper levels are on the placeholder and no bottom entry matched, every
				// bottom entry is listed, so an unfiltered choice is still possible.
				if( mPositionPClassLev0 == 0 && mPositionPClassLev1 == 0 && mListPclassBot.size() == 1 ){
					for (PClass ptemp_ThreeLev : mListPclassBotOrig) {
						mListPclassBot.add(ptemp_ThreeLev);
					}
				}
				break;
		}
	}
	// 상위 분류 선택 시 하위 스피너 갱신
	private void UpdateSpinner(int nTopIndex){

		PClass BasePclass = new PClass();
		BasePclass.FullPath = "-000000000";
		BasePclass.Name = "전체분류";
		BasePclass.Code = "-000000000";

		switch(nTopIndex){
			case 1:
				String checkStr1 = mListPclassTop.get(mPositionPClassLev0).FullPath.substring(0, 3);
				mListPclassMid.clear();
				mListPclassMid.add(BasePclass);
				// 중분류 전체 값 설정
				for (PClass ptemp_2Lev : mListPclassMidOrig) {
					if(ptemp_2Lev.FullPath.substring(0,3).equals(checkStr1)) {
						mListPclassMid.add(ptemp_2Lev);
					}
				}
				setAdaptSpin(mSpinner_Mid, this, mListPclassMid, 1);
				break;

			case 2:
				PClass pclass1_temp = mListPclassTop.get(mPositionPClassLev0);
				PClass pclass2_temp = mListPclassMid.get(mPositionPClassLev1);

				// 소분류 값 설정
				String checkStr2 = pclass1_temp.FullPath.substring(0,3) + pclass2_temp.FullPath.substring(3,6);
				mListPclassBot.clear();
				mListPclassBot.add(BasePclass);
				for (PClass ptemp_ThreeLev : mListPclassBotOrig) {
					if(ptemp_ThreeLev.FullPath.substring(0,6).equals(checkStr2)) {
						mListPclassBot.add(ptemp_ThreeLev);
					}
				}

				if( mPositionPClassLev0 == 0 && mPositionPClassLev1 == 0 && mListPclassBot.size() == 1 ){
					for (PClass ptemp_ThreeLev : mListPclassBotOrig) {
						mListPclassBot.add(ptemp_ThreeLev);
					}
				}
				setAdaptSpin(mSpinner_Bot, this, mListPclassBot, 2);
				break;
		}
	}
	/**
	 * Sorts the list in place so list indices match spinner positions, then creates a new adapter
	 * for the given level; an index outside 0..2 sets no adapter.
	 */
	private void setAdaptSpin (Spinner spin, Context ctx, List<PClass> pClassItem, int index) {
		Collections.sort(pClassItem, new AscendingObj());

		String[] sTemp  = new String[pClassItem.size()];

		for (int i=0; i<pClassItem.size(); i++)
			sTemp[i] = pClassItem.get(i).Name;

		switch(index){
			case 0:
				adapterSpinner1 = new SpinnerPclassAdapter(this, sTemp);
				spin.setAdapter(adapterSpinner1);
				break;
			case 1:
				adapterSpinner2 = new SpinnerPclassAdapter(this, sTemp);
				spin.setAdapter(adapterSpinner2);
				break;
			case 2:
				adapterSpinner3 = new SpinnerPclassAdapter(this, sTemp);
				spin.setAdapter(adapterSpinner3);
				break;
		}
	}

	// 스피너 리스너
	private AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
			switch (parent.getId()) {
				case R.id.spin_pclass1:
					// Rebuilds middle before bottom, because the bottom filter reads the middle
					// list at the freshly reset position 0.
					mPositionPClassLev0 = position;
					mPositionPClassLev1 = 0;
					mPositionPClassLev2 = 0;
					UpdateSpinner(1);
					UpdateSpinner(2);
					break;

				case R.id.spin_pclass2:
					// Changing the middle level invalidates only the bottom selection.
					mPositionPClassLev1 = position;
					mPositionPClassLev2 = 0;
					UpdateSpinner(2);
					break;

				case R.id.spin_pclass3:
					mPositionPClassLev2 = position;
					break;

				default:
					break;
			}
		}
		
		@Override
		public void onNothingSelected(final AdapterView<?> parent) {
			// Nothing to do...
		}
	};


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
