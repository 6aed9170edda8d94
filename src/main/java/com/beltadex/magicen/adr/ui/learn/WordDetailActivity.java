/*
 * Shows one word's details: spelling, US and UK phonetics with audio, translation, up to three
 * example sentences, any number of phrases and up to three related programs, all from one progress
 * request keyed by the "wordId" extra. initViews finds the views, then loadData starts that
 * request, and bindWordProgress fills the screen and stores currentWord, which the favorite, audio
 * and "check more" taps need before they act. Tapping a word inside a sentence, phrase or subtitle
 * runs lookupWord, which shares pendingRequest with the progress load. The learn and review
 * buttons end the screen with a result for the caller.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.utils.HighlightUtils;
import com.beltadex.magicen.adr.utils.ImageLoader;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.ProgramInfo;
import com.beltadex.magicen.adr.model.Sentence;
import com.beltadex.magicen.adr.model.SentenceResult;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.model.WordInfo;
import com.beltadex.magicen.adr.model.WordProgInfo;
import com.beltadex.magicen.adr.model.event.WordTranslateEvent;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.base.BaseBottomDialog;
import com.beltadex.magicen.adr.ui.user.UserLoginActivity;
import com.beltadex.magicen.adr.ui.video.TranslateDialog;
import com.beltadex.magicen.adr.ui.video.VideoEnglishActivity;
import com.beltadex.magicen.adr.widgets.SuonaImageView;
import com.beltadex.magicen.adr.widgets.WordTextView;
import com.beltadex.magicen.adr.widgets.loadingview.LoadingView;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the fixed buttons and as the word-click listener for every
 * WordTextView it binds, so one onClick and one onWordClick serve the whole screen.
 */
public class WordDetailActivity extends BaseActivity implements View.OnClickListener, WordTextView.OnWordClickListener {
    /**
     * From the "isShowBottom" extra, default false; it can only make the bottom bars visible, and
     * when false they keep their layout visibility.
     */
    private boolean showBottom;
    /**
     * Set by the learn and review taps just before they call finish(), so finish() knows a result
     * has already been chosen.
     */
    private boolean masteredChanged;

    private String wordId;
    /**
     * Null until bindWordProgress gets a non-null word; every tap handler that reads the word
     * checks it first.
     */
    private WordInfo currentWord;

    private View bottomBarStart, bottomBarEnd;

    private LoadingView loadingView;
    private TextView wordText;
    private ImageView favoriteIcon;
    private TextView phoneticUs, phoneticUk;
    private SuonaImageView usAudioButton, ukAudioButton;
    private TextView translationText;

    private View programHeader;
    private View programSection;
    /**
     * Slot i of each program array belongs to the same layout row, and the array length of three
     * caps how many programs are shown.
     */
    private final View[] programItems = new View[3];
    private final SimpleDraweeView[] programCovers = new SimpleDraweeView[3];
    private final WordTextView[] programEnglish = new WordTextView[3];
    private final TextView[] programChinese = new TextView[3];
    private final TextView[] programTitles = new TextView[3];

    private View sentenceHeader;
    private View sentenceSection;
    /**
     * Parallel by index like the program arrays: slot i holds the row, audio button, English and
     * Chinese views of the i-th sentence.
     */
    private final View[] sentenceItems = new View[3];
    private final SuonaImageView[] sentenceAudios = new SuonaImageView[3];
    private final WordTextView[] sentenceEnglish = new WordTextView[3];
    private final TextView[] sentenceChinese = new TextView[3];

    private View phraseHeader;
    private View phraseSection;
    private ViewGroup phraseContainer;

    /**
     * Holds whichever of the progress load or the word lookup started last; starting either one
     * disposes the other.
     */
    private Disposable pendingRequest;

