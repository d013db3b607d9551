/*
 * Plain value holder for one item of a magazine: product id, segment number, main and sub text,
 * and a start date. All of them are set once in the constructor and handed back unchanged by the
 * getters.
 */
package com.ixvano.dmagazine.cyclone.core.product;

/**
 * マガジン中の個別の情報を表すクラス
 *
 */
public class CyMagazineProduct
{
    private String mProductId;
    private String mSegmentNo;
    private String mTextMain;
    private String mTextSub;
    /**
     * Typed as Object, so the concrete date type is up to the caller, and getStartDate returns it
     * without conversion.
     */
    private Object mStartDate;

    public CyMagazineProduct(String productId,
                             String segmentNo,
                             String textMain,
                             String textSub,
                             Object startDate)
    {
        mProductId  = productId;
        mSegmentNo  = segmentNo;
        mTextMain   = textMain;
        mTextSub    = textSub;
        mStartDate  = startDate;
    }

    public String    getId()        { return mProductId;}
    public String    getSegmentNo() { return mSegmentNo;}
    public String    getTextMain()  { return mTextMain; }
    public String    getTextSub()   { return mTextSub;  }
    public Object    getStartDate() { return mStartDate;}
}
