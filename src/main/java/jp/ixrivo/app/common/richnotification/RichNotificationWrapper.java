/*
 * Exposes rich notification operations as static calls that forward at once to the
 * RichNotificationManager singleton, the RichNotification cache and
 * RichNotificationSharedPreferences. It also converts between info objects and maps, and picks the
 * account ID used for the notification database. The class holds no state of its own.
 */
package jp.ixrivo.app.common.richnotification;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;
import jp.ixrivo.app.core.identity.session.SessionUtility;

import timber.log.Timber;

/**
 * ＜概要＞リッチ通知機能をラップして提供するクラス。
 */
@SuppressWarnings("WeakerAccess")
public class RichNotificationWrapper {

    /**
     * 全削除する
     */
    public static void removeAll() {
        // Stored notification data is deleted first and cached files second; the debug log marks
        // the end of each stage.
        RichNotificationManager.getInstance().deleteAllRichNotificationInfo();
        Timber.d("removeAll(): Remove all data from SharedPreferences : DONE");
        RichNotification.removeAllRichNotificationCache();
        Timber.d("removeAll(): Remove all data from cache directory : DONE");
    }

    /**
     * 指定アカウントID付きのリッチ通知データ全削除
     */
    public static boolean deleteAccountAllRichNotificationInfo(String accountId) {
        // The manager's boolean result is passed through unchanged.
        return RichNotificationManager.getInstance().deleteAccountAllRichNotificationInfo(accountId);
    }

    /**
     * 通知IDから、リッチ通知情報を取得する。
     *
     * @param notificationId 通知ID (NotificationsId)
     * @return リッチ通知情報インタフェース
     */
    public static RichNotificationInfo getNotificationInfo(@NonNull final String notificationId) {
        return RichNotificationManager.getInstance().getNotificationInfo(notificationId);
    }

    /**
     * 全てのリッチ通知情報リストを取得する。
     *
     * @return リッチ通知情報インタフェースリスト
     */
    public static List<RichNotificationInfo> getAllRichNotificationList() {
        // Passes null as the manager's only argument, so whatever that parameter would narrow is
        // left open.
        return RichNotificationManager.getInstance().getAllRichNotificationList(null);
    }

    /**
     * {@link RichNotificationInfo} 情報を Map に変換する。
     *
     * @param info 変換元のリッチ通知情報インタフェース
     * @return info から変換した Map
     */
    @NonNull
    public static Map<String, Object> convertInfoToMap(@NonNull RichNotificationInfo info) {
        // The map comes from the info's own toMap. convertMapToInfo builds an info object back
        // from such a map.
        return info.toMap();
    }

    /**
     * Map 情報を {@link RichNotificationInfo} に変換する。
     *
     * @param infoMap {@link RichNotificationInfo} 情報を持つ Map データ
     * @return infoMap から生成した RichNotificationInfo
     */
    public static RichNotificationInfo convertMapToInfo(@NonNull Map<String, Object> infoMap) {
        return new RichNotificationInfoImpl(infoMap);
    }

    /**
     * ＜概要＞リッチ通知アーカイブ一覧情報の最終更新日時を全削除する。
     */
    public static void deleteAllLastModifiedInfo() {
        // Clears only the archive last-modified records (keys starting with "LAST_MOD"), not the
        // stored notification entries.
        RichNotificationSharedPreferences.deleteAllLastModifiedInfo();
    }

    /**
     * ＜概要＞on memory のリッチ通知データを破棄する。
     */
    public static void clearMemoryRichNotificationData() {
        Timber.d("start clearMemoryRichNotificationData()");
        // Only in-memory data is discarded; preferences and cache files stay as they are.
        RichNotificationManager.getInstance().clearData();
    }

    /**
     * リッチ通知DB更新で利用するアカウントID（ユーザID）を取得する。
     *
     * @param accountType アカウント種別
     * @return リッチ通知DB更新で利用するアカウントID
     */
    @NonNull
    public static String getAccountIdForRichNotification(@NonNull AccountType accountType) {
        final String accountId;
        final ServiceManager serviceManager  = ServiceManager.getInstance();
        // Accounts on the PREVIEW service type all get the same fixed ID. Every other type uses
        // the session's database account ID for the given account type.
        if (serviceManager.getServiceType(accountType).equals(ServiceType.PREVIEW)) {
            accountId = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";
        } else {
            accountId = SessionUtility.getAccountIdForDatabase(accountType);
        }
        return accountId;
    }
}
