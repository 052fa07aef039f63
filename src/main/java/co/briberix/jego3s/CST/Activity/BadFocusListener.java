/*
 * When the bad-quantity field gains focus, this listener sets the activity's bad-field flag,
 * detaches the production-quantity watcher, selects the field's text and opens the defect-reason
 * picker. Losing focus only clears the flag.
 */
package co.briberix.jego3s.CST.Activity;

import android.view.View;

class BadFocusListener implements View.OnFocusChangeListener {
    final MESMenu2_2Act activity;

    BadFocusListener(MESMenu2_2Act _activity) {
        activity = _activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == true) {
            activity.mIsFocusBad = true;
            activity.editTextInput_prod.removeTextChangedListener(activity.txtProdWatcher);
            activity.editTextInput_bad.requestFocus();
            activity.editTextInput_bad.selectAll();
            activity.startActOnFindPoor();		// 불량사유 조회 시작
        } else {
            activity.mIsFocusBad = false;
        }
    }
}
