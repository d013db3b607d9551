/*
 * Holds the state of a metadata search screen: the keyword, series tag and genre filters, a genre
 * selection, and one CySearchMetadataParameterPart per book type (article when the type is 4,
 * content otherwise). setActionSearchMapIfNeeds, setKeyword and setGenreRequest each run a full
 * reset before storing new criteria. That reset sets the one-shot flags in both parts again.
 * Consumers poll the *WithReset methods, each of which returns true once and then clears its flag.
 * The genre CyCancelCheck gets cancel() and is swapped for a new one on each reset.
 */
package com.ixvano.dmagazine.cyclone.application.search.parameter;

import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.Map;

public class CySearchMetadataParameter {
	private String mKeyword;
	private String mSeriesTagId;
	private String mGenreId;
	private String mChildGenreID;
	private String mBigGenreID;
	private String mBigGenreName;
	
	// 4 = 記事、それ以外 = コンテンツ
	private byte mBookType = 2;
	private boolean mNeedsGenreRequest;
	private boolean mShouldKeywordSearch;
	
	private boolean mIsSuggestSelectForNext;
	private boolean mIsSuggestSelect;
	
	private boolean mNeedsKeywordAnalyticsReset;
	
	/**
	 * Replaced on every full reset and in the keyword-keeping branch of
	 * resetAllRequestWithoutSettingKeyword; null only after onFinal.
	 */
	private CyCancelCheck mGenreCancelCheck = null;
	
	
	private CySearchMetadataParameterPart mContentPart = new CySearchMetadataParameterPart();
	private CySearchMetadataParameterPart mArticlePart = new CySearchMetadataParameterPart();
	/**
	 * Part for the current mBookType. shouldSet, shouldSetWithReset and needsResetYWithReset read
	 * it, while the per-type accessors pick a part from their bookType argument.
	 */
	private CySearchMetadataParameterPart mNowPart = mContentPart;

	public CySearchMetadataParameter()
	{
		setWhenSceneStart();
		resetAllRequest();
	}
	
	/**
	 * Clears every criterion and suggest flag and sets both parts' request, set and scroll-reset
	 * flags to true, but keeps mBookType and mNowPart.
	 */
	public void resetAllRequest()
	{
		mKeyword = null;
		mSeriesTagId = null;
		mGenreId = null;
		mShouldKeywordSearch = false;
		resetGenreRequest();
		mNeedsGenreRequest = false;
		mIsSuggestSelectForNext = false;
		mIsSuggestSelect = false;
		mNeedsKeywordAnalyticsReset = false;
		mContentPart.resetAllRequest();
		mArticlePart.resetAllRequest();
		
		// The old check gets cancel() before it is replaced; during construction it is still null.
		if (mGenreCancelCheck != null) {
			mGenreCancelCheck.cancel();
		}
		mGenreCancelCheck = new CyCancelCheck();
		
	}
	
	public void resetGenreRequest() {
		mBigGenreID = null;
		mChildGenreID = null;
		mBigGenreName = null;
	}

	
	/**
	 * When a keyword request is active, the keyword, tag, genre id, keyword-search mode, both
	 * parts and the analytics flag are kept. Only the genre selection, its cancel check and the
	 * suggest flags are cleared.
	 */
	public void resetAllRequestWithoutSettingKeyword() 
	{
		// キーワードrequest状態ならキーワードは残し、ジャンル関連のみリセットする
		if (! isEnableKeywordRequest()) {
			resetAllRequest();
		} else {
			resetGenreRequest();
			mNeedsGenreRequest = false;
			if (mGenreCancelCheck != null) {
				mGenreCancelCheck.cancel();
			}
			mGenreCancelCheck = new CyCancelCheck();
			mIsSuggestSelectForNext = false;
			mIsSuggestSelect = false;
		}
	}
	
	public void setBookType(byte bookType)
	{
		// Only a real change switches mNowPart, so repeating the same type leaves the current part
		// as it is.
		if (mBookType != bookType) {
			mBookType = bookType;
			if (isArticle()) {
				mNowPart = mArticlePart;
			} else {
				mNowPart = mContentPart;
			}
		}
	}
	
	public byte getBookType()
	{
		return mBookType;
	}
	
	public boolean isArticle()
	{
		return mBookType == 4;
	}
	
