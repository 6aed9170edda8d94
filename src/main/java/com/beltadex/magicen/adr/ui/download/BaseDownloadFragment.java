/*
 * The operations a download page exposes to the shared edit bar: deleting, selecting all,
 * switching edit mode and reading the selected count.
 */
package com.beltadex.magicen.adr.ui.download;

import com.beltadex.magicen.adr.ui.base.BaseFragment;

/** A page of DownloadListActivity; the activity's edit bar acts on the visible page. */
public abstract class BaseDownloadFragment extends BaseFragment {

    protected abstract void delete();

    protected abstract void selectAll();

    /** Returns the new edit state. */
    protected abstract boolean toggleEditMode();

    protected abstract int getSelectedCount();
}
