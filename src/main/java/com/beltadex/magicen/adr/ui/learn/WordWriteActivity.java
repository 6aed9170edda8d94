/*
 * Runs a spelling drill for one word passed in through the intent. The user types the word and
 * confirms, and the input turns one color on a match and another on a miss, with the correct word
 * revealed below. After a confirm, pendingClear makes the next edit start fresh: typing keeps only
 * the new characters, and delete empties the field. The help button shows the phonetic hint and
 * replays the audio, and a delayed handler message hides the hint five seconds later. The
 * text-watcher callbacks share previousText, which beforeTextChanged fills before afterTextChanged
 * reads it.
 */
package com.beltadex.magicen.adr.ui.learn;

import android.graphics.Color;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.utils.AudioPlayer;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.ui.base.BaseActivity;
import com.beltadex.magicen.adr.ui.base.UiHandler;

import java.util.regex.Pattern;

public class WordWriteActivity extends BaseActivity implements View.OnClickListener,
        TextWatcher, TextView.OnEditorActionListener, UiHandler.MessageCallback {

    /**
     * errorView holds the correct word from the start and is made visible only after a wrong
     * answer.
     */
    private TextView errorView, hintView;
    private EditText inputView;
    private String word, phonetic, audioUrl;
    /**
     * Set by every confirm, right or wrong, and cleared by the first edit or delete key that
     * follows.
     */
    private boolean pendingClear;
    /**
     * Text as it stood just before the current edit, kept so the stripping step below has the old
     * text to remove.
     */
    private String previousText;

    private UiHandler handler = new UiHandler(this);

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit hides the revealed answer; INVISIBLE keeps its space in the layout.
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.INVISIBLE);
        }

        //确认后再次输入时，只保留新输入的内容
        if (pendingClear) {
            // The first edit after a confirm keeps only the new characters by stripping the
            // pre-edit text once, e.g. "aple" plus a typed "x" gives "aplex", which becomes "x",
            // and "a" plus "a" keeps "a". An edit that removes characters leaves no match, so the
            // text is kept as is.
            String inputed = s.toString().replaceFirst(Pattern.quote(previousText), "");
            // Cleared before setText because setText runs this watcher again, and with the flag
            // still set the nested call would strip the text a second time.
            pendingClear = false;
            inputView.setTextColor(Color.BLACK);
            inputView.setText(inputed);
            // After setText the cursor is moved to the end of the kept characters.
            inputView.setSelection(inputed.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_word_write;
    }

    @Override
    protected void initViews() {
        word = getIntent().getStringExtra("word");
        phonetic = getIntent().getStringExtra("wordPhonetic");
        audioUrl = getIntent().getStringExtra("wordAudio");

        inputView = (EditText) findViewById(R.id.input_view);
        errorView = (TextView) findViewById(R.id.error_view);
        hintView = (TextView) findViewById(R.id.hint_view);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);

        inputView.addTextChangedListener(this);
        inputView.setOnEditorActionListener(this);

        errorView.setText(word);
        hintView.setText(phonetic);
        if (AppPrefs.isAutoPlayAudio(this)) {
            AudioPlayer.getInstance().play(audioUrl);
        }
        inputView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // While an answer is still shown, delete empties the whole field instead of
                // removing one character. Returning false lets the key event go on to its normal
                // handling.
                if (keyCode == KeyEvent.KEYCODE_DEL && pendingClear) {
                    //用户按下的是删除键
                    inputView.setTextColor(Color.BLACK);
                    inputView.setText("");
                    pendingClear = false;
                }
                return false;
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.help:
                EventTracker.track(666054);
                if (hintView.getVisibility() != View.VISIBLE) {
                    hintView.setVisibility(View.VISIBLE);
                }
                AudioPlayer.getInstance().play(audioUrl);
                //5秒后隐藏提示
                handler.removeCallbacksAndMessages(null);
                // 2184 is the message id that handleMessage matches to hide the hint.
                handler.sendEmptyMessageDelayed(2184, 5000);
                break;
            case R.id.confirm:
                EventTracker.track(666055);
                pendingClear = true;
                // The input is trimmed and compared ignoring case, so " Apple " matches "apple".
                String value = inputView.getText().toString().trim();
                if (word.equalsIgnoreCase(value)) {
                    inputView.setTextColor(ContextCompat.getColor(this, R.color.color_20c2a9));
                } else {
                    inputView.setTextColor(ContextCompat.getColor(this, R.color.color_ed706));
                    errorView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending hide so that handleMessage does not run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only a key-down event confirms. When the action comes with no event, false is returned
        // and the editor keeps its default handling.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            findViewById(R.id.confirm).performClick();
            return true;
        }
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 2184:
                if (hintView.getVisibility() == View.VISIBLE) {
                    hintView.setVisibility(View.GONE);
                }
                break;
            default:
                break;

        }
    }
}
