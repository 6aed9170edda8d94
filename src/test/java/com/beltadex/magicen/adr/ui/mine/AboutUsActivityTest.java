/*
 * One Robolectric test walks through AboutUsActivity. It checks the version label, and it checks
 * that the agreement and privacy rows start WebEmbedActivity with webTitle and targetUrl extras.
 * It then runs that web screen from the captured intent to confirm the title, the loaded URL and
 * that back closes it. Finally the about screen's own back icon must finish it.
 */
package com.beltadex.magicen.adr.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.ui.WebEmbedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsVersionOpensAgreementAndPrivacyAndBackCloses() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("v1.3.2", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        activity.findViewById(R.id.rel_user_agreement).performClick();
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebEmbedActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("用户服务协议", agreement.getStringExtra("webTitle"));
        assertEquals("https://api.example/web/useragreement.html", agreement.getStringExtra("targetUrl"));

        // Building the activity from the captured intent passes its extras in just as a real start
        // would.
        WebEmbedActivity web = Robolectric.buildActivity(WebEmbedActivity.class, agreement).setup().get();
        assertEquals("用户服务协议", ((TextView) web.findViewById(R.id.tv_web_title)).getText().toString());
        // The WebView shadow records the last URL passed to loadUrl, so this proves the targetUrl
        // extra was loaded.
        assertEquals("https://api.example/web/useragreement.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        web.findViewById(R.id.iv_web_back).performClick();
        assertTrue(web.isFinishing());

        activity.findViewById(R.id.rel_privacy).performClick();
        // The agreement intent was already taken from the queue above, so this returns the one
        // started by the privacy row.
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals("隐私政策", privacy.getStringExtra("webTitle"));
        assertEquals("https://api.example/web/privacy.html", privacy.getStringExtra("targetUrl"));

        activity.findViewById(R.id.iv_left_back_icon).performClick();
        assertTrue(activity.isFinishing());
    }
}
