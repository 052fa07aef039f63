/*
 * Shows the page named by the Intent's "url" extra in a WebView with JavaScript on, or runs a
 * "javascript:" value as a script inside a generated empty page; with no extra the activity closes
 * itself.
 */
package co.briberix.jego3s;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import co.briberix.jego3s.Utill.Jego3SAppCompatActivity;

/**
 * 넘겨받은 "url"을 웹뷰로 보여준다. "javascript:"로 시작하면 빈 페이지에서 그 스크립트를 실행한다.
 */
public class WebViewActivity extends Jego3SAppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(getResources().getDrawable(R.drawable.ic_top_log));
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setTitleMarginStart(50);
        setSupportActionBar(toolbar);

        WebView webView = (WebView) findViewById(R.id.webview1);
        webView.getSettings().setJavaScriptEnabled(true);
        // WebChromeClient lets script dialogs such as alert() show, and WebViewClient keeps
        // followed links inside this view instead of handing them to a browser.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());

        String url = getIntent().getStringExtra("url");
        if (url == null) {
            finish();
        } else if (url.startsWith("javascript:")) {
            // substring(11) drops the 11-character "javascript:" prefix, so "javascript:alert(1)"
            // runs alert(1) in the page body.
            webView.loadDataWithBaseURL(null, "<html><body><script>" + url.substring(11) + "</script></body></html>", "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }
}
