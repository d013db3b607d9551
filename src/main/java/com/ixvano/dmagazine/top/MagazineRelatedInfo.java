/*
 * Holds a named group of Metadata3x items in one list created at construction. Each setter
 * replaces the contents by clearing that list and then adding the new items, so a reference taken
 * from getList sees later changes.
 */
package com.ixvano.dmagazine.top;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.model.Metadata3x;

/**
 * 関連情報の情報
 */
public class MagazineRelatedInfo {

    /**
     * 関連情報名
     */
    private String mName;
    /**
     * コンテンツ情報
     */
    private final List<Metadata3x> mList;

    /**
     * Constructor
     *
     * @param name 関連情報名
     */
    public MagazineRelatedInfo(String name) {
        mName = name;
        mList = new ArrayList<>();
    }

    /**
     * 関連情報名を取得
     *
     * @return 関連情報名
     */
    public String getName() {
        return mName;
    }

    /**
     * コンテンツ情報リストを取得
     *
     * @return コンテンツ情報リスト
     */
    public List<Metadata3x> getList() {
        // Returns the internal list itself. Calling setList(getList()) clears the list first and
        // so leaves it empty.
        return mList;
    }

    /**
     * コンテンツ情報リストを設定
     *
     * @param list コンテンツ情報リスト
     */
    public void setList(List<Metadata3x> list) {
        // If list is null, addAll throws NullPointerException after the old contents have already
        // been cleared.
        mList.clear();
        mList.addAll(list);
    }

    /**
     * コンテンツ詳細を設定する
     *
     * @param metadata3x コンテンツ情報
     */
    public void setContent(Metadata3x metadata3x) {
        mList.clear();
        mList.add(metadata3x);
    }

    /**
     * コンテンツ情報リストを設定
     *
     * @param list コンテンツ情報のMapリスト（null要素は無視）
     */
    public final void setContentMapList(List<Map<String, Object>> list) {
        mList.clear();

        // A null list leaves the list empty, and null maps are skipped. For example, [a, null, b]
        // yields two entries.
        if (list != null) {
            for (Map<String, Object> map : list) {
                if(map != null) {
                    mList.add(new Metadata3x(map));
                }
            }
        }
    }

    @Override
    public String toString() {
        return "MagazineRelatedInfo{" +
            "mName='" + mName + '\'' +
            ", mList=" + mList +
            '}';
    }
}
