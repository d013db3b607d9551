/*
 * Layout variants chosen by the calling screen, passed into models and list items.
 */
package com.ixvano.dmagazine.introduction;

public enum LayoutType {
    // TOP画面の作品詳細画面のレイアウト
    TOP,
    // ViewerでのBottomSheetでのレイアウト
    VIEWER_BOTTOM_SHEET,
}
