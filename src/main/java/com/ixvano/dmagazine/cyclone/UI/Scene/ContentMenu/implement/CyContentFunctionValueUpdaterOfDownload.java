/*
 * Marks a content item for download only when its download selection is still zero, and leaves any
 * other value as it is.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;

public class CyContentFunctionValueUpdaterOfDownload implements CyContentFunctionValueUpdater {

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(final CyContent content) {
        // Only 0 becomes 1, so every call after the first one writes nothing; null is passed as
        // the second argument of the setter.
        if (content.getDownloadSelect() == 0) {
            content.setDownloadSelectWithoutPlanSwitch((byte) 1, null);
        }
    }
}
