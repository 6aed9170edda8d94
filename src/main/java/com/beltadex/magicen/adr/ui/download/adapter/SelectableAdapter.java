/*
 * Shared base of the download lists. Subclasses supply the row type T, its representative
 * DownloadInfo, the info line and the tap action; this class owns the rows, edit mode, the
 * selection set and row binding. Selection is stored as video ids rather than positions, so it
 * survives replace whenever the same ids come back. Each selection change redraws all rows and
 * pushes the new count to the context if it implements CollectCountListener. play assembles the
 * player's ProgramInfo and MediaInfo through JSON so that a local file opens in the player.
 */
package com.beltadex.magicen.adr.ui.download.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.downloader.model.DownloadInfo;
import com.beltadex.magicen.adr.downloader.model.DownloadItem;
import com.beltadex.magicen.adr.model.MediaInfo;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.ui.CollectCountListener;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.utils.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows, edit mode and selection the three download lists share. A row is selected by the
 * video id of its first download; in edit mode a tap toggles it and the count goes to the
 * context's CollectCountListener, otherwise the tap goes to onItemClick.
 */
abstract class SelectableAdapter<T> extends RecyclerView.Adapter<SelectableAdapter.Holder> {
    protected final Context context;
    /**
     * Subclasses read and update this list in place; it is replaced as a whole only through
     * replace.
     */
    protected final List<T> data = new ArrayList<>();
    /**
     * Video ids of the selected rows; being a set, selecting the same row twice counts once.
     */
    private final Set<String> selected = new HashSet<>();
    private boolean editMode;

    SelectableAdapter(Context context) {
        this.context = context;
    }

    /** The download whose cover and title the row shows. */
    abstract DownloadInfo first(T item);

    abstract void bindInfo(Holder holder, T item);

    abstract void onItemClick(T item);

    /** Replaces the rows; selected rows that are gone leave the selection. */
    void replace(List<T> items) {
        data.clear();
        if (items != null) {
            data.addAll(items);
        }
        Set<String> kept = new HashSet<>();
        for (T item : data) {
            // Example: with {a, b} selected and new rows a and c, only {a} is kept. The listener
            // is not notified here.
            if (selected.contains(first(item).getVideoId())) {
                kept.add(first(item).getVideoId());
            }
        }
        selected.retainAll(kept);
        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Entering or leaving edit mode always starts with an empty selection and reports 0.
        selected.clear();
        notifyDataSetChanged();
        reportCount();
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Adds the key of every row; rows that are already selected stay selected.
     */
    public void selectAll() {
        for (T item : data) {
            selected.add(first(item).getVideoId());
        }
        notifyDataSetChanged();
        reportCount();
    }

    /**
     * Returns the rows in display order, not in the order they were selected.
     */
    public List<T> getSelectedList() {
        List<T> list = new ArrayList<>();
        for (T item : data) {
            if (selected.contains(first(item).getVideoId())) {
                list.add(item);
            }
        }
        return list;
    }

    private void reportCount() {
        // Only a context that implements the listener is told; any other context gets no counts.
        if (context instanceof CollectCountListener) {
            ((CollectCountListener) context).onSelectedCountChanged(selected.size());
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final T item = data.get(position);
        final String key = first(item).getVideoId();
        holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.check.setSelected(selected.contains(key));
        ImageLoader.load(holder.cover, first(item).getItem().getCover());
        holder.title.setText(first(item).getItem().getTitle());
        bindInfo(holder, item);
        // editMode is read at tap time, not at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (!editMode) {
                onItemClick(item);
                return;
            }
            // remove returns false when the key was absent, so one call both deselects and decides
            // whether to select.
            if (!selected.remove(key)) {
                selected.add(key);
            }
            // Full redraw, so every check mark matches the set again.
            notifyDataSetChanged();
            reportCount();
        });
    }

    /**
     * Plays the downloaded file in the player: the program, or one episode of it, with the
     * local file as its link.
     */
    static void play(Context context, DownloadInfo info) {
        DownloadItem item = info.getItem();
        // The player takes a ProgramInfo, so one is built as JSON, and Gson maps these property
        // names onto its fields.
        JsonObject program = new JsonObject();
        program.addProperty("id", item.getProgramId());
        program.addProperty("title", item.getTitle());
        program.addProperty("cover", item.getCover());
        program.addProperty("assetType", item.getAssetType());
        // originLink carries the local file path.
        program.addProperty("originLink", info.getFilePath());
        // only a movie's episodes are downloaded one by one
        program.addProperty("movies", item.getMediaIndex() != -1);
        Gson gson = new Gson();
        Intent intent = new Intent(context, VideoEnglishActivity.class)
                .putExtra("program_info", gson.fromJson(program, ProgramInfo.class))
                .putExtra("media_index", item.getMediaIndex());
        // An episode also gets a MediaInfo with the same file path and index; a whole program
        // (index -1) gets none.
        if (item.getMediaIndex() != -1) {
            JsonObject media = new JsonObject();
            media.addProperty("title", item.getTitle());
            media.addProperty("originLink", info.getFilePath());
            media.addProperty("mediaIndex", item.getMediaIndex());
            intent.putExtra("media_info", gson.fromJson(media, MediaInfo.class));
        }
        context.startActivity(intent);
    }

    /**
     * Views of R.layout.item_download, looked up once per holder.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView check;
        final SimpleDraweeView cover;
        final TextView title;
        final TextView info;
        final ProgressBar progress;

        Holder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.iv_select);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            info = itemView.findViewById(R.id.tv_info);
            progress = itemView.findViewById(R.id.progress_bar);
        }
    }
}
