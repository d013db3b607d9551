/*
 * Holds a content item's metadata as a string-keyed map and reads it back through typed getters
 * that supply a default when an entry is absent. The two static toMap methods build such a map,
 * one from a Product with its ContentInfo and one from a JsonContentQualifiedInfo, and the result
 * can be passed to the map constructor. Each toMap fills a different subset of keys, so getters
 * for keys it leaves out return their defaults. Equality and hash code depend only on the product
 * id and segment number as text. Serialization succeeds only if the backing map and its values are
 * serializable too.
 */
package jp.ixrivo.app.core.content.metadata.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.info.ContentInfo;
import jp.ixrivo.app.core.content.metadata.JsonContentQualifiedInfo;
import jp.ixrivo.app.core.content.metadata.MediaType;

public class Metadata3x implements Serializable {


    /**
     * The favorite, po_last, cached, media type and content type entries are read by getters here
     * but written by neither toMap method.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_VERSION = "version";   // バージョン
    public static final String KEY_START_DATE = "start_date"; // 開始日
    public static final String KEY_STOP_DATE = "stop_date"; // 終了日
    public static final String KEY_LAST_ACCESS_DATE = "last_access_date"; // 最終アクセス日
    public static final String KEY_NAME = "name"; // 名前
    public static final String KEY_NAME_SORT = "name_sort"; // 名前ソート用
    public static final String KEY_DESC1 = "desc1";
    public static final String KEY_DESC2 = "desc2";
    public static final String KEY_MAGAZINE_NAME = "magazine_name"; // マガジン名
    public static final String KEY_MAGAZINE_NAME_SORT = "magazine_name_sort"; // マガジン名 ソート用
    public static final String KEY_SIZE_P = "size_p";
    public static final String KEY_SIZE_I = "size_i";
    public static final String KEY_FAVORITE = "favorite";
    public static final String KEY_PO_LAST = "po_last";
    public static final String KEY_CACHED_SIZE = "cached_size";
    public static final String KEY_CACHED_PAGES = "cached_pages";
    public static final String KEY_CACHED_DATE = "cached_date";
    public static final String KEY_EPUB_TYPE = "epub_type";
    public static final String KEY_MEDIA_TYPE = "media_type";   // メディアタイプ
    public static final String KEY_LATEST = "latest";
    public static final String KEY_SEGMENT_NO = "segment_no";
    public static final String KEY_CONTENT_TYPE = "content_type";

    public static final String KEY_START_DATE_ONLY = "start_date_only";
    public static final String KEY_LATEST_PV_DATE = "latest_pv_date";

    /**
     * Never null after construction: the empty constructor delegates with a fresh HashMap and the
     * other constructor rejects null.
     */
    protected Map<String, Object> mMap;

    /**
     * 空のメタ情報で構築する。
     */
    public Metadata3x() {
        // Delegating keeps the null check and field assignment in the map constructor only.
        this(new HashMap<>());
    }

    /**
     * 指定したメタ情報で構築する。
     *
     * @param map メタ情報
     * @throws IllegalArgumentException map が null の場合
     */
    public Metadata3x(Map<String, Object> map){
        if( map==null ){
            throw new IllegalArgumentException( "map is null." );
        }
        // Kept by reference; since equals and hashCode read this map, changing id or segment_no
        // after the object is put in a hash-based collection makes it unfindable there.
        mMap = map;
    }

    public Map<String, Object> getMap(){
        return mMap;
    }

