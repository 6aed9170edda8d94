/*
 * Deletes the user's account in three steps: the button opens a confirm dialog, confirming calls
 * the server, and a successful answer clears the local session, shows a toast and closes the
 * screen. A failure only shows a toast with the error message, so the user stays signed in and can
 * try again. The request is disposed in onDestroy.
 */
package com.beltadex.magicen.adr.ui.user;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.widgets.ConfirmDialog;

import io.reactivex.disposables.Disposable;

/**
 * Account deletion: after confirmation the account is deleted on the server, the app signs out
 * and the screen closes.
 */
public class LogOffAccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The delete call in flight, disposed in onDestroy so that its callback does not run after the
     * screen is gone.
     */
    private Disposable request;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_log_off_account;
    }

    @Override
    protected void initViews() {
        // The only view wired to this listener, so onClick needs no id check.
        findViewById(R.id.btn_log_off).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        ConfirmDialog dialog = new ConfirmDialog(this, getString(R.string.log_off_confirm));
        dialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                logOff();
            }
        });
        dialog.show();
    }

    private void logOff() {
        request = ApiClient.deleteAccount(new ApiCallback<Messages.BOOL_OBJ>() {
            @Override
            public void onSuccess(Messages.BOOL_OBJ result) {
                // The local session is cleared only after the server has confirmed the deletion.
                UserSession.logout();
                ToastUtil.show(LogOffAccountActivity.this, R.string.log_off_success, Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void onError(ApiError error) {
                ToastUtil.show(LogOffAccountActivity.this, getString(R.string.log_off_failed, error.getMessage()), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }
}
