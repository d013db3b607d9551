/*
 * Converts PersonalizeSelected to and from a JSON object with the keys "ids" and "sex_type". parse
 * walks the object's keys and passes each one to parseField, which fills the instance and hands
 * every element of the "ids" array to the PersonalizeSelectedGenre mapper. serialize writes only
 * non-null values. PersonalizeSelectedInfo's mapper reuses parseField and serialize(…, false) for
 * these inherited keys.
 */
package jp.ixrivo.app.common.personalize.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PersonalizeSelected$$JsonObjectMapper extends JsonMapper<PersonalizeSelected> {
  private static final JsonMapper<PersonalizeSelectedGenre> JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESELECTEDGENRE__JSONOBJECTMAPPER = LoganSquare.mapperFor(PersonalizeSelectedGenre.class);

  public PersonalizeSelected parse(JsonParser jsonParser) throws IOException {
    PersonalizeSelected instance = new PersonalizeSelected();
    // A fresh parser has no current token, so it is advanced once; nested calls arrive already
    // positioned on the value.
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
      // For an unknown key whose value is an object or array, this skips the whole value, so the
      // next nextToken lands on the following key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(PersonalizeSelected instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("ids".equals(fieldName)) {
      // JSON null or any non-array value sets ids to null, not to an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<PersonalizeSelectedGenre> collection1 = new ArrayList<PersonalizeSelectedGenre>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          PersonalizeSelectedGenre mappedValue1;
          mappedValue1 = JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESELECTEDGENRE__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(mappedValue1);
        }
        instance.setIds(collection1);
      } else {
        instance.setIds(null);
      }
    } else if ("sex_type".equals(fieldName)) {
      instance.setSexType(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(PersonalizeSelected object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) { jsonGenerator.writeStartObject(); }
    List<PersonalizeSelectedGenre> lslocalidsCollection = object.getIds();
    if (lslocalidsCollection != null) {
      jsonGenerator.writeFieldName("ids");
      jsonGenerator.writeStartArray();

      for (PersonalizeSelectedGenre lslocalidsElement : lslocalidsCollection) {
        // Null elements are dropped, so a list parsed from [null, {...}] is written back with one
        // element.
        if (lslocalidsElement != null) {
          JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESELECTEDGENRE__JSONOBJECTMAPPER.serialize(lslocalidsElement, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    if (object.getSexType() != null) {
      jsonGenerator.writeStringField("sex_type", object.getSexType());
    }
    if (writeStartAndEnd) { jsonGenerator.writeEndObject(); }
  }
}
