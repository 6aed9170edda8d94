/*
 * Dialog fragment base that shows a subclass layout as a full-width sheet pinned to the bottom of
 * the screen, with a slide animation and a transparent window background. Subclasses give the
 * layout id and bind views in initView. A dismiss listener set from outside is called after the
 * fragment's own dismiss handling.
 */
package com.beltadex.magicen.adr.ui.base;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.beltadex.magicen.adr.R;

public abstract class BaseBottomDialog extends DialogFragment {
    /**
     * Optional; when it is null, dismissing calls no callback.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        this.dismissListener = l;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, or it would not apply.
        setStyle(STYLE_NORMAL, R.style.BottomDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so the title is removed here,
        // before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // False because the fragment attaches the returned view itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view);

        return view;
    }

    protected abstract void initView(View view);

    protected abstract int getLayoutId();

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // Runs on every start, so bottom gravity, full width and wrap-content height are applied
        // again each time the dialog becomes visible.
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.DialogSlideAnim);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from show, for example after the host has saved its state, is
        // swallowed and the dialog simply does not appear.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException ignore) {
        }
    }

    public void showDialog(FragmentManager manager) {
        // The tag is the subclass's simple name, so each dialog type gets its own tag.
        show(manager, getClass().getSimpleName());
    }
}
