/*
 * Declares the read view of one product: main and sub display text, tag code, type, id and segment
 * number, page order, visiting type, location detail, a column count, sub and hide flags, genre
 * ids, content name, and several dates typed as Object. getValue exposes values in a string-keyed
 * map.
 */
package com.ixvano.dmagazine.cyclone.core.product;

import java.util.HashMap;
import java.util.List;

/*
    Product one.
 */
public interface CyProduct
{
    String                      getTextMain();
    String                      getTextSub();
    String                      getTagCode();
    String                      getType();
    Object                      getStartDate();
    Object                      getLatestPvDate();
    String                      getId();
    String                      getSegmentNo();
    String                      getPageOrder();
    boolean                     isSub();
    String                      getVisitingType();
    String                      getLocationDetail();
    int                         getColumnCount();
    boolean                     isHide();
    List<String>                getGenreIdList();
    Object                      getLastSaveDate();
    /**
     * Returns a String rather than a boolean, unlike isSub and isHide.
     */
    String                      getIsPageLaunch();
    String                      getContentName();
    Object                      getCachedDatetime();
    HashMap<String, Object>     getValue();
}
