/*
 * Base screen that runs a fixed setup in onCreate: it starts the push agent, styles the status bar
 * and sets the top padding, then builds the subclass's layout, views and data in that order. It
 * also records each ACTION_DOWN touch before normal dispatch. The floating view is attached from
 * onStart until onStop. Slide animations are added to starting and finishing screens unless a
 * subclass turns transitions off. Subclasses supply getLayoutId, initViews and loadData, and may
 * override isImmersive, getStatusBarColor, shouldApplyTopPadding and isTransitionEnabled.
 */
package com.beltadex.magicen.adr.ui.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.view.MotionEvent;
import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.analytics.touch.TouchTracker;
import com.beltadex.magicen.adr.utils.StatusBarHelper;
import com.beltadex.magicen.adr.widgets.floatingview.FloatingViewManager;
import com.beltadex.magicen.adr.widgets.swipeback.SwipeBackActivity;
import com.umeng.message.PushAgent;

public abstract class BaseActivity extends SwipeBackActivity {
    /**
     * Static, so it is shared by all screens once looked up; 0 means not looked up yet, or the
     * lookup failed and will be tried again on the next call.
     */
    private static int statusBarHeight;
    /**
     * Set from the helper's result in initStatusBar; while it is false, applyTopPadding changes
     * nothing.
     */
    protected boolean statusBarEnabled;

    protected void applyTopPadding(boolean enabled) {
        if (!statusBarEnabled) return;
        // 设置内容区域状态栏的 Padding，让原本铺在状态栏下的布局正常展示
        View content = findViewById(android.R.id.content);
        // Only the bottom padding is kept; left and right padding are reset to 0 in both branches.
        int bottomPadding = content.getPaddingBottom();
        if (enabled) {
            // This local shadows the static cache and reads through the getter, so the cache is
            // filled on first use.
            int statusBarHeight = getStatusBarHeight();
            content.setPadding(0, statusBarHeight, 0, bottomPadding);
        } else {
            content.setPadding(0, 0, 0, bottomPadding);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 按下时记录触摸事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            TouchTracker.record(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            // Looks up the platform's dimension by name; an identifier of 0 means not found, so
            // the height stays 0 and the padding becomes 0.
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0)
                statusBarHeight = getResources().getDimensionPixelSize(identifier);
        }
        return statusBarHeight;
    }

    @Override
    public void finish() {
        super.finish();
        if (isTransitionEnabled()) {
            // Only an exit animation is given; 0 means the screen underneath gets no enter
            // animation.
            overridePendingTransition(0, R.anim.slide_out_right);
        }
    }

    /**
     * 是否使用沉浸式的状态栏
     */
    public boolean isImmersive() {
        return false;
    }

    protected void initStatusBar() {
        // Runs before setContentView, so overrides of isImmersive and getStatusBarColor must not
        // rely on the subclass's views, and the padding goes on the window's content frame.
        statusBarEnabled = StatusBarHelper.setStatusBar(this, isImmersive(), getStatusBarColor());
        applyTopPadding(shouldApplyTopPadding());
    }

    /** false keeps the content below the status bar (padded), true lets it run underneath. */
    protected void setStatusBarTranslucent(boolean translucent) {
        // True removes the top padding so content runs under the bar; like every padding change,
        // it has no effect when statusBarEnabled is false.
        applyTopPadding(!translucent);
    }

    @ColorInt
    protected int getStatusBarColor() {
        return Color.TRANSPARENT;
    }

    /**
     * 是否应该为状态栏使用Padding，子类可以根据自己实际的页面情况进行重写
     */
    protected boolean shouldApplyTopPadding() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 友盟推送
        PushAgent.getInstance(this).onAppStart();
        initStatusBar();
        // Views are set up only after the layout exists, and loadData runs last so it can use
        // them.
        setContentView(getLayoutId());
        initViews();
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // add floating functionality
        FloatingViewManager.getInstance().attach(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // remove floating functionality
        FloatingViewManager.getInstance().detach(this);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void loadData();

    /**
     * 是否启用页面之间的过渡动画，默认启用
     */
    protected boolean isTransitionEnabled() {
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The same enter and exit pair is applied after both start methods.
        if (isTransitionEnabled()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.pop_out_left);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (isTransitionEnabled()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.pop_out_left);
        }
    }
}
