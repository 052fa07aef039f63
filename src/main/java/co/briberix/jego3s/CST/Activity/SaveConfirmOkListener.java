/*
 * Runs on the second confirmation and starts the activity's SaveTask, which reads the mStay count
 * and the quantities that SaveConfirmListener already stored.
 */
package co.briberix.jego3s.CST.Activity;

import android.content.DialogInterface;

class SaveConfirmOkListener implements DialogInterface.OnClickListener {
    final SaveConfirmListener owner;

    SaveConfirmOkListener(SaveConfirmListener _owner) {
        owner = _owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.new SaveTask().execute();
    }
}
