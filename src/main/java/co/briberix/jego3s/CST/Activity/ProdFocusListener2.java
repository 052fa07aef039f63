/*
 * Keeps txtProdWatcher attached to the product-quantity field only while that field has focus. On
 * focus it also selects the text so the next entry overwrites it. mIsFocusProd mirrors the focus
 * state.
 */
package co.briberix.jego3s.CST.Activity;

import android.view.View;

class ProdFocusListener2 implements View.OnFocusChangeListener {
    final MESMenu2Act activity;

    ProdFocusListener2(MESMenu2Act activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            this.activity.mIsFocusProd = true;
            // Adding on focus and removing on blur keeps one registration per focus period; the
            // defect listener also removes it when the defect field takes over.
            this.activity.editTextInput_prod.addTextChangedListener(this.activity.txtProdWatcher);
            this.activity.editTextInput_prod.requestFocus();
            this.activity.editTextInput_prod.selectAll();
        } else {
            this.activity.mIsFocusProd = false;
            this.activity.editTextInput_prod.removeTextChangedListener(this.activity.txtProdWatcher);
        }
    }

}
