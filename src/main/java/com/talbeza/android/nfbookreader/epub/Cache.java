/*
 * Keeps two concurrent, per-content caches that are only ever added to: rendering summaries keyed
 * by RenderingParameter, and arrays of page sides keyed by PaginationParameter. Summaries and
 * whole arrays are stored with putIfAbsent, so the first value for a key wins and later ones are
 * dropped. Single page-side slots are written into the array held for a key. That array only
 * grows, through getPageSideCacheWithCapacity, which retries putIfAbsent or replace until its own
 * change lands and then returns the array the map holds.
 */
package com.talbeza.android.nfbookreader.epub;

import com.talbeza.android.nfbookreader.rendering.LogicalPageSide;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * コンテント全体に対して適用される、キャッシュマップの構築・管理を行うクラス
 */
final class Cache {

    // ページ数を数える際に必要な情報等のキャッシュ
    private final ConcurrentMap<RenderingParameter, Renderer.RenderingSummary> mRenderingCache;

    // ページ毎の現在の読み進めにおける位置(右ページ or 左ページ)のキャッシュ
    private final ConcurrentMap<PaginationParameter, LogicalPageSide[]> mPageSideCache;

    public Cache() {
        // The third argument is ConcurrentHashMap's concurrency-level hint of 1. The two maps
        // differ only in initial capacity, 64 against 8.
        mRenderingCache = new ConcurrentHashMap<RenderingParameter, Renderer.RenderingSummary>(64, 0.75f, 1);
        mPageSideCache = new ConcurrentHashMap<PaginationParameter, LogicalPageSide[]>(8, 0.75f, 1);
    }

    public Iterable<Map.Entry<RenderingParameter, Renderer.RenderingSummary>> renderingCache() {
        return mRenderingCache.entrySet();
    }

    public Renderer.RenderingSummary getRenderingCacheEntry(RenderingParameter key) {
        return mRenderingCache.get(key);
    }

    public void addRenderingCacheEntry(RenderingParameter key, Renderer.RenderingSummary value) {
        // When a summary is already stored for an equal key, the new value is silently discarded.
        mRenderingCache.putIfAbsent(key, value);
    }

    public Iterable<Map.Entry<PaginationParameter, LogicalPageSide[]>> pageSideCache() {
        return mPageSideCache.entrySet();
    }

    /**
     * Returns null both when no array exists and when pageNumber is past its end; a slot that was
     * allocated but never written is also null. pageNumber must not be negative, or the array
     * access throws.
     */
    public LogicalPageSide getPageSideCacheEntry(PaginationParameter key, int pageNumber) {
        LogicalPageSide[] value = mPageSideCache.get(key);
        if (value != null && value.length > pageNumber) {
            return value[pageNumber];
        } else {
            return null;
        }
    }

    /** If another LogicalPageSide[] object is already associated to the specified key, this method does nothing. */
    public void addPageSideCacheEntry(PaginationParameter key, LogicalPageSide[] value) {
        mPageSideCache.putIfAbsent(key, value);
    }

    public void addPageSideCacheEntry(PaginationParameter key, int pageNumber, LogicalPageSide value) {
        // The slot is written into the array the map held at that moment, then the map is read
        // again. If another thread swapped in a grown copy in between, the write may have gone
        // into the old array only, so the loop writes again into the current one. For example,
        // pageNumber 4 needs capacity 5.
        while (true) {
            // PaginationParameterに対応する配列にこのページ番号の要素が存在しなかった場合は追加
            LogicalPageSide[] oldValue = getPageSideCacheWithCapacity(key, pageNumber + 1);

            // 値を書き込む
            oldValue[pageNumber] = value;

            // 他スレッドにより書き込まれていないか確認
            LogicalPageSide[] newValue = getPageSideCacheWithCapacity(key, pageNumber + 1);
            if (newValue == oldValue) {
                return;
            }
        }
    }

    /** ある PaginationParameter に対応する 要素数 minimumCapacity 以上の配列が必ず存在することを保証する */
    public void ensurePageSideCacheCapacity(PaginationParameter key, int minimumCapacity) {
        // 本メソッドの戻り値を捨てているが、getPageSideCacheWithCapacity() 内で、配列の容量を増やし再割り当てが必要な場合は実行されている。
        getPageSideCacheWithCapacity(key, minimumCapacity);
    }

    /** ある PaginationParameter に対応する 要素数 minimumCapacity 以上の配列を返す */
    private LogicalPageSide[] getPageSideCacheWithCapacity(PaginationParameter key, int minimumCapacity) {
        // A lock-free retry loop: each branch either returns an array the map is known to hold, or
        // loops after losing a race.
        while (true) {
            LogicalPageSide[] oldValue = mPageSideCache.get(key);
            // PaginationParameterに対応する配列が存在しない場合は、要素数がminimumCapacity個の配列を新規に生成してmPageSideCacheに登録し、その配列を返す。
            // PaginationParameterに対応する配列が存在するが要素数がminimumCapacity未満だった場合は、要素数がminimumCapacity個の配列を新規に生成して値をコピーしてから、mPageSideCacheの値を新規に生成した配列に置き換える。
            if (oldValue == null) {
                LogicalPageSide[] newValue = new LogicalPageSide[minimumCapacity];
                // putIfAbsent returns null only when this thread's array was the one stored.
                // Otherwise another thread's array is now in the map and is re-read on the next
                // pass.
                if (mPageSideCache.putIfAbsent(key, newValue) == null) {
                    // 他スレッドにより書き込まれていないことを確認できたので、そのまま返却
                    return newValue;
                } else {
                    // 誰かが同時に new する場合があるので、ループを抜けない
                    continue;
                }
            } else if (oldValue.length >= minimumCapacity) {
                return oldValue;
            } else {
                LogicalPageSide[] newValue = new LogicalPageSide[minimumCapacity];
                // Example: an existing array of length 3 and minimumCapacity 5 give a length-5
                // copy, with slots 0 to 2 carried over and slots 3 and 4 null.
                System.arraycopy(oldValue, 0, newValue, 0, oldValue.length);
                // replace succeeds only if the map still holds exactly oldValue. If another thread
                // grew or replaced it first, this copy is thrown away and the loop starts over
                // from the map's current array.
                if (mPageSideCache.replace(key, oldValue, newValue)) {
                    // 他スレッドにより書き込まれていないことが確認できたので、そのまま返却
                    return newValue;
                } else {
                    // 誰かが同時に new する場合なので、ループを抜けない
                    continue;
                }
            }
        }
    }
}
