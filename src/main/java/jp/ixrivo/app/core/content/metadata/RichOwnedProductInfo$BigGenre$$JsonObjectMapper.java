/*
 * Converts one genre entry between a JSON object and RichOwnedProductInfo.BigGenre, matching the
 * fields id, name and tag_code. parse walks the object token by token and passes each value to
 * parseField, while serialize writes the non-null fields back.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class RichOwnedProductInfo$BigGenre$$JsonObjectMapper extends JsonMapper<RichOwnedProductInfo.BigGenre> {
  @Override
  public RichOwnedProductInfo.BigGenre parse(JsonParser jsonParser) throws IOException {
    RichOwnedProductInfo.BigGenre instance = new RichOwnedProductInfo.BigGenre();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input other than an object, such as JSON null or a string, yields null; the outer big_genre
    // parser stores that null under its key.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips nested objects or arrays under unknown field names, so the loop resumes at the next
      // field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RichOwnedProductInfo.BigGenre instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("id".equals(fieldName)) {
      instance.setGenreId(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setGenreName(jsonParser.getValueAsString(null));
    } else if ("tag_code".equals(fieldName)) {
      // The tag code is written straight into mGenreTagCode; setBigGenreTagCode makes the same
      // plain assignment.
      instance.mGenreTagCode = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(RichOwnedProductInfo.BigGenre object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject(); 
    }
    // Null fields are omitted, so parsing the output gives null for them again.
    if (object.getGenreId() != null) {
      jsonGenerator.writeStringField("id", object.getGenreId());
    }
    if (object.getGenreName() != null) {
      jsonGenerator.writeStringField("name", object.getGenreName());
    }
    if (object.getGenreTagCode() != null) {
      jsonGenerator.writeStringField("tag_code", object.getGenreTagCode());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
