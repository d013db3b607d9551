/*
 * Request body for the recommend API: a type string, an optional account id and an optional list
 * of content entries, each holding a product id, content type and segment number as strings.
 * Recommend fills it through the setters and addContentInfoList, and the JSON mappers read and
 * write it through the accessors.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.ArrayList;
import java.util.List;

public class RecommendRequest {
    public String mType;
    public String mAccountId;
    public List<RecommendContentInfo> mContentInfoList;

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        this.mAccountId = accountId;
    }

    public List<RecommendContentInfo> getContentInfoList(){
        return mContentInfoList;
    }

    /**
     * Accepts null, which the parser sets when content_info is not an array.
     */
    public void setContentInfoList(List<RecommendContentInfo> contentInfoList){
        this.mContentInfoList = contentInfoList;
    }

    /**
     * Creates the list on the first add, so a request with no entries keeps a null list and the
     * serializer omits content_info instead of writing an empty array.
     */
    public void addContentInfoList(RecommendContentInfo contentInfo){
        if(mContentInfoList == null){
            mContentInfoList = new ArrayList<>();
        }
        mContentInfoList.add(contentInfo);
    }

    @Override
    public String toString() {
        return "RecommendRequest{" +
                "mType='" + mType + '\'' +
                ", mAccountId='" + mAccountId + '\'' +
                ", mContentInfoList=" + mContentInfoList +
                '}';
    }

    /**
     * Package-private, so the mappers and Recommend reach it only from this package.
     */
    static class RecommendContentInfo {
        public String mProductId;

        public String mContentType;

        public String mSegmentNo;

        public String getProductId() {
            return mProductId;
        }

        public void setProductId(String productId) {
            this.mProductId = productId;
        }

        public String getContentType() {
            return mContentType;
        }

        public void setContentType(String contentType) {
            this.mContentType = contentType;
        }

        public String getSegmentNo() {
            return mSegmentNo;
        }

        public void setSegmentNo(String segmentNo) {
            this.mSegmentNo = segmentNo;
        }

        @Override
        public String toString() {
            return "RecommendInfo{" +
                    "mProductId='" + mProductId + '\'' +
                    ", mContentType='" + mContentType + '\'' +
                    ", mSegmentNo='" + mSegmentNo + '\'' +
                    '}';
        }
    }
}
