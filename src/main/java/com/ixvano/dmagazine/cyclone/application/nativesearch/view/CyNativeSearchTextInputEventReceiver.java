/*
 * Events from the search text field, including keyboard height changes and back requests, which
 * the presenter turns into view-state changes.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view;

public interface CyNativeSearchTextInputEventReceiver {
    void onChangedKeyboardHeight(float keyboardHeight);

    void onChangingInputText(String text);

    void onDetermineText(String text);

    void onEnteredInputMode(String text);

    void onLeavedInputMode();

    void onRequestBack();
}
