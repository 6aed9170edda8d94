/*
 * Shows one notice text in a dialog that cannot be cancelled, closed by touching outside or closed
 * with the back key; only its confirm view closes it. The notice id and text travel in the
 * fragment arguments set by newInstance and are read back in onCreate, so a fragment made another
 * way has no arguments to read. Confirming marks the id as read in AppPrefs and then dismisses.
 */
package com.beltadex.magicen.adr.widgets;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.prefs.AppPrefs;

public class NoticeDialog extends DialogFragment {

    private String noticeId;
    private String noticeDesc;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, 2131755529);

        // Both values come from the arguments bundle, so onCreate reads them the same way after
        // the system recreates the fragment.
        noticeId = getArguments().getString("noticeId");
        noticeDesc = getArguments().getString("noticeDesc");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(2131492937, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //点击返回键不消失
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        view.findViewById(2131296740).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice is marked read before the dialog closes.
                AppPrefs.setNoticeRead(getContext(), noticeId);
                dismiss();
            }
        });
        TextView descView = (TextView) view.findViewById(2131297035);

        descView.setText(noticeDesc);
    }

    /**
     * Factory that stores both values as arguments; use it instead of the constructor so onCreate
     * finds them.
     */
    public static NoticeDialog newInstance(String noticeId, String noticeDesc) {

        NoticeDialog dialog = new NoticeDialog();
        Bundle bundle = new Bundle();
        bundle.putString("noticeId", noticeId);
        bundle.putString("noticeDesc", noticeDesc);
        dialog.setArguments(bundle);
        return dialog;
    }
}
