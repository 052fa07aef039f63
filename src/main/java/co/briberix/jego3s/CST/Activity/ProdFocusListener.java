/*
 * Attaches txtProdWatcher to the production-quantity field only while that field has focus, and
 * detaches it on blur. mIsFocusProd mirrors the focus state, and the watcher checks it again
 * before acting.
 */
package co.briberix.jego3s.CST.Activity;

import android.view.View;

class ProdFocusListener implements View.OnFocusChangeListener {
    final MESMenu2_2Act activity;

    ProdFocusListener(MESMenu2_2Act _activity) {
        activity = _activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus == true) {
            activity.mIsFocusProd = true;
            activity.editTextInput_prod.addTextChangedListener(activity.txtProdWatcher);
            activity.editTextInput_prod.requestFocus();
            activity.editTextInput_prod.selectAll();
        } else {
            activity.mIsFocusProd = false;
            activity.editTextInput_prod.removeTextChangedListener(activity.txtProdWatcher);
        }
    }
}
