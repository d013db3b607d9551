/*
 * Holds one genre item's name, tag code and tag id as nullable strings, which the JSON mapper
 * fills through the setters. isValid reports whether all three are present, and equality compares
 * the fields by reflection.
 */
package jp.ixrivo.app.core.content.metadata;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class JsonQualifiedInfoMagazineGenreItem {

    public static final String FIELD_NAME = "name";
    public static final String FIELD_TAG_CODE = "tag_code";
    public static final String FIELD_TAG_ID = "tag_id";

    protected String mName = null;
    protected String mTagCode = null;
    protected String mTagId = null;

    public JsonQualifiedInfoMagazineGenreItem() {
    }

    /**
     * Copies the three references from src; a null src throws NullPointerException.
     */
    public JsonQualifiedInfoMagazineGenreItem(JsonQualifiedInfoMagazineGenreItem src) {
        this.mName = src.getName();
        this.mTagCode = src.getTagCode();
        this.mTagId   = src.getTagId();
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getTagCode() {
        return mTagCode;
    }

    public void setTagCode(String tagCode) {
        this.mTagCode = tagCode;
    }

    public String getTagId() {
        return mTagId;
    }

    public void setTagId(String tagId) {
        this.mTagId = tagId;
    }

    /**
     * Returns true only when tag id, name and tag code are all non-null; an empty string still
     * counts as present.
     */
    public boolean isValid() {
        if (this.mTagId == null) {
            return false;
        }
        if (this.mName == null) {
            return false;
        }
        if (this.mTagCode == null) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the non-static, non-transient fields via reflection, so adding a field changes
        // both equals and hashCode without further edits.
        return EqualsBuilder.reflectionEquals(this, o);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }
}
