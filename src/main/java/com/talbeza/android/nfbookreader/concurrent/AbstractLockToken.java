package com.talbeza.android.nfbookreader.concurrent;

public abstract class AbstractLockToken implements LockToken {
    private boolean mIsReleased = false;

    /**
     * If this token has already been released, throws IllegalStateException.
     * Subclasses can call this method to ensure good lifecycle management.
     */
    protected void throwIfReleased() {
        if (mIsReleased) {
            throw new IllegalStateException("Already released");
        }
    }

    @Override
    public void release() {
        throwIfReleased();
        // The flag is set after the check, so a second release() throws instead of releasing
        // twice.
        mIsReleased = true; // Mark as released
    }
}
