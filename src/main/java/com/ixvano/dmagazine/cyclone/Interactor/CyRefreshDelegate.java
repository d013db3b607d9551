/*
 * Posts an update-button click for the activity onto a default thread, then reports whether the
 * refresh-icon flag was set, clearing it when it was.
 */
package com.ixvano.dmagazine.cyclone.Interactor;

import androidx.fragment.app.FragmentActivity;

import com.ixvano.dmagazine.cyclone.Library.CyThreadManager;
import com.ixvano.dmagazine.top.TopViewRelation;

public class CyRefreshDelegate
{
    private FragmentActivity _activity;
    private boolean _isRefresh;

    public CyRefreshDelegate(FragmentActivity activity)
    {
        _activity = activity;
        _isRefresh = false;
    }

    public boolean requestRefresh()
    {
        CyThreadManager.getInstance().addThreadDefault(new Runnable() {
            @Override
            public void run() {
                TopViewRelation.clickUpdateButton(_activity);
            }
        });
        // The flag is read at once, without waiting for the posted task, and is consumed: true is
        // returned only once per setIsRefreshIcon(true).
        if(_isRefresh) {
            setIsRefreshIcon(false);
            return true;
        }
        else {
            return false;
        }
    }

    public void setIsRefreshIcon(boolean isRefresh)
    {
        _isRefresh = isRefresh;
    }
}
