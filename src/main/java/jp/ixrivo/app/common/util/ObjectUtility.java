package jp.ixrivo.app.common.util;

import timber.log.Timber;

public class ObjectUtility {
    /**
     * Castする
     *
     * @param obj キャスト対象
     * @return キャスト後のオブジェクト（obj が null の場合は null）
     */
    public static <T> T autoCast(Object obj) {
        T t;
        if (obj == null) {
            Timber.w("Object is null.");
            t = null;
        } else {
            // Unchecked cast: a wrong type is not caught here but fails with ClassCastException
            // where the caller uses the result.
            @SuppressWarnings("unchecked")
            T cast = (T) obj;
            t = cast;
        }
        return t;
    }
}
