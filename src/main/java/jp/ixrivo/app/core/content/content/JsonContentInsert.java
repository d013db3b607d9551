/*
 * Holds the product, content, version, type and insert-frame values of a content insert, read and
 * written as JSON by its mapper except for the content ID. String fields start as empty strings
 * and the list as an empty list, but the setters accept null.
 */
package jp.ixrivo.app.core.content.content;

import java.util.ArrayList;
import java.util.List;

public class JsonContentInsert {
	/**
	 * Key names matching those the JSON mapper uses.
	 */
	public static final String FIELD_PRODUCT_ID = "product_id";
	public static final String FIELD_CONTENT_VERSION = "content_version";
	public static final String FIELD_CONTENT_TYPE = "content_type";
	public static final String FIELD_EPUB_TYPE = "epub_type";
	public static final String FIELD_INSERT_FRAME_IDS = "insertframe_ids";

	protected String mProductID = "";
	protected String mContentID = "";
	protected String mVersion = "";
	protected String mContentType = "";
	protected String mEpubType = "";

    protected List<String> mInsertFrameIDs = new ArrayList<String>();

    public JsonContentInsert() {

    }

    public JsonContentInsert(JsonContentInsert src) {
        mContentID   = src.getContentID();
        mProductID   = src.getProductID();
        mVersion     = src.getVersion();
        mContentType = src.getContentType();
        mEpubType    = src.getEpubType();

        // The list is not copied: both objects then hold the same list, so edits through either
        // show in both.
        mInsertFrameIDs = src.getInsertFrameIDs();
    }

    public String getProductID() {
		return mProductID;
	}

	public void setProductID(String id) {
		mProductID = id;
	}

	public String getContentID() {
		return mContentID;
	}

	public void setContentID(String id) {
		mContentID = id;
	}

	public String getVersion() {
		return mVersion;
	}

	public void setVersion(String version) {
		mVersion = version;
	}

	public String getContentType() {
		return mContentType;
	}

	public void setContentType(String type) {
		mContentType = type;
	}

	public String getEpubType() {
        return mEpubType;
    }

	public void setEpubType(String type) {
		mEpubType = type;
	}

    public List<String> getInsertFrameIDs() {
        return mInsertFrameIDs;
    }

    public void setInsertFrameIDs(List<String> ids) {
        mInsertFrameIDs = ids;
    }
}
