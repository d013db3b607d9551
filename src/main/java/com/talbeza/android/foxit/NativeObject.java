package com.talbeza.android.foxit;

import android.util.Log;

/**
 Super class of all the Java wrapper classes.
 */
abstract class NativeObject {
    /**
     The pointer to the corresponding C++ object.
     */
    private final long mNativePointer;
    
    /**
     The reference to the Java wrapper object of the Foxit class.
     */
    private final Foxit mFoxit;

    /**
     Is this object already closed?
     */
    private boolean mIsClosed = false;

    /**
     Constructor.
     
     @param nativePointer	the pointer to the corresponding C++ object
     */
    protected NativeObject(long nativePointer) {
        mNativePointer = nativePointer;
        // Takes a Foxit share so the SDK outlives this object. close() gives the share back. The
        // strong reference also keeps the Foxit wrapper from being collected first.
        mFoxit = Foxit.getInstance();
    }
    
    protected final void throwIfClosed() {
        if (mIsClosed) {
            throw new IllegalStateException("Already released");
        }
    }
    
    /**
     Releases resources used by this object and any contained objects.

     @throws	IllegalStateException	if this object has already been closed
     */
    public final void close() throws FoxitException {
        // Only the check-and-set is locked. Of concurrent closes exactly one proceeds, and the
        // rest get IllegalStateException. onClose runs outside the lock.
        synchronized (this) {
            throwIfClosed();
            mIsClosed = true;
        }
        try {
            // The finally block returns the Foxit share even if native release throws.
            onClose();
        } finally {
            // Decrement the mShareCount of the Foxit class. When it has reached 0, release the native resources associated with the Foxit class.
            mFoxit.close();
        }
    }

    protected abstract void onClose() throws FoxitException;

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mIsClosed) {
                // This object has already been closed.
                return;
            }
            
            // The user forgets to close this object. Release the native resources here.
            Log.e("Foxit", "Unreleased object being garbage-collected! " + this);

            // Unlike close(), this path releases the native object but not the Foxit share. The
            // Foxit finalizer covers that.
            mIsClosed = true;
            onClose();
        } finally {
            super.finalize();
        }
    }
}
