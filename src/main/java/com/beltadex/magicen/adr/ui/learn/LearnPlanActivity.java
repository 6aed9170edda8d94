/*
 * Manages the user's word-book plans in a three-column grid backed by PlanWordBookAdapter. Every
 * onResume reloads the list. When the screen was opened with a bookId, loads send an add request
 * for that book until one succeeds; after that they only fetch. Tapping a plan records its
 * position and switches the current book on the server. The remove button deletes the plan at the
 * recorded position and redraws from the server's answer. showPlans moves the current plan to the
 * front and resets the recorded position to 0 so the two agree.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.LearnPlanResult;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.PlanWordBookAdapter;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import java.util.List;

/**
 * 学习计划：the user's plan books with an add tile. A book given as "bookId" is added first and becomes
 * the book being learned; tapping a plan makes it the one being learned; the remove bar drops the
 * checked plan. Every plan call answers the new plan list.
 */
public class LearnPlanActivity extends BaseActivity implements PlanWordBookAdapter.OnPlanActionListener,
        View.OnClickListener {
    private LoadingView loadingView;
    private RecyclerView planList;
    private List<LearnPlanResult> plans;
    /**
     * Position of the plan treated as checked; set to 0 by showPlans and to the tapped position by
     * onPlanSelected.
     */
    private int checkedPosition;
    /**
     * Non-null only until a load succeeds. A failed add is retried as an add, either on tap or on
     * the next resume.
     */
    private String pendingBookId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learn_plan;
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.plan_loading);
        findViewById(R.id.plan_back).setOnClickListener(this);
        findViewById(R.id.plan_remove).setOnClickListener(this);
        planList = findViewById(R.id.plan_list);
        planList.setLayoutManager(new GridLayoutManager(this, 3));
    }

    @Override
    protected void loadData() {
        // Only the extra is read here; the request itself is sent from onResume.
        pendingBookId = getIntent().getStringExtra("bookId");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads every time the screen returns to the foreground, so the grid follows changes
        // made on screens opened from here.
        loadPlans();
    }

    private void loadPlans() {
        loadingView.showLoading();
        ApiCallback<Messages.LEARN_PLAN_LIST> callback = new ApiCallback<Messages.LEARN_PLAN_LIST>() {
            @Override
            public void onSuccess(Messages.LEARN_PLAN_LIST result) {
                // Cleared only on success, so a failed add is attempted again instead of being
                // replaced by a plain fetch.
                pendingBookId = null;
                loadingView.showContent();
                showPlans(result.data);
            }

            @Override
            public void onError(ApiError error) {
                loadingView.showError(R.string.app_net_error_tap_to_reload, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPlans();
                    }
                });
            }
        };
        // Add and fetch share one callback because both answer with the full plan list.
        if (pendingBookId != null) {
            ApiClient.addLearnPlan(pendingBookId, callback);
        } else {
            ApiClient.getLearnPlans(callback);
        }
    }

    private void showPlans(List<LearnPlanResult> plans) {
        // the adapter checks position 0 at first, so the book being learned goes first
        for (int i = 1; i < plans.size(); i++) {
            if (plans.get(i).isSelected()) {
                plans.add(0, plans.remove(i));
            }
        }
        this.plans = plans;
        checkedPosition = 0;
        // Built fresh on every load, so the grid and checkedPosition both restart at position 0.
        PlanWordBookAdapter adapter = new PlanWordBookAdapter(this, true);
        adapter.setPlans(plans);
        planList.setAdapter(adapter);
    }

    @Override
    public void onAddClick() {
        startActivity(new Intent(this, WordBookActivity.class));
    }

    @Override
    public void onPlanSelected(LearnPlanResult plan, int position) {
        // Recorded before the server answers, so remove acts on this plan even while the switch
        // request is pending.
        checkedPosition = position;
        ApiClient.selectLearnPlan(plan.getBookId(), new ApiCallback<Messages.LEARN_PLAN_LIST>() {
            @Override
            public void onSuccess(Messages.LEARN_PLAN_LIST result) {
                // The returned list is not used here.
                ToastUtil.show(LearnPlanActivity.this, "已切换为当前词书", Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(ApiError error) {
                ToastUtil.show(LearnPlanActivity.this, R.string.network_error_try_afterward, Toast.LENGTH_SHORT);
                // Reloading after a failure resets the grid and checkedPosition to the server's
                // state.
                loadPlans();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plan_back:
                finish();
                break;
            case R.id.plan_remove:
                // the last entry is the add tile
                if (plans == null || checkedPosition >= plans.size() - 1) {
                    return;
                }
                ApiClient.removeLearnPlan(plans.get(checkedPosition).getBookId(), new ApiCallback<Messages.LEARN_PLAN_LIST>() {
                    @Override
                    public void onSuccess(Messages.LEARN_PLAN_LIST result) {
                        // Redraws from the server's list, which also moves checkedPosition back to
                        // 0.
                        showPlans(result.data);
                    }

                    @Override
                    public void onError(ApiError error) {
                        ToastUtil.show(LearnPlanActivity.this, R.string.network_error_try_afterward, Toast.LENGTH_SHORT);
                    }
                });
                break;
        }
    }
}
