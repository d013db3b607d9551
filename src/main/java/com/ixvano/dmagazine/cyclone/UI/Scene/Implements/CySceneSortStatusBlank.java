/*
 * Supplies a sort status with every option off. Each boolean query answers false, each sort,
 * narrow and genre type is 0, and the two change hooks do nothing with the controller or canvas
 * they are given.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneCanvas;
import com.ixvano.dmagazine.cyclone.UI.Scene.CySceneSortStatus;

public class CySceneSortStatusBlank implements CySceneSortStatus {

    @Override
    public boolean isSearchTextEnable() {
        return false;
    }

    @Override
    public boolean isDownloadedSortWhenUse() {
        return false;
    }

    @Override
    public byte getContentSortType() {
        return 0;
    }

    @Override
    public byte getNarrowTypeWhenUse(byte appType) {
        // The app type is ignored, so every app type gets 0.
        return 0;
    }

    @Override
    public byte getGenreSortTypeWhenUse() {
        return 0;
    }

    @Override
    public boolean needsRequestMetadataWithReset() {
        return false;
    }

    @Override
    public boolean needsReserveRequestForCloseWithReset() {
        return false;
    }

    @Override
    public boolean needsScreenChangeWithReset() {
        return false;
    }

    /**
     * Empty body, so read-status changes leave this status untouched.
     */
    @Override
    public void finishReadStatusChange(CyApplicationViewController appViewController) {

    }

    @Override
    public void changeSearchStatusIfNeeds(final CyApplicationViewController viewController,
            final CySceneCanvas targetCanvas) {

    }

}
