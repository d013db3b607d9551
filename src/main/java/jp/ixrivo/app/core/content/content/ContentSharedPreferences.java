/*
 * Stores and removes last-modified information for product content in the CONTENT preference set,
 * keyed by product ID and content code. There are two kinds of key: "productId_contentCode" for
 * the regular value and "productId_HEAD_contentCode" for the value recorded at HEAD time. Loads
 * and saves go through ConfigurationUtility, while most deletions edit the SharedPreferences
 * directly. All reads and writes except getAll run under one static lock, so those operations
 * within the process do not interleave.
 */
package jp.ixrivo.app.core.content.content;

import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import timber.log.Timber;

/**
 * コンテンツと配信に関する{@link SharedPreferences}
 *
 */
@Deprecated
public class ContentSharedPreferences {
    /** 最終更新日時が記憶されたキーのフォーマット */
    private static final String LAST_MOD_KEY_FORMAT = "%s_%s";
    /** HEAD時の最終更新日時が記憶されたキーのフォーマット */
    private static final String LAST_MOD_AT_HEAD_KEY_FORMAT = "%s_HEAD_%s";
    /** ロックオブジェクト */
    private static final Object LOCK = new Object();


    private ContentSharedPreferences() {
    }

    /**
     * 最終更新日時を保持しておく為のキーを生成します。
     *
     * @param productId   プロダクトID
     * @param contentCode コンテンツコード
     * @return キー
     */
    private static String createLastModKey(String productId, String contentCode) {
        // For example, productId "P1" and contentCode "C1" give "P1_C1".
        return String.format(LAST_MOD_KEY_FORMAT, productId, contentCode);
    }

    /**
     * 最終更新日時を保持しておく為のキーを生成します。
     *
     * @param productId   プロダクトID
     * @param contentCode コンテンツコード
     * @return キー
     */
    private static String createLastModAtHeadKey(String productId, String contentCode) {
        // The same inputs give "P1_HEAD_C1", so both kinds of key share the "P1_" prefix that the
        // deletion methods match on.
        return String.format(LAST_MOD_AT_HEAD_KEY_FORMAT, productId, contentCode);
    }

    /**
     * 最終更新日時を設定から読み出します。
     *
     * @param productId   プロダクトID
     * @param contentCode コンテンツコード
     * @return 最終更新日時情報
     */
    public static JsonLastModifiedInfo loadLastModifiedInfo(String productId, String contentCode) {
        synchronized (LOCK) {
            return ConfigurationUtility.getLastModifiedInfo(ConfigurationName.CONTENT,
                    createLastModKey(productId, contentCode));
        }
    }

    /**
     * 最終更新日時を設定に保存します。
     *
     * @param productId   プロダクトID
     * @param contentCode コンテンツコード
     * @param info        最終更新日時情報
     */
    public static void saveLastModifiedInfo(String productId, String contentCode,
                                            JsonLastModifiedInfo info) {
        synchronized (LOCK) {
            ConfigurationUtility.putLastModifiedInfo(ConfigurationName.CONTENT,
                    createLastModKey(productId, contentCode), info);
        }
    }

    /**
     * HEAD時の最終更新日時を設定から読み出します。
     *
     * @param productId   プロダクトID
     * @param contentCode コンテンツコード
     * @return 最終更新日時情報
     */
    public static JsonLastModifiedInfo loadLastModifiedInfoAtHead(String productId, String contentCode) {
        synchronized (LOCK) {
            return ConfigurationUtility.getLastModifiedInfo(ConfigurationName.CONTENT,
                    createLastModAtHeadKey(productId, contentCode));
        }
    }

    /**
     * HEAD時の最終更新日時を設定に保存します。
     *
     * @param productId   プロダクトID
     * @param contentCode コンテンツコード
     * @param info        最終更新日時情報
     */
    public static void saveLastModifiedInfoAtHead(String productId, String contentCode,
                                                  JsonLastModifiedInfo info) {
        synchronized (LOCK) {
            ConfigurationUtility.putLastModifiedInfo(ConfigurationName.CONTENT,
                    createLastModAtHeadKey(productId, contentCode), info);
        }
    }

