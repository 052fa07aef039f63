/*
 * Downloads a file by HTTP POST on an AsyncTask and saves it in the public downloads directory,
 * reporting progress and failure to an optional listener. requestInstall starts a new task per
 * call with the URL, target file name and a parameter map, which doInBackground form-encodes into
 * the request body. Progress published from the background thread is delivered on the main thread
 * through onProgressUpdate, and onPostExecute receives the saved path or null. The listener field
 * is read at delivery time, so one set after a request starts still receives that request's later
 * callbacks.
 */
package co.briberix.jego3s.patch;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class WnApplicationPatcher {
    public static final String TAG = WnApplicationPatcher.class.getSimpleName();
    /**
     * Optional; both callback methods check it for null, so downloads also run without one.
     */
    private OnDownloadListener m_downloadListener;
    private Activity m_activity;

    public WnApplicationPatcher(Activity owner){
        m_activity = owner;
    }

    public void requestInstall(String url_string,String file_name,Map<String,Object> params){
        // Arguments are positional: doInBackground reads index 0 as the URL, 1 as the file name
        // and 2 as the parameter map.
        new DownloadFileFromURL().execute(url_string,file_name,params);
    }
    public OnDownloadListener getOnDownloadListener() {
        return m_downloadListener;
    }
    public void setOnDownloadListener(OnDownloadListener m_downloadListener) {
        this.m_downloadListener = m_downloadListener;
    }

    /**
     * Background Async Task to download file
     * */
    private class DownloadFileFromURL extends AsyncTask<Object, Float, String> {
        /**
         * Downloading file in background thread
         * */
        @Override
        protected String doInBackground(Object... args) {
            try {
                StringBuffer buffer = new StringBuffer();
                int count;
                String url_string = "";
                String file_name = "";

                if(args.length > 0){
                    url_string = WnConvertUtil.ToString(args[0],"");
                    file_name = WnConvertUtil.ToString(args[1], "");
                }

                if(args.length > 2){
                    Map<String,Object> data = (Map<String, Object>) WnConvertUtil.ToInstance(args[2]);

                    Set set = data.entrySet();
                    Iterator i = set.iterator();

                    // Builds a form-encoded body in the map's iteration order: keys and values are
                    // URL-encoded and joined with &, added only while count is below the map size,
                    // so {a=1, b=x y} gives a=1&b=x+y with no trailing separator.
                    count = 0;
                    while(i.hasNext()){
                        Map.Entry me = (Map.Entry)i.next();

                        buffer.append(URLEncoder.encode((String)me.getKey(), "UTF-8"));
                        buffer.append("=");
                        buffer.append(URLEncoder.encode(String.valueOf(me.getValue()), "UTF-8"));
                        ++count;

                        if(count < data.size()){
                            buffer.append("&");
                        }
                    }
                }

                // Files always land in the public downloads directory; mkdirs returns false when
                // the directory already exists, which is the case this log reports.
                String strFolderPath = WnAndroidUtil.Directory.DIRECOTORY_DOWNLOADS.getAbsolutePath();

                File dir = new File(strFolderPath);
                if( !dir.mkdirs() ) {
                    Log.i(TAG,"Directory is exist.");
                }

                File file = new File(dir,file_name);

                // An existing file of the same name is removed first, so each download replaces
                // the previous one.
                if(file.exists()){
                    if(file.delete()){
                        Log.i(TAG,"File is deleted normally.");
                    }
                }

                if(!file.createNewFile()){
                    Log.i(TAG,"File isn't created");
                }else{
                    Log.i(TAG,"File is created normally.");
                }

                URL url = new URL(url_string);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
                conn.setRequestProperty("Accept", "*/*");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(10000);

                // The body is written only when there are parameters; it goes out before the
                // response is read below.
                if(buffer.toString().length() > 0){
                    OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());

                    PrintWriter pw = new PrintWriter(out);
                    pw.write(buffer.toString());
                    pw.flush();
                }

                InputStream input = null;
                OutputStream output = null;
                try {
                    input = conn.getInputStream();
                    output = new FileOutputStream(file);

                    // getting file length
                    int lenghtOfFile = conn.getContentLength();
                    // getContentLength gives -1 when the server sends no length, in which case no
                    // progress is published.
                    Log.i(TAG,"File Download Start -- File Total Length : "+ lenghtOfFile);

                    long total = 0;
                    byte data[] = new byte[1024];
                    int len;
                    while ((len = input.read(data, 0, data.length)) != -1) {
                        total += len;
                        output.write(data, 0, len);
                        // publishing the progress....
                        if(lenghtOfFile > 0){
                            // The first value is the fraction done and the second its inverse,
                            // e.g. 512 of 2048 bytes gives 0.25 and 4.0.
                            publishProgress(total/(float)lenghtOfFile,lenghtOfFile/(float)total);
                        }
                    }
                    Log.i(TAG,"File Download End -- File Downloaded Length : "+ total);
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                    // The saved path is the task result; any exception above skips this, and the
                    // method returns null, which onPostExecute treats as failure.
                    return file.getAbsolutePath();
                } finally {
                    if(output != null){
                        try { output.close(); } catch (IOException ignored) { }
                    }
                    if(input != null){
                        try { input.close(); } catch (IOException ignored) { }
                    }
                    conn.disconnect();
                }
            } catch (Exception e) {
                Log.i(TAG,String.valueOf(e.getMessage()));
                e.printStackTrace();
            }

            return null;
        }
        /**
         * Notifies the listener of the download progress
         * */
        @Override
        protected void onProgressUpdate(Float... progress) {
            super.onProgressUpdate(progress);
            if(m_downloadListener != null) {
                // The fraction goes through WnMathUtil.RoundN before reaching the listener; the
                // second value is forwarded unchanged.
                m_downloadListener.onDownloadStateChanged(
                        (float)WnMathUtil.RoundN(progress[0],-3),
                        progress[1]
                );
            }
        }

        /**
         * After completing background task
         * Reports a failed download to the listener or logs the downloaded path
         * **/
        @Override
        protected void onPostExecute(String result) {
            if(result == null){
                if(m_downloadListener != null) {
                    m_downloadListener.onDownloadFailed();
                }
                return;
            }

            // A successful download is only logged; the listener receives no completion callback.
            Log.i(TAG, "File Downloaded! => " + result);
        }

    }
    public interface OnDownloadListener{
        /**
         * progress is the rounded fraction downloaded, paraterm the total length divided by the
         * bytes received so far.
         */
        void onDownloadStateChanged(float progress,float paraterm);
        void onDownloadFailed();
    }
}
