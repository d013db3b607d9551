package jp.ixrivo.app.common.util;

/**
 * エラーコードのクラスです
 *
 */
public class ErrorCode {
	/** 電子ブックは正常です */
	public static final String NOT_ERROR = "00000";
	/** 電子ブックはダウンロード失敗 */
	public static final String DL_FAIL = "10000";
	/** 電子ブックは展開失敗 */
	public static final String INFLATE_FAIL = "10001";
	/** 電子ブックの配置失敗 */
	public static final String COPY_FAIL = "10002";
	/** 再開ダウンロードできないエラー */
	public static final String NO_RESUMEDL = "20002";
	/** 電子ブックのキャンセル */
	public static final String CANCELLED = "11111";
	/** 電子ブックの利用期限が終わる */
	public static final String CONTENT_EXPIRED = "80000";
	/** 電子ブックの利用の許可ができない */
	public static final String CONTENT_DENY = "80001";
	/** 電子ブックの認証失敗 */
	public static final String CONTENT_CHKFAIL = "80009";
	/** DRMサーバーから鍵を受け取りに失敗する */
	public static final String RESPONSE_FAIL = "90001";
	/** サーバーと繋がらない */
	public static final String OFF_LINE = "90003";
	/** 到達不可のエラーコード */
	public static final String NOT_REACH = "10999";

	/** 無効な ID（アカウントの種類）*/
    public static final String INVALID_ID = "20001";
	/** 無効な パラメータが含まれている*/
    public static final String INVALID_REQ = "20000";
    /** 開錠鍵の更新の必要がないエラー */
    public static final String NOUPDATE_MASTERKEY = "9002";
    /** 無効な開錠鍵の取得に失敗 */
    public static final String INVALID_MASTERKEY = "9003";

    /** MwAccount初期化時に無効なパラメータが含まれている場合に発生するエラーコードです */
	public static final String MW_ACCOUNT_INVALID_PARAM = "20000";

	// メタデータ取得失敗
	public static final String METADATA_GET_ERROR = "60000";

    /** MwDevice デバイス機能利用時に無効なサービスが指定されている場合に発生するエラーコードです */
	public static final String MW_DEVICE_INVALID_SERVICE = "10000";
    /** MwDevice デバイス機能利用時にdeviceIdが無効な場合に発生するエラーコードです */
    public static final String MW_DEVICE_INVALID_DEVICE_ID = "10001";
    /** MwDevice デバイス機能利用時に登録されていないデバイスが指定されている場合に発生するエラーコードです */
    public static final String MW_DEVICE_UNREGISTER_DEVICE = "10002";
    /** MwDevice デバイス機能利用時にその他の無効パラメータの場合に発生するエラーコードです */
    public static final String MW_DEVICE_INVALID_PARAM = "20000";
    /** MwDevice デバイス機能利用時にサーバーエラーが発生した場合に発生するエラーコードです */
    public static final String MW_DEVICE_SERVER_ERROR = "20000";
    /** MwDevice デバイス機能利用時にデバイス制限が発生した場合に発生するエラーコードです */
    public static final String MW_DEVICE_DEVICE_RESTRICTION = "00001";
    /** MwDevice デバイス機能利用時に強制アップデートが発生した場合に発生するエラーコードです */
    public static final String MW_DEVICE_FORCE_UPDATE = "00002";
    /** MwDevice デバイス機能利用時にサーバーメンテナンス中の場合に発生するエラーコードです */
    public static final String MW_DEVICE_SERVER_MAINTENANCE = "00003";

    /** ポイント --- 共通のエラーコードです */
    public static final String MW_ERROR_CODE_INVALID_PARAM = "20000";

    /** ポイント --- 付与リクエスト時に無効な項目が入っている場合、エラーが返ります */
	public static final String DPOINT_INVALID_PARAM = "40000";
}
