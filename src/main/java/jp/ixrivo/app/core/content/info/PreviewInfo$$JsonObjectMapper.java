/*
 * Reads and writes PreviewInfo as a JSON object whose only known key is po_last; every other key
 * is ignored and its nested content skipped.
 */
package jp.ixrivo.app.core.content.info;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PreviewInfo$$JsonObjectMapper extends JsonMapper<PreviewInfo> {
	@Override
	public PreviewInfo parse(JsonParser jsonParser) throws IOException {
    PreviewInfo _instance = new PreviewInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object yields null, not a PreviewInfo holding 0.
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
  public void parseField(PreviewInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("po_last".equals(fieldName)) {
      // getValueAsInt converts numeric text too, so "120" becomes 120, while null or non-numeric
      // values give 0.
      instance.mPoLast = jsonParser.getValueAsInt();
    }
  }
  public void serialize(PreviewInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // mPoLast is a primitive int and is always written, as 0 when never set.
    jsonGenerator.writeNumberField("po_last", object.mPoLast);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
