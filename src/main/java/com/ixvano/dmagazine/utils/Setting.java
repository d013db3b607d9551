/*
 * Holds compile-time int and boolean constants used across the app: touch event codes,
 * RecyclerView holder numbers for each screen, and numeric IDs for popup and screen fragments. No
 * code runs here. Every value is a static final primitive, so callers compile the literal in and
 * must be rebuilt when one changes. Holder numbers restart at 0 for each screen, but the fragment
 * IDs are all distinct, so a fragment ID names one screen while a holder number only has meaning
 * within its own screen.
 */
package com.ixvano.dmagazine.utils;

public class Setting {

    /**
     * Because this is a compile-time constant false, the compiler drops code in callers that is
     * guarded by a plain check of it; changing it requires recompiling those callers.
     */
    public static final boolean TEST_MODE_ENABLE = false;
    /**
     * Touch event codes run from 1 to 9 with no gaps or repeats, so 0 or any value outside that
     * range matches no event.
     */
    public static final int TOUCH_EVENT_CLICK = 1;
    public static final int TOUCH_EVENT_LONG_CLICK = 2;
    public static final int TOUCH_EVENT_ARTICLE_CLICK = 3;                   // 記事クリック
    public static final int TOUCH_EVENT_ARTICLE_LONG_CLICK = 4;              // 記事ロングクリック
    public static final int TOUCH_EVENT_CLIPPING_CLICK = 5;                  // スクラップクリック
    public static final int TOUCH_EVENT_CLIPPING_IMAGE_CLICK = 6;            // スクラップ画像クリック
    public static final int TOUCH_EVENT_FLING = 7;
    public static final int TOUCH_EVENT_MOVE = 8;
    public static final int TOUCH_EVENT_ACTION_UP = 9;

    /**
     * Top view holder numbers start at 0 and are contiguous. The download, clipping and magazine
     * introduction groups below reuse 0, 1, 2 (and 3), so a holder number only has meaning within
     * the list of its own screen.
     */
    public static final int RECYCLERVIEW_HOLDER_TOP_VIEW01 = 0;    //  トップビュー01
    public static final int RECYCLERVIEW_HOLDER_TOP_VIEW02 = 1;    //  トップビュー02
    public static final int RECYCLERVIEW_HOLDER_TOP_VIEW03 = 2;    //  トップビュー03

    public static final int RECYCLERVIEW_HOLDER_DOWNLOAD01 = 0;     //  ダウンロード画面01
    public static final int RECYCLERVIEW_HOLDER_DOWNLOAD02 = 1;     //  ダウンロード画面02
    public static final int RECYCLERVIEW_HOLDER_DOWNLOAD03 = 2;     //  ダウンロード画面03
    public static final int RECYCLERVIEW_HOLDER_DOWNLOAD04 = 3;     //  ダウンロード画面04

    public static final int RECYCLERVIEW_HOLDER_CLIPPING01 = 0;     //  クリッピング画面01
    public static final int RECYCLERVIEW_HOLDER_CLIPPING02 = 1;     //  クリッピング画面02
    public static final int RECYCLERVIEW_HOLDER_CLIPPING03 = 2;     //  クリッピング画面03

    public static final int RECYCLERVIEW_HOLDER_MAGAZINE_INTRODUCTION01 = 0;     //  雑誌紹介画面01
    public static final int RECYCLERVIEW_HOLDER_MAGAZINE_INTRODUCTION02 = 1;     //  雑誌紹介画面02
    public static final int RECYCLERVIEW_HOLDER_MAGAZINE_INTRODUCTION03 = 2;     //  雑誌紹介画面03

