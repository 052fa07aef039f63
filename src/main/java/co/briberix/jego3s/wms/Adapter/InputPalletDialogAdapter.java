/*
 * Shows each pallet as a row with its name, its pallet name and an editable quantity, and keeps
 * the typed quantity tied to the right pallet while rows are recycled. Each Pallet_New owns a
 * TextWatcher that writes edits into its own pallet_qty. Binding a row first detaches every
 * pallet's watcher from the field, then sets the formatted quantity, then attaches the current
 * pallet's watcher. An editor action on the field passes the row position and its text to the
 * activity's UpdateQty.
 */
package co.briberix.jego3s.wms.Adapter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;
import co.briberix.jego3s.wms.Activity.InputPalletDialogActivity;
import co.briberix.jego3s.wms.Data.Pallet_New;

import java.util.ArrayList;

public class InputPalletDialogAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    public ArrayList<Pallet_New> mListPallet;
    public InputPalletDialogActivity inputPalletDialogActivity;
    public MyApp myapp;

    public class ViewHolder {
        EditText EditTextQty;
        TextView TextViewDragBack;
        TextView TextViewPalletName;

        public ViewHolder() {

        }
    }

    /**
     * Returns false for every action, so the editor's default handling still runs.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
            if (action > 0 ) {
                int nID = textView.getId();

            }
            return false;
        }
    };

    public InputPalletDialogAdapter(InputPalletDialogActivity inputPalletDialogActivity, ArrayList<Pallet_New> listPallet, MyApp myApp) {
        this.inputPalletDialogActivity = inputPalletDialogActivity;
        this.mListPallet = listPallet;
        this.myapp = myApp;
        this.mInflater = (LayoutInflater) inputPalletDialogActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.mListPallet.size();
    }

    public Object getItem(int position) {
        return this.mListPallet.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.mInflater.inflate(R.layout.inputpalletdialogadapterlayout, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.TextViewDragBack = (TextView) view.findViewById(R.id.TextViewPalletDragBack);
            viewHolder.TextViewPalletName = (TextView) view.findViewById(R.id.TextViewPalletName);
            viewHolder.EditTextQty = (EditText) view.findViewById(R.id.EditTextPalletQty);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Pallet_New item = this.mListPallet.get(position);
        if (item != null) {
            viewHolder.TextViewPalletName.setText(item.name);
            // A recycled EditText may still carry the watcher of the pallet it showed before.
            // Removing all watchers before setText keeps the formatted value from being parsed
            // into that other pallet's pallet_qty.
            clearWatcher(viewHolder.EditTextQty);
            viewHolder.EditTextQty.setText(this.myapp.getQntFormat(item.pallet_qty));
            // Attached only after setText, so setting the text in code does not fire this pallet's
            // own watcher.
            viewHolder.EditTextQty.addTextChangedListener(item.watcherQty);
            viewHolder.TextViewDragBack.setText(item.pallet_name);
        }
        final ViewHolder finalViewHolder = viewHolder;
        final int i = position;
        // Replaces any listener from an earlier bind. Position and holder are captured as finals,
        // so UpdateQty gets the row index current at this bind. Returning false keeps the default
        // editor action.
        viewHolder.EditTextQty.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                inputPalletDialogActivity.UpdateQty(i, finalViewHolder.EditTextQty.getText().toString());
                return false;
            }
        });
        return view;
    }

    /**
     * Tries every pallet's watcher in turn, and a watcher that is not on this field is simply not
     * found. The work grows with the list size for each row bound.
     */
    private void clearWatcher(EditText editText) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            editText.removeTextChangedListener(this.mListPallet.get(i).watcherQty);
        }
    }
}
