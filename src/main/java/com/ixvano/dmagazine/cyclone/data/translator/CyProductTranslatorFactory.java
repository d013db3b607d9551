package com.ixvano.dmagazine.cyclone.data.translator;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyCustomTagIdSpecification;

import java.util.List;

/**
 * Interface to build the specified CyProductTranslator
 */
public interface CyProductTranslatorFactory {

    /**
     * Create CyProductTranslator
     * @param tagId      tag ID
     * @param customType custom type of the products to create
     * @param filters    additional filter conditions
     * @param specification Specification to determine the tag ID
     * @return Result
     */
    CyProductTranslator create(String tagId, byte customType, List<CyProductFilter> filters,
                               CyCustomTagIdSpecification specification);
}
