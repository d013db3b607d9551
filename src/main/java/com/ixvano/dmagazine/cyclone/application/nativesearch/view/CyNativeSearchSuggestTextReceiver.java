/*
 * Callback for a suggestion picked from the suggestion list.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view;

public interface CyNativeSearchSuggestTextReceiver {
    void onSelectedSuggestText(String text);
}
