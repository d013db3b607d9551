/*
 * Holds an insert's settings as String properties, five String lists and a list of
 * JsonInsertInfoEntry target media. Each setter stores its argument as given, and each getter
 * returns the stored value as is, with no checking or conversion. The FIELD_ constants name JSON
 * keys. The copy constructor takes every property from another instance.
 */
package jp.ixrivo.app.core.content.insert;

import java.util.ArrayList;
import java.util.List;

/**
 * インサートコンテンツ情報基底クラス.
 * (インサートコンテンツの振り分け条件などを定義)
 *
 */
public class JsonInsertInfoBase {

    /**
     * The mapper compares keys against its own string literals, so editing a value here does not
     * change what is parsed or written.
     */
    public static final String FIELD_INSERT_ID = "insert_id";
    public static final String FIELD_INSERT_VERSION = "insert_version";
    public static final String FIELD_RELEASE = "release";
    public static final String FIELD_INSERT_FRAME_ID = "insertframe_id";
    public static final String FIELD_START_DATE = "start_date";
    public static final String FIELD_STOP_DATE = "stop_date";
    public static final String FIELD_TARGET_MEDIA = "target_media";
    public static final String FIELD_LATEST = "latest";
    public static final String FIELD_OS_TYPE = "os_type";
    public static final String FIELD_OS_VERSION = "os_version";
    public static final String FIELD_DEVICE_TYPE = "device_type";
    public static final String FIELD_SERVICE_PLAN_ID = "service_plan_id";
    public static final String FIELD_SEX_TYPE = "sex_type";
    public static final String FIELD_MWC_FILTER_ALLOW = "mwc_filter_allow";
    public static final String FIELD_MWC_FILTER_DENY = "mwc_filter_deny";
    public static final String FIELD_AGE_RANGE = "age_range";
    public static final String FIELD_INTEREST_IDS = "interest_ids";
    public static final String FIELD_FAVORITE_IDS = "favorite_ids";
    public static final String FIELD_MWC_FACORITE = "mwc_favorite";
    public static final String FIELD_CACHE_EXPIRE_UNIT = "cache_expire_unit";
    public static final String FIELD_CACHE_EXPIRE_VALUE = "cache_expire_value";
    public static final String FIELD_CACHE_EXPIRE_DATE = "cache_expire_date";

    public static final String FIELD_P2_DIRECTION = "p2direction";
    public static final String FIELD_INSERT_CONTENT_ID = "insertcontent_id";
    public static final String FIELD_ALT_MANIFEST = "alt_manifest";
    public static final String FIELD_ALT_SPINE = "alt_spine";

    /**
     * Strings start as "". A key absent from parsed JSON leaves that default in place, while a key
     * holding JSON null sets the field to null, and the serializer then omits it.
     */
    protected String mInsertID = "";

    protected String mInsertVersion = "";

    protected String mRelease = "";
    protected String mInsertFrameID = "";
    protected String mStartDate = "";
    protected String mStopDate = "";
    /**
     * Lists start empty. The mapper replaces a list with a new one for a JSON array, or with null
     * for any other value, so callers reading a parsed object must allow for null.
     */
    protected List< JsonInsertInfoEntry > mTargetMedia = new ArrayList< JsonInsertInfoEntry >();
    protected List< String > mMwcFilterAllow = new ArrayList< String >();
    protected List< String > mMwcFilterDeny = new ArrayList< String >();
    protected List< String > mInterestIDs = new ArrayList< String >();
    protected List< String > mFavoriteIDs = new ArrayList< String >();
    protected List< String > mMwcFavorite = new ArrayList< String >();
    protected String mCacheExpireUnit = "";
    protected String mCacheExpireValue = "";
    protected String mCacheExpireDate = "";
    protected String mP2Direction = "";
    protected String mInsertContentID = "";
    protected String mAltManifest = "";
    /**
     * Unlike the other strings this has no initializer and starts as null, so it is left out of
     * serialized output until it is set.
     */
    protected String mAltSpine;

	/**
	 * Leaves every property at its field default.
	 */
	public JsonInsertInfoBase() {
	} /* JsonInsertInfoBase() */

	/**
	 * Copies references, not contents. The six lists are the same list objects as the source's, so
	 * adding to or clearing one through either instance shows in the other, and the target media
	 * entries are shared. _rSrc must be non-null, or the first getter call throws
	 * NullPointerException.
	 */
	public JsonInsertInfoBase( final JsonInsertInfoBase _rSrc ) {
        mInsertID = _rSrc.getInsertID();
        mInsertVersion = _rSrc.getInsertVersion();

        mRelease = _rSrc.getRelease();
        mInsertFrameID = _rSrc.getInsertFrameID();
        mStartDate = _rSrc.getStartDate();
        mStopDate = _rSrc.getStopDate();
        mTargetMedia = _rSrc.getTargetMedia();
        mMwcFilterAllow = _rSrc.getMwcFilterAllow();
        mMwcFilterDeny = _rSrc.getMwcFilterDeny();
        mInterestIDs = _rSrc.getInterestIDs();
        mFavoriteIDs = _rSrc.getFavoriteIDs();
        mMwcFavorite = _rSrc.getMwcFavorite();
        mCacheExpireUnit = _rSrc.getCacheExpireUnit();
        mCacheExpireValue = _rSrc.getCacheExpireValue();
        mCacheExpireDate = _rSrc.getCacheExpireDate();
        mP2Direction = _rSrc.getP2Direction();
        mInsertContentID = _rSrc.getInsertContentID();
        mAltManifest = _rSrc.getAltManifest();
        mAltSpine = _rSrc.getAltSpine();
	} /* JsonInsertInfoBase() */

