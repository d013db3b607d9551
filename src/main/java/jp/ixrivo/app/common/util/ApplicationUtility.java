/*
 * Keeps the app version and application ID in a lazily created singleton, where startup code sets
 * them and other code reads them; each stays null until its setter runs. A separate static check
 * reports whether one fixed package is installed, asking PackageManager with the call form that
 * fits the running API level.
 */
package jp.ixrivo.app.common.util;

import android.content.pm.PackageManager;
import android.os.Build;

import timber.log.Timber;

public class ApplicationUtility {
    private static ApplicationUtility sInstance = null;

    private String mAppVersion;
    private String mApplicationId;

    private ApplicationUtility() {
    }

    /**
     * シングルトンインスタンスを返す。
     *
     * @return インスタンス
     */
    public synchronized static ApplicationUtility getInstance() {
        // Synchronized creation, so only one instance exists.
        if (sInstance == null) {
            sInstance = new ApplicationUtility();
        }
        return sInstance;
    }

    /**
     * アプリのバージョン番号を取得する.
     *
     * @return バージョン番号
     */
    public String getAppVersion() {
        return mAppVersion;
    }

    /**
     * アプリのバージョン番号を設定する.
     *
     * @param appVersion バージョン番号
     */
    public void setAppVersion(String appVersion) {
        Timber.d("%s", appVersion);
        mAppVersion = appVersion;
    }

    /**
     * アプリのアプリケーションIDを取得する.
     *
     * @return アプリケーションID
     */
    public String getApplicationId() {
        return mApplicationId;
    }

    /**
     * アプリのアプリケーションIDを設定する.
     *
     * @param applicationId applicationId
     */
    public void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    /**
     * dAMインストール済み判定を行う。
     * @return true=dAMインストール済み、false=未インストール
     */
    public static boolean isDAmInstalled() {
        PackageManager pm = ContextUtility.getContext().getPackageManager();
        try {
            // API 33 and later use the PackageInfoFlags overload; older levels use the int flags
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                pm.getPackageInfo("com.ixvano.android.applicationmanager", PackageManager.PackageInfoFlags.of(0));
            } else {
                pm.getPackageInfo("com.ixvano.android.applicationmanager", 0);
            }
            Timber.d("dAM installed.");
            // 取得できた場合はインストール済み
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.d("dAM not installed.");
            return false;
        }
    }
}
