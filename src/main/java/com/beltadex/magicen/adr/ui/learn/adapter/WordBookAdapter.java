/*
 * Lists word books with a cover, name, word count and learning status. Tapping a row opens
 * LearnPlanActivity for that book. setBooks swaps in the list to show and refreshes all rows.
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
import com.beltadex.magicen.adr.model.WordBookResult;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;
import com.beltadex.magicen.adr.ui.learn.LearnPlanActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 词书列表适配器
 */
public class WordBookAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null after setBooks(null), in which case getItemCount reports no rows.
     */
    private List<WordBookResult> books;

    public WordBookAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        books = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return books == null ? 0 : books.size();
    }

    public void setBooks(List<WordBookResult> books) {
        // The list is kept by reference, so the caller's later changes show after the next notify.
        this.books = books;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WordBookViewHolder(inflater.inflate(R.layout.item_word_book, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(books.get(position), position);
    }

    class WordBookViewHolder extends BaseViewHolder<WordBookResult> {
        private SimpleDraweeView coverView;
        private TextView nameView, countView, statusView;

        public WordBookViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.book_cover_view);
            nameView = (TextView) itemView.findViewById(R.id.book_name_view);
            countView = (TextView) itemView.findViewById(R.id.book_count_view);
            statusView = (TextView) itemView.findViewById(R.id.book_status_view);
        }

        @Override
        public void bind(final WordBookResult book, int position) {
            ImageLoader.load(coverView, book.getImage());
            nameView.setText(book.getName());
            // Shows the count followed by 词, so a count of 120 gives "120词".
            countView.setText(book.getWordCount() + "词");
            // A book that is neither being learned nor finished shows no status, and the view
            // keeps its space.
            if (book.getBookStatus() == WordBookResult.BookStatus.LEARNING) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("正在学");
            } else if (book.getBookStatus() == WordBookResult.BookStatus.FINISH) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("已学完");
            } else {
                statusView.setVisibility(View.INVISIBLE);
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track(666045, "bookId", book.getId());
                    // The intent carries the book id and sets is_add_wordBook to false.
                    context.startActivity(new Intent(context, LearnPlanActivity.class)
                            .putExtra("is_add_wordBook", false)
                            .putExtra("bookId", book.getId()));
                }
            });
        }
    }
}
