package jp.ixrivo.app.core.identity.coadb;

import android.text.TextUtils;

import java.util.Map;

import jp.ixrivo.app.common.util.StringUtility;

import timber.log.Timber;

/**
 * CoaDB関連Utility
 */
public class CoaDbUtility {

    /**
     * プライベートコンストラクタ
     */
    private CoaDbUtility() {

    }

    /**
     * mapから値を取得する
     *
     * @param data mapオブジェクト
     * @param name 取得キー名
     * @return 取得した値
     */
    public static Object getObjValue(Map<String, Object> data, String name) {
        if (null == data) {
            Timber.d("data is null. key=%s", name);
            return null;
        }

        // 存在しない場合SHA256Hexをもう一度試す（ハッシュ化されたキーの場合）
        Object obj = data.get(name);
        // Falls back to the SHA-256 hex of the name, so maps keyed by plain or by hashed names
        // both work. A key stored with a null value also triggers the fallback.
        if (null == obj) {
            obj = data.get(StringUtility.toSha256HashHex(name));
        }
        Timber.v("(%s) -> %s", name, obj);
        return obj;
    }

    /**
     * mapから文字列を取得する
     *
     * @param data mapオブジェクト
     * @param name 取得キー名
     * @return 文字列
     */
    public static String getStrValue(Map<String, Object> data, final String name) {
        Object obj = CoaDbUtility.getValue(data, name);
        return (null != obj) ? obj.toString() : null;
    }

    /**
     * mapから整数値を取得する
     *
     * @param data mapオブジェクト
     * @param name 取得キー名
     * @return 整数値
     */
    public static Integer getIntValue(Map<String, Object> data, String name) {
        Integer intValue = null;
        Object obj = CoaDbUtility.getValue(data, name);
        if (null != obj) {
            try {
                // Parses the value's text: "12" gives 12. "abc", or a Double whose text is "12.0",
                // gives null.
                intValue = Integer.parseInt(obj.toString());
            } catch (NumberFormatException e) {
                // 変換失敗時何もしない
            }
        }
        return intValue;
    }

    /**
     * mapから子mapを取得する
     *
     * @param data mapオブジェクト
     * @param name 取得キー名
     * @return 設定のmap
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMapValue(Map<String, Object> data, String name) {
        // Returns null when neither the plain nor the hashed key is present.
        return (Map<String, Object>) CoaDbUtility.getValue(data, name);
    }

    /**
     * mapから値を取得する
     *
     * @param data mapオブジェクト
     * @param name 取得キー名
     * @param <T> 取得する値の型
     * @return 取得した値
     */
    public static <T> T getValue(Map<String, Object> data, String name) {
        T value = null;
        try {
            value = (T) CoaDbUtility.getObjValue(data, name);
        } catch (ClassCastException e) {
            Timber.e(e, "Failed to cast %s.", name);
        }
        return value;
    }

    public static String getEscapeString(String _str) {
        String str = _str;
        // Only the literal text "null" becomes empty. A null input is returned as null.
        if(TextUtils.equals(str, "null")) {
            str = "";
        }
        return str;
    }
}
