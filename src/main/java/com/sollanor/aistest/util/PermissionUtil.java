/*
 * Checks and requests permission groups through EasyPermissions. Every request uses code 102 and
 * the shared rationale string, so a caller's onRequestPermissionsResult sees 102 whichever group,
 * per or perLocation, was asked for.
 */
package com.sollanor.aistest.util;

import android.Manifest;
import android.app.Activity;

import com.sollanor.aistest.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 权限检查与申请
 */
public class PermissionUtil {

    /**
     * The code SplashActivity's @AfterPermissionGranted waits for.
     */
    public static final int REQUEST_PERM = 102;

    //存储、电话权限
    public static final String[] per = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    //定位权限
    public static final String[] perLocation = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * True only when every permission in perms is already granted.
     */
    public static boolean checkPermission(Activity activity, String[] perms) {
        return EasyPermissions.hasPermissions(activity, perms);
    }

    public static void requestPermission(Activity activity, String[] perms) {
        EasyPermissions.requestPermissions(activity, activity.getString(R.string.rationale_permission),
                REQUEST_PERM, perms);
    }
}
