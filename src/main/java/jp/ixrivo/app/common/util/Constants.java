/*
 * Central registry of the string keys, tag codes, tag IDs, service IDs, flag values, numeric
 * limits and regex patterns that the rest of the app compares against, declared only as static
 * fields and with no methods. Most entries are constant expressions. The gender strings, the
 * patterns, the tag-ID lists, the one-element pattern array and the maximum stop date are built by
 * calls when the class is first initialised, in declaration order. A few int and String fields are
 * not final and can be reassigned at runtime by any code. A static nested class groups the
 * parameter names sent to analytics.
 */
package jp.ixrivo.app.common.util;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import jp.ixrivo.app.core.content.content.ContentUtility;

/**
 * Fields that are static final and initialised with a literal or literal arithmetic are constant
 * expressions, so Java copies their values into every referencing class when that class is built.
 * Changing one of them means rebuilding its users as well.
 */
public class Constants {

    // 書籍・雑誌共通
    public static final String ARTICLE = "1";
    public static final String MAGAZINE = "0";
    public static final String AUTHORIZED = "AUTHORIZED";
    /**
     * Several keys in this class share a value: KEY_ID, TOP_API_KEY_ID and ID are all "id", and
     * KEY_VISITING_TYPE and VISITING_TYPE are both "visiting_type". Because these are constant
     * strings they are interned, so equals and == both treat them as the same key.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NAME = "name";
    public static final String KEY_NAME_ALT = "name_alt";
    public static final String KEY_VALUE = "value";
    public static final String KEY_VISITING_TYPE = "visiting_type";
    public static final String KEY_COLUMN_COUNT = "columnCount";
    public static final String KEY_UPDATE_TIME = "update_time";
    public static final String KEY_SEGMENT_NO = "segment_no";
    public static final String KEY_PO_LAST = "po_last";
    public static final String KEY_LAST_SAVE_DATE = "last_save_date";
    public static final String KEY_LATEST = "latest";
    public static final String KEY_CONTENTS_COUNT = "contentsCount";
    public static final String KEY_NOTIFICATION = "notification";
    public static final String KEY_AUTO_DL = "auto_dl";
    public static final String KEY_PRODUCT_ID = "product_id";
    public static final String VALUE = "value";
    public static final String KEY_STRUCTURAL_ID = "structural_id";
    public static final String KEY_CHILD_GENRES = "child_genres";
    public static final String KEY_PUBLISHER_ID = "publisher_id";
    public static final String KEY_CACHED_PAGES = "cached_pages";
    public static final String KEY_CREATOR_ID = "creator_id";
    public static final String KEY_PRIOR = "prior";
    public static final String KEY_SERIES_SORT = "series_sort";
    public static final String KEY_NOT_HAVE = "not_have";
    public static final String KEY_TAG_ID = "tag_id";
    public static final String KEY_TAG_CODE = "tag_code";
    public static final String KEY_CACHED_DATETIME = "cached_datetime";
    public static final String KEY_CONTENT_CODE = "content_code";
    public static final String PAGE_ORDER = "page_order";
    public static final String KEY_ORDER = "order";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_WORD = "keyword";
    public static final String KEY_LATEST_PV_DATE = "latest_pv_date";
    public static final String CONTENT_TYPE = "content_type";
    public static final String KEY_OWNED_SEGMENT_NO = "segmentNo";
    public static final String KEY_IS_SUB = "isSub";
    public static final String KEY_PRODUCT_FP = "product_fp";
    public static final String KEY_TEXT_EXTRA = "text_extra";
    public static final String KEY_TEXT_MAIN = "text_main";
    public static final String KEY_TEXT_SUB = "text_sub";
    /**
     * IS_HIDE_OFF and IS_HIDE_ON are the string values stored under the IS_HIDE_KEY key, not
     * booleans. A check for "1" misses a stored "true".
     */
    public static final String IS_HIDE_KEY = "isHide";
    public static final String IS_HIDE_OFF = "0";
    public static final String IS_HIDE_ON = "1";
    // 書籍・雑誌共通 タグIdハッシュ値
    public static final String HASHED_TAG_ID_VIEWING = "052fb29eeb6cfcb2d98cbc5ca1a2ffc8cd2309d2356dd741188c257aa42e73e9";
    public static final String HASHED_TAG_ID_DOWNLOADING = "0017331018b374fce15aa1926b97bf1622272e340da23844912e66eeb5ba1223";
    public static final String HASHED_TAG_ID_BOOKMARK = "89d2644194934de1cbf71cb8b3b4e3ba7f0663756072a745863970d08c4bb65f";
    public static final String HASHED_TAG_ID_INTERESTS = "ddc1217f4e4eb55b76aa508f92c208662050e6ba60001f8c38bbd1d959908d1e";
    public static final String HASHED_TAG_ID_OWNED = "83f5986a303230c0eb75808a0971df7f143c51fd702a18d5b144fe7b0607c6b5";
    public static final String HASHED_TAG_ID_FAVORITES = "c2acee3cf59728431cea50c4b9520e5e23439f72811d57c83d5bc4b0dd6a9aab";
    public static final String HASHED_TAG_ID_VISITING = "3ed30cc485a491094d40278ead2ab6b2842ec8d2c338827562542c40ac4ae639";
    public static final String HASHED_TAG_ID_TREND_ARTICLES = "8b8d94198c8bd7840f1b08b9fd2cb150712748ceb27f85296f9b779800cdb50c";
    public static final String HASHED_TAG_ID_INTERESTS_ARTICLES = "37cb6a11e966cd0088165b3215beeb27cc30e2137173618f56a7d770e979d9e7";
    public static final String HASHED_TAG_ID_RECOMMENDED = "3dcfa71330daa82662e62f3b652cdc06bef7ca55cc8b49ae0aaad79aa0bd2445";

