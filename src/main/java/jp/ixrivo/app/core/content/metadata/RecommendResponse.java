/*
 * Holds a recommendation response: a result string, a message, and a list of RecommendInfo
 * entries, each naming a product, a content type and a segment number. The @JsonObject and
 * @JsonField annotations bind these fields to JSON keys, and the mapper classes read and write
 * them through the getters and setters. toString prints every field, and prints the list through
 * each element's own toString.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

@JsonObject
public class RecommendResponse {

	@JsonField(name = "message")
	private String mMessage;

	@JsonField(name = "recommend_info")
	private List<RecommendInfo> mRecommendInfoList;

	@JsonField(name = "result")
	public String mResult;

	public String getResult() {
		return mResult;
	}

	public void setResult(final String result) {
		mResult = result;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	/**
	 * The list accessors are package-private, so only code in this package, such as the mapper,
	 * can read or replace the list. The setter keeps the reference it is given rather than a copy.
	 */
	List<RecommendInfo> getRecommendInfoList() {
		return mRecommendInfoList;
	}

	void setRecommendInfoList(List<RecommendInfo> recommendInfoList) {
		mRecommendInfoList = recommendInfoList;
	}

	@Override
	public String toString() {
		return "RecommendResponse{" +
				"mResult='" + mResult + '\'' +
				", mMessage='" + mMessage + '\'' +
				", mRecommendInfoList=" + mRecommendInfoList +
				'}';
	}

	/**
	 * Static and package-private, so an entry is built on its own without an enclosing response.
	 * Its fields are public as well as exposed through the accessors.
	 */
	@JsonObject
    static class RecommendInfo {

		@JsonField(name = "product_id")
		public String mProductId;

		@JsonField(name = "content_type")
		public String mContentType;

		@JsonField(name = "segment_no")
		public String mSegmentNo;

		public String getProductId() {
			return mProductId;
		}

		public void setProductId(String productId) {
			mProductId = productId;
		}

		public String getContentType() {
			return mContentType;
		}

		public void setContentType(String contentType) {
			mContentType = contentType;
		}

		public String getSegmentNo() {
			return mSegmentNo;
		}

		public void setSegmentNo(String segmentNo) {
			mSegmentNo = segmentNo;
		}

		@Override
		public String toString() {
			return "RecommendInfo{" +
					"mProductId='" + mProductId + '\'' +
					", mContentType='" + mContentType + '\'' +
					", mSegmentNo='" + mSegmentNo + '\'' +
					'}';
		}

	}
}