	public boolean setKeyword(String keyword)
	{
		// An empty keyword is normalized to null before the comparison.
		if (CyString.isNullOrEmpty(keyword)) {
			keyword = null;
		}
		
		boolean changed = !CyString.equalsString(mKeyword, keyword);
		if (changed) {
			
			// resetAllRequest clears mIsSuggestSelectForNext, so it is captured first. The flag
			// left pending by setIsSuggestSelectForNext then becomes mIsSuggestSelect for the new
			// keyword.
			boolean isSuggestSelectForNext = mIsSuggestSelectForNext;
			byte bookType = mBookType;
			
			resetAllRequest();
			setBookType(bookType);
			
			mKeyword = keyword;
			mIsSuggestSelect = isSuggestSelectForNext;
			mNeedsKeywordAnalyticsReset = true;
		}

		// An unchanged keyword, such as "cat" then "cat", returns false without any reset.
		return changed;
	}
	
	public String getKeyword()
	{
		return mKeyword;
	}

	public void setGenreRequest(String childGenreID, String bigGenreID, String bigGenreName)
	{	
		// A genre selection replaces any keyword search, because the full reset clears mKeyword
		// and mShouldKeywordSearch.
		resetAllRequest();
		
		mNeedsGenreRequest = true;
		mChildGenreID = childGenreID;
		mBigGenreID = bigGenreID;
		mBigGenreName = bigGenreName;
	}
	
	/**
	 * Updates only the child id, with no reset and no new genre request.
	 */
	public void setChildGenreIDWhenClose(String childGenreID)
	{	
		mChildGenreID = childGenreID;
	}
	
	public String getBigGenreID()
	{
		return mBigGenreID;
	}
	
	public String getChildGenreID()
	{
		return mChildGenreID;
	}
	
	public String getBigGenreName()
	{
		return mBigGenreName;
	}
	
	/**
	 * Returns true once after setGenreRequest, then false until the next setGenreRequest; any full
	 * reset also clears the flag.
	 */
	public boolean needsGenreRequestWithReset()
	{
		if (mNeedsGenreRequest) {
			mNeedsGenreRequest = false;
			return true;
		} else {
			return false;
		}
	}
	
	public boolean setActionSearchMapIfNeeds(Map<String, Object> map)
	{
		if (map == null) {
			return false;
		}
		
		// The keyword passes through convertBlankIfOnlySpace so that a space-only value can end up
		// null below.
		String keyword = CyString.convertBlankIfOnlySpace(CyCollections.getStringFrom(map, "keyword", null));
		String seriesTagId = CyCollections.getStringFrom(map, "seriesTagId", null);
		String genreId = CyCollections.getStringFrom(map, "genreId", null);
		
		if (CyString.isNullOrEmpty(keyword)) {
			keyword = null;
		}
		if (CyString.isNullOrEmpty(seriesTagId)) {
			seriesTagId = null;
		}
		if (CyString.isNullOrEmpty(genreId)) {
			genreId = null;
		}
		
		// type "2" は記事検索
		int bookType = 2;
		String typeStr = CyCollections.getStringFrom(map, "type", null);
		if (typeStr != null && typeStr.equals("2")) {
			bookType = 4;
		}
		
		
		
		boolean needsSearch = false; 
		
		// A changed tag or genre, or not yet being in keyword-search mode, forces a full reset.
		// The reset nulls mKeyword, so the later setKeyword reports a change whenever the keyword
		// is non-null.
		boolean tagOrGenreChanged = !CyString.equalsString(mSeriesTagId, seriesTagId) || !CyString.equalsString(mGenreId, genreId);
		if (tagOrGenreChanged) {
			resetAllRequest();
			needsSearch = true;
		}
		
		if (!mShouldKeywordSearch) {
			resetAllRequest();
			needsSearch = true;
		}
		
		boolean keywordChanged = setKeyword(keyword);
		if (keywordChanged) {
			needsSearch = true;
		}
		
		// Tag, genre and book type are stored after setKeyword because its own reset would clear
		// them. From a fresh state, keyword "cat" with type "2" resets, switches to the article
		// part and returns true; the same map again returns false. A change of type alone also
		// returns false and keeps mBookType.
		if (needsSearch) {
			mIsSuggestSelectForNext = false;
			
			mSeriesTagId = seriesTagId;
			mGenreId = genreId;
			setBookType((byte) bookType);
			
			mShouldKeywordSearch = true;
			mNeedsKeywordAnalyticsReset = true;
			// Overrides the suggest flag that setKeyword may have copied over.
			mIsSuggestSelect = false;
		} 
		
		return needsSearch;
	}
	
	public String getSeriesTagId()
	{
		return mSeriesTagId;
	}
	
	public String getGenreId()
	{
		return mGenreId;
		
	}
	
	
	
	/**
	 * Reads and clears the flag of the part chosen by the argument, not by mNowPart.
	 */
	public boolean needsRequestWithReset(byte bookType)
	{
		CySearchMetadataParameterPart part;
		if (bookType == 4) {
			part = mArticlePart;
		} else {
			part = mContentPart;
		}
		
		if (part.mNeedsRequest) {
			part.mNeedsRequest = false;
			return true;
		} else {
			return false;
		}
	}
	
