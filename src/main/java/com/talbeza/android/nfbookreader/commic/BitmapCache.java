/*
 * Keeps page bitmaps in two LRU caches that count entries, each starting at five. A bitmap is
 * recycled as soon as its entry leaves either cache, whether it was evicted, removed or replaced.
 * Adding a key through either add method first removes that key from the second cache. trim()
 * shrinks only the first cache, by one entry per call, down to a floor of three.
 */
package com.talbeza.android.nfbookreader.commic;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.Size2D;

/**
 * 直近に使用したBitmapをLRUキャッシュ方式で保持する
 */
public class BitmapCache {
    //キャッシュ容量
    private int mCacheSize = 5;
    //キャッシュの最小容量
    private int mMinCacheSize = 3;
    //キャッシュ
    private BitmapLruCache mMemoryCache = new BitmapLruCache(mCacheSize);
    //キャッシュ（参照用）
    private BitmapLruCache mMemoryCache2 = new BitmapLruCache(mCacheSize);

    /**
     * キャッシュ用メモリにBitmapを追加
     * @param key
     * @param bitmap
     * @param originalSize
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap, Size2D originalSize) {
        // The timing only serves the log below, which fires when the call takes 10 ms or longer.
        long now = System.currentTimeMillis();
        //mMemoryCache2から削除
        mMemoryCache2.remove(key);
        //キャッシュ用メモリに格納
        BitmapData bd = getBitmapFromMemCache(key);
        // If the key is already cached, the existing entry stays and the bitmap passed in is not
        // stored.
        if (bd == null) {
            bd = new BitmapData(bitmap, originalSize);
            mMemoryCache.put(key, bd);
            Log.d("mMemoryCache.maxSize() = " + mMemoryCache.maxSize());
        }
        long elapsed = System.currentTimeMillis() - now;
        if (elapsed >= 10) {
            Log.d("addBitmapToMemoryCache() : " + elapsed);
        }
    }

    /**
     * 本キャッシュにBitmapを追加
     * @param key
     * @param bitmap
     * @param originalSize
     */
    public void addBitmapToMemoryCache2(String key, Bitmap bitmap, Size2D originalSize) {
        //mMemoryCache2から削除
        mMemoryCache2.remove(key);
        //本キャッシュに格納
        BitmapData bd = getBitmapFromMemCache2(key);
        if (bd == null) {
            bd = new BitmapData(bitmap, originalSize);
            mMemoryCache2.put(key, bd);
            Log.d("mMemoryCache.maxSize() = " + mMemoryCache.maxSize());
        }
    }

    /**
     * キャッシュ用メモリからBitmapを取得
     * @param key
     * @return
     */
    public BitmapData getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * 本キャッシュからBitmapを取得
     * @param key
     * @return
     */
    public BitmapData getBitmapFromMemCache2(String key) {
        return mMemoryCache2.get(key);
    }

    /**
     * キャッシュ容量を削減する
     */
    public void trim() {
        Log.d("BitmapCache.trim()");
        // Example: three calls take the capacity from 5 to 4 to 3, and later calls do nothing.
        // resize evicts least recently used entries above the new limit, and each eviction
        // recycles its bitmap.
        if (mCacheSize > mMinCacheSize) {
            mCacheSize--;
            mMemoryCache.resize(mCacheSize);
            Log.d("mMemoryCache.resize(" + mCacheSize + ")");

            System.gc();
        }
    }

    public int getCacheSize() {
        return mCacheSize;
    }

    /**
     * Bitmap用のLRUキャッシュクラス
     */
    private static class BitmapLruCache extends LruCache<String, BitmapData> {
        /**
         * Because sizeOf is not overridden, each entry counts as 1, so maxSize is a number of
         * entries, not bytes.
         */
        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        /**
         * Runs both when an entry is evicted and when it is removed or replaced, so the old bitmap
         * cannot be drawn after this call.
         */
        @Override
        protected void entryRemoved(boolean evicted, String key, BitmapData oldValue, BitmapData newValue) {
            Log.d("entryRemoved()");
            //即座に解放する
            if (!oldValue.mBitmap.isRecycled()) {
                oldValue.mBitmap.recycle();
                Log.d("recycle() done");
            }
        }
    }

}
