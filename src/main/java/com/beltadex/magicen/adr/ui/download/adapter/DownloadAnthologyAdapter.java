/*
 * Each row is one finished episode showing its file size. Outside edit mode a tap plays that file
 * through SelectableAdapter.play, and the episode's video id is its selection key.
 */
package com.beltadex.magicen.adr.ui.download.adapter;

import android.content.Context;

import com.beltadex.magicen.adr.downloader.model.DownloadInfo;
import com.beltadex.magicen.adr.utils.AppUtils;

import java.util.List;

/** The finished episodes of one album; a tap plays the file. */
public class DownloadAnthologyAdapter extends SelectableAdapter<DownloadInfo> {

    public DownloadAnthologyAdapter(Context context) {
        super(context);
    }

    public void setData(List<DownloadInfo> list) {
        replace(list);
    }

    @Override
    DownloadInfo first(DownloadInfo item) {
        return item;
    }

    @Override
    void bindInfo(Holder holder, DownloadInfo item) {
        holder.info.setText(AppUtils.formatFileSize(item.getSize()));
    }

    @Override
    void onItemClick(DownloadInfo item) {
        play(context, item);
    }
}
