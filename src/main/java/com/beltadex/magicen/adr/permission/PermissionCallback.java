/*
 * Receives the single outcome of one PermissionUtil.request call.
 */
package com.beltadex.magicen.adr.permission;

public interface PermissionCallback {

    /** Every permission asked for is granted. */
    void onGranted();

    /** At least one was refused. */
    void onDenied();
}
