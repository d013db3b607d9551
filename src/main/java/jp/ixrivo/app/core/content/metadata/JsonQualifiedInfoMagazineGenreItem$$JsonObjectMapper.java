/*
 * Converts between JSON objects and JsonQualifiedInfoMagazineGenreItem using Jackson streaming.
 * parse walks the object's fields and passes each one to parseField, which fills the three string
 * properties by key. serialize writes them back under the same keys. Null properties are left out
 * on writing, and parsing leaves absent keys null, so a null property survives a round trip.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonQualifiedInfoMagazineGenreItem$$JsonObjectMapper extends JsonMapper<JsonQualifiedInfoMagazineGenreItem> {

  @Override
  public JsonQualifiedInfoMagazineGenreItem parse(JsonParser jsonParser) throws IOException {
    JsonQualifiedInfoMagazineGenreItem jsonQualifiedInfoMagazineGenreItem = new JsonQualifiedInfoMagazineGenreItem();
    // A fresh parser has no current token yet, so one is read first; when called mid-stream, the
    // parser already sits on the object's START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any other value, such as a JSON null or a bare string, is skipped whole and yields null
    // instead of an item.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(jsonQualifiedInfoMagazineGenreItem, fieldName, jsonParser);
      // Consumes a nested object or array under an unknown key, so the next nextToken lands on the
      // following field name; after a scalar it does nothing.
      jsonParser.skipChildren();
    }
    return jsonQualifiedInfoMagazineGenreItem;
  }

  @Override
  public void parseField(JsonQualifiedInfoMagazineGenreItem jsonQualifiedInfoMagazineGenreItem, String fieldName, JsonParser jsonParser) throws IOException {
    if ("name".equals(fieldName)) {
      // getValueAsString gives the text of strings and numbers, so "tag_id": 12 becomes "12"; JSON
      // null, objects and arrays give null.
      jsonQualifiedInfoMagazineGenreItem.setName(jsonParser.getValueAsString(null));
    } else if ("tag_code".equals(fieldName)) {
      jsonQualifiedInfoMagazineGenreItem.setTagCode(jsonParser.getValueAsString(null));
    } else if ("tag_id".equals(fieldName)) {
      jsonQualifiedInfoMagazineGenreItem.setTagId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(JsonQualifiedInfoMagazineGenreItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (object.getTagCode() != null) {
      jsonGenerator.writeStringField("tag_code", object.getTagCode());
    }
    if (object.getTagId() != null) {
      jsonGenerator.writeStringField("tag_id", object.getTagId());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
