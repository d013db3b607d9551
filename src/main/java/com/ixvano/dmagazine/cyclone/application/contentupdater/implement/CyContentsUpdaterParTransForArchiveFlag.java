/*
 * Builds archive-flag parameter maps for a list of contents, skipping new books and contents
 * without an id. The int option selects the flag value, and that value is applied to every map in
 * the call.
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

public class CyContentsUpdaterParTransForArchiveFlag implements CyContentsUpdaterParameterTranslator {

    public CyContentsUpdaterParTransForArchiveFlag() {
    }

    /**
     * 更新に用いるMap変換を返す
     *
     * @param contents               パース対象
     * @param optional               0の場合はarchive_flagを"1"、それ以外は"0"にする
     * @return MWS APIに渡すパラメーターMap
     */
    @Override
    public List<Map<String, Object>> translate(List<CyContent> contents, int optional) {
        // A null or empty list returns an immutable empty list. A non-empty input always returns a
        // new ArrayList, which may still be empty.
        if(CyCollections.isNullOrEmpty(contents)){
            return Collections.emptyList();
        }
        // Example: optional 0 gives archive_flag "1" for each kept item, while 1 or -1 gives "0".
        final boolean isArchive = optional == 0;
        List<Map<String,Object>> result = new ArrayList<>();
        for(CyContent data: contents) {
            if (data.isNewBook()) {
                // 新刊は隠す対象にならない。
                continue;
            }
            Map<String,Object> parameter = CyContentsUpdaterParameterTranslateUtility.translateToParameterForArchiveFlag(data, isArchive);
            // Null means the content had no id, so it is left out.
            if (parameter != null) {
                result.add(parameter);
            }
        }
        return result;
    }
}
