package com.talbeza.android.nfbookreader.epub;

import android.graphics.RectF;

/**
 * Represents properties of HTML element including position, width, height, etc.
 */
public class HTMLElementProperties {
  public static enum HTMLElementType {
    SVG,
  }

  private final HTMLElementType mType;
  /**
   * Stored as given. getElementSize() returns this same instance.
   */
  private final RectF mBound;  // (top, left) indicates the top-left corner of the element box. (bottom, right) indicates the bottom-right corner of the box.

  public HTMLElementProperties(HTMLElementType type, RectF bound) {
    super();
    mType = type;
    mBound = bound;
  }

  // Convert the string to an HTML element type.  Returns null if the string does not match to any element type.
  public static HTMLElementType toElementType(String typeString) {
    // Matches enum names exactly and case-sensitively: "SVG" matches, "svg" does not. typeString
    // must not be null.
    for (int i = 0; i < HTMLElementType.values().length; i++) {
      HTMLElementType type = HTMLElementType.values()[i];
      if (typeString.equals(type.name())) {
        return type;
      }
    }
    return null;
  }

  /** Returns the type of this element. */
  public HTMLElementType getElementType() {
    return mType;
  }

  /** Returns the size and position of the element. */
  public RectF getElementSize() {
    return mBound;
  }
}
