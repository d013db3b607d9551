/*
 * Converts one creator entry between a JSON object and RichOwnedProductInfo.Creator, matching the
 * fields id, name and tag_code. parse walks the object token by token and passes each value to
 * parseField, while serialize writes the non-null fields back.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RichOwnedProductInfo$Creator$$JsonObjectMapper extends JsonMapper<RichOwnedProductInfo.Creator> {
  @Override
  public RichOwnedProductInfo.Creator parse(JsonParser jsonParser) throws IOException {
    RichOwnedProductInfo.Creator instance = new RichOwnedProductInfo.Creator();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input other than an object yields null; inside the outer creators map that null is stored
    // under its key.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips nested objects or arrays under unknown field names, so the loop resumes at the next
      // field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RichOwnedProductInfo.Creator instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Each field goes through its setter. A JSON null or an object value stores null, and numbers
    // are kept as their text.
    if ("id".equals(fieldName)) {
      instance.setCreatorId(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setCreatorName(jsonParser.getValueAsString(null));
    } else if ("tag_code".equals(fieldName)) {
      instance.setCreatorTagCode(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(RichOwnedProductInfo.Creator object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject(); 
    }
    // Null fields are omitted; with writeStartAndEnd false, only the fields are written into an
    // object the caller opened.
    if (object.getCreatorId() != null) {
      jsonGenerator.writeStringField("id", object.getCreatorId());
    }
    if (object.getCreatorName() != null) {
      jsonGenerator.writeStringField("name", object.getCreatorName());
    }
    if (object.getCreatorTagCode() != null) {
      jsonGenerator.writeStringField("tag_code", object.getCreatorTagCode());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
