/*
 * Holds the display state of one content item as independent enum-valued fields: delivery
 * deadline, pay and download status are EnumSets, and the rest hold a single value each.
 * Single-valued fields have plain setters and getters. Set-valued fields can be replaced whole or
 * grown one value at a time through add methods, which create the set on first use. Every field
 * starts null, so any getter can return null until its setter or add method has run. toString
 * prints every field except the free-product flag.
 */
package jp.ixrivo.app.core.content.content;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * コンテンツのステータスをenumで保持するクラス
 */
public class ContentStatus implements Serializable {

    /**
     * 配信期限系ステータス
     */
    public enum DeliveryDeadline {
        NEW_ARRIVAL, // 新規配信
        JUST_BEFORE_THE_END, // 配信期間終了前
        OUT_OF_PERIOD, // 配信期間外
    }

    /**
     * 配信期限系ステータス
     */
    private EnumSet<DeliveryDeadline> mDeliveryDeadline;
    /**
     * Returns the stored set itself, so a caller that changes it changes this object's state too.
     */
    public EnumSet<DeliveryDeadline> getDeliveryDeadline() {
        return mDeliveryDeadline;
    }
    /**
     * Stores the given reference, which later addDeliveryDeadline calls will mutate; passing null
     * makes the next add start a fresh set.
     */
    public void setDeliveryDeadline(EnumSet<DeliveryDeadline> mDeliveryDeadline) {
        this.mDeliveryDeadline = mDeliveryDeadline;
    }
    /**
     * Creates the set on first call; for example, adding NEW_ARRIVAL to a null field yields
     * {NEW_ARRIVAL}, and the add below is then a no-op because sets hold no duplicates. A null
     * argument throws NullPointerException from EnumSet.
     */
    public void addDeliveryDeadline(DeliveryDeadline d) {
        if(mDeliveryDeadline == null) {
            mDeliveryDeadline = EnumSet.of(d);
        }
        mDeliveryDeadline.add(d);
    }

    /**
     * 無償対応一覧
     */
    public enum NotPay {
        FREE, // 無料コンテンツ
        TRIAL_READING_INCREASE, // 試し読み増量
        TRIAL_READING_FULL, // 試し読み完全
    }

    /**
     * 無償有無
     */
    private NotPay mNotPay;
    public void setNotPay(NotPay mNotPay) {
        this.mNotPay = mNotPay;
    }
    public NotPay getNotPay() {
        return mNotPay;
    }

    /**
     * 有償対応一覧
     */
    public enum Pay {
        DISCOUNT, //割引中
        POINT_INCREASE, //ポイント増量
        DEALS, //お得・キャンペーン
        RECOMMENDED, //おすすめ
    }

    /**
     * 購入対応一覧
     */
    private EnumSet<Pay> mPay;
    public EnumSet<Pay> getPay() {
        return mPay;
    }
    public void setPay(EnumSet<Pay> p) {
        this.mPay = p;
    }
    /**
     * Same lazy pattern as addDeliveryDeadline: the first call builds a one-element set, and later
     * calls add to the existing set, ignoring duplicates.
     */
    public void addPay(Pay d) {
        if(mPay == null) {
            mPay = EnumSet.of(d);
        }
        mPay.add(d);
    }

    /**
     * 購入済みの場合
     */
    public enum PurchaseStatus {
        NOT_PURCHASED, // 未購入
        PURCHASED, // 購入済み
    }
    private PurchaseStatus mPurchaseStatus;
    public void setPurchaseStatus(PurchaseStatus pst) {
        this.mPurchaseStatus = pst;
    }
    public PurchaseStatus getPurchaseStatus() {
        return mPurchaseStatus;
    }

    /**
     * 読了情報
     */
    public enum ReadingStatus {
        UNREAD, // 未読
        READING, // 読みかけ
        FINISHED_READING, // 読了
    }
    private ReadingStatus mReadingStatus;
    public void setReadingStatus(ReadingStatus status) {
    	this.mReadingStatus = status;
    }
    public ReadingStatus getReadingStatus() {
    	return mReadingStatus;
    }

