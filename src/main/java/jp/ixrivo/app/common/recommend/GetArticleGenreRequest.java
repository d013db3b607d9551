/*
 * A mutable holder for product, index and service plan ids. It has no logic of its own.
 * GetArticleGenreRequest$$JsonObjectMapper fills it and writes it as index_id, product_id and
 * service_plan_id.
 */
package jp.ixrivo.app.common.recommend;

public class GetArticleGenreRequest {

    private String mProductId;

    private String mIndexId;

    private String mServicePlanId;

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        mProductId = productId;
    }

    public String getIndexId() {
        return mIndexId;
    }

    public void setIndexId(String indexId) {
        mIndexId = indexId;
    }

    public String getServicePlanId() {
        return mServicePlanId;
    }

    public void setServicePlanId(String servicePlanId) {
        mServicePlanId = servicePlanId;
    }
}
