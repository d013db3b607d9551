/*
 * Home content whose product is built from the map held in a CyContentHomeDic, with name and
 * sale-start date read from that holder instead of the product. When product info arrives, the
 * holder is filled once from it, and the sale-start string is turned into a date through the given
 * calc and formatter. The holder's completeness also counts as loaded for text creation.
 */
package com.ixvano.dmagazine.cyclone.Interactor.Metadata.HomeFavorite;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContentDefault;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyMetadataCalc;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyTag;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateFormatter;
import com.ixvano.dmagazine.cyclone.Library.Time.CyInflexibleDateWithoutTimezone;
import com.ixvano.dmagazine.cyclone.core.product.CyProductInfo;
import com.ixvano.dmagazine.cyclone.core.product.implement.CyQualifiedProduct;
import com.ixvano.dmagazine.cyclone.core.specification.CyContentTypeSpecification;

public class CyContentHomeEx extends CyContentDefault
{
    private CyContentHomeDic _contentHomeDic;


    /**
     * コンストラクタ
     * @param holder Holder
     * @param callerTag CyTag
     */
    public CyContentHomeEx(CyContentHomeDic holder, CyTag callerTag)
    {
        // The holder must be non-null here, since its map is read before the field is set.
        super(new CyQualifiedProduct(holder.getContent()), callerTag);
        _contentHomeDic = holder;
    }


    @Override
    public String getContentName()
    {
        return _contentHomeDic.getContentName();
    }

    @Override
    public CyInflexibleDateWithoutTimezone getSaleStartDate()
    {
        return _contentHomeDic.getSaleStartDate();
    }

    //商品をセットしている時に、いっしょに時刻も計算しておく
    @Override
    public void setProductInfo(CyProductInfo productInfo, CyMetadataCalc metadataCalc, CyInflexibleDateFormatter dateFormatter)
    {
        super.setProductInfo(productInfo, metadataCalc, dateFormatter);

        if (productInfo == null)
            return;
        // Once the holder has both name and date, later product info no longer overwrites them.
        if (_contentHomeDic.isSetExStatus())
            return;

        _contentHomeDic.setContentName(productInfo.getContentName());

        String saleStart = productInfo.getSaleStartTime();
        if (saleStart != null)
        {
            // The raw string is kept with the converted date so both reach the holder together.
            CyInflexibleDateWithoutTimezone date = metadataCalc.objectToDate(saleStart, dateFormatter);
            _contentHomeDic.setSaleStartDate(date, saleStart);
        }
    }

    @Override
    public boolean isLoadedForTextCreate() {
        return super.isLoadedForTextCreate() || isSetExStatus();
    }

    @Override
    public Object getExDictionary() { return _contentHomeDic; }

    @Override
    public String getContentType()
    {
        return CyContentTypeSpecification.getContentTypeFromBookType(getBookType());
    }

    public boolean isSetExStatus()
    {
        return _contentHomeDic.isSetExStatus();
    }

    @Override
    public boolean isHomeEx() { return true; }
}
