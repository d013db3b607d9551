/*
 * Converts RecommendRequest to and from JSON with LoganSquare over Jackson's streaming API, using
 * the keys account_id, content_info and type. Entries of content_info are handed to the
 * RecommendContentInfo mapper. Serialization writes only non-null fields, so a request with type R
 * and one entry whose product id is 42 becomes {"content_info":[{"product_id":"42"}],"type":"R"}.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class RecommendRequest$$JsonObjectMapper extends JsonMapper<RecommendRequest> {
  /**
   * Looked up once when the class loads and reused for every element, in both directions.
   */
  private static final JsonMapper<RecommendRequest.RecommendContentInfo> JP_IXRIVO_APP_CORE_CONTENT_METADATA_RECOMMENDREQUEST_RECOMMENDCONTENTINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(RecommendRequest.RecommendContentInfo.class);

  @Override
  public RecommendRequest parse(JsonParser jsonParser) throws IOException {
    RecommendRequest object = new RecommendRequest();
    // The parser is advanced only when it has not been moved yet, so parsing works both from a
    // fresh parser and from one already positioned inside an enclosing structure.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value such as JSON null is skipped and yields null rather than an empty
    // request.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // Skips any nested object or array that parseField did not consume, such as one under an
      // unknown key, so the next token is a field name or END_OBJECT.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(RecommendRequest object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("account_id".equals(fieldName)) {
      object.setAccountId(jsonParser.getValueAsString(null));
    }
    else if ("content_info".equals(fieldName)) {
      // A non-array value such as null sets the list to null. Array elements that are not objects
      // are added as null entries.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<RecommendRequest.RecommendContentInfo> list = new ArrayList<RecommendRequest.RecommendContentInfo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(JP_IXRIVO_APP_CORE_CONTENT_METADATA_RECOMMENDREQUEST_RECOMMENDCONTENTINFO__JSONOBJECTMAPPER.parse(jsonParser));
        }
        object.setContentInfoList(list);
      } else {
        object.setContentInfoList(null);
      }
    }
    else if ("type".equals(fieldName)) {
      object.setType(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(RecommendRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, the fields are written into an object that the caller has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAccountId() != null) {
      jsonGenerator.writeStringField("account_id", object.getAccountId());
    }
    List<RecommendRequest.RecommendContentInfo> lists = object.getContentInfoList();
    if (lists != null) {
      jsonGenerator.writeFieldName("content_info");
      jsonGenerator.writeStartArray();
      for (RecommendRequest.RecommendContentInfo element : lists) {
        // Null elements are left out, so the written array can be shorter than the list.
        if (element != null) {
          JP_IXRIVO_APP_CORE_CONTENT_METADATA_RECOMMENDREQUEST_RECOMMENDCONTENTINFO__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getType() != null) {
      jsonGenerator.writeStringField("type", object.getType());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
