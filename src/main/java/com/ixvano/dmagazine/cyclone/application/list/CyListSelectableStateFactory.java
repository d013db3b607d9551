/*
 * Chooses the selection-state strategy for a list from the app type the view interactor reports
 * and the numeric list type. Each branch makes exactly one assignment, and any combination not
 * listed falls back to CyListSelectableStateForNull, so callers get a non-null state.
 */
package com.ixvano.dmagazine.cyclone.application.list;

import com.ixvano.dmagazine.cyclone.Interactor.CyApplicationViewInteractor;
import com.ixvano.dmagazine.cyclone.Interactor.CyUseStateDelegate;
import com.ixvano.dmagazine.cyclone.application.list.implement.CyListSelectableStateForMyBookshelfDefault;
import com.ixvano.dmagazine.cyclone.application.list.implement.CyListSelectableStateForMyBookshelfFavorite;
import com.ixvano.dmagazine.cyclone.application.list.implement.CyListSelectableStateForMyBookshelfHistory;
import com.ixvano.dmagazine.cyclone.application.list.implement.CyListSelectableStateForNull;

public class CyListSelectableStateFactory {

    public CyListSelectableState create(int listType,
                                        CyUseStateDelegate delegate,
                                        CyApplicationViewInteractor viewInteractor) {
        CyListSelectableState state;
        // With app type 1, list types 14 and 9 share the favorite-style state, which also receives
        // the delegate; every other list type gets the null state.
        if (viewInteractor.getAppType() == 1) {
            if (listType == 14 || listType == 9) {
                state = new CyListSelectableStateForMyBookshelfFavorite(viewInteractor, delegate);
            } else {
                state = new CyListSelectableStateForNull();
            }
        } else {
            // For other app types, 9, 14 and 4 each get their own state, and only the
            // favorite-style one takes the delegate; list type 7, for example, reaches default.
            switch (listType) {
                case 9:
                    state = new CyListSelectableStateForMyBookshelfHistory(viewInteractor);
                    break;
                case 14:
                    state = new CyListSelectableStateForMyBookshelfFavorite(viewInteractor, delegate);
                    break;
                case 4:
                    state = new CyListSelectableStateForMyBookshelfDefault(viewInteractor);
                    break;
                default:
                    state = new CyListSelectableStateForNull();
                    break;
            }
        }

        return state;
    }
}
