/*
 * Start-time update for MESMenu2_3Act. It sends the current time as "yyyy-MM-dd HH:mm:ss" through
 * DateTimeUpdateClass and, on an "[ok]" reply, writes that time to the start label and the current
 * list item. A toast reports the outcome.
 */
package co.briberix.jego3s.CST.Activity;

import android.view.View;

import co.briberix.jego3s.CST.adapter.MESMenu2Item;
import co.briberix.jego3s.Custom.MJToast;

import java.text.SimpleDateFormat;
import java.util.Date;

class StartTimeClickListener2_3 implements View.OnClickListener{
    final MESMenu2_3Act activity;
    StartTimeClickListener2_3(MESMenu2_3Act act){
        this.activity = act;

    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Captured as final so onPostExecute stores exactly the string passed to execute.
        final String Get_start_dtm = sdfNow.format(date);
        activity.new DateTimeUpdateClass(){
            @Override
            protected void onPostExecute(String result) {
                try{
                    String msg;
                    if(result.startsWith("[ok]")){
                        msg = "지시 시작시간 업데이트 성공";
                        // With no start label present, the item's start_dtm is left unchanged even
                        // though the update succeeded.
                        if(activity.TextView_StartDtm != null){
                            activity.TextView_StartDtm.setText(Get_start_dtm);
                            activity.mArrList.get(activity.mListCurPos).start_dtm = Get_start_dtm;
                        }
                    }else msg = "지시 시작시간 업데이트 실패\n다시 시도해주세요.";
                    MJToast.Show(activity.getApplicationContext(),msg);
                }catch (Exception e){
                    // Unlike StartTimeClickListener2, an exception here is reported with the
                    // failure toast instead of being ignored.
                    MJToast.Show(activity.getApplicationContext(),"지시 시작시간 업데이트 실패\n다시 시도해주세요.");
                }
            }
        }.execute(Get_start_dtm);
    }
}
