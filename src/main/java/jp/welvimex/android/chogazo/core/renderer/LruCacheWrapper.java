/*
 * Stores typed values in an untyped LruCache and recovers the value type from the subclass's
 * generic superclass at construction. Subclasses must bind T to a concrete class, as in an
 * anonymous new LruCacheWrapper<BitmapRegionDecoder>(cache) {}, or the ParameterizedType or Class
 * cast fails.
 */
package jp.welvimex.android.chogazo.core.renderer;

import android.util.LruCache;

import java.lang.reflect.ParameterizedType;

/**
 * {@link LruCache}を利用して特定の型をキャッシュへ入れるためのラッパークラスです。
 * <p>
 * {@link LruCache}はKeyを{@link String}に、Valueを{@link Object}にしているため、代入時にキャストが発生します。
 * キャストはまとめて{@link #get(String)}に記載しています。
 * </p>
 * @param <T> Valueの型
 */
public abstract class LruCacheWrapper<T> {

    private final LruCache<String, Object> mCache;

    private final Class<T> mClass;

    public LruCacheWrapper(LruCache<String, Object> cache) {
        mCache = cache;
        mClass = getParameterizedTypeClass();
    }

    @SuppressWarnings("unchecked")
    T get(String key) {
        Object value = mCache.get(key);
        // Absent keys and values of another type both yield null, since isInstance(null) is false.
        if (!mClass.isInstance(value)) {
            return null;
        }
        return mClass.cast(value);
    }

    @SuppressWarnings("unchecked")
    T put(String key, T value) {
        // Returns the previous value; if the key held an object of another type, the cast throws
        // ClassCastException.
        return mClass.cast(mCache.put(key, value));
    }

    @SuppressWarnings("unchecked")
    private Class<T> getParameterizedTypeClass() {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<T>) type.getActualTypeArguments()[0];
    }
}
