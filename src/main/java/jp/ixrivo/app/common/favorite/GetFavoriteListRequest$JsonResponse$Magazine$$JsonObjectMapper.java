/*
 * Reads and writes one magazine entry: a magazine_id string plus a contents_id_list array whose
 * elements are objects handled by the Content mapper. parse loops over the members, and parseField
 * builds the list one element at a time. serialize writes the list as an array of braced objects,
 * followed by the id. The response mapper uses this mapper once for each element of its
 * magazine_list.
 */
package jp.ixrivo.app.common.favorite;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GetFavoriteListRequest$JsonResponse$Magazine$$JsonObjectMapper extends JsonMapper<GetFavoriteListRequest.JsonResponse.Magazine> {
  /**
   * Fetched once at class load and shared by every Magazine parse and serialize call.
   */
  private static final JsonMapper<GetFavoriteListRequest.JsonResponse.Content> contentMapper = LoganSquare.mapperFor(GetFavoriteListRequest.JsonResponse.Content.class);

  @Override
  public GetFavoriteListRequest.JsonResponse.Magazine parse(JsonParser jsonParser) throws IOException {
    GetFavoriteListRequest.JsonResponse.Magazine instance = new GetFavoriteListRequest.JsonResponse.Magazine();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object element, for example a null inside magazine_list, makes this return null, which
    // the response mapper still stores in its list.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetFavoriteListRequest.JsonResponse.Magazine instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("contents_id_list".equals(fieldName)) {
      // A missing member leaves contentsIdList null. A value that is not an array, such as null,
      // also sets it to null, and an object value is then skipped by parse.
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<GetFavoriteListRequest.JsonResponse.Content> collection12 = new ArrayList<GetFavoriteListRequest.JsonResponse.Content>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          // Each element is parsed with the parser on its first token. Nulls from non-object
          // elements are kept, so [] yields an empty list and [null] yields a list holding one
          // null.
          GetFavoriteListRequest.JsonResponse.Content item12 = contentMapper.parse(jsonParser);
          collection12.add(item12);
        }
        instance.contentsIdList = collection12;
      } else {
        instance.contentsIdList = null;
      }
    } else if ("magazine_id".equals(fieldName)) {
      instance.magazineId = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(GetFavoriteListRequest.JsonResponse.Magazine object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<GetFavoriteListRequest.JsonResponse.Content> lista = object.contentsIdList;
    if (lista != null) {
      jsonGenerator.writeFieldName("contents_id_list");
      jsonGenerator.writeStartArray();
      for (GetFavoriteListRequest.JsonResponse.Content item12 : lista) {
        // Null entries are left out, so a list holding only null is written as an empty array.
        if (item12 != null) {
          contentMapper.serialize(item12, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // The id follows the list, matching the member order used throughout this mapper.
    if (object.magazineId != null) {
      jsonGenerator.writeStringField("magazine_id", object.magazineId);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
