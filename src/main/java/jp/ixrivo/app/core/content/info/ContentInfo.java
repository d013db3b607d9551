/*
 * Plain data holder for one content's information, filled field by field by
 * ContentInfo$$JsonObjectMapper from the JSON keys of matching names; every field is public and
 * unchecked.
 */
package jp.ixrivo.app.core.content.info;

import java.util.List;

import jp.ixrivo.app.core.content.metadata.MediaType;

public class ContentInfo {
    // 共通情報
    public List<String> mAllow;
    /**
     * 記事等の識別番号（例:1,2,3）を保持。
     * nullの場合には設定が存在しないことを示す。
     */
    public List<String> mArticleNo;
    /**
     * Like mAllow, this is set to null when the deny value is not an array.
     */
    public List<String> mDeny;
    public String mDesc1;
    public String mDesc2;
    public String mDirection;
    public String mEnd_date;
    public String mEpubType;
    /**
     * Int fields stay 0 when unset, and the mapper also stores 0 when the JSON value cannot be
     * read as a number.
     */
    public int mHeight;
    public String mMagazine;
    public MediaType mMediaType;
    public String mName;
    public String mNameSort;
    public int mPoLast;
    public int mRating;
    public int mRelease;
    public String mScrollType;
    public int mSizeI;
    public int mSizeP;
    public String mStart_date;
    public int mVersion;
    public int mWidth;
}
