/*
 * Builds a no-title dialog in code: a horizontal row with a spinner and the message, padded on
 * every side. The constructor's arguments fix whether back and outside taps cancel it and what
 * runs on cancel.
 */
package com.beltadex.magicen.adr.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message, for work the user waits on.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message, boolean cancelable,
                         DialogInterface.OnCancelListener cancelListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 20 dp in pixels; at density 2.0 this is 40 px, and the int cast drops any fraction.
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        content.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        text.setText(message);
        content.addView(text);
        setContentView(content);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }
}
