/*
 * Shows a dropdown for picking an asset quality level (auto, low, middle or high) and marks the
 * current level with a visible line. It also dims the host activity's window while the dropdown is
 * open. The caller builds it with the activity and the current level id, may set a listener, then
 * calls showAtAnchor. A tap stores the chosen id, reports it to the listener and dismisses; every
 * dismissal restores full window alpha.
 */
package com.beltadex.magicen.adr.ui.main;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.AssetLevel;

public class QualityPopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    /**
     * Starts as the id passed in and is overwritten by onClick; a click on any other view id
     * reports this unchanged value.
     */
    private int level;

    private LevelSelectListener listener;

    public QualityPopupWindow(Activity activity, int id) {
        this.activity = activity;
        this.level = id;
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.setOutsideTouchable(true);
        // Being focusable with a non-null background lets a touch outside or the back key dismiss
        // the popup, which still runs the dismiss listener below.
        this.setFocusable(true);
        View view = LayoutInflater.from(activity).inflate(R.layout.level_choose_popup_window, null);

        View autoLine = view.findViewById(R.id.line_set);
        View highLine = view.findViewById(R.id.line_high);
        View lowLine = view.findViewById(R.id.line_low);
        View middleLine = view.findViewById(R.id.line_middle);
        view.findViewById(R.id.item_high).setOnClickListener(this);
        view.findViewById(R.id.item_set).setOnClickListener(this);
        view.findViewById(R.id.item_low).setOnClickListener(this);
        view.findViewById(R.id.item_middle).setOnClickListener(this);

        // Any id other than LOW, MIDDLE or HIGH, including AUTO or an unknown value, highlights
        // the auto row.
        if (id == AssetLevel.LOW.getId()) {
            lowLine.setVisibility(View.VISIBLE);
        } else if (id == AssetLevel.MIDDLE.getId()) {
            middleLine.setVisibility(View.VISIBLE);
        } else if (id == AssetLevel.HIGH.getId()) {
            highLine.setVisibility(View.VISIBLE);
        } else {
            autoLine.setVisibility(View.VISIBLE);
        }

        //设置弹出窗体的布局
        this.setContentView(view);

        // Restoring alpha here undoes the 0.8 dim from showAtAnchor on every dismissal path, not
        // only after a selection.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_high:
                level = AssetLevel.HIGH.getId();
                break;
            case R.id.item_set:
                level = AssetLevel.AUTO.getId();
                break;
            case R.id.item_low:
                level = AssetLevel.LOW.getId();
                break;
            case R.id.item_middle:
                level = AssetLevel.MIDDLE.getId();
                break;
        }
        if (listener != null) {
            listener.onLevelSelected(level);
        }
        this.dismiss();
    }

    public void setListener(LevelSelectListener listener) {
        this.listener = listener;
    }

    public void showAtAnchor(View anchor) {
        // Places the popup below the anchor, shifted 20 pixels down, and dims only after it is
        // shown.
        showAsDropDown(anchor, 0, 20);
        setBackgroundAlpha(0.8f);
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    private void setBackgroundAlpha(float bgAlpha) {
        // Changes the activity's window, not the popup, so 1f must be set again to undo the dim.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    public interface LevelSelectListener {
        void onLevelSelected(int level);
    }
}
