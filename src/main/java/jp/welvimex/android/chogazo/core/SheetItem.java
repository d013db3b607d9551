/*
 * Holds one sheet's page item, layout, spread slot, scroll mode and orientation mode as final
 * fields. The full constructor keeps a scroll mode only for CENTER layouts. For any other layout
 * it logs a warning and stores AccessScroll.NONE instead.
 */
package jp.welvimex.android.chogazo.core;

import jp.welvimex.android.chogazo.core.util.CgvLog;

/**
 * シートの構成要素を保持するためのクラス
 * 
 * 
 */
public class SheetItem {

    /** ブックアイテム */
    public final PageItem item;

    /** レイアウト種別 */
    public final SheetLayout layout;

    /** 見開きページ配置index */
    public final int spreadPageIndex;

    /** スクロール種別 */
    public final AccessScroll accessScroll;

    /** 回転方向の種類 */
    public final AccessOrientation accessOrientation;

    /**
     * コンストラクタ
     * 
     * @param item ブックアイテム
     * @param layout レイアウト種別
     * @param spreadPageIndex 見開きページ配置index
     */
    public SheetItem(PageItem item, SheetLayout layout, int spreadPageIndex) {
        // Defaults to no scroll mode and both orientations.
        this(item, layout, spreadPageIndex, AccessScroll.NONE, AccessOrientation.BOTH);
    }

    /**
     * コンストラクタ
     * 
     * @param item ブックアイテム
     * @param layout レイアウト種別
     * @param spreadPageIndex 見開きページ配置index
     * @param accessScroll スクロール種別
     * @param accessOrientation 回転方向の種類
     */
    public SheetItem(PageItem item, SheetLayout layout, int spreadPageIndex,
            AccessScroll accessScroll, AccessOrientation accessOrientation) {
        // For example, a non-CENTER layout passed with any scroll mode other than NONE is stored
        // with NONE.
        if (layout != SheetLayout.CENTER && accessScroll != AccessScroll.NONE) {
            CgvLog.w("SheetLayout=%s, AccessScroll=%s", layout, accessScroll);
            accessScroll = AccessScroll.NONE;
        }
        this.item = item;
        this.layout = layout;
        this.spreadPageIndex = spreadPageIndex;
        this.accessScroll = accessScroll;
        this.accessOrientation = accessOrientation;
    }

    /**
     * Keeps every value except the spread slot. It goes through the full constructor, so the
     * scroll rule is applied again.
     */
    SheetItem copy(int newSpreadPageIndex) {
        return new SheetItem(item, layout, newSpreadPageIndex, accessScroll, accessOrientation);
    }

    /**
     * Plain sheets are never blank. SheetSizeStore gives sheets that report true here the surface
     * size instead of requesting an image size.
     */
    boolean isBlankSheet() {
        return false;
    }
}
