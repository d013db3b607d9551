/*
 * Defines a text input field that is opened inside a given ViewGroup with five callbacks: the
 * field having opened, its closing with the text, text while it is being typed, text once input is
 * done, and keyboard height changes. The remaining methods query its state, text, width and
 * keyboard height. They also set placeholder, text, colours, selection and layout, where layout
 * takes position, size, typeface and font size together.
 */
package com.ixvano.dmagazine.cyclone.application.ui;

import android.graphics.Typeface;
import android.view.ViewGroup;

import com.ixvano.dmagazine.cyclone.common.util.CyColor;

public interface CyEditableTextField {

  void open(ViewGroup canvasParent,
            EditableTextFieldOpenedCallback openedCallback,
            EditableTextFieldClosedCallback closed,
            EditableTextFieldInputtingTextCallback inputting,
            EditableTextFieldInputtedTextCallback inputted,
            EditableTextFieldChangedKeyboardHeightCallback keyboardCallback);

  boolean isOpening();

  boolean isOpened();

  void close();

  float getKeyboardHeight();

  void setPlaceHolderText(String value);

  void setText(String value);

  String getText();

  String getTextForInputted();

  int getWidth();

  void setWidthIfNeeds(int width);

  void setPlaceHolderTextColor(CyColor color);

  void setTextColor(CyColor color);

  void setBackgroundColor(CyColor color);

  void setTextSelection(int length);

  void setLayout(int x, int y, int width, int height, Typeface fontFamily, float fontSize);

  interface EditableTextFieldOpenedCallback {
    void onOpened();
  }

  interface EditableTextFieldClosedCallback {
    void onClose(String text);
  }

  interface EditableTextFieldInputtingTextCallback {
    void onInputtingText(String text);
  }

  interface EditableTextFieldInputtedTextCallback {
    void onInputtedText(String text);
  }

  interface EditableTextFieldChangedKeyboardHeightCallback {
    void onChangedKeyboardHeight(float keyboardHeight);
  }

}
