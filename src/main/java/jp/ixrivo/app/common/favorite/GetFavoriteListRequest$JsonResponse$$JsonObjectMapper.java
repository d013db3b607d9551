/*
 * Reads and writes the favorite list response: a JSON object with last_update_date, result and a
 * magazine_list array. Each element of that array is handed in turn to the shared Magazine mapper,
 * which in turn uses the Content mapper for its own list. parse positions on the object and loops
 * over its members, parseField assigns the known ones, and serialize writes them back, omitting
 * null strings and a null list.
 */
package jp.ixrivo.app.common.favorite;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GetFavoriteListRequest$JsonResponse$$JsonObjectMapper extends JsonMapper<GetFavoriteListRequest.JsonResponse> {
  /**
   * Looked up from LoganSquare once, when the class loads, and reused for every array element in
   * both parsing and writing.
   */
  private static final JsonMapper<GetFavoriteListRequest.JsonResponse.Magazine> magazineMapper = LoganSquare.mapperFor(GetFavoriteListRequest.JsonResponse.Magazine.class);

  @Override
  public GetFavoriteListRequest.JsonResponse parse(JsonParser jsonParser) throws IOException {
    GetFavoriteListRequest.JsonResponse instance = new GetFavoriteListRequest.JsonResponse();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // After each member, skipChildren jumps past any nested value left unread, such as an unknown
    // object member, which keeps the loop on member names.
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetFavoriteListRequest.JsonResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("last_update_date".equals(fieldName)) {
      instance.lastUpdateDate = jsonParser.getValueAsString(null);
    } else if ("magazine_list".equals(fieldName)) {
      // Only a real array builds a list. A JSON null or any other value leaves magazineList null,
      // and an object value is then skipped by the loop in parse.
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<GetFavoriteListRequest.JsonResponse.Magazine> collection16 = new ArrayList<GetFavoriteListRequest.JsonResponse.Magazine>();
        // The loop advances onto each element before parsing it. An element that is not an object
        // comes back null from the Magazine mapper and is still added, so [{...}, null] yields a
        // two-item list.
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          GetFavoriteListRequest.JsonResponse.Magazine item16 = magazineMapper.parse(jsonParser);
          collection16.add(item16);
        }
        // The parser now sits on END_ARRAY, where the caller's skipChildren does nothing.
        instance.magazineList = collection16;
      } else {
        instance.magazineList = null;
      }
    } else if ("result".equals(fieldName)) {
      instance.result = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GetFavoriteListRequest.JsonResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.lastUpdateDate != null) {
      jsonGenerator.writeStringField("last_update_date", object.lastUpdateDate);
    }
    List<GetFavoriteListRequest.JsonResponse.Magazine> lista = object.magazineList;
    if (lista != null) {
      jsonGenerator.writeFieldName("magazine_list");
      jsonGenerator.writeStartArray();
      for (GetFavoriteListRequest.JsonResponse.Magazine item16 : lista) {
        // Null elements are dropped when writing, so the two-item list above is written back as a
        // one-element array.
        if (item16 != null) {
          // true wraps each element in its own braces inside the array.
          magazineMapper.serialize(item16, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.result != null) {
      jsonGenerator.writeStringField("result", object.result);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
