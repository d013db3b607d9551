/*
 * Reads and writes the two conditional-request values of JsonLastModifiedInfo as a flat JSON
 * object with Jackson streaming. parse walks the object field by field and hands each value to
 * parseField, which stores it through the instance's setters. serialize writes only the values
 * that are non-null.
 */
package jp.ixrivo.app.core.identity.configuration;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonLastModifiedInfo$$JsonObjectMapper extends JsonMapper<JsonLastModifiedInfo> {
  @Override
  public JsonLastModifiedInfo parse(JsonParser jsonParser) throws IOException {
    JsonLastModifiedInfo instance = new JsonLastModifiedInfo();
    // A fresh parser has no current token yet, so it is advanced once to reach the opening brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as an array or a bare string, is skipped whole and yields
    // null instead of an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested object or array value so the next loop step lands on a field name; for a
      // scalar value this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonLastModifiedInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("If-Modified-Since".equals(fieldName)) {
      instance.setIfModifiedSince(jsonParser.getValueAsString(null));
    } else if ("If-None-Match".equals(fieldName)) {
      instance.setIfNoneMatch(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(JsonLastModifiedInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getIfModifiedSince() != null) {
      jsonGenerator.writeStringField("If-Modified-Since", object.getIfModifiedSince());
    }
    if (object.getIfNoneMatch() != null) {
      jsonGenerator.writeStringField("If-None-Match", object.getIfNoneMatch());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
