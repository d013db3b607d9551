/*
 * Wraps a string-keyed map of metadata and reads each entry through a typed getter that returns a
 * default when the entry is absent. Every getter reads the one backing map, so an entry written
 * into the map given to the constructor, or obtained from getMap(), is seen by the next getter
 * call. Text entries come back as "" when absent, and numeric flags are parsed from their text and
 * default to 0. The media type, latest flag and hide save date are taken by cast or type check,
 * not parsed, so their stored types must already match.
 */
package jp.ixrivo.app.core.content.metadata.model;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.MediaType;

public class Metadata2x {

    /**
     * The KEY_ and FIELD_ constants below are all plain keys into the same map and are looked up
     * the same way.
     */
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String KEY_VERSION = "version";   // バージョン
    public static final String KEY_NAME = "name"; // 名前
    public static final String KEY_NAME_SORT = "name_sort"; // 名前ソート用
    public static final String KEY_FAVORITE = "favorite";
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_AUTO_DL = "auto_dl";
    public static final String KEY_DISPLAY = "display";
    public static final String KEY_HIDE = "hide";
    public static final String KEY_HIDE_LAST_SAVE_DATE = "hide_last_save_date";
    public static final String KEY_MEDIA_TYPE = "media_type";   // メディアタイプ
    public static final String KEY_LATEST = "latest";
    public static final String KEY_SEGMENT_NO = "segment_no";

    public static final String FIELD_TAG = "tag";
    public static final String FIELD_TAG_CODE = "tag_code";
    public static final String FIELD_MAGAZINE_ID = "magazine_id";
    public static final String FIELD_MAGAZINE_NAME_SORT = "magazine_name_sort";
    public static final String FIELD_SERIES_TAG_ID = "series_tag_id";
    /**
     * Never null: the no-argument constructor creates an empty HashMap and the other constructor
     * rejects null.
     */
    protected Map<String, Object> mMap;

    /**
     * 空のメタ情報で構築する。
     */
    public Metadata2x() {
        mMap = new HashMap<String, Object>();
    }

    /**
     * 指定したメタ情報で構築する。
     *
     * @param map メタ情報
     * @throws IllegalArgumentException map が null の場合
     */
    public Metadata2x(Map<String, Object> map){
        if( map==null ){
            throw new IllegalArgumentException( "map is null." );
        }
        // Kept by reference, not copied, so later changes the caller makes through this map are
        // visible to the getters.
        mMap = map;
    }

    public Map<String, Object> getMap(){
        // Returns the live backing map, so putting or removing entries here changes what every
        // getter reports.
        return mMap;
    }

    /**
     * 商品IDを取得する。
     * @return 商品ID
     */
    public String getProductId(){
        Object obj = mMap.get(KEY_PRODUCT_ID);
        if( obj!=null ){
            // String.valueOf gives the text of any value, e.g. a stored Long 1234 yields "1234";
            // an absent entry yields "", so callers cannot tell absent from empty.
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * バージョンを取得する。
     * @return バージョン
     */
    public int getVersion(){
        Object obj = mMap.get(KEY_VERSION);
        if( obj!=null ){
            // Parses the value's text, so Integer 3 and "3" both give 3; text that is not an
            // integer, such as "3.0" from a Double, throws NumberFormatException instead of
            // returning 0.
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * 名前を取得する。
     * @return 名前
     */
    public String getName(){
        Object obj = mMap.get(KEY_NAME);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * ソート用名前を取得する。
     * @return ソート用名前
     */
    public String getNameSort(){
        Object obj = mMap.get(KEY_NAME_SORT);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * お気に入りフラグを取得する。
     * @return お気に入りフラグ
     */
    public int getFavorite(){
        Object obj = mMap.get(KEY_FAVORITE);
        if( obj!=null ){
            // Same parse-or-0 rule as getVersion; a stored 0 and an absent entry both return 0.
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * 通知フラグを取得する。
     * @return 通知フラグ
     */
    public int getNotification(){
        Object obj = mMap.get(KEY_NOTIFICATION);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * 自動ダウンロードフラグを取得する。
     * @return 自動ダウンロードフラグ
     */
    public int getAutoDl(){
        Object obj = mMap.get(KEY_AUTO_DL);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * 表示フラグを取得する。
     * @return 表示フラグ
     */
    public int getDisplay(){
        Object obj = mMap.get(KEY_DISPLAY);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * 非表示フラグを取得する。
     * @return 非表示フラグ
     */
    public int getHide(){
        Object obj = mMap.get(KEY_HIDE);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * メディアタイプを取得する。
     * @return メディアタイプ
     */
    public MediaType getMediaType(){
        Object obj = mMap.get(KEY_MEDIA_TYPE);
        if( obj!=null ){
            // The entry must already be a MediaType; a value stored as its name string throws
            // ClassCastException instead of being converted.
            return (MediaType) obj;
        }
        return MediaType.OTHERS;
    }

    /**
     * 最新フラグを取得する。
     * @return 最新フラグ
     */
    public boolean isLatest() {
        Object obj = mMap.get(KEY_LATEST);
        if( obj!=null ){
            // Requires a Boolean; a string such as "true" throws ClassCastException, while null or
            // absent gives false.
            return (Boolean)obj;
        }
        return false;
    }

    /**
     * 分冊番号を取得する。
     * @return 分冊番号
     */
    public String getSegmentNo(){
        Object obj = mMap.get(KEY_SEGMENT_NO);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * タグを取得する。
     * @return タグ
     */
    public String getTag(){
        Object obj = mMap.get(FIELD_TAG);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * タグコードを取得する。
     * @return タグコード
     */
    public String getTagCode(){
        Object obj = mMap.get(FIELD_TAG_CODE);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * マガジンIDを取得する。
     * @return マガジンID
     */
    public String getMagazineId(){
        Object obj = mMap.get(FIELD_MAGAZINE_ID);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * マガジン名をソートした際に使用するフィールドを取得する。
     * @return マガジン名ソート用
     */
    public String getMagazineNameSort(){
        Object obj = mMap.get(FIELD_MAGAZINE_NAME_SORT);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * シリーズタグIDを取得する。
     * @return シリーズタグID
     */
    public String getSeriesTagId(){
        Object obj = mMap.get(FIELD_SERIES_TAG_ID);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    public Date getHideLastSaveDate() {
        Object obj = mMap.get(KEY_HIDE_LAST_SAVE_DATE);
        // Unlike the other getters this uses a type check, so an absent entry or a value of any
        // other type returns null instead of throwing; callers must handle null.
        if( obj instanceof Date ) {
            return (Date) obj;
        }
        return null;
    }


}
