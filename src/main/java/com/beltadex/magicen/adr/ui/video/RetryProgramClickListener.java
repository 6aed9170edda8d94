/*
 * On click, fetches program info again for the callback's program id through its activity, which
 * disposes any request still pending.
 */
package com.beltadex.magicen.adr.ui.video;

import android.view.View;

class RetryProgramClickListener implements View.OnClickListener {
    final ProgramLoadCallback callback;

    RetryProgramClickListener(ProgramLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.fetchProgramInfo(callback.programId);
    }
}
