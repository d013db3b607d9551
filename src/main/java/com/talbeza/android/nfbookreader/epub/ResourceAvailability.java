package com.talbeza.android.nfbookreader.epub;

import java.util.Collection;
import java.util.EventListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Tracks, per resource path, which referenced URIs are not yet available. It reports a resource
 * once the last of them arrives.
 */
final class ResourceAvailability {

    public interface AvailabilityListener extends EventListener {
        /**
         * Called after all missing URIs of the specified resource became available.
         * Called in the context of the thread that made the resource available.
         */
        void onResourceAvailable(String resourcePath);
    }

    private final Set<String> mAvailableUris = new HashSet<String>();
    private final Map<String, Set<String>> mMissingUris = new HashMap<String, Set<String>>();
    private AvailabilityListener mListener;


    public ResourceAvailability() {
    }

    public void addAvailableUri(final String uri) {
        // A URI already seen is ignored, so duplicates never re-notify.
        if (!mAvailableUris.add(uri)) {
            // Returns earlier if this resource is already added.
            return;
        }
        // Removes the uri from every missing set in mMissingUris and calls the listener for sets that became empty.
        final Iterator<Map.Entry<String, Set<String>>> iterator = mMissingUris.entrySet().iterator();
        // Read once, so the listener for this pass is fixed even if setListener is called from a
        // callback.
        final AvailabilityListener listener = mListener;
        while (iterator.hasNext()) {
            final Map.Entry<String, Set<String>> entry = iterator.next();
            final Set<String> missing = entry.getValue();
            missing.remove(uri);
            if (missing.isEmpty()) {
                // Removed through the iterator before notifying. Each resource is reported once
                // and the map can change without breaking iteration.
                iterator.remove();
                if (listener != null) {
                    listener.onResourceAvailable(entry.getKey());
                }
            }
        }
    }

    /**
     * Registers the missing status of a resource.
     *
     * @param resourcePath A path of the resource.
     * @param missingUris URIs the resource references that are not accessible.
     */
    public void addMissingUris(final String resourcePath, final Collection<String> missingUris) {
        // An empty collection registers nothing, so such a resource is never reported.
        if (missingUris.isEmpty()) {
            return;
        }
        final Set<String> missingEntries = new HashSet<String>(missingUris);
        // URIs that are already available are dropped so they are not waited on again.
        missingEntries.removeAll(mAvailableUris);
        final Set<String> missingSet = mMissingUris.get(resourcePath);
        if (missingSet == null) {
            if (missingEntries.isEmpty()) {
                // Every referenced URI is already available, so the resource is reported now.
                final AvailabilityListener listener = mListener;
                if (listener != null) {
                    listener.onResourceAvailable(resourcePath);
                }
            } else {
                mMissingUris.put(resourcePath, missingEntries);
            }
        } else {
            // Repeated registrations for one path merge into the same pending set.
            missingSet.addAll(missingEntries);
        }
    }

    /**
     * Gets the listener currently associated with the recipient.
     *
     * @return The currently associated listener.
     */
    public AvailabilityListener getListener() {
        return mListener;
    }

    /**
     * Associates a listener with the recipient.
     *
     * @param listener The listener to associate with.
     */
    public void setListener(final AvailabilityListener listener) {
        mListener = listener;
    }
}
