/*
 * Converts flat JSON objects to and from JsonGroupEntry, using the same parse loop as the group
 * mapper: find the opening brace, then dispatch each key's value to parseField and skip anything
 * left unread. Plain values go straight to the entry's setters, and the media type is read and
 * written through a shared MediaTypeConverter. Because the sort-order values pass through the
 * entry's setters, parsing them also fills the entry's parsed sort-order lists. serialize always
 * writes the three integer fields and the media type, and writes the string fields only when they
 * are not null.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonGroupEntry$$JsonObjectMapper extends JsonMapper<JsonGroupEntry> {

	/**
	 * One converter instance shared by every parse and serialize call.
	 */
	protected static final MediaTypeConverter JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER = new MediaTypeConverter();

	public JsonGroupEntry parse(JsonParser jsonParser) throws IOException {
		JsonGroupEntry instance = new JsonGroupEntry();
		if (jsonParser.getCurrentToken() == null) {
			jsonParser.nextToken();
		}
		if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
			jsonParser.skipChildren();
			return null;
		}
		// The loop stops on this object's closing brace; when it runs for an array element, the
		// caller's next nextToken then moves to the following element or the END_ARRAY.
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String fieldName = jsonParser.getCurrentName();
			jsonParser.nextToken();
			parseField(instance, fieldName, jsonParser);
			jsonParser.skipChildren();
		}
		return instance;
	}

	public void parseField(JsonGroupEntry instance, String fieldName, JsonParser jsonParser) throws IOException {
		if ("count".equals(fieldName)) {
			// count, limit and list_order become 0 when the value cannot be read as a number.
			instance.setCount(jsonParser.getValueAsInt());
		} else if ("id".equals(fieldName)) {
			// A string value is stored as is; a number is stored as its text, so 12 becomes "12",
			// and JSON null gives null.
			instance.setId(jsonParser.getValueAsString(null));
		} else if ("limit".equals(fieldName)) {
			instance.setLimit(jsonParser.getValueAsInt());
		} else if ("list_order".equals(fieldName)) {
			instance.setListOrder(jsonParser.getValueAsInt());
		} else if ("media_type".equals(fieldName)) {
			instance.setMediaType(JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER.parse(jsonParser));
		} else if ("name".equals(fieldName)) {
			instance.setName(jsonParser.getValueAsString(null));
		} else if ("sort_order".equals(fieldName)) {
			// setSortOrder ignores the string when it is null, so a JSON null keeps the
			// constructor's "" while the parsed list becomes empty.
			instance.setSortOrder(jsonParser.getValueAsString(null));
		} else if ("sort_order2".equals(fieldName)) {
			instance.setSortOrder2(jsonParser.getValueAsString(null));
		}
	}

	public void serialize(JsonGroupEntry object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
		if (writeStartAndEnd) {
			jsonGenerator.writeStartObject();
		}

		jsonGenerator.writeNumberField("count", object.getCount());
		if (object.getId() != null) {
			jsonGenerator.writeStringField("id", object.getId());
		}
		jsonGenerator.writeNumberField("limit", object.getLimit());
		jsonGenerator.writeNumberField("list_order", object.getListOrder());
		// The converter is given the key name and the flag true and writes the media type itself.
		JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER.serialize(object.getMediaType(), "media_type", true, jsonGenerator);

		if (object.getName() != null) {
			jsonGenerator.writeStringField("name", object.getName());
		}
		if (object.getSortOrder() != null) {
			jsonGenerator.writeStringField("sort_order", object.getSortOrder());
		}
		if (object.getSortOrder2() != null) {
			jsonGenerator.writeStringField("sort_order2", object.getSortOrder2());
		}

		if (writeStartAndEnd) {
			jsonGenerator.writeEndObject();
		}
	}
}
