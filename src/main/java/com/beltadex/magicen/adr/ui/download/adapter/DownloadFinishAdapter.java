/*
 * Groups finished downloads by album. setData takes a map of album lists and shows one row per
 * list, selected by its first download's video id.
 */
package com.beltadex.magicen.adr.ui.download.adapter;

import android.content.Context;
import android.content.Intent;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.downloader.model.DownloadInfo;
import com.beltadex.magicen.adr.ui.download.DownloadAnthologyActivity;
import com.beltadex.magicen.adr.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The finished downloads, one row per album (program) with its count and total size, which the
 * album's last item holds. A tap plays a whole-program download and opens an album of episodes.
 */
public class DownloadFinishAdapter extends SelectableAdapter<List<DownloadInfo>> {

    public DownloadFinishAdapter(Context context) {
        super(context);
    }

    public void setData(Map<String, List<DownloadInfo>> albums) {
        // Row order follows the map's iteration order.
        replace(new ArrayList<>(albums.values()));
    }

    @Override
    DownloadInfo first(List<DownloadInfo> item) {
        // Every album list must be non-empty; its first entry supplies the cover, title and
        // selection key.
        return item.get(0);
    }

    @Override
    void bindInfo(Holder holder, List<DownloadInfo> item) {
        // For example, 3 episodes whose last entry reports a total of 600 MB show the count 3 and
        // that size.
        holder.info.setText(context.getString(R.string.download_album_info, item.size(),
                AppUtils.formatFileSize(item.get(item.size() - 1).getTotalSize())));
    }

    @Override
    void onItemClick(List<DownloadInfo> item) {
        DownloadInfo info = item.get(0);
        // A single download with mediaIndex -1 is a whole program and plays directly. Anything
        // else opens the episode screen for its album, titled with the first entry's title.
        if (item.size() == 1 && info.getItem().getMediaIndex() == -1) {
            play(context, info);
        } else {
            context.startActivity(new Intent(context, DownloadAnthologyActivity.class)
                    .putExtra("videoName", info.getItem().getTitle())
                    .putExtra("albumId", info.getAlbumId()));
        }
    }
}
