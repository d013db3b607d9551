/*
 * Reads and writes one RecommendContentInfo as a JSON object with the optional string keys
 * content_type, product_id and segment_no. parse walks the tokens the same way as the
 * RecommendRequest mapper. serialize writes the keys in that fixed order and omits null fields, so
 * an entry holding only segment number 3 becomes {"segment_no":"3"}.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RecommendRequest$RecommendContentInfo$$JsonObjectMapper extends JsonMapper<RecommendRequest.RecommendContentInfo> {
  @Override
  public RecommendRequest.RecommendContentInfo parse(JsonParser jsonParser) throws IOException {
    RecommendRequest.RecommendContentInfo object = new RecommendRequest.RecommendContentInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value returns null, and inside content_info that null is added to the list as
    // it is.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Unknown keys are ignored, and skipChildren steps past any object or array under them.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(RecommendRequest.RecommendContentInfo object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("content_type".equals(fieldName)) {
      // getValueAsString(null) turns a number such as 3 into "3" and gives null for JSON null, an
      // object or an array, leaving the field null.
      object.setContentType(jsonParser.getValueAsString(null));
    }
    else if ("product_id".equals(fieldName)) {
      object.setProductId(jsonParser.getValueAsString(null));
    }
    else if ("segment_no".equals(fieldName)) {
      object.setSegmentNo(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(RecommendRequest.RecommendContentInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getContentType() != null) {
      jsonGenerator.writeStringField("content_type", object.getContentType());
    }
    if (object.getProductId() != null) {
      jsonGenerator.writeStringField("product_id", object.getProductId());
    }
    if (object.getSegmentNo() != null) {
      jsonGenerator.writeStringField("segment_no", object.getSegmentNo());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
