/*
 * Keeps series-tag state on top of CyTagEx in three caches: the latest-item dictionary and content
 * from tag info, a database-request flag paired with a cancel check, and the result of a substring
 * search on the tag name. The DB cycle works as follows: setNeedsDBRequest(true) raises the flag,
 * and needsDBRequestWithReset consumes it once and issues a fresh CyCancelCheck that
 * getDBCancelCheck exposes. Once such a check exists, resetInfoWhenRefresh raises the flag again.
 * A search result stays valid while its stored cancel check is not cancelled, and renaming the tag
 * drops that check.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata;

import com.ixvano.dmagazine.cyclone.Interactor.CyCancelCheckForSearch;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.common.util.CyString;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;
import com.ixvano.dmagazine.cyclone.core.tag.CyTagInfo;

import java.util.Map;

public class CyTagExSeries extends CyTagEx
{
    /**
     * Starts true and is raised again by setNeedsDBRequest(true); in this class only
     * setShouldLatestRequest lowers it.
     */
    private boolean _shouldLatestRequest;
    private Map<String, Object> _latestDic;
    private CyContent _latestContent;
    private boolean _isCheckedLatest;
    private boolean _needsDBRequest;
    private CyCancelCheck _dbCancelCheck;
    // 0:不一致 / 1:一致 / 2:未検索
    private byte _searchSimpleResultByte;
    /**
     * Cancel check of the search that produced the stored result; null means no valid result,
     * which needsRequestSearchBuyedSimple and the isNewCall test both treat as needing a new
     * search.
     */
    private CyCancelCheckForSearch _searchSimpleCancelCheck;


    public CyTagExSeries(CyTagEntity tagEntity, byte bookType, String tagType)
    {
        super(tagEntity, bookType, tagType);
        _shouldLatestRequest = true;
        _latestDic = null;
        _latestContent = null;
        _isCheckedLatest = false;
        _needsDBRequest = false;
        _dbCancelCheck = null;
        _searchSimpleResultByte = 2;
        _searchSimpleCancelCheck = null;
    }

    @Override
    public void setLatestFromInfo(CyTagInfo tagInfo)
    {
        if (tagInfo == null)
            return;

        //取得したlatestを保持しておく
        _latestDic = tagInfo.getLatest();
    }


    @Override
    public boolean setName(String name)
    {
        // A null name leaves the search state alone, while any different name drops the stored
        // check so the earlier match result stops counting.
        if (name != null)
        {
            String currentName = getName();
            if (currentName == null)
                _searchSimpleCancelCheck = null;
            else if (currentName.equals(name) == false)
                _searchSimpleCancelCheck = null;
        }
        return super.setName(name);
    }

    @Override
    public void setShouldLatestRequest(boolean shouldRequest) { _shouldLatestRequest = shouldRequest; }

    @Override
    public boolean shouldLatestRequest() { return _shouldLatestRequest; }

    @Override
    public void resetInfoWhenRefresh()
    {
        super.resetInfoWhenRefresh();
        // Only a tag whose DB request has already been issued, so that a check exists, is flagged
        // for another request on refresh.
        if (_dbCancelCheck != null)
            _needsDBRequest = true;
    }

    @Override
    public void setNeedsDBRequest(boolean needsDBRequest)
    {
        if (needsDBRequest)
        {
            // Resets first, then raises both flags and cancels any running request; the check
            // object is kept so later refreshes still re-flag the tag.
            resetInfoWhenRefresh();
            _needsDBRequest = true;
            _shouldLatestRequest = true;
            if (_dbCancelCheck != null)
                _dbCancelCheck.cancel();
        }
        else
        {
            // Dropping the check stops resetInfoWhenRefresh from raising the flag again.
            _dbCancelCheck = null;
            _needsDBRequest = false;
        }
    }

    @Override
    public boolean needsDBRequest()
    {
        return _needsDBRequest;
    }

    @Override
    public boolean needsDBRequestWithReset()
    {
        // Consumes the flag: a second call returns false until the flag is raised again, and the
        // previous request's check is cancelled before a new one replaces it.
        if (_needsDBRequest)
        {
            _needsDBRequest = false;
            if (_dbCancelCheck != null)
                _dbCancelCheck.cancel();
            _dbCancelCheck = new CyCancelCheck();
            return true;
        }
        return false;
    }

    @Override
    public CyCancelCheck getDBCancelCheck()
    {
        return _dbCancelCheck;
    }

    @Override
    public void setIsCheckedLatest() { _isCheckedLatest = true; }

    @Override
    public boolean isCheckedLatest()
    {
        // Counts as checked when explicitly marked or when tag info has already delivered a latest
        // dictionary.
        return (_isCheckedLatest || _latestDic != null);
    }

    @Override
    public void setLatestContent(CyContent content) { _latestContent = content; }

    @Override
    public CyContent getLatestContent()
    {
    	return _latestContent;
    }

    @Override
    public Map<String, Object> getLatestDic()
    {
        // The dictionary kept from setLatestFromInfo wins over the parent's value.
        if (_latestDic != null)
        	return _latestDic;
        return super.getLatestDic();
    }

    @Override
    public void searchTextFromBuyedSimple(CyCancelCheckForSearch cancelCheckForSearch, boolean forceSearch)
    {
        synchronized (cancelCheckForSearch.getSyncObject())
        {
            //前回の検索結果が有効な場合は、forceSearchでない限り検索し直さない
            boolean isNewCall = (_searchSimpleCancelCheck == null || _searchSimpleResultByte == 2 || _searchSimpleCancelCheck.isCancel());
            if ((isNewCall || forceSearch) == false || cancelCheckForSearch == null || cancelCheckForSearch.isCancel())
                return;
            // On a forced rerun the new check is stored up front, so the null-name exit below
            // keeps it; on a new call it is still null there.
            if (isNewCall)
                _searchSimpleCancelCheck = null;
            else
                _searchSimpleCancelCheck = cancelCheckForSearch;

            String text = cancelCheckForSearch.getText();
            // An empty query matches every tag.
            if (CyString.isNullOrEmpty(text))
            {
                _searchSimpleResultByte = 1;
                _searchSimpleCancelCheck = cancelCheckForSearch;
                return;
            }

            String name = getName();
            if (name == null)
            {
                _searchSimpleResultByte = 2;
                return;
            }

            // Example: name "Weekly Sports" with text "Sports" stores 1, and with text "Golf"
            // falls through to store 0.
            if (name.contains(text))
            {
                _searchSimpleResultByte = 1;
                _searchSimpleCancelCheck = cancelCheckForSearch;
                return;
            }

            _searchSimpleResultByte = 0;
            _searchSimpleCancelCheck = cancelCheckForSearch;
            return;
        }
    }

    @Override
    public boolean isDrawSearchBuyedSimple()
    {
        return (_searchSimpleResultByte == 1);
    }

    @Override
    public boolean isDrawSearchBuyedWithCancelCheckSimple()
    {
        // A match counts only while the search that produced it has not been cancelled.
        if (_searchSimpleResultByte == 1)
            if (_searchSimpleCancelCheck == null)
                return false;
            else
                return !_searchSimpleCancelCheck.isCancel();
        return false;
    }

    @Override
    public boolean needsRequestSearchBuyedSimple()
    {
        // Mirrors the isNewCall test in searchTextFromBuyedSimple.
        if (_searchSimpleResultByte == 2)
            return true;
        if (_searchSimpleCancelCheck == null)
            return true;
        return _searchSimpleCancelCheck.isCancel();
    }

    @Override
    public boolean isExSeries() { return true; }

}