	public boolean needsRequest(byte bookType)
	{
		if (bookType == 4) {
			return mArticlePart.mNeedsRequest;
		} else {
			return mContentPart.mNeedsRequest;
		}
		
	}
	
	public void setShouldSet(byte bookType)
	{
		if (bookType == 4) {
			mArticlePart.mShouldSet = true;
		} else {
			mContentPart.mShouldSet = true;
		}

	}

	/**
	 * Unlike setShouldSet, this reads the part for the current mBookType.
	 */
	public boolean shouldSet()
	{
		CySearchMetadataParameterPart part = mNowPart; 
		return part.mShouldSet;
	}

	public boolean shouldSetWithReset()
	{
		CySearchMetadataParameterPart part = mNowPart; 
		if (part.mShouldSet) {
			part.mShouldSet = false;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True for a typed keyword, and also for an action search that carried only a tag or genre.
	 */
	public boolean isEnableKeywordRequest()
	{
		return mKeyword != null || mShouldKeywordSearch;
	}
	
	public boolean isEnableKeywordRequestWithoutKeyword()
	{
		return mShouldKeywordSearch;
	}

	public void setIsSuggestSelectForNext() 
	{
		mIsSuggestSelectForNext = true;
	}
	
	public boolean isSuggestSelect()
	{
		return mIsSuggestSelect;
	}
	
	
	/**
	 * Set after each keyword change or action search, and cleared on the first read.
	 */
	public boolean getNeedsKeywordAnalyticsResetWithReset() {
		if (mNeedsKeywordAnalyticsReset) {
			mNeedsKeywordAnalyticsReset = false;
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * A caller keeping an earlier instance is not handed the replacement when a reset swaps it;
	 * returns null after onFinal.
	 */
	public CyCancelCheck getGenreCancelCheck()
	{
		return mGenreCancelCheck;
	}

	public void setWhenSceneStart()
	{
	}

	/**
	 * Parts start with this flag true and every full reset sets it again, so the first call after
	 * a reset returns true.
	 */
	public boolean needsResetYWithReset()
	{
		if (mNowPart.mNeedsResetY) {
			mNowPart.mNeedsResetY = false;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Scroll state is kept per type; resetAllRequest restores it to index -1, rate 1.0f and hit
	 * count 0.
	 */
	public void setTopContentIndex(int topContentIndex, byte bookType)
	{
		if (bookType == 4) {
			mArticlePart.mTopContentIndex = topContentIndex;
		} else {
			mContentPart.mTopContentIndex = topContentIndex;
		}
	}
	
	public int getTopContentIndex(byte bookType)
	{
		if (bookType == 4) {
			return mArticlePart.mTopContentIndex;
		} else {
			return mContentPart.mTopContentIndex;
		}
	}	

	public void setTopPositionRate(float topPositionRate, byte bookType)
	{
		if (bookType == 4) {
			mArticlePart.mTopPositionRate = topPositionRate;
		} else {
			mContentPart.mTopPositionRate = topPositionRate;
		}
	}
	
	public float getTopPositionRate(byte bookType)
	{
		if (bookType == 4) {
			return mArticlePart.mTopPositionRate;
		} else {
			return mContentPart.mTopPositionRate;
		}
	}
	
	public void setHitCountForSave(int hitCountForSave, byte bookType)
	{
		if (bookType == 4) {
			mArticlePart.mHitCountForSave = hitCountForSave;
		} else {
			mContentPart.mHitCountForSave = hitCountForSave;
		}
	}
	
	public int getHitCountForSave(byte bookType)
	{
		if (bookType == 4) {
			return mArticlePart.mHitCountForSave;
		} else {
			return mContentPart.mHitCountForSave;
		}
	}
	

	/**
	 * Gives the zero-based page of an item: topIndex 25 with 10 per page gives 2. Non-positive
	 * inputs return 0, which covers the reset value -1 and avoids dividing by a zero page size.
	 */
	public int calcPageOrderFromTopIndex(int topIndex, int productNumForEachPage)
	{
		if (topIndex <= 0 || productNumForEachPage <= 0) {
			 return 0;
		}
		return topIndex /  productNumForEachPage; 
	}
	
	/**
	 * After this, getGenreCancelCheck returns null until a reset creates a new check.
	 */
	public void onFinal() {
		if (mGenreCancelCheck != null) {
			mGenreCancelCheck.cancel(); 
			mGenreCancelCheck = null;
		}	
	}
	
}
