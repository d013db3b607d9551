/*
 * Names the screens reported to analytics, one enum constant per screen, each carrying a fixed
 * English label. The constructor stores the label and toString returns it. So wherever a constant
 * is turned into a string, for example by concatenation or String.valueOf, the label such as
 * "10-00 Screen" comes out instead of the constant name TOP_10_00. The constants hold no other
 * state and have no behaviour beyond this label.
 */
package jp.ixrivo.app.common.analytics;

/**
 * 計測画面名.
 */
public enum AnalyticsScreenName {

    /** 「 10-00 」画面. */
    TOP_10_00("10-00 Screen"),
    /** 「 10-01 」画面. */
    TOP_10_01("10-01 Screen"),
    /** 「 10-02 」画面. */
    TOP_10_02("10-02 Screen"),
    /** 「 10-03 」画面. */
    TOP_10_03("10-03 Screen"),
    /** 「 10-04 」画面. */
    TOP_10_04("10-04 Screen"),
    /** 「 20-00 」画面. */
    TOP_20_00("20-00 Screen"),
    /** 「 20-01 」画面. */
    TOP_20_01("20-01 Screen"),
    /** 「 20-02 」画面. */
    TOP_20_02("20-02 Screen"),
    /** 「 20-03 」画面. */
    TOP_20_03("20-03 Screen"),
    /** 新着ピックアップ雑誌リスト画面. */
    NEW_PICKUP_MAGAZINES_LIST("NewPickupMagazines List Screen"),
    /** 新着ピックアップ雑誌タイムライン画面. */
    NEW_PICKUP_MAGAZINES_TIMELINE("NewPickupMagazines Timeline Screen"),
    /** マイページ画面. */
    MYPAGE("MyPage Screen"),
    /** 購入済み画面. */
    TOP_PURCHASED("Purchased Screen"),
    /** 履歴画面. */
    TOP_HISTORY("History Screen"),
    /** お気に入り画面. */
    TOP_FAVORITE("Favorite Screen"),
    /** 簡易版購入済み画面. */
    TOP_SIMPLE_PURCHASED("Simple Purchased Screen"),
    /** リスト表示：リスト一覧. */
    TOP_LINE("List-Line Screen"),
    /** リスト表示：タイル一覧. */
    TOP_GRID("List-Grid Screen"),
    /** サイドメニュー. */
    SIDE_MENU("Menu Screen"),
    /** サイドメニュー 雑誌一覧. */
    SIDE_MAGAZINE_LIST("Magazine List Screen"),
    /** サイドメニュー アカウント設定. */
    SIDE_ACCOUNT("Account Screen"),
    /** サイドメニュー お知らせリスト. */
    SIDE_ANNOUNCE("Announce Screen"),
    /** サイドメニュー リッチ通知リスト. */
    SIDE_RICH_NOTIFICATION_LIST("Rich Notification List Screen"),
    /** サイドメニュー お問い合わせ. */
    SIDE_CONTACT("Contact Screen"),
    /** サイドメニュー ダウンロード */
    SIDE_DOWNLOAD("Download Screen"),
    /** サイドメニュー キャッシュクリア */
    SIDE_CLEAR_CACHE("Clear Cache Screen"),
    /** サイドメニュー ダウンロード管理画面. */
    SIDE_DOWNLOAD_MANAGEMENT("Download Management Screen"),
    /** サイドメニュー メールサービス 登録画面. */
    SIDE_REGISTER_MAIL_SERVICE("Register Mail Service Screen"),
    /** サイドメニュー dポイント設定画面. */
    SIDE_D_POINT_SETTING("d-Point Setting Screen"),
    /** サイドメニュー アプリについて. */
    SIDE_APPLICATION_INFORMATION("Application Information Screen"),
    /** サイドメニュー ライセンス 画面. */
    SIDE_LICENSE("License Screen"),
    /** サイドメニュー ご利用ガイド. */
    SIDE_HOW_TO("How To Screen"),
    /** サイドメニュー FAQ. */
    SIDE_FAQ("FAQ Screen"),
    /** サイドメニュー 利用規約. */
    SIDE_TERMS_OF_SERVICE("Terms Of Service Screen"),
    /** サイドメニュー 切り抜き一括削除. */
    SIDE_CLEAR_CLIPPING("Clear Clipping Screen"),
    /** サイドメニュー 切り抜き一覧. */
    SIDE_CLIPPING("Clipping Screen"),
    /** サイドメニュー プッシュ通知設定画面. */
    SIDE_PUSH_NOTIFICATION_SETTING("Push Notification Setting Screen"),
    /** 事前リーダー. */
    VIEWER_PRE_READER("PreReader Screen"),
    /** リーダー. */
    VIEWER_READER("Reader Screen"),
    /** 詳細画面. */
    VIEWER_ITEM_DETAIL("Item Detail Screen"),
    /** ページ切り替え. */
    VIEWER_PAGE_SWITCHER("Page Switcher Screen"),
    /** しおり一覧. */
    VIEWER_BOOKMARK_LIST("Bookmark List Screen"),
    /** 目次. */
    VIEWER_TABLE_OF_CONTENTS("Table Of Contents Screen"),
    /** リーダー設定. */
    VIEWER_READER_SETTING("Reader Setting Screen"),
    /** 読了モーダル画面. */
    VIEWER_FINISHED_MODAL("Viewer Finished Modal Screen"),
    /** 性別選択画面. */
    PERSONALIZE_GENDER_SELECTION("Gender Selection Screen"),
    /** 分類選択画面. */
    PERSONALIZE_CLASSIFICATION_SELECTION("Classification Selection Screen"),
    /** ジャンル選択画面. */
    PERSONALIZE_GENRE_SELECTION("Genre Selection Screen"),
    /** 子ジャンル選択画面. */
    PERSONALIZE_CHILD_GENRE_SELECTION("Child Genre Selection Screen"),
    /** メールマガジン購読許諾画面. */
    EMAIL_MAGAZINE_PERMISSION("Email Magazine Permission Screen"),
    /** 端末管理画面. */
    DEVICE_MANAGEMENT("Device Management Screen"),
    /** 内部 WebView 画面. */
    INTERNAL_WEB_VIEW("Internal WebView Screen"),
    /** LINE 認証失敗画面. */
    LINE_AUTH_FAILED("Line Auth Failed Screen"),
    /** 登録削除画面. */
    REGISTER_DELETE("Register Delete Screen"),
    /** d-market の案内画面表示. */
    D_MARKET_RECOMMEND("d-Market Recommend Screen"),
    /** リッチ通知画面. */
    RICH_NOTIFICATION_SCREEN("Rich Notification Screen"),
    /** EULA 表示画面. */
    EULA("EULA Screen"),
    /** EULA 詳細表示画面. */
    EULA_DETAIL("EULA Detail Screen"),
    /** プッシュオプトイン説明画面. */
    PUSH_OPT_IN_EXPLANATION("Push OptIn Screen"),
    /** ログイン選択画面. */
    LOGIN_SELECTION("Login Selection Screen"),
    /** ログイン画面. */
    LOGIN("Login Screen"),
    /** 紹介画面. */
    INTRODUCTION("Introduction Screen"),
    /** Biz ログイン選択画面. */
    BIZ_LOGIN_SELECTION("Biz Login Selection Screen"),
    /** ロケーションオプトイン説明画面. */
    LOCATION_OPT_IN_EXPLANATION("Location OptIn Screen"),
    /** 電話・ストレージオプトイン画面. */
    TEL_AND_STORAGE_OPT_IN("Tel And Storage OptIn Screen"),
    /** サンプルプレビュー画面. */
    SAMPLE("Preview Screen"),
    /** 退避管理. */
    ARCHIVE_MANAGEMENT_SCREEN("Archive Management Screen"),
    /** 本棚編集画面. */
    BOOKSHELF_MANAGEMENT_SCREEN("Bookshelf Management Screen"),
    /** 購入選択画面. */
    PURCHASE_SELECT_SCREEN("Purchase Select Screen"),
    /**
     * The constants from here to the end of the list carry no Javadoc. Each label is the constant
     * name with its first underscore turned into a hyphen, followed by " Screen", so H00_AT11
     * gives "H00-AT11 Screen" and B01_AT21 gives "B01-AT21 Screen". Keep that pattern when adding
     * a constant, or the label and the name will no longer match.
     */
    H00_AT11("H00-AT11 Screen"),
    H00_AT12("H00-AT12 Screen"),
    H00_AT21("H00-AT21 Screen"),
    H00_AT22("H00-AT22 Screen"),
    H00_AT31("H00-AT31 Screen"),
    H00_AT32("H00-AT32 Screen"),
    H01_AT11("H01-AT11 Screen"),
    H01_AT12("H01-AT12 Screen"),
    H01_AT21("H01-AT21 Screen"),
    H01_AT22("H01-AT22 Screen"),
    H01_AT31("H01-AT31 Screen"),
    H02_AT11("H02-AT11 Screen"),
    H02_AT12("H02-AT12 Screen"),
    H02_AT13("H02-AT13 Screen"),
    H03_AT11("H03-AT11 Screen"),
    /**
     * ordinal() and compareTo follow declaration order, so inserting a constant in the middle of
     * the list shifts the ordinal of every constant after it, while appending at the end leaves
     * existing ordinals unchanged.
     */
    S00_AT11("S00-AT11 Screen"),
    S01_AT11("S01-AT11 Screen"),
    S02_AT11("S02-AT11 Screen"),
    S02_AT12("S02-AT12 Screen"),
    S03_AT11("S03-AT11 Screen"),
    S04_AT11("S04-AT11 Screen"),
    D01_AT11("D01-AT11 Screen"),
    D01_AT21("D01-AT21 Screen"),
    D01_AT22("D01-AT22 Screen"),
    D02_AT11("D02-AT11 Screen"),
    D02_AT12("D02-AT12 Screen"),
    D02_AT21("D02-AT21 Screen"),
    D02_AT22("D02-AT22 Screen"),
    R00_AT11("R00-AT11 Screen"),
    R00_AT21("R00-AT21 Screen"),
    R00_AT22("R00-AT22 Screen"),
    R01_AT11("R01-AT11 Screen"),
    R01_AT21("R01-AT21 Screen"),
    R01_AT22("R01-AT22 Screen"),
    R01_AT31("R01-AT31 Screen"),
    R02_AT11("R02-AT11 Screen"),
    R02_AT21("R02-AT21 Screen"),
    R03_AT11("R03-AT11 Screen"),
    R03_AT21("R03-AT21 Screen"),
    R04_AT11("R04-AT11 Screen"),
    R05_AT11("R05-AT11 Screen"),
    B00_AT11("B00-AT11 Screen"),
    B00_AT21("B00-AT21 Screen"),
    B00_AT31("B00-AT31 Screen"),
    B01_AT11("B01-AT11 Screen"),
    B01_AT21("B01-AT21 Screen"),
    /**
     * The lone semicolon closes the constant list. It is required because a field and a
     * constructor follow, and it lets a new constant be appended after B01_AT21 with only a
     * trailing comma.
     */
    ;

    /** 画面名. */
    private String mScreenName;

    // コンストラクタ.
    private AnalyticsScreenName(String screenName) {
        // Assigned once per constant when the enum class is initialised. Nothing in this enum
        // writes it again, so each label stays fixed for the life of the process.
        mScreenName = screenName;
    }

    /**
     * Overriding toString changes only the text form. name() still returns the identifier, and
     * valueOf takes the identifier, so valueOf("10-00 Screen") throws IllegalArgumentException
     * while valueOf("TOP_10_00") works.
     */
    @Override
    public String toString() {
        // Returns the label passed to the constructor, which is never null for the constants
        // declared above because each passes a string literal.
        return mScreenName;
    }

}
