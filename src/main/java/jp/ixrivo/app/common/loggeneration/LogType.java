/*
 * Maps each log kind to a one-character type code and, for each LogFormatVersion, to a regular
 * expression for a whole tab-separated line of that kind. Every pattern starts with ^ and its own
 * code, followed by a shared prefix and then the fields specific to that kind. It ends with a
 * date-time and $, so a match must cover the entire line. The patterns are built once, when the
 * enum initializes, inside double-brace EnumMap subclasses; getFormat and getLatestFormat only
 * look them up.
 */
package jp.ixrivo.app.common.loggeneration;

import java.util.EnumMap;
import java.util.Map;

import jp.ixrivo.app.common.util.StringUtility;

public enum LogType {
    /**
     * Launch lines (code 1) add a plan code of two alphanumerics plus five digits ("ab12345"
     * passes, "ab1234" fails) and a six-digit launch trigger. They have no serial number before
     * the date-time. Six is also the length InterruptMode requires.
     */
    LAUNCH_LOG("1", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        // The shared prefix is a four-digit version such as 0103, then a service ID of five
        // alphanumerics or exactly two letters ("Ab3c9" and "xy" pass, "x1" fails). Next come an
        // optional four-hex company ID, a 64-hex anonymous ID and an optional 64-hex profile code.
        // An empty optional field still needs its tab, so it appears as two adjacent tabs.
        this.put(LogFormatVersion.V_0103,
                     "^1\\t"                                  // 取得種別
                        + "[0-9]{4}\\t"                       // バージョン
                        + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                        + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                        + "[0-9A-Fa-f]{64}\\t"                // 匿名ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                        + "[0-9A-Za-z]{2}[0-9]{5}\\t"         // プランコード
                        + "[0-9]{6}\\t"                       // 起動契機
                        + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                        + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                     );
    }}),
    /**
     * Reading lines (code 2) add a plan code and an optional condition code, which is either two
     * digits, an underscore and six digits ("12_345678") or 64 hex. Then come the content code,
     * free-text product code and version, and four- and two-digit product classes. Start and end
     * timestamps are one or more digits. The end reason is 0 to 69 ("7" and "42" pass, "70"
     * fails), followed by a six-digit serial.
     */
    READING_LOG("2", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        // Every pattern closes with digits shaped like yyyy-MM-ddTHH:mm:ss, limited only per
        // position (for example [01] for the first month digit), followed by Z or a signed offset
        // with or without a colon. So Z, +09:00 and -0530 all end a line, while +9:00 does not.
        this.put(LogFormatVersion.V_0103,
                     "^2\\t"                                  // 取得種別
                        + "[0-9]{4}\\t"                       // バージョン
                        + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                        + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                        + "[0-9A-Fa-f]{64}\\t"                // 匿名ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                        + "[0-9A-Za-z]{2}[0-9]{5}\\t"         // プランコード
                        + "([0-9]{2}_[0-9]{6}|[0-9A-Fa-f]{64})?\\t"    // 否定後条件マスタコード
                        + "[0-9A-Fa-f]{64}\\t"                // コンテンツコード
                        + "[^\\t\\r\\n]*?\\t"                 // 商品コード
                        + "[0-9]{4}\\t"                       // 商品分類
                        + "[0-9]{2}\\t"                       // 商品サブ分類
                        + "[^\\t\\r\\n]*?\\t"                 // 商品バージョン
                        + "[0-9][0-9]*\\t"                    // 開始タイムスタンプ
                        + "[0-9]+\\t"                         // 終了タイムスタンプ
                        + "[1-6]?[0-9]\\t"                    // 終了契機
                        + "[0-9]{6}\\t"                       // 通番
                        + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                        + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                     );
    }}),
    /**
     * Clipping lines (code 3) have no plan code; the content code follows the profile code
     * directly. The count must be a positive integer without a leading zero ("1" and "120" pass,
     * "0" and "07" fail), and the transition flag is exactly 0 or 1.
     */
    CLIPPING_LOG("3", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        // Free-text fields use [^\t\r\n]*?, which may be empty and cannot cross a tab or line
        // break. Because of that, the lazy quantifier accepts exactly the same lines a greedy one
        // would.
        this.put(LogFormatVersion.V_0103,
                     "^3\\t"                                  // 取得種別
                        + "[0-9]{4}\\t"                       // バージョン
                        + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                        + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                        + "[0-9A-Fa-f]{64}\\t"                // 匿名ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                        + "[0-9A-Fa-f]{64}\\t"                // コンテンツコード
                        + "[0-9]{4}\\t"                       // 商品分類
                        + "[0-9]{2}\\t"                       // 商品サブ分類
                        + "[^\\t\\r\\n]*?\\t"                 // 商品バージョン
                        + "[1-9][0-9]*\\t"                    // カウント
                        + "[01]\\t"                           // 遷移フラグ
                        + "[0-9]{6}\\t"                       // 通番
                        + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                        + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                     );
    }}),
    /**
     * Favorite lines (code 4) place a four-character alphanumeric company IP and a free-text
     * product code after the content code. These are followed by a one-character favorite type,
     * the 0/1 flag and a free-text category.
     */
    FAVORITE_LOG("4", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        this.put(LogFormatVersion.V_0103,
                     "^4\\t"                                  // 取得種別
                        + "[0-9]{4}\\t"                       // バージョン
                        + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                        + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                        + "[0-9A-Fa-f]{64}\\t"                // 匿名ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                        + "[0-9A-Fa-f]{64}\\t"                // コンテンツコード
                        + "[0-9A-Za-z]{4}\\t"                 // 企業IP
                        + "[^\\t\\r\\n]*?\\t"                 // 商品コード
                        + "[0-9A-Za-z]\\t"                    // お気に入りタイプ
                        + "[01]\\t"                           // 遷移フラグ
                        + "[^\\t\\r\\n]*?\\t"                 // カテゴリ分類
                        + "[0-9]{6}\\t"                       // 通番
                        + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                        + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                     );
    }}),
    /**
     * Apart from the leading code, the interest, bookmark, viewing and visiting patterns accept
     * the same shape: a 64-hex code, product classes, a free-text version, one type character, the
     * 0/1 flag, one free-text field and the serial.
     */
    INTEREST_LOG("6", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        this.put(LogFormatVersion.V_0103,
                 "^6\\t"                                  // 取得種別
                    + "[0-9]{4}\\t"                       // バージョン
                    + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                    + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                    + "[0-9A-Fa-f]{64}\\t"                // 匿名ID
                    + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                    + "[0-9A-Fa-f]{64}\\t"                // コンテンツコード
                    + "[0-9]{4}\\t"                       // 商品分類
                    + "[0-9]{2}\\t"                       // 商品サブ分類
                    + "[^\\t\\r\\n]*?\\t"                 // 商品バージョン
                    + "[0-9A-Za-z]\\t"                    // 関心タイプ
                    + "[01]\\t"                           // 遷移フラグ
                    + "[^\\t\\r\\n]*?\\t"                 // 関心情報
                    + "[0-9]{6}\\t"                       // 通番
                    + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                    + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                 );
    }}),
    /**
     * Impression lines (code a) reuse the reading plan and condition codes. After the content code
     * come a free-text campaign action sequence, product classes and version, and a free-text
     * identifier. Then follow an optional 64-hex notification content code, an optional two-digit
     * lighting flag, a free-text location, and a purpose from 0 to 69 using the same rule as the
     * reading end reason.
     */
    IMPRESSION_LOG("a", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        this.put(LogFormatVersion.V_0103,
                     "^a\\t"                                  // 取得種別
                        + "[0-9]{4}\\t"                       // バージョン
                        + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                        + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                        + "[0-9A-Fa-f]{64}\\t"                // 匿名ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                        + "[0-9A-Za-z]{2}[0-9]{5}\\t"         // プランコード
                        + "([0-9]{2}_[0-9]{6}|[0-9A-Fa-f]{64})?\\t"    // 否定後条件マスタコード
                        + "[0-9A-Fa-f]{64}\\t"                // コンテンツコード
                        + "[^\t\\r\\n]*?\\t"                  // キャンペーンアクションシーケンス
                        + "[0-9]{4}\\t"                       // 商品分類
                        + "[0-9]{2}\\t"                       // 商品サブ分類
                        + "[^\\t\\r\\n]*?\\t"                 // 商品バージョン
                        + "[^\\t\\r\\n]*?\\t"                 // 識別子
                        + "([0-9A-Fa-f]{64})?\\t"             // パーソナル通知コンテンツコード
                        + "([0-9]{2})?\\t"                    // 点灯フラグ
                        + "[^\\t\\r\\n]*?\\t"                 // ロケーション
                        + "[1-6]?[0-9]\\t"                    // 目的
                        + "[0-9]{6}\\t"                       // 通番
                        + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                        + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                     );
    }}),
    /**
     * Bookmark lines (code b) take a one-character bookmark type after the product version.
     */
    BOOKMARK_LOG("b", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        this.put(LogFormatVersion.V_0103,
                     "^b\\t"                                  // 取得種別
                        + "[0-9]{4}\\t"                       // バージョン
                        + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                        + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                        + "[0-9A-Fa-f]{64}\\t"                // 匿名ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                        + "[0-9A-Fa-f]{64}\\t"                // コンテンツコード
                        + "[0-9]{4}\\t"                       // 商品分類
                        + "[0-9]{2}\\t"                       // 商品サブ分類
                        + "[^\\t\\r\\n]*?\\t"                 // 商品バージョン
                        + "[0-9A-Za-z]\\t"                    // しおりタイプ
                        + "[01]\\t"                           // 遷移フラグ
                        + "[^\\t\\r\\n]*?\\t"                 // カテゴリ分類
                        + "[0-9]{6}\\t"                       // 通番
                        + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                        + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                     );
    }}),
    /**
     * Archiving lines (code c) use their own order: an archive code first, then product class and
     * sub-class, then the content code. There is no type character before the 0/1 flag.
     */
    ARCHIVING_LOG("c", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        this.put(LogFormatVersion.V_0103,
                     "^c\\t"                                  // 取得種別
                        + "[0-9]{4}\\t"                       // バージョン
                        + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                        + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                        + "[0-9A-Fa-f]{64}\\t"                // 匿名ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                        + "[0-9A-Fa-f]{64}\\t"                // 閲覧保管コード
                        + "[0-9]{4}\\t"                       // 商品分類
                        + "[0-9]{2}\\t"                       // 商品サブ分類
                        + "[0-9A-Fa-f]{64}\\t"                // コンテンツコード
                        + "[^\\t\\r\\n]*?\\t"                 // 商品バージョン
                        + "[01]\\t"                           // 遷移フラグ
                        + "[^\\t\\r\\n]*?\\t"                 // カテゴリ分類
                        + "[0-9]{6}\\t"                       // 通番
                        + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                        + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                     );
    }}),
    /**
     * This has the same layout as FAVORITE_LOG, with a one-character hide type in place of the
     * favorite type.
     */
    HIDE_LOG("d", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        this.put(LogFormatVersion.V_0103,
                     "^d\\t"                                  // 取得種別
                        + "[0-9]{4}\\t"                       // バージョン
                        + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                        + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                        + "[0-9A-Fa-f]{64}\\t"                // 匿名ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                        + "[0-9A-Fa-f]{64}\\t"                // コンテンツコード
                        + "[0-9A-Za-z]{4}\\t"                 // 企業IP
                        + "[^\\t\\r\\n]*?\\t"                 // 商品コード
                        + "[0-9A-Za-z]\\t"                    // 非表示タイプ
                        + "[01]\\t"                           // 遷移フラグ
                        + "[^\\t\\r\\n]*?\\t"                 // カテゴリ分類
                        + "[0-9]{6}\\t"                       // 通番
                        + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                        + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                     );
    }}),
    VIEWING_LOG("r", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        this.put(LogFormatVersion.V_0103,
                     "^r\\t"                                  // 取得種別
                        + "[0-9]{4}\\t"                       // バージョン
                        + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                        + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                        + "[0-9A-Fa-f]{64}\\t"                // 匿名ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                        + "[0-9A-Fa-f]{64}\\t"                // コンテンツコード
                        + "[0-9]{4}\\t"                       // 商品分類
                        + "[0-9]{2}\\t"                       // 商品サブ分類
                        + "[^\\t\\r\\n]*?\\t"                 // 商品バージョン
                        + "[0-9A-Za-z]\\t"                    // 閲覧形態
                        + "[01]\\t"                           // 遷移フラグ
                        + "[^\\t\\r\\n]*?\\t"                 // カテゴリ分類
                        + "[0-9]{6}\\t"                       // 通番
                        + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                        + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                     );
    }}),
    /**
     * The first 64-hex field is labelled an archive code rather than a content code, but it
     * accepts the same text.
     */
    VISITING_LOG("v", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        this.put(LogFormatVersion.V_0103,
                     "^v\\t"                                  // 取得種別
                        + "[0-9]{4}\\t"                       // バージョン
                        + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                        + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                        + "[0-9A-Fa-f]{64}\\t"                // 匿名ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                        + "[0-9A-Fa-f]{64}\\t"                // 閲覧保管コード
                        + "[0-9]{4}\\t"                       // 商品分類
                        + "[0-9]{2}\\t"                       // 商品サブ分類
                        + "[^\\t\\r\\n]*?\\t"                 // 商品バージョン
                        + "[0-9A-Za-z]\\t"                    // 訪問契機
                        + "[01]\\t"                           // 遷移フラグ
                        + "[^\\t\\r\\n]*?\\t"                 // カテゴリ分類
                        + "[0-9]{6}\\t"                       // 通番
                        + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                        + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                     );
    }}),
    /**
     * Error lines (code e) are the only kind whose anonymous ID may be empty. They carry a
     * one-character severity, which PriorityType's single-digit strings fit. After that come a
     * four-hex component code, a four-digit error code and a free-text supplement.
     */
    ERROR_LOG("e", new EnumMap<LogFormatVersion, String>(LogFormatVersion.class) {{
        this.put(LogFormatVersion.V_0103,
                     "^e\\t"                                  // 取得種別
                        + "[0-9]{4}\\t"                       // バージョン
                        + "([0-9A-Za-z]{5}|[A-Za-z]{2})\\t"   // サービスID
                        + "([0-9A-Fa-f]{4})?\\t"              // 企業ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 匿名ID
                        + "([0-9A-Fa-f]{64})?\\t"             // 再燃プロファイルコード
                        + "[0-9A-Za-z]\\t"                    // 重要度
                        + "[0-9A-Fa-f]{4}\\t"                 // コンポーネントコード
                        + "[0-9]{4}\\t"                       // エラーコード
                        + "[^\\t\\r\\n]*\\t"                  // 補足
                        + "[0-9]{6}\\t"                       // 通番
                        + "[0-9]{4}-[01][0-9]-[0-3][0-9]T[0-2][0-9]:[0-5][0-9]:[0-6][0-9]"
                        + "(Z|[+-][01][0-9]:?[0-5][0-9])$"    // 日付時刻
                     );
    }});

    /**
     * This code is written as the first field of a line and is matched right after each pattern's
     * ^.
     */
    private final String mCode;
    /**
     * This map is filled only by each constant's initializer and is only read afterwards.
     */
    private final Map<LogFormatVersion, String> mFormat;

    LogType(final String code, final Map<LogFormatVersion, String> format) {
        mCode = code;
        mFormat = format;
    }

    public String getCode() {
        return mCode;
    }

    /**
     * This is pinned to V_0103, so it keeps returning those patterns until this line is changed.
     */
    public String getLatestFormat() {
        return getFormat(LogFormatVersion.V_0103);
    }

    public String getFormat(LogFormatVersion version) {
        String format = mFormat.get(version);
        // An IllegalArgumentException is raised when StringUtility.isNullOrEmpty flags the lookup
        // result, as when the map holds nothing for the version; the message reads like "undefined
        // log version: ERROR_LOG: 0103". Every constant maps V_0103, so a new LogFormatVersion
        // needs a pattern in every constant.
        if (StringUtility.isNullOrEmpty(format)) {
            throw new IllegalArgumentException(String.format(
                    "undefined log version: %s: %s", this.toString(), version.getValue()));
        }
        return format;
    }
}
