package com.talbeza.bookreader;

import com.talbeza.bookreader.container.DynamicAdvertisement;

import java.util.Iterator;
import java.util.TreeMap;

/*
 * The object to cache the advertisement page read from Advertisement Contents.
 */
class DynamicAdvertisementManager {

    /** The invalid page number. */
    private static final int INVALID_PAGE_NUMBER = -1;

    /** Maps each page number to the page number without the inserted Advertisement Contents. */
    private final TreeMap<Integer, Integer> mPageNumberWithoutAdvertisementMap =
            new TreeMap<Integer, Integer>();

    /** Advertisement Contents Each actually located page number and its DynamicAdvertisement object.*/
    private final TreeMap<Integer, DynamicAdvertisement> mDynamicAdvertisementMap =
            new TreeMap<Integer, DynamicAdvertisement>();

    /** clear the "Page number" and "DynamicAdvertisement" mapping.*/
    void clear(){
        mPageNumberWithoutAdvertisementMap.clear();
        mDynamicAdvertisementMap.clear();
    }

    /** Return 'true' if no Advertisement was initialized.*/
    boolean isNotSet() {
        // True only when both maps are empty; a single filled map is enough to count as set.
        if(mPageNumberWithoutAdvertisementMap.isEmpty() &&
                mDynamicAdvertisementMap.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Return DynamicAdvertisement object at the specified Advertisement Content page number.
     * @param page target page number
     * @return DynamicAdvertisement object corresponding to specified page number
     */
    DynamicAdvertisement getDynamicAdvertisement(int page) {
        // Null when no advertisement is registered for this page.
        return mDynamicAdvertisementMap.get(page);
    }

    /**
     * This method will add one dynamic advertisement into {@link #mDynamicAdvertisementMap}
     * @param page page number of advertisement content
     * @param elm DynamicAdvertisement maintaining the source
     */
    void setDynamicAdvertisement(int page, DynamicAdvertisement elm) {
        mDynamicAdvertisementMap.put(page, elm);
    }

    /**
     * Return the page number without Advertisement Contents for the specified page.
     * @param page page number of current sequential book
     * @return page number, or {@link #INVALID_PAGE_NUMBER} if not registered
     */
    int getPageNumberWithoutAdvertisement(int page) {
        // Unboxing a null would throw, so a missing entry becomes INVALID_PAGE_NUMBER (-1) first.
        Integer pageNumber = mPageNumberWithoutAdvertisementMap.get(page);
        return pageNumber == null ? INVALID_PAGE_NUMBER : pageNumber;
    }

    /**
     * It adds the page info of Advertisement Content.
     * @param noAdvPage page number of sequential book skipping the inserted Advertisement Content Page number
     * @param page page number of current sequential book
     */
    void setPageNumberWithoutAdvertisement(int noAdvPage, int page) {
        // Keyed by the page in the book with advertisements; the value is the page without them. A
        // second call for the same page replaces the earlier value.
        mPageNumberWithoutAdvertisementMap.put(page, noAdvPage);
    }

    /** Return the number of advertisement pages contained in mDynamicAdvertisementMap. */
    int getCountAdvertisementPage() {
        // Counts registered advertisements, not all pages.
        return mDynamicAdvertisementMap.size();
    }

    /**
     * Return the original page number
     * corresponding to specified the page number without including the Advertisement Content.
     * @param noAdvertisementPage page number without Advertisement Content
     * @return page number
     * Return the 1st page in the default case.
     */
    int getPageNumberWithOriginalPageNumber(int noAdvertisementPage) {
        // Reverse lookup by linear scan. TreeMap keys come in ascending order, so when several
        // pages map to the same number, the lowest page wins.
        Iterator<Integer> it = mPageNumberWithoutAdvertisementMap.keySet().iterator();
        while(it.hasNext()) {
            int page = it.next();
            Integer value = mPageNumberWithoutAdvertisementMap.get(page);
            if(value != null && value == noAdvertisementPage) {
                return page;
            }
        }
        // When nothing matches, including when the map is empty, this falls back to page 1.
        return 1;
    }
}// class DynamicAdvertisementManager