    // 推薦APIのタグID
    public static final String HASHED_TAG_ID_RECOMMEND_01 = "7ee7492229ab8209a72d48e885be6157c1f750ab2d32bf22bfdec243c4267aa9";
    public static final String HASHED_TAG_ID_RECOMMEND_02 = "ad0d4cf183b852cc99a851af1131166d27fe5c46421bb6d2b529434de9a5babc";
    public static final String HASHED_TAG_ID_RECOMMEND_03 = "a6f9a7bb9a6729e3f91757ae402149f81a7bdfbf67efb1da91c449a2707d9608";

    public static final String UNKNOWN = "unknown";
    public static final String UNKNOWN_SUB = "";

    public static final String LOCATION_DETAIL = "location_detail";
    public static final String BOOK_SHELF = "Bookshelf";

    /**
     * Built with Short.toString, so these four fields are not constant expressions. They are
     * assigned at class initialisation, and a switch cannot use them as case labels. Their values
     * are "4", "2", "1" and "0".
     */
    public static final String GENDER_MALE = Short.toString((short) 4);
    public static final String GENDER_FEMALE = Short.toString((short) 2);
    public static final String GENDER_UNKNOWN = Short.toString((short) 1);
    public static final String GENDER_INVALID = Short.toString((short) 0);
    /**
     * OWNED_CONTENT_CODE "2000" matches CONTENT_CODE_PATTERN_PURCHASED (^2[0-9]{3}$), and
     * PLAN_CODE_FREEDAY "1000" matches CONTENT_CODE_PATTERN_MAGAZINE (^1[0-9]{3}$). Both have
     * CONTENT_CODE_LENGTH, which is 4.
     */
    public static final String OWNED_CONTENT_CODE = "2000";
    public static final String PLAN_CODE_FREEDAY = "1000";

    // 書籍・雑誌共通 タグID
    public static final String TAG_ID_AWARD = "a18c7067b8d24f500ace98469f837f1631bf5e8e8d064fde338e884e9d0f4701";
    public static final String TAG_ID_ADVERTISEMENT = "56e7016d9df7413a8dc0917c525d184ab331ccbd122a055c1266f24b83c3a493";

    public static final String TAG_ID_BOOK_HOME = "0f565836ae7240564cdb44cb071b70eae01e0866a353d35bc4b7eb4ec7f167aa";
    public static final String TAG_ID_BOOK_MY_SHELF = "fda54f7e0ff14289489069055e2dec92ef9827060e4ecdbf0c07522e39e4e3d8";
    public static final String TAG_ID_BOOK_RECOMMEND = "bbe455c66ef1ba2e80561d99f6d07eff488e31edc16b44a6635160dff1783d78";
    public static final String TAG_ID_BOOK_RANKING = "ae7b00aa1b49b2848e2c608656033cde3a9f2cac32b579e506cde9ddde1e90e1";
    public static final String TAG_ID_BOOK_SEARCH = "421057d996a79f851fe3650f4b2f37bde47a1ff540b7be236d48ae4c10ddd06b";

