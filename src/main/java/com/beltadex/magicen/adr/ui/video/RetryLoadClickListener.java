/*
 * Retry action for the error view: a click asks the callback's activity to fetch the program
 * again, using the id the callback was built with.
 */
package com.beltadex.magicen.adr.ui.video;

import android.view.View;

class RetryLoadClickListener implements View.OnClickListener {
    final ProgramLoadCallback callback;

    RetryLoadClickListener(ProgramLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        callback.activity.fetchProgramInfo(callback.programId);
    }
}
