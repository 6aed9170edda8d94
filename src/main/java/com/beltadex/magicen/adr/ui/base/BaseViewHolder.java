/*
 * Generic RecyclerView holder; subclasses fill their row from one item in bind, which also
 * receives the adapter position.
 */
package com.beltadex.magicen.adr.ui.base;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row holder that binds one item of type T.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, int position);
}
