/*
 * Hands out one shared monitor object per string key, so the renderers can serialize work on the
 * same key while different keys proceed in parallel; entries are never removed.
 */
package jp.welvimex.android.chogazo.core.renderer;

import java.util.concurrent.ConcurrentHashMap;

class LockObject {

    // lock string
    private static final ConcurrentHashMap<String, Object> STRING_KEY_OBJECTS
            = new ConcurrentHashMap<>();

    /**
     * Object型の排他ロック要求を取得します。
     * @param key 文字列
     * @return 排他ロック要求
     */
    public static Object get(String key) {
        Object obj = STRING_KEY_OBJECTS.get(key);
        if (obj != null) {
            return obj;
        }

        Object newObj = new Object();
        // putIfAbsent settles a race between two first callers so that both receive the same
        // object.
        Object result = STRING_KEY_OBJECTS.putIfAbsent(key, newObj);
        return result != null ? result : newObj;
    }
}
