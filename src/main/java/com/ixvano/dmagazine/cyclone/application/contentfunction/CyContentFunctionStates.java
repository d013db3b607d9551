/*
 * Registry that maps function tag bytes to CyContentFunctionState implementations, sends lookups
 * for unknown tags to a shared none-state, and fans updates, token renewal and cleanup out to
 * every registered state. Construction fills the map, then runs updateBy when a delegate is given.
 * After cleanup the map is empty, so every later getState returns the none-state.
 */
package com.ixvano.dmagazine.cyclone.application.contentfunction;

import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
import com.ixvano.dmagazine.cyclone.Library.CyCancelCheck;
import com.ixvano.dmagazine.cyclone.application.contentfunction.implement.CyContentFunctionStateOfBookmark;
import com.ixvano.dmagazine.cyclone.application.contentfunction.implement.CyContentFunctionStateOfDownload;
import com.ixvano.dmagazine.cyclone.application.contentfunction.implement.CyContentFunctionStateOfFavorite;
import com.ixvano.dmagazine.cyclone.application.contentfunction.implement.CyContentFunctionStateOfHide;
import com.ixvano.dmagazine.cyclone.application.contentfunction.implement.CyContentFunctionStateOfInterest;
import com.ixvano.dmagazine.cyclone.application.contentfunction.implement.CyContentFunctionStateOfNone;

import java.util.HashMap;
import java.util.Map;

public class CyContentFunctionStates {

    /**
     * Filled by createStates with keys 1, 2, 4, 8 and 16; the none-state is kept outside the map.
     */
    private final Map<Byte, CyContentFunctionState> mStates = createStates();
    /**
     * Fallback for unknown tags; the fan-out methods iterate only the map, so it is never cleaned
     * up, updated or given a new token by them.
     */
    private final CyContentFunctionState mNoneState = new CyContentFunctionStateOfNone();

    public CyContentFunctionStates(CyUseStateDelegate useStateDelegate) {
        // A null delegate leaves every state untouched until updateBy is called.
        if (useStateDelegate != null) updateBy(useStateDelegate);
    }

    public void cleanup() {
        for (CyContentFunctionState state : mStates.values()) {
            state.cleanup();
        }
        // After clearing, getState returns the none-state for every tag and the fan-out methods do
        // nothing.
        mStates.clear();
    }

    public CyCancelCheck getCancellationToken(byte tag) {
        return getState(tag).getCancellationToken();
    }

    public void recreateCancellationToken() {
        for (CyContentFunctionState state : mStates.values()) {
            state.recreateCancellationToken();
        }
    }

    /**
     * For example, tag 4 returns the download state and tag 32 returns the none-state.
     */
    public CyContentFunctionState getState(byte tag) {
        final CyContentFunctionState retState = mStates.get(tag);
        return retState == null ? mNoneState : retState;
    }

    public void updateBy(CyUseStateDelegate useStateDelegate) {
        for (CyContentFunctionState state : mStates.values()) {
            state.updateBy(useStateDelegate);
            // Each state gets a fresh token right after its update, so tokens fetched before this
            // call are the replaced ones.
            state.recreateCancellationToken();
        }
    }

    /**
     * Maps a function-state byte to a selection byte: null gives 1, 2 gives 64, 0 and 4 give 0,
     * and anything else, such as 8, gives 1.
     */
    public byte convertToSelectedState(Byte contentFunctionState) {
        if (contentFunctionState == null) return 1;
        switch (contentFunctionState) {
            case 2:
                return 64;
            case 0:
            case 4:
                return 0;
            default:
                return 1;
        }
    }

    private static Map<Byte, CyContentFunctionState> createStates() {
        final Map<Byte, CyContentFunctionState> retStates = new HashMap<>();
        retStates.put((byte) 1, new CyContentFunctionStateOfInterest());
        retStates.put((byte) 16, new CyContentFunctionStateOfBookmark());
        retStates.put((byte) 2, new CyContentFunctionStateOfFavorite());
        retStates.put((byte) 4, new CyContentFunctionStateOfDownload());
        retStates.put((byte) 8, new CyContentFunctionStateOfHide());
        return retStates;
    }
}
