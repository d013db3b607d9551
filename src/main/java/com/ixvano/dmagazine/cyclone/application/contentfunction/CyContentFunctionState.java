/*
 * Contract for one per-content function state, such as favorite or download in
 * CyContentFunctionStates, each holding a cancellation token and writing its byte value into a
 * content or an item-menu state.
 */
package com.ixvano.dmagazine.cyclone.application.contentfunction;

import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.UI.Scene.ContentMenu.CyItemMenuState;

public interface CyContentFunctionState {
    void updateBy(CyUseStateDelegate useStateDelegate);

    CyCancelCheck getCancellationToken();

    /**
     * CyContentFunctionStates calls this right after each updateBy, and also for all states at
     * once on demand.
     */
    void recreateCancellationToken();

    Byte getValueToContent();

    void setValueToContent(CyContent content, byte value, CyCancelCheck cancelCheck);

    Byte getValueToItemMenuState();

    void setValueToItemMenuState(CyItemMenuState itemMenuState, byte value);

    void cleanup();
}
