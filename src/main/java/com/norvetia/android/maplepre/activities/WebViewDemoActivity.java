/*
 * Shows a server file inside a WebView through an embedded document viewer. onCreate builds
 * finalUrl from the API base and a fixed file path, shows it in the text field, and loads the
 * viewer page with that URL as its url parameter. MyBrowser keeps followed links inside the
 * WebView, and the back key walks the WebView history before leaving the screen.
 */
package com.norvetia.android.maplepre.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.norvetia.android.maplepre.R;
import com.norvetia.android.maplepre.Url;

public class WebViewDemoActivity extends BaseClassActivity {
    Url apiUrl;
    String partUrl,finalUrl;
    Button button;
    EditText urlText;
    private WebView webView;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_demo);
        apiUrl = new Url();
        partUrl = apiUrl.volleyApi();
        finalUrl=partUrl+"fileblob/257732";
        button = (Button) findViewById(R.id.button);

        urlText = (EditText) findViewById(R.id.editText);
        urlText.setText(finalUrl);

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new MyBrowser());

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The file is not loaded directly: the viewer page fetches finalUrl and renders it, so
        // JavaScript must be enabled.
        webView.loadUrl("https://docs.google.com/gview?embedded=true&url="+finalUrl);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while the WebView has history; once there is none, the
        // activity's normal back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyBrowser extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of opening another app.
            view.loadUrl(url);
            return true;
        }
    }
}
