/*
 * Reads and writes boolean app flags in Configuration, keyed by ConfigurationKey. Each getter
 * treats a missing value as false and stores that false on first read, so a later read finds the
 * key set; setters just put the given value. Notification permission is the one getter that also
 * consults the device's list of denied notification permissions.
 */
package com.ixvano.dmagazine.custom.utilities;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import timber.log.Timber;

/**
 *　カスタマイズのアプリデータ操作
 */
public class CustomAppData {

    /**
     * ConfigurationKeyから値を取得する（未設定時はfalseを保存して返す）
     */
    public static boolean isConfiguration(ConfigurationKey key) {
        // The cast throws ClassCastException if something other than a Boolean was stored under
        // the key.
        Boolean flg = (Boolean) Configuration.get(key);
        if (flg == null) {
            flg = false;
            Configuration.put(key, flg);
        }
        return flg;
    }

    /**
     * ライセンス規約表示
     * true：同意済み
     * false：未同意
     */
    public static boolean isLicenseAgreement() {
        return isConfiguration(ConfigurationKey.IS_LICENSE_AGREEMENT);
    }

    /**
     * プッシュ通知設定
     * true：同意済み
     * false：未設定
     */
    public static boolean isNotificationPermission() {
        // True when the stored flag is set or the denied list is empty; because of ||, the device
        // is only queried when the flag is false. Example: flag false and no denied permissions
        // gives true.
        return isConfiguration(ConfigurationKey.IS_NOTIFICATION_PERMISSION) ||
                CollectionUtility.isEmpty(DeviceUtility.deniedNotificationPermissionList());
    }

    /**
     * プッシュ通知設定保存
     */
    public static void setNotificationPermission(boolean flg) {
        // Writing false here doesn't make isNotificationPermission return false while the denied
        // list is empty.
        Configuration.put(ConfigurationKey.IS_NOTIFICATION_PERMISSION, flg);
    }

    /**
     * オンボーディング画面表示
     * true：表示済み
     * false：未表示
     */
    public static boolean isViewOnboarding() {
        return isConfiguration(ConfigurationKey.IS_VIEW_ONBOARDING);
    }

    /**
     * オンボーディング画面表示保存
     */
    public static void setViewOnboarding(boolean flg) {
        Configuration.put(ConfigurationKey.IS_VIEW_ONBOARDING, flg);
    }

    /**
     * ライセンス規約同意
     */
    public static void setLicenseAgreement(boolean flg) {
        Boolean setAgreementFlg = flg;
        Configuration.put(ConfigurationKey.IS_LICENSE_AGREEMENT, setAgreementFlg);
    }

    /**
     * メルマガ会員登録促進ダイアログの表示フラグ取得
     *
     * @return true：表示済み、false：未表示
     */
    public static boolean isMailMagazinePromptDisplayed() {
        // Same default-and-save rule as isConfiguration, plus a debug log of the value.
        Boolean magazineFlg = (Boolean) Configuration.get(ConfigurationKey.IS_MAIL_MAGAZINE_DISPLAYED);
        if (magazineFlg == null) {
            magazineFlg = false;
            Configuration.put(ConfigurationKey.IS_MAIL_MAGAZINE_DISPLAYED, magazineFlg);
        }
        Timber.d("isMailMagazinePromptDisplayed:%b", magazineFlg);
        return magazineFlg;
    }

    /**
     * メルマガ会員登録促進ダイアログの表示フラグ設定
     *
     * @param flg true：表示済み、false：未表示
     */
    public static void setMailMagazinePromptDisplayed(boolean flg) {
        Configuration.put(ConfigurationKey.IS_MAIL_MAGAZINE_DISPLAYED, flg);
    }

    /**
     * 「次回から表示しない」フラグ設定取得
     *
     * @return true：チェック済み、false：未チェック
     */
    public static boolean isNotAskPermissionChecked() {
        // Same default-and-save rule, logging the value at debug level.
        Boolean isChecked = (Boolean) Configuration.get(ConfigurationKey.IS_NOT_ASK_PERMISSION_CHECKED);
        if (isChecked == null) {
            isChecked = false;
            Configuration.put(ConfigurationKey.IS_NOT_ASK_PERMISSION_CHECKED, isChecked);
        }
        Timber.d("isNotAskPermissionChecked=%s", isChecked);
        return isChecked;
    }

    /**
     * 「次回から表示しない」フラグ設定設定
     *
     * @param flg true：チェック済み、false：未チェック
     */
    public static void setNotAskPermissionChecked(boolean flg) {
        Configuration.put(ConfigurationKey.IS_NOT_ASK_PERMISSION_CHECKED, flg);
    }

    /**
     * お気に入り登録促進ポップアップの表示・非表示状態を設定する
     *
     * @param flg true：表示、false：非表示
     */
    public static void setShowFavoritePopup(boolean flg) {
        // Stores the flag read back by isShowFavoritePopup; an unset key reads as false.
        Configuration.put(ConfigurationKey.IS_SHOW_FAVORITE_POPUP, flg);
    }

    /**
     * お気に入り登録促進ポップアップの表示状態を取得する
     *
     * @return true：表示済み、false：未表示
     */
    public static boolean isShowFavoritePopup() {
        // Same default-and-save rule as isConfiguration, without logging.
        Boolean showFlg = (Boolean) Configuration.get(ConfigurationKey.IS_SHOW_FAVORITE_POPUP);
        if (showFlg == null) {
            showFlg = false;
            Configuration.put(ConfigurationKey.IS_SHOW_FAVORITE_POPUP, showFlg);
        }
        return showFlg;
    }
}
