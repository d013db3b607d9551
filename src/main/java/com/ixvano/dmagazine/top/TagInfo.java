/*
 * Represents one entry in the top screen's tag list, built either from a TagEntry plus a list of
 * content maps or from a single Metadata3x item with an empty name. Sorting uses the tag entry's
 * list order through compareTo, which is the only ordering the class defines.
 */
package com.ixvano.dmagazine.top;

import androidx.annotation.NonNull;

import com.ixvano.dmagazine.introduction.MagazineRelatedInfo;

import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.TagEntry;
import jp.ixrivo.app.core.content.metadata.model.Metadata3x;

/**
 * トップ画面のタグリスト中の一要素に相当する管理用クラス。<br>
 * {@link TagEntry}とメタデータ情報のマップリスト、または単一のメタデータから生成する。
 *
 */
public class TagInfo extends MagazineRelatedInfo implements Comparable<TagInfo> {
    /**
     * Shared placeholder so single-content items never hold a null entry; their list order is
     * whatever a default TagEntry reports.
     */
    private static final TagEntry EMPTY_TAG_ENTRY = new TagEntry();

    private final TagEntry mTagEntry;

    /**
     * aTagEntry must be non-null, because its name is read for the super constructor before
     * anything else.
     */
    public TagInfo(TagEntry aTagEntry, final List<Map<String, Object>> aContentMapList) {
        super(aTagEntry.getName());
        mTagEntry = aTagEntry;
        setContentMapList(aContentMapList);
    }

    public TagInfo(final Metadata3x aContent) {
        super("");
        mTagEntry = EMPTY_TAG_ENTRY;
        setContent(aContent);
    }

    public TagEntry getTagEntry() {
        return mTagEntry;
    }

    /**
     * タグのリスト順を返す。
     * @return  タグのリスト順
     */
    public int getListOrder() {
        return mTagEntry.getListOrder();
    }

    @Override
    public int compareTo(@NonNull final TagInfo aTarget) {
        // Ascending by list order: orders 3 and 5 give -2, so the entry with order 3 sorts first.
        return (mTagEntry.getListOrder() - aTarget.getListOrder());
    }

    @NonNull
    @Override
    public String toString() {
        return new StringBuilder("TagInfo{")
                .append("mTagEntry=").append(mTagEntry).append('}')
                .append(' ').append(super.toString())
                .toString();
    }
}
