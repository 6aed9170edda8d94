/*
 * Checks two helpers with Robolectric. SubtitleUtil reads an SRT file into numbered Subtitles with
 * times in milliseconds, and finds the line showing at a given time. PermissionUtil asks for
 * Android permissions through a FragmentActivity and gives one grant-or-deny answer to a
 * PermissionCallback. The permission test plays the system's answer by hand through the answer
 * helper, which hands the activity the last request Robolectric recorded.
 */
package com.beltadex.magicen.adr.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.beltadex.magicen.adr.model.Subtitles;
import com.beltadex.magicen.adr.permission.PermissionCallback;
import com.beltadex.magicen.adr.permission.PermissionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void srtIsParsedNumberedFromOneAndLookedUpByPosition() throws Exception {
        File srt = File.createTempFile("sub", ".srt");
        // The file opens with a UTF-8 byte-order mark before the first index. The middle block has
        // no time line, so the parser has to skip it, and the last block carries the index 3.
        Files.write(srt.toPath(), ("\uFEFF1\n00:00:01,000 --> 00:00:02,500\nHello there\n你好\n\n"
                + "7\nno time line here\nbroken\n\n"
                + "3\n00:01:02,250 --> 01:00:03,000\nGood night\n晚安\n").getBytes(StandardCharsets.UTF_8));
        List<Subtitles> lines = SubtitleUtil.parseSubtitles(srt.getPath());
        assertEquals(2, lines.size());
        // Numbers follow position among the kept blocks, not the file's own index, so the block
        // marked 3 becomes sid 2.
        assertEquals(1, lines.get(0).getSid());
        assertEquals(2, lines.get(1).getSid());
        assertEquals(1000, lines.get(0).getSt());
        assertEquals(2500, lines.get(0).getEt());
        assertEquals("Hello there", lines.get(0).getEn());
        assertEquals("你好", lines.get(0).getCn());
        // Times are in ms: 00:01:02,250 is 62 × 1000 + 250 = 62250, and 01:00:03,000 is 3600000 +
        // 3000 = 3603000.
        assertEquals(62250, lines.get(1).getSt());
        assertEquals(3603000, lines.get(1).getEt());
        // A freshly parsed line has no score yet, which shows as -1.
        assertEquals(-1, lines.get(0).getScore());

        // The end time counts as inside the line: 2500 is the first line's end and still finds it,
        // while 3000 falls in the gap before 62250 and finds nothing. A null list gives null, and
        // a missing file gives an empty list rather than an exception.
        assertEquals(lines.get(0), SubtitleUtil.findSubtitleAt(lines, 2500));
        assertNull(SubtitleUtil.findSubtitleAt(lines, 3000));
        assertNull(SubtitleUtil.findSubtitleAt(null, 1000));
        assertEquals(0, SubtitleUtil.parseSubtitles("/no/such/file.srt").size());
    }

    @Test
    public void permissionAnswersReachTheCallbackThroughTheActivity() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> answers = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onGranted() {
                answers.add("granted");
            }

            @Override
            public void onDenied() {
                answers.add("denied");
            }
        };
        // Granted already: answered at once, nothing asked.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // onGranted runs inside request itself, since the assert follows with no looper idle.
        PermissionUtil.request(activity, new String[]{Manifest.permission.RECORD_AUDIO}, callback);
        assertEquals(List.of("granted"), answers);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Asked: only the missing ones; the user denies one; the activity's result reaches the callback.
        String[] calendar = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR};
        PermissionUtil.request(activity, calendar, callback);
        // Nothing is answered before the system's result arrives, so the count stays at the first
        // answer.
        assertEquals(1, answers.size());
        // One denial among the results is enough for onDenied, and onGranted is not called as
        // well.
        answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals(List.of("granted", "denied"), answers);
        // Once answered, the fragment the helper used, looked up by its tag, is no longer in the
        // activity.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("PermissionUtil"));

        // Asked (from a fresh screen: a direct onRequestPermissionsResult leaves the old one's
        // request pending) and all allowed.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PermissionUtil.request(activity, calendar, callback);
        answer(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("granted", "denied", "granted"), answers);
    }

    /** The system's answer to the last request, delivered to the activity as Android does. */
    private static void answer(FragmentActivity activity, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Passing back the code Robolectric recorded lets FragmentActivity route the result to the
        // fragment that made the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Runs whatever the result handling posted to the main looper, so it is done before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
