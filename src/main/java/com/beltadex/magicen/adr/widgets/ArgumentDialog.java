/*
 * Shows a consent dialog whose text mixes plain sentences with two tappable links, each opening
 * WebEmbedActivity with a title and a page address. Cancelling, touching outside and the back key
 * are all blocked, so the dialog closes only through its two buttons. The accept button stores
 * acceptance in AppPrefs and then notifies the listener with BUTTON_POSITIVE. The decline button
 * notifies with BUTTON_NEGATIVE and stores nothing. Without a listener set through
 * setClickListener, both buttons only dismiss.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.ui.WebEmbedActivity;

/**
 * 用户协议与隐私政策确认弹窗
 */
public class ArgumentDialog extends DialogFragment {

    /**
     * Optional; after dismissal it receives the dialog and a BUTTON_POSITIVE or BUTTON_NEGATIVE
     * code.
     */
    private DialogInterface.OnClickListener clickListener;

    public static ArgumentDialog newInstance() {
        return new ArgumentDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the theme applies to it.
        setStyle(DialogFragment.STYLE_NORMAL, 2131755529);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131492935, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        // The listener returns true for the back key, which consumes it so the dialog stays; any
        // other key falls through to default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //点击返回键不消失
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        TextView descView = (TextView) view.findViewById(2131296969);

        // The text is built in order: the intro via setText, then the agreement link, the joining
        // word, the privacy link and the closing sentence, all appended so each span keeps its
        // place.
        descView.setText("请你务必审慎阅读、充分理解“用户协议”和“隐私政策”各条款，包含不限于：在浏览使用时，我们会收集、使用设备标识信息、位置信息用于推荐你感兴趣的学习内容。\n" +
                "你可以查看完整版");

        SpannableString agreementLink = new SpannableString("《用户协议》");

        // The clickable span covers the whole link text from 0 to its length; taps only reach it
        // because LinkMovementMethod is set on the view below.
        agreementLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(
                        new Intent(getContext(), WebEmbedActivity.class)
                                .putExtra("webTitle", "用户服务协议")
                                .putExtra("targetUrl", "https://service.example/web/useragreement.html")
                );
            }
        }, 0, agreementLink.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A colour span over the same range sets the link's colour.
        agreementLink.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), 2131099697)), 0, agreementLink.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        descView.append(agreementLink);

        SpannableString andText = new SpannableString("和");

        descView.append(andText);

        SpannableString privacyLink = new SpannableString("《隐私政策》");

        privacyLink.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(
                        new Intent(getContext(), WebEmbedActivity.class)
                                .putExtra("webTitle", "隐私政策")
                                .putExtra("targetUrl", "https://service.example/web/privacy.html")
                );
            }
        }, 0, privacyLink.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyLink.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), 2131099697)), 0, privacyLink.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        descView.append(privacyLink);

        // A transparent highlight keeps a pressed link from showing a background colour.
        descView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        descView.setMovementMethod(LinkMovementMethod.getInstance());

        descView.append("了解我们收集、使用、共享、存储信息的情况，以及对信息的保护措施。如你同意，请点击“同意并使用”开始接受我们的服务。");

        view.findViewById(2131297036).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Acceptance is saved before the listener runs, so the listener can already read
                // it from AppPrefs.
                AppPrefs.setAgreementAccepted(getContext(), true);
                if (clickListener != null) {
                    clickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        view.findViewById(2131297037).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining records nothing, so the stored preference stays as it was.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
