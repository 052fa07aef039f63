/*
 * Formats the device's current time as "yyyy-MM-dd HH:mm:ss" and sends it through the activity's
 * DateTimeUpdateClass to update start_dtm on the selected row's prod_result record. The anonymous
 * subclass overrides onPostExecute, so the result is handled on the UI thread. On an "[ok]" reply
 * it shows the time in TextView_StartDtm and copies it into the selected list item.
 */
package co.briberix.jego3s.CST.Activity;

import android.view.View;

import co.briberix.jego3s.Custom.MJToast;

import java.text.SimpleDateFormat;
import java.util.Date;

class StartTimeClickListener implements View.OnClickListener {
    final MESMenu2_2Act activity;

    StartTimeClickListener(MESMenu2_2Act _activity) {
        activity = _activity;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Declared final so the anonymous task can display exactly the string it sent.
        final String strDtm = sdfNow.format(date);

        activity.new DateTimeUpdateClass() {
            @Override
            protected void onPostExecute(String result) {
                try {
                    boolean blResultCode = result.startsWith("[ok]");
                    String strSuccessMsg = (blResultCode) ? "지시 시작시간 업데이트 성공" : "지시 시작시간 업데이트 실패\n다시 시도해주세요.";

                    if (blResultCode) {
                        if (activity.TextView_StartDtm != null) {
                            activity.TextView_StartDtm.setText(strDtm);
                            activity.mArrList.get(activity.mListCurPos).start_dtm = strDtm;
                        }
                    }

                    MJToast.Show(activity.getApplicationContext(), strSuccessMsg);

                } catch (Exception e) {
                }
            }
        }.execute(strDtm);
    }
}
