package jp.ixrivo.app.core.content.metadata;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 関連IDクラス. */
class RelatedId {

	/** IDの種類項目. */
	enum IdType {

		/** マガジン. */
		MAGAZINE,

		/** コンテンツ. */
		CONTENT,

		/** 記事. */
		ARTICLE,

		/** 無効. */
		INVALID
	}

	/** 正規表現 パターン. (発行元番号_雑誌ID[_コンテンツID[_記事ID]]) */
	private static final Pattern RELATED_ID_PATTERN =
			Pattern.compile("(\\d{4})_(\\d{4})(?:_(\\d{8})(?:_(\\d{10}))?)?");

	/** Group No. 発行元番号. */
	private static final int GROUP_PUBLISHER_NO = 1;

	/** Group No. 雑誌ID. */
	private static final int GROUP_MAGAZINE_NO = 2;

	/** Group No. コンテンツID. */
	private static final int GROUP_CONTENT_NO = 3;

	/** Group No. 記事ID. */
	private static final int GROUP_ARTICLE_NO = 4;

	/** ID. */
	private String mRelatedId = "";

	/** 種別. */
	private IdType mType = IdType.INVALID;

	/** 発行元番号. */
	private String mPublisherNo = "";

	/** 雑誌ID. */
	private String mMagazineNo = "";

	/** コンテンツID. */
	private String mContentNo = "";

	/** 記事ID. */
	private String mArticleNo = "";

	/**
	 * 関連ID 解析処理.
	 * @param relatedId ID
	 */
	public RelatedId(String relatedId) {

		set(relatedId);
	}

	/**
	 * 有効判定.
	 * @return true:有効 false:無効
	 */
	public boolean isValid() {

		// Only a string that fully matched the pattern in set() leaves the type other than
		// INVALID.
		return !mType.equals(IdType.INVALID);
	}

	/**
	 * 関連ID 解析処理.
	 * @param related_id 関連ID
	 * @return true:成功 false:失敗
	 */
	public boolean set(String related_id) {

		// 初期化
		mRelatedId = "";
		// Every field is reset first, so a failed parse never leaves parts from an earlier ID
		// behind.
		mType = IdType.INVALID;
		mPublisherNo = "";
		mMagazineNo = "";
		mContentNo = "";
		mArticleNo = "";

		// IDがnull
		if (related_id == null) {
			return false;
		}

		// 関連IDフォーマットとのマッチ
		Matcher m = RELATED_ID_PATTERN.matcher(related_id);
		// matches() needs the whole string to fit. "1234_5678" is a magazine, "1234_5678_12345678"
		// a content, and "1234_5678_12345678_1234567890" an article. Extra text or other digit
		// counts is rejected.
		if (m.matches() == false) {
			return false;
		}

		// 関連ID保持
		mRelatedId = related_id;

		// 関連IDを構成部分に分けて解析
		mPublisherNo = m.group(GROUP_PUBLISHER_NO);
		mMagazineNo = m.group(GROUP_MAGAZINE_NO);
		String content_no = m.group(GROUP_CONTENT_NO);
		String article_no = m.group(GROUP_ARTICLE_NO);

		// 雑誌IDの場合
		if (content_no == null) {
			// The content and article parts stay empty for a magazine ID.
			mType = IdType.MAGAZINE;
			return true;
		}

		// コンテンツIDの場合
		mContentNo = content_no;
		if (article_no == null) {
			mType = IdType.CONTENT;
			return true;
		}

		// 記事IDの場合
		mArticleNo = article_no;
		mType = IdType.ARTICLE;
		return true;
	}

	/**
	 * 種別IDを取得する.
	 * @return 種別ID
	 */
	public IdType getIdType() {

		return mType;
	}

	/**
	 * 発行元番号を取得する.
	 * @return 発行元番号
	 */
	public String getPublisherNo() {

		return mPublisherNo;
	}

	/**
	 * 雑誌IDを取得する.
	 * @return 雑誌ID
	 */
	public String getMagazineNo() {

		return mMagazineNo;
	}

	/**
	 * コンテンツIDを取得する.
	 * @return コンテンツID
	 */
	public String getContentNo() {

		return mContentNo;
	}

	/**
	 * 記事IDを取得する.
	 * @return 記事ID
	 */
	public String getArticleNo() {

		return mArticleNo;
	}

	/**
	 * 雑誌ID（文字列）を取得する.
	 * @return 雑誌ID（文字列）
	 */
	public String getMagazineId() {

		// For an invalid ID the parts are empty, so the result is the separator only.
		return mPublisherNo + "_" + mMagazineNo;
	}

	/**
	 * コンテンツID（文字列）を取得する.
	 * @return コンテンツID（文字列）
	 */
	public String getContentId() {

		// For a magazine-type ID the content part is empty and the result ends in "_".
		return getMagazineId() + "_" + mContentNo;
	}

	/**
	 * 記事ID（文字列）を取得する.
	 * @return 記事ID（文字列）
	 */
	public String getArticleId() {

		return getContentId() + "_" + mArticleNo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		RelatedId rhs = (RelatedId) o;
		// Only the raw ID string is compared. Every invalid instance keeps the same reset value,
		// so all invalid instances are equal to one another.
		return (mRelatedId != null ? mRelatedId.equals(rhs.mRelatedId) : rhs.mRelatedId == null);
	}

	@Override
	public int hashCode() {
		return (mRelatedId != null ? mRelatedId.hashCode() : 0);
	}

	@Override
	public String toString() {

		// This returns the raw input only after a successful match. Otherwise it returns the reset
		// value.
		return mRelatedId;
	}
}