    public static final String TAG_ID_MAGAZINE_HOME = "07a760246f64be67d4a35072b29ebdac8266e9c81468d4d92371bbda995ab154";
    public static final String TAG_ID_MAGAZINE_MY_SHELF = "b3c672890047e7b12a2f5501ed2a3b9be70c343304794ba3a77e20cacd37afbc";
    public static final String TAG_ID_MAGAZINE_RECOMMEND = "eda22a3c8ac0fd1318709efad41e423c9befba63c8da0bc4ffbc5af28410efa9";
    public static final String TAG_ID_MAGAZINE_RANKING = "c9c9615b8b3ab58acce7378d874ca48df648c7486a5f5fad71559db1f8f7738a";
    public static final String TAG_ID_MAGAZINE_SEARCH = "aea143e1144c3d7f3e6ab27b2ad986bcbd0a73470c4a903fe8d71fd5c0883c56";

    public static final String TAG_ID_KEYWORD_D_BOOK = "a481a62b8560a9cb4b221f52849d03d068b2a0f0a47bf0fbc1d6ccca8dd06588";
    public static final String TAG_ID_KEYWORD_D_MAGAZINE = "f9f035f9cf2b825973d7b710975096745df01d49fda9f4251242ecadf78e585f";

    /**
     * Tag codes are four characters long (TAG_CODE_LENGTH). Codes whose second character is 'A',
     * such as "2A30" and "1A11", match TAG_CODE_SUB. "1I31" and "10R9" do not match it.
     */
    public static final String TAG_CODE_2A30 = "2A30";   //キーワード
    public static final String TAG_CODE_1A11 = "1A11";   //マンガ（雑誌）
    public static final String TAG_CODE_1A32 = "1A32";   //雑誌
    public static final String TAG_CODE_3ACP = "3ACP";   //話題の雑誌
    public static final String TAG_CODE_10R9 = "10R9";   //新創刊
    public static final String TAG_CODE_1A33 = "1A33";   //新創刊
    public static final String TAG_CODE_1A20 = "1A20";   //マンガ（書籍）
    public static final String TAG_CODE_1I31 = "1I31";   //小説・ライトノベル,コミック、言語;
    public static final String TAG_CODE_1I21 = "1I21";   //文学、言語;＞＞多言語
    public static final String TAG_CODE_3ACE = "3ACE";    // 雑誌補完
    public static final String TAG_CODE_3ACF = "3ACF";    // 補完(推定)
    public static final String TAG_CODE_3ACB = "3ACB";
    public static final String TAG_CODE_3ACS = "3ACS";    // Simeji集計
    public static final String TAG_CODE_1A34 = "1A34";    // ムック
    public static final String TAG_CODE_1A21 = "1A21";    // ラノベ、電子書籍

    public static final String TAG_ID_MEDIAMIX = "d00d9af45b1208eaa473d20747f5462c85979aa843cf088c1155f8001a025af6";
    public static final String TAG_ID_COMPLETION = "70e0ebe50b7aa85b2ec048a4ab4c61212f64b6965a3e982c3ea5c44ff7dd1590";
    public static final String TAG_ID_POINT_INCREASE = "1615bb6072d75f6edd4dd726713896c670c92f68c99696b59d9d834174b9cea7";

    // 雑誌エリア
    public static final String TAG_ID_MAGAZINES = "d8a8256ec4ce6ad08d6ee35e8ddb4561d11acd070dff08a413e90e3ff00d4c8e";
    public static final String TAG_ID_MAGAZINE_MOOKS = "55a35b29e26d4d4477c72276aab99ce8ce7f061a7665f0c8fd7883a3cedf74e1";
    public static final String TAG_ID_HIDE_MAGAZINES = "1baf03133fd582b44e40f3056ae26327f79824efca7d41d8ebbfd524fcedc396";

    public static final String TAG_CODE_1I60 = "1I60";
    /**
     * Only two characters, shorter than TAG_CODE_LENGTH, and equal to the last two characters of
     * TAG_CODE_1I60. A whole-string comparison against a four-character tag code can never be true
     * for it.
     */
    public static final String TAG_CODE_xx60 = "60";

    /**
     * MIN_DISP_USABLE_SPACE (0) and MAX_DISP_USABLE_SPACE (99) bound a displayed amount. BYTE_1024
     * is the divisor between adjacent byte units.
     */
    public static final long BYTE_1024 = 1024;
    public static final long MAX_DISP_USABLE_SPACE = 99;
    /**
     * BYTE_1024 squared, which is 1,048,576. Dividing a byte count by it gives whole units of that
     * size, so 3,145,728 bytes gives 3. All operands are long, so the product cannot overflow int.
     */
    public static final long ONE_GIGA_SIZE = BYTE_1024 * BYTE_1024;
    public static final long MIN_DISP_USABLE_SPACE = 0;

