/*
 * Reads and writes one recommendation entry as a flat JSON object with the string keys
 * "content_type", "product_id" and "segment_no". parse follows the same key loop as the response
 * mapper, and that mapper calls it once per element of the "recommend_info" array. serialize omits
 * null fields, and writeStartAndEnd decides whether the enclosing braces are written.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RecommendResponse$RecommendInfo$$JsonObjectMapper extends JsonMapper<RecommendResponse.RecommendInfo> {
	@Override
	public RecommendResponse.RecommendInfo parse(JsonParser jsonParser) throws IOException {
		RecommendResponse.RecommendInfo instance = new RecommendResponse.RecommendInfo();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// Returns null for anything other than an object, and the response mapper then stores that
		// null in its list.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Leaves the parser past any nested value, so an unknown key holding an object or
			// array does not derail the loop.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(RecommendResponse.RecommendInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("content_type".equals(fieldName)) {
			// getValueAsString(null) gives null for JSON null or an object value, and gives the
			// text of numbers and booleans, so "segment_no": 3 is stored as "3".
			instance.setContentType(jsonParser.getValueAsString(null));
		} else if ("product_id".equals(fieldName)) {
			instance.setProductId(jsonParser.getValueAsString(null));
		} else if ("segment_no".equals(fieldName)) {
			instance.setSegmentNo(jsonParser.getValueAsString(null));
		}
	}

	@Override
	public void serialize(RecommendResponse.RecommendInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		if (object.getContentType() != null) {
			jsonGenerator.writeStringField("content_type", object.getContentType());
		}
		if (object.getProductId() != null) {
			jsonGenerator.writeStringField("product_id", object.getProductId());
		}
		if (object.getSegmentNo() != null) {
			jsonGenerator.writeStringField("segment_no", object.getSegmentNo());
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
