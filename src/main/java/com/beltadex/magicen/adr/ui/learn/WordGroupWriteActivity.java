/*
 * Runs a spelling drill over a list of words passed in the launching intent, one page per word in
 * a swipeable banner. Each page has an answer field; the check button compares it with the page's
 * word, colours it green or red, and records per word a mistake count and whether the latest
 * correct answer came with no wrong try and no audio hint on that page. A second check press on a
 * correct answer moves on: first through the pages in order, then back to the first word still
 * marked false, and finally to a summary list sorted by mistakes. Page changes reset the
 * per-attempt flags. A handler hides the phonetic line five seconds after the last tap on the
 * sound button.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.utils.AudioPlayer;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.model.WordItemResult;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.base.UiHandler;
import com.beltadex.magicen.adr.ui.learn.adapter.WordWriteStateAdapter;
import com.beltadex.magicen.adr.widgets.ConfirmDialog;
import com.beltadex.magicen.adr.widgets.banner.BannerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Spelling check for a group of words
 */
public class WordGroupWriteActivity extends BaseActivity implements View.OnClickListener, UiHandler.MessageCallback {

    /**
     * Code that the sound button posts through the handler with a 5-second delay, so that
     * handleMessage hides the phonetic line.
     */
    private static final int MSG_HIDE_VOICE = 2184;
    /**
     * Page order, read from the intent's "wordItemList" extra; it must hold at least one item,
     * since initViews reads the first item directly.
     */
    private List<WordItemResult> wordItems;
    private LayoutInflater inflater;
    private TextView phoneticText;
    private TextView progressText;
    private BannerView bannerView;
    /**
     * Read once at start; picks US or UK phonetics and audio for every word.
     */
    private boolean useUsAccent;
    /**
     * Set after every check press. It is cleared by a page change, by the next keystroke in the
     * watcher, or by the delete key. While it is set, a correct check press advances instead of
     * only marking.
     */
    private boolean answered;
    /**
     * Set by the sound button; a correct answer given while it is set is stored as false.
     */
    private boolean listening;
    /**
     * Set by a wrong check press; like listening, it turns a later correct answer on the same page
     * into false.
     */
    private boolean hadMistake;
    /**
     * Index of the shown page, starting at 0 and updated only in onPageSelected.
     */
    private int position;
    /**
     * Built with this activity as its callback, so delayed messages arrive at handleMessage.
     */
    private UiHandler handler = new UiHandler(this);

