/*
 * Reads metadata entries such as the clipping id, content id, position values, save date and tags
 * from a string-keyed map, returning "", 0 or an empty list when an entry is absent. The map is
 * created empty or supplied at construction, kept by reference and exposed by getMap(), so the
 * getters reflect its current entries. Unlike the sibling classes, the version comes back as text
 * and po_last as a long.
 */
package jp.ixrivo.app.core.content.metadata.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Metadata6x {
    public static final String KEY_CLIPPING_ID = "clipping_id";
    /**
     * The product id is stored under the key "content_id", which getProductId reads.
     */
    public static final String KEY_PRODUCT_ID = "content_id";
    public static final String KEY_VERSION = "version";   // バージョン
    public static final String KEY_NAME = "name"; // タイトル
    public static final String KEY_PO_LAST = "po_last";
    public static final String KEY_PO = "po";
    public static final String KEY_CONTENT_NAME = "content_name";
    public static final String KEY_SAVE_DATE = "save_date"; // 保存日
    public static final String KEY_TAGS = "tags";   // タグ
    public static final String KEY_SEGMENT_NO = "segment_no";   //分冊番号
    public static final String KEY_CONTENT_TYPE = "content_type";   //タイプ




    /**
     * Never null after construction: the empty constructor creates a HashMap and the other
     * constructor rejects null.
     */
    protected Map<String, Object> mMap;

    /**
     * 空のメタ情報で構築する。
     */
    public Metadata6x() {
        mMap = new HashMap<String, Object>();
    }

    /**
     * 指定したメタ情報で構築する。
     *
     * @param map メタ情報
     * @throws IllegalArgumentException map が null の場合
     */
    public Metadata6x(Map<String, Object> map){
        if( map==null ){
            throw new IllegalArgumentException( "map is null." );
        }
        mMap = map;
    }

    public Map<String, Object> getMap(){
        return mMap;
    }

    /**
     * クリッピングIDを取得する。
     * @return クリッピングID
     */
    public String getClippingId(){
        Object obj = mMap.get(KEY_CLIPPING_ID);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * タイトルを取得する。
     * @return タイトル
     */
    public String getName(){
        Object obj = mMap.get(KEY_NAME);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    public String getVersion(){
        Object obj = mMap.get(KEY_VERSION);
        if( obj!=null ){
            // Returned as text rather than parsed, so a stored Integer 3 gives "3" and a
            // non-numeric version never throws.
            return String.valueOf(obj);
        }
        return "";
    }

    /**
     * po_last の値を取得する。
     * @return po_last の値
     */
    public long getPoLast() {
        Object obj = mMap.get(KEY_PO_LAST);
        if( obj!=null ){
            // Parsed as long, so values up to Long.MAX_VALUE are accepted. getPo uses
            // Integer.parseInt and throws NumberFormatException above Integer.MAX_VALUE, e.g. for
            // "3000000000".
            return Long.parseLong(obj.toString());
        }
        return 0L;
    }

    public int getPo(){
        Object obj = mMap.get(KEY_PO);
        if( obj!=null ){
            return Integer.parseInt(obj.toString());
        }
        return 0;
    }

    /**
     * 保存日時を取得する。
     * @return 保存日時
     */
    public String getSaveDate(){
        Object obj = mMap.get(KEY_SAVE_DATE);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }
    public String getProductId(){
        Object obj = mMap.get(KEY_PRODUCT_ID);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }

    public String getContentName(){
        Object obj = mMap.get(KEY_CONTENT_NAME);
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
                // Unchecked cast returning the stored list itself; element types are not checked,
                // and edits to the list change the map.
                return (List<String>)obj;
            }
            // This empty list is new and not stored in the map, so additions to it are not kept.
            return new ArrayList<String>();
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
     * タイプを取得する。
     * @return タイプ
     */
    public String getContentType(){
        Object obj = mMap.get(KEY_CONTENT_TYPE);
        if( obj!=null ){
            return String.valueOf(obj);
        }
        return "";
    }


}
