/*
 * Reads and writes JsonInsertInfoEntry objects as JSON objects with the keys tag_id, tag_type and
 * target_type. parse needs the current or next token to be an object start, and it passes each key
 * and value to parseField. It skips the values of unknown keys, and serialize writes each non-null
 * property.
 */
package jp.ixrivo.app.core.content.insert;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class JsonInsertInfoEntry$$JsonObjectMapper extends JsonMapper<JsonInsertInfoEntry> {


  @Override
  public JsonInsertInfoEntry parse(JsonParser jsonParser) throws IOException {
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A JSON null element inside target_media ends up here and yields null for that slot of the
    // list.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }

    JsonInsertInfoEntry object = new JsonInsertInfoEntry();

    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      jsonParser.skipChildren();
    }

    return object;
  }


  @Override
  public void parseField(JsonInsertInfoEntry object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("tag_id".equals(fieldName)) {

      // Scalars become their text, so "tag_id":12 is stored as "12", and JSON null stores null.
      object.setTagID(jsonParser.getValueAsString(null));
    
    } else if ("tag_type".equals(fieldName)) {

      object.setTagType(jsonParser.getValueAsString(null));
    
    } else if ("target_type".equals(fieldName)) {

      object.setTargetType(jsonParser.getValueAsString(null));
    
    }
  }


  /**
   * The base mapper calls this with writeStartAndEnd true for each target_media element, so each
   * entry's fields sit inside their own braces.
   */
  @Override
  public void serialize(JsonInsertInfoEntry object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    if (object.getTagID() != null) {
      jsonGenerator.writeStringField("tag_id", object.getTagID());
    }

    if (object.getTagType() != null) {
      jsonGenerator.writeStringField("tag_type", object.getTagType());
    }

    if (object.getTargetType() != null) {
      jsonGenerator.writeStringField("target_type", object.getTargetType());
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
