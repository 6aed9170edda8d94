/*
 * Bottom dialog for picking US or UK pronunciation. newInstance stores the current choice in the
 * arguments under "pronOnUS", onCreate reads it back, and initView marks the matching button as
 * selected. A tap on either button passes the choice to the listener, if one is set, and then
 * closes the dialog.
 */
package com.beltadex.magicen.adr.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.ui.base.BaseBottomDialog;

public class PronunciationDialog extends BaseBottomDialog implements View.OnClickListener {

	private PronunciationListener listener;
	private boolean               useUsPronunciation;

	public void setListener(PronunciationListener listener) {
		this.listener = listener;
	}

	@Override protected int getLayoutId() {
		return R.layout.dialog_pronunciation;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Taking the value from the arguments, not from a field set by the caller, keeps it when
		// the framework recreates the fragment.
		useUsPronunciation = args.getBoolean("pronOnUS");
	}

	public static PronunciationDialog newInstance(boolean useUs) {
		PronunciationDialog dialog = new PronunciationDialog();
		Bundle args = new Bundle();
		args.putBoolean("pronOnUS", useUs);
		dialog.setArguments(args);
		return dialog;
	}

	@Override protected void initView(View root) {
		View usButton = root.findViewById(R.id.usButton);
		View ukButton = root.findViewById(R.id.ukButton);
		usButton.setOnClickListener(this);
		ukButton.setOnClickListener(this);
		if (useUsPronunciation) {
			usButton.setSelected(true);
		} else {
			ukButton.setSelected(true);
		}
	}

	/**
	 * dismiss runs after any click routed here, even when no listener is set.
	 */
	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.usButton:
				if (listener != null) {
					listener.onSelected(true);
				}
				break;
			case R.id.ukButton:
				if (listener != null) {
					listener.onSelected(false);
				}
				break;
		}
		dismiss();
	}

	public interface PronunciationListener {

		/**
		 * true means US pronunciation, false means UK.
		 */
		void onSelected(boolean useUsPronunciation);
	}
}
