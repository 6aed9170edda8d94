/*
 * Drives the share-progress screen under Robolectric against the test server held by ServerRule.
 * The first test records two word statuses through the server's book/word/status call and puts the
 * app/config reply into AppConfigHolder before the activity starts. It then waits for the word
 * count, opens ShareDialog from the share button and checks the send intent wrapped in the
 * chooser. The second test starts with the server failing, waits for the retry label, clears the
 * failure, reloads with a tap and checks that the back button finishes the activity.
 */
package com.beltadex.magicen.adr.ui.learn;

import static com.beltadex.magicen.adr.testutil.ServerRule.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.AppConfigHolder;
import com.beltadex.magicen.adr.model.AppConfigInfo;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.widgets.ShareDialog;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sharing progress, started without extras from the drills. */
@RunWith(RobolectricTestRunner.class)
public class ShareViewLearnActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Reads a TextView's current text by id; the cast fails if the id names another kind of view.
     */
    private static String text(ShareViewLearnActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFiguresAndSharesThem() {
        server.server().call("book/word/status", "bookId", "b1", "status", 1, "wordId", "w1");
        server.server().call("book/word/status", "bookId", "b1", "status", 2, "wordId", "w2");
        AppConfigInfo config = new Gson().fromJson(server.server().call("app/config"), AppConfigInfo.class);
        // The holder is filled before the activity is built; the last assertion expects the shared
        // text to end with this config's share link.
        AppConfigHolder.getInstance().setAppConfig(config);
        ShareViewLearnActivity activity = Robolectric.buildActivity(ShareViewLearnActivity.class).setup().visible().get();
        idleUntil(() -> text(activity, R.id.share_words).equals("累计学习 2 个单词"));

        activity.findViewById(R.id.share_button).performClick();
        // Runs the pending dialog transaction at once, so the dialog is the first fragment listed.
        activity.getSupportFragmentManager().executePendingTransactions();
        ShareDialog dialog = (ShareDialog) activity.getSupportFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.share_wechat).performClick();
        // The WeChat option starts a chooser, and the real send intent is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("累计学习 2 个单词"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(text(activity, R.id.share_days)));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(config.getShareLink()));
    }

    @Test
    public void failedLoadShowsRetry() {
        server.server().setFailure(500);
        ShareViewLearnActivity activity = Robolectric.buildActivity(ShareViewLearnActivity.class).setup().get();
        // The retry label is the loading view's second child.
        TextView label = (TextView) ((ViewGroup) activity.findViewById(R.id.share_loading)).getChildAt(1);
        idleUntil(() -> label.getText().toString().equals("网络异常，点击重新加载"));
        // Failure 0 lets later calls succeed; with no statuses recorded, the reload shows 0 words.
        server.server().setFailure(0);
        activity.findViewById(R.id.share_loading).performClick();
        idleUntil(() -> text(activity, R.id.share_words).equals("累计学习 0 个单词"));
        activity.findViewById(R.id.share_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
