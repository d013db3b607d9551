/*
 * Lists page-turning directions. toPaginationType returns NONE unless the text is paginated, then
 * TOP_TO_BOTTOM for vertical text and RIGHT_TO_LEFT otherwise.
 */
package com.talbeza.android.nfbookreader.epub;

/**
 * ページ送りの種類.
 */
public enum PaginationType {
    NONE, TOP_TO_BOTTOM, RIGHT_TO_LEFT;

    public static PaginationType toPaginationType(boolean isPaginatedPlainText, boolean isVertical){
        if (!isPaginatedPlainText) {
            return NONE;
        } else {
            if (isVertical) {
                return TOP_TO_BOTTOM;
            } else {
                return RIGHT_TO_LEFT;
            }
        }
    }

}