    public static final String TAG_CODE_1A31 = "1A31";   //小説・ライトノベル
    /**
     * The status values from 1 to 256 are distinct powers of two, so they can be OR-ed into one
     * mask and tested with &. For example, INTEREST_STATUS | FAVORITE_STATUS = 3, and 3 &
     * CONTENTS_STATUS_CONTENT_TYPE = 0. CONTENTS_STATUS_TYPE_ALL is 0 and sets no bit, so a test
     * like (mask & TYPE_ALL) != 0 is never true.
     */
    public static final int CONTENTS_STATUS_TYPE_ALL = 0;   //All
    public static final int CONTENTS_STATUS_INTEREST_STATUS = 1;   //興味ステータス
    public static final int CONTENTS_STATUS_FAVORITE_STATUS = 2;   //お気に入りステータス
    public static final int CONTENTS_STATUS_CONTENT_TYPE = 4;   //記事種別
    public static final int CONTENTS_STATUS_DOWNLOAD_STATUS = 8;
    public static final int CONTENTS_STATUS_READING_STATUS = 16;  //閲覧ステータス
    public static final int CONTENTS_STATUS_PURCHASE_STATUS = 32;  //購入ステータス
    public static final int CONTENTS_STATUS_PAY = 64; // 有料作品
    public static final int CONTENTS_STATUS_NOT_PAY = 128; // 無料作品
    public static final int CONTENTS_STATUS_DELIVERY_DEADLINE = 256; // 配信期限切れ作品
    public static final String VISITING_TYPE = "visiting_type";
    public static final String QUERY_SCHEME_VIEW = "view";
    public static final String QUERY_SCHEME_BROWSER = "browser";
    public static final String QUERY_SCHEME_URL = "url";
    public static final String QUERY_SCHEME_BT = "bt";

    // 端末種別
    public static final String OS_TYPE_ANDROID = "a";
    public static final String SCHEME_CUSTOM_URL = "cus";

    /**
     * DEVICE_TYPE_A_PHONE (1), together with DEVICE_TYPE_A_TAB (2), DEVICE_TYPE_A_PHONE_BROWSER
     * (5) and DEVICE_TYPE_A_TAB_BROWSER (6) further down, are plain codes and not bit flags. 5 is
     * not 1 | 4, because no 4 is defined among them.
     */
    public static final int DEVICE_TYPE_A_PHONE = 1;
    public static final String RECOMMEND_RESULT = "00000";

    /**
     * Segment numbers are three-digit strings matching SEGMENT_NO_LENGTH. The initial value keeps
     * its leading zeros as "000", and Integer.parseInt would reduce it to 0.
     */
    public static final String SEGMENT_NO_990 = "990";
    public static final String SEGMENT_NO_900 = "900";
    public static final String SEGMENT_NO_INITIAL_VALUE = "000";
    public static final String LIST_ID_DIRECT = "00_000000";
    public static final String LIST_ID_INTRODUCTION = "30_000020";
    public static final float PAGEVIEW_ONFLING_VALUE = 170f;

    /**
     * A service ID is five characters. A plan ID appends a hyphen and four digits, so
     * SERVICE_PLAN_ID_DM_552_0001 is SERVICE_ID_DM_552 + HYPHEN + "0001". Splitting on HYPHEN
     * recovers both parts.
     */
    public static final String SERVICE_ID_DM_552 = "DM552";
    public static final String SERVICE_ID_DM_111 = "DM111";
    public static final String SERVICE_PLAN_ID_DM_552_0001 = "DM552-0001"; // 0001:月額
    public static final String SERVICE_ID_DM_000 = "DM000";

    public static final String SERVICE_ID_DM_111_0001 = "DM111-0001"; // 0001:作品単価
    public static final String SERVICE_ID_DM_111_1000 = "DM111-1000";
    public static final String SERVICE_ID_DM_000_0001 = "DM000-0001"; // 0001:作品単価

    /**
     * REGISTERED and UNREGISTERED are ints, but the nearby device, sync, archive and delete flags
     * are the strings "0" and "1". The two kinds cannot be compared directly.
     */
    public static final int REGISTERED = 1;
    public static final int UNREGISTERED = 0;

    public static final String MY_DEVICE = "0";
    public static final String OTHER_DEVICE = "1";

    public static final String DEVICE_SYNC = "0";
    public static final String ACCOUNT_SYNC = "1";

