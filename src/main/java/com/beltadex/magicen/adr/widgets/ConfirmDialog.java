/*
 * Builds a no-title dialog from the widget_confirm_dialog layout that shows a message and an
 * optional title, which only setTitle reveals. The OK and Cancel views each dismiss the dialog
 * first and then call their own listener with the dialog. A listener that shows another dialog or
 * finishes the screen therefore runs after this one is already closing.
 */
package com.beltadex.magicen.adr.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;

/**
 * A message with Cancel and OK. Both buttons dismiss the dialog, then tell their listener
 * (a null listener: just dismiss).
 */
public class ConfirmDialog extends Dialog {

    /**
     * Kept because setTitle is overridden to write here. FEATURE_NO_TITLE removes the window's own
     * title.
     */
    private final TextView titleView;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;

    public ConfirmDialog(Context context, String message) {
        super(context);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.widget_confirm_dialog);
        titleView = (TextView) findViewById(R.id.confirm_title);
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
        findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback, so the listener always sees this dialog already
                // closing.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirm(ConfirmDialog.this);
                }
            }
        });
        findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancel(ConfirmDialog.this);
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        confirmListener = listener;
    }

    public void setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirm(Dialog dialog);
    }

    public interface OnCancelListener {
        void onCancel(Dialog dialog);
    }
}
