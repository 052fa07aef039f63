/*
 * Same defect-field focus handling as BadFocusListener2, but for MESMenu2_3Act. It sets the focus
 * flag, detaches the product watcher, selects the defect text and opens the defect search.
 */
package co.briberix.jego3s.CST.Activity;

import android.view.View;

class BadFocusListener2_3 implements View.OnFocusChangeListener {
    final MESMenu2_3Act activity;
    BadFocusListener2_3(MESMenu2_3Act act){this.activity = act;}

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.mIsFocusBad = true;
            // The product watcher must stay off while the defect field is edited;
            // ProdFocusListener2_3 reattaches it on product focus.
            activity.editTextInput_prod.removeTextChangedListener(activity.txtProdWatcher);
            activity.editTextInput_bad.requestFocus();
            activity.editTextInput_bad.selectAll();
            activity.startActOnFindPoor();
        } else {
            activity.mIsFocusBad = false;
        }
    }
}