    public static final String ARCHIVE_FLAG_ARCHIVE = "1";
    public static final String ARCHIVE_FLAG_NOT_ARCHIVE = "0";

    public static final String DELETE_FLAG_DELETE = "1";
    public static final String DELETE_FLAG_NOT_DELETE = "0";

    public static final String HASHED_TAG_ID_FAVORITES_MAGAZINES = "e1a8898a2dda37d1dfb1026775a22bf13fbc508bf7c848892ac566e0d45eb8ab";
    public static final String HASHED_TAG_ID_FAVORITES_BOOKS = "57b9f6bc2c714351f6c4cfba45d8edfde59c021c3b28d87f26b7bb91bd3b8e4c";
    public static final String HASHED_TAG_ID_FAVORITES_CREATORS = "f95493b1ddff0883db885b09f5b5c910a3451bb4b8537a645263e8bb5a98c2b4";
    public static final String HASHED_TAG_ID_VIEWING_MAGAZINES = "49a95858d5f0165563b82f4b3fabdd771bfaad640d7fe4d21dd3c1a667fc5562";
    public static final String HASHED_TAG_ID_VIEWING_BOOKS = "f5a14b18253c58d50fbf995b334c394ab19f80e1ec3a420ade3482a08b33a31d";
    public static final String HASHED_TAG_ID_VIEWING_ARTICLES = "7d1d000b20410ddb4f35530812fbfc98d28ef2f92ca6485452799543accb06a3";
    public static final String HASHED_TAG_ID_INTERESTS_MAGAZINES = "c3c458a030e89a1946f26feb76eaaccfc12ffc96b08e0d9b008dcc44fa9ba881";
    public static final String HASHED_TAG_ID_INTERESTS_BOOKS = "d24553ef6373c56fc4f90700b9d0e44e742a73d1a053493c0852badd06e66a01";
    public static final String HASHED_TAG_ID_PURCHASED = "fe879013ef0e530648fe4cf1ab221db59a98fb300402c2bd97cb858d26c200db";
    public static final String HASHED_TAG_ID_DOWNLOADED = "9e143e2337e42bf0dfc06b5c901f98aaa22d6b96fd7276f481cd575c2fcade25";
    public static final String HASHED_TAG_ID_NEW_PICKUP_MAGAZINES = "c4cb3ce920c864c8010f389ea361484ff7d6846d0ae06eca1f49aa7fc44be682";

    public static final String HASHED_TAG_ID_DOWNLOADED_PURCHASED = "6bdecf18c1b080bb6fedbae6e3c4b00f92ca8e2b06801b66eaacca07bea57a00";

    /**
     * The error price is negative so that it cannot collide with FREE_CONTENTS_PRICE. Note that
     * the free price is the string "0", not an int.
     */
    public static final int PRICE_ERROR_INT = -1;
    public static final String FREE_CONTENTS_PRICE = "0";

    /**
     * The major numbers keep their leading zero as the strings "03" and "06". Parsing them to int
     * gives 3 and 6, which no longer equal these strings.
     */
    public static final String MAIN_MAJOR_NO = "03";
    public static final String SUB_MAJOR_NO = "06";
    public static final String SUB_MAGAZINE = "1";
    public static final String NOT_SUB_MAGAZINE = "0";

    // 作品Listタイトル用インデント

    public static final int INDEX_DEPTH_OFFSET = 1;
    public static final int INDEX_DEPTH_INVALID = -1;
    public static final int INDEX_RANGE_SIZE = 2;
    /**
     * A single full-width (ideographic) space, a different character from the ASCII space.
     */
    public static final String INDEX_DEPTH_STR = "　";

    /**
     * A -1 sentinel meaning no limit. A loop that stops at count < limit would stop immediately,
     * so callers must test for it before applying the limit.
     */
    public static final int TOP_LIST_NO_LIMIT = -1;
    public static final String TOP_API_KEY_ID = "id";
    public static final String TOP_API_KEY_SEGMENT_NO = "segment_no";
    public static final String TOP_API_KEY_NOTIFICATION = "notification";
    public static final String TOP_API_KEY_AUTODL = "auto_dl";

    public static final String SEGMENT_NO = "segment_no";

    public static final String ID = "id";

    public static final String LEFT_TO_RIGHT = "ltr";
    public static final String RIGHT_TO_LEFT = "rtl";

    public static final int MAX_RICH_READING_HISTORY_COUNT = 100;

