/*
 * Holds one pickup item for display: id, segment number, main and sub text, type, start time and a
 * column count. It is filled either by the JSON mapper through the setters or from a
 * JsonQualifiedInfoIds item together with a column count. toMapForTop flattens it into a map under
 * the JSON key names and blanks the sub text for product-id items.
 */
package jp.ixrivo.app.core.content.metadata;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class JsonNewPickupResult{

	protected String mId;
	protected String mSegmentNo;
	protected String mTextMain;
	protected String mTextSub;
	/** 関連性タイプ */
	protected String mType;
	/** 開始時刻 */
	protected String mStartTime;

	/** 表示カラム数 */
	protected int mColumnCount;

	/**
	 * インスタンスを作成します。
	 */
	public JsonNewPickupResult(){

	}

	/**
	 * 枠内情報からインスタンスを作成します。
	 *
	 * @param jsonNewPickupResultId 枠内情報
	 * @param columnCount カラム数
	 */
	public JsonNewPickupResult(JsonQualifiedInfoIds jsonNewPickupResultId, int columnCount){
		// Copies the six strings from the given item by reference; the item must not be null, or
		// this line throws NullPointerException.
		this.mId = jsonNewPickupResultId.getId();
		this.mSegmentNo = jsonNewPickupResultId.getSegmentNo();
		this.mTextMain = jsonNewPickupResultId.getTextMain();
		this.mTextSub = jsonNewPickupResultId.getTextSub();
		this.mType = jsonNewPickupResultId.getType();
		this.mStartTime = jsonNewPickupResultId.getStartTime();
		this.mColumnCount = columnCount;
	}


	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getSegmentNo() {
		return mSegmentNo;
	}

	public void setSegmentNo(String segmentNo) {
		this.mSegmentNo = segmentNo;
	}

	public String getTextMain() {
		return mTextMain;
	}

	public void setTextMain(String textMain) {
		this.mTextMain = textMain;
	}

	public String getTextSub() {
		return mTextSub;
	}

	public void setTextSub(String textSub) {
		this.mTextSub = textSub;
	}

	public String getType() {
		return mType;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String getStartTime() {
		return mStartTime;
	}

	public void setStartTime(String startTime) {
		this.mStartTime = startTime;
	}

	public int getColumnCount() {
		return mColumnCount;
	}

	public void setColumnCount(int columnCount) {
		this.mColumnCount = columnCount;
	}

	/**
	 * Mapに変換して渡します。
	 * @return 変換後のMap
	 */
	public Map<String, Object> toMapForTop()
	{
		// The keys match the mapper's JSON names, including the camelCase "columnCount", whose int
		// is boxed to Integer.
		Map<String, Object> newMap = new HashMap<String, Object>();
		newMap.put("id", this.mId);
		newMap.put("segment_no", this.mSegmentNo);
		newMap.put("text_main", this.mTextMain);
		// Example: when mType has the same text as PRODUCT_ID's toString(), "text_sub" maps to ""
		// whatever mTextSub holds; for any other type it maps to mTextSub, which may be null.
		if (TextUtils.equals(this.mType, JsonQualifiedInfoIds.Type.PRODUCT_ID.toString())) {
			newMap.put("text_sub", "");
		} else {
			newMap.put("text_sub", this.mTextSub);
		}
		// HashMap accepts null values, so all seven keys are always present even when their values
		// are null.
		newMap.put("type", this.mType);
		newMap.put("start_time", this.mStartTime);
		newMap.put("columnCount", this.mColumnCount);

		return newMap;
	}

}
