/*
 * Focus handler for the defect-quantity field. When the field gains focus, the product-quantity
 * text watcher is detached, the defect text is selected for overwrite, and the defect search is
 * started. The focus flag tracks whether the field holds focus.
 */
package co.briberix.jego3s.CST.Activity;

import android.view.View;

class BadFocusListener2 implements View.OnFocusChangeListener {
    final MESMenu2Act activity;

    BadFocusListener2(MESMenu2Act activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Detaching txtProdWatcher here pairs with ProdFocusListener2, which attaches it only
            // while the product field is focused.
            this.activity.mIsFocusBad = true;
            this.activity.editTextInput_prod.removeTextChangedListener(this.activity.txtProdWatcher);
            this.activity.editTextInput_bad.requestFocus();
            // selectAll lets the next typed or scanned value replace the old number instead of
            // appending to it.
            this.activity.editTextInput_bad.selectAll();
            this.activity.startActOnFindPoor();
        } else {
            this.activity.mIsFocusBad = false;
        }
    }
}
