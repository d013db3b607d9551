/*
 * Issues runtime permission requests from the start-up screen for phone state, notifications and
 * location. Each check returns true only when it called requestPermissions, so the caller knows to
 * wait for the result under the matching request code. It returns false for a null activity, below
 * API 23 where permissions are granted at install time, or when DeviceUtility reports nothing
 * denied. The location check also requires DeviceUtility.needLocation().
 */
package com.ixvano.dmagazine.startup;

import android.os.Build;

import java.util.ArrayList;

import jp.ixrivo.app.common.util.BaseActivity;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DeviceUtility;

import timber.log.Timber;

/**
 * 権限管理クラス
 */

public class PermissionManager {

    /**
     * フォン権限が許可するか
     *
     * @param activity StartUpActivity
     * @return 権限申請するか
     */
    public static boolean checkPhoneStatePermission(final StartUpActivity activity) {
        Timber.d("start.");
        // 引数チェック
        if (activity == null) {
            Timber.d("activity is null.");
            return false;
        }

        // Runtime requests exist only from API 23 on; below that the method reports that no
        // request was made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 権限申請
            ArrayList<String> deniedPermissions = DeviceUtility.deniedPermissionList();
            if (!CollectionUtility.isEmpty(deniedPermissions)) {
                // Requests every denied permission at once under one code, so the outcome arrives
                // in a single result callback.
                activity.requestPermissions(deniedPermissions.toArray(new String[0]), BaseActivity.REQUEST_CODE_PHONE_STATE_PERMISSION);
                return true;
            }
        }
        return false;
    }

    /**
     * 通知権限が許可するか
     *
     * @param activity StartUpActivity
     * @return 権限申請するか
     */
    public static boolean checkNotificationPermission(final StartUpActivity activity) {
        Timber.d("start.");
        // 引数チェック
        if (activity == null) {
            Timber.d("activity is null.");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 権限申請
            ArrayList<String> deniedPermissions = DeviceUtility.deniedNotificationPermissionList();
            if (!CollectionUtility.isEmpty(deniedPermissions)) {
                // A separate request code lets the start-up screen tell this result apart from the
                // phone-state one.
                activity.requestPermissions(deniedPermissions.toArray(new String[0]), BaseActivity.REQUEST_CODE_NOTIFICATION_PERMISSION);
                return true;
            }
        }
        return false;
    }

    /**
     * 場所権限が許可するか
     *
     * @param activity StartUpActivity
     * @return 権限申請するか
     */
    public static boolean checkLocationPermission(final StartUpActivity activity) {
        Timber.d("start.");
        // 引数チェック
        if (activity == null) {
            Timber.d("activity is null.");
            return false;
        }

        // needLocation is checked first, so the denied location list is not read when location is
        // not needed.
        if (DeviceUtility.needLocation()
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 権限申請
            ArrayList<String> deniedPermissions = DeviceUtility.deniedLocationPermissionList();
            if (!CollectionUtility.isEmpty(deniedPermissions)) {
                activity.requestPermissions(deniedPermissions.toArray(new String[0]), BaseActivity.REQUEST_CODE_LOCATION_ON_NO_DIALOG);
                return true;
            }
        }
        return false;
    }
}