    public final static String BROWSER_TYPE_E = "e";
    /**
     * BROWSER_TYPE_I and BROWSER_TYPE_INTERNAL are both "i", so a value equal to one always equals
     * the other as well.
     */
    public final static String BROWSER_TYPE_I = "i";
    public final static String BROWSER_TYPE_INTERNAL = "i";

    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";
    public static final String SCHEME_URI = "uri";
    public static final String SCHEME_URI_2 = "uri2";

    public static final String SERVICE_PLAN_ID = "service_plan_id";

    public static final String PRICE_CURRENCY_JPY = "JPY";
    /**
     * Matches the four-character tag codes above and the fixed four characters in TAG_CODE_SUB
     * (^.A.{2}$).
     */
    public static final int TAG_CODE_LENGTH = 4;

    public static final String BOOKMARK_INFO = "bookmark_info";
    /**
     * The three process results are distinct ints: SUCCESS 0, CANCEL 1, and PROCESS_RESULT_ERROR
     * -1, defined further down.
     */
    public static final int PROCESS_RESULT_CANCEL = 1;
    public static final int PROCESS_RESULT_SUCCESS = 0;
    public static final int INVALID_PAGE_ORDER = -1;

    public static final String SERVICE_ID_DM_331 = "DM331";
    public static final String SERVICE_ID_DM_221_0001 = "DM221-0001";   // 技術書
    public static final String SERVICE_ID_DM_221 = "DM221";
    public static final String SERVICE_ID_DM_441 = "DM441";
    public static final String SERVICE_ID_DM_991 = "DM991";

    /**
     * The fields from here to OPERATION_SERVICE_TYPE_ADD_NUM are not final, so they are not
     * constant expressions. Every read sees the current field value, and an assignment anywhere
     * changes it for all readers in the process.
     */
    public static String FREE_PLAN_SEARCH_SUPPORT_TYPE = "1";

    public static String FREE_PLAN_EXPIRE_DATE = "2038-01-19T12:14:00+09:00";

    /**
     * The value is a count of milliseconds, so 500 is half a second.
     */
    public static int BUTTON_DISABLE_MILLISECOND = 500;
    public static int OPERATION_SERVICE_TYPE_ADD_NUM = 8;

    // dアカウント保持者の利用アカウント情報の返り値を確認するための定数
    public static final int DEVICE_TYPE_A_TAB = 2;
    public static final int DEVICE_TYPE_A_PHONE_BROWSER = 5;
    public static final int DEVICE_TYPE_A_TAB_BROWSER = 6;
    public static final String SERVICE_ID_DM_dd2 = "DMdd2";
    public static final String SERVICE_ID_DM_441_0001 = "DM441-0001";
    public static final String FUNCTION_DACCOUNT = "3d01";  //既存dアカウントでの利用を通知する機能番号
    public static final String FUNCTION_PFACCOUNT = "9d01"; //新規PFアカウントでの利用を通知する機能番号
    public static final String FUNCTION_NONE = "0000";  //通知する機能がない場合の機能番号
    public static final String RESULT_CODE_11010 = "11010"; //利用アカウント情報の返り値を確認するための結果コード
    public static final String DOCOMO_ID = "docomo_id";//ドコモかんたんログインのID情報を取得するための定数
    public static final int SINGLE_COUNT = 1;

    public static final String BOOKMARK_ADD = "1";
    public static final String BOOKMARK_DELETE = "0";

    /**
     * DEVICE/ACCOUNT (0/1) use bit 0 and IMPLICIT/EXPLICIT (0/2) use bit 1, so the two choices can
     * be OR-ed together. For example, ACCOUNT | EXPLICIT = 3, and 3 & 2 identifies the explicit
     * case. DEVICE and IMPLICIT are both 0, so they cannot be told apart on their own.
     */
    public static final int BOOKMARK_TYPE_DEVICE = 0;
    public static final int BOOKMARK_TYPE_ACCOUNT = 1;
    public static final int BOOKMARK_TYPE_IMPLICIT = 0;
    public static final int BOOKMARK_TYPE_EXPLICIT = 2;

    // 購読状態のtype
    public static final String INTEREST_ADD = "1";
    public static final String INTEREST_DELETE = "0";

    public static final int HTTP_RANGE_NOT_SATISFIABLE = 416;   // HTTP:Range指定不正

    public static final String MAP_VALUE_NOT_HAVE = "1";

    // ユーザ向けサービス
    public static final String GENDER_STR = "gender";
    public static final String MAGAZINE_STR = "magazine";
    public static final String COMIC_STR = "comic";

    public static final int DEFAULT_FONT_SIZE = 100;

