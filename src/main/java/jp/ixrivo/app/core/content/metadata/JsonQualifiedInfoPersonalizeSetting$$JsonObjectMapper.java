/*
 * Converts JSON objects into JsonQualifiedInfoPersonalizeSetting and back using Jackson streaming.
 * parse loops over the object's fields, and parseField reads "name" as a string and "ids" as an
 * array, handing each element to the shared JsonQualifiedInfoMagazineGenre mapper. serialize
 * writes the list and the name back under the same keys. The setters it calls are protected and
 * reachable here because both classes share a package.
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

public final class JsonQualifiedInfoPersonalizeSetting$$JsonObjectMapper extends JsonMapper<JsonQualifiedInfoPersonalizeSetting> {
  /**
   * Looked up once from LoganSquare and reused for every element, both when parsing and when
   * serializing.
   */
  private static final JsonMapper<JsonQualifiedInfoMagazineGenre> JSON_QUALIFIED_INFO_MAGAZINE_GENRE__JSONOBJECTMAPPER = LoganSquare.mapperFor(JsonQualifiedInfoMagazineGenre.class);

  @Override
  public JsonQualifiedInfoPersonalizeSetting parse(JsonParser jsonParser) throws IOException {
    JsonQualifiedInfoPersonalizeSetting jsonQualifiedInfoPersonalizeSetting = new JsonQualifiedInfoPersonalizeSetting();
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
      parseField(jsonQualifiedInfoPersonalizeSetting, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return jsonQualifiedInfoPersonalizeSetting;
  }

  @Override
  public void parseField(JsonQualifiedInfoPersonalizeSetting jsonQualifiedInfoPersonalizeSetting, String fieldName, JsonParser jsonParser) throws IOException {
    if ("ids".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<JsonQualifiedInfoMagazineGenre> collection1 = new ArrayList<JsonQualifiedInfoMagazineGenre>();
        // Each nextToken moves onto an element's first token, and the element mapper consumes it
        // up to its own END_OBJECT, so the next call sees either the next element or END_ARRAY.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          JsonQualifiedInfoMagazineGenre trackedValue;
          trackedValue = JSON_QUALIFIED_INFO_MAGAZINE_GENRE__JSONOBJECTMAPPER.parse(jsonParser);
          // Elements that are not objects parse to null and are still added; for example, [{...},
          // 5] yields a two-entry list whose second entry is null.
          collection1.add(trackedValue);
        }
        jsonQualifiedInfoPersonalizeSetting.setIds(collection1);
      } else {
        // A JSON null or any other non-array value under "ids" sets the list to null, not to an
        // empty list.
        jsonQualifiedInfoPersonalizeSetting.setIds(null);
      }
    } else if ("name".equals(fieldName)) {
      jsonQualifiedInfoPersonalizeSetting.setName(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(JsonQualifiedInfoPersonalizeSetting object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<JsonQualifiedInfoMagazineGenre> lista = object.getIds();
    // A null list omits the key entirely, while an empty list writes "ids": [].
    if (lista != null) {
      jsonGenerator.writeFieldName("ids");
      jsonGenerator.writeStartArray();

      for (JsonQualifiedInfoMagazineGenre element : lista) {
        // Null entries are dropped, so the two-entry list above writes back as a one-element
        // array.
        if (element != null) {
          JSON_QUALIFIED_INFO_MAGAZINE_GENRE__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
