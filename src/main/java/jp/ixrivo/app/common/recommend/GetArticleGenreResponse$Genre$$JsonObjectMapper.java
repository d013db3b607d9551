/*
 * A LoganSquare mapper between GetArticleGenreResponse.Genre and a JSON object with the keys
 * tag_code and tag_id. It is used per element by the response mapper. It follows the same parse
 * loop and null-omitting serialize as the other mappers in this package.
 */
package jp.ixrivo.app.common.recommend;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GetArticleGenreResponse$Genre$$JsonObjectMapper extends JsonMapper<GetArticleGenreResponse.Genre> {
  @Override
  public GetArticleGenreResponse.Genre parse(JsonParser jsonParser) throws IOException {
    GetArticleGenreResponse.Genre instance = new GetArticleGenreResponse.Genre();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Returning null here is how non-object entries in the "genres" array end up as null list
    // elements.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips nested content under unknown keys so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetArticleGenreResponse.Genre instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Both ids are kept as strings. Numeric JSON values are converted to their text form.
    if ("tag_code".equals(fieldName)) {
      instance.setTagCode(jsonParser.getValueAsString(null));
    } else if ("tag_id".equals(fieldName)) {
      instance.setTagId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(GetArticleGenreResponse.Genre object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null tags are omitted, so parsing the output gives back null for them.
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
