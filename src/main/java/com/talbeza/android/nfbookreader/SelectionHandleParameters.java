/*
 * Carries the text direction and character rectangle passed to a SelectionHandle's draw and
 * hitTest.
 */
package com.talbeza.android.nfbookreader;

import android.graphics.RectF;

public class SelectionHandleParameters {

    public static enum TextDirection {
        LEFT_TO_RIGHT,
        TOP_TO_BOTTOM,
        RIGHT_TO_LEFT }

    private TextDirection mTextDirection;
    /**
     * Public and stored without a copy, so code holding this object or the rectangle passed in can
     * change what the handle sees.
     */
    public RectF mCharPos;

    public SelectionHandleParameters(TextDirection dir, RectF charPos) {
        mTextDirection = dir;
        mCharPos = charPos;
    }

    public TextDirection getTextDirection() { return mTextDirection; }

    /**
     * Returns the stored instance itself, not a copy.
     */
    public RectF getCharacterPosition() { return mCharPos; }
}
