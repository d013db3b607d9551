/*
 * Maps each configuration setting to the string it is stored under, a secure flag, an account flag
 * and the name of the preferences file that holds it. The file name comes from the
 * ConfigurationName passed in, through its toString.
 * ConfigurationUtility.getPreferences(ConfigurationKey) passes that name to
 * Context.getSharedPreferences with MODE_PRIVATE. Many constants share one file, so a key string
 * only has to be unique within its file. Stored data is tied to the key strings, not to the
 * constant names.
 */
package jp.ixrivo.app.core.identity.configuration;

/**
 * The enum Configuration key.
 */
public enum ConfigurationKey {

    // Account info
    ACCOUNT_ID("accountId", true, false, ConfigurationName.SECURE),
    /**
     * Like ACCOUNT_ID, these entries set the secure flag and are kept in the secure file.
     */
    EXPIRE_DATE("expireDate", true, false, ConfigurationName.SECURE),
    ACID("acid", true, false, ConfigurationName.SECURE),
    /**
     * DOCOMO_ID is the only entry in this account group whose account flag is also true.
     */
    DOCOMO_ID("docomoId", true, true, ConfigurationName.SECURE),

    /** 本人性保証で取得した情報(docomoが付番する端末ID)を保持する **/
    DEVICE_FINGERPRINT("deviceFingerprint", true, false, ConfigurationName.SECURE),
    ACCOUNT_KEY("accountKey", true, false, ConfigurationName.SECURE),
    /** アカウント切替時にクリアするデータ **/
    ACCOUNT_INFO("accountInfo", true, false, ConfigurationName.SECURE),
    /** デフォルトのBookShelfの識別用 **/
    OWNER_ID("ownerId", true, false, ConfigurationName.SECURE),
    /**
     * The file and the secure flag are separate arguments. DEVICE_ID is kept in the secure file
     * with the secure flag false, so choosing SECURE does not by itself set the flag.
     */
    DEVICE_ID("deviceId", false, false, ConfigurationName.SECURE),
    /**
     * Where a setting is stored is decided by the fourth argument, not by the constant's place in
     * the list. These two go to core while the entries around them go to custom.
     */
    BIZ_LOGIN("bizLogin", false, false, ConfigurationName.CORE),
    SERVICE_CODE("serviceCode", false, false, ConfigurationName.CORE),
    /**
     * Key strings mix case styles, and SharedPreferences keys are case-sensitive, so callers
     * should use getKey() rather than a retyped string.
     */
    LICENSE_VERSION("LicenseVersion", false, false, ConfigurationName.CUSTOM),
    FAVORITE_DB_VERSION("FavoritesDBVersion", false, false, ConfigurationName.CUSTOM),
    SERVICE_ITEMS_DEF_VERSION("serviceItemsDEFVersion", false, false, ConfigurationName.CUSTOM),
    IS_LICENSE_AGREEMENT("isLicenseAgreement", false, false, ConfigurationName.CUSTOM),
    IS_NOTIFICATION_PERMISSION("isNotificationPermission", false, false, ConfigurationName.CUSTOM),
    IS_VIEW_ONBOARDING("isViewOnboarding", false, false, ConfigurationName.CUSTOM),
    IS_SERVICE_OVERVIEW_DISPLAYED("isServiceOverviewDisplayed", false, false, ConfigurationName.CUSTOM),
    IS_TUTORIAL_DISPLAYED("isTutorialDisplayed", false, false, ConfigurationName.CUSTOM),
    IS_MAIL_MAGAZINE_DISPLAYED("isMailMagazineDisplayed", false, false, ConfigurationName.CUSTOM),
    IS_FIRST_VIEWER_LAUNCH("isFirstViewerLaunch", false, false, ConfigurationName.CUSTOM),
    IS_NOT_ASK_PERMISSION_CHECKED("isNotAskPermissionChecked", false, false, ConfigurationName.CUSTOM),
    /**
     * This is the only custom-file entry with the account flag set.
     */
    IS_SHOW_FAVORITE_POPUP("isShowFavoritePopup", false, true, ConfigurationName.CUSTOM),
    MIGRATION_DEVICE_ID("migrationDeviceId", false, false, ConfigurationName.CUSTOM),
    IS_BOOKSHELF_LOCKED("isBookshelfLocked", false, false, ConfigurationName.CUSTOM),
    SECURITY_MODE("securityMode", false, false, ConfigurationName.CUSTOM),
    CFPQ_FILE_STATE("cfpqFileState", false, false, ConfigurationName.CUSTOM),
    VOLUME_BUTTON("volumeButton", false, false, ConfigurationName.CUSTOM),
    FONT_LAST_MODIFIED_INFO("fontLastModifiedInfo", false, false, ConfigurationName.CUSTOM),
    MAIN_MAJOR_NO_VERSION("mainMajorNoVersion", false, false, ConfigurationName.CUSTOM),
    SUB_MAJOR_NO_VERSION("subMajorNoVersion", false, false, ConfigurationName.CUSTOM),
    /**
     * If a key string is changed, values already saved under the old string are no longer found.
     */
    HIDE_DIALOG_STATUS("hide_dialog_status", false, false, ConfigurationName.CUSTOM),
    /**
     * The value is saved under "finished_delete_sub_cache_data". Every lookup through this
     * constant reaches that string whatever the constant is called.
     */
    NEED_DELETE_SUB_DATA("finished_delete_sub_cache_data", false, false, ConfigurationName.CUSTOM),
    IS_MULTIWINDOWMODE_CHANGE_DIALOG_DISPLAYED("isMultiWindowModeChangeDialogDisplayed", false, false, ConfigurationName.CUSTOM),
    // フリープランの初回起動判定フラグ
    IS_FREE_PLAN_FIRST_VIEWER_LAUNCH("isFreePlanFirstViewerLaunch", false, false, ConfigurationName.CUSTOM),