    /**
     * As ascending sort keys, ORDER_HIDDEN (-1) sorts before any non-negative order. ORDER_INVALID
     * (9999999) sorts after every order smaller than it.
     */
    public static final int ORDER_HIDDEN = -1;

    public static final int ORDER_INVALID = 9999999;

    /**
     * A one-element array holding the Pattern object read from ContentUtility.SIMAGE_ARC_PATTERN
     * when Constants is initialised. The array itself is final, but its slots are writable by any
     * code.
     */
    public static final Pattern ORS_KEY_FILE_PATTERNS[] = {
            ContentUtility.SIMAGE_ARC_PATTERN
    };

    public static final int CHECK_TYPE_DEADLINE_START = 0;
    public static final int CHECK_TYPE_DEADLINE_STOP = 1;

    // 雑誌・コミック
    public static final List<String> TAG_ID_COMIC_MAGAZINE = Arrays.asList(
            "ca995291d2ba79352810d73d75fde9f9c60dfa34c56c9f492668c7c682dc8021",
            "a256b84e4a8642bb240f386f1057b37715f641ed178985c28e170824ef2a9c53",
            "6c19a910da0fc06f14b21d3d96aacd33a349bbff77340697fffcbbed894d9d3e",
            "b9dd182a961321a2e63e58318f58745c02f5c7cf822a919f8c3b4bae4d0dd676"
    );

    // 書籍・雑誌共通 タグID コミック
    public static final List<String> TAG_ID_COMIC = Arrays.asList(
            "5d3f9868e2b6fbbcbf0ba758951d97f5935f2e1342d440e4354a386f60c90c53",
            "3f244e3de09042a7049769fa42c46e31fb8031c760be99992ee478d2f0e5b34c",
            "74dd7ac21f88db2852a9485a1473a2b871118c0f10d335d74f21af45caf86b78",
            "5251a9065d224a8d0c9a4bac6ccd6d66522c764fde5203ab00dc07186013b5ac"
    );

    // 書籍・雑誌共通 タグID 小説
    public static final List<String> TAG_ID_NOVEL = Arrays.asList(
            "a5d0eece4600558cc0f88ea01cf748d2de2b1fa40090f4771c328683a66b2e7e",
            "1ae2c801479b9feb0be53d779967db9d1f44302031240220867eb6fd76e550cd"
    );

    /**
     * Holds the same string as UNKNOWN, so the two fields can be used interchangeably.
     */
    public static final String STR_UNKNOWN = "unknown";

    public static final String SERVICE_ID_DM_aa1 = "DMaa1";
    public static final String SERVICE_ID_DM_CC1 = "DMCC1";
    public static final String SERVICE_ID_DM_CC1_0001 = "DMCC1-0001";   //0001 月額

    public static final String ACTIVE_TUTORIAL_KEY_KEY = "key";
    public static final String ACTIVE_TUTORIAL_KEY_SPOTLIGHT = "spotlight";
    public static final String ACTIVE_TUTORIAL_KEY_NEXT_ITEM = "next_item";
    public static final String ACTIVE_TUTORIAL_KEY_NEXT_ITEM_EXIST = "next_item_exist";

    public static final String DEFAULT_STRING = "";

    // PackageName
    public static final String DAM_PACKAGE = "com.ixvano.android.applicationmanager";
    public static final String CHROME_PACKAGE = "com.android.chrome";

    /**
     * Defined separately from PROCESS_RESULT_SUCCESS (0) and PROCESS_RESULT_CANCEL (1). Code that
     * treats any non-zero result as a cancel would misread -1.
     */
    public static final int PROCESS_RESULT_ERROR = -1;

    /**
     * Query values and keys are compared as strings. QUERY_SCHEME_PREVIEW is "1", not a word like
     * the other QUERY_SCHEME_* values.
     */
    public static final String QUERY_SCHEME_PREVIEW = "1";
    public static final String Q_SNO = "sno";
    public static final String Q_PID = "pid";
    public static final String Q_P2D = "p2d";

    /**
     * Lengths of the fixed-width fields: CONTENT_TYPE_LENGTH 1 (like ARTICLE), CONTENT_CODE_LENGTH
     * 4 (like "2000"), INDEX_ID_LENGTH 64 (like the hex tag IDs) and SEGMENT_NO_LENGTH 3 (like
     * "990").
     */
    public static final int CONTENT_TYPE_LENGTH = 1;
    public static final int CONTENT_CODE_LENGTH = 4;
    public static final int INDEX_ID_LENGTH = 64;
    public static final int SEGMENT_NO_LENGTH = 3;

