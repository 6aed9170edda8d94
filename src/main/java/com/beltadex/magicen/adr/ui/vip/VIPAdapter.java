/*
 * Binds a list of purchasable plans into item views that show the name, current price,
 * struck-through original price and description, and tracks which position is highlighted. A tap
 * stores that position, rebinds every item so only one shows as selected, and passes the plan on
 * to the context when the context implements OnRightsClickListener. The list starts empty and
 * setItems replaces it as a whole.
 */
package com.beltadex.magicen.adr.ui.vip;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.utils.AppUtils;
import com.beltadex.magicen.adr.model.RightsPurchase;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class VIPAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<RightsPurchase> items;
    /**
     * Defaults to 0, so the first item shows as selected before any tap.
     */
    private int selectedPosition;

    public VIPAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // A null list passed to setItems counts as empty.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(2131493006, parent, false));
    }

    public void setItems(List<RightsPurchase> items) {
        // The caller's list is kept as given, not copied, and every item is rebound.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, final int position) {
        final RightsPurchase purchase = items.get(position);
        holder.bind(purchase, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is stored; notifyDataSetChanged rebinds all
                // items, so bind clears the old highlight and sets the new one.
                selectedPosition = position;
                notifyDataSetChanged();
                // Only a context that implements the interface is told of the choice; otherwise
                // the highlight still moves.
                if (context instanceof OnRightsClickListener) {
                    ((OnRightsClickListener) context).onRightsSelected(purchase, position);
                }
            }
        });
    }

    class ItemViewHolder extends BaseViewHolder<RightsPurchase> {
        TextView titleView, priceView, originalPriceView, descView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(2131296568);
            priceView = (TextView) itemView.findViewById(2131296570);
            originalPriceView = (TextView) itemView.findViewById(2131296569);
            descView = (TextView) itemView.findViewById(2131296567);
        }

        @Override
        public void bind(RightsPurchase item, int position) {
            titleView.setText(item.getName());
            priceView.setText(AppUtils.format(item.getValue()));
            originalPriceView.setText(AppUtils.format(item.getOrigValue()));
            // setFlags replaces all paint flags, so anti-aliasing is set together with
            // strike-through.
            originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            descView.setText(item.getDescription());
            // The highlight is worked out from selectedPosition on every bind, so a recycled view
            // gets the right state.
            itemView.setSelected(selectedPosition == position);
        }
    }

    /**
     * 权益商品被点选
     */
    public interface OnRightsClickListener {
        void onRightsSelected(RightsPurchase rightsPurchase, int position);
    }
}
