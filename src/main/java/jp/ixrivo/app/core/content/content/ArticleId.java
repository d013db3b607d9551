package jp.ixrivo.app.core.content.content;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 記事 ID を扱うクラスです。
 */
public class ArticleId {
    /**
     * An ID is four, four, eight and ten digits joined by underscores, such as
     * "1234_5678_12345678_1234567890", which is 29 characters in all.
     */
    private static final Pattern ARTICLE_ID_PATTERN = Pattern.compile("(\\d{4})_(\\d{4})_(\\d{8})_(\\d{10})");
    private static final int GROUP_PUBLISHER_NO = 1;
    private static final int GROUP_MAGAZINE_NO = 2;
    private static final int GROUP_CONTENT_NO = 3;
    private static final int GROUP_ARTICLE_NO = 4;

    private String mPublisherNo = "";
    private String mMagazineNo = "";
    private String mContentNo = "";
    private String mArticleNo = "";

    private boolean mIsValid = false;

    /**
     * 指定された記事 ID で初期化します。
     *
     * @param articleId 記事 ID
     */
    public ArticleId(String articleId) {
        set(articleId);
    }

    /**
     * 有効な記事 ID かを返します。
     *
     * @return 有効な記事 ID なら <code>true</code>
     */
    public boolean isValid() {
        return mIsValid;
    }

    /**
     * 指定された記事 ID が有効かを返します。
     *
     * @param articleId 指定された記事 ID
     * @return 指定された記事 ID が有効なら <code>true</code>
     */
    public static boolean isValid(String articleId) {
        // The argument must not be null, because Pattern.matcher throws NullPointerException on
        // null, while set() returns false for it.
        return ARTICLE_ID_PATTERN.matcher(articleId).matches();
    }

    /**
     * 記事 ID を設定します。
     *
     * @param articleId 記事 ID
     * @return 設定が成功すれば <code>true</code> 。失敗したら <code>false</code> とし、すべての値を初期化します。
     */
    public boolean set(String articleId) {
        // The fields are cleared before parsing so that a failed set leaves the object invalid
        // with empty parts rather than holding the previous ID.
        mPublisherNo = "";
        mMagazineNo = "";
        mContentNo = "";
        mArticleNo = "";
        mIsValid = false;
        if (articleId == null) {
            return false;
        }
        Matcher m = ARTICLE_ID_PATTERN.matcher(articleId);
        if (!m.matches()) {
            return false;
        }
        mPublisherNo = m.group(GROUP_PUBLISHER_NO);
        mMagazineNo = m.group(GROUP_MAGAZINE_NO);
        mContentNo = m.group(GROUP_CONTENT_NO);
        mArticleNo = m.group(GROUP_ARTICLE_NO);
        mIsValid = true;
        return true;
    }

    /**
     * 発行者 ID を返します。
     *
     * @return 発行者 ID
     */
    public String getPublisherNo() {
        return mPublisherNo;
    }

    /**
     * 雑誌 ID を返します。
     *
     * @return 雑誌 ID
     */
    public String getMagazineNo() {
        return mMagazineNo;
    }

    /**
     * コンテンツ ID を返します。
     *
     * @return コンテンツ ID
     */
    public String getContentNo() {
        return mContentNo;
    }

    /**
     * 記事 ID を返します。
     *
     * @return 記事 ID
     */
    public String getArticleNo() {
        return mArticleNo;
    }

    /**
     * 雑誌コードを返します。
     *
     * @return 雑誌コード
     */
    public String getMagazineId() {
        // After a failed set every part is empty, so this returns "_", getContentId returns "__"
        // and getArticleId returns "___".
        return mPublisherNo + '_' + mMagazineNo;
    }

    /**
     * コンテンツコードを返します。
     *
     * @return コンテンツコード
     */
    public String getContentId() {
        return getMagazineId() + '_' + mContentNo;
    }
    /**
     * 記事コードを返します。
     *
     * @return 記事コード
     */
    public String getArticleId() {
        return getContentId() + '_' + mArticleNo;
    }

    /**
     * 設定された値で組み立てられた記事 ID を返します。
     *
     * @return 記事 ID
     * @see #getArticleId()
     */
    @Override
    public String toString() {
        return getArticleId();
    }


    /**
     * 記事IDからコンテンツIDを取得します。
     *
     * @param articleId 記事ID
     * @return コンテンツID
     */
    public static String getContentId(String articleId){
        // The first 18 characters (4+1+4+1+8) are the content ID. The input is not validated, and
        // a string shorter than 18 characters throws StringIndexOutOfBoundsException.
        return articleId.substring(0, ContentUtility.CONTENT_ID_LENGTH_FOR_D_MAGAZINE);
    }
}
