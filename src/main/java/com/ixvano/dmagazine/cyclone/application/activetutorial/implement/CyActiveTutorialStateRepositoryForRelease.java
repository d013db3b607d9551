/*
 * Reads and writes tutorial "shown" flags through the static ActiveTutorialManager rather than
 * holding them itself. Both methods pass the identifier's type first and its key second.
 */
package com.ixvano.dmagazine.cyclone.application.activetutorial.implement;

import com.ixvano.dmagazine.activetutorial.ActiveTutorialManager;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialIdentifier;
import com.ixvano.dmagazine.cyclone.application.activetutorial.CyActiveTutorialStateRepository;

public class CyActiveTutorialStateRepositoryForRelease implements CyActiveTutorialStateRepository {

    @Override
    public boolean isShown(CyActiveTutorialIdentifier id) {
        return ActiveTutorialManager.isShownActiveTutorial(id.getType(), id.getKey());
    }

    @Override
    public void saveShownStatus(CyActiveTutorialIdentifier id) {
        // Always writes true, so this repository gives no way to clear a flag.
        ActiveTutorialManager.saveActiveTutorialStatus(id.getType(), id.getKey(), true);
    }

}
