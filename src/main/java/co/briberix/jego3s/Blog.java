/*
 * Activity with an unset WebView field whose getPackageName returns the inherited value.
 */
package co.briberix.jego3s;

import android.app.Activity;
import android.webkit.WebView;

public class Blog extends Activity {

    WebView mWebView;

    @Override
    public String getPackageName() {

        return super.getPackageName();

    }
}
