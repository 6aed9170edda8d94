/*
 * Lists the word books of learning plans with one entry checked. When built with showAdd, it adds
 * an extra last row that acts as an add button: setPlans appends an empty LearnPlanResult as a
 * placeholder, and getItemViewType maps the last position to the add row's type. Taps go to the
 * context when it implements OnPlanActionListener. A plan tap moves the check mark and reports the
 * plan, and a tap on the add row calls onAddClick.
 */
package com.beltadex.magicen.adr.ui.learn.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.utils.ImageLoader;
import com.beltadex.magicen.adr.model.LearnPlanResult;
import com.beltadex.magicen.adr.model.WordBookResult;
import com.beltadex.magicen.adr.ui.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划词书选择适配器，可在末尾显示添加项
 */
public class PlanWordBookAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private LayoutInflater inflater;
    private List<LearnPlanResult> plans;
    private boolean showAddButton;
    private Context context;
    /**
     * Position of the checked row. It starts at 0, so the first plan is checked until another one
     * is tapped.
     */
    private int selectedPosition;

    public PlanWordBookAdapter(Context context, boolean showAdd) {
        this.context = context;
        showAddButton = showAdd;
        inflater = LayoutInflater.from(context);
        plans = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        // Includes the placeholder row when showAddButton is set.
        return plans.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 plans plus the placeholder the count is 4, so position 3 gets type 2 and
        // positions 0 to 2 get type 1. Before setPlans the list is empty and no add row appears.
        if (showAddButton && position == plans.size() - 1) {
            return 2;
        }
        return 1;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 2:
                return new AddPlanViewHolder(inflater.inflate(R.layout.item_plan_add, parent, false));
            case 1:
                return new PlanBookViewHolder(inflater.inflate(R.layout.item_plan_book, parent, false));
            default:
                throw new IllegalArgumentException("Unknown ViewHolder type : " + viewType);
        }
    }

    public void setPlans(List<LearnPlanResult> plans) {
        this.plans = plans;
        if (showAddButton) {
            //末尾的空对象作为添加项
            this.plans.add(new LearnPlanResult());
        }
        notifyDataSetChanged();
    }

    public void removePlan(int position) {
        plans.remove(position);
        // Selection returns to the first row after any removal, because the positions after the
        // removed row shift down.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.bind(plans.get(position), position);
    }

    class PlanBookViewHolder extends BaseViewHolder<LearnPlanResult> {
        private SimpleDraweeView coverView;
        private TextView statusView;
        private View checkView;

        public PlanBookViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.plan_cover_view);
            statusView = (TextView) itemView.findViewById(R.id.plan_status_view);
            checkView = itemView.findViewById(R.id.plan_check_view);
        }

        @Override
        public void bind(final LearnPlanResult plan, final int position) {
            ImageLoader.load(coverView, plan.getImage());
            if (plan.getBookStatus() == WordBookResult.BookStatus.LEARNING) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("正在学");
            } else if (plan.getBookStatus() == WordBookResult.BookStatus.FINISH) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText("已学完");
            } else {
                statusView.setVisibility(View.INVISIBLE);
            }
            // INVISIBLE keeps the mark's space in the row.
            checkView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    // A full refresh clears the mark from the row that was checked before.
                    notifyDataSetChanged();
                    if (context instanceof OnPlanActionListener) {
                        ((OnPlanActionListener) context).onPlanSelected(plan, position);
                    }
                }
            });
        }
    }

    class AddPlanViewHolder extends BaseViewHolder<LearnPlanResult> {

        public AddPlanViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(LearnPlanResult item, int position) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof OnPlanActionListener) {
                        ((OnPlanActionListener) context).onAddClick();
                    }
                }
            });
        }
    }

    /**
     * Implemented by the hosting context to receive taps. Neither method is called when the
     * context does not implement it.
     */
    public interface OnPlanActionListener {
        void onAddClick();

        void onPlanSelected(LearnPlanResult plan, int position);
    }

}
