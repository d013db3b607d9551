/*
 * Wraps the rich info of one owned product together with its created time and sale start time, and
 * passes most fields straight through to the wrapped info. The series tag id and a numeric series
 * sort order are read once in the constructor. Creator info is converted lazily and cached.
 * isIncomplete combines null and range checks on the two times, the wrapped info, its creators and
 * its big genres, so a caller can tell when required data is missing.
 */
package com.ixvano.dmagazine.cyclone.core.product;

import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyImmutableTagEntity;
import com.ixvano.dmagazine.cyclone.data.CyCreatorInfo;
import com.ixvano.dmagazine.cyclone.data.CyRichOwnedProductInfo;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.content.metadata.RichOwnedProductInfo;

/**
 * 象徴する概念は"所有している商品"。
 * 所有商品の情報を、端末のアプリが解釈しやすい状態にデータを整えたクラス。
 *
 */
public class CyOwnedProduct
{
    private final CyRichOwnedProductInfo mRichOwnedProductInfo;
    private final CyInflexibleDateWithoutTimezone mCreatedTime;
    private final CyInflexibleDateWithoutTimezone mSaleStartTime;

    /**
     * A null value means no series, the empty string means an unclassified series, and any other
     * value is a series tag id.
     */
    private final String  mSeriesTagId;
    private final Integer mSeriesSortOrder;

    /**
     * Stays null until getCreators or isIncomplete first builds it. It is rebuilt only when its
     * size no longer matches the creator list.
     */
    private List<CyCreatorInfo> mCreatorInfoCache;

    public CyOwnedProduct(CyRichOwnedProductInfo richOwnedProductInfo,
                          CyInflexibleDateWithoutTimezone createdTime,
                          CyInflexibleDateWithoutTimezone saleStartTime)
    {
        mRichOwnedProductInfo = richOwnedProductInfo;
        mCreatedTime          = createdTime;
        mSaleStartTime        = saleStartTime;

        // The constructor reads from richOwnedProductInfo directly, so that argument must not be
        // null here.
        mSeriesTagId    = richOwnedProductInfo.getSeriesTagId();
        // Parsed once, so later changes to the wrapped sort string are not seen. For example, "12"
        // gives 12, while "abc" gives null.
        mSeriesSortOrder=convertSortOrder(richOwnedProductInfo);
    }

    public String                         getId()          { return mRichOwnedProductInfo.getId(); }
    public String                         getSegmentNo()   { return mRichOwnedProductInfo.getSegmentNo(); }
    public String                         getContentName() { return mRichOwnedProductInfo.getContentName(); }
    public List<RichOwnedProductInfo.BigGenre> getBigGenreList(){ return mRichOwnedProductInfo.getBigGenreList(); }
    public List<CyCreatorInfo>            getCreators()    { return getOrCreateCreatorInfoList(mRichOwnedProductInfo); }

    public String                         getSeriesTagId()     { return mSeriesTagId; }
    /**
     * Only the empty string counts as unclassified. isSeries is also true for "", so callers
     * combine both checks to find real series.
     */
    public boolean                        isUnclassifiedSeries(){ return ("").equals(mSeriesTagId); }
    public boolean                        isSeries()           { return (mSeriesTagId != null); }

    public String                         getSeriesTagName() { return mRichOwnedProductInfo.getSeriesTagName(); }
    public Integer                        getSeriesSortOrder() { return mSeriesSortOrder; }

    public String                         getProductFp() { return mRichOwnedProductInfo.getProductFp(); }

    public CyInflexibleDateWithoutTimezone getCreateTime()  { return mCreatedTime; }
    public CyInflexibleDateWithoutTimezone getSaleStartTime(){ return mSaleStartTime; }

    public boolean isArchived()       { return mRichOwnedProductInfo.isArchived(); }
    public boolean isNoArchived()     { return mRichOwnedProductInfo.isNoArchived(); }
    public boolean isErrorOfArchived(){ return mRichOwnedProductInfo.isErrorOfArchived(); }

    public int     getFileSize()           { return mRichOwnedProductInfo.getFileSize(); }