    /**
     * Holds each distinct word from the start, with a count of 0, in list order. Its size is the
     * total shown in the progress text, and its entries feed the summary. Duplicate words share
     * one entry.
     */
    Map<String, Integer> mistakeCounts = new LinkedHashMap<>();
    /**
     * Holds only words checked at least once; true means the latest correct answer came with no
     * mistake and no audio hint on that attempt.
     */
    Map<String, Boolean> correctStates = new LinkedHashMap<>();
    /**
     * Maps each page index to its answer field, filled as pages are bound; other methods use it to
     * reach the current page's input.
     */
    public HashMap<Integer, EditText> answerInputs = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_group_write;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        setStatusBarTranslucent(false);
        useUsAccent = AppPrefs.isUsPronunciation(this);
        inflater = LayoutInflater.from(this);
        wordItems = (List<WordItemResult>) getIntent().getSerializableExtra("wordItemList");
        phoneticText = (TextView) findViewById(R.id.text_phonetic);
        progressText = (TextView) findViewById(R.id.text_progress);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_sound).setOnClickListener(this);
        findViewById(R.id.text_answer).setOnClickListener(this);
        findViewById(R.id.txt_giveup).setOnClickListener(this);
        findViewById(R.id.txt_share).setOnClickListener(this);

        for (WordItemResult word : wordItems) {
            mistakeCounts.put(word.getWord(), 0);
        }
        bannerView = (BannerView) findViewById(R.id.bannerView);
        // The page listener is added below and reacts to page changes, so the first word's
        // phonetic text is set here directly.
        phoneticText.setText(useUsAccent ? wordItems.get(0).getPhonetic_us() : wordItems.get(0).getPhonetic_uk());
        bannerView.setPages(new BannerView.ViewBinder<WordItemResult>() {
            @Override
            public View createView(Context context, int position) {
                return inflater.inflate(R.layout.item_background_view, null);
            }

            @Override
            public void bindView(Context context, View view, final int position, WordItemResult item) {
                final EditText answerInput = (EditText) view.findViewById(R.id.edit_answer);
                final TextView wordText = (TextView) view.findViewById(R.id.word);
                final TextView translateText = (TextView) view.findViewById(R.id.translate);
                wordText.setText(item.getWord());
                translateText.setText(item.getTranslate());
                if (answerInputs != null) {
                    answerInputs.put(position, answerInput);
                }
                answerInput.addTextChangedListener(new TextWatcher() {
                    private String previousText;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        previousText = s.toString();
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The first keystroke hides the word revealed by a wrong answer.
                        if (wordText.getVisibility() == View.VISIBLE) {
                            wordText.setVisibility(View.INVISIBLE);
                        }
                        if (answered) {
                            // After an answer, the next keystroke starts a new attempt: the old
                            // text is stripped so only the new input remains, e.g. "apple" plus a
                            // typed "x" leaves "x"; it is stripped once, so "a" plus "a" keeps "a".
                            // answered is cleared before setText because setText fires this
                            // watcher again, and the second pass must not strip a second time.
                            String newText = s.toString().replaceFirst(Pattern.quote(previousText), "");
                            answered = false;
                            answerInput.setTextColor(Color.BLACK);
                            answerInput.setText(newText);
                            answerInput.setSelection(newText.length());
                        }
                    }
                });
                answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only a key-down event triggers the check press. An editor action that
                        // comes with no key event, or with a key-up, returns false and gets
                        // default handling.
                        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                            findViewById(R.id.text_answer).performClick();
                            return true;
                        }
                        return false;
                    }
                });
                answerInput.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Delete after a check clears the whole answer at once and brings back the
                        // translation. setText also runs the text watcher above, which hides the
                        // revealed word. Returning false lets the key event go on to the field.
                        if (keyCode == KeyEvent.KEYCODE_DEL && answered) {
                            answerInput.setTextColor(Color.BLACK);
                            answerInput.setText("");
                            translateText.setVisibility(View.VISIBLE);
                            answered = false;
                        }
                        return false;
                    }
                });
            }
        }, wordItems);
        bannerView.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Stores the new index in the activity's field, which the parameter of the same
                // name shadows here.
                WordGroupWriteActivity.this.position = position;
                WordItemResult currentItem = wordItems.get(position);
                // Each page visit starts a fresh attempt, so hints or mistakes on the previous
                // page do not carry over.
                answered = false;
                hadMistake = false;
                listening = false;
                if (phoneticText.getVisibility() == View.VISIBLE) {
                    phoneticText.setVisibility(View.GONE);
                }
                phoneticText.setText(useUsAccent ? currentItem.getPhonetic_us() : currentItem.getPhonetic_uk());
                if (AppPrefs.isAutoPlayAudio(WordGroupWriteActivity.this)) {
                    if (useUsAccent) {
                        AudioPlayer.getInstance().play(currentItem.getUs_audio());
                    } else {
                        AudioPlayer.getInstance().play(currentItem.getUk_audio());
                    }
                }

                // Pages whose word is already true keep their green answer. Any other page,
                // including words never checked, is reset to an empty black field, with the
                // translation shown and the word hidden. containsKey is tested first, so get is
                // never unboxed from a missing entry.
                if (!correctStates.containsKey(currentItem.getWord()) || !correctStates.get(currentItem.getWord())) {
                    View view = bannerView.getPageView(WordGroupWriteActivity.this.position);
                    EditText editText = answerInputs.get(WordGroupWriteActivity.this.position);
                    final TextView wordText = (TextView) view.findViewById(R.id.word);
                    final TextView translateText = (TextView) view.findViewById(R.id.translate);
                    editText.setText("");
                    editText.setTextColor(Color.BLACK);
                    wordText.setVisibility(View.GONE);
                    translateText.setVisibility(View.VISIBLE);
                }
            }
        });
        //play audio
        if (AppPrefs.isAutoPlayAudio(this)) {
            // As with the phonetic text, the first word's audio is started here rather than by the
            // page listener.
            WordItemResult currentItem = wordItems.get(0);
            String audioUrl = useUsAccent ? currentItem.getUs_audio() : currentItem.getUk_audio();
            AudioPlayer.getInstance().play(audioUrl);
        }
        // Progress starts at zero correct out of the number of distinct words, e.g. "0/5" for five
        // words.
        progressText.setText("0/" + mistakeCounts.size());
    }

    /**
     * Ends the drill: hides the keyboard, swaps the title and bottom bars for the summary panel,
     * and lists every word with its mistake count. It is reached only when every word has a result
     * and all results are true.
     */
    private void showSummary() {
        EventTracker.track(666063);
        // The current page's answer field supplies the window token the keyboard is hidden from.
        EditText editText = answerInputs.get(position);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        findViewById(R.id.layout_title).setVisibility(View.GONE);
        findViewById(R.id.layout_bottom).setVisibility(View.GONE);
        findViewById(R.id.layout_summary).setVisibility(View.VISIBLE);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Sorting a copy of the entries leaves mistakeCounts itself in list order.
        List<Map.Entry<String, Integer>> list = new ArrayList<>(mistakeCounts.entrySet());
        //先按出错次数排序
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
                // rhs is compared with lhs, so the order is descending. Collections.sort is
                // stable, so ties keep list order. Example: apple=0, pear=2, plum=1 sorts to pear,
                // plum, apple.
                return (rhs.getValue()).compareTo(lhs.getValue());
            }
        });
        WordWriteStateAdapter adapter = new WordWriteStateAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setData(list);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back: {
                finish();
                break;
            }
            case R.id.text_answer: {
                EventTracker.track(666062);
                View pageView = bannerView.getPageView(position);
                EditText answerInput = answerInputs.get(position);
                TextView wordText = (TextView) pageView.findViewById(R.id.word);
                TextView translateText = (TextView) pageView.findViewById(R.id.translate);
                WordItemResult currentItem = wordItems.get(position);
                // Surrounding spaces are trimmed and case is ignored, so " Apple " matches
                // "apple".
                String userInput = answerInput.getText().toString().trim();
                if (currentItem.getWord().equalsIgnoreCase(userInput)) {
                    answerInput.setTextColor(ContextCompat.getColor(this, R.color.color_green));
                    // A correct answer counts only when this attempt had no wrong press and no
                    // audio hint on the page.
                    if (listening || hadMistake) {
                        correctStates.put(currentItem.getWord(), false);
                    } else {
                        correctStates.put(currentItem.getWord(), true);
                    }
                    //show progress
                    int correctCount = 0;
                    // Progress counts only true entries. Example: with three words, apple true,
                    // pear false and plum unchecked give "1/3".
                    for (Boolean correct : correctStates.values()) {
                        if (correct) {
                            correctCount++;
                        }
                    }
                    progressText.setText(correctCount + "/" + mistakeCounts.size());
                    //goto next
                    if (answered) {
                        // Advancing needs a second press. The first correct press sets answered,
                        // and the next press lands here, since any typing in between clears the
                        // flag.
                        int pendingIndex = -1;
                        // Once every word has a result, go back to the first page whose word is
                        // still marked false. If no word is false, show the summary.
                        if (correctStates.size() == mistakeCounts.size()) {
                            //try next miss
                            for (int i = 0; i < wordItems.size(); i++) {
                                if (!correctStates.get(wordItems.get(i).getWord())) {
                                    pendingIndex = i;
                                    break;
                                }
                            }
                            if (pendingIndex < 0) {
                                showSummary();
                            } else {
                                // A new try, also when the missed word is this page's own.
                                hadMistake = false;
                                listening = false;
                                bannerView.setCurrentPage(pendingIndex);
                            }
                        } else {
                            // Until every word has a result, pages are taken in order.
                            bannerView.setCurrentPage(position + 1);
                        }
                    }
                } else {
                    // A wrong press marks the word false, reveals the correct spelling in place of
                    // the translation, and adds one to its mistake count.
                    correctStates.put(currentItem.getWord(), false);
                    hadMistake = true;
                    answerInput.setTextColor(ContextCompat.getColor(this, R.color.color_red));
                    wordText.setVisibility(View.VISIBLE);
                    translateText.setVisibility(View.GONE);
                    // Every word was put into mistakeCounts at start, so this unboxing finds a
                    // value.
                    int count = mistakeCounts.get(currentItem.getWord());
                    count++;
                    mistakeCounts.put(currentItem.getWord(), count);
                }
                // Set on both outcomes, so the next keystroke starts a new attempt and the next
                // correct press advances.
                answered = true;
                break;
            }
            case R.id.txt_giveup: {
                // Leaving happens only after the user confirms; no cancel action is set.
                ConfirmDialog confirmDialog = new ConfirmDialog(this, "确定放弃拼写检查？");
                confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog) {
                        WordGroupWriteActivity.this.finish();
                    }
                });
                confirmDialog.setTitle("提示");
                confirmDialog.setOnCancelListener((ConfirmDialog.OnCancelListener) null);
                confirmDialog.show();
                break;
            }
            case R.id.img_sound: {
                EventTracker.track(666061);
                // Marks this attempt as helped, so a correct answer will be stored as false.
                listening = true;
                WordItemResult currentItem = wordItems.get(position);
                if (phoneticText.getVisibility() != View.VISIBLE) {
                    phoneticText.setVisibility(View.VISIBLE);
                }
                String audioUrl = useUsAccent ? currentItem.getUs_audio() : currentItem.getUk_audio();
                AudioPlayer.getInstance().play(audioUrl);
                //auto hide phonetic
                handler.removeCallbacksAndMessages(null);
                // Removing all pending messages first restarts the 5-second timer on each tap, so
                // the phonetic line stays for five seconds after the last tap.
                handler.sendEmptyMessageDelayed(MSG_HIDE_VOICE, 5000);
                break;
            }
            case R.id.txt_share: {
                EventTracker.track(666109);
                startActivity(new Intent(this, ShareViewLearnActivity.class));
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending hide message so handleMessage does not run after the activity is
        // destroyed, and stops any playing audio.
        handler.removeCallbacksAndMessages(null);
        AudioPlayer.getInstance().stop();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HIDE_VOICE: {
                // Only the delayed hide code is handled; it hides the phonetic line if it is still
                // shown.
                if (phoneticText.getVisibility() == View.VISIBLE) {
                    phoneticText.setVisibility(View.GONE);
                }
                break;
            }
        }
    }
}