    /**
     * 指定したプロダクトIDで始まるキーの最終更新日時の設定値を削除します。
     *
     * @param productId プロダクトID
     */
    public static void deleteLastModifiedInfo(String productId) {
        Timber.v("start deleteLastModifiedInfo(%s)", productId);

        synchronized (LOCK) {
            SharedPreferences preferences = getPreferences();
            SharedPreferences.Editor editor = preferences.edit();
            // Removals are staged on one editor while looping over the map from getAll, then
            // written by a single apply, which saves to disk asynchronously.
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                String key = entry.getKey();
                // This is a plain prefix test, so "P1" removes both "P1_C1" and "P1_HEAD_C1", and
                // also any other key whose text begins with "P1".
                if (key.startsWith(productId)) {
                    editor.remove(key);
                    Timber.d("deleteLastModifiedInfo() : delete key=%s", key);
                }
            }
            editor.apply();
        }

        Timber.v("end deleteLastModifiedInfo()");
    }

    /**
     * プロダクトリストと端末に保存されているキャッシュ情報の最終更新日時を比較して該当する物を削除します。
     *
     * @param removeTargetProductList 削除する対象のプロダクトのリスト
     */
    static void deleteLastModifiedInfos(List<Product> removeTargetProductList) {
        Timber.v("start deleteLastModifiedInfos(%s)", removeTargetProductList);

        synchronized (LOCK) {
            SharedPreferences pref = getPreferences();
            SharedPreferences.Editor editor = pref.edit();
            for (Product product : removeTargetProductList) {

                // 最終更新日時の管理キーに一致するリストアップ
                String regex = product.getProductId() + "_.*" + product.getContentCode() + ".*";
                // getAll is read again for each product, but staged removals only take effect at
                // the final apply, so every product is checked against the full key set.
                Map<String, ?> regexKeys = pref.getAll();
                for (Map.Entry<String, ?> entry : regexKeys.entrySet()) {
                    String key = entry.getKey();
                    Timber.v("deleteLastModifiedInfos() : regex = %s, key = %s", regex, key);
                    // The pattern is compiled again for every key, and the whole key must match.
                    if (Pattern.compile(regex).matcher(key).matches()) {
                        editor.remove(key);
                        Timber.v("deleteLastModifiedInfos() : delete key = %s", key);
                    }
                }
            }
            editor.apply();
        }

        Timber.v("end deleteLastModifiedInfos()");
    }

    /**
     * 指定したプロダクトIDとコンテンツコードのキーに該当する最終更新日時の設定値を削除します。
     *
     * @param productId   プロダクトID
     * @param contentCode コンテンツコード
     */
    public static void deleteLastModifiedInfoFromKey(String productId, String contentCode) {
        Timber.v("deleteLastModifiedInfoFromKey(%s, %s)", productId, contentCode);
        // Only the regular key is removed here, and the HEAD key for the same pair stays.
        String key = createLastModKey(productId, contentCode);
        synchronized (LOCK) {
            SharedPreferences pref = getPreferences();
            SharedPreferences.Editor editor = pref.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * コンテンツ配信用の最終更新日時(キャッシュデータの更新日)を全て削除します。<br>
     *
     */
    static void deleteAllLastModifiedInfo() {
        Timber.d("deleteAllLastModifiedInfo()");

        synchronized (LOCK) {
            // Clears the whole CONTENT configuration through ConfigurationUtility, which covers
            // both kinds of key for every product.
            ConfigurationUtility.removeAll(ConfigurationName.CONTENT);
        }
    }

    /**
     * 設定を取得します。<br>
     *
     * @return 設定
     */
    private static SharedPreferences getPreferences() {
        return ConfigurationUtility.getPreferences(ConfigurationName.CONTENT);
    }

    /**
     * 設定内の全てのキーを取得します。<br>
     *
     * @return 全ての共有設定
     */
    public static Map<String, ?> getAll() {
        // Returns the map from SharedPreferences.getAll for the CONTENT preferences, and the lock
        // is not taken here.
        SharedPreferences pref = getPreferences();
        return pref.getAll();
    }
}
