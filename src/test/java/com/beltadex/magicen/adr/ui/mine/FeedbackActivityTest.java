package com.beltadex.magicen.adr.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.testutil.ServerRule;
import com.beltadex.magicen.adr.util.DeviceInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void submitWaitsForTextThenSendsTypeAndTextAndCloses() {
        FeedbackActivity activity = Robolectric.setupActivity(FeedbackActivity.class);
        View submit = activity.findViewById(R.id.tv_button_submit);
        EditText input = activity.findViewById(R.id.et_feedback_input);
        assertFalse(submit.isEnabled());
        input.setText("视频卡顿");
        assertTrue(submit.isEnabled());
        input.setText("");
        assertFalse(submit.isEnabled());

        input.setText("视频卡顿");
        activity.findViewById(R.id.rb_type_bug).performClick();
        submit.performClick();
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        ServerRule.idleUntil(() -> !server.state().getFeedback().isEmpty());
        assertEquals("【程序错误】视频卡顿 | " + DeviceInfo.getDeviceName() + " " + DeviceInfo.getOsVersion(),
                server.state().getFeedback().get(0));
    }
}
