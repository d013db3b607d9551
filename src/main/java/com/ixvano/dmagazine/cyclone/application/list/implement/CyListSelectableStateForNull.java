/*
 * Implements the list state interface with no behaviour: conversion yields nothing and update does
 * nothing.
 */
package com.ixvano.dmagazine.cyclone.application.list.implement;

import com.ixvano.dmagazine.cyclone.Interactor.Metadata.CyContent;
import com.ixvano.dmagazine.cyclone.application.list.CyListSelectableState;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinished;
import com.ixvano.dmagazine.cyclone.common.CyCallbackOnFinishedWith;
import com.ixvano.dmagazine.cyclone.common.util.CyFixedValuePair;

import java.util.List;
import java.util.Map;

/**
 * 何も処理を行わない状態.
 *
 */
public class CyListSelectableStateForNull implements CyListSelectableState {
    @Override
    public CyFixedValuePair<List<Map<String, Object>>, List<CyContent>> convertFromContentToParameters(final List<CyContent> contents, final int pressedButton) {
        // Both values are null, so callers receive neither a parameter list nor filtered contents.
        return new CyFixedValuePair<>(
                null,
                null
        );
    }

    /**
     * Ignores all arguments and never invokes callbackOnSuccess or callbackOnFailure, so a caller
     * waiting on either will not be notified.
     */
    @Override
    public void update(final List<Map<String, Object>> parameters, final int pressedButton, final CyCallbackOnFinished callbackOnSuccess, final CyCallbackOnFinishedWith<Boolean> callbackOnFailure) {
    }
}
