/*
 * Turns one raw genre map into a main genre holding its sub genres, or rejects the map.
 * createIfNeeds reads the "id", "name" and "child_genres" entries and keeps only child entries
 * with a non-empty id and a positive contentsCount. It returns null when no child survives, so
 * every instance it builds has at least one sub genre. The getters expose the id, the name and a
 * copy of the sub genre list, and contains matches sub genres by CySubGenre.equals.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.interactor;

import com.ixvano.dmagazine.cyclone.common.util.CyCollections;
import com.ixvano.dmagazine.cyclone.common.util.CyObjects;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CyMainGenre {
    private final String mId;
    private final String mName;
    private final List<CySubGenre> mSubGenres;

    public CyMainGenre(String id, String name, List<CySubGenre> subGenres) {
        this.mName = name;
        this.mId = id;
        this.mSubGenres = subGenres;
    }

    /**
     * Returns null for a missing id, for one fixed excluded id, for a null result from
     * CyObjects.castToList, or when no child genre has contents.
     */
    public static CyMainGenre createIfNeeds(Map<String, Object> map) {
        String id = CyObjects.castToString(map.get("id"));
        if (id == null) {
            return null;
        }
        if (CyString.equalsString(id, "e915b9bc9e4bc823580bdf86f9202060815b5b6cddc4eb313180d04555efb388")) {
            return null;
        }
        List list = CyObjects.castToList(map.get("child_genres"), Collections.EMPTY_LIST);
        if (list == null) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            // Each child entry is cast straight to Map, so an entry that is not a map throws
            // ClassCastException.
            Map childGenre = (Map) it.next();
            String subGenreId = CyCollections.getStringFrom(childGenre, "id", null);
            // Only sub genres that actually have contents are kept
            if (!CyString.isNullOrEmpty(subGenreId) && CyCollections.getIntFrom(childGenre, "contentsCount", 0) > 0) {
                arrayList.add(new CySubGenre(subGenreId, CyCollections.getStringFrom(childGenre, "name", null)));
            }
        }
        if (arrayList.size() <= 0) {
            return null;
        }
        return new CyMainGenre(id, CyObjects.castToString(map.get("name")), arrayList);
    }

    public String getName() {
        return this.mName;
    }

    public String getId() {
        return this.mId;
    }

    public Collection<CySubGenre> getSubGenres() {
        return List.copyOf(this.mSubGenres);
    }

    /**
     * Linear scan; returns false for a sub genre that is not listed under this main genre.
     */
    public boolean contains(CySubGenre cySubGenre) {
        Iterator<CySubGenre> it = this.mSubGenres.iterator();
        while (it.hasNext()) {
            if (it.next().equals(cySubGenre)) {
                return true;
            }
        }
        return false;
    }
}
