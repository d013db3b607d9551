/*
 * Holds one tag's identity, counts and media type plus an ordered list of sort types, whose slots
 * 0 and 1 are read and written as the first and second sort order. The constructor gives every
 * field a non-null default. The sort list object is created once, and afterward only its contents
 * change.
 */
package jp.ixrivo.app.core.content.metadata;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * タグ情報
 *
 */
public class TagEntry implements Serializable {

    /**
     * TSC-ID
     */
    private String mId;

    /**
     * タグ名
     */
    private String mName;

    /**
     * タググループ
     */
    private String mTagGrpNo;

    /**
     * コンテンツ数
     */
    private int mCount;

    /**
     * コンテンツ数上限
     */
    private int mLimit;

    /**
     * リスト順序
     */
    private int mListOrder;

    /**
     * メディア種別
     */
    private MediaType mMediaType;

    /**
     * タグの並び順
     */
    private final List<SortOrderType> mSortOrderList;

    /**
     * コンストラクタ
     */
    public TagEntry() {
        // Defaults go through the public setters, leaving empty strings, zero counts,
        // MediaType.OTHERS and an empty sort list.
        setId("");
        setName("");
        setTagGrpNo("");
        setCount(0);
        setLimit(0);
        setListOrder(0);
        mSortOrderList = new ArrayList<>();
        setMediaType(MediaType.OTHERS);
    }

    /*------------------------------------------------------------*
     *  アクセサ
     *------------------------------------------------------------*/

    /**
     * TSC-IDを取得する
     *
     * @return TSC-ID
     */
    public String getId() {
        return mId;
    }

    /**
     * TSC-IDを設定する
     *
     * @param id TSC-ID
     */
    public void setId(String id) {
        mId = id;
    }

    /**
     * タグ名を取得する
     *
     * @return タグ名
     */
    public String getName() {
        return mName;
    }

    /**
     * タグ名を設定する
     *
     * @param name タグ名
     */
    public void setName(String name) {
        mName = name;
    }

    /**
     * タググループを取得する
     *
     * @return タググループ
     */
    public String getTagGrpNo() {
        return mTagGrpNo;
    }

    /**
     * タググループを設定する
     *
     * @param tagGrpNo タググループ
     */
    public void setTagGrpNo(String tagGrpNo) {
        mTagGrpNo = tagGrpNo;
    }

    /**
     * コンテンツ数を取得する
     *
     * @return コンテンツ数
     */
    public int getCount() {
        return mCount;
    }

    /**
     * コンテンツ数を設定する
     *
     * @param count コンテンツ数
     */
    public void setCount(int count) {
        mCount = count;
    }

    /**
     * コンテンツ数上限を取得する
     *
     * @return コンテンツ数上限
     */
    public int getLimit() {
        return mLimit;
    }

    /**
     * コンテンツ数上限を設定する
     *
     * @param limit コンテンツ数上限
     */
    public void setLimit(int limit) {
        mLimit = limit;
    }

    /**
     * リスト順序を取得する
     *
     * @return リスト順序
     */
    public int getListOrder() {
        return mListOrder;
    }

    /**
     * メディア種別を取得する
     *
     * @return メディア種別
     */
    public MediaType getMediaType() {
        return mMediaType;
    }

    /**
     * メディア種別を設定する
     *
     * @param mMediaType メディア種別
     */
    public void setMediaType(MediaType mMediaType) {
        this.mMediaType = mMediaType;
    }

    /**
     * リスト順序を設定する
     *
     * @param listOrder リスト順序
     */
    public void setListOrder(int listOrder) {
        mListOrder = listOrder;
    }

    /**
     * 1つ目の並び順を取得する
     *
     * @return 1つ目の並び順
     */
    public SortOrderType getSortOrder() {
        // An empty list reads as INVALID instead of throwing, so callers need not check the size
        // first.
        if (mSortOrderList.size() < 1) {
            return SortOrderType.INVALID;
        }
        return mSortOrderList.get(0);
    }

    /**
     * 1つ目のタグの並び順を設定する
     *
     * @param sortOrderType 並び順
     */
    public void setSortOrder(SortOrderType sortOrderType) {
        // Replaces slot 0 in place, or inserts it when the list is empty, leaving later entries
        // alone: [DATE, ID] with RUBY becomes [RUBY, ID].
        if (mSortOrderList.size() > 0) {
            mSortOrderList.remove(0);
        }
        mSortOrderList.add(0, sortOrderType);

    }

    /**
     * 2つ目の並び順を取得する
     *
     * @return 2つ目の並び順
     */
    public SortOrderType getSortOrder2() {
        // Lists with fewer than two entries read as INVALID.
        if (mSortOrderList.size() < 2) {
            return SortOrderType.INVALID;
        }
        return mSortOrderList.get(1);
    }

    /**
     * 2つ目のタグの並び順を設定する
     *
     * @param sortOrderType 並び順
     */
    public void setSortOrder2(SortOrderType sortOrderType) {
        // Removing slot 1 first makes the insert a replacement instead of pushing the old entry to
        // slot 2: [A, B, C] with X becomes [A, X, C].
        if (mSortOrderList.size() > 1) {
            mSortOrderList.remove(1);
        }

        // On an empty list add(1, ...) would throw IndexOutOfBoundsException, so slot 0 is padded
        // with INVALID first: an empty list with X becomes [INVALID, X].
        if (mSortOrderList.size() == 0) {
            mSortOrderList.add(0, SortOrderType.INVALID);
        }
        mSortOrderList.add(1, sortOrderType);
    }

    /**
     * タグの並び順リストを取得する
     *
     * @return タグの並び順リスト
     */
    public List<SortOrderType> getSortOrderTypeList() {
        // Returns the internal list itself, so a caller's changes alter this entry directly.
        return mSortOrderList;
    }

    /**
     * タグの並び順リストを設定する
     *
     * @param list 並び順リスト
     */
    public void setSortOrderTypeList(List<SortOrderType> list) {
        // The clear runs before the copy, so passing this entry's own list from
        // getSortOrderTypeList leaves it empty, and a null list throws after the clear, also
        // leaving it empty.
        mSortOrderList.clear();
        mSortOrderList.addAll(list);
    }


    /**
     * タグの並び順を末尾に追加する
     *
     * @param typeList 並び順
     */
    public void addSortOrderType(SortOrderType typeList) {
        // Appends after existing entries, so on an empty list the value lands in slot 0 and
        // becomes the first sort order.
        mSortOrderList.add(typeList);
    }

    /*------------------------------------------------------------*
     *  その他のメソッド
     *------------------------------------------------------------*/

    @NonNull
    @Override
    public String toString() {
        // Leaves out the tag group, counts, limit and sort list.
        return "TagEntry{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mListOrder=" + mListOrder +
                ", mMediaType=" + mMediaType +
                '}';
    }
}
