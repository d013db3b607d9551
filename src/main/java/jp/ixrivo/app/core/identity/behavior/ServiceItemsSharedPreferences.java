/*
 * Static helpers that read and write the service-items preference file: the last-modified info
 * under one key and the merged JSON list under ConfigurationKey.SERVICE_ITEMS. Each of the two
 * values has its own lock object, so reads and writes of the same value through these methods do
 * not interleave, but the two values are not changed together atomically.
 * updateDefaultServiceItems() clears both, taking each lock in turn.
 */
package jp.ixrivo.app.core.identity.behavior;

import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import timber.log.Timber;

/**
 * SharedPreferencesの読み書き処理を担う定義ファイル動的更新データクラス
 */
public class ServiceItemsSharedPreferences {
    // 最終更新日のキー名
    private static final String KEY_LAST_SERVICE_ITEMS_DATE
            = "lastServiceItemsDate";

    // ロック用オブジェクト（最終更新日）
    private static final Object LAST_UPDATE_LOCK = new Object();

    // ロック用オブジェクト（JSONデータ）
    private static final Object JSON_DATA_LOCK = new Object();

    private ServiceItemsSharedPreferences() { }

    /**
     * SharedPreferencesから定義ファイルの最終更新情報を取得する.
     *
     * @param reqUrl ダウンロードリクエストURL（ログ出力用）
     * @return 最終更新情報
     */
    static JsonLastModifiedInfo loadLastModifiedInfo(String reqUrl) {
        // reqUrl is used only in the log line; the value always comes from the same fixed key.
        synchronized (LAST_UPDATE_LOCK) {
            JsonLastModifiedInfo lastModifiedInfo
                    = ConfigurationUtility.getLastModifiedInfo(ConfigurationName.SERVICE_ITEMS,
                    KEY_LAST_SERVICE_ITEMS_DATE);
            Timber.d("loadLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s",
                    reqUrl, lastModifiedInfo);
            return lastModifiedInfo;
        }
    }

    /**
     * SharedPreferencesに定義ファイルの最終更新情報を保存する.
     *
     * @param reqUrl           : ダウンロードリクエストURL
     * @param lastModifiedInfo : 最終更新情報
     */
    static void saveLastModifiedInfo(String reqUrl, JsonLastModifiedInfo lastModifiedInfo) {
        synchronized (LAST_UPDATE_LOCK) {
            Timber.d("saveLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s",
                    reqUrl, lastModifiedInfo);
            // reqUrl is logged only; the info is stored under the fixed key, so any URL overwrites
            // the same entry.
            ConfigurationUtility.putLastModifiedInfo(ConfigurationName.SERVICE_ITEMS,
                    KEY_LAST_SERVICE_ITEMS_DATE, lastModifiedInfo);
        }
    }

    /**
     * 指定のキーのjsonデータを保存する。
     * @param key : 保存先キー
     * @param jsonData : jsonデータ
     */
    static void saveJsonData(ConfigurationKey key, String jsonData) {
        synchronized (JSON_DATA_LOCK) {
            // jsonデータを保存
            Timber.d("saveJsonData(): Save json-data(%s, size=%d)",
                    key.getKey(), jsonData.length());
            SharedPreferences preferences = getPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key.getKey(), jsonData);
            // commit() writes synchronously, so the value is on disk before the lock is released
            // and a reader under the same lock sees it.
            editor.commit();
        }
    }

    /**
     * サービスjsonデータをSharedPreferencesから取得する。
     * データが存在しない場合、または解析に失敗した場合は空のリストを返す。
     * @return : jsonデータ
     */
    static List<JsonServiceItems> loadServiceItemsJsonData() {
        synchronized (JSON_DATA_LOCK) {
            List<JsonServiceItems> serviceItemsJsonList = new ArrayList<>();
            // jsonデータを全部読み込む
            try {
                SharedPreferences preferences = getPreferences();
                String jsonData;
                // A missing key reads as "", the same as the empty string written when data is
                // cleared.
                jsonData = preferences.getString(ConfigurationKey.SERVICE_ITEMS.getKey(), "");
                Timber.d("loadServiceItemsJsonData(): %s",jsonData);
                if (jsonData.isEmpty()) {
                    Timber.d("loadServiceItemsJsonData(): NO DATA");
                } else {
                    serviceItemsJsonList = LoganSquare.parseList(jsonData, JsonServiceItems.class);
                }
            } catch (Exception e) {
                Timber.e(e, "loadServiceItemsJsonData(): EXCEPTION");
            }

            return serviceItemsJsonList;
        }
    }

    /**
     * 最終項目サービス更新日時Preferencesを削除する。
     */
    static void removeLastModifiedInfo()
    {
        // Logging happens outside the lock; only the removal itself is serialized.
        Timber.d( "removeLastModifiedInfo()");
        synchronized (LAST_UPDATE_LOCK) {
            ConfigurationUtility.remove(ConfigurationName.SERVICE_ITEMS,
                    KEY_LAST_SERVICE_ITEMS_DATE);
        }
    }

    /**
     * 保存済みデータを削除し、デフォルトの項目サービス定義を使う状態に戻す
     */
    public static void updateDefaultServiceItems() {
        // The last-modified info goes first, so the next download sends no conditional headers and
        // fetches the file in full.
        removeLastModifiedInfo();
        // JSONデータも空文字を入れて削除する
        saveJsonData(ConfigurationKey.SERVICE_ITEMS, "");
    }

    /**
     * Every read and write in this class goes through this preference file.
     */
    private static SharedPreferences getPreferences() {
        return ConfigurationUtility.getPreferences(ConfigurationName.SERVICE_ITEMS);
    }
}
