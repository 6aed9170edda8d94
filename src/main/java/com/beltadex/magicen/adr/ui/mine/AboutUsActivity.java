/*
 * An about screen with a fixed version label and two rows that each open WebEmbedActivity. Each
 * row passes a page title and an address as the "webTitle" and "targetUrl" extras. The back icon
 * closes the screen, and nothing is loaded.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.ui.WebEmbedActivity;
import com.beltadex.magicen.adr.ui.base.BaseActivity;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initViews() {
        TextView version = (TextView) findViewById(R.id.tv_version);
        findViewById(R.id.iv_left_back_icon).setOnClickListener(this);
        findViewById(R.id.rel_user_agreement).setOnClickListener(this);
        findViewById(R.id.rel_privacy).setOnClickListener(this);
        version.setText("v1.3.2");
    }

    /**
     * Nothing is fetched because the screen is static.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        // Each id registered in initViews has its own case here; clicks from any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.iv_left_back_icon:
                finish();
                break;
            case R.id.rel_user_agreement:
                // Both rows use the same extras keys, so the web screen reads the title and page
                // from "webTitle" and "targetUrl".
                startActivity(new Intent(this, WebEmbedActivity.class)
                        .putExtra("webTitle", "用户服务协议")
                        .putExtra("targetUrl", "https://api.example/web/useragreement.html"));
                break;
            case R.id.rel_privacy:
                startActivity(new Intent(this, WebEmbedActivity.class)
                        .putExtra("webTitle", "隐私政策")
                        .putExtra("targetUrl", "https://api.example/web/privacy.html"));
                break;
        }
    }
}
