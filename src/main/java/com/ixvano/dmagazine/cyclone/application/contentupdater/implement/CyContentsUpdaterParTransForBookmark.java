/*
 * Builds bookmark parameter maps for a list of contents: id and segment_no, plus page_order and
 * location_detail when present. The option argument is ignored.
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

public class CyContentsUpdaterParTransForBookmark implements CyContentsUpdaterParameterTranslator {
    public CyContentsUpdaterParTransForBookmark() {
    }

    @Override
    public List<Map<String, Object>> translate(List<CyContent> contents, int optional) {
        // Null or empty input returns an immutable empty list.
        if(CyCollections.isNullOrEmpty(contents)){
            return Collections.emptyList();
        }
        List<Map<String,Object>> result = new ArrayList<>();
        for(CyContent data: contents) {
            Map<String,Object> parameter = CyContentsUpdaterParameterTranslateUtility.translateToParameterForBookmark(data);
            // Only contents without an id are dropped. Missing bookmark fields just make that
            // content's map smaller.
            if (parameter != null) {
                result.add(parameter);
            }
        }
        return result;
    }
}
