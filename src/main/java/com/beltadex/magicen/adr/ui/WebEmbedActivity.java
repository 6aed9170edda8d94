/*
 * loadData reads webView, so it relies on initViews having already looked the WebView up. The back
 * icon only finishes the screen; it never navigates back inside the page history.
 */
package com.beltadex.magicen.adr.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.ui.base.BaseActivity;

/**
 * Shows the page in the "targetUrl" extra under the title in "webTitle".
 */
public class WebEmbedActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_embed;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_web_title)).setText(getIntent().getStringExtra("webTitle"));
        findViewById(R.id.iv_web_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void loadData() {
        webView.loadUrl(getIntent().getStringExtra("targetUrl"));
    }
}
