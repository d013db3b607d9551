/*
 * Converts PersonalizeSelectedGenreItem to and from a flat JSON object with the string keys
 * "tag_code" and "tag_id". The genre mapper calls parseField and serialize(…, false) on genre
 * instances to handle these two keys for them.
 */
package jp.ixrivo.app.common.personalize.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PersonalizeSelectedGenreItem$$JsonObjectMapper extends JsonMapper<PersonalizeSelectedGenreItem> {

  public PersonalizeSelectedGenreItem parse(JsonParser jsonParser) throws IOException {
    PersonalizeSelectedGenreItem instance = new PersonalizeSelectedGenreItem();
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
      parseField(instance, fieldName, jsonParser);
      // parseField ignores keys other than the two known ones, and this call then skips their
      // nested content, if any.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(PersonalizeSelectedGenreItem instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("tag_code".equals(fieldName)) {
      // getValueAsString gives the text of any scalar, so the number 5 becomes "5". JSON null,
      // objects and arrays give null.
      instance.setTagCode(jsonParser.getValueAsString(null));
    } else if ("tag_id".equals(fieldName)) {
      instance.setTagId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(PersonalizeSelectedGenreItem object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) { jsonGenerator.writeStartObject(); }
    // Null fields are omitted rather than written as JSON null.
    if (object.getTagCode() != null) {
      jsonGenerator.writeStringField("tag_code", object.getTagCode());
    }
    if (object.getTagId() != null) {
      jsonGenerator.writeStringField("tag_id", object.getTagId());
    }
    if (writeStartAndEnd) { jsonGenerator.writeEndObject(); }
  }
}
