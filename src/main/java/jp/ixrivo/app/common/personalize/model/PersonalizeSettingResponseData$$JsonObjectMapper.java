/*
 * Converts PersonalizeSettingResponseData to and from JSON with LoganSquare's JsonMapper contract.
 * parse expects an object and recognises only the access_date key, ignoring the rest. serialize
 * writes access_date only when it is set, so a parsed object with no access_date serialises to {}.
 */
package jp.ixrivo.app.common.personalize.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PersonalizeSettingResponseData$$JsonObjectMapper extends JsonMapper<PersonalizeSettingResponseData> {
 
  @Override
  public PersonalizeSettingResponseData parse(JsonParser parser) throws IOException {
    PersonalizeSettingResponseData instance = new PersonalizeSettingResponseData();
    if (parser.getCurrentToken() == null) {
      parser.nextToken();
    }
    // Anything but an object, such as JSON null, makes parse return null instead of an empty
    // instance.
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      parser.skipChildren();
      return null;
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      parseField(instance, fieldName, parser);
      // Skips nested content of keys parseField ignored, so the loop's next token is either
      // another field name or the closing brace.
      parser.skipChildren();
    }
    return instance;
  }
 
  @Override
  public void parseField(PersonalizeSettingResponseData instance, String fieldName, JsonParser parser) throws IOException {
    if("access_date".equals(fieldName)){
      // access_date is kept as the raw string; a JSON null gives null and a number gives its text.
      instance.setAccessDate(parser.getValueAsString(null));
    }
  }
 
  @Override
  public void serialize(PersonalizeSettingResponseData object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      generator.writeStartObject();
    }
    if (object.getAccessDate() != null) {
      generator.writeStringField("access_date", object.getAccessDate());
    }
    if (writeStartAndEnd) {
      generator.writeEndObject();
    }
  }

}
