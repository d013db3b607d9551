/*
 * Holds one result row of a custom query rather than a table row; CustomOwnedBigGenre_QueryTable
 * fills every field by column name.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseQueryModel;

public class CustomOwnedBigGenre extends BaseQueryModel {

    /**
     * 作品ID
     */
    public String productId;

    /**
     * コンテンツタイプ
     */
    public int contentType;

    /**
     * セグメント番号
     */
    public String segmentNo;

    /**
     * ビッグジャンルID
     */
    public String id;

    /**
     * ビッグジャンル名
     */
    public String name;

    /**
     * コードタグ
     */
    public String tagCode;
}
