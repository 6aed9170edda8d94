/*
 * Shows one subtitle as an English view with tappable words plus a Chinese text view, with setters
 * for colour, shadow and which languages are visible. Tapping a word records a tracking event and
 * asks the server for that word. A usable reply opens a translation bottom sheet in the host
 * activity and posts a WordTranslateEvent of true; closing the sheet clears the word selection and
 * posts false. Only one lookup is kept, since each new tap disposes the pending one. The view's
 * context must be a FragmentActivity, because the sheet is shown through its support fragment
 * manager.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiClient;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.utils.EventTracker;
import com.beltadex.magicen.adr.utils.ToastUtil;
import com.beltadex.magicen.adr.model.Messages;
import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.model.event.WordTranslateEvent;
import com.beltadex.magicen.adr.model.result.entity.Sentence;
import com.beltadex.magicen.adr.ui.base.BaseBottomDialog;
import com.beltadex.magicen.adr.ui.video.TranslateDialog;

import io.reactivex.disposables.Disposable;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SubtitleView extends LinearLayout {

    private WordTextView englishView;
    private TextView chineseView;
    /**
     * The current word lookup; replaced on each new tap.
     */
    private Disposable request;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubtitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated straight into this LinearLayout and attached, so the two child
        // views can be found right away.
        LayoutInflater.from(context).inflate(2131492980, this, true);
        englishView = (WordTextView) findViewById(2131297094);
        chineseView = (TextView) findViewById(2131297093);
    }

    public void applyShadow() {
        // Both lines get the same black shadow with a radius of 2 and an offset of 2 by 2.
        englishView.setShadowLayer(2, 2, 2, Color.parseColor("#FF000000"));
        chineseView.setShadowLayer(2, 2, 2, Color.parseColor("#FF000000"));
    }

    /**
     * Takes colour resource ids, not colour values, and resolves them through ContextCompat
     * against this view's context.
     */
    public void setTextColors(@ColorRes int englishColor, @ColorRes int chineseColor) {
        int eng = ContextCompat.getColor(getContext(), englishColor);
        int cn = ContextCompat.getColor(getContext(), chineseColor);
        englishView.setTextColor(eng);
        chineseView.setTextColor(cn);
    }

    // 2: 仅中文, 1: 仅英文, 0: 中英双语, 其他: 全部隐藏
    public void setVisibilityMode(int displayType) {
        if (displayType == 2) {
            chineseView.setVisibility(VISIBLE);
            englishView.setVisibility(GONE);
        } else if (displayType == 1) {
            chineseView.setVisibility(GONE);
            englishView.setVisibility(VISIBLE);
        } else if (displayType == 0) {
            chineseView.setVisibility(VISIBLE);
            englishView.setVisibility(VISIBLE);
        } else {
            chineseView.setVisibility(GONE);
            englishView.setVisibility(GONE);
        }
    }

    /**
     * Sets plain English text, whereas showSubtitle also passes sentence data to the English view;
     * both install a new word listener on each call.
     */
    public void setSubtitle(Subtitles subtitle) {
        englishView.setText(subtitle.getEn());
        chineseView.setText(subtitle.getCn());
        englishView.setOnWordClickListener(new WordTextView.OnWordClickListener() {
            @Override
            public void onWordClick(WordTextView view, String selectString) {
                EventTracker.track(666016);
                lookupWord(view, selectString);
            }
        });
    }

    public void showSubtitle(Subtitles subtitle, List<Sentence> sentences) {
        chineseView.setText(subtitle.getCn());
        englishView.setTextWithSentences(subtitle.getEn(), sentences);
        englishView.setOnWordClickListener(new WordTextView.OnWordClickListener() {
            @Override
            public void onWordClick(WordTextView view, String selectString) {
                EventTracker.track(666016);//查词次数
                lookupWord(view, selectString);
            }
        });
    }

    private void lookupWord(final WordTextView v, String originalWord) {
        // Only a still-active earlier lookup is disposed, so after a quick second tap only the
        // latest word's reply is handled.
        if (request != null && !request.isDisposed()) {
            request.dispose();
            request = null;
        }
        request = ApiClient.getWordInfo(originalWord, new ApiCallback<Messages.WORD_INFO>() {
            @Override
            public void onSuccess(Messages.WORD_INFO response) {
                if (response != null && response.data != null) {
                    // The cast requires the view's context to be a FragmentActivity.
                    FragmentManager fm = ((FragmentActivity) SubtitleView.this.getContext()).getSupportFragmentManager();
                    BaseBottomDialog dialog = TranslateDialog.newInstance(response.data);
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            v.clearSelection();
                            EventBus.getDefault().post(new WordTranslateEvent(false));
                        }
                    });
                    // True is posted before the sheet opens and false from its dismiss listener,
                    // so subscribers see one pair for each sheet shown.
                    EventBus.getDefault().post(new WordTranslateEvent(true));
                    dialog.showDialog(fm);
                } else {
                    // An empty reply is handled like an error: the selection is cleared and the
                    // same failure toast is shown.
                    v.clearSelection();
                    ToastUtil.show(SubtitleView.this.getContext(), 2131689703, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(ApiError error) {
                v.clearSelection();
                ToastUtil.show(SubtitleView.this.getContext(), 2131689703, Toast.LENGTH_SHORT);
            }
        });
    }
}
