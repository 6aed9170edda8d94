/*
 * A popup that lists the fixed play speeds as a vertical column of text rows. The row equal to the
 * current speed is drawn in its selected state. A tap dismisses the popup and then reports that
 * row's speed to the listener set by setOnSpeedSelectedListener.
 */
package com.beltadex.magicen.adr.ui.video;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;

/** Pop-up list of play speeds (0.5x to 2.0x) under its anchor; the current one is selected. */
public class SpeedDialog extends PopupWindow {
    /**
     * The rows are shown in this array's order, top to bottom.
     */
    static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};
    /**
     * When this is null, a tap only dismisses the popup.
     */
    private OnSpeedSelectedListener listener;

    public SpeedDialog(Context context, float currentSpeed) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        for (final float speed : SPEEDS) {
            TextView item = new TextView(context);
            // Float concatenation gives labels such as "0.5x", "1.0x" and "1.25x".
            item.setText(speed + "x");
            item.setPadding(40, 20, 40, 20);
            // A colour state list, so the selected flag set below can give the current speed its
            // own colour.
            item.setTextColor(ContextCompat.getColorStateList(context, R.color.player_toggle_text));
            // This is an exact float comparison, so a row is marked only when currentSpeed is
            // exactly one of the SPEEDS values.
            item.setSelected(speed == currentSpeed);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes before the listener runs, so the listener may open other UI
                    // without this popup in the way.
                    dismiss();
                    if (listener != null) {
                        listener.onSpeedSelected(speed);
                    }
                }
            });
            list.addView(item);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a non-null background for outside taps and the back key to dismiss it
        // on older Android versions; an empty ColorDrawable provides one.
        setBackgroundDrawable(new ColorDrawable());
        // Being focusable lets the popup take the back key and touches outside it, which close it.
        setFocusable(true);
    }

    public void setOnSpeedSelectedListener(OnSpeedSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The popup appears below the anchor with its left edge aligned to the anchor's.
     */
    public void showAt(View anchor) {
        showAsDropDown(anchor);
    }

    public interface OnSpeedSelectedListener {
        void onSpeedSelected(float speed);
    }
}
