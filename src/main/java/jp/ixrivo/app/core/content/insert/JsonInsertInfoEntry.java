/*
 * Holds one target media condition as three strings; each starts as "" and can be set, read or
 * copied from another entry.
 */
package jp.ixrivo.app.core.content.insert;

public class JsonInsertInfoEntry {

    public static final String FIELD_TARGET_TYPE = "target_type";
    public static final String FIELD_TAG_TYPE = "tag_type";
    public static final String FIELD_TAG_ID = "tag_id";

    /**
     * Because the defaults are "", keys missing from parsed JSON stay empty strings and are
     * written back out as "".
     */
    protected String mTargetType = "";
    protected String mTagType = "";
    protected String mTagID = "";


	public JsonInsertInfoEntry() {
	} /* JsonInsertInfoEntry() */

	/**
	 * Strings are immutable, so the copy is independent of _rSrc; _rSrc must not be null.
	 */
	public JsonInsertInfoEntry( final JsonInsertInfoEntry _rSrc ) {
		mTargetType = _rSrc.getTargetType();
        mTagType = _rSrc.getTagType();
        mTagID = _rSrc.getTagID();
	} /* JsonInsertInfoEntry() */

	public String getTargetType() {
		return mTargetType;
	} /* getTargetType() */

	public void setTargetType( final String _targetType ) {
		this.mTargetType = _targetType;
	} /* setTargetType() */

	public String getTagType() {
		return mTagType;
	} /* getTagType() */

	public void setTagType( final String _tagType ) {
		this.mTagType = _tagType;
	} /* setTagType() */

	public String getTagID() {
		return mTagID;
	} /* getTagID() */

	public void setTagID( final String _tagID ) {
		this.mTagID = _tagID;
	} /* setTagID() */

} /* class JsonInsertInfoEntry */
