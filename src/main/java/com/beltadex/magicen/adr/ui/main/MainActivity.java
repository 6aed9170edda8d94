/*
 * Hosts the app's three tabs. A tab switch hides the current tab's fragment and shows or adds the
 * chosen one in a single transaction, so each fragment is built on first use and then kept.
 * initViews reconnects tabs to fragments the manager restored and reselects the visible one.
 * loadData then checks the saved agreement flag; only an accepted agreement leads to showNotice,
 * which fetches the app config, stores it in AppConfigHolder and adds a NoticeDialog for a notice
 * id not yet read.
 */
package com.beltadex.magicen.adr.ui.main;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.LearnFragment;
import com.beltadex.magicen.adr.ui.main.nav.NavigationButton;
import com.beltadex.magicen.adr.ui.mine.MineFragment;
import com.beltadex.magicen.adr.widgets.ArgumentDialog;
import com.beltadex.magicen.adr.widgets.NoticeDialog;

/**
 * The launcher: a bottom bar of tabs, each showing its fragment, created once and kept. The
 * agreement is asked for until accepted; then the app config is fetched, and an unread notice in
 * it shows once.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The selected tab, null until the first select; select uses it to know which fragment to
     * hide.
     */
    private NavigationButton current;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isTransitionEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        NavigationButton home = (NavigationButton) findViewById(R.id.nav_item_home);
        home.setup(R.drawable.ic_tab_home, R.string.main_tab_home, HomeFragment.class);
        NavigationButton learn = (NavigationButton) findViewById(R.id.nav_item_learn);
        learn.setup(R.drawable.ic_tab_learn, R.string.main_tab_learn, LearnFragment.class);
        NavigationButton mine = (NavigationButton) findViewById(R.id.nav_item_mine);
        mine.setup(R.drawable.ic_tab_mine, R.string.main_tab_mine, MineFragment.class);
        // Home is the default; a restored tab whose fragment is not hidden replaces it.
        NavigationButton selected = home;
        for (NavigationButton button : new NavigationButton[]{home, learn, mine}) {
            button.setOnClickListener(this);
            // after re-creation the fragment manager holds the tabs' fragments, the shown one unhidden
            button.setFragment(getSupportFragmentManager().findFragmentByTag(button.getTag()));
            if (button.getFragment() != null && !button.getFragment().isHidden()) {
                selected = button;
            }
        }
        // current is still null here, so select hides nothing and either shows the restored
        // fragment or adds the home fragment.
        select(selected);
    }

    @Override
    protected void loadData() {
        if (AppPrefs.isAgreementAccepted(this)) {
            showNotice();
            return;
        }
        ArgumentDialog dialog = ArgumentDialog.newInstance();
        dialog.setClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Any button other than the positive one finishes the activity, so the app cannot
                // be used without accepting the agreement.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    showNotice();
                } else {
                    finish();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "ArgumentDialog");
    }

    private void showNotice() {
        ApiClient.fetchAppConfig(versionCode(), new ApiCallback<Messages.APP_CONFIG>() {
            @Override
            public void onSuccess(Messages.APP_CONFIG result) {
                AppConfigHolder.getInstance().setAppConfig(result.data);
                // The config is stored even when it is null; only the notice lookup guards against
                // null.
                AppConfigInfo.Notice notice = result.data == null ? null : result.data.getNotice();
                // Needs a non-empty notice id, a running activity, and an id not yet marked read
                // in AppPrefs; this method itself never marks it read.
                if (notice != null && !TextUtils.isEmpty(notice.getId()) && !isFinishing()
                        && !AppPrefs.isNoticeRead(MainActivity.this, notice.getId())) {
                    // the answer may come after the state was saved (the app left): show it on return
                    getSupportFragmentManager().beginTransaction()
                            .add(NoticeDialog.newInstance(notice.getId(), notice.getText()), "NoticeDialog")
                            .commitAllowingStateLoss();
                }
            }

            // A failed config fetch is ignored: no notice appears and the holder keeps whatever it
            // held before.
            @Override
            public void onError(ApiError error) {
            }
        });
    }

    /** The app's own versionCode: the server answers a versionInfo only when it is newer. */
    private int versionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to 0 when the package lookup fails.
            return 0;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the tab buttons are given this listener, so the cast holds.
        select((NavigationButton) v);
    }

    private void select(NavigationButton button) {
        // Tapping the selected tab again does nothing, so no empty transaction is committed.
        if (button == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            current.setSelected(false);
            transaction.hide(current.getFragment());
        }
        if (button.getFragment() == null) {
            // Created by class name on first selection and added under the button's tag, which is
            // how initViews finds it again after re-creation.
            button.setFragment(Fragment.instantiate(this, button.getFragmentClass().getName()));
            transaction.add(R.id.main_container, button.getFragment(), button.getTag());
        } else {
            transaction.show(button.getFragment());
        }
        // Allows state loss, so a tab switch after the state was saved still applies instead of
        // throwing.
        transaction.commitAllowingStateLoss();
        button.setSelected(true);
        current = button;
    }
}