    /**
     * ダウンロード状況
     */
    public enum DownloadStatus {
        NOT_DOWNLOADED, // 未ダウンロード
        DOWNLOADING, // ダウンロード中
        DOWNLOADED, // ダウンロード済み
        SAVE_SD_CARD, // ダウンロード済み(sdに保存しているのでダウンロード不要)
    }

    /**
     * ダウンロード情報(複数対応する可能性あり)
     */
    private EnumSet<DownloadStatus> mDownloadStatus;
    public EnumSet<DownloadStatus> getDownloadStatus() {
        return mDownloadStatus;
    }
    public void setDownloadStatus(EnumSet<DownloadStatus> status) {
        this.mDownloadStatus = status;
    }
    /**
     * Several download states can coexist in the set, for example DOWNLOADED together with
     * SAVE_SD_CARD, so callers test membership rather than equality.
     */
    public void addDownloadStatus(DownloadStatus s) {
        if(mDownloadStatus == null) {
            mDownloadStatus = EnumSet.of(s);
        }
        mDownloadStatus.add(s);
    }

    /**
     * コンテンツタイプ
     */
    public  enum ContentType {
        COMIC, // 漫画
        NOVEL, // 小説
        UNLIMITED_READING, //読み放題
    }
    /**
     * Inside this class, ContentType names the nested enum above, not the package-level
     * ContentType that carries integer codes.
     */
    private ContentType mContentType;
    public void setContentType(ContentType type) {
        this.mContentType = type;
    }
    public ContentType getContentType() {
        return mContentType;
    }

    /**
     * お気に入り登録状況
     */
    public enum FavoriteStatus {
        /**
         * Although they share constant names, this enum and InterestStatus are separate types and
         * cannot be compared or assigned to each other.
         */
        NOT_REGISTERED, // 未登録
        REGISTERED, // 登録済み
    }
    private FavoriteStatus mFavoriteStatus;
    public void setFavoriteStatus(FavoriteStatus status) {
    	this.mFavoriteStatus = status;
    }
    public FavoriteStatus getFavoriteStatus() {
    	return mFavoriteStatus;
    }

    /**
     * 気になる登録状況
     */
    public enum InterestStatus {
        NOT_REGISTERED, // 未登録
        REGISTERED, // 登録済み
    }
    private InterestStatus mInterestStatus;
    public void setInterestStatus(InterestStatus status) {
    	this.mInterestStatus = status;
    }
    /**
     * The rating and free-product accessors sit among the interest-status members; their fields
     * and enums are declared further down, which Java allows.
     */
    public RatingStatus getRatingStatus() {
        return mRatingStatus;
    }
    public void setRatingStatus(RatingStatus mRatingStatus) {
        this.mRatingStatus = mRatingStatus;
    }
    public FreeProductStatus getFreeProductStatus() {
        return mFreeProductStatus;
    }
    public void setFreeProductStatus(FreeProductStatus mFreeProductStatus) {
        this.mFreeProductStatus = mFreeProductStatus;
    }
    public InterestStatus getInterestStatus() {
    	return mInterestStatus;
    }

    /**
     * 評価済状況
     */
    public enum RatingStatus {
        NOT_RATING,
        RATING_NG,
        APP_RATING_NG, // アプリ評価未
    }
    private RatingStatus mRatingStatus;

    /**
     * フリー商品か判定のフラグ
     */
    public enum FreeProductStatus {
        FREE,
        NOT_FREE,
    }
    private FreeProductStatus mFreeProductStatus;

	/**
	 * Output relies on EnumSet and enum toString, for example mPay=[DISCOUNT, DEALS], and shows
	 * null for unset fields.
	 */
	@Override
	public String toString() {
		return "ContentStatus{" +
			   "mDeliveryDeadline=" + mDeliveryDeadline +
			   ", mNotPay=" + mNotPay +
			   ", mPay=" + mPay +
			   ", mPurchaseStatus=" + mPurchaseStatus +
			   ", mReadingStatus=" + mReadingStatus +
			   ", mDownloadStatus=" + mDownloadStatus +
			   ", mContentType=" + mContentType +
			   ", mFavoriteStatus=" + mFavoriteStatus +
			   ", mInterestStatus=" + mInterestStatus +
			   ", mRatingStatus=" + mRatingStatus +
			   "}";
	}
}