    // ポップアップフラグメントID
    public static final int FRAGMENT_ID_CLIPPING = 512;                      // 空白領域タップ時(クリッピング)
    /**
     * Every fragment ID in this group is distinct, and all except the mail guide ID at the end are
     * multiples of 16. The values are declared out of numeric order, so a new ID must be checked
     * against the whole list, not just its neighbours.
     */
    public static final int FRAGMENT_ID_DOWNLOAD = 1024;                     // ダウンロード
    public static final int FRAGMENT_ID_DOWNLOAD_MANAGEMENT = 1104;          // ダウンロード管理
    public static final int FRAGMENT_ID_INSTALL_STORAGE = 1120;              // インストールストレージ
    public static final int FRAGMENT_ID_CLIPPING_DELETE = 768;               // 空白領域長押し時(クリッピング)
    public static final int FRAGMENT_ID_ACCOUNT = 1536;                      // ログイン(dアカウント)
    public static final int FRAGMENT_ID_D_POINT_SETTING = 1616;              // Dポイント設定
    public static final int FRAGMENT_ID_CACHE_DELETE = 1280;                 // キャッシュ削除
    public static final int FRAGMENT_ID_MAIL_SERVICE_REGISTRATION = 1792;    // メルマガ登録
    public static final int FRAGMENT_ID_INQUIRY = 2304;                      // お問い合わせ
    public static final int FRAGMENT_ID_MAIL_SERVICE_REGISTRATION_COMPLETION = 2048; // メルマガ登録完了
    public static final int FRAGMENT_ID_INQUIRY_CAUTION = 4096;              // お問い合わせ(注意事項)
    public static final int FRAGMENT_ID_INQUIRY_CONFIRMATION = 4352;         // お問い合わせ(確認)
    public static final int FRAGMENT_ID_INQUIRY_COMPLETION = 4864;           // お問い合わせ(完了)
    public static final int FRAGMENT_ID_INQUIRY_HISTORY = 4608;              // お問い合わせ(履歴)
    public static final int FRAGMENT_ID_INQUIRY_LOGIN = 5120;                // お問い合わせ(ログイン状態)
    public static final int FRAGMENT_ID_INQUIRY_QUESTION = 5376;             // お問い合わせ(質問)
    public static final int FRAGMENT_ID_APPLICATION_INFO = 8192;             // アプリケーション情報
    public static final int FRAGMENT_ID_MAGAZINE_INTRODUCTION = 8704;        // 雑誌紹介
    public static final int FRAGMENT_ID_MAGAZINE_HIDE_LIST = 8448;           // 非表示雑誌一覧
    public static final int FRAGMENT_ID_MAGAZINE_MOOK_LIST = 8528;           // ムック一覧
    public static final int FRAGMENT_ID_MAGAZINE_SELECT = 13056;             // 雑誌選択
    public static final int FRAGMENT_ID_ARTICLE_SELECT = 13312;              // 記事選択
    public static final int FRAGMENT_ID_VARIOUS_RULES = 21760;               // 各種規約
    public static final int FRAGMENT_ID_OPEN_SOURCE_LICENSE = 20736;         // オープンソースライセンス
    public static final int FRAGMENT_ID_MAIL_MAGAZINE = 10496;               // メールマガジン
    public static final int FRAGMENT_ID_CLIPPING_DISPLAY = 14336;            //  トップビュー(スクラップ)
    /**
     * The top-view IDs form the lowest block: preview at 16, the top view itself at 256, then its
     * five sub-screens from 272 to 336 in steps of 16.
     */
    public static final int FRAGMENT_ID_TOP_VIEW_PREVIEW = 16;           // トップ画面:プレビュー
    public static final int FRAGMENT_ID_TOP_VIEW = 256;                  // トップビュー(雑誌選択画面)
    public static final int FRAGMENT_ID_TOP_VIEW_MAGAZINE_SELECT = 272;           // トップ画面:雑誌選択
    public static final int FRAGMENT_ID_TOP_VIEW_ARTICLE_SELECT = 288;           // トップ画面:記事選択
    public static final int FRAGMENT_ID_TOP_VIEW_RECOMMEND = 304;    // トップ画面:おすすめ
    public static final int FRAGMENT_ID_TOP_VIEW_RANKING = 320;    // トップ画面:ランキング
    public static final int FRAGMENT_ID_TOP_VIEW_MY_PAGE = 336;    // トップ画面:マイページ
    /**
     * Ranking (13824) and recommend (13568) are different values from the top-view ranking and
     * recommend IDs (320 and 304), so matching one never matches the other.
     */
    public static final int FRAGMENT_ID_RANKING = 13824;                     //  ランキング
    public static final int FRAGMENT_ID_RECOMMEND = 13568;                   //  おすすめ
    public static final int FRAGMENT_ID_MEMBER_REGISTRATION_PROMATION = 12288;      //  会員限定登録(促進)
    public static final int FRAGMENT_ID_DEVICE_REGISTRATION = 12544;           //  端末登録
    public static final int FRAGMENT_ID_TRIAL_TOP_VIEW = 12800;           //  実機トライ(トップ画面)
    public static final int FRAGMENT_ID_TRIAL_VIEWER = 14592;                 //  実機トライ(ビューア)
    public static final int FRAGMENT_ID_VIEWER_CONTENTS = 17152;             //  コンテンツ閲覧
    public static final int FRAGMENT_ID_RICH_NOTIFICATION_LIST = 17664;       //  リッチ通知
    public static final int FRAGMENT_ID_VIEWER_START = 16384;                 //  トップビュー（ビューア起動）
    public static final int FRAGMENT_ID_VIEWER_SETUP = 16896;                 //  トップビュー（ビューア設定）
    public static final int FRAGMENT_ID_VIEWER_MAGAZINE_INTRODUCTION = 16640;
    public static final int FRAGMENT_ID_VIEWER_THUMBNAIL = 17408;  //  トップビュー（サムネイル）

