/*
 * Converts JsonQualifiedInfoMagazineGenre to and from JSON. It handles only "child_ids" itself and
 * hands every other key, and the rest of the output, to the mapper for the superclass
 * JsonQualifiedInfoMagazineGenreItem. parse runs the key loop, parseField picks the branch, and
 * serialize writes child_ids first and then the inherited fields, all inside one object.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;

import java.util.ArrayList;
import java.util.List;

public final class JsonQualifiedInfoMagazineGenre$$JsonObjectMapper extends JsonMapper<JsonQualifiedInfoMagazineGenre> {
  /**
   * Handles the inherited fields. The next mapper is looked up for the same class and is used for
   * each child entry.
   */
  private static final JsonMapper<JsonQualifiedInfoMagazineGenreItem> parentObjectMapper = LoganSquare.mapperFor(JsonQualifiedInfoMagazineGenreItem.class);
  private static final JsonMapper<JsonQualifiedInfoMagazineGenreItem> JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOMAGAZINEGENREITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(JsonQualifiedInfoMagazineGenreItem.class);

  @Override
  public JsonQualifiedInfoMagazineGenre parse(com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
    JsonQualifiedInfoMagazineGenre instance = new JsonQualifiedInfoMagazineGenre();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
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
  public void parseField(JsonQualifiedInfoMagazineGenre instance, String fieldName, com.fasterxml.jackson.core.JsonParser jsonParser) throws java.io.IOException {
    if ("child_ids".equals(fieldName)) {
      // A null or non-array value sets the children to null.
      if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        instance.setChildIds(null);
        return;
      }
      List<JsonQualifiedInfoMagazineGenreItem> list = new ArrayList<JsonQualifiedInfoMagazineGenreItem>();
      while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
        list.add(JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOMAGAZINEGENREITEM__JSONOBJECTMAPPER.parse(jsonParser));
      }
      instance.setChildIds(list);
    } else {
      // Every key other than child_ids is delegated, whether known or not, so the superclass
      // mapper decides what is stored and what is ignored.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(JsonQualifiedInfoMagazineGenre object, com.fasterxml.jackson.core.JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws java.io.IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<JsonQualifiedInfoMagazineGenreItem> list = object.getChildIds();
    if (list != null) {
      jsonGenerator.writeFieldName("child_ids");
      jsonGenerator.writeStartArray();
      for (JsonQualifiedInfoMagazineGenreItem element : list) {
        if(element != null) {
          JP_IXRIVO_APP_CORE_CONTENT_METADATA_JSONQUALIFIEDINFOMAGAZINEGENREITEM__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Passing false stops the superclass mapper from opening an object of its own, so its fields
    // follow child_ids inside the object written here, as in {"child_ids":[...], then the
    // inherited keys}.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