    public static Map<String, Object> toMap(Product product, ContentInfo contentInfo){
        // With the default load factor of 0.75, capacity 64 holds 48 entries before resizing, well
        // above the eleven written here.
        Map<String, Object> map = new HashMap<>(64);

        // The segment number and id come from the Product, the rest from ContentInfo's public
        // fields; a null field is stored as a null value that the getters report as "" or 0. A
        // null product or contentInfo throws NullPointerException.
        map.put(KEY_SEGMENT_NO, product.getSegmentNo());

        map.put(KEY_ID, product.getProductId());
        map.put(KEY_VERSION, contentInfo.mVersion);
        map.put(KEY_START_DATE, contentInfo.mStart_date);
        map.put(KEY_STOP_DATE, contentInfo.mEnd_date);
        map.put(KEY_NAME, contentInfo.mName);
        map.put(KEY_DESC1, contentInfo.mDesc1);
        map.put(KEY_DESC2, contentInfo.mDesc2);
        map.put(KEY_SIZE_P, contentInfo.mSizeP);
        map.put(KEY_SIZE_I, contentInfo.mSizeI);
        map.put(KEY_EPUB_TYPE, contentInfo.mEpubType);

        return map;
    }

    /**
     * JsonContentQualifiedInfoからMapに変換する。
     */
    public static Map<String, Object> toMap(JsonContentQualifiedInfo contentInfo){
        Map<String, Object> map = new HashMap<>(64);
        // Writes name_sort, magazine and latest but no version or sizes, so for a map built here
        // getVersion returns 0 and getSizeP and getSizeI return 0L.
        map.put(KEY_ID, contentInfo.getProductId());
        map.put(KEY_START_DATE, contentInfo.getStartDate());
        map.put(KEY_NAME, contentInfo.getName());
        map.put(KEY_NAME_SORT, contentInfo.getNameSort());
        map.put(KEY_MAGAZINE_NAME, contentInfo.getMagazine());
        map.put(KEY_MAGAZINE_NAME_SORT, contentInfo.getMagazineNameSort());
        // The isLatest getter casts this entry to Boolean, so it works only while
        // contentInfo.isLatest() yields a boolean or Boolean.
        map.put(KEY_LATEST, contentInfo.isLatest());
        map.put(KEY_SEGMENT_NO, contentInfo.getSegmentNo());

        return map;
    }

