/*
 * Lists video programs as subtitle sentence cards, each with an English line, a Chinese line, a
 * title and a cover. Tapping a card opens VideoEnglishActivity for that program, and passes along
 * the subtitle's st value when the program has subtitles. Pages arrive through setPrograms, which
 * replaces the contents, and through appendPrograms, which adds to the end.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.utils.ImageLoader;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoSentenceAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter: both setters copy elements into this list and do not keep the lists
     * passed in.
     */
    private List<ProgramInfo> programs;

    public VideoSentenceAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        programs = new ArrayList<>();
    }

    public void setPrograms(List<ProgramInfo> programs) {
        this.programs.clear();
        // The argument's elements are copied with addAll, so it must not be null.
        this.programs.addAll(programs);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return programs.size();
    }

    public void appendPrograms(List<ProgramInfo> programs) {
        if (programs != null) {
            this.programs.addAll(programs);
            // The range starts at the old size, so 20 rows plus 10 new ones notify rows 20 to 29.
            // A null page is ignored.
            notifyItemRangeInserted(this.programs.size() - programs.size(), programs.size());
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoSentenceViewHolder(inflater.inflate(R.layout.item_video_sentence, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(programs.get(position), position);
    }

    public class VideoSentenceViewHolder extends BaseViewHolder<ProgramInfo> {

        TextView enView, cnView, titleView;
        SimpleDraweeView coverView;

        public VideoSentenceViewHolder(@NonNull View itemView) {
            super(itemView);
            enView = (TextView) itemView.findViewById(R.id.en_view);
            cnView = (TextView) itemView.findViewById(R.id.cn_view);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover_view);
        }

        @Override
        public void bind(final ProgramInfo program, int position) {
            // Captured for the click listener, so a tap uses the subtitles of the program bound
            // here.
            final Subtitles subtitles = program.getSubtitles();
            if (subtitles != null) {
                enView.setText(subtitles.getEn());
                cnView.setText(subtitles.getCn());
            } else {
                // A recycled row must not keep the line of the program it showed before.
                enView.setText(null);
                cnView.setText(null);
            }
            titleView.setText(program.getTitle());
            ImageLoader.load(coverView, program.getCover());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track(666028, "programId", program.getId());
                    Intent intent = new Intent(context, VideoEnglishActivity.class);
                    intent.putExtra("programId", program.getId());
                    // Without subtitles the intent carries only the program id.
                    if (subtitles != null) {
                        intent.putExtra("videoSt", subtitles.getSt());
                    }
                    context.startActivity(intent);
                }
            });
        }
    }
}