    /**
     * From here the display and reader settings go to the core file, none with the secure or
     * account flag set.
     */
    SCREEN_BRIGHTNESS("screenBrightness", false, false, ConfigurationName.CORE),
    SCREEN_BRIGHTNESS_CHECK("screenBrightnessCheck", false, false, ConfigurationName.CORE),
    TAP_AREA("tapArea", false, false, ConfigurationName.CORE),
    REFLOW_FONT_SIZE("fontSize", false, false, ConfigurationName.CORE),
    REFLOW_FONT_FACE("fontFace", false, false, ConfigurationName.CORE),
    PAGE_ANIMATION_VERTICAL("pageAnimationVertical", false, false, ConfigurationName.CORE),
    PAGE_ANIMATION_HORIZONTAL("pageAnimationHorizontal", false, false, ConfigurationName.CORE),
    PAGE_ANIMATION_REFLOW("pageAnimationReflow", false, false, ConfigurationName.CORE),
    MAGAZINE_VERTICAL_READING_CHECK("magazineVerticalReadingCheck", false, false, ConfigurationName.CORE),
    MANGA_VERTICAL_READING_CHECK("mangaVerticalReadingCheck", false, false, ConfigurationName.CORE),
    EPUB_TYPE("epubType", false, false, ConfigurationName.CORE),
    IS_SAFE_MODE("isSafeMode", false, false, ConfigurationName.CORE),
    BACKGROUND_DOWNLOAD_SETTING("isBackgroundDownload", false, false, ConfigurationName.CORE),
    NEED_SHOW_DOWNLOAD_SETTING_DIALOG("needShowDownloadSettingDialog", false, false, ConfigurationName.CORE),
    IS_ARTICLE_PRE_READ("isArticlePreRead", false, false, ConfigurationName.CORE),
    LIST_ID("listId", false, false, ConfigurationName.CORE),
    IS_SEND_ALL_FAVORITE_INFO("isSendAllFavoriteInfo", false, false, ConfigurationName.CORE),
    MEM_LIMIT("memLimit", false, false, ConfigurationName.CORE),
    /**
     * This block mixes snake_case keys with camelCase ones in the same core file, so each key has
     * to be copied exactly as written here.
     */
    CACHE_STORAGE_TYPE("cache_storage_type", false, false, ConfigurationName.CORE),
    IS_REMOVABLE_STORAGE_ENABLED("is_removable_storage_enabled", false, false, ConfigurationName.CORE),

