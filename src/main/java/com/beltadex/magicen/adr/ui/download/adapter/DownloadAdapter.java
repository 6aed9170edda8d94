/*
 * Lists in-progress downloads, one DownloadInfo per row, each with a progress bar and a status or
 * byte-count line. updateProgress swaps a single entry by video id, so each progress update
 * redraws only that row.
 */
package com.beltadex.magicen.adr.ui.download.adapter;

import android.content.Context;
import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.downloader.model.DownloadInfo;
import com.beltadex.magicen.adr.utils.AppUtils;

import java.util.List;

/** The unfinished downloads with their progress. */
public class DownloadAdapter extends SelectableAdapter<DownloadInfo> {

    public DownloadAdapter(Context context) {
        super(context);
    }

    public void setData(List<DownloadInfo> list) {
        replace(list);
    }

    /** Rebinds the row of this download, if listed. */
    public void updateProgress(DownloadInfo info) {
        // Linear scan by video id; it stops at the first match, and an id that is not listed is
        // ignored.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getVideoId().equals(info.getVideoId())) {
                // The new object replaces the old one, so later binds see its current size and
                // status. Selection is unaffected because it is keyed by video id.
                data.set(i, info);
                notifyItemChanged(i);
                return;
            }
        }
    }

    public void release() {
        // Clearing through replace also empties the selection, since no row is left to keep.
        replace(null);
    }

    @Override
    DownloadInfo first(DownloadInfo item) {
        return item;
    }

    @Override
    void bindInfo(Holder holder, DownloadInfo item) {
        long length = item.getContentLength();
        holder.progress.setVisibility(View.VISIBLE);
        // Percent from bytes: 25 MB of 100 MB gives 25. A length of 0 or less shows 0.
        holder.progress.setProgress(length > 0 ? (int) (item.getSize() * 100 / length) : 0);
        if (item.getStatus() == DownloadInfo.STATUS_WAITING) {
            holder.info.setText(R.string.download_waiting);
        } else if (item.getStatus() == DownloadInfo.STATUS_FAILED) {
            holder.info.setText(R.string.download_failed);
        } else {
            // Rows that are neither waiting nor failed show the downloaded size over the total
            // size.
            holder.info.setText(AppUtils.formatFileSize(item.getSize()) + " / " + AppUtils.formatFileSize(length));
        }
    }

    /**
     * Outside edit mode a tap on an unfinished download does nothing.
     */
    @Override
    void onItemClick(DownloadInfo item) {
    }
}
