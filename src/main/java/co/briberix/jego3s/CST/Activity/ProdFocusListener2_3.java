/*
 * Variant of ProdFocusListener2 for MESMenu2_3Act. It attaches txtProdWatcher and selects the
 * product text on focus, then detaches the watcher and clears mIsFocusProd on blur.
 */
package co.briberix.jego3s.CST.Activity;

import android.view.View;

class ProdFocusListener2_3 implements View.OnFocusChangeListener{
    final MESMenu2_3Act activity;
    ProdFocusListener2_3(MESMenu2_3Act act) {this.activity = act;}
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.mIsFocusProd = true;
            // Attached only while focused, so changes made to the field programmatically elsewhere
            // do not reach the watcher.
            activity.editTextInput_prod.addTextChangedListener(activity.txtProdWatcher);
            activity.editTextInput_prod.requestFocus();
            activity.editTextInput_prod.selectAll();
        } else {
            activity.mIsFocusProd = false;
            activity.editTextInput_prod.removeTextChangedListener(activity.txtProdWatcher);
        }
    }
}
