/*
 * Writes the opposite of the interest state that was captured at construction into the content,
 * using the setter that does not switch plans.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyContentFunctionValueUpdater;

public class CyContentFunctionValueUpdaterOfInterest implements CyContentFunctionValueUpdater {

    /** Whether this item is selected at first. */
    private final byte mSelectedState;

    /**
     * Because the state is frozen here, repeated update calls all write the same value rather than
     * toggling again.
     */
    public CyContentFunctionValueUpdaterOfInterest(final byte selectedState) {
        mSelectedState = selectedState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void update(final CyContent content) {

        // Example: a stored 1 gives 0, while 0 or any other byte gives 1.
        final byte nextValue =
            (mSelectedState == 1)
            ? (byte) 0
            : (byte) 1;

        content.setInterestSelectWithoutPlanSwitch(nextValue, null);
    }
}
