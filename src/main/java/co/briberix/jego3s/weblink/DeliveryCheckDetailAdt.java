/*
 * Shows SaleOrd_D order lines as editable rows where a user enters a checked quantity, a note and
 * a checker, then ticks a box to confirm the line. Typed text flows back into each item through
 * that item's own TextWatcher fields; getView detaches every such watcher from a reused row's
 * fields and attaches the current item's ones. The checker field takes a numeric code, which is
 * looked up in the code-to-name map supplied by the activity; a found code is stored in
 * checkerCode and the name replaces the typed text. Items whose isEdit is false are shown locked
 * and ticked.
 */
package co.briberix.jego3s.weblink;

import android.content.Context;
import android.graphics.Color;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import co.briberix.jego3s.Custom.MJToast;
import co.briberix.jego3s.MyApp;
import co.briberix.jego3s.R;

import java.util.ArrayList;
import java.util.HashMap;

public class DeliveryCheckDetailAdt extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<SaleOrd_D> arrayList;
    /**
     * Maps a numeric checker code to a display name; read only when the checker field's editor
     * action fires.
     */
    private HashMap<Integer, String> mListDriverData;
    private DeliveryCheckDetailAct mContext;
    private MyApp myapp;

    public DeliveryCheckDetailAdt(DeliveryCheckDetailAct context, ArrayList<SaleOrd_D> array, HashMap<Integer, String> DriverData) {
        arrayList = array;
        mContext = context;

        mListDriverData = DriverData;

        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        myapp = (MyApp) mContext.getApplicationContext();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes from editText every watcher of one kind (0 quantity, 1 note, 2 checker) that belongs
     * to any item in the list. A reused row's field may still carry the watcher of the item it
     * showed before, and the adapter does not record which item that was, so it removes them all.
     * Removing a watcher that is not attached does nothing.
     */
    private void clearWatcher(EditText editText, int nState) {
        int nSize = getCount();
        for (int i = 0; i < nSize; i++) {
            switch (nState)
            {
                case 0:
                    editText.removeTextChangedListener(arrayList.get(i).watcherCheckQnt);
                    break;
                case 1:
                    editText.removeTextChangedListener(arrayList.get(i).watcherCheckBigo);
                    break;
                case 2:
                    editText.removeTextChangedListener(arrayList.get(i).watcherChecker);
                    break;
            }

        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params of the row XML are not
            // resolved against the list.
            convertView = mInflater.inflate(R.layout.deliverycheckdetailadtlayout, null);
            viewHolder = new ViewHolder();

            viewHolder.TextViewPname = (TextView)convertView.findViewById(R.id.TextViewPname);
            viewHolder.TextViewPnorm = (TextView)convertView.findViewById(R.id.TextViewPnorm);
            viewHolder.TextViewDropLocation = (TextView)convertView.findViewById(R.id.TextViewDropLocation);
            viewHolder.TextViewQnt = (TextView)convertView.findViewById(R.id.TextViewQnt);
            viewHolder.EditTextCheckQnt = (EditText)convertView.findViewById(R.id.EditTextCheckQnt);
            viewHolder.EditTextCheckBigo = (EditText)convertView.findViewById(R.id.EditTextCheckBigo);
            viewHolder.EditTextChecker = (EditText)convertView.findViewById(R.id.EditTextChecker);
            viewHolder.CheckBoxResult = (CheckBox)convertView.findViewById(R.id.item_selected);

            viewHolder.EditTextCheckQnt.setFocusable(false);
            viewHolder.EditTextCheckQnt.setFocusableInTouchMode(true);

            viewHolder.EditTextCheckQnt.clearFocus();
            viewHolder.EditTextCheckBigo.clearFocus();
            viewHolder.EditTextChecker.clearFocus();

            viewHolder.EditTextCheckQnt.setTag(position);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final SaleOrd_D item = arrayList.get(position);

        //상품명
        String strPname = item.pname;
        // Puts a line break after the third character and keeps at most six characters: a name of
        // three or fewer is unchanged, "ABCDE" becomes "ABC", a break, "DE", and "ABCDEFGH"
        // becomes "ABC", a break, "DEF", with the rest dropped.
        if (item.pname.length() > 3) {
            if (item.pname.length() < 7) {
                strPname = item.pname.substring(0, 3) + '\n' + item.pname.substring(3, item.pname.length());
            }
            else
            {
                strPname = item.pname.substring(0, 3) + '\n' + item.pname.substring(3, 6);
            }
        }
        viewHolder.TextViewPname.setText(strPname);

        //규격
        String strPnorm = item.pnorm;
        // Same wrapping as the name: three characters, a line break, then at most characters four
        // to six.
        if (item.pnorm.length() > 3) {
            if (item.pnorm.length() < 7) {
                strPnorm = item.pnorm.substring(0, 3) + '\n' + item.pnorm.substring(3, item.pnorm.length());
            }
            else
            {
                strPnorm = item.pnorm.substring(0, 3) + '\n' + item.pnorm.substring(3, 6);
            }
        }
        viewHolder.TextViewPnorm.setText(strPnorm);

        viewHolder.TextViewDropLocation.setText("");

        //수량
        viewHolder.TextViewQnt.setText(myapp.getQntFormat(item.qnt));
        //적재위치
        viewHolder.TextViewDropLocation.setText(item.loadplace);
        //검수수량
        clearWatcher(viewHolder.EditTextCheckQnt, 0);
        clearWatcher(viewHolder.EditTextCheckBigo, 1);
        clearWatcher(viewHolder.EditTextChecker, 2);
        // The fields are filled only after the watchers were removed above, so this text cannot be
        // written into the item the row showed before. A stored quantity is parsed and reformatted
        // with getQntFormat; an empty one clears the field.
        if (!TextUtils.isEmpty(item.checkqnt)) {
            viewHolder.EditTextCheckQnt.setText(myapp.getQntFormat(Double.parseDouble(item.checkqnt)));
        }
        else {
            viewHolder.EditTextCheckQnt.setText("");
        }

        //검수비고
        viewHolder.EditTextCheckBigo.setText(item.checkBigo);

        viewHolder.EditTextChecker.setText(item.checker);


        // Because these are attached after the fill, the initial setText calls fire no watcher;
        // from here on each edit of the three fields writes into this item's checkqnt, checkBigo
        // and checker.
        viewHolder.EditTextCheckQnt.addTextChangedListener(item.watcherCheckQnt);
        viewHolder.EditTextCheckBigo.addTextChangedListener(item.watcherCheckBigo);
        viewHolder.EditTextChecker.addTextChangedListener(item.watcherChecker);

        // Focusing the checker field selects all its text, so a newly typed code replaces the name
        // shown.
        viewHolder.EditTextChecker.setSelectAllOnFocus(true);

        // Puts the cursor at the end of the quantity text.
        Selection.setSelection(viewHolder.EditTextCheckQnt.getText(), viewHolder.EditTextCheckQnt.getText().toString().length());


        //체크박스
        if (item.isChecked) {
            viewHolder.CheckBoxResult.setChecked(true);
        }
        else {
            viewHolder.CheckBoxResult.setChecked(false);
        }

        // The listeners below are created again on every bind, so each one captures the holder and
        // position of the item currently shown, not of an earlier item this row displayed.
        final ViewHolder holder = viewHolder;

        viewHolder.CheckBoxResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking requires the item to have a stored quantity and checker. If either is
                // missing, a toast names the first field that is empty in the views, checking
                // quantity, then checker, then note, and the tick is undone in both the item and
                // the box.
                if (TextUtils.isEmpty(arrayList.get(position).checkqnt)
                        || TextUtils.isEmpty(arrayList.get(position).checker)) {
                    if (TextUtils.isEmpty(holder.EditTextCheckQnt.getText().toString())) MJToast.Show(mContext, "검수 수량이 비어있습니다.");
                    else if (TextUtils.isEmpty(holder.EditTextChecker.getText().toString())) MJToast.Show(mContext, "검수자가 비어있습니다.");
                    else if(TextUtils.isEmpty(holder.EditTextCheckBigo.getText().toString())) MJToast.Show(mContext, "검수비고가 비어있습니다.");

                    arrayList.get(position).isChecked = false;
                    holder.CheckBoxResult.setChecked(false);
                }
                else {
                    // A checker name without a code, such as text typed but never resolved through
                    // the editor action below, also blocks the tick.
                    if (TextUtils.isEmpty(arrayList.get(position).checkerCode)) {
                        MJToast.Show(mContext, "검수자가 비어있습니다.");

                        arrayList.get(position).isChecked = false;
                        holder.CheckBoxResult.setChecked(false);
                    }
                    else {
                        // The click has already toggled the box, so isChecked() gives the new
                        // state: ticking locks the three fields and greys their text, unticking
                        // unlocks them and restores the dark text.
                        if (holder.CheckBoxResult.isChecked()) {
                            arrayList.get(position).isChecked = true;

                            holder.EditTextCheckQnt.setEnabled(false);
                            holder.EditTextCheckBigo.setEnabled(false);
                            holder.EditTextChecker.setEnabled(false);

                            holder.EditTextCheckQnt.setTextColor(Color.parseColor("#6D6D6D"));
                            holder.EditTextCheckBigo.setTextColor(Color.parseColor("#6D6D6D"));
                            holder.EditTextChecker.setTextColor(Color.parseColor("#6D6D6D"));
                        }
                        else {
                            arrayList.get(position).isChecked = false;

                            holder.EditTextCheckQnt.setEnabled(true);
                            holder.EditTextCheckBigo.setEnabled(true);
                            holder.EditTextChecker.setEnabled(true);

                            holder.EditTextCheckQnt.setTextColor(Color.parseColor("#323232"));
                            holder.EditTextCheckBigo.setTextColor(Color.parseColor("#323232"));
                            holder.EditTextChecker.setTextColor(Color.parseColor("#323232"));
                        }
                    }
                }
            }
        });

        //검수자
        viewHolder.EditTextChecker.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Any IME action other than 0 (unspecified) starts the lookup; only the checker
                // field is handled.
                if (actionId > 0) {
                    switch (v.getId()) {
                        case R.id.EditTextChecker:
                            // Non-numeric text makes parseInt throw; the empty catch then leaves
                            // both the field and the item as they were.
                            try {
                                if (!TextUtils.isEmpty(holder.EditTextChecker.getText().toString())) {
                                    // The text is parsed as an integer code and looked up. If code
                                    // 12 has an entry, checkerCode becomes "12" and the field
                                    // shows the name, which the checker watcher copies into
                                    // checker. A code with no entry shows a toast and clears the
                                    // field.
                                    String strName = mListDriverData.get(Integer.parseInt((holder.EditTextChecker.getText().toString())));
                                    if (!TextUtils.isEmpty(strName)) {
                                        arrayList.get(position).checkerCode = holder.EditTextChecker.getText().toString();
                                        holder.EditTextChecker.setText(strName);
                                    }
                                    else {
                                        MJToast.Show(mContext, "해당 담당자 코드가 없습니다.\n다시 확인해주세요.");
                                        holder.EditTextChecker.setText("");
                                    }
                                }
                            }
                            catch (Exception e) {
                            }

                            break;
                    }
                }
                // Returning false leaves the action unconsumed, so the IME's default handling
                // still runs.
                return false;
            }
        });

        //완료된 수량이면 수정 못함
        if (item.isEdit) {
            // Editable rows get enabled fields and the normal text colour unless already checked.
            boolean bOpen = !item.isChecked;
            viewHolder.CheckBoxResult.setEnabled(true);
            viewHolder.EditTextCheckQnt.setEnabled(bOpen);
            viewHolder.EditTextCheckBigo.setEnabled(bOpen);
            viewHolder.EditTextChecker.setEnabled(bOpen);

            viewHolder.EditTextCheckQnt.setTextColor(Color.parseColor(bOpen ? "#323232" : "#6D6D6D"));
            viewHolder.EditTextCheckBigo.setTextColor(Color.parseColor(bOpen ? "#323232" : "#6D6D6D"));
            viewHolder.EditTextChecker.setTextColor(Color.parseColor(bOpen ? "#323232" : "#6D6D6D"));
        }
        else {
            // Items closed to editing are shown as confirmed: the fields and the checkbox are
            // disabled, the box is forced on and the text is greyed.
            viewHolder.EditTextCheckQnt.setEnabled(false);
            viewHolder.EditTextCheckBigo.setEnabled(false);
            viewHolder.EditTextChecker.setEnabled(false);

            viewHolder.CheckBoxResult.setChecked(true);
            viewHolder.CheckBoxResult.setEnabled(false);

            viewHolder.EditTextCheckQnt.setTextColor(Color.parseColor("#6D6D6D"));
            viewHolder.EditTextCheckBigo.setTextColor(Color.parseColor("#6D6D6D"));
            viewHolder.EditTextChecker.setTextColor(Color.parseColor("#6D6D6D"));

            // These setText calls run after this item's watchers were attached, so the watchers
            // fire and write the same stored values back into the item. The quantity is shown as
            // the raw stored string here, not the getQntFormat text used above.
            viewHolder.EditTextCheckQnt.setText(item.checkqnt);
            viewHolder.EditTextChecker.setText(item.checker);
            viewHolder.EditTextCheckBigo.setText(item.checkBigo);
        }
        return convertView;
    }

    /**
     * Cached row views, created once per inflated row and kept as its tag.
     */
    private class ViewHolder {
        TextView TextViewPname;
        TextView TextViewPnorm;
        TextView TextViewDropLocation;
        TextView TextViewQnt;
        EditText EditTextCheckQnt;
        EditText EditTextCheckBigo;
        EditText EditTextChecker;
        CheckBox CheckBoxResult;
    }
}
