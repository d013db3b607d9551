/*
 * Reads one article's metadata from a string-keyed map through typed getters, each returning a
 * default when its entry is absent. The map is either created empty or supplied by the caller and
 * kept by reference, and getMap() exposes it, so all reads and writes go through that one map.
 * Text values become strings, while version, Ap and ranking values are parsed from their text as
 * int. Tags, media type and the latest flag are returned by cast, so their stored types must
 * already match. A ranking of 0 cannot be told apart from a missing one.
 */
package jp.ixrivo.app.core.content.metadata.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.MediaType;

public class Metadata4x {

    /**
     * The product segment id is stored under the key "article_id", which getProductSegmentId
     * reads.
     */
    public static final String KEY_PRODUCT_SEGMENT_ID = "article_id";
    public static final String KEY_NAME = "name";

    public static final String KEY_VERSION = "version";
    public static final String KEY_CONTENT_NAME = "content_name";
    public static final String KEY_CONTENT_NAME_SORT = "content_name_sort";
    public static final String KEY_START_DATE = "start_date";
    public static final String KEY_STOP_DATE = "stop_date";
    public static final String KEY_MEDIA_TYPE = "media_type";   // メディアタイプ
    public static final String KEY_TAGS = "tags";
    public static final String KEY_AP1 = "Ap1";
    public static final String KEY_AP2 = "Ap2";
    public static final String KEY_LATEST = "latest";
    /**
     * Each ranking key has a getter that parses its value as int and returns 0 when absent.
     */
    public static final String KEY_RANK_TM = "rank_tm";
    public static final String KEY_RANK_TW ="rank_tw";
    public static final String KEY_RANK_TD ="rank_td";
    public static final String KEY_RANK_MM ="rank_mm";
    public static final String KEY_RANK_MW ="rank_mw";
    public static final String KEY_RANK_MD ="rank_md";
    public static final String KEY_RANK_FM ="rank_fm";
    public static final String KEY_RANK_FW ="rank_fw";
    public static final String KEY_RANK_FD ="rank_fd";
    public static final String KEY_RANK_DATEP_UU ="rank_datep_uu";
    
    /**
     * Never null: the empty constructor creates a HashMap and the other constructor rejects null.
     */
    protected Map<String, Object> mMap;

    /**
     * 空のメタ情報で構築する。
     */
    public Metadata4x() {
        mMap = new HashMap<String, Object>();
    }

    /**
     * 指定したメタ情報で構築する。
     *
     * @param map メタ情報
     * @throws IllegalArgumentException map が null の場合
     */
    public Metadata4x(Map<String, Object> map){
        if( map==null ){
            throw new IllegalArgumentException( "map is null." );
        }
        // Not copied, so changes made later through the caller's map show up in the getters.
        mMap = map;
    }

    public Map<String, Object> getMap(){
        return mMap;
    }

    /**
     * 記事IDを取得する。
     * @return 記事ID
     */
    public String getProductSegmentId(){
        Object obj = mMap.get(KEY_PRODUCT_SEGMENT_ID);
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
     * バージョンを取得する。
     * @return バージョン
     */
    public int getVersion(){
        Object obj = mMap.get(KEY_VERSION);
        if( obj!=null ){
            // The text form is parsed, so Integer 5 and "5" both give 5; a non-integer such as
            // "5.0" throws NumberFormatException.
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * コンテンツ名を取得する。
     * @return コンテンツ名
     */
    public String getContentName(){
        Object obj = mMap.get(KEY_CONTENT_NAME);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * ソート用コンテンツ名を取得する。
     * @return ソート用コンテンツ名
     */
    public String getContentNameSort(){
        Object obj = mMap.get(KEY_CONTENT_NAME_SORT);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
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
     * 終了日を取得する。
     * @return 終了日
     */
    public String getStopDate(){
        Object obj = mMap.get(KEY_STOP_DATE);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * タグを取得する。
     * @return タグ一覧
     */
    public List<String> getTags(){
        Object obj = mMap.get(KEY_TAGS);
        if( obj!=null ){
            // Unchecked cast: element types are not verified here, so a non-string element fails
            // only when it is read as a String. The stored list itself is returned, so edits to it
            // change the map.
            return (List<String>)obj;
        }
        // The empty fallback list is new and is not put into the map, so adding to it leaves the
        // metadata without tags.
        return new ArrayList<String>();
    }

    /**
     * メディアタイプを取得する。
     * @return メディアタイプ
     */
    public MediaType getMediaType(){
        Object obj = mMap.get(KEY_MEDIA_TYPE);
        if( obj!=null ){
            // Must already be a MediaType; a stored name string throws ClassCastException.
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
            // Cast to Boolean; a text "true" throws ClassCastException, and absent gives false.
            return (Boolean)obj;
        }
        return false;
    }

    /**
     * Ap1 の値を取得する。
     * @return Ap1 の値
     */
    public int getAp1(){
        Object obj = mMap.get(KEY_AP1);
        if( obj!=null ){
            // Parsed like getVersion; absent gives 0.
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * Ap2 の値を取得する。
     * @return Ap2 の値
     */
    public int getAp2(){
        Object obj = mMap.get(KEY_AP2);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * ランキング(rank_tm)を取得する。
     * @return ランキング
     */
    public int getRankTM(){
        Object obj = mMap.get(KEY_RANK_TM);
        if( obj!=null ){
            // Ranking text above Integer.MAX_VALUE or with a decimal point throws
            // NumberFormatException rather than returning 0.
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * ランキング(rank_tw)を取得する。
     * @return ランキング
     */
    public int getRankTW(){
        Object obj = mMap.get(KEY_RANK_TW);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * ランキング(rank_td)を取得する。
     * @return ランキング
     */
    public int getRankTD(){
        Object obj = mMap.get(KEY_RANK_TD);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * ランキング(rank_mm)を取得する。
     * @return ランキング
     */
    public int getRankMM(){
        Object obj = mMap.get(KEY_RANK_MM);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * ランキング(rank_mw)を取得する。
     * @return ランキング
     */
    public int getRankMW(){
        Object obj = mMap.get(KEY_RANK_MW);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * ランキング(rank_md)を取得する。
     * @return ランキング
     */
    public int getRankMD(){
        Object obj = mMap.get(KEY_RANK_MD);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * ランキング(rank_fm)を取得する。
     * @return ランキング
     */
    public int getRankFM(){
        Object obj = mMap.get(KEY_RANK_FM);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * ランキング(rank_fw)を取得する
     * @return ランキング
     */
    public int getRankFW() {
        Object obj = mMap.get(KEY_RANK_FW);
        if (obj != null) {
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * ランキング(rank_fd)を取得する
     * @return ランキング
     */
    public int getRankFD() {
        Object obj = mMap.get(KEY_RANK_FD);
        if (obj != null) {
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * ランキング(rank_datep_uu)を取得する
     * @return ランキング
     */
    public int getRankDatepUu() {
        Object obj = mMap.get(KEY_RANK_DATEP_UU);
        if (obj != null) {
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }
}