    public static final int FRAGMENT_ID_LOGIN_FOR_BIZ = 20992;                   //  dBizID用D契ログイン
    public static final int FRAGMENT_ID_LOGIN = 10240;                   //  D契ログイン
    public static final int FRAGMENT_ID_SEARCH_VIEW = 18688;                   //  D契検索
    public static final int FRAGMENT_ID_D_ACCOUNT = 18432;                   //  Dアカウント
    public static final int FRAGMENT_ID_D_POINT = 18176;                   //  Dポイント
    public static final int FRAGMENT_ID_D_BOOK_STORE = 22016;                 //  dブックストア
    /**
     * These five constants leave out the ID_ infix, but they share the same ID space and are
     * distinct from every other fragment ID.
     */
    public static final int FRAGMENT_PUSH_NOTIFICATION_SETTING = 22784;              //  プッシュ通知設定
    public static final int FRAGMENT_BOOK_LIST_VIEW = 22272;                   //  書棚
    public static final int FRAGMENT_BOOK_GROUP_VIEW = 22528;             //  書棚
    public static final int FRAGMENT_PERSONALIZE_SETTING = 24576;             //  パーソナライズ設定
    public static final int FRAGMENT_PERSONALIZE_RESETTING = 24832;             //  パーソナライズ再設定
    public static final int FRAGMENT_ID_SOFTWARE_LICENSE = 9728;            //  ソフトウェアライセンス画面のダイアログ
    public static final int FRAGMENT_ID_NOTICE = 8960;                   //  お知らせ
    /**
     * The three help IDs share the same trailing comment but have distinct values, 5888, 6144 and
     * 6400, each 256 apart.
     */
    public static final int FRAGMENT_ID_HELP_COMPATIBLE_MODELS = 5888;                   //  ヘルプ
    public static final int FRAGMENT_ID_HELP_DELIVERY_PLAN = 6144;                   //  ヘルプ
    public static final int FRAGMENT_ID_HELP_DELIVERY_PLAN_DETAIL = 6400;             //  ヘルプ
    public static final int FRAGMENT_ID_HOW_TO_USE_APP = 21248;             //  アプリの使い方
    public static final int FRAGMENT_ID_FAQ = 21504;               //  よくある質問
    public static final int FRAGMENT_ID_MY_PAGE = 14080;                 // マイページ
    /**
     * At 39168, this is the largest fragment ID here.
     */
    public static final int FRAGMENT_ID_UPDATE = 39168;
    /**
     * At 7, this is the smallest fragment ID and the only one that is not a multiple of 16. It
     * equals TOUCH_EVENT_FLING, so the two kinds of code must not be mixed in one comparison.
     */
    public static final int FRAGMENT_ID_MAIL_SERVICE_GIUDE = 7;             // メルマガ申し込みガイド

}
