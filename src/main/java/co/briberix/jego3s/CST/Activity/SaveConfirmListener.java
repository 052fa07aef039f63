/*
 * Reads the production and bad quantities from the activity's fields, removes commas and defaults
 * blank values to "0", then decides how to save. A zero production quantity stops with a toast. If
 * bad plus production plus the shown outsourced quantity is less than the row's qty, the shortfall
 * becomes mStay and a second confirmation runs SaveTask through SaveConfirmOkListener. An exact
 * match runs SaveTask directly, and an excess stops with a toast.
 */
package co.briberix.jego3s.CST.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import co.briberix.jego3s.Custom.MJToast;

class SaveConfirmListener implements DialogInterface.OnClickListener {
    final MESMenu2_2Act activity;

    SaveConfirmListener(MESMenu2_2Act _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset first so a split count left from an earlier attempt never reaches SaveTask.
        activity.mStay = 0;
        // 화면에서 필요한 사항을 읽어온다
        activity.txtAmount_prod = ((activity.editTextInput_prod.getText().toString())).trim();
        activity.txtAmount_bad = ((activity.editTextInput_bad.getText().toString())).trim();
        activity.txtAmount_prod = activity.txtAmount_prod.replace(",", "");
        activity.txtAmount_bad = activity.txtAmount_bad.replace(",", "");

        // 불량수량 체크
        if (activity.txtAmount_bad.length() == 0 || activity.txtAmount_bad.equals(""))
            activity.txtAmount_bad = "0";

        // 실적수량 체크
        if (activity.txtAmount_prod.length() == 0 || activity.txtAmount_prod.equals(""))
            activity.txtAmount_prod = "0";

        if (0 == Double.valueOf(activity.txtAmount_prod.toString())) {
            MJToast.Show(activity.getApplicationContext(), "실적수량이 없습니다.");
            return;
        }

        // 실적수량 + 불량수량 + 외주수량 이 오더수량 보다 적으면 나머지 값만큼 등록(외주수량 포함)
        if (Double.valueOf(activity.txtAmount_bad) + Double.valueOf(activity.txtAmount_prod) + Double.valueOf(activity.TextView_Outqty.getText().toString().replace(",", "")) < activity.mArrList.get(activity.mListCurPos).qty) {

            // For example, qty 100 with bad 5, production 80 and outsourced 10 sums to 95, so
            // mStay becomes 5. The int cast drops any fractional part.
            activity.mStay = (int) (activity.mArrList.get(activity.mListCurPos).qty - (Double.valueOf(activity.txtAmount_bad) + Double.valueOf(activity.txtAmount_prod) + Double.valueOf(activity.TextView_Outqty.getText().toString().replace(",", ""))));

            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            ad.setTitle("알림");
            ad.setMessage(activity.mStay + "개의 수량이 분할처리됩니다.\n진행하시겠습니까?");
            ad.setPositiveButton("확인", new SaveConfirmOkListener(this));
            ad.setNegativeButton("취소", null);
            ad.show();
        } else if (Double.valueOf(activity.txtAmount_bad) + Double.valueOf(activity.txtAmount_prod) + Double.valueOf(activity.TextView_Outqty.getText().toString().replace(",", "")) > activity.mArrList.get(activity.mListCurPos).qty) {
            MJToast.Show(activity.getApplicationContext(), "실적수량 + 불량수량 + 외주수량이 지시수량보다 많습니다.");
            return;
        } else {
            activity.new SaveTask().execute();
        }
    }
}
