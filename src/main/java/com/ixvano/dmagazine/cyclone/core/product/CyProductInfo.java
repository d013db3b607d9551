/*
 * Declares one product's info: file size, creators, name, price, sale start and stop times as
 * strings, media type, a public flag, and an index name and start page order looked up by key.
 */
package com.ixvano.dmagazine.cyclone.core.product;

import com.ixvano.dmagazine.cyclone.data.CyCreatorInfo;

import java.util.List;

/*
    Product info one at ProductsInfoResponse.
 */
public interface CyProductInfo
{
    int      getFileSize();
    List<CyCreatorInfo> getCreators();
    String   getContentName();
    String   getPrice();
    String   getIndexName(String key);
    String   getSaleStartTime();
    String   getSaleStopTime();
    String   getIndexStartPageOrder(String key);
    String   getMediaType();
    boolean  isPublic();

}
