/*
 * Runs a multiple-choice vocabulary drill. loadData and each later step call loadWord, which
 * fetches the next word from ApiClient.getLearnWord, puts the right answer into a random one of
 * four option views and sets up the screen for one of three question modes. A pick on an option
 * plays a tone and colours the options. After 500 ms it either fetches the next word or opens
 * WordDetailActivity with request code 1, and an OK result from that screen triggers the next
 * fetch. Each step's outcome reaches the server through fields that the next request sends and a
 * successful response resets. When the response reports the group finished, the drill gives way to
 * a list of the group's words.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.ad.AdFactory;
import com.beltadex.magicen.adr.ad.AdHandler;
import com.beltadex.magicen.adr.ad.AdListener;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.utils.AudioPlayer;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.model.LearnStatus;
import com.beltadex.magicen.adr.model.LearnWordResult;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.model.advert.AdvertItem;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.learn.adapter.WordMasterAdapter;
import com.beltadex.magicen.adr.widgets.SuonaImageView;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import io.reactivex.disposables.Disposable;

import java.io.Serializable;
import java.util.List;
import java.util.Random;

public class WordLearnActivity extends BaseActivity implements View.OnClickListener {

    private boolean useUsAudio;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView wordText;
    private TextView hintText;
    private View audioButton;
    private SuonaImageView soundView;
    private ImageView shareButton;
    private ImageView speakerImage;
    private LoadingView loadingView;
    private TextView phoneticText;

    private TextView[] optionViews = new TextView[4];
    private Disposable subscription;
    /**
     * Position and mode come from the last successful response and are sent back with the next
     * request; -1 marks that no word has been loaded yet.
     */
    private int lastPosition = -1;
    private LearnWordResult currentWord;
    /**
     * Result of the latest pick. It is sent with the next request and cleared only by a successful
     * response, so a retry after an error sends it again.
     */
    private boolean answeredCorrectly;
    /**
     * Set by the mastered button or by the detail screen's result, sent with the next request, and
     * cleared after a successful response.
     */
    private boolean mastered;
    /**
     * True from a pick until its step runs 500 ms later; picks in between are ignored.
     */
    private boolean stepPending;
    /**
     * Index in optionViews of the right answer, drawn anew from 0 to 3 for each word.
     */
    private int correctIndex;
    private int lastMode = -1;
    /**
     * Holds only the right/wrong tone. releasePlayer stops and releases it before each new tone
     * and on destroy.
     */
    private MediaPlayer mediaPlayer;
    private ViewGroup adContainer;
    private AdvertItem bannerAd;
    private AdHandler adView;
    /**
     * Counts successful word loads. showAdIfNeeded shows a banner whenever this is a multiple of
     * bannerInterval.
     */
    private int shownCount;
    /**
     * Default gap between banners. It is replaced only by a positive config value, so the modulo
     * in showAdIfNeeded never divides by zero.
     */
    private int bannerInterval = 3;

    /**
     * Request code 1 is used by every WordDetailActivity launch. On RESULT_OK the "is_mastered"
     * extra (false if absent) sets the flag, and the next word is fetched. Without data the flag
     * keeps its current value.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if(data!=null){
                    mastered=data.getBooleanExtra("is_mastered",false);
                }

                loadWord();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_learn;
    }

    @Override
    protected void initViews() {

        // The preference is read once here, so changing it takes effect only when the activity is
        // created again.
        useUsAudio = AppPrefs.isUsPronunciation(this);

        loadingView = findViewById(R.id.loading_view);
        progressText = findViewById(R.id.learn_progress_text);
        progressBar = findViewById(R.id.learn_progress_bar);
        wordText = findViewById(R.id.learn_word);
        audioButton = findViewById(R.id.audio_btn);
        phoneticText = findViewById(R.id.word_phonetic);
        soundView = findViewById(R.id.word_sound);

        speakerImage = findViewById(R.id.learn_word_sound);
        audioButton.setOnClickListener(this);
        speakerImage.setOnClickListener(this);

        shareButton = findViewById(R.id.share_image);
        shareButton.setOnClickListener(this);
        findViewById(R.id.word_contents);

        hintText = findViewById(R.id.learn_word_hint_text);
        optionViews[0] = findViewById(R.id.choice_item_1);
        optionViews[1] = findViewById(R.id.choice_item_2);
        optionViews[2] = findViewById(R.id.choice_item_3);
        optionViews[3] = findViewById(R.id.choice_item_4);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_mastered).setOnClickListener(this);
        findViewById(R.id.btn_learn_with_write).setOnClickListener(this);
        findViewById(R.id.see_word_detail).setOnClickListener(this);

        // One listener serves all four options. The view's tag is parsed as a decimal string and
        // compared with correctIndex, so each option's tag must equal its index in optionViews.
        View.OnClickListener selectWordListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stepPending) {
                    return;
                }
                stepPending = true;
                EventTracker.track(666050);

                int index = Integer.parseInt((String) v.getTag());
                answeredCorrectly = index == correctIndex;

                // The tone is created after any earlier player is released, so quick successive
                // picks never stack players.
                if(AppPrefs.isSoundEnabled(WordLearnActivity.this)){
                    releasePlayer();
                    mediaPlayer = MediaPlayer.create(WordLearnActivity.this,answeredCorrectly?R.raw.right:R.raw.wrong);
                    mediaPlayer.start();
                }

                if (answeredCorrectly) {
                    //正确
                    v.setBackground(ContextCompat.getDrawable(WordLearnActivity.this, R.drawable.shape_choice_correct));
                } else {
                    //错误
                    v.setBackground(ContextCompat.getDrawable(WordLearnActivity.this, R.drawable.shape_choice_wrong));
                    // On a wrong pick the right option is also marked, so the learner sees both
                    // before the 500 ms step runs.
                    optionViews[correctIndex].setBackground(ContextCompat.getDrawable(WordLearnActivity.this, R.drawable.shape_choice_correct));

                }

                // The delay leaves the colours visible. An unlearned word always goes to the
                // detail screen, whatever the pick. A learned word goes straight to the next fetch
                // if answered right, otherwise to the detail screen. That screen's OK result then
                // reaches onActivityResult.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stepPending = false;
                        if (currentWord != null) {

                            if (currentWord.getLearnStatus() == LearnStatus.UNLEARN.getId()) {
                                //未学习，显示单词详情
                                startActivityForResult(new Intent(WordLearnActivity.this, WordDetailActivity.class).putExtra("isShowBottom",true).putExtra("word", currentWord.getWord()).putExtra("wordId", currentWord.getId()), 1);

                            } else {
                                if (answeredCorrectly) {
                                    loadWord();
                                } else {
                                    startActivityForResult(new Intent(WordLearnActivity.this, WordDetailActivity.class).putExtra("isShowBottom",true).putExtra("word", currentWord.getWord()).putExtra("wordId", currentWord.getId()), 1);

                                }
                            }
                        }
                    }
                }, 500);

            }
        };
        optionViews[0].setOnClickListener(selectWordListener);
        optionViews[1].setOnClickListener(selectWordListener);
        optionViews[2].setOnClickListener(selectWordListener);
        optionViews[3].setOnClickListener(selectWordListener);

        adContainer = findViewById(R.id.banner_ad_container);
        final AppConfigInfo appConfigInfo = AppConfigHolder.getInstance().getAppConfig();
        if (appConfigInfo != null && appConfigInfo.getAdvertConfig() != null)
            bannerAd = appConfigInfo.getAdvertConfig().getBanner();

        if(appConfigInfo!=null&&appConfigInfo.getBannerInvl()>0){
            bannerInterval=appConfigInfo.getBannerInvl();
        }

    }

    @Override
    public void onClick(View v) {
        // btn_finish only gets this listener once showWordList runs. The audio buttons are also
        // clicked from code by loadWord's auto-play.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_finish:
                EventTracker.track(666059);
                finish();
                break;

            case R.id.btn_mastered:
                //标记为已掌握
                EventTracker.track(666051);
                // The flag is only reported, not acted on here: loadWord sends it with the request
                // and the response clears it.
                mastered = true;
                loadWord();
                break;

            case R.id.see_word_detail:
                //查看单词详情界面
                EventTracker.track(666053);

                if (stepPending) {
                    break;
                }
                stepPending = true;
                // Reveals the answer the same way a wrong pick does. It shares the stepPending
                // guard with the options, so it cannot overlap a pending pick.
                optionViews[correctIndex].setBackground(ContextCompat.getDrawable(this, R.drawable.shape_choice_correct));
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stepPending = false;
                        startActivityForResult(new Intent(WordLearnActivity.this, WordDetailActivity.class).putExtra("isShowBottom",true).putExtra("word", currentWord.getWord()).putExtra("wordId", currentWord.getId()), 1);

                    }
                }, 500);
                break;

            case R.id.audio_btn:
                if(useUsAudio){
                    soundView.play(currentWord.getUs_audio());
                }else {
                    soundView.play(currentWord.getUk_audio());
                }

                break;
            case R.id.learn_word_sound:
                //单词语音
                String audioUrl = useUsAudio ? currentWord.getUs_audio() : currentWord.getUk_audio();

                AudioPlayer audioPlayer = AudioPlayer.getInstance();
                audioPlayer.play(audioUrl);

                // Start animation
                speakerImage.setImageResource(R.drawable.anim_sound_animation_list);
                final AnimationDrawable animation = (AnimationDrawable) speakerImage.getDrawable();
                animation.start();

                audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        animation.stop();
                        speakerImage.setImageResource(R.drawable.ic_sound);
                    }
                });
                break;
            case R.id.btn_learn_with_write:
                EventTracker.track(666052);
                // 拼写
                if (currentWord!=null)
                    startActivity(new Intent(WordLearnActivity.this,WordWriteActivity.class).putExtra("word",currentWord.getWord()).putExtra("wordPhonetic",currentWord.getPhonetic_us()).putExtra("wordAudio",currentWord.getUs_audio()));
                break;

            case R.id.share_image:
                EventTracker.track(666108);
                // 进入分享界面
                startActivity(new Intent(this, ShareViewLearnActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {

        // Only the first load shows the loading view. Later loads keep the current content until
        // loadWord calls showContent or showError.
        loadingView.showLoading();
        loadWord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (adView != null)
            adView.destroy();
    }

    /**
     * 加载单词信息
     */
    private void loadWord() {
        // Clears the right/wrong colours and disposes any request still running, so only the
        // newest response updates the screen.
        for (TextView tv : optionViews) {
            tv.setBackground(ContextCompat.getDrawable(this, R.drawable.shape_choice_normal));
        }
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }

        // Sends the previous step's position, mode and outcome flags. The server answers with the
        // next word.
        subscription = ApiClient.getLearnWord(lastPosition, lastMode, answeredCorrectly, mastered, new ApiCallback<Messages.LEARN_WORD_RESULT>() {
            @Override
            public void onSuccess(final Messages.LEARN_WORD_RESULT data) {

                if (data != null && data.data != null) {

                    // Runs for every response that has a word, including the final one that
                    // reports the group finished, so that response also counts toward the banner
                    // interval.
                    showAdIfNeeded();

                    answeredCorrectly = false;
                    mastered = false;

                    currentWord = data.data;
                    if (currentWord.isFinished()) {

                        // On a finished group the progress is still updated. The list appears 500
                        // ms later, and the rest of the drill setup is skipped.
                        progressText.setText("本组单词 " + currentWord.getWordProgress());
                        progressBar.setProgress(currentWord.getLearnProgress());

                        progressText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showWordList(currentWord.getCurrentWordsState());
                            }
                        }, 500);
                        return;
                    }

                    progressText.setText("本组单词 " + currentWord.getWordProgress());
                    progressBar.setProgress(currentWord.getLearnProgress());

                    // The right answer is inserted into this server list at correctIndex. The fill
                    // loop below writes entry i into optionViews[i], so after insertion the list
                    // is expected to hold at most four entries.
                    List<String> options = currentWord.getSelect();

                    // Stored for the next request and used right away to choose the layout. 0
                    // shows the English word, 1 shows the translation with words as options, and 2
                    // hides the text and relies on the speaker icon.
                    lastPosition = currentWord.getLastLearningPosition();
                    lastMode = currentWord.getLastLearningMode();

                    final Random random = new Random();
                    correctIndex = random.nextInt(optionViews.length);

                    if (lastMode == 0) {
                        //英选中
                        hintText.setText("请选择单词含义");
                        wordText.setVisibility(View.VISIBLE);
                        speakerImage.setVisibility(View.INVISIBLE);
                        audioButton.setVisibility(View.VISIBLE);

                        wordText.setText(currentWord.getWord());
                        wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.learn_word_english_size));
                        options.add(correctIndex, currentWord.getTranslate());

                        // The click runs the audio_btn branch of onClick.
                        if (useUsAudio) {
                            phoneticText.setText("美 " + currentWord.getPhonetic_us());
                        } else {
                            phoneticText.setText("英 " + currentWord.getPhonetic_uk());
                        }
                        if(AppPrefs.isAutoPlayAudio(WordLearnActivity.this)){
                            //播放单词发音
                            audioButton.performClick();
                        }

                    } else if (lastMode == 1) {
                        //中选英
                        hintText.setText("请选择对应单词");
                        audioButton.setVisibility(View.INVISIBLE);
                        speakerImage.setVisibility(View.INVISIBLE);
                        wordText.setVisibility(View.VISIBLE);

                        wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.learn_word_size));
                        wordText.setText(currentWord.getTranslate());
                        options.add(correctIndex, currentWord.getWord());

                    } else if (lastMode == 2) {
                        //听音选中
                        wordText.setVisibility(View.INVISIBLE);
                        audioButton.setVisibility(View.INVISIBLE);

                        speakerImage.setVisibility(View.VISIBLE);
                        speakerImage.setImageResource(R.drawable.ic_sound);

                        hintText.setText("请选择单词含义");
                        options.add(correctIndex, currentWord.getTranslate());
                        //播放单词发音

                        if(AppPrefs.isAutoPlayAudio(WordLearnActivity.this)){
                            // Runs the learn_word_sound branch of onClick, which plays the audio
                            // and starts the speaker animation.
                            speakerImage.performClick();
                        }
                    }
                    for (int i = 0; i <= options.size() - 1; i++) {
                        optionViews[i].setText(options.get(i));
                    }

                    loadingView.showContent();
                } else {
                    // A null body or null word takes the same retry path as onError.
                    loadingView.showError(R.string.hint_exception_server_click, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingView.setOnClickListener(null);
                            loadWord();
                        }
                    });
                }

            }

            @Override
            public void onError(ApiError error) {
                // The retry listener clears loadingView's click listener before reloading, so an
                // extra tap on the error view does not start a second request.
                loadingView.showError(R.string.hint_exception_server_click, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.setOnClickListener(null);
                        loadWord();
                    }
                });
            }
        });
    }

    /**
     * Stops only a player that is still playing, then releases it. The field keeps pointing at the
     * released player until the next tone replaces it.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    /**
     * With the default interval 3, shownCount 0, 3, 6 show a banner and 1, 2, 4, 5 do not. The
     * count grows on every call, even when the ad is off or the user is VIP.
     */
    private void showAdIfNeeded() {

        if (shownCount % bannerInterval == 0) {

            if (bannerAd != null && bannerAd.isOpen() && !UserSession.isVip()) {

                // A previous banner is destroyed before a new one is created, so at most one is
                // held in adView.
                if (adView != null) {
                    adView.destroy();
                }

                adView = AdFactory.createBanner(this, adContainer, bannerAd, new AdListener() {
                    @Override
                    public void onADReceive() {
                        EventTracker.track(888012, "adName", adView.adSource.name());
                    }

                    @Override
                    public void onADExposure() {
                        EventTracker.track(888013, "adName", adView.adSource.name());
                    }

                    @Override
                    public void onAdClicked() {
                        EventTracker.track(888014, "adName", adView.adSource.name());
                    }

                    @Override
                    public void onADClose() {

                    }

                    @Override
                    public void onAdFailed(String s) {
                    }
                });

                if (adView != null) {

                    EventTracker.track(888011, "adName", adView.adSource.name());
                    adView.show();
                }

                // 下次切换主备广告位
                AdvertItem temp = new AdvertItem();
                // The copy swaps position id and SSP type with their extra counterparts. The next
                // banner therefore uses the other slot, and the one after that returns to this
                // one.
                temp.setIsOpen(bannerAd.isOpen());
                temp.setSspType(bannerAd.getExtrasspType());
                temp.setPosId(bannerAd.getExtraPosId());
                temp.setExtraPosId(bannerAd.getPosId());
                temp.setExtrasspType(bannerAd.getSspType());
                bannerAd = temp;
            }
        }
        shownCount++;
    }


    /**
     * Hides the progress row, shows the title and share button, and lists the finished group's
     * words. It also wires the finish button and the group spelling button, which only exist in
     * this state.
     */
    private void showWordList(final List<WordItemResult> items) {
        EventTracker.track(666058);

        shareButton.setVisibility(View.VISIBLE);
        findViewById(R.id.lyt_title).setVisibility(View.VISIBLE);
        progressText.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(R.id.word_list);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        WordMasterAdapter adapter = new WordMasterAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setData(items);

        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.btn_learn_with_write_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.track(666060);
                // The list is passed as a Serializable extra, so WordGroupWriteActivity receives
                // it by value through the intent. This screen then finishes.
                startActivity(new Intent(WordLearnActivity.this,WordGroupWriteActivity.class).putExtra("wordItemList",(Serializable)items));
                finish();
            }
        });
    }
}
