/*
 * Converts PersonalizeSelectedInfo to and from JSON. It handles "personalized_date" itself and
 * passes every other key, plus the writing of "ids" and "sex_type", to the PersonalizeSelected
 * mapper. The output puts personalized_date first and then the inherited keys, all inside one
 * object.
 */
package jp.ixrivo.app.common.personalize.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PersonalizeSelectedInfo$$JsonObjectMapper extends JsonMapper<PersonalizeSelectedInfo> {
  private static final JsonMapper<PersonalizeSelected> parentObjectMapper = LoganSquare.mapperFor(PersonalizeSelected.class);

  public PersonalizeSelectedInfo parse(JsonParser jsonParser) throws IOException {
    // The no-argument constructor stamps the current time as the personalize date. Input without a
    // "personalized_date" key therefore keeps the time of parsing, while an explicit JSON null
    // overwrites it with null.
    PersonalizeSelectedInfo instance = new PersonalizeSelectedInfo();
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
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(PersonalizeSelectedInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("personalized_date".equals(fieldName)) {
      instance.setPersonalizeDate(jsonParser.getValueAsString(null));
    } else {
      // Unknown keys are passed on as well and are ignored there.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(PersonalizeSelectedInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) { jsonGenerator.writeStartObject(); }
    if (object.getPersonalizeDate() != null) {
      jsonGenerator.writeStringField("personalized_date", object.getPersonalizeDate());
    }
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) { jsonGenerator.writeEndObject(); }
  }
}
