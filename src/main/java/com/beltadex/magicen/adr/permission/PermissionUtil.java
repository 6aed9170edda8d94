/*
 * Asks for Android runtime permissions and reports one yes-or-no answer. request filters out the
 * permissions already granted; when none are left it answers synchronously. Otherwise it attaches
 * a RequestFragment, which asks in onStart and, when the system replies, removes itself and calls
 * the callback.
 */
package com.beltadex.magicen.adr.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: what is granted already answers at once; the rest is asked for through a
 * headless fragment that passes the answer to the callback.
 */
public class PermissionUtil {
    static final String TAG = "PermissionUtil";

    public static void request(Activity activity, String[] permissions, PermissionCallback callback) {
        // An empty permission array leaves missing empty, so onGranted runs at once.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        // The activity must be a FragmentActivity or the cast throws. Committing now attaches the
        // fragment before request returns, and allowing state loss lets this run even after the
        // activity has saved its state.
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        fragment.permissions = missing.toArray(new String[0]);
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG).commitNowAllowingStateLoss();
    }

    public static class RequestFragment extends Fragment {
        PermissionCallback callback;
        /**
         * These are plain fields, not fragment arguments. A fragment recreated by the system has
         * both null, so it asks nothing and reports nothing.
         */
        String[] permissions;

        @Override
        public void onStart() {
            super.onStart();
            if (permissions != null) {
                requestPermissions(permissions, 1);
                // Cleared after asking, so a later onStart, such as on return from the system
                // dialog, does not ask again.
                permissions = null;
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            // An empty results array, as when the request is interrupted, counts as denied.
            // Otherwise every entry must be granted: for example, [granted, denied] gives false.
            boolean granted = results.length > 0;
            for (int result : results) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            // The fragment removes itself before calling back, so a callback that calls request
            // again gets a fresh fragment.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                if (granted) {
                    callback.onGranted();
                } else {
                    callback.onDenied();
                }
            }
        }
    }
}