    @Override
    public void finish() {
        // The learn tap has already set a result intent carrying "is_mastered"; calling setResult
        // again here would replace it with a result that has no data. Only exits through the
        // toolbar or other finish() calls get the plain RESULT_OK.
        if (!masteredChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_detail;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load or lookup still running would reach this screen's views after it is gone.
        if (pendingRequest != null) {
            pendingRequest.dispose();
        }
    }

    @Override
    protected void loadData() {
        wordId = getIntent().getStringExtra("wordId");
        showBottom = getIntent().getBooleanExtra("isShowBottom", false);
        // The bars are only shown here, never hidden, so their default state comes from the
        // layout.
        if (showBottom) {
            bottomBarStart.setVisibility(View.VISIBLE);
            bottomBarEnd.setVisibility(View.VISIBLE);
        }

        // The loading state stays until the request's callback switches to content or to the error
        // view.
        loadingView.showLoading();
        loadWordProgress();
    }

    @Override
    protected void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        wordText = (TextView) findViewById(R.id.text_word);
        favoriteIcon = (ImageView) findViewById(R.id.image_favorite);
        phoneticUs = (TextView) findViewById(R.id.text_phonetic_us);
        phoneticUk = (TextView) findViewById(R.id.text_phonetic_uk);
        usAudioButton = (SuonaImageView) findViewById(R.id.button_audio_us);
        ukAudioButton = (SuonaImageView) findViewById(R.id.button_audio_uk);
        translationText = (TextView) findViewById(R.id.text_translation);

        programHeader = findViewById(R.id.relative_learn_program);
        programItems[0] = findViewById(R.id.relative_item1);
        programItems[1] = findViewById(R.id.relative_item2);
        programItems[2] = findViewById(R.id.relative_item3);
        programEnglish[0] = (WordTextView) findViewById(R.id.text_program_english1);
        programEnglish[1] = (WordTextView) findViewById(R.id.text_program_english2);
        programEnglish[2] = (WordTextView) findViewById(R.id.text_program_english3);
        programChinese[0] = (TextView) findViewById(R.id.text_program_chinese1);
        programChinese[1] = (TextView) findViewById(R.id.text_program_chinese2);
        programChinese[2] = (TextView) findViewById(R.id.text_program_chinese3);
        programTitles[0] = (TextView) findViewById(R.id.text_program_title1);
        programTitles[1] = (TextView) findViewById(R.id.text_program_title2);
        programTitles[2] = (TextView) findViewById(R.id.text_program_title3);
        programCovers[0] = (SimpleDraweeView) findViewById(R.id.image_cover1);
        programCovers[1] = (SimpleDraweeView) findViewById(R.id.image_cover2);
        programCovers[2] = (SimpleDraweeView) findViewById(R.id.image_cover3);

        sentenceItems[0] = findViewById(R.id.relative_example1);
        sentenceItems[1] = findViewById(R.id.relative_example2);
        sentenceItems[2] = findViewById(R.id.relative_example3);
        sentenceEnglish[0] = (WordTextView) findViewById(R.id.text_example_english1);
        sentenceEnglish[1] = (WordTextView) findViewById(R.id.text_example_english2);
        sentenceEnglish[2] = (WordTextView) findViewById(R.id.text_example_english3);
        sentenceChinese[0] = (TextView) findViewById(R.id.text_example_chinese1);
        sentenceChinese[1] = (TextView) findViewById(R.id.text_example_chinese2);
        sentenceChinese[2] = (TextView) findViewById(R.id.text_example_chinese3);
        sentenceAudios[0] = (SuonaImageView) findViewById(R.id.audio_example1);
        sentenceAudios[1] = (SuonaImageView) findViewById(R.id.audio_example2);
        sentenceAudios[2] = (SuonaImageView) findViewById(R.id.audio_example3);

        programSection = findViewById(R.id.relative_program_section);
        sentenceSection = findViewById(R.id.relative_example_section);
        phraseHeader = findViewById(R.id.linear_phrase_title);
        sentenceHeader = findViewById(R.id.linear_example_title);
        phraseSection = findViewById(R.id.relative_phrase_section);
        phraseContainer = (ViewGroup) findViewById(R.id.linear_phrase_container);

        bottomBarStart = findViewById(R.id.linear_bottom_bar_start);
        bottomBarEnd = findViewById(R.id.linear_bottom_bar_end);

        // These views and the favorite icon all route to onClick below, which dispatches on the
        // view id.
        findViewById(R.id.linear_learn_word).setOnClickListener(this);
        findViewById(R.id.linear_review_word).setOnClickListener(this);
        findViewById(R.id.relative_check_more).setOnClickListener(this);
        findViewById(R.id.linear_audio_us).setOnClickListener(this);
        findViewById(R.id.linear_audio_uk).setOnClickListener(this);
        findViewById(R.id.toolbar_back).setOnClickListener(this);
        favoriteIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.image_favorite:
                EventTracker.track(666026);
                // When logged out, the login screen opens and the icon keeps its state, so no add
                // or remove call is made.
                if (!UserSession.isLoggedIn()) {
                    ToastUtil.show(this, R.string.login_first, Toast.LENGTH_SHORT);
                    startActivity(new Intent(this, UserLoginActivity.class));
                    return;
                }

                if (currentWord != null) {
                    // The icon is flipped first, and its new selected state picks the call:
                    // selected adds the word, unselected removes it. Both calls pass a null
                    // callback, so the icon follows the tap rather than the server's reply.
                    favoriteIcon.setSelected(!favoriteIcon.isSelected());
                    if (favoriteIcon.isSelected()) {
                        ToastUtil.show(this, "已添加至生词本", Toast.LENGTH_SHORT);
                        ApiClient.addNewWord(currentWord.getId(), null);
                    } else {
                        ToastUtil.show(this, "已从生词本移除", Toast.LENGTH_SHORT);
                        // removeNewWords takes a list of ids, so the single id is wrapped in one.
                        List<String> wordIds = new ArrayList<>();
                        wordIds.add(currentWord.getId());
                        ApiClient.removeNewWords(wordIds, null);
                    }
                }
                break;
            case R.id.linear_audio_us:
                EventTracker.track(666027, "audioType", "audioUS");
                // Plays the accent of the button tapped, regardless of the accent preference used
                // for auto-play. Like the favorite, a tap before the word has loaded does nothing.
                if (currentWord != null) {
                    usAudioButton.play(currentWord.getUs_audio());
                }
                break;
            case R.id.linear_audio_uk:
                EventTracker.track(666027, "audioType", "audioUK");
                if (currentWord != null) {
                    ukAudioButton.play(currentWord.getUk_audio());
                }
                break;
            case R.id.relative_check_more:
                EventTracker.track(666029);
                if (currentWord != null) {
                    // Passes the word's spelling, not its id, to the sentence screen.
                    startActivity(new Intent(this, VideoSentenceActivity.class)
                            .putExtra("word", currentWord.getWord()));
                }
                break;
            case R.id.linear_learn_word:
                EventTracker.track(666056);
                // Marks the result as chosen so finish() keeps this intent with "is_mastered" set
                // to true.
                masteredChanged = true;
                Intent intent = new Intent();
                intent.putExtra("is_mastered", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.linear_review_word:
                EventTracker.track(666057);
                // Same RESULT_OK as the learn tap, but without the "is_mastered" extra, which is
                // the only difference the caller receives.
                masteredChanged = true;
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    private void loadWordProgress() {
        // Progress loads and word lookups share pendingRequest. An earlier request still held, for
        // which isDisposed() is false, is disposed and dropped before the new one is stored.
        if (pendingRequest != null && !pendingRequest.isDisposed()) {
            pendingRequest.dispose();
            pendingRequest = null;
        }

        // The returned Disposable is kept so onDestroy or the next load or lookup can dispose it.
        pendingRequest = ApiClient.getWordProgInfo(wordId, new ApiCallback<Messages.WORDPROG_INFO_RESULT>() {
            @Override
            public void onSuccess(Messages.WORDPROG_INFO_RESULT data) {
                // A null response or a null payload counts as an error; the retry button reruns
                // this method, which replaces pendingRequest.
                if (data != null && data.data != null) {
                    bindWordProgress(data.data);
                    loadingView.showContent();
                } else {
                    loadingView.showError(R.string.common_error_data, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadWordProgress();
                        }
                    });
                }
            }

            @Override
            public void onError(ApiError error) {
                // Network or server failures show the same error view and retry as an empty
                // response.
                loadingView.showError(R.string.common_error_data, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadWordProgress();
                    }
                });
            }
        });
    }

    /**
     * view is the WordTextView holding the tapped selection; every outcome clears it, right away
     * on failure or when the dialog is dismissed on success.
     */
    private void lookupWord(final WordTextView view, String text) {
        if (pendingRequest != null && !pendingRequest.isDisposed()) {
            pendingRequest.dispose();
            pendingRequest = null;
        }
        pendingRequest = ApiClient.getWordInfo(text, new ApiCallback<Messages.WORD_INFO>() {
            @Override
            public void onSuccess(Messages.WORD_INFO data) {
                if (data != null && data.data != null) {
                    final BaseBottomDialog dialog = TranslateDialog.newInstance(data.data);
                    // Pairs with the event posted just below: subscribers get true before the
                    // dialog opens and false when it closes.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            view.clearSelection();
                            EventBus.getDefault().post(new WordTranslateEvent(false));
                        }
                    });
                    // Not-found and error paths post no event, so subscribers only see a true when
                    // a dialog is really shown.
                    EventBus.getDefault().post(new WordTranslateEvent(true));
                    dialog.showDialog(getSupportFragmentManager());
                } else {
                    view.clearSelection();
                    ToastUtil.show(WordDetailActivity.this,
                            R.string.common_error_not_found, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(ApiError error) {
                view.clearSelection();
                ToastUtil.show(WordDetailActivity.this,
                        R.string.common_error_not_found, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * When getWord() is null nothing is bound and currentWord stays null, yet the caller still
     * calls showContent, so the screen shows the layout's defaults.
     */
    private void bindWordProgress(WordProgInfo data) {
        WordInfo word = data.getWord();
        if (word != null) {
            currentWord = word;
            wordText.setText(word.getWord());
            // The fixed labels are prepended to the raw phonetic strings; no null check is made on
            // them.
            phoneticUs.setText("美 " + word.getPhonetic_us());
            phoneticUk.setText("英 " + word.getPhonetic_uk());
            translationText.setText(word.getTranslate());
            favoriteIcon.setSelected(word.isAddedNewWord());

            // example sentences
            List<SentenceResult> sentences = word.getSentenceResults();
            // Missing or empty sentences hide both header and section. Otherwise slots are made
            // visible up to the list size (at most three), and the rest keep their layout visibility.
            if (sentences == null || sentences.isEmpty()) {
                sentenceSection.setVisibility(View.GONE);
                sentenceHeader.setVisibility(View.GONE);
            } else {
                // Stops at the shorter of the list and the three slots; with five sentences only
                // slots 0 to 2 are filled, and with two sentences slots 0 and 1 are shown while
                // slot 2 keeps its layout visibility.
                for (int i = 0; i < sentences.size() && i < sentenceItems.length; i++) {
                    sentenceItems[i].setVisibility(View.VISIBLE);
                    final SentenceResult sentenceResult = sentences.get(i);
                    // The accent color, the sentence's English and the word's spelling go to
                    // HighlightUtils.highlight, and its result is shown.
                    sentenceEnglish[i].setText(HighlightUtils.highlight(
                            ContextCompat.getColor(this, R.color.colorAccent),
                            sentenceResult.getEnglish(), word.getWord()));
                    sentenceChinese[i].setText(sentenceResult.getChinese());
                    // The loop index is copied to a final local because the anonymous click
                    // listener can only capture final values; sentenceResult is final for the same
                    // reason.
                    final int index = i;
                    sentenceAudios[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.track(666030);
                            // The accent preference is read at tap time, so a later change in
                            // settings affects the next tap without rebinding.
                            if (AppPrefs.isUsPronunciation(WordDetailActivity.this)) {
                                sentenceAudios[index].play(sentenceResult.getUs_audio());
                            } else {
                                sentenceAudios[index].play(sentenceResult.getUk_audio());
                            }
                        }
                    });
                    sentenceEnglish[i].setOnWordClickListener(this);
                }
            }

            // phrases
            List<Sentence> phrases = word.getPhrase();
            if (phrases == null || phrases.isEmpty()) {
                phraseHeader.setVisibility(View.GONE);
                phraseSection.setVisibility(View.GONE);
            } else {
                // Only the section is set visible; the phrase header keeps its layout visibility.
                phraseSection.setVisibility(View.VISIBLE);
                // Phrases have no cap: one inflated row per phrase is appended to whatever the
                // container already holds.
                for (Sentence sentence : phrases) {
                    View view = LayoutInflater.from(this).inflate(R.layout.layout_phrase_item, null);
                    WordTextView phrase = (WordTextView) view.findViewById(R.id.text_phrase_content);
                    TextView phraseMeaning = (TextView) view.findViewById(R.id.text_phrase_meaning);
                    phrase.setText(sentence.getEnglish());
                    phraseMeaning.setText(sentence.getChinese());

                    phrase.setOnWordClickListener(this);
                    phraseContainer.addView(view);
                }
            }

            // play audio if setting is on
            if (AppPrefs.isAutoPlayAudio(this)) {
                if (AppPrefs.isUsPronunciation(this)) {
                    usAudioButton.play(currentWord.getUs_audio());
                } else {
                    ukAudioButton.play(currentWord.getUk_audio());
                }
            }

            // related programs
            List<ProgramInfo> programs = data.getProgList();
            if (programs == null || programs.isEmpty()) {
                programHeader.setVisibility(View.GONE);
                programSection.setVisibility(View.GONE);
            } else {
                // Same three-slot cap as the sentences; extra programs are ignored.
                for (int i = 0; i < programs.size() && i < programItems.length; i++) {
                    final ProgramInfo program = programs.get(i);
                    final Subtitles subtitle = program.getSubtitles();
                    programItems[i].setVisibility(View.VISIBLE);
                    // Without subtitles, the slot's English and Chinese views keep their layout
                    // text, and the click still opens the program, just without "videoSt".
                    if (subtitle != null) {
                        programEnglish[i].setText(HighlightUtils.highlight(
                                ContextCompat.getColor(this, R.color.colorAccent),
                                subtitle.getEn(), word.getWord()));
                        programChinese[i].setText(subtitle.getCn());
                    }
                    programTitles[i].setText(program.getTitle());
                    ImageLoader.load(programCovers[i], program.getCover());
                    // The captured program and subtitle are the ones for this slot, so each row
                    // opens its own program.
                    programItems[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.track(666028, "programId", program.getId());
                            Intent intent = new Intent(WordDetailActivity.this, VideoEnglishActivity.class);
                            intent.putExtra("programId", program.getId());
                            if (subtitle != null) {
                                intent.putExtra("videoSt", subtitle.getSt());
                            }
                            startActivity(intent);
                        }
                    });
                    programEnglish[i].setOnWordClickListener(this);
                }
            }
        }
    }

    @Override
    public void onWordClick(WordTextView view, String word) {
        EventTracker.track(666031);
        lookupWord(view, word);
    }
}
