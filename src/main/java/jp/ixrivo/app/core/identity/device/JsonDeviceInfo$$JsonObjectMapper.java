/*
 * Converts JsonDeviceInfo to and from a flat JSON object of five string fields using Jackson
 * streaming. parse steps through the object and hands each value to parseField, which sets the
 * matching property by name and ignores unknown names. serialize writes each non-null property
 * under the same names, in a fixed order.
 */
package jp.ixrivo.app.core.identity.device;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonDeviceInfo$$JsonObjectMapper extends JsonMapper<JsonDeviceInfo> {
  @Override
  public JsonDeviceInfo parse(JsonParser jsonParser) throws IOException {
    JsonDeviceInfo instance = new JsonDeviceInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input is skipped and returns null rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Moves past a nested object or array value so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonDeviceInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("height_pixels".equals(fieldName)) {
      // getValueAsString gives the text of any scalar, so a number such as 1080 becomes "1080",
      // while a JSON null, object or array gives the default null.
      instance.setHeightPixels(jsonParser.getValueAsString(null));
    } else if ("identifier".equals(fieldName)) {
      instance.setIdentifier(jsonParser.getValueAsString(null));
    } else if ("width_pixels".equals(fieldName)) {
      instance.setWidthPixels(jsonParser.getValueAsString(null));
    } else if ("x_dpi".equals(fieldName)) {
      instance.setXDpi(jsonParser.getValueAsString(null));
    } else if ("y_dpi".equals(fieldName)) {
      instance.setYDpi(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(JsonDeviceInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false, the fields go into an object that the caller has already
    // opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getHeightPixels() != null) {
      jsonGenerator.writeStringField("height_pixels", object.getHeightPixels());
    }
    if (object.getIdentifier() != null) {
      jsonGenerator.writeStringField("identifier", object.getIdentifier());
    }
    if (object.getWidthPixels() != null) {
      jsonGenerator.writeStringField("width_pixels", object.getWidthPixels());
    }
    if (object.getXDpi() != null) {
      jsonGenerator.writeStringField("x_dpi", object.getXDpi());
    }
    if (object.getYDpi() != null) {
      jsonGenerator.writeStringField("y_dpi", object.getYDpi());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
