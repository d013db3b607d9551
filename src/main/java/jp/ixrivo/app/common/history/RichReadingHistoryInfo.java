/*
 * Holds one reading history entry: a product ID, series tag ID and latest PV date as strings, plus
 * lists of BigGenre and Creator entries, which the JSON mappers fill through the setters. The copy
 * constructors and duplicateList build deep copies, so a copy's lists and their elements can be
 * changed without touching the source. Any field may be null; no value is checked.
 */
package jp.ixrivo.app.common.history;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.common.util.CollectionUtility;

/**
 * 閲覧履歴情報
 */
public class RichReadingHistoryInfo {

  /**
   * プロダクトID
   */
  private String mProductId;

  /**
   * 大ジャンルリスト
   */
  private List<BigGenre> mBigGenreList;

  /**
   * シリーズタグID
   */
  private String mSeriesTagId;

  /**
   * クリエイターリスト
   */
  private List<Creator> mCreatorList;

  /**
   * 最終PV日時
   */
  private String mLatestPvDate;


  /**
   * コンストラクタ
   */
  @SuppressWarnings("unused")
  public RichReadingHistoryInfo() {
  }


  /**
   * コピーコンストラクタ
   *
   * @param src コピー元インスタンス
   */
  public RichReadingHistoryInfo(final RichReadingHistoryInfo src) {
    // A null source leaves every field null, the same as the no-argument constructor.
    if(src == null)
      return;
    this.mProductId = src.mProductId;

    // The list is rebuilt with a new BigGenre for each element rather than shared. When
    // CollectionUtility.isEmpty reports the source list empty, this list stays null instead of
    // becoming a new empty list. Null elements are carried over as null in the same position.
    if(!CollectionUtility.isEmpty(src.mBigGenreList)) {
      this.mBigGenreList = new ArrayList<>();
      for(final BigGenre srcObj : src.mBigGenreList) {
        if(srcObj == null) {
          this.mBigGenreList.add(null);
          continue;
        }
        this.mBigGenreList.add(new BigGenre(srcObj));
      }
    }
    this.mSeriesTagId = src.mSeriesTagId;

    // Creators are copied the same way; a source list of [creatorA, null] becomes a new list
    // holding a copy of creatorA followed by null.
    if(!CollectionUtility.isEmpty(src.mCreatorList)) {
      this.mCreatorList = new ArrayList<>();
      for(final Creator srcObj : src.mCreatorList) {
        if(srcObj == null) {
          this.mCreatorList.add(null);
          continue;
        }
        this.mCreatorList.add(new Creator(srcObj));
      }
    }
    this.mLatestPvDate = src.mLatestPvDate;
  }


  /**
   * プロダクトIDを取得します。
   *
   * @return プロダクトID
   */
  @SuppressWarnings("unused")
  public String getProductId() {
    return mProductId;
  }


  /**
   * プロダクトIDを設定します。
   *
   * @param productId プロダクトID
   */
  public void setProductId(final String productId) {
    mProductId = productId;
  }


  /**
   * 大ジャンルリストを取得します。
   *
   * @return 大ジャンルリスト
   */
  @SuppressWarnings("unused")
  public List<BigGenre> getBigGenreList() {
    // Returns the held list itself, so changes made through it reach this instance; use the copy
    // constructor to get an independent list.
    return mBigGenreList;
  }


  /**
   * 大ジャンルリストを設定します。
   *
   * @param bigGenreList 大ジャンルリスト
   */
  public void setBigGenreList(final List<BigGenre> bigGenreList) {
    // Stores the given reference without copying; the parser passes either the list it has just
    // built or null.
    mBigGenreList = bigGenreList;
  }


  /**
   * シリーズタグIDを取得します。
   *
   * @return シリーズタグID
   */
  @SuppressWarnings("unused")
  public String getSeriesTagId() {
    return mSeriesTagId;
  }


  /**
   * シリーズタグIDを設定します。
   *
   * @param seriesTagId シリーズタグID
   */
  public void setSeriesTagId(final String seriesTagId) {
    mSeriesTagId = seriesTagId;
  }


  /**
   * クリエイターリストを取得します。
   *
   * @return クリエイターリスト
   */
  @SuppressWarnings("unused")
  public List<Creator> getCreatorList() {
    return mCreatorList;
  }


  /**
   * クリエイターリストを設定します。
   *
   * @param creatorList クリエイターリスト
   */
  public void setCreatorList(final List<Creator> creatorList) {
    mCreatorList = creatorList;
  }


  /**
   * 最終PV日時を取得します。
   *
   * @return 最終PV日時
   */
  @SuppressWarnings("unused")
  public String getLatestPvDate() {
    return mLatestPvDate;
  }


