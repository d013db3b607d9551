/*
 * Gathers the scene layer's constants: layout ratios, holding and packet counts, dummy image
 * sizing, fade length, touch view types, thumbnail line and state icon codes, and touch timings
 * and drag lengths. Only the nanosecond timings are derived, through TimeUnit, when the class
 * initializes.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

public final class CySceneConfig {

    //CORE:共通の定数
    //メニューの高さ
    public static final float CY_CONTENTEMENU_ICONRATE = 0.7059f;
    public static final float CY_CONTENTEMENU_LEFTRATE = 0.2f;

    //パケロー
    public static final int CY_HOLDING_NUMBER = 100;
    public static final int CY_LIST_HOLDING_NUMBER = 100;
    public static final int CY_VIEWPARTS_HOLDING_NUMBER = 50;
    public static final int CY_HOLDING_NUMBER_WHEN_VIEWPARTS = 40;
    public static final int CY_PACKET_RELOAD_NUM = 30;
    public static final int CY_PACKET_RELOAD_NUM_SCROLL = 45;
    /**
     * Equals CY_PACKET_TOP_MAX plus CY_PACKET_BOTTOM_MAX (380 + 400).
     */
    public static final int CY_PACKET_MAX = 780;
    public static final int CY_PACKET_TOP_MAX = 380;
    public static final int CY_PACKET_BOTTOM_MAX = 400;
    public static final int CY_MYBOOK_HOLDING_NUMBER = 100;

    //ドラムとブック
    public static final int CY_CONTENTSLIMIT_RECOMMEND_MAGAZINE = 250;
    public static final int CY_CONTENTSLIMIT_FORDRUM_BOOK = 10;

    //ダミー
    public static final float CY_DUMMY_HEIGHT_RATE = 0.056338027f;
    public static final float CY_DUMMY_FIXRATE_FROMLOGO = 0.875f;

    //CORE:シーンの定数

    //サムネイル日付配置
    public static final float CYSCENE_DATE_REDPOINT_LEFTRATE = 0.83f;
    public static final float CYSCENE_DATE_REDPOINT_SIZERATE = 0.42f;
    public static final float CYSCENE_ITEMMENU_OVERLAP_XRATE = 0.85f;
    public static final String CYSCENE_MINWIDTHTEXT_REDCIRCLE = "1日前配信";
    public static final String CYSCENE_MINWIDTHTEXT_DAY = "12/99 配信";
    public static final float CYSCENE_GRIDICON_SIZERATE = 0.65f;
    public static final float CYSCENE_NOTBACKITEMMENU_TEXTAREAFIXRATE = 0.9f;
    public static final float CYSCENE_THMTEXT_RATE = 0.85f;

    //アニメーション
    public static final float CYSCENE_TRANSPARENT_COUNT = 15f;

    //タッチ
    public static final boolean CY_LONGTOUCH_CHECK = true;
    public static final boolean CY_DOUBLETOUCH_CHECK = true;

    /**
     * With SOURCE retention the annotation is discarded by the compiler and absent at run time;
     * the touch view types themselves are the plain int constants that follow, 0 to 8.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CyTouchViewType {
    }

    public static final int CY_TOUCHVIEWTYPE_NON = 0;
    public static final int CY_TOUCHVIEWTYPE_VIEWER = 1;
    public static final int CY_TOUCHVIEWTYPE_INTRODUCTION = 2;
    public static final int CY_TOUCHVIEWTYPE_OPENLIST = 3;
    public static final int CY_TOUCHVIEWTYPE_CONTENTMENU = 4;
    public static final int CY_TOUCHVIEWTYPE_RIGHTUPICON = 5;
    public static final int CY_TOUCHVIEWTYPE_CART = 6;
    public static final int CY_TOUCHVIEWTYPE_EDIT = 7;
    public static final int CY_TOUCHVIEWTYPE_SUBBUTTON = 8;
    public static final int CY_DOWNPOS_NUMBER = -100;

    // サムネイルテキスト付け足し
    public static final byte CY_THMTEXTLINE_ICON_NONE = 0;
    public static final byte CY_THMTEXTLINE_ICON_COMIC = 1;
    public static final byte CY_THMTEXTLINE_ICON_NOVEL = 2;

    // 見出しアイコン
    public static final byte CY_STATEICONTYPE_NONE = 0;
    public static final byte CY_STATEICONTYPE_NEW = 1;
    public static final byte CY_STATEICONTYPE_BEFOREEND = 2;
    public static final byte CY_STATEICONTYPE_FREE = 3;
    public static final byte CY_STATEICONTYPE_DISCOUNT = 4;
    public static final byte CY_STATEICONTYPE_POINT = 5;
    public static final byte CY_STATEICONTYPE_TRYAL_INCREASE = 6;
    public static final byte CY_STATEICONTYPE_TRYAL_FULL = 7;
    public static final byte CY_STATEICONTYPE_UNREAD = 8;
    public static final byte CY_STATEICONTYPE_FINISHEDREAD = 9;
    public static final byte CY_STATEICONTYPE_NEWWITHNOTBUY = 10;
    public static final byte CY_STATEICONTYPE_VERTICALREAD = 11;
    public static final byte CY_STATEICONTYPE_NOT_TRIALREAD = 12;  // 試し読み未対応
    /**
     * Sits outside the 0 to 12 run of icon codes.
     */
    public static final byte CY_STATEICONTYPE_NOTSET = 100;

    //Touchの長押し、ダブルタップ測定
    public static final long CY_LONGTOUCH_NANOSECOND = TimeUnit.SECONDS.toNanos(1);
    /**
     * About 0.3 s: the nanosecond count is multiplied as a double and then cast to long, about
     * 300,000,000 ns.
     */
    public static final long CY_DOUBLETOUCH_NANOSECOND = (long) (TimeUnit.SECONDS.toNanos(1) * 0.3);
    public static final long CY_BARSCROLLTIME_NANOSECOND = TimeUnit.SECONDS.toNanos(1);
    /**
     * Two seconds.
     */
    public static final long CY_WAITOPENVIEW_NANOSECOND = TimeUnit.SECONDS.toNanos(2);
    /**
     * About 0.2 s, computed the same way as the double-touch time.
     */
    public static final long CY_REQUESTCANCEL_WAITTIME_NANOSECOND = (long) (TimeUnit.SECONDS.toNanos(1) * 0.2);

    //選択ボタン
    public static final byte CY_SELECTBACK_ANIMATIONCOUNT = 33;

    //スクロールへの移行長さ
    public static final float CY_SCROLL_SINGLEDRAG_LENGTH = 26f;
    public static final float CY_SCROLL_FLICK_LENGTH = 105f;

    //フリック動作
    public static final float CY_REQUESTCANCEL_DRAGLENGTH = 50f;
    public static final float CY_REQUESTCANCEL_FLICKLENGTH = 10f;

    //ヘッダー
    public static final float CY_HEADERHIDE_DRAG_LENGTH = 10f;
    public static final float CY_HEADERHIDE_FLICK_LENGTH = 100f;

}
