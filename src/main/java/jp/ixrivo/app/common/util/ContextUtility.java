/*
 * Static holder for one Context that other utilities read. initialize must run first, otherwise
 * getContext throws UnsetContextException.
 */
package jp.ixrivo.app.common.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import timber.log.Timber;

public class ContextUtility {

    private static Context sContext;
    private ContextUtility() {
        // Do Nothing.
    }

    /**
     * Rejects null; a later call replaces the stored context.
     */
    public static void initialize(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        sContext = context;
        Timber.d("initialize(): set context.");
    }

    /**
     * Fails fast with UnsetContextException rather than returning null when initialize has not
     * been called.
     */
    public static Context getContext() {
        if (sContext == null) {
            throw new UnsetContextException("context is unset. Please set the Application-Context by calling initizlize()");
        }
        return sContext;
    }

    public static int getColor(int id){
        return ContextCompat.getColor(sContext, id);
    }

    /**
     * Unchecked, so callers need not declare it.
     */
    public static class UnsetContextException extends RuntimeException {
        public UnsetContextException(final String message) {
            super(message);
        }
    }
}
