/*
 * Lets the user pick a date and then a time in two steps, starting from the "start_dtm" extra, and
 * returns the edited value under the same extra. onCreate parses the input into year, month, day,
 * hour and minute fields, binds the views, and then seeds the pickers. The pickers' listeners keep
 * those fields current. The two buttons move between the date step and the time step through
 * mPosition. The last step formats the fields and finishes with RESULT_OK.
 */
package co.briberix.jego3s.CST.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import co.briberix.jego3s.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CTS_DateTimeDialog extends AppCompatActivity {

    private Date mDate;
    private TextView TextViewTitle;
    private Button ButtonLeft, ButtonRight;
    private DatePicker DatePickerStart;
    private TimePicker TimePickerStart;
    /**
     * 0 is the date step and 1 the time step; the click handler only moves between these two
     * values.
     */
    private int mPosition = 0;
    private String mGetStartDtm = "";

    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    private int mHour = 0;
    private int mMin = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cts_datetimedialoglayout);

        // Must run before UpdateUI so the pickers start at the parsed values. InitView must also
        // come before UpdateUI, because UpdateUI uses the picker fields it assigns.
        InitSetting();

        InitView();

        UpdateUI();
    }

    private void InitSetting()
    {
        Intent it = getIntent();
        // Expected as "yyyy-MM-dd HH:mm:ss". If the extra is missing or in another shape, parse
        // throws, the empty catch swallows it, and all five fields stay 0.
        mGetStartDtm = it.getStringExtra("start_dtm");

        try {
            SimpleDateFormat sss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            mDate = sss.parse(mGetStartDtm);
            String curYear = (new SimpleDateFormat( "yyyy" )).format( mDate );

            mYear = Integer.parseInt(curYear);
            // The month stays 0-based, as Date.getMonth returns it, which matches DatePicker.init.
            // SaveDate adds 1 back, so March is 2 here and "03" in the result.
            mMonth = mDate.getMonth();
            mDay = mDate.getDate();
            mHour = mDate.getHours();
            mMin = mDate.getMinutes();
        }catch (Exception e){}
    }

    private void InitView()
    {
        TextViewTitle = (TextView) findViewById(R.id.TextViewTitle);
        DatePickerStart = (DatePicker) findViewById(R.id.DatePickerStart);
        TimePickerStart = (TimePicker) findViewById(R.id.TimePickerStart);
        ButtonLeft = (Button) findViewById(R.id.ButtonLeft);
        ButtonRight = (Button) findViewById(R.id.ButtonRight);

        ButtonLeft.setOnClickListener(mOnClick);
        ButtonRight.setOnClickListener(mOnClick);
    }

    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int nIDs = view.getId();
            switch (nIDs){
                case R.id.ButtonLeft: {
                    if(mPosition == 1){
                        mPosition--;
                        DatePickerStart.setVisibility(View.VISIBLE);
                        TimePickerStart.setVisibility(View.GONE);
                        ButtonRight.setText("다음");
                        ButtonLeft.setText("종료");
                    }
                    else if(mPosition == 0){
                        // Leaving from the date step finishes without setResult, so the caller
                        // gets no OK result.
                        finish();
                    }
                    break;
                }
                case R.id.ButtonRight: {
                    if(mPosition == 0){
                        mPosition++;
                        DatePickerStart.setVisibility(View.GONE);
                        TimePickerStart.setVisibility(View.VISIBLE);
                        ButtonRight.setText("완료");
                        ButtonLeft.setText("이전");
                    }
                    else if(mPosition == 1){
                        mPosition = 1;
                        // Only the right button on the time step returns a value, so the user must
                        // pass through the time picker first.
                        SaveDate();
                    }
                    break;
                }
            }
        }
    };

    private void UpdateUI()
    {
        try{
            // The listeners write back into the same fields InitSetting filled, so SaveDate reads
            // the latest choice without querying the pickers.
            DatePickerStart.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                }
            });

            TimePickerStart.setCurrentHour(mHour);
            TimePickerStart.setCurrentMinute(mMin);
            TimePickerStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
                @Override
                public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                    mHour = hourOfDay;
                    mMin = minute;
                }
            });
        }catch (Exception e){}
    }

    private void SaveDate()
    {
        // Seconds are always written as 00 because only hour and minute are picked. For example,
        // mMonth 2, mDay 5, mHour 9 and mMin 7 give "-03-05 09:07:00" after the year.
        String txtDate = String.format("%04d-%02d-%02d %02d:%02d:00",
                mYear, (mMonth + 1), mDay, mHour, mMin);

        Intent it = new Intent();
        it.putExtra("start_dtm", txtDate);

        setResult(Activity.RESULT_OK, it);
        finish();
    }
}
