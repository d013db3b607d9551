/*
 * Reads and writes ValidationInfo as a JSON object with the two string keys cfpq and cfps,
 * ignoring any other key and skipping its nested content. Each value goes through
 * getValueAsString, so a number such as 7 is stored as "7" and a JSON null leaves the field null.
 */
package jp.ixrivo.app.core.content.info;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ValidationInfo$$JsonObjectMapper extends JsonMapper<ValidationInfo> {
	@Override
	public ValidationInfo parse(JsonParser jsonParser) throws IOException {
    ValidationInfo _instance = new ValidationInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object returns null instead of an empty ValidationInfo.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(_instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return _instance;
  }
  public void parseField(ValidationInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cfpq".equals(fieldName)) {
      instance.cfpq = jsonParser.getValueAsString(null);
    } else if ("cfps".equals(fieldName)) {
      instance.cfps = jsonParser.getValueAsString(null);
    }
  }
  public void serialize(ValidationInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out, so an empty instance serializes as {} when writeStartAndEnd is
    // true.
    if (object.cfpq != null) {
      jsonGenerator.writeStringField("cfpq", object.cfpq);
    }
    if (object.cfps != null) {
      jsonGenerator.writeStringField("cfps", object.cfps);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
