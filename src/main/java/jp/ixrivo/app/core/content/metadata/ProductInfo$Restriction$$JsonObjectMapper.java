/*
 * Reads and writes one restrictions item as a JSON object with the string keys rc_type, safe_level
 * and service_code. parse yields null for a non-object value and otherwise sets each known key
 * through parseField. serialize writes each non-null field back under the same key.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import jp.ixrivo.app.core.content.metadata.ProductInfo.Restriction;

public final class ProductInfo$Restriction$$JsonObjectMapper extends JsonMapper<Restriction> {
  @Override
  public Restriction parse(JsonParser jsonParser) throws IOException {
    Restriction instance = new Restriction();
    // Moves a new parser onto its first token; nested calls already start on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Restriction instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("rc_type".equals(fieldName)) {
      instance.setRcType(jsonParser.getValueAsString(null));
    } else if ("safe_level".equals(fieldName)) {
      // The level is kept as text, so a numeric 3 is stored as "3"; a JSON null leaves it null.
      instance.setSafeLevel(jsonParser.getValueAsString(null));
    } else if ("service_code".equals(fieldName)) {
      instance.setServiceCode(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Restriction object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Null fields are left out, so a Restriction holding only a service code is written as an
    // object with one key.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getRcType() != null) {
      jsonGenerator.writeStringField("rc_type", object.getRcType());
    }
    if (object.getSafeLevel() != null) {
      jsonGenerator.writeStringField("safe_level", object.getSafeLevel());
    }
    if (object.getServiceCode() != null) {
      jsonGenerator.writeStringField("service_code", object.getServiceCode());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
