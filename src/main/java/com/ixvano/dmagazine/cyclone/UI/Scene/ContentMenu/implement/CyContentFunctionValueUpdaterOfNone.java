/*
 * Updater whose update leaves the content unchanged; the notification-settings button state
 * returns it instead of null.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;

public class CyContentFunctionValueUpdaterOfNone implements CyContentFunctionValueUpdater {

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(final CyContent content) {
        // Nothing to do.
    }
}