	public String getInsertID() {
		return mInsertID;
	} /* getInsertID() */

	public void setInsertID( final String _insertID ) {
		this.mInsertID = _insertID;
	} /* setInsertID() */

	public String getInsertVersion() {
		return mInsertVersion;
	} /* getInsertVersion() */

	public void setInsertVersion( final String _insertVersion ) {
		this.mInsertVersion = _insertVersion;
	} /* setInsertVersion() */

	public String getRelease() {
		return mRelease;
	} /* getRelease() */

	public void setRelease( final String _release ) {
		this.mRelease = _release;
	} /* setRelease() */

	public String getInsertFrameID() {
		return mInsertFrameID;
	} /* getInsertFrameID() */

	public void setInsertFrameID( final String _insertFrameID ) {
		this.mInsertFrameID = _insertFrameID;
	} /* setInsertFrameID() */

	public String getStartDate() {
		return mStartDate;
	} /* getStartDate() */

	public void setStartDate( final String _startDate ) {
		this.mStartDate = _startDate;
	} /* setStartDate() */

	public String getStopDate() {
		return mStopDate;
	} /* getStopDate() */

	public void setStopDate( final String _stopDate ) {
		this.mStopDate = _stopDate;
	} /* setStopDate() */

	/**
	 * Returns the stored list itself, so changes the caller makes to it alter this object.
	 */
	public List< String > getMwcFilterAllow() {
		return mMwcFilterAllow;
	} /* getMwcFilterAllow() */

	public List< JsonInsertInfoEntry > getTargetMedia() {
		return mTargetMedia;
	} /* getTargetMedia() */

	/**
	 * Keeps the caller's list without copying; null is accepted, and the serializer then omits the
	 * key.
	 */
	public void setTargetMedia( final List< JsonInsertInfoEntry > _targetMedia ) {
		this.mTargetMedia = _targetMedia;
	} /* setTargetMedia() */

	public void setMwcFilterAllow( final List< String > _mwcFilterAllow ) {
		mMwcFilterAllow = _mwcFilterAllow;
	} /* setMwcFilterAllow() */

	public List< String > getMwcFilterDeny() {
		return mMwcFilterDeny;
	} /* getMwcFilterDeny() */

	public void setMwcFilterDeny( final List< String > _mwcFilterDeny ) {
		this.mMwcFilterDeny = _mwcFilterDeny;
	} /* setMwcFilterDeny() */

	public List< String > getInterestIDs() {
		return mInterestIDs;
	} /* getInterestIDs() */

	public void setInterestIDs( final List< String > _interestIDs ) {
		this.mInterestIDs = _interestIDs;
	} /* setInterestIDs() */

	public List< String > getFavoriteIDs() {
		return mFavoriteIDs;
	} /* getFavoriteIDs() */

	public void setFavoriteIDs( final List< String > _favoriteIDs ) {
		this.mFavoriteIDs = _favoriteIDs;
	} /* setFavoriteIDs() */

	public List< String > getMwcFavorite() {
		return mMwcFavorite;
	} /* getMwcFavorite() */

	public void setMwcFavorite( final List< String > _mwcFavorite ) {
		this.mMwcFavorite = _mwcFavorite;
	} /* setMwcFavorite() */

	public String getCacheExpireUnit() {
		return mCacheExpireUnit;
	} /* getCacheExpireUnit() */

	public void setCacheExpireUnit( final String _cacheExpireUnit ) {
		this.mCacheExpireUnit = _cacheExpireUnit;
	} /* setCacheExpireUnit() */

	public String getCacheExpireValue() {
		return mCacheExpireValue;
	} /* getCacheExpireValue() */

	public void setCacheExpireValue( final String _cacheExpireValue ) {
		this.mCacheExpireValue = _cacheExpireValue;
	} /* setCacheExpireValue() */

	public String getCacheExpireDate() {
		return mCacheExpireDate;
	} /* getCacheExpireDate() */

	public void setCacheExpireDate( final String _cacheExpireDate ) {
		this.mCacheExpireDate = _cacheExpireDate;
	} /* setCacheExpireDate() */

    public String getP2Direction() {
        return mP2Direction;
    } /* getP2Direction() */

    public void setP2Direction( final String _p2Direction ) {
        this.mP2Direction = _p2Direction;
    } /* setP2Direction() */

    public String getInsertContentID() {
        return mInsertContentID;
    } /* getInsertContentID() */

    public void setInsertContentID( final String _insertContentID ) {
        this.mInsertContentID = _insertContentID;
    } /* setInsertContentID() */

    public String getAltManifest() {
        return mAltManifest;
    } /* getAltManifest() */

    public void setAltManifest( final String _altManifest ) {
        this.mAltManifest = _altManifest;
    } /* setAltManifest() */

    public String getAltSpine() {
        return mAltSpine;
    } /* getAltSpine() */

    public void setAltSpine( final String _altSpine ) {
        this.mAltSpine = _altSpine;
    } /* setAltSpine() */

} /* class JsonInsertInfoBase */
