/*
 * Converts JSON objects to and from JsonQualifiedInfo, using the same parse loop as the other
 * mappers: find the opening brace, then for each key step onto its value, dispatch it to
 * parseField and skip anything left unread. Every key except "ids" is a string stored through a
 * setter; several of those setters are protected and can be called here only because the mapper is
 * in the same package. The "ids" array is handed element by element to the JsonQualifiedInfoIds
 * mapper when reading and when writing. serialize writes "ids" first, then the string keys in
 * alphabetical order, and leaves out every null value.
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

public final class JsonQualifiedInfo$$JsonObjectMapper extends JsonMapper<JsonQualifiedInfo> {

	/**
	 * Mapper for the ids elements, looked up once and shared by parse and serialize.
	 */
	private static final JsonMapper<JsonQualifiedInfoIds> JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOIDS__JSONOBJECTMAPPER = LoganSquare.mapperFor(JsonQualifiedInfoIds.class);

	public JsonQualifiedInfo parse(JsonParser jsonParser) throws IOException {
		// The constructor sets every field to null, so keys missing from the input stay null.
		JsonQualifiedInfo instance = new JsonQualifiedInfo();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			// A non-object value, such as JSON null, gives null instead of an instance.
			jsonParser.skipChildren();
			return null;
		}
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			// Jumps over an object or array value that parseField did not read, so the next
			// nextToken lands on a field name.
			jsonParser.skipChildren();
		}
		return instance;
	}

	public void parseField(JsonQualifiedInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("ids".equals(fieldName)) {
			// Any non-array value, JSON null included, sets ids to null.
			if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
				ArrayList<JsonQualifiedInfoIds> tempList = new ArrayList<JsonQualifiedInfoIds>();
				while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
					// Each element is parsed by the ids mapper starting from its current token,
					// and the result is added even when it is null.
					tempList.add(JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOIDS__JSONOBJECTMAPPER.parse(jsonParser));
				}
				// An empty array gives an empty list, so "ids": [] and a missing "ids" key come
				// back as an empty list and null.
				instance.setIds(tempList);
			} else {
				instance.setIds(null);
			}
		} else if ("list_id".equals(fieldName)) {
			// String keys take their text; a number is stored as its text, for example 5 becomes
			// "5", and JSON null or a container gives null.
			instance.setListId(jsonParser.getValueAsString(null));
		} else if ("more_name".equals(fieldName)) {
			instance.setMoreName(jsonParser.getValueAsString(null));
		} else if ("more_target".equals(fieldName)) {
			instance.setMoreTarget(jsonParser.getValueAsString(null));
		} else if ("name".equals(fieldName)) {
			instance.setName(jsonParser.getValueAsString(null));
		} else if ("name_alt".equals(fieldName)) {
			instance.setNameAlt(jsonParser.getValueAsString(null));
		} else if ("rank_code".equals(fieldName)) {
			instance.setRankCode(jsonParser.getValueAsString(null));
		} else if ("tab_id".equals(fieldName)) {
			instance.setTabId(jsonParser.getValueAsString(null));
		} else if ("tag_code".equals(fieldName)) {
			instance.setTagCode(jsonParser.getValueAsString(null));
		} else if ("tag_id".equals(fieldName)) {
			instance.setTagId(jsonParser.getValueAsString(null));
		}
	}

	public void serialize(JsonQualifiedInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		List<JsonQualifiedInfoIds> lista = object.getIds();
		// A null list omits the key, while an empty list writes "ids": [].
		if (lista != null) {
			jsonGenerator.writeFieldName("ids");
			jsonGenerator.writeStartArray();

			for (JsonQualifiedInfoIds jsonQualifiedInfoIds : lista) {
				// Null elements are dropped, so the written array can be shorter than the list.
				if (jsonQualifiedInfoIds != null) {
					JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOIDS__JSONOBJECTMAPPER.serialize(jsonQualifiedInfoIds, jsonGenerator, true);
				}
			}

			jsonGenerator.writeEndArray();
		}

		// Each string key is written only when not null, so a value read from JSON null comes back
		// as a missing key rather than null.
		if (object.getListId() != null) {
			jsonGenerator.writeStringField("list_id", object.getListId());
		}
		if (object.getMoreName() != null) {
			jsonGenerator.writeStringField("more_name", object.getMoreName());
		}
		if (object.getMoreTarget() != null) {
			jsonGenerator.writeStringField("more_target", object.getMoreTarget());
		}
		if (object.getName() != null) {
			jsonGenerator.writeStringField("name", object.getName());
		}
		if (object.getNameAlt() != null) {
			jsonGenerator.writeStringField("name_alt", object.getNameAlt());
		}
		if (object.getRankCode() != null) {
			jsonGenerator.writeStringField("rank_code", object.getRankCode());
		}
		if (object.getTabId() != null) {
			jsonGenerator.writeStringField("tab_id", object.getTabId());
		}
		if (object.getTagCode() != null) {
			jsonGenerator.writeStringField("tag_code", object.getTagCode());
		}
		if (object.getTagId() != null) {
			jsonGenerator.writeStringField("tag_id", object.getTagId());
		}

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
