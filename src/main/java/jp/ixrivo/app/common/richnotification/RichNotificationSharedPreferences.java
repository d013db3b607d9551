/*
 * Keeps one last-modified record per rich notification archive in the rich notification
 * preferences, and reads older notification entries stored in the same preferences. Records are
 * saved and loaded through ConfigurationUtility under a key made from a fixed prefix plus the
 * archive name. The delete methods instead scan every preference key and remove the matches
 * through one editor. Every preference access in this class and its nested class takes the shared
 * LOCK, so a scan and a put from different threads don't interleave. The nested legacy class turns
 * JSON strings stored under comma-separated keys into notification info objects.
 */
package jp.ixrivo.app.common.richnotification;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import timber.log.Timber;

/**
 * ＜概要＞SharedPreferencesにリッチ通知のファイル一覧情報を提供するインタフェースクラス。
 */
class RichNotificationSharedPreferences {
    /**
     * Prefix shared by every last-modified key; deleteAllLastModifiedInfo finds all records by
     * this prefix alone.
     */
    private static final String LAST_MOD_PREFIX = "LAST_MOD";
    private static final String LAST_MOD_KEY_FORMAT = "%s_%s";

    /**
     * Single monitor for all preference access here and in LegacyDataAccess. Java monitors are
     * reentrant, so deleteAllRichNotifications can hold it while loadAllInfo takes it again.
     */
    private static final Object LOCK = new Object();

    /**
     * SharedPreferencesへのリッチ通知のファイル一覧情報更新日時を保存するキーを生成する。
     *
     * @param archiveName アーカイブファイル名
     * @return 保存用キー
     */
    private static String createLastModKey(@NonNull final String archiveName) {
        // For example, archive name "abc.zip" gives "LAST_MOD_abc.zip". Load and save must build
        // the same key for a saved record to be found again.
        return String.format(LAST_MOD_KEY_FORMAT, LAST_MOD_PREFIX, archiveName);
    }

    /**
     * リッチ通知のファイル一覧情報更新日時を取得する。
     *
     * @param archiveName アーカイブファイル名
     * @return 更新日時
     */
    static JsonLastModifiedInfo loadLastModifiedInfo(@NonNull final String archiveName) {
        // Holding the lock keeps this read from running in the middle of a delete method's
        // scan-and-remove.
        synchronized (LOCK) {
            return ConfigurationUtility.getLastModifiedInfo(ConfigurationName.RICH_NOTIFICATION,
                                                            createLastModKey(archiveName));
        }
    }

    /**
     * リッチ通知のファイル一覧情報更新日時を保存する。
     *
     * @param archiveName Archive name.
     * @param info        日時/MD5ハッシュ値情報
     */
    static void saveLastModifiedInfo(@NonNull final String archiveName, @NonNull final JsonLastModifiedInfo info) {
        synchronized (LOCK) {
            ConfigurationUtility.putLastModifiedInfo(ConfigurationName.RICH_NOTIFICATION,
                                                     createLastModKey(archiveName), info);
        }
    }

