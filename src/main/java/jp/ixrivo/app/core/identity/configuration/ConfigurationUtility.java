package jp.ixrivo.app.core.identity.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import jp.ixrivo.app.common.util.ContextUtility;

import timber.log.Timber;

/**
 * SharedPreferencesに保存する設定情報を扱うユーティリティ.
 */
public class ConfigurationUtility {
    /**
     * Instantiates a new Configuration utility.
     */
    private ConfigurationUtility() {
    }

    /**
     * SharedPreferencesを取得する.
     *
     * @param configurationName the configuration name
     * @return shared preferences
     */
    public static SharedPreferences getPreferences(ConfigurationName configurationName) {
        return getPreferences(configurationName.toString());
    }

	/**
	 * SharedPreferencesを取得する.
	 *
	 * @param key the key
	 * @return shared preferences
	 */
	public static SharedPreferences getPreferences(ConfigurationKey key) {
		return getPreferences(key.getFileName());
	}

    /**
     * SharedPreferencesを取得する.
     *
     * @param fileName the file name
     * @return shared preferences
     */
    public static SharedPreferences getPreferences(String fileName) {
        // MODE_PRIVATE keeps the file private to the app. Android returns the same cached instance
        // for the same name within the process.
        return ContextUtility.getContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * 前回の更新日付と更新処理に必要な情報 の Json型 を JsonLastModifiedInfoクラスにParseして返す
     *
     * @param configurationName PrefName
     * @param key キーを指定
     * @return JsonLastModifiedInfo Json型で定義された情報をオブジェクトにしたもの
     */
    public static JsonLastModifiedInfo getLastModifiedInfo(ConfigurationName configurationName, String key) {
        return getLastModifiedInfo(configurationName.toString(), key);
    }

    /**
     * 前回の更新日付と更新処理に必要な情報 の Json型 を JsonLastModifiedInfoクラスにParseして返す
     *
     * @param prefNmme PrefName
     * @param key キーを指定
     * @return JsonLastModifiedInfo Json型で定義された情報をオブジェクトにしたもの
     */
    public static JsonLastModifiedInfo getLastModifiedInfo(String prefNmme, String key) {
        // A missing key returns null without parsing, so callers must handle null.
        String strJson = getPreferences(prefNmme).getString(key, null);
        if (strJson == null) {
            Timber.d("getLastModifiedInfo(%s, %s): not found.", prefNmme, key);
            return null;
        } else {
            JsonLastModifiedInfo ret = JsonLastModifiedInfo.parseJson(strJson);
            Timber.v("getLastModifiedInfo(%s, %s) -> %s", prefNmme, key, ret);
            return ret;
        }
    }

    /**
     * 前回の更新日付と更新処理に必要な情報 を Json型 にシリアライズして保存する
     *
     * @param configurationName PrefName
     * @param key キーを指定
     * @param jsonLastModifiedInfo JsonLastModifiedInfo
     */
    public static void putLastModifiedInfo(ConfigurationName configurationName, String key, JsonLastModifiedInfo jsonLastModifiedInfo) {
        putLastModifiedInfo(configurationName.toString(), key, jsonLastModifiedInfo);
    }

    /**
     * 前回の更新日付と更新処理に必要な情報 を Json型 にシリアライズして保存する
     *
     * @param prefNmme PrefName
     * @param key キーを指定
     * @param jsonLastModifiedInfo Json型で定義された情報をオブジェクトにしたもの
     */
    public static void putLastModifiedInfo(String prefNmme, String key, JsonLastModifiedInfo jsonLastModifiedInfo) {
        Timber.v("putLastModifiedInfo(%s, %s, %s)", prefNmme, key, jsonLastModifiedInfo);

        // A null or empty key writes nothing and only logs. The caller gets no error.
        if (!TextUtils.isEmpty(key)) {
            // jsonLastModifiedInfo must be non-null whenever the key is valid, because
            // serializeJson() is called on it directly. apply() updates the in-memory values at
            // once, so a later read in this process sees the new value, but a failed disk write is
            // not reported back.
            String strJson = jsonLastModifiedInfo.serializeJson();
            // 非同期で書き込む
            getPreferences(prefNmme).edit().putString(key, strJson).apply();

        } else {
            Timber.d("putLastModifiedInfo() key is Invalid value. put preference failed.");
        }
    }

    /**
     * 指定のリストから指定キーの値を削除
     *
     * @param configurationName PrefName
     * @param key キーを指定
     */
    public static void remove(ConfigurationName configurationName, String key) {
        remove(configurationName.toString(), key);
    }

    /**
     * 指定のリストから指定キーの値を削除
     *
     * @param prefName PrefName
     * @param key キーを指定
     */
    public static void remove(String prefName, String key) {
        Timber.v("remove(%s, %s)", prefName, key);
        // 非同期で書き込む
        getPreferences(prefName).edit().remove(key).apply();
    }

    /**
     * 指定のリスト内の全ての値を削除.
     *
     * @param configurationName PrefName
     */
    public static void removeAll(ConfigurationName configurationName) {
        removeAll(configurationName.toString());
    }

    /**
     * 指定のリスト内の全ての値を削除.
     *
     * @param prefName PrefName
     */
    public static void removeAll(String prefName) {
        // clear() removes every key in the file, including those of other ConfigurationKey
        // constants that share the same ConfigurationName.
        Timber.v("removeAll(%s)", prefName);
        // 非同期で書き込む
        getPreferences(prefName).edit().clear().apply();
    }

	/**
	 * デフォルト設定の登録を行う
	 * @param confKey 取得に必要なキー値をセット
	 * @param defaultSetting 対応する設定情報に対応するデフォルト値をセット
	 */
	public static void registerDefaultSetting(ConfigurationKey confKey, Object defaultSetting) {
        // Passes null as the key to Configuration.putDefault. The three-argument overload below
        // passes an explicit key instead.
        Timber.d("(%s, %s)", confKey, defaultSetting);
        Configuration.putDefault(confKey, null, defaultSetting);
    }

    /**
     * キー値を指定してデフォルト設定の登録を行う
     * @param confKey 取得に必要なキー値をセット
     * @param key 設定情報を取得するキー情報をセット
     * @param defaultSetting 対応する設定情報に対応するデフォルト値をセット
     */
    public static void registerDefaultSetting(ConfigurationKey confKey, String key, Object defaultSetting) {
        Timber.d("(%s, %s, %s)", confKey, key, defaultSetting);
        Configuration.putDefault(confKey, key, defaultSetting);
    }
}
