/*
 * Fetches the user's learning figures, writes them into two lines of a card view and lets the user
 * share the card through ShareDialog. The share type chosen in the dialog goes to SocialShare
 * together with the configured share link, a fixed title, the two lines as text and a bitmap of
 * the card. That bitmap is rendered at share time, so the image shows whatever the card displays
 * at that moment.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.LearnDataResult;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.widgets.ShareDialog;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;
import com.magic.social.ShareContent;
import com.magic.social.SocialShare;

/**
 * 分享学习成果：the user's learning figures as a card, shared as a picture through the share dialog.
 */
public class ShareViewLearnActivity extends BaseActivity implements View.OnClickListener {
    private LoadingView loadingView;
    private View cardView;
    private TextView daysText;
    private TextView wordsText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share_view_learn;
    }

    @Override
    protected void initViews() {
        loadingView = findViewById(R.id.share_loading);
        cardView = findViewById(R.id.share_card);
        daysText = findViewById(R.id.share_days);
        wordsText = findViewById(R.id.share_words);
        findViewById(R.id.share_back).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Shows the loading state until the figures arrive; on error, tapping retries this same
        // method.
        loadingView.showLoading();
        ApiClient.fetchLearnData(new ApiCallback<Messages.LEARN_DATA_RESULT>() {
            @Override
            public void onSuccess(Messages.LEARN_DATA_RESULT result) {
                LearnDataResult data = result.data;
                // Only the text views change here; the card becomes an image later, when sharing
                // starts.
                daysText.setText("已坚持学习 " + data.getLearnedDays() + " 天");
                wordsText.setText("累计学习 " + data.getWordCount() + " 个单词");
                loadingView.showContent();
            }

            @Override
            public void onError(ApiError error) {
                loadingView.showError(R.string.app_net_error_tap_to_reload, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadData();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_back:
                finish();
                break;
            case R.id.share_button:
                // The dialog only reports the chosen type; all share content is built in the
                // listener, after the choice.
                ShareDialog.newInstance()
                        .setShareListener(new ShareDialog.OnShareListener() {
                            @Override
                            public void onShareTypeSelected(int shareType) {
                                // A config that is not loaded yet gives no share link rather than
                                // an exception, and sharing still proceeds.
                                AppConfigInfo config = AppConfigHolder.getInstance().getAppConfig();
                                // The share text joins both figure lines as they are currently
                                // displayed.
                                SocialShare.share(ShareViewLearnActivity.this, shareType,
                                        new ShareContent(config == null ? "" : config.getShareLink(),
                                                getString(R.string.learn_share_title),
                                                daysText.getText() + "，" + wordsText.getText(), cardBitmap()),
                                        null);
                            }
                        })
                        .showDialog(getSupportFragmentManager());
                break;
        }
    }

    // the card as drawn on screen
    private Bitmap cardBitmap() {
        // Sized to the card's laid-out width and height, so this must run after layout;
        // createBitmap throws if either is 0.
        Bitmap bitmap = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(), Bitmap.Config.ARGB_8888);
        // draw renders the view and its children onto the bitmap-backed canvas in the view's own
        // coordinates.
        cardView.draw(new Canvas(bitmap));
        return bitmap;
    }
}