    /**
     * ViewerApp終了時のトップへの遷移を保持するフラグ
     **/
    IS_RESTART_VIEWER_TO_TOP("isReStartViewerToTop", false, false, ConfigurationName.COMMON),
    /**
     * Stored under "activeViewerContentID", which is why the key string and not the constant name
     * has to be used to read it.
     */
    ACTIVE_VIEWER_PRODUCT("activeViewerContentID", false, false, ConfigurationName.COMMON),
    ACTIVE_VIEWER_LIST_ID("activeViewerListID", false, false, ConfigurationName.COMMON),
    /**
     * These two go to core even though the entries around them go to common.
     */
    LAST_VIEWER_CONTENTS_ID("lastViewerContentsId", false, false, ConfigurationName.CORE),
    VIEWER_LIST_TYPE("viewerListType", false, false, ConfigurationName.CORE),
    LATEST_AGREEMENT_CHECK_DATE("latestAgreementCheckDate", false, false, ConfigurationName.COMMON),
    ACTIVE_VIEWER_FREE_PLAN_END_DATE("activeViewerFreePlanEndDate", false, false, ConfigurationName.COMMON),

    /**
     * LATEST_MENU and the LATEST_* tag numbers below all share the common file.
     */
    LATEST_MENU("latestMenu", false, false, ConfigurationName.COMMON),

    LATEST_MY_PAGE_CATEGORY("latestMyPageCategory", false, false, ConfigurationName.COMMON),
    LATEST_MAGAZINE_TAG_NO("latestMagazineTagNo", false, false, ConfigurationName.COMMON),
    LATEST_ARTICLE_TAG_NO("latestArticleTagNo", false, false, ConfigurationName.COMMON),
    LATEST_PICK_UP_TAG_NO("latestPickUpTagNo", false, false, ConfigurationName.COMMON),
    LATEST_RANKING_TAG_NO("latestRankingTagNo", false, false, ConfigurationName.COMMON),

    /**
     * DEVICE_TOKEN is kept in common with the secure flag false, so it is not in the secure file.
     */
    DEVICE_TOKEN("deviceToken", false, false, ConfigurationName.COMMON),
    CONTENTS_COMON_WRITE_ERROR_STATUS("contentsCommonWriteErrorStatus", false, false, ConfigurationName.COMMON),

    /** クリッピング上限値 **/
    MAX_NUM_OF_CLIPPING("maxNumOfClipping", false, false, ConfigurationName.COMMON),

    /** キャッシュ上限値 **/
    MAX_NUM_OF_CACHE("maxNumOfCache", false, false, ConfigurationName.COMMON),

    /** お気に入り上限値 **/
    MAX_NUM_OF_FAVORITE("maxNumOfFavorite", false, false, ConfigurationName.COMMON),

    /** 閲覧履歴上限値 **/
    MAX_NUM_OF_READING_HISTORY("maxNumOfReading", false, false, ConfigurationName.COMMON),

    /**
     * These switches share the common file. Clearing that file with ConfigurationUtility.removeAll
     * also clears the stored limits and the viewer state above.
     */
    NOTIFY_ENABLED("notifyEnabled", false, false, ConfigurationName.COMMON),
    IS_ORS_ON("isOrsOn", false, false, ConfigurationName.COMMON),
    IS_UNLIMITED_DELETE_SETTING("isUnlimitedDeleteSetting", false, false, ConfigurationName.COMMON),
    IS_AUTO_MEMORY_DELETE_SETTING("isAutoMemoryDeleteSetting", false, false, ConfigurationName.COMMON),
    IS_SIMPLE_BOOK_SETTING("simpleBookSetting", false, false, ConfigurationName.COMMON),

