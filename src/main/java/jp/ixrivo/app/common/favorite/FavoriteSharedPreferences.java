/*
 * Stores the favorite magazine list as a single JSON string in the FAVORITE preferences, reads it
 * back, and exposes a stored last-update date. saveMagazineListJsonData serializes the list with
 * LoganSquare and passes the text to saveJsonData. loadMagazineListJsonData goes through
 * loadJsonData, which reads the string and parses it back into a list. A shared lock means a
 * save's edit and a load's read in this class never run at the same time.
 */
package jp.ixrivo.app.common.favorite;

import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;

import timber.log.Timber;

/** お気に入りのShared Preferences操作クラス */
class FavoriteSharedPreferences {
    /**
     * Covers the edit in saveJsonData and the getString in loadJsonData; serializing and parsing
     * run outside it.
     */
    private static final Object LOCK = new Object();

    /**
     * お気に入りJSONデータの保存
     *
     * @param list お気に入り情報リスト
     */
    static void saveMagazineListJsonData(List<GetFavoriteListRequest.JsonResponse.Magazine> list) {
        // A null list is replaced by an empty one, so an empty list is still serialized and
        // written instead of handing null to the serializer.
        if (list == null) {
            list = Collections.emptyList();
        }
        try {
            String string = LoganSquare.serialize(list, GetFavoriteListRequest.JsonResponse.Magazine.class);
            saveJsonData(ConfigurationKey.FAVORITE_MAGAZINE_LIST, string);
        } catch (IOException e) {
            // If serialization fails, nothing is written and the previously stored JSON stays as
            // it was.
            Timber.e(e, "saveMagazineListJsonData(): Failed to serialize Json.");
        }
    }


    /**
     * お気に入りJSONデータの読込み
     *
     * @return 連載情報リスト
     */
    static List<GetFavoriteListRequest.JsonResponse.Magazine> loadMagazineListJsonData() {
        return loadJsonData(ConfigurationKey.FAVORITE_MAGAZINE_LIST, GetFavoriteListRequest.JsonResponse.Magazine.class);
    }

    /**
     * お気に入り最終更新日時の取得
     *
     * @return お気に入り最終更新日時
     */
    static String getFavoriteLastUpDate() {
        // Gives null when no date has been stored under the key.
        return getPreferences().getString(ConfigurationKey.FAVORITE_LAST_UPDATE_DATE.getKey(), null);
    }

    /**
     * Json文字列の保存
     *
     * @param key ConfigurationKey
     * @param value Json文字列
     */
    private static void saveJsonData(final ConfigurationKey key, final String value) {
        synchronized (LOCK) {
            Timber.d("saveJsonData(%s, size=%d)", key.getKey(), value.length());
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(key.getKey(), value);
            // commit writes synchronously before the lock is released; its boolean result is not
            // checked.
            editor.commit();
        }
    }

    /**
     * Json文字列の読込み
     *
     * @param key ConfigurationKey
     * @return データ格納コレクション
     */
    private static <T> List<T> loadJsonData(final ConfigurationKey key, final Class<T> cls) {
        Timber.d("loadJsonData(%s, %s)", key.getKey(), cls.getSimpleName());
        // Starts as an empty list, so a missing key, an empty stored string or a parse failure all
        // return an empty list rather than null.
        List<T> ret = new ArrayList<>();
        try {
            String string;
            synchronized (LOCK) {
                // The empty-string default is what the check below treats as no stored data.
                string = getPreferences().getString(key.getKey(), "");
            }
            if (string.isEmpty()) {
                Timber.d("loadJsonData(): NO DATA");
            } else {
                ret = LoganSquare.parseList(string, cls);
            }
        } catch (IOException e) {
            Timber.e(e, "loadJsonData(): Failed to parse Json. (%s)", key.getKey());
        }
        return ret;
    }

    /**
     * Preferences取得
     *
     * @return SharedPreferences
     */
    private static SharedPreferences getPreferences() {
        return ConfigurationUtility.getPreferences(ConfigurationName.FAVORITE);
    }

}
