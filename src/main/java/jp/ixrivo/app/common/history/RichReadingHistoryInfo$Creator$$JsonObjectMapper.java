/*
 * Converts a Creator to and from a flat JSON object with the keys creator_id and creator_name; the
 * history mapper calls it for each element of creator_list. Each value reaches parseField after
 * parse has moved past its name, and skipChildren then discards any nested value under an unknown
 * key. serialize leaves out null fields and writes the braces only when writeStartAndEnd is true.
 */
package jp.ixrivo.app.common.history;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * クリエイター情報のJSONマッパー
 */
public final class RichReadingHistoryInfo$Creator$$JsonObjectMapper extends JsonMapper<RichReadingHistoryInfo.Creator> {
  @Override
  public RichReadingHistoryInfo.Creator parse(JsonParser jsonParser) throws IOException {
    RichReadingHistoryInfo.Creator instance = new RichReadingHistoryInfo.Creator();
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
  public void parseField(RichReadingHistoryInfo.Creator instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("creator_id".equals(fieldName)) {
      // Values that are JSON null, objects or arrays set the field to null through the default
      // argument.
      instance.setCreatorId(jsonParser.getValueAsString(null));
     } else if ("creator_name".equals(fieldName)) {
      instance.setCreatorName(jsonParser.getValueAsString(null));
     }
  }

  @Override
  public void serialize(RichReadingHistoryInfo.Creator object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getCreatorId() != null) {
      jsonGenerator.writeStringField("creator_id", object.getCreatorId());
    }
    if (object.getCreatorName() != null) {
      jsonGenerator.writeStringField("creator_name", object.getCreatorName());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