    /**
     * There is no leading anchor, so with find() this matches the end of a longer path. For
     * example, "x/item/standard.a0001.opf" matches, and the dot after "standard" is optional.
     */
    public static final Pattern OPF_FILE_PATTERN = Pattern.compile("item\\/standard\\.?[a-z][0-9]{4}.opf$");
    /**
     * These three patterns are anchored, so only exactly four digits whose first digit is 2, 1 or
     * 0 match. "2000" matches the purchased pattern, "20001" matches none of them, and "0abc"
     * fails the preview one here.
     */
    public static final Pattern CONTENT_CODE_PATTERN_PURCHASED = Pattern.compile("^2[0-9]{3}$");
    public static final Pattern CONTENT_CODE_PATTERN_MAGAZINE = Pattern.compile("^1[0-9]{3}$");
    public static final Pattern CONTENT_CODE_PATTERN_PREVIEW = Pattern.compile("^0[0-9]{3}$");
    /**
     * Unlike CONTENT_CODE_PATTERN_PREVIEW, this accepts letters and has no anchors. matches()
     * needs exactly four characters, such as "0aB9", while find() accepts any string that contains
     * such a run.
     */
    public static final Pattern PREVIEW_CONTENT_CODE_PATTERN = Pattern.compile("0[0-9A-Za-z]{3}");
    /**
     * The second character must be 'A', with exactly four characters in total. "1A34" matches,
     * while "1I31" and "2A3" do not.
     */
    public static final Pattern TAG_CODE_SUB = Pattern.compile("^.A.{2}$");
    // 消費税
    public static final Double TAX_RATE = 1.1;

    /**
     * A SimpleDateFormat pattern. The quoted 'T' is a literal, and the trailing z is the general
     * time-zone letter. That letter writes zone names or GMT offsets, not the "+0900" form that
     * VALID_MAX_STOP_DATE is parsed from.
     */
    public static final String COADB_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssz";
    public static final String LAST_PAGE_INFO_READING_LIST_KEY = "reading_list";
    public static final String LAST_PAGE_INFO_FINISHED_LIST_KEY = "read_list";

    /**
     * Plain separators and suffixes. BOOKMARK_INFO_STRING begins with COMMA, so appending it to
     * text adds the separator as well.
     */
    public static final String COMMA = ",";
    public static final String PERCENT = "%";
    public static final String HYPHEN = "-";
    public static final String BOOKMARK_INFO_STRING = ",しおり";

    /**
     * Parsed once when the class is initialised. Date is mutable and this one instance is shared,
     * so callers must compare against it and never call setTime on it. The offset is written as
     * the parser's pattern (DateUtility.FORMAT_ISO8601, "Z") reads it: "+0900".
     */
    public static final Date VALID_MAX_STOP_DATE = DateUtility.fromISO8601StringNoThrow("2099-12-31T23:59:59+0900");

    public static final String LOG_DEFAULT_CONTENT_VERSION = "00";

    // dアナリティクス用
    public static final class AnalyticsParameter {
        /**
         * A static nested class, so these names are read as Constants.AnalyticsParameter.X without
         * any instance. Each value is the exact key string sent with an analytics event, and
         * renaming a value changes the key that gets reported.
         */
        public static final String ACCOUNT_ID = "dmag_acct_hash";
        public static final String MEMBERSHIP_STATUS = "mem_status";
        public static final String DMAG_PUBLISHER_ID = "dmag_publisher_id";
        public static final String DMAG_PUBLISHER_NAME = "dmag_publisher_name";
        public static final String DMAG_PRODUCT_ID = "dmag_product_id";
        public static final String DMAG_PRODUCT_NAME = "dmag_product_name";
        public static final String DBOOK_AUTHOR_ID = "dbook_author_id";
        public static final String DBOOK_AUTHOR_NAME = "dbook_author_name";
        public static final String DBOOK_PRODUCT_ID = "dbook_product_id";
        public static final String DBOOK_PRODUCT_NAME = "dbook_product_name";
        /**
         * An event name and not a parameter key like the other fields here. Grouping it with them
         * does not change how it is sent.
         */
        public static final String PURCHASE = "purchase";//購入（商品購入/決済）成功
        public static final String USE_APP_ID = "use_app_id";   // ユーザの利用アプリケーション種別
        public static final String USE_APP_NAME = "use_app_name";
        public static final String DA_SDK_VERSION_ID = "da_sdk_ver_id"; // アナリティクスバージョン
    }

}
