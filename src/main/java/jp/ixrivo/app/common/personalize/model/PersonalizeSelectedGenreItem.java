/*
 * A plain tag code and tag id pair, used both as a child entry and as the base of a genre; either
 * field may be null.
 */
package jp.ixrivo.app.common.personalize.model;

public class PersonalizeSelectedGenreItem implements Cloneable {

    private String mTagCode;
    private String mTagId;

    public PersonalizeSelectedGenreItem() {
    }

    public PersonalizeSelectedGenreItem(String tagCode, String tagId) {
        mTagCode = tagCode;
        mTagId = tagId;
    }

    public String getTagCode() {
        return mTagCode;
    }

    public void setTagCode(final String tagCode) {
        mTagCode = tagCode;
    }

    public String getTagId() {
        return mTagId;
    }

    public void setTagId(final String tagId) {
        mTagId = tagId;
    }

    /**
     * Shallow copy. Both fields are immutable strings, so the copy is independent, and a subclass
     * gets its own runtime type back.
     */
    @Override
    public PersonalizeSelectedGenreItem clone() {

        try {
            return (PersonalizeSelectedGenreItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }
}