    public boolean isIncomplete()
    {
        // 必要な情報のいずれかが欠けていれば不完全とみなす

        if (    mCreatedTime == null
            ||  mSaleStartTime == null)                       return true;
        // A file size of 0 or less counts as incomplete. The raw sort string is checked only for
        // null, so a non-numeric value such as "abc" passes here even though getSeriesSortOrder
        // returns null.
        if (    (mRichOwnedProductInfo == null)
            ||  (mRichOwnedProductInfo.getFileSize() <= 0)
            ||  (mRichOwnedProductInfo.getSeriesTagId() == null)
            ||  (mRichOwnedProductInfo.getSeriesTagName() == null)
            ||  (mRichOwnedProductInfo.getSeriesSort()    == null)
        ){
            return true;
        }
        // Runs only after the basic fields pass, and it may fill the creator cache as a side
        // effect.
        if (existsIncompleteCreator())                          return true;
        if (existsIncompleteBigGenre())                         return true;

        return false;
    }

    /**
     * Returns null when there is no series tag id. Otherwise it builds an immutable tag from the
     * id and the series tag name.
     */
    private static CyTagEntity createSeriesTag(CyRichOwnedProductInfo richOwnedProductInfo)
    {
        final String SERIES_TAG_ID = richOwnedProductInfo.getSeriesTagId();
        if (SERIES_TAG_ID == null)
        {
            return null;
        }
        return new CyImmutableTagEntity(SERIES_TAG_ID,
                                        richOwnedProductInfo.getSeriesTagName());
    }

    private static Integer convertSortOrder(CyRichOwnedProductInfo richOwnedProductInfo)
    {
        final String SORT_STRING = richOwnedProductInfo.getSeriesSort();
        if (SORT_STRING == null)
        {
            return null;
        }
        Integer result;
        try
        {
            // parseInt throws for text that is not numeric or is outside the int range; the catch
            // turns any such failure into null.
            result = Integer.parseInt(SORT_STRING);
        }
        catch (Exception e)
        {
            result = null;
        }
        return result;
    }

    /**
     * When the info or its creator list is null, this returns whatever the cache holds, which may
     * be null. The cache is reused only when its size equals the creator list size, so a list with
     * the same size but different entries keeps the old cache.
     */
    private List<CyCreatorInfo> getOrCreateCreatorInfoList(CyRichOwnedProductInfo richOwnedProductInfo)
    {
        if (richOwnedProductInfo == null)
        {
            return mCreatorInfoCache;
        }
        final List<RichOwnedProductInfo.Creator> CREATOR_LIST = richOwnedProductInfo.getCreatorList();
        if (CREATOR_LIST == null)
        {
            return mCreatorInfoCache;
        }
        if (    (mCreatorInfoCache != null)
             && (mCreatorInfoCache.size() == CREATOR_LIST.size()))
        {
            return mCreatorInfoCache;    // null or サイズ違いの場合に処理する
        }
        List<CyCreatorInfo> resultCache = new ArrayList<>();
        for (RichOwnedProductInfo.Creator creator : CREATOR_LIST)
        {
            // Each source creator is copied into a CyCreatorInfo using its id and name, in list
            // order.
            CyCreatorInfo cyCreator = new CyCreatorInfo(creator.getCreatorId(),
                                                        creator.getCreatorName());
            resultCache.add(cyCreator);
        }
        mCreatorInfoCache = resultCache;

        return resultCache;
    }

    private boolean existsIncompleteCreator()
    {
        // A null list means there is no creator data and counts as incomplete. An empty list
        // passes.
        final List<CyCreatorInfo> CREATOR_LIST = getOrCreateCreatorInfoList(mRichOwnedProductInfo);
        if (CREATOR_LIST == null)
        {
            return true;
        }
        for (CyCreatorInfo creator : CREATOR_LIST)
        {
            if ( (creator == null)
              || (creator.isIncomplete())
            ){
                return true;
            }
        }
        return false;
    }

    private boolean existsIncompleteBigGenre()
    {
        // A null genre list is incomplete, while an empty list passes. Any null entry, or any
        // entry with a null id or name, makes the product incomplete.
        final List<RichOwnedProductInfo.BigGenre> GENRE_LIST = mRichOwnedProductInfo.getBigGenreList();
        if (GENRE_LIST == null)
        {
            return true;
        }

        for (RichOwnedProductInfo.BigGenre bigGenre : GENRE_LIST)
        {
            if (bigGenre == null)
            {
                return true;
            }
            if (    (bigGenre.getGenreId()      == null)
                ||  (bigGenre.getGenreName()    == null))
            {
                return true;
            }
        }
        return false;
    }
}