    /** 最後にアプリを操作した日時 **/
    LAST_ACCESS_TIME("lastAccessTime", true, false, ConfigurationName.SECURE),

    /** 暗号化の鍵 **/
    MASTER_KEY("masterKey", true, false, ConfigurationName.SECURE),

	/** アプリのバージョン **/
    APP_VERSION("app_version", false, false, ConfigurationName.CORE),

	/** アップデートしたか？ **/
    IS_APP_UPDATED("isAppUpdated", false, false, ConfigurationName.CORE),

    /** サービス種別 **/
    SERVICE_TYPE_KEY("service_type", false, false, ConfigurationName.CORE),

    /** Wi-Fi環境でのみダウンロードするかの設定 **/
    IS_ONLY_WIFI_DOWNLOAD("isOnlyWifiDownload", false, true, ConfigurationName.CORE),

    /** 月額タグ情報判定用日時(tags.json) */
    /** 作品情報取得日時(contents.json) */
    /** カバーに表示記事ID管理(seriesLinkedIdsForCover) */
    QUALIFIED_TAGS("tags.json", false, false, ConfigurationName.QUALIFIED_INFO),
    /**
     * The ".json" suffix belongs to the key string. All of these entries are values inside the
     * single "qualified_info" preferences file, not separate files.
     */
    QUALIFIED_CONTENTS("contents.json", false, false, ConfigurationName.QUALIFIED_INFO),
    SERIES_LINKED_IDS_FOR_COVER("seriesLinkedIdsForCover", false, false, ConfigurationName.QUALIFIED_INFO),
    QUALIFIED_MAGAZINE_GENRE("magazineGenre.json", false, false, ConfigurationName.QUALIFIED_INFO),
    QUALIFIED_PERSONALIZE_SETTING("personalizeSetting.json", false, false, ConfigurationName.QUALIFIED_INFO),
    /**
     * Keys are stored exactly as given, and lookups compare the whole string.
     */
    QUALIFIED_TREND("11-02.json", false, false, ConfigurationName.QUALIFIED_INFO),
    QUALIFIED_NEW_PICKUP("11-03.json", false, false, ConfigurationName.QUALIFIED_INFO),
    QUALIFIED_NEW_PICKUP_RESULT("new_pickup_result.json", false, false, ConfigurationName.QUALIFIED_INFO),
    /**
     * Unlike its neighbours, this key has no suffix. It still shares the same file.
     */
    QUALIFIED_NEW_PICKUP_RESULT_LIMIT("new_pickup_result_limit", false, false, ConfigurationName.QUALIFIED_INFO),

    /** ローカルデータ最終更新日 **/
    FAVORITE_LAST_UPDATE_DATE("lastUpdateDate", false, false, ConfigurationName.FAVORITE),
    /** 雑誌系お気に入りアイテムリスト **/
    FAVORITE_MAGAZINE_LIST("magazineList", false, false, ConfigurationName.FAVORITE),

    /**
     * PLAN_CODE, CURRENT_PLAN and FUNCTION_INFO all go to the function_info file, so removing that
     * file clears all three together.
     */
    PLAN_CODE("planCode", false, false, ConfigurationName.FUNCTION_INFO),

    CURRENT_PLAN("currentPlan", false, false, ConfigurationName.FUNCTION_INFO),

    FUNCTION_INFO("functions.json", false, false, ConfigurationName.FUNCTION_INFO),

    /**
     * Each of these is the only constant in this enum that uses its file. Removing all of
     * service_items or rank_image therefore affects only that one key among these constants.
     */
    SERVICE_ITEMS("serviceItems", false, false, ConfigurationName.SERVICE_ITEMS),
    RANK_IMAGES("rankImages", false, false, ConfigurationName.RANK_IMAGE),

