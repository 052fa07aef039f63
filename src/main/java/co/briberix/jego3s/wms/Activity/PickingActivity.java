/*
 * A picking screen whose only working control is a date button: tapping it opens a date picker and
 * the chosen date is written back as yyyy-MM-dd. onCreate binds the views and then sets the button
 * to today's date; the other text views and the list are bound but not filled.
 */
package co.briberix.jego3s.wms.Activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.R;
import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;
import co.briberix.pub.util.DateTimeUtil;

public class PickingActivity extends Jego3SAppCompatActivity {

    private Toolbar toolbar;

    private TextView TextViewDealNumber;
    private TextView TextViewCustomer;
    private TextView TextViewOrdDate;
    private Button ButtonPickingDate;
    private Button ButtonWaitOffice;
    private ListView ListViewMain;

    /**
     * Only the picking date button reacts; clicks from any other view that shares this listener do
     * nothing.
     */
    View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ButtonPickingDate) {
                callDatePicker();
            }
        }
    };

    /**
     * The picker gives a zero-based month, so 1 is added before formatting it with two digits.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            String str_date = String.format("%04d-%02d-%02d", year, month+1, dayOfMonth);
            ButtonPickingDate.setText(str_date);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pickingactivitylayout);

        InitView();
        UpdateUI();
    }

    private void InitView() {
        this.toolbar = (Toolbar)findViewById(R.id.toolbar);

        this.TextViewDealNumber = (TextView)findViewById(R.id.TextViewDealNumber);
        this.TextViewCustomer = (TextView)findViewById(R.id.TextViewCustomer);
        this.TextViewOrdDate = (TextView)findViewById(R.id.TextViewOrdDate);
        this.ButtonPickingDate = (Button)findViewById(R.id.ButtonPickingDate);
        this.ButtonWaitOffice = (Button)findViewById(R.id.ButtonWaitOffice);
        this.ListViewMain = (ListView)findViewById(R.id.ListViewMain);

        this.ButtonPickingDate.setOnClickListener(mOnClick);
        this.ButtonWaitOffice.setOnClickListener(mOnClick);
    }

    private void UpdateUI() {
        // callDatePicker reads this text by fixed positions, so it must begin with a yyyy-MM-dd
        // date.
        ButtonPickingDate.setText(DateTimeUtil.getToDay());
    }

    /**
     * Splits the button text at offsets 0..4, 5..7 and 8..10 and subtracts 1 from the month for
     * the picker; text in another shape throws.
     */
    private void callDatePicker() {
        String tmp_year = ButtonPickingDate.getText().toString();
        int year = Integer.parseInt(tmp_year.substring(0, 4));
        int month = Integer.parseInt(tmp_year.substring(5, 7)) - 1;
        int day = Integer.parseInt(tmp_year.substring(8, 10));

        DatePickerDialog mDate = new DatePickerDialog(this, mDateSetListener, year, month, day);
        mDate.show();
    }
}
