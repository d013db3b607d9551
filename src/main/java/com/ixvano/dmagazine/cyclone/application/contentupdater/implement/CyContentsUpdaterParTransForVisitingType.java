/*
 * Builds parameter maps carrying visiting_type for each content that has both a visiting type and
 * an id; option is unused.
 */
package com.ixvano.dmagazine.cyclone.application.contentupdater.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdaterParameterTranslateUtility;
import com.ixvano.dmagazine.cyclone.application.contentupdater.CyContentsUpdaterParameterTranslator;
import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CyContentsUpdaterParTransForVisitingType implements CyContentsUpdaterParameterTranslator {

    public CyContentsUpdaterParTransForVisitingType() {
    }

    @Override
    public List<Map<String, Object>> translate(List<CyContent> contents, int optional) {
        // Null or empty input gives an immutable empty list.
        if(CyCollections.isNullOrEmpty(contents)){
            return Collections.emptyList();
        }
        List<Map<String,Object>> result = new ArrayList<>();
        for(CyContent data: contents) {
            Map<String,Object> parameter = CyContentsUpdaterParameterTranslateUtility.translateToParameterForVisitingType(data);
            // Skipped entries are simply absent, so positions in the result do not line up with
            // positions in the input list.
            if (parameter != null) {
                result.add(parameter);
            }
        }
        return result;
    }
}