    /**
     * This is one of the secure-flagged entries that are kept in the secure file.
     */
    MASKING_COOKIE("masking_cookie", true, false, ConfigurationName.SECURE),

    /** ダウンロード中の商品IDリスト **/
    DOWNLOADING_PRODUCT_IDS("downloadingContentIds", false, false, ConfigurationName.CORE),
    /** ダウンロード追加を指示した商品IDリスト **/
    DOWNLOAD_ADDING_PRODUCT_IDS("downloadAddingProductIds", false, false, ConfigurationName.ADDING_DOWNLOAD),

    /** 削除中の商品IDリスト **/
    DELETE_PRODUCT_IDS("deleteContentIds", false, false, ConfigurationName.CORE),

    // 前回のページ情報を保持する
    LAST_PAGE_INFO("lastpageinfo.json", false, true, ConfigurationName.LAST_PAGE_INFO),
    /**
     * All entries in the last_page_info file set the account flag except IMPLICIT_BOOKMARK_INFO.
     */
    LAST_PAGE_INFO_V2("lastpageinfoV2.json", false, true, ConfigurationName.LAST_PAGE_INFO),
    IMPLICIT_BOOKMARK_INFO("implicitBookmarkInfo.json", false, false, ConfigurationName.LAST_PAGE_INFO),
    FINISHED_INFO("finishedInfo.json", false, true, ConfigurationName.LAST_PAGE_INFO),
    READING_INFO("readingInfo.json", false, true, ConfigurationName.LAST_PAGE_INFO),

    /** アプリロック種別 **/
    APP_LOCK_TYPE("appLockType", false, false, ConfigurationName.APP_LOCK_STATUS),

    /** 最終データ保存ロック処理日付を保存 **/
    LAST_SAVE_LOCK_DATE("lastSaveLockDate", false, false, ConfigurationName.APP_LOCK_STATUS),

    /** 最終アプリアクセス時のデータ保存ロック状態を保存 **/
    LAST_ACCESS_SAVE_LOCK_DATE("lastAccessSaveLockDate", false, false, ConfigurationName.APP_LOCK_STATUS),

    /** 削除中しおりリスト **/
    DELETING_BOOKMARK("deleting_bookmark", false, true, ConfigurationName.DELETING_RECORD),

    /** 削除中気になるリスト **/
    DELETING_INTEREST("deleting_interest", false, true, ConfigurationName.DELETING_RECORD),

    /** 削除中お気に入りリスト **/
    DELETING_FAVORITE("deleting_favorite", false, true, ConfigurationName.DELETING_RECORD),

    /** 削除中閲覧リスト **/
    DELETING_VIEWING("deleting_viewing", false, true, ConfigurationName.DELETING_RECORD),

    /** 削除中訪問リスト **/
    DELETING_VISITING("deleting_visiting", false, true, ConfigurationName.DELETING_RECORD),

    /** 削除中非表示リスト **/
    DELETING_HIDE("deleting_hide", false, true, ConfigurationName.DELETING_RECORD),

    /** 削除予定(非表示処理中も含む)の所有済み商品リスト **/
    ARCHIVED_PRODUCTS("deleting_owned_products", false, true, ConfigurationName.DELETING_RECORD),

    /**
     * This is the only constant in this enum that uses the rich_reading_history file, and it sets
     * the account flag like the deleting-record entries above.
     */
    RICH_READING_HISTORY_INFO("rich_reading_history_info", false, true, ConfigurationName.RICH_READING_HISTORY),

    // 非プレミアム限定コンテンツで開始済みチュートリアルの識別情報
    ACTIVE_TUTORIAL_STATUS("active_tutorial_status", false, false, ConfigurationName.ACTIVE_TUTORIAL),

    /** 契約タイプ **/
    CONTRACT_TYPE("contract_type", true, false, ConfigurationName.SECURE),

