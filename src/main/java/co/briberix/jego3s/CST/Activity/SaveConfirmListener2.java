/*
 * Validates the entered production and defect quantities against the ordered quantity of the
 * selected row, then saves. It reads the three input fields into the activity's string fields,
 * normalizes them, and either rejects the input or starts SaveTask. A split confirmation is asked
 * first when the entries fall short of the order.
 */
package co.briberix.jego3s.CST.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import co.briberix.jego3s.Custom.MJToast;

class SaveConfirmListener2 implements DialogInterface.OnClickListener {
    final MESMenu2Act activity;

    SaveConfirmListener2(MESMenu2Act activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // mStay is reset first so any save that is not a split carries 0 as the remainder.
        activity.mStay = 0;
        this.activity.txtAmount_prod = this.activity.editTextInput_prod.getText().toString().trim();
        this.activity.txtAmount_bad = this.activity.editTextInput_bad.getText().toString().trim();
        this.activity.txtAmount_los_weight = this.activity.editTextInput_los_weight.getText().toString().trim();
        // Commas from formatted numbers are removed from production and defect only, since those
        // two are parsed below; non-numeric text would still make Double.valueOf throw
        // NumberFormatException.
        this.activity.txtAmount_prod = this.activity.txtAmount_prod.replace(",", "");
        this.activity.txtAmount_bad = this.activity.txtAmount_bad.replace(",", "");
        // Empty inputs become "0" so the Double.valueOf calls below have something to parse.
        if (this.activity.txtAmount_bad.length() == 0 || this.activity.txtAmount_bad.equals(""))
            this.activity.txtAmount_bad = "0";
        if (this.activity.txtAmount_prod.length() == 0 || this.activity.txtAmount_prod.equals(""))
            this.activity.txtAmount_prod = "0";
        if (this.activity.txtAmount_los_weight.length() == 0 || this.activity.txtAmount_los_weight.equals(""))
            this.activity.txtAmount_los_weight = "0";
        if (Double.valueOf(this.activity.txtAmount_prod) == 0) {
            MJToast.Show(activity.getApplicationContext(), "실적수량이 없습니다.");
        } else {
            // Compares defect plus production with the ordered qty of the row at mListCurPos.
            // Example: qty 100, production 80, defect 5 gives 85 < 100, so mStay is 15 and the
            // user is asked to confirm splitting 15 units.
            if ((Double.valueOf(this.activity.txtAmount_bad) + Double.valueOf(this.activity.txtAmount_prod)) < activity.mArrList.get(activity.mListCurPos).qty) {
                // The cast to int drops any fraction, so a remainder of 2.5 shows as 2.
                this.activity.mStay = (int) (this.activity.mArrList.get(this.activity.mListCurPos).qty - (Double.valueOf(this.activity.txtAmount_bad) + Double.valueOf(this.activity.txtAmount_prod)));
                new AlertDialog.Builder(this.activity).setTitle("알림").setMessage(this.activity.mStay + "개의 수량이 분할처리됩니다.\n진행하시겠습니까?").setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.new SaveTask().execute();
                    }
                }).setNegativeButton("취소", null).show();
            } else if ((Double.valueOf(this.activity.txtAmount_bad) + Double.valueOf(this.activity.txtAmount_prod)) > activity.mArrList.get(activity.mListCurPos).qty) {
                MJToast.Show(activity.getApplicationContext(), "실적수량 + 불량수량이 지시수량보다 많습니다.");
            } else {
                activity.new SaveTask().execute();
            }
        }
    }
}
