package com.ixvano.dmagazine.cyclone.application.nativesearch.interactor;

import com.ixvano.dmagazine.cyclone.common.util.CyString;

/**
 * One sub genre of a CyMainGenre: its id and display name. Two sub genres are equal when their
 * ids are equal, which is what CyMainGenre.contains relies on.
 */
public class CySubGenre {
    private final String mId;
    private final String mName;

    public CySubGenre(String id, String name) {
        this.mId = id;
        this.mName = name;
    }

    public String getId() {
        return this.mId;
    }

    public String getName() {
        return this.mName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CySubGenre)) {
            return false;
        }
        return CyString.equalsString(this.mId, ((CySubGenre) obj).mId);
    }

    @Override
    public int hashCode() {
        return this.mId != null ? this.mId.hashCode() : 0;
    }
}
