/*
 * Holds one result row of a custom query rather than a table row; CustomOwnedProduct_QueryTable
 * fills every field from the snake_case column of matching name.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseQueryModel;

public class CustomOwnedProduct extends BaseQueryModel {

    public String accountId;
    public String productId;
    public int contentType;
    public String segmentNo;
    public String archiveFlag;
    public String deleteFlag;
    public String productFp;
    public String createTime;
    public String updateTime;
    public String contentName;
    public String saleStartTime;
    public String saleStopTime;
    public String seriesSort;
    public String seriesTagId;
    public String lastSaveTime;
}
