/*
 * Reads the "keywords" entry from the inner model returned by getValue() as an unchecked
 * List<String>, and returns it as is, including null.
 */
package jp.ixrivo.app.core.identity.coadb.model;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.identity.coadb.CoaDbUtility;

public class TagDbKeywordFormat extends CoaDbNameFormatV2 {

    public TagDbKeywordFormat(Map<String, Object> value) {
        super(value);
    }

    public List<String> getKeywordList() {

        @SuppressWarnings("unchecked")
        List<String> keywordList = (List<String>) CoaDbUtility.getValue(getValue().mData, "keywords");
        return keywordList;
    }

}
