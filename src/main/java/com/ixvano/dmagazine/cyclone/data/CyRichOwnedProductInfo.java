/*
 * Read-only wrapper around one RichOwnedProductInfo. Most getters forward to it directly, and a
 * few derive values from it: archive state from the archive flag string, file size with a missing
 * value mapped to 0, and existence checks for creators, big genres and file size.
 */
package com.ixvano.dmagazine.cyclone.data;

import java.util.List;

import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;

public class CyRichOwnedProductInfo {
    /**
     * Every getter dereferences this, so it must be non-null.
     */
    private final RichOwnedProductInfo mRichOwnedProductInfo;

    public CyRichOwnedProductInfo(RichOwnedProductInfo richOwnedProductInfo) {
        mRichOwnedProductInfo = richOwnedProductInfo;
    }

    public Object getCreateTime() {
        return mRichOwnedProductInfo.getCreateTime();
    }

    public Object getSaleStartTime() {
        return mRichOwnedProductInfo.getSaleStartTime();
    }

    public Object getSaleStopTime() {
        return mRichOwnedProductInfo.getSaleStopTime();
    }

    public String getSeriesTagId() {
        return mRichOwnedProductInfo.getSeriesTagId();
    }

    public String getSeriesTagName() {
        return mRichOwnedProductInfo.getSeriesTagName();
    }

    public String getSeriesSort() {
        return mRichOwnedProductInfo.getSeriesSort();
    }

    public List<RichOwnedProductInfo.Creator> getCreatorList() {
        return mRichOwnedProductInfo.getCreatorList();
    }

    /**
     * Tests getCreators(), a different accessor from the getCreatorList() used above.
     */
    public boolean existsCreators() {
        return mRichOwnedProductInfo.getCreators() != null;
    }

    public List<RichOwnedProductInfo.BigGenre> getBigGenreList() {
        return mRichOwnedProductInfo.getBigGenreList();
    }

    public boolean existsBigGenre() {
        return mRichOwnedProductInfo.getBigGenreList() != null;
    }

    public String getId() {
        return mRichOwnedProductInfo.getId();
    }

    public String getSegmentNo() {
        return mRichOwnedProductInfo.getSegmentNo();
    }

    public String getContentName() {
        return mRichOwnedProductInfo.getContentName();
    }

    public boolean isArchived() {
        return isArchived(mRichOwnedProductInfo);
    }

    public boolean isNoArchived() {
        return isNoArchived(mRichOwnedProductInfo);
    }

    public boolean isErrorOfArchived() {
        return isErrorOfArchived(mRichOwnedProductInfo);
    }

    /**
     * Exact string match on "1"; a null flag gives false.
     */
    public static boolean isArchived(RichOwnedProductInfo richOwnedProductInfo) {
        return "1".equals(richOwnedProductInfo.getArchiveFlag());
    }

    /**
     * Exact string match on "0"; a null flag gives false, so null is neither archived nor not
     * archived.
     */
    public static boolean isNoArchived(RichOwnedProductInfo richOwnedProductInfo) {
        return "0".equals(richOwnedProductInfo.getArchiveFlag());
    }

    /**
     * アーカイブの対応問題があるか否かを判定します。
     *
     * @param richOwnedProductInfo 対象を指定してください。
     * @return 問題があるとき:true
     */
    public static boolean isErrorOfArchived(RichOwnedProductInfo richOwnedProductInfo) {
        // True for any flag other than "1" or "0", including null or, for example, "2".
        return !isArchived(richOwnedProductInfo) && !isNoArchived(richOwnedProductInfo);
    }

    public String getProductFp() {
        return mRichOwnedProductInfo.getProductFp();
    }

    public int getFileSize() {
        Integer fileSize = mRichOwnedProductInfo.getFileSize();
        // A missing size is reported as 0 instead of being unboxed.
        if (fileSize == null) return 0;

        return (int) fileSize;
    }

    public boolean existsFileSize() {
        // Only a positive size counts; both 0, including the missing case, and negative values
        // give false.
        return 0 < getFileSize();
    }
}
