/*
 * Immutable value object holding every product attribute defined by CyProduct. Instances are
 * filled once through one of three constructors, and getters return the stored references
 * unchanged. The no-argument and three-argument constructors set every other reference field to
 * null, through the null DEFAULT constants, and both flags to false. Page order, page-launch flag,
 * location detail and column count are not stored, so they always come back as null or 0.
 */
package com.ixvano.dmagazine.cyclone.core.product.implement;

import com.ixvano.dmagazine.cyclone.core.product.CyProduct;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品情報を保持する不変クラス
 *
 */
public class CyImmutableQualifiedProduct implements CyProduct  {
	/**
	 * 商品のID
	 */
	private final String mId;
	
	/**
	 * 商品のタグコード
	 */
	private final String mTagCode;
	
	/**
	 * セグメント番号
	 */
	private final String mSegmentNo;
	
	/**
	 * 商品の種別
	 */
	private final String mType;
	
	/**
	 * 任意の値
	 */
	private final HashMap<String, Object> mValue;
	
	/**
	 * コンテンツ名
	 */
	private final String mContentName;
	
	/**
	 * 最終保存日時
	 */
	private final Object mLastSaveDate;
	
	/**
	 * キャッシュ日時
	 */
	private final Object mCachedDateTime;
	
	/**
	 * 関連書籍か否か
	 */
	private final boolean mIsSub;
	
	/**
	 * 最新の閲覧日時
	 */
	private final Object mLatestPvDate;
	
	/**
	 * メインテキスト
	 */
	private final String mTextMain;
	
	/**
	 * サブテキスト
	 */
	private final String mTextSub;
	
	/**
	 * 非表示フラグ
	 */
	private final boolean mIsHide;
	
	/**
	 * 訪問種別
	 */
	private final String mVisitingType;
	
	/**
	 * 開始日時
	 */
	private final Object mStartDate;
	
	/**
	 * Genre ids exactly as passed in; the list is not copied.
	 */
	private final List<String> mGenreIdList;

	/**
	 * Every field is null or false, so callers of any getter must handle null.
	 */
	public CyImmutableQualifiedProduct() {
		mId = DEFAULT_STRING_VALUE;
		mTagCode = DEFAULT_STRING_VALUE;
		mSegmentNo = DEFAULT_STRING_VALUE;
		mType = DEFAULT_STRING_VALUE;
		mValue = DEFAULT_MAP_VALUE;
		mContentName = DEFAULT_STRING_VALUE;
		mLastSaveDate = null;
		mCachedDateTime = null;
		mIsSub = false;
		mLatestPvDate = null;
		mTextMain = DEFAULT_STRING_VALUE;
		mTextSub = DEFAULT_STRING_VALUE;
		mIsHide = false;
		mVisitingType = DEFAULT_STRING_VALUE;
		mStartDate = null;
		mGenreIdList = null;
	}
	
	/**
	 * Fills only the id, segment number and content name; the tag code, type, texts and value map
	 * stay null.
	 */
	public CyImmutableQualifiedProduct (
			String id,
			String segmentNo,
			String contentName) {
		mId = id;
		mTagCode =DEFAULT_STRING_VALUE;
		mSegmentNo =segmentNo;
		mType = DEFAULT_STRING_VALUE;
		mValue = DEFAULT_MAP_VALUE;
		mContentName = contentName;
		mLastSaveDate = null;
		mCachedDateTime = null;
		mIsSub = false;
		mLatestPvDate = null;
		mTextMain = DEFAULT_STRING_VALUE;
		mTextSub = DEFAULT_STRING_VALUE;
		mIsHide = false;
		mVisitingType = DEFAULT_STRING_VALUE;
		mStartDate = null;
		mGenreIdList = null;
	}
	
	public CyImmutableQualifiedProduct(
			String id,
			String tagCode,
			String segmentNo,
			String type,
			String contentName,
			Map<String, Object> value,
			Object lastSaveDate,
			Object cachedDatetime,
			String textMain,
			String textSub,
			boolean isHide,
			String visitingType,
			boolean isSub,
			Object latestPvDate,
			Object startDate,
			List<String> genreIdList
			) {
		mId = id;
		mTagCode = tagCode;
		mSegmentNo = segmentNo;
		mType = type;
		// A non-HashMap map is copied into a new HashMap so that getValue can return the HashMap
		// type. A HashMap or null is stored as given, so the caller's HashMap stays shared with
		// this object.
		if (value != null && !(value instanceof HashMap<?, ?>)) {
			mValue = new HashMap<String, Object>(value);
		} else {
			mValue = (HashMap<String, Object>) value;
		}
		mContentName = contentName;
		mLastSaveDate = lastSaveDate;
		mCachedDateTime = cachedDatetime;
		mIsSub = isSub;
		mLatestPvDate = latestPvDate;
		mTextMain = textMain;
		mTextSub = textSub;
		mIsHide = isHide;
		mVisitingType = visitingType;
		mStartDate = startDate;
		mGenreIdList = genreIdList;
	}
	
	@Override
	public String getId() {
		return mId;
	}
	
	@Override
	public String getTagCode() {
		return mTagCode;
	}
	
	@Override
	public String getSegmentNo() {
		return mSegmentNo;
	}
	
	@Override
	public String getType() {
		return mType;
	}
	
	@Override
	public String getContentName() {
		return mContentName;
	}
	
	@Override
	public Object getLastSaveDate() {
		return mLastSaveDate;
	}
	
	@Override
	public Object getCachedDatetime() {
		return mCachedDateTime;
	}
	
	@Override
	public boolean isSub() {
		return mIsSub;
	}
	
	@Override
	public Object getLatestPvDate() {
		return mLatestPvDate;
	}
	
	@Override
	public String getTextMain() {
		return mTextMain;
	}
	
	@Override
	public String getTextSub() {
		return mTextSub;
	}
	
	@Override
	public boolean isHide() {
		return mIsHide;
	}
	
	@Override
	public String getVisitingType() {
		return mVisitingType;
	}
	
	@Override
	public HashMap<String, Object> getValue() {
		return mValue;
	}
	@Override
	public Object getStartDate() {
		return mStartDate;
	}

	/**
	 * Always null here; CyQualifiedProductBookmark overrides this and the next two getters with
	 * values read from its own map.
	 */
	@Override
	public String getPageOrder() {
		return null;
	}

	@Override
	public String getIsPageLaunch() {
		return null;
	}

	@Override
	public String getLocationDetail() {
		return null;
	}

	/**
	 * Always 0 here; CyQualifiedProductRecommendIndex overrides it with a checked column count.
	 */
	@Override
	public int getColumnCount() {
		return 0;
	}
	
	@Override
	public List<String> getGenreIdList() {
		return mGenreIdList;
	}

	/**
	 * Both defaults are null, so the constructors that use them leave those fields unset.
	 */
	private static final HashMap<String, Object> DEFAULT_MAP_VALUE = null;
	private static final String DEFAULT_STRING_VALUE = null;

}
