/*
 * Converts a RecommendResponse to and from JSON through the Jackson streaming parser and
 * generator, using the keys "message", "recommend_info" and "result". parse walks the top-level
 * object key by key and hands each value to parseField, which stores it through the matching
 * setter. The "recommend_info" array is handed element by element to the RecommendInfo mapper held
 * in a static field. serialize writes the same three keys, leaves out any null value, and writes
 * list items through that same mapper.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecommendResponse$$JsonObjectMapper extends JsonMapper<RecommendResponse> {
	/**
	 * Looked up once when this class loads and shared by parse and serialize for every list
	 * element.
	 */
	private static final JsonMapper<RecommendResponse.RecommendInfo> JP_IXRIVO_APP_CORE_CONTENT_METADATA_RECOMMENDRESPONSE_RECOMMENDINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(RecommendResponse.RecommendInfo.class);

	@Override
	public RecommendResponse parse(JsonParser jsonParser) throws IOException {
		RecommendResponse instance = new RecommendResponse();
		// A parser that has not been advanced has no current token yet, so it is moved onto the
		// first one before the object check.
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// Any value that is not an object, such as a JSON null or a string, is skipped and yields
		// null instead of an empty instance.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			// Moves from the key onto its value, which is the token parseField expects to read.
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Skips whatever nested object or array parseField left unread, for example an unknown
			// key holding an object, so the loop resumes at the next key.
			jsonParser.skipChildren();
		}
		return instance;
	}

	@Override
	public void parseField(RecommendResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("message".equals(fieldName)) {
			instance.setMessage(jsonParser.getValueAsString(null));
		} else if ("recommend_info".equals(fieldName)) {
			// A "recommend_info" value that is not an array, such as null or an object, sets the
			// list to null. An element that is not an object is parsed to null and still added, so
			// the list can hold null entries.
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<RecommendResponse.RecommendInfo> temp = new ArrayList<RecommendResponse.RecommendInfo>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					temp.add(JP_IXRIVO_APP_CORE_CONTENT_METADATA_RECOMMENDRESPONSE_RECOMMENDINFO__JSONOBJECTMAPPER.parse(jsonParser));
				}
				instance.setRecommendInfoList(temp);
			} else {
				instance.setRecommendInfoList(null);
			}
		} else if ("result".equals(fieldName)) {
			instance.setResult(jsonParser.getValueAsString(null));
		}
	}

	@Override
	public void serialize(RecommendResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}
		if (object.getMessage() != null) {
			jsonGenerator.writeStringField("message", object.getMessage());
		}
		// A null list omits the key entirely, while null items inside the list are skipped, so a
		// list read as [{...}, "x"] is written back with one element.
		List<RecommendResponse.RecommendInfo> lslist = object.getRecommendInfoList();
		if (lslist != null) {
			jsonGenerator.writeFieldName("recommend_info");
			jsonGenerator.writeStartArray();
			for (RecommendResponse.RecommendInfo lslistItem : lslist) {
				if (lslistItem != null) {
					JP_IXRIVO_APP_CORE_CONTENT_METADATA_RECOMMENDRESPONSE_RECOMMENDINFO__JSONOBJECTMAPPER.serialize(lslistItem, jsonGenerator, true);
				}
			}
			jsonGenerator.writeEndArray();
		}
		if (object.getResult() != null) {
			jsonGenerator.writeStringField("result", object.getResult());
		}
		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