    /**
     * リッチ通知のファイル一覧情報更新日時を削除する。
     *
     * @param archiveName アーカイブファイル名
     */
    static void deleteLastModifiedInfo(@NonNull final String archiveName) {
        Timber.v("start deleteLastModifiedInfo(%s)", archiveName);
        // The suffix depends only on the argument, so it is computed before taking the lock. Every
        // preference key ending with it is removed, whatever its prefix.
        final String suffix = RichNotificationPath.getArchiveNameSuffix(archiveName);
        synchronized (LOCK) {
            final SharedPreferences sharedPreferences = getPreferences();
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // Removals are recorded on the editor, not on the map being iterated, so the loop is
            // not disturbed.
            for (final Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                final String key = entry.getKey();
                if (key.endsWith(suffix)) {
                    editor.remove(key);
                    Timber.d("deleteLastModifiedInfo() : delete key=%s", key);
                }
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background. All removals land together.
            editor.apply();
        }
        Timber.v("end deleteLastModifiedInfo()");
    }

    /**
     * リッチ通知のファイル一覧情報更新日時を全削除する。
     */
    static void deleteAllLastModifiedInfo() {
        Timber.d("start deleteAllLastModifiedInfo()");
        synchronized (LOCK) {
            final SharedPreferences sharedPreferences = getPreferences();
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            for (final Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                final String key = entry.getKey();
                // Every key from createLastModKey matches. Legacy keys cannot start with
                // "LAST_MOD" because their pattern allows no underscore before the comma.
                if (key.startsWith(LAST_MOD_PREFIX)) {
                    editor.remove(key);
                }
            }
            editor.apply();
        }
        Timber.d("end deleteAllLastModifiedInfo()");
    }

    /**
     * リッチ通知のset情報を持つ Preferences を取得する。
     */
    @NonNull
    private static SharedPreferences getPreferences() {
        return ConfigurationUtility.getPreferences(ConfigurationName.RICH_NOTIFICATION);
    }

    /**
     * Legacy 由来のデータアクセスクラス。
     * <pre>
     * "[0-9A-Za-z]+,[0-9A-Za-z]+" という形式のキーで登録された個々のリッチ通知情報を扱う。
     * このクラスは非推奨である。
     * </pre>
     */
    @Deprecated
    static class LegacyDataAccess {
        /**
         * For example, "abc,123" matches, while "LAST_MOD_abc.zip" does not, so last-modified
         * records are never read as notifications.
         */
        private static final Pattern INFO_KEY_PATTERN = Pattern.compile("[0-9A-Za-z]+,[0-9A-Za-z]+");

        /**
         * リッチ通知のローカルファイル情報を全削除する。
         */
        public static void deleteAllRichNotifications() {
            Timber.d("deleteAllRichNotifications()");
            synchronized (LOCK) {
                // Only keys that loadAllInfo returned are removed. A matching key whose value is
                // empty, not a String, or not parseable stays in the preferences.
                final Map<String, RichNotificationInfo> loadedInfoMap = loadAllInfo();
                final SharedPreferences.Editor editor = getPreferences().edit();
                for (final String key : loadedInfoMap.keySet()) {
                    editor.remove(key);
                }
                editor.apply();
            }
        }

        /**
         * JSONデータをもとに、全てのリッチ通知情報を取得する。
         *
         * @return リッチ通知情報インタフェースリスト
         */
        public static List<RichNotificationInfo> getAllRichNotifications() {
            Timber.d("getAllRichNotifications()");
            final Map<String, RichNotificationInfo> jsonInfo = loadAllInfo();
            // Copies the values into a new list. The order follows HashMap iteration, so callers
            // get no defined order.
            return new ArrayList<>(jsonInfo.values());
        }

        /**
         * JSONデータをもとに、全てのリッチ通知情報を取得する。
         * <pre>
         * [key] "[0-9A-Za-z]+,[0-9A-Za-z]+" という形式のもののみ対象とする。
         * [value] 空でない String のもののみ対象とする。
         * </pre>
         *
         * @return リッチ通知情報マップ (key: SharedPreferences のキー)
         */
        @NonNull
        private static Map<String, RichNotificationInfo> loadAllInfo() {
            Timber.d("loadAllInfo()");
            final Map<String, RichNotificationInfo> infoMap = new HashMap<>();
            final SharedPreferences sharedPreferences = getPreferences();

            Map<String, ?> allEntries;
            // Only the snapshot fetch is locked; filtering and JSON parsing run outside the lock.
            synchronized (LOCK) {
                allEntries = sharedPreferences.getAll();
            }

            for (final Map.Entry<String, ?> entry : allEntries.entrySet()) {
                final String key = entry.getKey();
                if (!INFO_KEY_PATTERN.matcher(key).matches()) {
                    // 通知情報ではないデータ (= パターンに一致しないキー) はこの処理では対象外
                    continue;
                }
                final Object value = entry.getValue();
                if (!(value instanceof String)) {
                    continue;
                }
                final String jsonStr = value.toString();
                if (jsonStr.isEmpty()) {
                    continue;
                }

                // parseJson returning null marks an unparseable value, which is skipped like the
                // other rejected entries.
                final RichNotificationInfoImpl parsedInfo = RichNotificationInfoImpl.parseJson(jsonStr);
                if (parsedInfo == null) {
                    continue;
                }
                infoMap.put(key, parsedInfo);
            }
            Timber.d("loadAllInfo() -> size=%s", infoMap.size());
            return infoMap;
        }
    }
}
