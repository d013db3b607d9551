/*
 * Converts JsonArticle to and from JSON for LoganSquare, covering article_id, name, exp_level,
 * tags, ap1 and ap2. parse reads one object field by field and hands each value to parseField,
 * which routes ap1 and ap2 through PriorityFlagConverter and reads the rest as strings; keys it
 * does not match are ignored. serialize writes the same six keys back, always passing ap1 and ap2
 * to the converter. The content reference and article ranks held by JsonArticle are neither read
 * nor written here.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonArticle$$JsonObjectMapper extends JsonMapper<JsonArticle> {
  protected static final jp.ixrivo.app.core.content.metadata.PriorityFlagConverter PRIORITY_FLAG_CONVERTER = new jp.ixrivo.app.core.content.metadata.PriorityFlagConverter();

  @Override
  public JsonArticle parse(JsonParser jsonParser) throws IOException {
    JsonArticle instance = new JsonArticle();
    // Advances onto the opening brace when the parser has not yet been moved.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value is skipped and gives null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips a nested object or array left unread, which is how values of unmatched keys are
      // passed over.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonArticle instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("ap1".equals(fieldName)) {
      // The converter's result is unboxed to int; when the key is absent the field keeps the
      // MAX_NO default from the constructor.
      instance.setAp1(PRIORITY_FLAG_CONVERTER.parse(jsonParser).intValue());
    } else if ("ap2".equals(fieldName)) {
      instance.setAp2(PRIORITY_FLAG_CONVERTER.parse(jsonParser).intValue());
    } else if ("article_id".equals(fieldName)) {
      // getValueAsString(null) yields the text of a string, number or boolean, and null for JSON
      // null.
      instance.setArticleId(jsonParser.getValueAsString(null));
    } else if ("exp_level".equals(fieldName)) {
      instance.setExpLevel(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("tags".equals(fieldName)) {
      // Example: an array of a, null, b becomes a list of a, null, b, while a non-array value such
      // as JSON null sets tags to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(jsonParser.getValueAsString(null));
        }
        instance.setTags(list);
      } else {
        instance.setTags(null);
      }
    }
  }

  @Override
  public void serialize(JsonArticle object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    PRIORITY_FLAG_CONVERTER.serialize(object.getAp1(), "ap1", true, jsonGenerator);
    PRIORITY_FLAG_CONVERTER.serialize(object.getAp2(), "ap2", true, jsonGenerator);
    if (object.getArticleId() != null) {
      jsonGenerator.writeStringField("article_id", object.getArticleId());
    }
    if (object.getExpLevel() != null) {
      jsonGenerator.writeStringField("exp_level", object.getExpLevel());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    List<String> tags = object.getTags();
    if (tags != null) {
      jsonGenerator.writeFieldName("tags");
      jsonGenerator.writeStartArray();
      for (String tag : tags) {
        // Null tags are dropped on write, so a list of a, null, b comes out as an array of a and
        // b.
        if (tag != null) {
          jsonGenerator.writeString(tag);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