  /**
   * 最終PV日時を設定します。
   *
   * @param latestPvDate 最終PV日時
   */
  public void setLatestPvDate(final String latestPvDate) {
    mLatestPvDate = latestPvDate;
  }


  /**
   * クローンリストを生成します。
   *
   * @param src コピー元リスト
   * @return クローンリスト(コピー元がnullの場合はnull)
   */
  public static List<RichReadingHistoryInfo> duplicateList(final List<RichReadingHistoryInfo> src) {
    // A null list gives null, while an empty list gives a new empty list. Each non-null entry is
    // deep-copied through the copy constructor, and null entries stay null in place.
    if(src == null)
      return null;
    final List<RichReadingHistoryInfo> dstList = new ArrayList<>();
    for(final RichReadingHistoryInfo srcObj : src) {
      if(srcObj == null) {
        dstList.add(null);
        continue;
      }
      dstList.add(new RichReadingHistoryInfo(srcObj));
    }
    return dstList;
  }


  @Override
  public String toString() {
    // Null fields print inside the quotes as the text null, for example mProductId='null'.
    return "RichReadingHistoryInfo{" +
        "mProductId='" + mProductId + '\'' +
        ", mBigGenreList=" + mBigGenreList +
        ", mSeriesTagId='" + mSeriesTagId + '\'' +
        ", mCreatorList=" + mCreatorList +
        ", mLatestPvDate='" + mLatestPvDate + '\'' +
        '}';
  }


  /**
   * 大ジャンル情報
   */
  public static class BigGenre {
    /**
     * 大ジャンルID
     */
    private String mBigGenreId;

    /**
     * 大ジャンル名
     */
    private String mBigGenreName;


    /**
     * コンストラクタ
     */
    public BigGenre() {
    }


    /**
     * コピーコンストラクタ
     *
     * @param src コピー元インスタンス
     */
    public BigGenre(final BigGenre src) {
      // A null source leaves both fields null.
      if(src == null)
        return;
      mBigGenreId = src.mBigGenreId;
      mBigGenreName = src.mBigGenreName;
    }


    /**
     * 大ジャンルIDを取得します。
     *
     * @return 大ジャンルID
     */
    @SuppressWarnings("unused")
    public String getBigGenreId() {
      return mBigGenreId;
    }


    /**
     * 大ジャンルIDを設定します。
     *
     * @param bigGenreId 大ジャンルID
     */
    public void setBigGenreId(final String bigGenreId) {
      mBigGenreId = bigGenreId;
    }


    /**
     * 大ジャンル名を取得します。
     *
     * @return 大ジャンル名
     */
    @SuppressWarnings("unused")
    public String getBigGenreName() {
      return mBigGenreName;
    }


    /**
     * 大ジャンル名を設定します。
     *
     * @param bigGenreName 大ジャンル名
     */
    public void setBigGenreName(final String bigGenreName) {
      mBigGenreName = bigGenreName;
    }


    @Override
    public String toString() {
      return "BigGenre{" +
          "mBigGenreId='" + mBigGenreId + '\'' +
          ", mBigGenreName='" + mBigGenreName + '\'' +
          '}';
    }
  }


  /**
   * クリエイター情報
   */
  public static class Creator {
    /**
     * クリエイターID
     */
    private String mCreatorId;

    /**
     * クリエイター名
     */
    private String mCreatorName;


    /**
     * コンストラクタ
     */
    public Creator() {
    }


    /**
     * コピーコンストラクタ
     *
     * @param src コピー元インスタンス
     */
    public Creator(final Creator src) {
      // Strings are immutable, so copying the references gives an independent copy.
      mCreatorId = src.mCreatorId;
      mCreatorName = src.mCreatorName;
    }


    /**
     * クリエイターIDを取得します。
     *
     * @return クリエイターID
     */
    @SuppressWarnings("unused")
    public String getCreatorId() {
      return mCreatorId;
    }


    /**
     * クリエイターIDを設定します。
     *
     * @param creatorId クリエイターID
     */
    public void setCreatorId(final String creatorId) {
      mCreatorId = creatorId;
    }


    /**
     * クリエイター名を取得します。
     *
     * @return クリエイター名
     */
    @SuppressWarnings("unused")
    public String getCreatorName() {
      return mCreatorName;
    }


    /**
     * クリエイター名を設定します。
     *
     * @param creatorName クリエイター名
     */
    public void setCreatorName(final String creatorName) {
      mCreatorName = creatorName;
    }


    @Override
    public String toString() {
      return "Creator{" +
          "mCreatorId='" + mCreatorId + '\'' +
          ", mCreatorName='" + mCreatorName + '\'' +
          '}';
    }
  }
}
