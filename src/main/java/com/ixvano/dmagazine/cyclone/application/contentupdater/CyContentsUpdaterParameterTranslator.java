/*
 * Converts a list of CyContent into parameter maps for an updater; each implementation decides how
 * option is used.
 */
package com.ixvano.dmagazine.cyclone.application.contentupdater;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;

import java.util.List;
import java.util.Map;

/**
 * 更新に用いるMap変換
 */
public interface CyContentsUpdaterParameterTranslator {
    List<Map<String,Object>> translate(List<CyContent> contents,
                                       int option);
}
