/*
 * Reads and writes one tags item as a JSON object with seven string keys. parse returns null for a
 * non-object value and otherwise routes each key through parseField. serialize writes each
 * non-null field. The tag name uses the bare key name rather than a tag_ prefix in both parseField
 * and serialize, so the two must change together.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import jp.ixrivo.app.core.content.metadata.ProductInfo.Tags;

public final class ProductInfo$Tags$$JsonObjectMapper extends JsonMapper<Tags> {
  @Override
  public Tags parse(JsonParser jsonParser) throws IOException {
    Tags instance = new Tags();
    // Moves a new parser onto its first token; nested calls already start on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Steps from each key onto its value; values of unknown keys, nested ones included, are
    // skipped after parseField returns.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Tags instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cp_start_time".equals(fieldName)) {
      // Both times are kept exactly as the JSON text, with no date parsing here; a numeric value
      // becomes its digits as a string.
      instance.setCpStartTime(jsonParser.getValueAsString(null));
    } else if ("cp_stop_time".equals(fieldName)) {
      instance.setCpStopTime(jsonParser.getValueAsString(null));
    } else if ("service_code".equals(fieldName)) {
      instance.setServiceCode(jsonParser.getValueAsString(null));
    } else if ("tag_code".equals(fieldName)) {
      instance.setTagCode(jsonParser.getValueAsString(null));
    } else if ("tag_id".equals(fieldName)) {
      instance.setTagId(jsonParser.getValueAsString(null));
    } else if ("tag_info".equals(fieldName)) {
      instance.setTagInfo(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setTagName(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Tags object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getCpStartTime() != null) {
      jsonGenerator.writeStringField("cp_start_time", object.getCpStartTime());
    }
    if (object.getCpStopTime() != null) {
      jsonGenerator.writeStringField("cp_stop_time", object.getCpStopTime());
    }
    if (object.getServiceCode() != null) {
      jsonGenerator.writeStringField("service_code", object.getServiceCode());
    }
    if (object.getTagCode() != null) {
      jsonGenerator.writeStringField("tag_code", object.getTagCode());
    }
    if (object.getTagId() != null) {
      jsonGenerator.writeStringField("tag_id", object.getTagId());
    }
    if (object.getTagInfo() != null) {
      jsonGenerator.writeStringField("tag_info", object.getTagInfo());
    }
    // name is written last, after tag_info, so the output keys for this type are not in
    // alphabetical order.
    if (object.getTagName() != null) {
      jsonGenerator.writeStringField("name", object.getTagName());
    }
    // Closes only the object this call opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