    /** チケット利用可能時間 **/
    TICKET_AVAILABLE_TIME("ticket_available_time", true, false, ConfigurationName.SECURE),

    /**
     * This entry and the ones after it share the common file with the settings further up.
     */
    AD_BLACKLIST_UPDATE_CHECK_EXPIRE_DATE("ad_blacklist_expire_date", false, false, ConfigurationName.COMMON),
    /** AppReview最終表示日時 **/
    APP_REVIEW_LAST_DISPLAYED("app_review_last_displayed", false, false, ConfigurationName.COMMON),

    /**
     * These three are boolean-named keys kept in the common file without the secure or account
     * flag.
     */
    IS_AVAILABLE_VIEWER_FINISHED_MODAL("is_available_viewer_finished_modal", false, false, ConfigurationName.COMMON),
    IS_MIGRATE_BOOKMARK_FOR_MY_LIST("is_migrate_bookmark_for_my_list", false, false, ConfigurationName.COMMON),
    IS_MIGRATE_INTEREST_FOR_MY_LIST("is_migrate_interest_for_my_list", false, false, ConfigurationName.COMMON),

    // パーソナライズ閲覧行動サンプリング用保存キー
    PERSONALIZE_SELECTED("selected", false, false, ConfigurationName.PERSONALIZE),
    /**
     * SEARCH_KEYWORD_HISTORY is kept in common, not in the personalize file that the entry just
     * above it uses.
     */
    SEARCH_KEYWORD_HISTORY("search_keyword_history", false, false, ConfigurationName.COMMON),

    // メタデータ (MetadataSharedPreferences が Plan ごとのファイルに保存する)
    METADATA_TAGS("tags", false, false, ConfigurationName.METADATA),
    /**
     * These keys sit in the metadata file, so they do not clash with entries of the same name,
     * such as "contents.json", stored in qualified_info.
     */
    METADATA_CONTENTS("contents", false, false, ConfigurationName.METADATA),
    METADATA_ARTICLES("articles", false, false, ConfigurationName.METADATA),
    METADATA_RANKS("ranks", false, false, ConfigurationName.METADATA),
    /**
     * This semicolon ends the constant list. The trailing comma before it lets new entries be
     * added without editing the previous line.
     */
    ;

    // キー
    private final String key;

    // 暗号化していれば、true.
    private final boolean secure;

    // アカウント単位の設定なら true.
    private final boolean account;

    // 保存先ファイル名
    private final String fileName;

    /**
     * Instantiates a new Configuration key.
     *
     * @param key the key
     * @param secure the secure
     * @param account the account
     * @param configurationName the configuration name
     */
    ConfigurationKey(String key, boolean secure, boolean account, ConfigurationName configurationName) {
        // This string is the exact SharedPreferences key the setting is saved under.
        this.key = key;
        this.secure = secure;
        this.account = account;
        // The file name is fixed once, when the constant is created. For example, QUALIFIED_TAGS
        // gets "qualified_info" from QUALIFIED_INFO.toString(). Only the string is kept, not the
        // ConfigurationName.
        this.fileName = configurationName.toString();
    }

    /**
     * Is secure boolean.
     *
     * @return the boolean
     */
    public boolean isSecure() {
        // This only returns the constructor flag. No encryption happens in this enum.
        return secure;
    }

    /**
     * Gets key.
     *
     * @return the key
     */
    public String getKey() {
        // The key is unique only within the file that getFileName names.
        return key;
    }

    /**
     * Is account boolean.
     *
     * @return the boolean
     */
    public boolean isAccount() {
        // This returns the account flag given in the constructor, unchanged.
        return account;
    }

    /**
     * Gets file name.
     *
     * @return the file name
     */
    public String getFileName() {
        // ConfigurationUtility.getPreferences(ConfigurationKey) passes this name to
        // getSharedPreferences, so every key with the same name reads and writes the same file.
        return fileName;
    }
}
