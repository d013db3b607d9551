package com.ixvano.dmagazine.cyclone.data.translator;

import com.ixvano.dmagazine.cyclone.core.tag.CyTagEntity;
import com.ixvano.dmagazine.cyclone.core.tag.implement.CyNormalTagEntity;

import java.util.Map;

/**
 * CyTagEntity Translator class
 */
public class CyTagEntityTranslator {

    /**
     * Create CyTagEntity from Map.
     * @param object translation source
     * @return Result of translation
     */
    public CyTagEntity toTagEntity(final Map<String, Object> object) {
        // Every map yields a normal tag entity; no key is checked, and a null map is passed on
        // unchanged.
        return new CyNormalTagEntity(object);
    }
}
