/*
 * Shared header layout constants: UV rectangle sizes for the d-account and d-point areas, the
 * d-point bar and the header buttons in landscape and portrait, plus the header end margin.
 */
package com.ixvano.dmagazine.cyclone.UI.Header.Implements;

public final class CyHeaderConfig {
    //ヘッダー矩形サイズ(UV)
    public static final float CYDACCOUNT_PORTSIZE = 39;//dアカウント
    public static final float CYDPOINT_PORTSIZE = 37;//dポイント
    public static final float CYDPOINT_FRAMESIZE = 130; //dポイントバー
    
    //ボタン矩形(UV)
    public static final float CYHEADER_BUTTON_LANDUV = 64;
    public static final float CYHEADER_BUTTON_PORTUV = 84;
    public static final float CYHEADER_BUTTON_LANDUV_R = 96;
    public static final float CYHEADER_BUTTON_PORTUV_R = 126;
    
    //ヘッダー終端マージン
    public static final int CYHEADER_ENDOFFSET = 7;
}
