/*
 * Shows the signed-in user's membership screen: avatar, nickname and expiry from one request, a
 * horizontal list of purchasable plans from another, and the price of the chosen plan. loadData
 * starts both requests together, but only the plan-list result moves the loading view to content
 * or to an error, so the profile header fills in on its own. Picking a plan in the adapter calls
 * back into onRightsSelected, which stores selectedRights for the renew button. Renewing pays
 * through the payment service and fetches the profile again on success. Both pending requests live
 * in a two-slot array and are disposed when the screen is destroyed.
 */
package com.beltadex.magicen.adr.ui.vip;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.utils.AppUtils;
import com.beltadex.magicen.adr.utils.ImageLoader;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.RightsPurchase;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import com.magic.pay.PayService;

import io.reactivex.disposables.Disposable;

/**
 * Implements the adapter's OnRightsClickListener because VIPAdapter finds its listener by casting
 * its context, and initViews builds the adapter with this activity.
 */
public class MyVipActivity extends BaseActivity implements View.OnClickListener, VIPAdapter.OnRightsClickListener {

    private LoadingView loadingView;
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private TextView expireView;
    private TextView priceView;
    private View leftTab, rightTab;
    private View leftPanel, rightPanel;
    private TextView renewView;
    private VIPAdapter adapter;
    /**
     * Null until the plan list loads with at least one entry; onRenew does nothing while it is
     * null.
     */
    private RightsPurchase selectedRights;

    /**
     * Slot 0 holds the profile request and slot 1 the plan-list request; each load disposes its
     * own slot before reissuing, so a retry or repeat fetch replaces the earlier request in that
     * slot.
     */
    private Disposable[] requests = new Disposable[2];

    @Override
    protected int getLayoutId() {
        return 2131492903;
    }

    @Override
    protected void initViews() {
        loadingView = (LoadingView) findViewById(2131297170);
        avatarView = (SimpleDraweeView) findViewById(2131296811);
        nicknameView = (TextView) findViewById(2131297116);
        expireView = (TextView) findViewById(2131297115);
        priceView = (TextView) findViewById(2131297099);
        leftTab = findViewById(2131296746);
        // The left tab starts selected; after that, switchTab keeps the tabs' selected state and
        // the panels' visibility in step.
        leftTab.setSelected(true);
        rightTab = findViewById(2131296747);
        leftPanel = findViewById(2131296520);
        rightPanel = findViewById(2131296521);
        renewView = (TextView) findViewById(2131297038);
        renewView.setOnClickListener(this);
        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        findViewById(2131296492).setOnClickListener(this);
        findViewById(2131296975).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) findViewById(2131296774);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Item animations are off, so the full rebind the adapter does on each tap swaps the
        // highlight without change animations.
        recyclerView.setItemAnimator(null);
        adapter = new VIPAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        // Only the plan-list callback clears this indicator, either to content or to an error with
        // retry.
        loadingView.showLoading();
        loadUserInfo();
        loadRightsPurchases();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296492:
                finish();
                break;
            case 2131296747:
                switchTab(false);
                break;
            case 2131296746:
                switchTab(true);
                break;
            case 2131297038:
                onRenew();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each slot that is still active is disposed so its callback does not run after the screen
        // is gone.
        for (int i = 0; i < requests.length; i++) {
            if (requests[i] != null && !requests[i].isDisposed()) {
                requests[i].dispose();
                requests[i] = null;
            }
        }
    }

    private void switchTab(boolean isLeft) {
        // Exactly one panel is visible and its tab selected: true shows the left pair, false the
        // right pair.
        leftPanel.setVisibility(isLeft ? View.VISIBLE : View.GONE);
        rightPanel.setVisibility(isLeft ? View.GONE : View.VISIBLE);
        rightTab.setSelected(!isLeft);
        leftTab.setSelected(isLeft);
    }

    private void loadUserInfo() {
        // An earlier profile request is disposed first; this matters when a completed payment
        // calls this method while a previous fetch is still pending.
        if (requests[0] != null) {
            requests[0].dispose();
            requests[0] = null;
        }
        requests[0] = ApiClient.fetchUserInfo(new ApiCallback<Messages.USER_INFO>() {

            @Override
            public void onSuccess(Messages.USER_INFO response) {
                if (response != null && response.data != null) {
                    UserInfo info = response.data;
                    // Only the expiry is copied into the cached session user and saved; its other
                    // fields stay, and nothing is saved when the session has no user.
                    UserInfo user = UserSession.getUserInfo();
                    if (user != null) {
                        user.setExpireAt(info.getExpireAt());
                        UserSession.saveUserInfo(user);
                    }
                    ImageLoader.load(avatarView, info.getPortrait());
                    nicknameView.setText(info.getNickName());
                    // An expiry of 0 or less counts as no membership: the renew label is left
                    // unchanged and the no-expiry text is shown. Any positive value changes the
                    // label and formats that timestamp into the expiry text.
                    if (info.getExpireAt() > 0) {
                        renewView.setText("确认续费");
                        expireView.setText(getString(2131689702, AppUtils.format(info.getExpireAt())));
                    } else {
                        expireView.setText(getString(2131689610));
                    }
                }
            }

            // Profile errors are ignored; the header keeps what it showed and the loading state is
            // untouched.
            @Override
            public void onError(ApiError error) {
            }
        });
    }

    private void loadRightsPurchases() {
        if (requests[1] != null) {
            requests[1].dispose();
            requests[1] = null;
        }
        requests[1] = ApiClient.fetchRightsPurchaseList(new ApiCallback<Messages.RIGHTS_PURCHASE_LIST>() {
            @Override
            public void onSuccess(Messages.RIGHTS_PURCHASE_LIST response) {
                if (response != null && response.data != null) {
                    // The first plan is then selected in code, so the price and selectedRights are
                    // set without a tap; this matches the adapter's default highlighted position
                    // of 0.
                    adapter.setItems(response.data);
                    if (!response.data.isEmpty()) {
                        onRightsSelected(response.data.get(0), 0);
                    }
                    loadingView.showContent();
                } else {
                    // Retry reruns only the plan-list request, not the profile.
                    loadingView.showError(2131689602, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            loadRightsPurchases();
                        }
                    });
                }
            }

            @Override
            public void onError(ApiError error) {
                loadingView.showError(2131689602, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadRightsPurchases();
                    }
                });
            }
        });
    }

    /**
     * Orders the selected plan with the payment service. Only a completed payment fetches the
     * user again for the new expiry; otherwise the screen says so and the expiry stays.
     */
    private void onRenew() {
        if (selectedRights == null) return;
        PayService.pay(selectedRights.getId(), selectedRights.getValue(), new PayService.PayCallback() {
            @Override
            public void onPayResult(String planId, boolean paid) {
                if (paid) {
                    loadUserInfo();
                } else {
                    ToastUtil.show(MyVipActivity.this, R.string.vip_pay_unpaid, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onRightsSelected(RightsPurchase rightsPurchase, int position) {
        // Reached both from an adapter tap and from loadRightsPurchases for the first plan; it
        // stores the plan for onRenew and shows its value through AppUtils.format.
        selectedRights = rightsPurchase;
        priceView.setText(AppUtils.format(rightsPurchase.getValue()));
    }
}
