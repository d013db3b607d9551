/*
 * Process-wide, eagerly created singleton holding a single flag: whether the app was in the
 * foreground when BrowsableActivity received a custom URL.
 */
package com.ixvano.dmagazine.startup;

public class BrowsableManager {
    private boolean mForeground = false;
    private static BrowsableManager sInstance = new BrowsableManager();
    public static BrowsableManager getInstance() {
        return sInstance;
    }
    public boolean isForeground() {
        return mForeground;
    }

    public void setForeground(boolean isForeground) {
        this.mForeground = isForeground;
    }
}