    /**
     * 商品IDを取得する。
     * @return 商品ID
     */
    public String getProductId(){
        // Reads the same "id" key as getId(), so the two methods return identical results.
        Object obj = mMap.get(KEY_ID);
        if( obj!=null ){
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
            // Parses the value's text, so Integer 2 and "2" both give 2; non-integer text such as
            // "2.0" throws NumberFormatException, and an absent entry gives 0.
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * 開始日を取得する。
     * @return 開始日
     */
    public String getStartDate(){
        Object obj = mMap.get(KEY_START_DATE);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * 終了日を取得する
     * @return 終了日
     */
    public String getStopDate() {
        Object obj = mMap.get(KEY_STOP_DATE);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * 最終アクセス日を取得する
     * @return 最終アクセス日
     */
    public String getLastAccessDate() {
        Object obj = mMap.get(KEY_LAST_ACCESS_DATE);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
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
     * 説明1を取得する。
     * @return 説明1
     */
    public String getDesc1(){
        Object obj = mMap.get(KEY_DESC1);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * 説明2を取得する。
     * @return 説明2
     */
    public String getDesc2(){
        Object obj = mMap.get(KEY_DESC2);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    public String getMagazineName(){
        Object obj = mMap.get(KEY_MAGAZINE_NAME);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * マガジン名ソート用を取得する。
     * @return マガジン名ソート用
     */
    public String getMagazineNameSort(){
        Object obj = mMap.get(KEY_MAGAZINE_NAME_SORT);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * Pファイル容量を取得する。
     * @return 容量
     */
    public long getSizeP(){
        Object obj = mMap.get(KEY_SIZE_P);
        if( obj!=null ){
            // Parsed as long so sizes above Integer.MAX_VALUE fit; e.g. a stored Integer 1048576
            // yields 1048576L, while text with a decimal point throws NumberFormatException.
            return Long.parseLong(obj.toString());
        }
        return 0L;
    }

    /**
     * Iファイル容量を取得する。
     * @return 容量
     */
    public long getSizeI(){
        Object obj = mMap.get(KEY_SIZE_I);
        if( obj!=null ){
            return Long.parseLong(obj.toString());
        }
        return 0L;
    }

    /**
     * お気に入りフラグを取得する。
     * @return お気に入りフラグ
     */
    public int getFavorite(){
        Object obj = mMap.get(KEY_FAVORITE);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * po_last の値を取得する。
     * @return po_last の値
     */
    public int getPoLast(){
        Object obj = mMap.get(KEY_PO_LAST);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * キャッシュサイズを取得する。
     * @return キャッシュサイズ
     */
    public long getCachedSize(){
        Object obj = mMap.get(KEY_CACHED_SIZE);
        if( obj!=null ){
            return Long.parseLong(obj.toString());
        }
        return 0L;
    }

    /**
     * キャッシュページ数を取得する。
     * @return キャッシュページ数
     */
    public int getCachedPages(){
        Object obj = mMap.get(KEY_CACHED_PAGES);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }


    /**
     * キャッシュ日を取得する。
     * @return キャッシュ日
     */
    public String getCachedDate(){
        Object obj = mMap.get(KEY_CACHED_DATE);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }


    /**
     * EPUB種別を取得する。
     * @return EPUB種別
     */
    public String getEpubType(){
        Object obj = mMap.get(KEY_EPUB_TYPE);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * メディアタイプを取得する。
     * @return メディアタイプ
     */
    public MediaType getMediaType(){
        Object obj = mMap.get(KEY_MEDIA_TYPE);
        if( obj!=null ){
            // Must already be a MediaType instance; a stored name string throws
            // ClassCastException. Absent gives OTHERS.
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
            // Cast, not parsed: a Boolean gives its value, a string "true" throws
            // ClassCastException, and absent gives false.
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
     * コンテンツタイプを取得する。
     * @return コンテンツタイプ
     */
    public String getContentType(){
        Object obj = mMap.get(KEY_CONTENT_TYPE);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * 商品IDを取得する
     * @return 商品ID
     */
    public String getId() {
        Object obj = mMap.get(KEY_ID);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * メインテキストを取得する
     * @return メインテキスト
     */
    public String getTextMain() {
        // This key, "text_sub" and "type" below are literal strings with no matching constant, and
        // neither toMap writes them.
        Object obj = mMap.get("text_main");
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * サブテキストを取得する
     * @return サブテキスト
     */
    public String getTextSub() {
        Object obj = mMap.get("text_sub");
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * 種別を取得する
     * @return 種別
     */
    public String getType() {
        Object obj = mMap.get("type");
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * <p>オブジェクトの同値性の判定を行う。</p>
     * <p>商品IDと分冊番号が一致した場合、同値とする。</p>
     * @return 同値:true, 同値でない:false
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if ( obj instanceof Metadata3x) {
            Metadata3x comparison = (Metadata3x)obj;
            String bundleIdR = comparison.getProductId();
            String segmentNoR = comparison.getSegmentNo();

            // Both sides compare text forms, so id "A" with segment Integer 1 equals id "A" with
            // segment "1". Two instances lacking both entries compare "" with "" and are equal.
            // The getters never return null, so this cannot throw NullPointerException.
            if( bundleIdR.equals(this.getProductId()) && segmentNoR.equals(this.getSegmentNo())) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same two strings that equals compares, so equal objects get equal hashes; e.g.
        // id "" and segment "" give 31*0+0 = 0.
        return 31 * getProductId().hashCode() + getSegmentNo().hashCode();
    }

    /**
     * 標準出力用文字列を取得する。
     * @return 標準出力用文字列
     */
    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();

        // Prints only the id, labelled product_id even though the map key is "id"; the segment
        // number and all other entries are left out.
        buff.append("{")
                .append("product_id").append("=").append(getProductId())
                .append("}");

        return buff.toString();
    }

}
