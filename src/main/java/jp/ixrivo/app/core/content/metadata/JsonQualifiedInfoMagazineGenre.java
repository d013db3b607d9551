/*
 * A magazine genre: the inherited name, tag code and tag id, plus a list of child genres that
 * callers read through a read-only view.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class JsonQualifiedInfoMagazineGenre extends JsonQualifiedInfoMagazineGenreItem {

    public static final String FIELD_CHILD_IDS = "child_ids";

    /**
     * 子ジャンル一覧
     */
    protected List<JsonQualifiedInfoMagazineGenreItem> mChildIds;

    public JsonQualifiedInfoMagazineGenre() {
        this.mName = null;
        this.mTagCode = null;
        this.mTagId = null;
        this.mChildIds = null;
    }

    /**
     * Copies the three inherited fields and takes the source's children through getChildIds, so
     * the copy holds a read-only view backed by the source's list rather than a separate list; a
     * null obj throws NullPointerException.
     */
    public JsonQualifiedInfoMagazineGenre(JsonQualifiedInfoMagazineGenre obj) {
        this.mName = obj.getName();
        this.mTagCode = obj.getTagCode();
        this.mTagId = obj.getTagId();
        this.mChildIds = obj.getChildIds();
    }

    /**
     * 子ジャンル一覧（変更不可）
     *
     * @return
     */
    public List<JsonQualifiedInfoMagazineGenreItem> getChildIds() {
        // Makes a new wrapper on each call. Later changes to the underlying mChildIds list show
        // through the view, and a null list stays null.
        return (mChildIds == null) ? null : Collections.unmodifiableList(mChildIds);
    }

    /**
     * Protected members also have package access, so the mapper in this package can set the list.
     */
    protected void setChildIds(List<JsonQualifiedInfoMagazineGenreItem> val) {
        this.mChildIds = val;
    }

    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
