/*
 * Builds a list of main genres from raw genre maps. The constructor turns each map into a
 * CyMainGenre through CyMainGenre.createIfNeeds and drops every map it rejects, and getGenres
 * hands out copies of that list.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.interactor;

import com.ixvano.dmagazine.cyclone.common.util.CyCollections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CyGenreCollection {
    private final List<CyMainGenre> mCollection;

    public CyGenreCollection(List<Map<String, Object>> list) {
        this.mCollection = makeCollection(list);
    }

    public Collection<CyMainGenre> getGenres() {
        // List.copyOf returns an unmodifiable copy, so callers cannot change the stored list.
        return List.copyOf(this.mCollection);
    }

    private static List<CyMainGenre> makeCollection(List<Map<String, Object>> list) {
        List<CyMainGenre> arrayList = new ArrayList<>();
        // A null or empty input gives an empty collection; the interactor passes null to build its
        // empty placeholder.
        if (CyCollections.isNullOrEmpty(list)) {
            return arrayList;
        }
        for (Map<String, Object> map : list) {
            CyMainGenre mainGenre = CyMainGenre.createIfNeeds(map);
            if (mainGenre != null) {
                arrayList.add(mainGenre);
            }
        }
        return arrayList;
    }
}
