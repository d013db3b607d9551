/*
 * Keeps the page bookkeeping for a book with inserted advertisement pages, guarded by one monitor.
 * It records which advertisement sits at each page number counted with ads, and the number each
 * with-ad page has when ads are not counted. It also holds the total page count without ads.
 * clear() resets all three.
 */
package com.talbeza.android.nfbookreader;

import com.talbeza.util.epub.DynamicAdvertisement;

import java.util.TreeMap;

public class DynamicAdvertisementManager {
    private TreeMap<Integer, Integer> mPageNoWithoutAdvertisementPage;
    private TreeMap<Integer, DynamicAdvertisement> mAdvertisementPage;
    private int mPageCountWithoutAdvertisement;

    public DynamicAdvertisementManager() {
        mPageNoWithoutAdvertisementPage = new TreeMap<Integer, Integer>();
        mAdvertisementPage =  new TreeMap<Integer, DynamicAdvertisement>();
    }

    public synchronized void clear() {
        mPageNoWithoutAdvertisementPage.clear();
        mAdvertisementPage.clear();
        mPageCountWithoutAdvertisement = 0;
    }

    public synchronized void setAdvertisementPage(int pageNo, DynamicAdvertisement item) {
        mAdvertisementPage.put(pageNo, item);
    }

    /**
     * The arguments come in (without, with) order, but the map is keyed by the with-ad number,
     * which is what lookups use.
     */
    public synchronized void setPageNoWithoutAdvertisementPage(int pageNoWithoutAd, int pageNoWithAd) {
        mPageNoWithoutAdvertisementPage.put(pageNoWithAd, pageNoWithoutAd);
    }

    /**
     * Callers must test for Integer.MIN_VALUE before using the result as a page number.
     */
    public synchronized int getPageNumberWithoutAdvertisement(int pageNoWithAd) {
        Integer pageNo = mPageNoWithoutAdvertisementPage.get(pageNoWithAd);
        if (pageNo == null) {
            // 対応するページ番号が登録されていない
            return Integer.MIN_VALUE;
        } else {
            return pageNo;
        }
    }

    public synchronized int getPageCountWithoutAdvertisement() {
        return mPageCountWithoutAdvertisement;
    }

    public synchronized void setPageCountWithoutAdvertisement(int pageCount) {
        mPageCountWithoutAdvertisement = pageCount;
    }

    public synchronized DynamicAdvertisement getDynamicAdvertisement(int pageNoWithAd) {
        return mAdvertisementPage.get(pageNoWithAd);
    }
}
