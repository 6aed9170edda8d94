/*
 * Bottom sheet with one cancel view and four share targets. Each target tap first dismisses the
 * sheet and then, if a listener is set, reports a fixed integer type: 0, 1, 2 or 4; 3 is never
 * sent from here. The cancel view only dismisses.
 */
package com.beltadex.magicen.adr.widgets;

import android.view.View;

import com.beltadex.magicen.adr.ui.base.BaseBottomDialog;

/**
 * 分享弹窗
 */
public class ShareDialog extends BaseBottomDialog implements View.OnClickListener {

    /**
     * Optional; set through the chainable setShareListener, which returns this dialog.
     */
    private OnShareListener shareListener;

    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    @Override
    protected int getLayoutId() {
        return 2131492939;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(2131296371).setOnClickListener(this);
        view.findViewById(2131296380).setOnClickListener(this);
        view.findViewById(2131296381).setOnClickListener(this);
        view.findViewById(2131296375).setOnClickListener(this);
        view.findViewById(2131296377).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed do nothing; each view's type code is fixed here, so the handler of
        // onShareTypeSelected must use the same numbers.
        switch (v.getId()) {
            case 2131296371:
                dismiss();
                break;
            case 2131296380:
                dismiss();
                if (shareListener != null) {
                    shareListener.onShareTypeSelected(0);
                }
                break;
            case 2131296381:
                dismiss();
                if (shareListener != null) {
                    shareListener.onShareTypeSelected(1);
                }
                break;
            case 2131296375:
                dismiss();
                if (shareListener != null) {
                    shareListener.onShareTypeSelected(2);
                }
                break;
            case 2131296377:
                dismiss();
                if (shareListener != null) {
                    shareListener.onShareTypeSelected(4);
                }
                break;
        }
    }

    public ShareDialog setShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
        return this;
    }

    /**
     * 分享平台选中的回调事件
     */
    public interface OnShareListener {
        void onShareTypeSelected(int type);
    }


}
