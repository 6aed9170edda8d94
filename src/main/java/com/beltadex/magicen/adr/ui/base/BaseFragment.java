/*
 * Combines four signals into one visibility flag: resume/pause, the user-visible hint, the hidden
 * state and whether a view exists. onVisibleChanged is called only when that flag flips.
 * onViewCreated runs initView and then onLoadData once for each view creation.
 */
package com.beltadex.magicen.adr.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayoutId(), then runs initView and onLoadData. onVisibleChanged reports when the
 * fragment becomes visible or hidden to the user: on resume/pause, as a ViewPager page
 * (setUserVisibleHint) and when shown/hidden by a transaction (onHiddenChanged).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onResume and cleared in onPause; the fragment's own lifecycle state is not consulted.
     */
    private boolean resumed;
    /**
     * The last value passed to onVisibleChanged. It starts false, so the first callback is always
     * true.
     */
    private boolean visible;

    protected abstract int getLayoutId();

    protected abstract void initView(View view);

    protected void onLoadData() {
    }

    protected void onVisibleChanged(boolean isVisibleToUser) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before onLoadData, so loading code can use the views it sets up.
        initView(view);
        onLoadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    // Fires onVisibleChanged only on a change, and only once the views exist.
    private void updateVisible() {
        // All four conditions must hold; a resumed ViewPager page whose hint is false stays
        // invisible. setUserVisibleHint can arrive before the view exists, which the getView()
        // check covers.
        boolean now = resumed && getView() != null && getUserVisibleHint() && !isHidden();
        if (now != visible) {
            visible = now;
            onVisibleChanged(now);
        }
    }
}
