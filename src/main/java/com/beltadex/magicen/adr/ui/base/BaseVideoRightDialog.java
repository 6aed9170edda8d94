/*
 * Dialog fragment shown as a full-height panel on the right edge, with its width taken from a
 * dimension resource, no dimming behind it and a transparent background. Its show swallows
 * IllegalStateException, so a show that cannot happen does nothing.
 */
package com.beltadex.magicen.adr.ui.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.beltadex.magicen.adr.R;

public class BaseVideoRightDialog extends DialogFragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AnimVideoRight);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.RIGHT;
        params.width = getResources().getDimensionPixelSize(R.dimen.widthVideoRight);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A dim amount of 0 leaves the content behind the panel fully visible.
        params.dimAmount = 0.f;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // As in the bottom dialog, a failed show is ignored instead of crashing.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignore) {
        }
    }
}
