/*
 * Writes debugging output to Timber for HTTP response headers, Intent fields and Bundle extras,
 * the caller's stack frames, byte arrays as hex, and object contents. dumpObject checks for null
 * and then calls dumpObj, which recurses into collections and arrays and hands maps to dumpMap;
 * dumpMap in turn recurses into dumpObj or into itself. Every line is prefixed by indent(level),
 * so deeper values appear further to the right. The methods keep no state between calls.
 */
package jp.ixrivo.app.common.util;

import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * デバッグ用ツール
 */
public class DebugTool {

    /**
     * HttpURLConnection のレスポンスヘッダーをダンプします。
     *
     * @param msg 出力メッセージ
     * @param conn HttpURLConnection インスタンス
     */
    public static void dumpResponseHeaders(String msg, HttpURLConnection conn) {
        // Each key is looked up again with getHeaderField, which returns only the last value when
        // a header has several values.
        Map<String, List<String>> headers = conn.getHeaderFields();

        Timber.d("dumpResponseHeaders %s, %s", msg, headers.size());
        for (String keyValue : headers.keySet()) {
            Timber.d("dumpResponseHeaders %s = %s", keyValue, conn.getHeaderField(keyValue));
        }
    }

    /**
     * 指定した階層分のインデント用の空白文字列を返します。
     *
     * @param level インデントレベル
     * @return 指定した階層分（1階層につき空白2文字）の空白文字列
     */
    public static String indent(int level) {
        // Two spaces per level, so level 3 gives six spaces; a negative level makes a negative
        // array size and throws.
        char[] chars = new char[level * 2];
        Arrays.fill(chars, ' ');
        return new String(chars);
    }

    /**
     * Intent を文字列出力します。
     * @param intent Intent インスタンス
     */
    public static void dumpIntent(Intent intent) {
        Timber.d("intent.action = %s", intent.getAction());
        Timber.d("intent.data = %s", intent.getData());
        Timber.d("intent.type = %s", intent.getType());
        Timber.d("intent.package = %s", intent.getPackage());
        // getExtras can return null; dumpBundle logs that case instead of iterating.
        dumpBundle("intent.extras", intent.getExtras());
    }

    /**
     * Bundle を文字列出力します。
     * @param bundleName バンドル変数名
     * @param bundle 文字列に変換する Bundle インスタンス
     */
    public static void dumpBundle(String bundleName, Bundle bundle) {
        if (bundle == null) {
            Timber.d(bundleName + " is null.");
            return;
        }

        for (String key : bundle.keySet()) {
            // The value is joined with string concatenation, so a null value prints as "null".
            Timber.d(bundleName + " " + key + " = " + bundle.get(key));
        }
    }

    /**
     * Object の構造を出力します。
     * @param obj ダンプする Object インスタンス
     */
    public static void dumpObject(Object obj) {
        if (obj == null){
            Timber.d("object is null.");
            return;
        }
        dumpObj(obj, 0);
    }

    /**
     * Object の構造を指定されたレベルから再帰的に出力します。
     *
     * @param obj ダンプする Object インスタンス
     * @param level ルートからの再帰層（ルートが0）
     */
    static void dumpObj(Object obj, int level) {
        // The checks run in a fixed order: Collection, then Map, then Object[]. A primitive array
        // such as int[] is not an Object[], so it falls to the last branch and prints its default
        // toString. A null item found while recursing matches none of the types and prints as
        // "null".
        if (obj instanceof Collection) {
            Collection collection = (Collection) obj;
            Timber.d(indent(level) + collection.getClass() + " " + collection.size());
            for (Object item : collection) {
                dumpObj(item, level + 1);
            }
        } else if (obj instanceof Map) {
            Map map = (Map) obj;
            Timber.d(indent(level) + map.getClass());
            dumpMap(map, level + 1);
        }else if (obj instanceof Object[]) {
            Object[] array = (Object[]) obj;
            // For arrays only the length is logged, without the class name.
            Timber.d(indent(level) + array.length);
            for (Object item : array) {
                dumpObj(item, level + 1);
            }
        } else {
            Timber.d(indent(level) + obj);
        }

    }

    /**
     * Map の構造を出力します。
     *
     * @param map Map インスタンス
     * @param level ルートからの再帰層（ルートが０）
     */
    public static void dumpMap(Map map, int level) {
        // entrySet is a raw Set here, so each element must be cast to Map.Entry before its key and
        // value can be read.
        for(Object keyObj : map.entrySet()) {
            Map.Entry entry = (Map.Entry) keyObj;
            if (entry.getValue() instanceof Collection) {
                Collection collection = (Collection) entry.getValue();
                Timber.d(indent(level) + entry.getKey() + " = " + collection.getClass() + " " + collection.size());
                for (Object item : collection) {
                    // Elements are logged one level deeper than the line that holds their key.
                    dumpObj(item, level + 1);
                }
            } else if (entry.getValue() instanceof Map){
                Map valueMap = (Map) entry.getValue();
                Timber.d(indent(level) + entry.getKey() + " = " + valueMap.getClass() + " " + valueMap.size());
                dumpMap(valueMap, level + 1);
            } else {
                Timber.d(indent(level) + entry.getKey() + " = " + entry.getValue());
            }
        }
    }

    /**
     * Exception を生成し、スタックトレースを出力します。
     */
    public static void printStackTrace() {
        Exception e = new Exception();
        StackTraceElement[] elems = e.getStackTrace();
        // 0 番目は printStackTrace 直下
        // 1 番目は printStackTrace を呼び出した関数
        // 2 番目から呼び出し元にさかのぼる
        for (int i = 2; i < elems.length; i++) {
            Timber.d("elem : %s", elems[i]);
        }
    }

    /**
     * バイナリデータを１６進数で文字列出力します。
     *
     * @param buf バイナリデータ
     */
    public static void printByteToHex(byte[] buf) {
        StringBuilder sb = new StringBuilder();

        // The index is increased inside the body, so the grouping checks see how many bytes are
        // already written. After the 4th byte a space is added; after the 16th, a space and then a
        // newline. A null buffer throws.
        for(int i = 0 ; i < buf.length ;) {
            String msg = String.format("%02X", buf[i]);
            sb.append("0x");
            sb.append(msg);
            sb.append(",");
            i++;
            if ((i % 4) == 0) {
                sb.append(" ");
            }
            if ((i % 16) == 0) {
                sb.append("\n");
            }
        }

        Timber.d(sb.toString());

    }

    /**
     * Object のメンバ変数をリフレクションを使って出力します。
     *
     * @param obj ダンプする Object
     */
    public static void dumpObjectMember(Object obj) {
        // The object's own toString is logged first, even when it is null.
        Timber.d(String.valueOf(obj));
        if (obj == null) {
            return;
        }
        // getDeclaredFields returns static fields as well, but not fields inherited from
        // superclasses.
        for (Field field : obj.getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Timber.d(indent(1) + field.getName() + " = " + field.get(obj));
            } catch (IllegalAccessException e) {
                Timber.d(indent(1) + field.getName() + " = " + "access denied");
            }
        }
    }

}
