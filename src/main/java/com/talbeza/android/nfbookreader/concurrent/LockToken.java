package com.talbeza.android.nfbookreader.concurrent;

/**
 * Interface for the lock token.
 * 
 * LockToken extends the concept of java.util.concurrent.locks.Lock.
 * It is just like the lock object for concurrency control, except that "lock" and "unlock" operations are denoted as objects (instances).
 * This interface specifies the actual operation of the "unlock" operation (represented as "release" method).
 * A specific class which implements this interface must specify how the code acquires and releases the token.
 *
 */
public interface LockToken {
    /**
     * Release this token. Implementations must provide this method.
     * Throws IllegalStateException if called multiple times.
     */
    public void release();
}
