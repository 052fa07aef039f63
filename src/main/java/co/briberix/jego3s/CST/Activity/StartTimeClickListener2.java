/*
 * Records the current time as the work-order start time. It formats the time, sends it through the
 * activity's DateTimeUpdateClass task, and on a reply starting with "[ok]" shows the time and
 * stores it in the current list item. A toast reports success or failure either way.
 */
package co.briberix.jego3s.CST.Activity;

import android.view.View;

import co.briberix.jego3s.Custom.MJToast;

import java.text.SimpleDateFormat;
import java.util.Date;

class StartTimeClickListener2 implements View.OnClickListener {
    final MESMenu2Act activity;

    StartTimeClickListener2(MESMenu2Act activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The time is formatted once and captured as final, so the value shown and stored after
        // success is the same string that was sent.
        final String start_dtm = df.format(date);
        activity.new DateTimeUpdateClass() {
            @Override
            protected void onPostExecute(String result) {
                try {
                    String result_msg;
                    if (result.startsWith("[ok]")) {// SUCCESS
                        result_msg = "지시 시작시간 업데이트 성공";
                        // The label and list item are updated only when the label view exists; the
                        // success toast appears regardless.
                        if (activity.TextView_StartDtm != null){
                            activity.TextView_StartDtm.setText(start_dtm);
                            activity.mArrList.get(activity.mListCurPos).start_dtm = start_dtm;
                        }
                    } else {// FAIL
                        result_msg = "지시 시작시간 업데이트 실패\n다시 시도해주세요.";
                    }
                    MJToast.Show(activity.getApplicationContext(), result_msg);
                } catch (Exception e) {}
            }
        }.execute(start_dtm);
    }
}
