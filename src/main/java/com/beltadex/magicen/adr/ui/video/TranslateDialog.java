/*
 * Shows a word lookup in a bottom dialog. The WordInfo travels in the fragment arguments. When the
 * view is built, the accent preference decides which phonetic text and which audio URL to use.
 * Tapping the phonetic line plays that audio through the shared AudioPlayer.
 */
package com.beltadex.magicen.adr.ui.video;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.model.WordInfo;
import com.beltadex.magicen.adr.prefs.AppPrefs;
import com.beltadex.magicen.adr.ui.base.BaseBottomDialog;
import com.beltadex.magicen.adr.utils.AudioPlayer;

/** Bottom sheet with a looked-up word: the word, its phonetics in the preferred accent (a tap plays it) and its meaning. */
public class TranslateDialog extends BaseBottomDialog {

    /**
     * The word goes into arguments so it survives fragment recreation. initView reads it back
     * under the same key.
     */
    public static TranslateDialog newInstance(WordInfo wordInfo) {
        TranslateDialog dialog = new TranslateDialog();
        Bundle args = new Bundle();
        args.putSerializable("word_info", wordInfo);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_translate;
    }

    @Override
    protected void initView(View view) {
        WordInfo word = (WordInfo) getArguments().getSerializable("word_info");
        // The preference is read only when the view is built; a change made while the dialog is
        // open does not affect it.
        boolean us = AppPrefs.isUsPronunciation(getContext());
        final String audio = us ? word.getUs_audio() : word.getUk_audio();
        ((TextView) view.findViewById(R.id.translate_word)).setText(word.getWord());
        TextView phonetic = view.findViewById(R.id.translate_phonetic);
        // For example, US phonetics "ˈhɛloʊ" are shown as "美 /ˈhɛloʊ/  ▶", with the marker at the
        // end showing that the line can be tapped.
        phonetic.setText((us ? "美 /" + word.getPhonetic_us() : "英 /" + word.getPhonetic_uk()) + "/  ▶");
        phonetic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared player stops whatever it was playing before it starts this URL.
                AudioPlayer.getInstance().play(audio);
            }
        });
        ((TextView) view.findViewById(R.id.translate_meaning)).setText(word.getTranslate());
    }
}
