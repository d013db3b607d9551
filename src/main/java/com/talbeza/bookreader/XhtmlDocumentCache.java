package com.talbeza.bookreader;

import android.util.LruCache;

/* package */ class XhtmlDocumentCache {
    private final LruCache<String, XhtmlDocument> mCache;

    /**
     * コンストラクタ
     * @param maxSize キャッシュの最大サイズ(バイト単位)
     */
    /* package */ XhtmlDocumentCache(int maxSize) {
        mCache = new LruCache<String, XhtmlDocument>(maxSize) {
            // The size is the name and id character count times two, in the same unit as maxSize.
            // It must not change while the entry is cached; the tree is only built during parse.
            @Override
            protected int sizeOf(String path, XhtmlDocument document) {
                // 概算
                return document.getRootNode().calculateSubTreeStringDataLength() * 2;
            }
        };
    }

    /**
     * キャッシュからドキュメントを取得します
     * @param path XHTMLのパス
     * @return キャッシュに載っていたらドキュメント
     */
    /* package */ XhtmlDocument get(String path) {
        // Returns null when the path is not cached. A hit makes it the most recently used entry.
        return mCache.get(path);
    }

    /**
     * ドキュメントをキャッシュに登録します
     * @param path XHTMLのパス
     * @param document 登録したいドキュメント
     */
    /* package */ void put(String path, XhtmlDocument document) {
        // An existing path has its document replaced. Least recently used entries are evicted once
        // the total exceeds maxSize.
        mCache.put(path, document);
    }

    /**
     * キャッシュを一掃します
     */
    /* package */ void clear() {
        mCache.evictAll();
    }
}
