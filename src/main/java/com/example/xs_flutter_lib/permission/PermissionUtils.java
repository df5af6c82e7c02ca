/*
 * The bridge's permission requests, over Blankj's PermissionUtils (com.blankj:utilcodex): the same
 * permission(...).callback(FullCallback).request() chain and isGranted. Blankj names the location
 * group "LOCATION", so Manifest.permission_group.LOCATION is passed on as that.
 */
package com.example.xs_flutter_lib.permission;

import android.Manifest;

import com.blankj.utilcode.constant.PermissionConstants;

public final class PermissionUtils {

    public interface FullCallback extends com.blankj.utilcode.util.PermissionUtils.FullCallback {
    }

    private final com.blankj.utilcode.util.PermissionUtils request;

    private PermissionUtils(com.blankj.utilcode.util.PermissionUtils request) {
        this.request = request;
    }

    public static PermissionUtils permission(String... permissions) {
        String[] names = permissions.clone();
        for (int i = 0; i < names.length; i++) {
            if (Manifest.permission_group.LOCATION.equals(names[i])) names[i] = PermissionConstants.LOCATION;
        }
        return new PermissionUtils(com.blankj.utilcode.util.PermissionUtils.permission(names));
    }

    public PermissionUtils callback(FullCallback callback) {
        request.callback(callback);
        return this;
    }

    public void request() {
        request.request();
    }

    public static boolean isGranted(String... permissions) {
        return com.blankj.utilcode.util.PermissionUtils.isGranted(permissions);
    }
}
