/*
 * Signs the user in with a phone number and code typed on this screen. A tap on the login button
 * checks that both fields are filled, sends them through ApiClient.login, and keeps the returned
 * Disposable. On success the callback saves the user through UserSession and closes the screen. On
 * error it re-enables the button and shows the server's message. The pending call is disposed when
 * the activity is destroyed.
 */
package com.beltadex.magicen.adr.ui.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.utils.ToastUtil;

import io.reactivex.disposables.Disposable;

/**
 * Sign-in with phone number and code, checked by the server. Success saves the user and closes.
 */
public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    /**
     * Null until a tap with both fields filled; afterwards it holds the latest login call, which
     * onDestroy disposes.
     */
    private Disposable request;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_login;
    }

    @Override
    protected void initViews() {
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        codeEdit = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.btn_login).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        // Both values are trimmed, so a field holding only spaces counts as empty and stops the
        // request below.
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(this, R.string.login_empty_phone, Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, R.string.login_empty_code, Toast.LENGTH_SHORT);
            return;
        }
        // Disabling the button keeps a second tap from starting a parallel login. Only the error
        // path re-enables it, because success closes the screen.
        v.setEnabled(false);
        request = ApiClient.login(phone, code, new ApiCallback<Messages.USER_INFO>() {
            @Override
            public void onSuccess(Messages.USER_INFO result) {
                UserSession.saveUserInfo(result.data);
                ToastUtil.show(UserLoginActivity.this, R.string.login_success, Toast.LENGTH_SHORT);
                finish();
            }

            @Override
            public void onError(ApiError error) {
                // The clicked view is not kept, so the button is looked up again by its id to
                // re-enable it.
                findViewById(R.id.btn_login).setEnabled(true);
                ToastUtil.show(UserLoginActivity.this, getString(R.string.login_failed, error.getMessage()), Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The request is null when no request was ever started, for example when every tap failed
        // the empty-field checks.
        if (request != null) {
            request.dispose();
        }
        super.onDestroy();
    }
}
