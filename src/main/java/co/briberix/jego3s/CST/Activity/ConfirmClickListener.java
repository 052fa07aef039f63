/*
 * Checks the produced and defective quantities typed into the host activity's two fields, then
 * starts the activity's SaveTask. If the user entered less than the ordered quantity, it first
 * asks whether to split off the difference. The cleaned quantity strings and the split count are
 * written back into the activity's shared fields, where SaveTask reads them when it builds its
 * SQL.
 */
package co.briberix.jego3s.CST.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import co.briberix.jego3s.Custom.MJToast;

class ConfirmClickListener implements DialogInterface.OnClickListener{
    final MESMenu2_3Act activity;

    ConfirmClickListener(MESMenu2_3Act act) {this.activity = act;}

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Reset first so that a split count left over from an earlier click never reaches SaveTask
        // on the exact-match path.
        activity.mStay= 0;
        activity.txtAmount_prod = activity.editTextInput_prod.getText().toString().trim();
        activity.txtAmount_bad = activity.editTextInput_bad.getText().toString().trim();

        // Commas added by the quantity formatting are removed so Double.valueOf can parse the
        // text; for example "1,200" becomes "1200".
        activity.txtAmount_prod = activity.txtAmount_prod.replace(",","");
        activity.txtAmount_bad = activity.txtAmount_bad.replace(",","");

        // Empty input counts as zero, so a blank bad-quantity field is still a valid save.
        if(activity.txtAmount_bad.length()==0 || activity.txtAmount_bad.equals("")){
            activity.txtAmount_bad = "0";
        }
        if(activity.txtAmount_prod.length()==0 || activity.txtAmount_prod.equals("")){
            activity.txtAmount_prod = "0";
        }

        if(Double.valueOf(activity.txtAmount_prod) == 0){
            MJToast.Show(activity.getApplicationContext(),"실적수량이 없습니다.");
        }
        else if(Double.valueOf(activity.txtAmount_bad) + Double.valueOf(activity.txtAmount_prod) < activity.mArrList.get(activity.mListCurPos).qty){
            //-- 실적수량 + 불량수량이 지시수량보다 작은 경우

            activity.mStay = (int)(activity.mArrList.get(activity.mListCurPos).qty - (Double.valueOf(activity.txtAmount_bad) + Double.valueOf(activity.txtAmount_prod)));

            // mStay was just set to the shortfall, truncated to int. With qty 100, produced 90 and
            // bad 5 it is 5, and the dialog asks to split off 5 units. The save runs only if the
            // user confirms.
            new AlertDialog.Builder(activity)
                    .setTitle("알림")
                    .setMessage(activity.mStay + "개의 수량이 분할처리됩니다.\n진행하시겠습니까?")
                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //-- 생산등록
                            activity.new SaveTask().execute();
                        }
                    })
                    .setNegativeButton("취소", null)
                    .show();

        }
        else if(Double.valueOf(activity.txtAmount_bad) + Double.valueOf(activity.txtAmount_prod) > activity.mArrList.get(activity.mListCurPos).qty){
            // If the total is over the ordered quantity, only a toast is shown and nothing is
            // saved.
            MJToast.Show(activity.getApplicationContext(), "실적수량 + 불량수량이 지시수량보다 많습니다.");
        }
        else//-- 정상
        {
            // The total equals the ordered quantity, so the save runs with mStay still 0 and no
            // split order is created.
            activity.new SaveTask().execute();
        }
    }
}
