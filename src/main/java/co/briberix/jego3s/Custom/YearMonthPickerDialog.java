/*
 * Shows a dialog with two NumberPickers, one for the year and one for the month. On confirm it
 * passes the picked values to a DatePickerDialog.OnDateSetListener, which must be set through
 * setListener before the dialog is shown. The listener receives a null view, the year, a month
 * already in 1..12 and a day of 0, so callers must not add 1 to the month again.
 */
package co.briberix.jego3s.Custom;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * 년, 월만 고르는 대화상자. 확인을 누르면 리스너의 onDateSet(null, 년, 월(1~12), 0)을 부른다.
 */
public class YearMonthPickerDialog extends DialogFragment {
    private static final int MIN_YEAR = 2000;

    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();

        final NumberPicker yearPicker = new NumberPicker(getActivity());
        yearPicker.setMinValue(MIN_YEAR);
        // Years run from MIN_YEAR up to ten years past the current year, and the picker starts on
        // the current year.
        yearPicker.setMaxValue(cal.get(Calendar.YEAR) + 10);
        yearPicker.setValue(cal.get(Calendar.YEAR));

        final NumberPicker monthPicker = new NumberPicker(getActivity());
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH is 0-based, so adding 1 lines it up with the picker's 1..12 range;
        // January gives 0 + 1 = 1.
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setGravity(Gravity.CENTER);
        layout.addView(yearPicker);
        layout.addView(monthPicker);

        return new AlertDialog.Builder(getActivity())
                .setTitle("년월 선택")
                .setView(layout)
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener the confirm button only closes the dialog, just as
                        // cancel does.
                        if (listener != null) {
                            listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                        }
                    }
                })
                .setNegativeButton("취소", null)
                .create();
    }
}
