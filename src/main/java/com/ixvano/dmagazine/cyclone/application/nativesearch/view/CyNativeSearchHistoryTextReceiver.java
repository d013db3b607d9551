/*
 * Callback contract for the history list: delete all entries, delete one, or pick one.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view;

public interface CyNativeSearchHistoryTextReceiver {
    void onSelectedDeleteAllHistory();

    void onSelectedDeleteHistoryText(String text);

    void onSelectedSelectHistoryText(String text);
}
