/*
 * Converts JSON objects to and from JsonGroup with the LoganSquare JsonMapper contract over a
 * Jackson streaming parser and generator. parse moves to the opening brace, then for each key
 * steps onto its value, lets parseField read it, and skips any nested content left unread, so
 * unknown keys are passed over. The "tags" array is handed element by element to the
 * JsonGroupEntry mapper when reading and when writing. serialize can omit the outer braces so its
 * fields can be written into an object opened by the caller.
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

public final class JsonGroup$$JsonObjectMapper extends JsonMapper<JsonGroup> {

	/**
	 * Entry mapper looked up once when the class loads and shared by parse and serialize.
	 */
	private static final JsonMapper<JsonGroupEntry> JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONGROUPENTRY__JSONOBJECTMAPPER = LoganSquare.mapperFor(JsonGroupEntry.class);

	public JsonGroup parse(JsonParser jsonParser) throws IOException {
		JsonGroup instance = new JsonGroup();
		// A null current token means the parser has not been advanced yet, so one step moves it
		// onto the first token.
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		// Any value other than an object, such as a JSON null, yields null instead of a group;
		// skipChildren consumes it if it is an array.
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// For an object or array that parseField did not read, this jumps to its closing token
			// so the next nextToken lands on a field name; for scalars and arrays already read it
			// does nothing.
			jsonParser.skipChildren();
		}
		return instance;
	}

	public void parseField(JsonGroup instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("tag_grp_name".equals(fieldName)) {
			instance.setGrpName(jsonParser.getValueAsString(null));
		} else if ("tag_grp_no".equals(fieldName)) {
			// A value that cannot be read as a number gives 0.
			instance.setGrpNo(jsonParser.getValueAsInt());
		} else if ("tags".equals(fieldName)) {
			// Any non-array value, JSON null included, replaces the constructor's empty list with
			// null.
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<JsonGroupEntry> tempList = new ArrayList<JsonGroupEntry>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					// An element that is not an object is added as a null entry, because the entry
					// mapper returns null for it.
					tempList.add(JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONGROUPENTRY__JSONOBJECTMAPPER.parse(jsonParser));
				}
				instance.setTags(tempList);
			} else {
				instance.setTags(null);
			}
		}
	}

	public void serialize(JsonGroup object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		if (object.getGrpName() != null) {
			jsonGenerator.writeStringField("tag_grp_name", object.getGrpName());
		}
		jsonGenerator.writeNumberField("tag_grp_no", object.getGrpNo());
		List<JsonGroupEntry> lista = object.getTags();
		// A null list omits the "tags" key entirely, while an empty list writes "tags": [].
		if (lista != null) {
			jsonGenerator.writeFieldName("tags");
			jsonGenerator.writeStartArray();

			for (JsonGroupEntry jsonGroupEntry : lista) {
				// Null entries are dropped, so a list that was read with null elements is written
				// back shorter.
				if (jsonGroupEntry != null) {
					JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONGROUPENTRY__JSONOBJECTMAPPER.serialize(jsonGroupEntry, jsonGenerator, true);
				}
			}

			jsonGenerator.writeEndArray();
		}

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
