/*
 * Holds one tag group: a number, a name and its list of entries, which the JSON mapper fills
 * through the setters. The constructor starts from 0, an empty name and an empty list, so keys
 * missing from the input keep these values.
 */
package jp.ixrivo.app.core.content.metadata;

import java.util.ArrayList;
import java.util.List;

public class JsonGroup {

	/**
	 * Key names, the same strings the mapper reads and writes.
	 */
	public static final String FIELD_TAG_GRP_NO = "tag_grp_no";
	public static final String FIELD_TAG_GRP_NAME = "tag_grp_name";
	public static final String FIELD_TAGS = "tags";

	/** グループ番号 */
	protected int mGrpNo;
	/** グループ名 */
	protected String mGrpName;
	/** タグ */
	protected List<JsonGroupEntry> mTags;

	public JsonGroup(){
		mTags = new ArrayList<JsonGroupEntry>();
		this.setGrpNo(0);
		this.setGrpName("");
		this.getTags().clear();
	}

	public int getGrpNo() {
		return mGrpNo;
	}

	public void setGrpNo(int grpNo) {
		this.mGrpNo = grpNo;
	}

	public String getGrpName() {
		return mGrpName;
	}

	public void setGrpName(String grpName) {
		this.mGrpName = grpName;
	}

	public List<JsonGroupEntry> getTags() {
		return mTags;
	}

	/**
	 * Stores the given list itself, so later changes to it show through getTags; null is accepted.
	 */
	public void setTags(List<JsonGroupEntry> tags) {
		this.mTags = tags;
	}
}
