/*
 * Holds one order line: product, quantity and pricing values, the check quantity, note and checker
 * a user enters, and flags for whether the line is confirmed (isChecked) or still open to editing
 * (isEdit). Each instance owns three TextWatcher objects that copy edited text from an input field
 * into the matching string field. An adapter attaches them to the fields showing this line and
 * must remove these same objects when the row is reused for another line.
 */
package co.briberix.jego3s.weblink;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

public class SaleOrd_D {
    public String pname = "";
    public String pcode = "";
    public String pnorm = "";
    public double qnt = -1;
    public String remarks = "";
    public String checker = "";
    public String checkerCode = "";
    public String checkqnt = "";
    public String checkBigo = "";
    public String loadplace = "";
    public boolean isChecked = false;
    public int seq = 0;
    public double price = 0;
    public double sup_amt = 0;
    public double tot_amt = 0;
    public double vat = 0;
    public double dc = 0;
    public int tax_type = 0;
    public int box_qty = 0;
    public int pce_qty = 0;
    public int bowlpackqty = 0;
    public int set_yn = 0;
    public int custTaxType = 0;
    public boolean isEdit = false;

    /**
     * Ignores empty text, so clearing the quantity field leaves checkqnt at its last non-empty
     * value.
     */
    public TextWatcher watcherCheckQnt = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                checkqnt = s.toString();
            }
        }
    };

    public TextWatcher watcherCheckBigo = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            checkBigo = s.toString();
        }
    };

    /**
     * Copies any text into checker, including a name shown after a code lookup; checkerCode is not
     * touched here.
     */
    public TextWatcher watcherChecker = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            checker = s.toString();
        }
    };


}
