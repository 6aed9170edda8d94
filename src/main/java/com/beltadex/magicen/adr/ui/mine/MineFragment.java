/*
 * The profile tab. It shows the avatar, nickname and VIP badge on every resume, and learning stats
 * each time the tab becomes visible. The login state from UserSession drives both: logged-out
 * users get a default avatar, a login prompt and stats of zero, while logged-in users' stats come
 * from fetchLearnData. The menu rows open other screens. The settings row sends logged-out users
 * to login, and the share row does nothing without a share link in the app config.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.magic.social.ShareContent;
import com.magic.social.SocialShare;
import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.utils.ImageLoader;
import com.beltadex.magicen.adr.utils.AppUtils;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.LearnDataResult;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.ui.base.BaseFragment;
import com.beltadex.magicen.adr.ui.download.DownloadListActivity;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.vip.MyVipActivity;
import com.beltadex.magicen.adr.widgets.ShareDialog;

import io.reactivex.disposables.Disposable;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private SimpleDraweeView avatar;
    private TextView nickname, learnedDaysText, wordCountText;
    private ImageView vipBadge;
    private Disposable request;
    private View vipEntry;

    /**
     * Only one request is kept. Any earlier one is disposed and cleared before the new one is
     * stored, the same as in onDestroy.
     */
    private void loadLearnData() {
        if (request != null) {
            request.dispose();
            request = null;
        }
        request = ApiClient.fetchLearnData(new ApiCallback<Messages.LEARN_DATA_RESULT>() {
            @Override
            public void onSuccess(Messages.LEARN_DATA_RESULT result) {
                // A missing result is ignored, so the numbers shown before stay on screen.
                if (result == null || result.data == null) return;
                final LearnDataResult data = result.data;
                learnedDaysText.setText(String.valueOf(data.getLearnedDays()));
                wordCountText.setText(String.valueOf(data.getWordCount()));
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mine;
    }

    /**
     * Nothing is loaded here; stats follow the tab's visibility instead.
     */
    @Override
    protected void onLoadData() {

    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.rel_setting).setOnClickListener(this);
        view.findViewById(R.id.rel_feedback).setOnClickListener(this);
        view.findViewById(R.id.rel_about_us).setOnClickListener(this);
        view.findViewById(R.id.rel_cache_manager).setOnClickListener(this);
        view.findViewById(R.id.rel_collection).setOnClickListener(this);
        view.findViewById(R.id.rel_new_words).setOnClickListener(this);
        view.findViewById(R.id.rel_share_app).setOnClickListener(this);
        view.findViewById(R.id.rel_all_module).setOnClickListener(this);
        avatar = (SimpleDraweeView) view.findViewById(R.id.iv_user_portrait);
        nickname = (TextView) view.findViewById(R.id.tv_user_login);
        learnedDaysText = (TextView) view.findViewById(R.id.tv_learning_data);
        wordCountText = (TextView) view.findViewById(R.id.tv_words_data);
        vipBadge = (ImageView) view.findViewById(R.id.iv_user_vip_flag);
        vipEntry = view.findViewById(R.id.vip_center);
        vipEntry.setOnClickListener(this);
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        // Stats reload each time the tab is shown. Logged-out users see "0" so numbers from an
        // earlier session do not remain.
        if (isVisible) {
            if (UserSession.isLoggedIn()) {
                loadLearnData();
            } else {
                learnedDaysText.setText("0");
                wordCountText.setText("0");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_collection:
                EventTracker.track(666068);
                startActivity(new Intent(getContext(), CollectActivity.class));
                break;
            case R.id.rel_cache_manager:
                startActivity(new Intent(getContext(), DownloadListActivity.class));
                break;
            case R.id.rel_all_module:
                EventTracker.track(666105);
                AppUtils.openAppPage(getContext());
                break;
            case R.id.rel_feedback:
                EventTracker.track(666075);
                startActivity(new Intent(getContext(), FeedbackActivity.class));
                break;
            case R.id.rel_share_app://分享应用
                EventTracker.track(666072);
                final AppConfigInfo config = AppConfigHolder.getInstance().getAppConfig();
                // With no config or an empty share link, onClick returns without a dialog, though
                // the click has already been tracked.
                if (config == null || TextUtils.isEmpty(config.getShareLink())) return;
                ShareDialog.newInstance()
                        .setShareListener(new ShareDialog.OnShareListener() {
                            @Override
                            public void onShareTypeSelected(int shareType) {
                                EventTracker.track(666073, "shareType", shareType);
                                // The app logo is turned into a bitmap for each share and used as
                                // the thumbnail.
                                final Bitmap thumb = AppUtils.drawableToBitmap(getResources().
                                        getDrawable(R.drawable.ic_app_logo));
                                SocialShare.share(getActivity(), shareType, new ShareContent(config.getShareLink(),
                                        "学英语背单词神器", "神奇英语-刷视频学英语，快来一起学习吧！", thumb), null);
                            }
                        })
                        .showDialog(getFragmentManager());
                break;
            case R.id.rel_new_words:
                EventTracker.track(666070);
                startActivity(new Intent(getContext(), NewWordsActivity.class));
                break;
            case R.id.vip_center:
                startActivity(new Intent(getContext(), MyVipActivity.class));
                break;
            case R.id.rel_about_us:
                EventTracker.track(666077);
                startActivity(new Intent(getContext(), AboutUsActivity.class));
                break;
            case R.id.rel_setting:
                // A logged-out user is tracked and sent to login, and the break skips the settings
                // screen.
                if (!UserSession.isLoggedIn()) {
                    EventTracker.track(666066);
                    startActivity(new Intent(getContext(), UserLoginActivity.class));
                    break;
                }
                startActivity(new Intent(getContext(), SettingsActivity.class));
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.dispose();
            request = null;
        }
    }

    /**
     * The header is refreshed on each resume, so changes from login or settings show when the user
     * returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!UserSession.isLoggedIn()) {
            // Builds a resource URI from the drawable id so the same image loader shows the
            // bundled default avatar.
            ImageLoader.load(avatar, "res:///" + R.drawable.icon_user_portrait);
            nickname.setText(R.string.login_mine);
            vipBadge.setVisibility(View.GONE);
        } else {
            UserInfo user = UserSession.getUserInfo();
            ImageLoader.load(avatar, user.getPortrait());
            nickname.setText(user.getNickName());
            // Logged-in users always see a badge; only its image depends on VIP status.
            vipBadge.setVisibility(View.VISIBLE);
            if (UserSession.isVip()) {
                vipBadge.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_vip));
            } else {
                vipBadge.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_non_vip));
            }
        }

    }
}
