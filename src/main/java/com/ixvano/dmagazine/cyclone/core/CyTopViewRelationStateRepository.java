/*
 * Holds the current top-view state; the setters mirror CyTopViewRelationState's tab, tag and
 * bookshelf factories.
 */
package com.ixvano.dmagazine.cyclone.core;

import androidx.annotation.Nullable;

public interface CyTopViewRelationStateRepository {
    void setState(@Nullable String tabId);
    void setStateWithTagId(@Nullable String tabId, @Nullable String tagId);
    void setStateWithBookshelfId(@Nullable String tabId, int bookshelfId);
    CyTopViewRelationState getState();
    void resetState();
}
