/*
 * Handles the program-info response for the video screen. A result with data is shown and bound on
 * the activity. A null result, null data or a failed request puts the loading view into its error
 * state, with a retry listener that fetches the same program again.
 */
package com.beltadex.magicen.adr.ui.video;

import com.beltadex.magicen.adr.network.ApiCallback;
import com.beltadex.magicen.adr.network.ApiError;
import com.beltadex.magicen.adr.model.Messages;

class ProgramLoadCallback implements ApiCallback<Messages.PROG_INFO_RESULT> {
    final VideoEnglishActivity activity;
    final String programId;

    ProgramLoadCallback(VideoEnglishActivity activity, String programId) {
        this.activity = activity;
        this.programId = programId;
    }

    @Override
    public void onSuccess(Messages.PROG_INFO_RESULT program) {
        if (program != null && program.data != null) {
            activity.loadingView.showContent();
            activity.bindProgramInfo(program.data);
        } else {
            activity.loadingView.showError(2131689602, new RetryLoadClickListener(this));
        }
    }

    @Override
    public void onError(ApiError error) {
        activity.loadingView.showError(2131689602, new RetryProgramClickListener(this));
    }
}
