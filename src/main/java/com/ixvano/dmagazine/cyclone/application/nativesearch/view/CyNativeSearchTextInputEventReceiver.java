package com.ixvano.dmagazine.cyclone.application.nativesearch.view;

/**
 * Receives input events from the search text field.
 */
public interface CyNativeSearchTextInputEventReceiver {
    /**
     * Lets the view resize itself to the keyboard.
     */
    void onChangedKeyboardHeight(float f);

    void onChangingInputText(String str);

    void onDetermineText(String str);

    void onEnteredInputMode(String str);

    void onLeavedInputMode();

    void onRequestBack();
}
