/*
 * Web page screen that takes its title, URL and HTML from static fields the caller sets before
 * starting it. It loads the URL when one is present and the HTML otherwise, and an optional
 * titlecontent extra shows an additional heading line.
 */
package icl.com.yrqz.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import icl.com.yrqz.R;
import icl.com.yrqz.base.BaseActivity;

/** 网页：显示 path，path 为空时显示 HTML 内容 content */
public class WebPathHelper extends BaseActivity {
    /**
     * Static, so the values remain set for later openings until a caller changes them.
     */
    public static String title, path, content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_path_helper);
        setTitle(title == null ? "" : title);
        setBack();
        String titleContent = getIntent().getStringExtra("titlecontent");
        if (!TextUtils.isEmpty(titleContent)) {
            TextView tv = (TextView) findViewById(R.id.tv_titlecontent);
            tv.setText(titleContent);
            tv.setVisibility(View.VISIBLE);
        }
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(path)) {
            webView.loadUrl(path);
        } else {
            webView.loadDataWithBaseURL(null, content == null ? "" : content, "text/html", "utf-8", null);
        }
    }
}
