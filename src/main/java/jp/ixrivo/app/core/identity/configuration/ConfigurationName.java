package jp.ixrivo.app.core.identity.configuration;

/**
 * The enum Configuration name.
 */
public enum ConfigurationName {

    /** 暗号化して保持する情報 **/
    SECURE("secure"),

    /** 独自の情報に置いておく場所 **/
    CUSTOM("custom"),

    /** 設定情報の場所 */
    CORE("core"),

    /** 設定情報でアカウントとは紐付かないもの **/
    COMMON("common"),

    /** 月額タグ情報判定用日時(tags.json) **/
    QUALIFIED_INFO("qualified_info"),

    /** リッチ通知設定 **/
    RICH_NOTIFICATION("rich_notification"),

    /** リッチプロダクト情報 **/
    CONTENT("content"),

    /** リッチ所有プロダクト **/
    RICH_OWNED("rich_owned"),

    /** リッチお気に入り **/
    FAVORITE("favorite"),

    /** リッチファンクション **/
    FUNCTION_INFO("function_info"),

    /** サービスアイテム **/
    SERVICE_ITEMS("service_items"),

    /** ランクイメージ **/
    RANK_IMAGE("rank_image"),

    /** 前回のページ情報 **/
    LAST_PAGE_INFO("last_page_info"),

    /** ダウンロード済みプロダクトの最終更新日時 **/
    DOWNLOAD_LAST_MODIFIED("download_last_modified"),

    /** アプリロックステータス設定 **/
    APP_LOCK_STATUS("app_lock_status"),

    /** 削除中レコードのリスト **/
    DELETING_RECORD("deleting_record"),

    /** アプリロックで表示する文字列保持用 **/
    APP_LOCK_MESSAGES("app_lock_messages"),

    /** 非プレミアム限定コンテンツのチュートリアル情報 **/
    ACTIVE_TUTORIAL("active_tutorial"),

	/** プロダクトの一括DL中情報 **/
    ADDING_DOWNLOAD ("adding_download"),

    /** リッチコミック閲覧履歴 **/
    RICH_READING_HISTORY("rich_reading_history"),

    /** パーソナライズ閲覧サンプリング情報保存 */
    PERSONALIZE("personalize"),

    /** メタデータ (Plan ごとに "_" と Plan を付けたファイル名で保存する) */
    METADATA("metadata");

    // ファイル名
    private final String mName;

    /**
     * Instantiates a new Configuration name.
     *
     * @param name the name
     */
    ConfigurationName(String name) {
        // Each string names one SharedPreferences file. Two constants with the same string would
        // read and write the same file.
        mName = name;
    }

    /**
     * toString() returns the file name, e.g. "secure", while name() still returns "SECURE".
     * Changing a string here makes the app open a new empty file and leaves the old one in place.
     */
    @Override
    public String toString() {
        return mName;
    }
}
