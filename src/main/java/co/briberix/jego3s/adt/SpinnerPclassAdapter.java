/*
 * Spinner adapter over a fixed array of class names, drawn with the platform's simple spinner
 * rows.
 */
package co.briberix.jego3s.adt;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * 상품분류(대/중/소) 스피너 어댑터. 항목은 분류 이름이다.
 */
public class SpinnerPclassAdapter extends ArrayAdapter<String> {

    public SpinnerPclassAdapter(Context context, String[] names) {
        super(context, android.R.layout.simple_spinner_item, names);
        // The open list uses the dropdown row layout.
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
