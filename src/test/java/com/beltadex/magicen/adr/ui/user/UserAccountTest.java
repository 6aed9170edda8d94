/*
 * Exercises sign-in, account deletion and the VIP check through the real screens, with ServerRule
 * answering the network calls. signIn fills in the phone and code fields and taps login. When a
 * login is expected, the tests then wait with ServerRule.idleUntil, because the request completes
 * asynchronously. UserSession is the state every test reads: the logged-in flag, the stored
 * UserInfo, and the VIP answer derived from that user's expiry time.
 */
package com.beltadex.magicen.adr.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.beltadex.magicen.adr.R;
import com.beltadex.magicen.adr.manager.UserSession;
import com.beltadex.magicen.adr.model.UserInfo;
import com.beltadex.magicen.adr.testutil.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and account deletion through the screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Returns without waiting. A caller that expects a login must idle until UserSession reports
     * it, while refused input shows its toast straight away, which emptyFieldsAreRefused relies
     * on.
     */
    private UserLoginActivity signIn(String phone, String code) {
        UserLoginActivity activity = Robolectric.setupActivity(UserLoginActivity.class);
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_code)).setText(code);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void signInSavesTheUserAndCloses() {
        UserLoginActivity activity = signIn("13900000000", "1234");
        ServerRule.idleUntil(UserSession::isLoggedIn);
        UserInfo user = UserSession.getUserInfo();
        assertEquals("13900000000", user.getPhone());
        // The nickname is not typed on the form; it comes from the server's user data.
        assertEquals("英语学习者", user.getNickName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAreRefused() {
        // A code made of one space is refused just like an empty one, and each refusal names the
        // missing field in its toast.
        UserLoginActivity activity = signIn("13900000000", " ");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        signIn("", "1234");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());
        // Neither refusal logs in or closes the screen.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void logOffDeletesTheAccountAndSignsOut() {
        signIn("13900000000", "1234");
        ServerRule.idleUntil(UserSession::isLoggedIn);
        Activity activity = Robolectric.setupActivity(LogOffAccountActivity.class);
        activity.findViewById(R.id.btn_log_off).performClick();
        // Log-off first asks for confirmation in a dialog, and only the dialog's confirm button
        // goes on to delete.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.confirm_ok).performClick();
        ServerRule.idleUntil(() -> !UserSession.isLoggedIn());
        // The delete must reach the server state, and the local UserInfo must be cleared as well.
        assertTrue(server.state().isAccountDeleted());
        assertNull(UserSession.getUserInfo());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vipWhileTheExpiryIsAhead() {
        signIn("13900000000", "1234");
        ServerRule.idleUntil(UserSession::isLoggedIn);
        UserInfo user = UserSession.getUserInfo();
        // isVip is judged against the current clock: an expiry 60000 ms ahead counts as VIP, one 1
        // ms in the past does not. The user is saved after each change so the session holds the
        // new expiry.
        user.setExpireAt(System.currentTimeMillis() + 60000);
        UserSession.saveUserInfo(user);
        assertTrue(UserSession.isVip());
        user.setExpireAt(System.currentTimeMillis() - 1);
        UserSession.saveUserInfo(user);
        assertFalse(UserSession.isVip());
    }
}
