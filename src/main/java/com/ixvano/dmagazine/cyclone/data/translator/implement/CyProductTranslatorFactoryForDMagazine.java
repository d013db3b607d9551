/*
 * Builds a CyProductTranslator for the dMagazine service. The specification classifies the tag ID
 * as downloaded, visiting or favorites, and that choice sets the built-in filters. Filters
 * supplied by the caller are appended after these, and the combined list goes into a
 * CyProductTranslatorBase together with the custom type.
 */
package com.ixvano.dmagazine.cyclone.data.translator.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCustomTagIdSpecification;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductFilter;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductTranslator;
import com.ixvano.dmagazine.cyclone.data.translator.CyProductTranslatorFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * CyProductTranslator builder for dMagazine service
 *
 * @see CyProductTranslatorFactory
 */
public class CyProductTranslatorFactoryForDMagazine implements CyProductTranslatorFactory{

    /*
     * (non-Javadoc)
     * @see com.ixvano.dmagazine.cyclone.data.translator.CyProductTranslatorFactory
     *  #create(java.lang.String, byte, java.util.List,
     *   com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCustomTagIdSpecification)
     */
    @Override
    public CyProductTranslator create(String tagId, byte customType,
                                      List<CyProductFilter> filters, CyCustomTagIdSpecification specification) {
        // A new list is built, so the caller's filter list is never changed by this method.
        List<CyProductFilter> array = new ArrayList<CyProductFilter>();
        // The checks run in this order and only the first one that matches applies; a null
        // specification throws NullPointerException here.
        if (specification.isTagIdOfDownloaded(tagId)) {
            //add condition of sub issue
            array.add(new CyProductFilterOfSub());
            //add condition that downloaded
            array.add(new CyProductFilterOfDownloaded());
        } else if (specification.isTagIdOfVisiting(tagId)) {
            //"type 3" or sub
            array.add(new CyProductFilterOfOr(new CyProductFilterOfTypeIs3(), new CyProductFilterOfSub()));
        } else if (specification.isSatisfiedOfFavorites(tagId)) { //Is favorites tag
            // Favorites keep only maps whose "id" entry gives a non-null value from
            // CyObjects.castToString.
            array.add(new CyProductFilterOfBeingId());
        }
        // A null or empty caller list adds nothing.
        if (!CyCollections.isNullOrEmpty(filters)) {
            //add filters specified by caller
            array.addAll(filters);
        }
        // When no built-in condition matched and the caller gave no filters, the list is empty, so
        // the translator accepts every map and keeps the requested fetch limit.
        return new CyProductTranslatorBase(array, customType);
    }

}
