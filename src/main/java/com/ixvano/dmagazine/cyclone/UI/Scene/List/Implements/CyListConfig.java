/*
 * Shared constants for the list: icon texture slots, icon kinds, icon placement, tab transparency
 * and thumbnail offset rates for pad and phone layouts.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements;

public final class CyListConfig {
    // アイコン画像の種類
    public static final byte CYLIST_ICONTEXTURE_NEWBOOK1 = 0;// 新刊アイコン取得情報
    public static final byte CYLIST_ICONTEXTURE_NEWBOOK2 = 1;
    public static final byte CYLIST_ICONTEXTURE_LOADED1 = 2;// 既読アイコン取得情報
    public static final byte CYLIST_ICONTEXTURE_LOADED2 = 3;

    // アイコンの種類
    public static final byte CYLIST_ICONTYPE_OTHER = 0;// その他
    /**
     * CyListCheckBox.createIconSprite removes its icon for CYLIST_ICONTYPE_OTHER and uses a plain
     * untextured primitive for this type.
     */
    public static final byte CYLIST_ICONTYPE_NEWBOOK = 1;// 新刊アイコン
    public static final byte CYLIST_ICONTYPE_LOADED = 2;// 既読アイコン

    // アイコン配置位置
    public static final byte CYLIST_ICONX_RIGHT = 1;
    public static final byte CYLIST_ICONX_LEFT = 2;
    public static final byte CYLIST_ICONX_ARROWLEFT = 3;

    // タブを透過タイプにする
    public static final boolean CYLISTTAB_PERMEABLE = true;

    /* リスト縮尺化 */
    public static final float CYLIST_THMOFFSET_FIXRATE_PAD = 1.5F;    ///< 補正率
    public static final float CYLIST_THMOFFSET_FIXRATE_PHONE = 2.5F;    ///< 補正率
}
