/*
 * Collects a feedback message and an optional category, and sends them with the device name and OS
 * version. It then shows a thank-you toast and closes. The submit button is enabled only while the
 * text field holds text, and this is checked after every edit. If a category is chosen, its radio
 * label is put in front of the message in brackets.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.util.DeviceInfo;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.ui.base.BaseActivity;

/**
 * 用户反馈意见类
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private TextView submitButton;
    private EditText input;
    private RadioGroup typeGroup;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.iv_left_back_icon).setOnClickListener(this);
        typeGroup = (RadioGroup) findViewById(R.id.rg_types);
        submitButton = (TextView) findViewById(R.id.tv_button_submit);
        input = (EditText) findViewById(R.id.et_feedback_input);
        submitButton.setOnClickListener(this);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enabled only while the field is non-empty; before the first edit the state comes
                // from the layout.
                submitButton.setEnabled(!TextUtils.isEmpty(input.getText().toString()));
            }
        });
    }

    @Override
    protected void loadData() {

    }

    private void submitFeedback() {
        String msg = "";
        // -1 means no radio button in the group is checked.
        if (typeGroup.getCheckedRadioButtonId() != -1) {

            // For example, checking a button labelled X and typing "abc" gives "【X】abc"; with
            // nothing checked the message is just "abc".
            msg += "【" + ((RadioButton) findViewById(typeGroup.getCheckedRadioButtonId()))
                    .getText().toString() + "】";
        }
        msg += input.getText().toString();
        // The call gets a null callback, so the toast and finish run without waiting for the
        // server's reply.
        ApiClient.submitFeedback(msg, DeviceInfo.getDeviceName() + " " + DeviceInfo.getOsVersion(), null);
        ToastUtil.show(this, "感谢您的反馈", Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left_back_icon:
                finish();
                break;
            case R.id.tv_button_submit:
                // The tracking event is recorded before the feedback is built and sent.
                EventTracker.track(666076);
                submitFeedback();
                break;
        }
    }
}
