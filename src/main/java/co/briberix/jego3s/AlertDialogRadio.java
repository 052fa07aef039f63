/*
 * A dialog fragment that shows a single-choice list from R.array.find_type_prod, preselecting the
 * "position" argument. Pressing OK passes the checked index to the host activity through
 * AlertPositiveListener.
 */
package co.briberix.jego3s;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class AlertDialogRadio extends DialogFragment {
    AlertPositiveListener alertPositiveListener;

    interface AlertPositiveListener{
        void onPositiveClick(int position);
    }

    public void onAttach(AppCompatActivity activity) {
        super.onAttach(activity);
        try{
            alertPositiveListener = ((AlertPositiveListener) activity);
        } catch(ClassCastException e){
            throw new ClassCastException(activity.toString()+" must implement AlertPositiveListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when "position" is missing, so the first item is preselected.
        int position = getArguments().getInt("position");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Choose your version");
        // A null item listener means a tap only marks a choice; the choice is read when OK is
        // pressed.
        builder.setSingleChoiceItems(R.array.find_type_prod, position, null);
        builder.setPositiveButton(android.R.string.ok, positiveListener);
        // The cast throws ClassCastException if the host activity does not implement
        // AlertPositiveListener.
        alertPositiveListener = (AlertPositiveListener) getActivity();
        return builder.create();
    }

    DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // getCheckedItemPosition returns -1 when nothing is checked, and that value is passed
            // on unchanged.
            int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
            alertPositiveListener.onPositiveClick(position);
            dialog.dismiss();
        }
    };
}
