/*
 * Builds parameter maps that add the content type under the key type for a list of contents; the
 * option argument is unused.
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

/**
 * content_type を type として加えるパースをする
 *
 */
public class CyContentsUpdaterParTransForContentType implements CyContentsUpdaterParameterTranslator {

    public CyContentsUpdaterParTransForContentType() {
    }

    @Override
    public List<Map<String, Object>> translate(List<CyContent> contents, int optional) {
        // Null or empty input returns an immutable empty list instead of a new one.
        if(CyCollections.isNullOrEmpty(contents)){
            return Collections.emptyList();
        }
        List<Map<String,Object>> result = new ArrayList<>();
        for(CyContent data: contents) {
            Map<String,Object> parameter = CyContentsUpdaterParameterTranslateUtility.translateToParameterForContentType(data);
            // A content is left out when either its content type or its id is null.
            if (parameter != null) {
                result.add(parameter);
            }
        }
        return result;
    }
}
