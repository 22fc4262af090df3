package com.cydatra.fiery.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.utility.AppUtil;

/**
 * Shows the page named by the "url" extra under a header with the "title" extra and a back
 * button.
 */
public class FullscreenWebviewActivity extends BaseActivity {

    public static String TAG = "fullscreen_webview";

    public LinearLayout buttonBack;
    public TextView headerTitle;
    public WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_webview);
        logAcitivity(TAG);

        prepareTopBottom();
        prepareViews();
    }

    @Override
    protected void prepareViews() {
        super.prepareViews();

        buttonBack = (LinearLayout) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);

        headerTitle = (TextView) findViewById(R.id.headerTitle);
        headerTitle.setText(AppUtil.getStringExtra(getIntent(), "title", ""));

        webView = (WebView) findViewById(R.id.webView);
        // Without a client, links open in the external browser instead of this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(AppUtil.getStringExtra(getIntent(), "url", ""));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == buttonBack) {
            finish();
        }
    }
}
