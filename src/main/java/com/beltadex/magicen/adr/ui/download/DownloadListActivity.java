/*
 * Download screen with two tabs, in progress and finished, in a ViewPager. The activity owns the
 * edit button and bottom bar and passes actions to the page fragments. Edit toggles every created
 * fragment together, while select-all and delete act only on the current page.
 * onSelectedCountChanged updates the delete label; it runs on page switch and after delete, and is
 * open to others through CollectCountListener.
 */
package com.beltadex.magicen.adr.ui.download;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.ui.CollectCountListener;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.widgets.tabindicator.TabPagerIndicator;

public class DownloadListActivity extends BaseActivity implements View.OnClickListener, CollectCountListener {

    private ViewPager viewPager;
    private DownloadPagerAdapter pagerAdapter;
    private TextView tvEdit;
    private TextView tvDelete;
    private View bottomBar;
    /**
     * Index of the shown page; starts at 0 and changes only in onPageSelected.
     */
    private int currentPage;

    /**
     * Tab order must match getItem: index 0 is in progress and index 1 is finished.
     */
    private String[] titles = {"下载中", "已完成"};

    /**
     * Filled as the pager creates or restores each page.
     */
    protected BaseDownloadFragment[] fragments = new BaseDownloadFragment[2];

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download;
    }

    /**
     * Left empty because each page fragment loads its own list.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {

        TabPagerIndicator indicator = this.findViewById(R.id.indicator);
        viewPager = this.findViewById(R.id.viewPager);
        pagerAdapter = new DownloadPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        indicator.setOverScrollMode(View.OVER_SCROLL_NEVER);

        tvEdit = this.findViewById(R.id.download_edit);
        tvEdit.setOnClickListener(this);
        bottomBar = this.findViewById(R.id.bottomBar);
        tvDelete = this.findViewById(R.id.tv_delete);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_left).setOnClickListener(this);
        findViewById(R.id.tv_delete).setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // A page whose fragment is not recorded yet leaves the delete label unchanged.
                if (fragments != null && fragments.length > currentPage) {
                    if (fragments[currentPage] != null) {
                        onSelectedCountChanged(fragments[currentPage].getSelectedCount());
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // 编辑
            case R.id.download_edit:
                boolean isEdit = false;
                // Every created fragment is toggled; isEdit ends as the new state of the last one,
                // which then sets the label and bottom bar.
                for (BaseDownloadFragment fragment : fragments) {
                    if (fragment != null) {
                        isEdit = fragment.toggleEditMode();
                    }
                }
                tvEdit.setText(isEdit ? R.string.menu_action_cancel : R.string.menu_action_edit);
                if (isEdit) {
                    bottomBar.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_left:
                // 全选
                fragments[currentPage].selectAll();
                break;
            case R.id.tv_delete:
                // 删除
                fragments[currentPage].delete();
                onSelectedCountChanged(0);
                // Clicks the edit button to flip edit mode on every page and hide the bottom bar.
                tvEdit.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectedCountChanged(int totalSelectedCount) {
        if (totalSelectedCount > 0) {
            // For example, 2 selected gives the count text formatted with 2; 0 shows the plain
            // delete text.
            tvDelete.setText(getString(R.string.text_delete_count, totalSelectedCount));
        } else {
            tvDelete.setText(R.string.text_delete);
        }
        tvDelete.setSelected(totalSelectedCount > 0);
    }


    /**
     * Keeps the fragments array in step with the pages the fragment manager holds.
     */
    private class DownloadPagerAdapter extends FragmentPagerAdapter {

        public DownloadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // An existing instance is reused, so the array and the pager refer to the same
            // fragment.
            if (fragments[position] == null) {
                if (position == 0) {
                    fragments[position] = new DownloadingFragment();
                } else {
                    fragments[position] = new DownloadFinishFragment();
                }
            }
            return fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also records the pages the fragment manager restores without getItem.
            fragments[position] = (BaseDownloadFragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
