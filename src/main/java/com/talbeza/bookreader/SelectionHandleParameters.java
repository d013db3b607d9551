/*
 * Bundles the rectangle of the first or last selected character with a text direction inferred
 * from its shape, as input for drawing and hit-testing a SelectionHandle.
 */
package com.talbeza.bookreader;

import android.graphics.RectF;

public class SelectionHandleParameters {
    private final TextDirection mTextDirection; // 文字の方向
    private final RectF         mCharPos;       // 選択された範囲の最初または最後の文字の座標

    SelectionHandleParameters(RectF charPos) {
        mTextDirection = convertToTextDirection(charPos);
        mCharPos       = charPos;
    }

    public TextDirection getTextDirection() {
        return mTextDirection;
    }

    public RectF getCharacterPosition() {
        return mCharPos;
    }

    /**
     * A box wider than tall counts as TOP_TO_BOTTOM; any other box, a square included, as
     * LEFT_TO_RIGHT. E.g. 20x10 gives TOP_TO_BOTTOM.
     */
    private TextDirection convertToTextDirection(RectF charPos) {
        return (charPos.width() > charPos.height()) ? TextDirection.TOP_TO_BOTTOM : TextDirection.LEFT_TO_RIGHT;
    }
}
