/*
 * Reads a VersionInfo from the launching intent and shows its version name and notes; either
 * button closes the screen, and the update button first opens the download link in whatever app
 * handles it.
 */
package com.beltadex.magicen.adr.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.ui.base.BaseActivity;

/**
 * Tells of a newer version (extra "versionInfo") and its notes; "update" hands the download link
 * to the system.
 */
public class UpgradeActivity extends BaseActivity implements View.OnClickListener {
    private AppConfigInfo.VersionInfo versionInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upgrade;
    }

    @Override
    protected void initViews() {
        // The launching intent must carry this extra, because the views below read it straight
        // away.
        versionInfo = (AppConfigInfo.VersionInfo) getIntent().getSerializableExtra("versionInfo");
        ((TextView) findViewById(R.id.tv_upgrade_version)).setText("发现新版本 v" + versionInfo.getVersionName());
        ((TextView) findViewById(R.id.tv_upgrade_notes)).setText(versionInfo.getNotes());
        findViewById(R.id.tv_upgrade_update).setOnClickListener(this);
        findViewById(R.id.tv_upgrade_later).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        // Both buttons reach finish; only update starts the view intent first.
        if (v.getId() == R.id.tv_upgrade_update) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionInfo.getDownloadUrl())));
        }
        finish();
    }
}
