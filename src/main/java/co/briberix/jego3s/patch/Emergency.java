/*
 * Sends fixed download requests to one endpoint through a WnApplicationPatcher built from the
 * owning activity, each differing only in the "content-type" value it posts and the file name it
 * saves under. The listener is held by the patcher, so setting it here routes that patcher's
 * progress and failure callbacks to the caller.
 */
package co.briberix.jego3s.patch;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class Emergency {
    private String m_url = "http://203.0.113.10/android_login/_emergency/index.php";
    private WnApplicationPatcher m_emergencyPatch;

    public Emergency(Activity owner){
        m_emergencyPatch = new WnApplicationPatcher(owner);
    }

    public void requestVersionBack(){
        Map<String,Object> data = new HashMap<String, Object>();
        data.put("content-type","android_apk\\jego3s:origin");

        // Both version requests save under the same name, so whichever downloads last replaces the
        // other's file.
        m_emergencyPatch.requestInstall(m_url,"app.apk",data);
    }
    public void requestVersionUp(){
        Map<String,Object> data = new HashMap<String, Object>();
        data.put("content-type","android_apk\\jego3s:newest");

        m_emergencyPatch.requestInstall(m_url,"app.apk",data);
    }

    public void requestBugReport(){
        Map<String,Object> data = new HashMap<String, Object>();
        data.put("content-type","text/plane");

        m_emergencyPatch.requestInstall(m_url,"bugreport.txt",data);
    }


    public WnApplicationPatcher.OnDownloadListener getOnDownloadListener() {
        return m_emergencyPatch.getOnDownloadListener();
    }

    public void setOnDownloadListener(WnApplicationPatcher.OnDownloadListener m_downloadListener) {
        m_emergencyPatch.setOnDownloadListener(m_downloadListener);
    }
}
