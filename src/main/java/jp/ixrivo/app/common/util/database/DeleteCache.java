/*
 * Stores a product id, a content type and a segment number as one DBFlow model.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class DeleteCache extends BaseModel {

    public String productId;

    public int contentType;

    public String segmentNo;

    @Override
    public String toString() {
        // For example, "{P1: contentType=2, segmentNo=3}"; a null field prints as null.
        return "{" + productId + ": contentType=" + contentType + ", segmentNo=" + segmentNo + "}";
    }
}
