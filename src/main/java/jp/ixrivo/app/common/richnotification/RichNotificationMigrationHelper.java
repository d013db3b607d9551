/*
 * Exposes static pass-throughs to RichNotificationSharedPreferences.LegacyDataAccess, so
 * notifications kept by the older application's storage can be read and then deleted during an app
 * update.
 */
package jp.ixrivo.app.common.richnotification;

import java.util.List;

import timber.log.Timber;

/**
 * アプリバージョンアップデートの際に、旧アプリケーションのデータを一時的に扱うためのクラス
 */

public class RichNotificationMigrationHelper {

    public static List<RichNotificationInfo> getAllOldRichNotifications() {
        Timber.d("getAllOldRichNotifications()");
        return RichNotificationSharedPreferences.LegacyDataAccess.getAllRichNotifications();
    }

    public static void deleteAllOldRichNotifications() {
        Timber.d("deleteAllOldRichNotifications()");
        RichNotificationSharedPreferences.LegacyDataAccess.deleteAllRichNotifications();
    }
}
