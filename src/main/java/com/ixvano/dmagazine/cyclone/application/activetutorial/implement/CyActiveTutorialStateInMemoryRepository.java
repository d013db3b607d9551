/*
 * Keeps tutorial "shown" flags in a plain HashMap inside this instance, so a flag lasts only as
 * long as the repository object and is gone once it is discarded.
 */
package com.ixvano.dmagazine.cyclone.application.activetutorial.implement;

import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialIdentifier;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialStateRepository;

import java.util.HashMap;
import java.util.Map;

public class CyActiveTutorialStateInMemoryRepository implements CyActiveTutorialStateRepository {

    private final Map<String, Boolean> mRecords = new HashMap<>();

    @Override
    public boolean isShown(final CyActiveTutorialIdentifier id) {
        final String key = getKey(id);

        final Boolean result = mRecords.get(key);
        // An identifier that was never saved has no entry and counts as not shown. Entries are
        // only ever set to true, so no call here turns a flag back to false.
        if (result == null) {
            return false;
        }

        return result;
    }

    @Override
    public void saveShownStatus(final CyActiveTutorialIdentifier id) {
        final String key = getKey(id);
        mRecords.put(key, true);
    }

    private String getKey(final CyActiveTutorialIdentifier id) {
        // Joins the identifier's key value and type value with an underscore, so key "a" with type
        // "b" is stored under "a_b".
        return String.format("%s_%s", id.getKey().getValue(), id.getType().getValue());
    }

}
