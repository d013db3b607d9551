/*
 * Converts PersonalizeSelectedGenre to and from JSON. It handles its own "child_ids" array and
 * delegates the inherited "tag_code" and "tag_id" keys to the PersonalizeSelectedGenreItem mapper.
 * The same item mapper class also handles each child element. A genre is therefore an item object
 * plus a child array, e.g.
 * {"child_ids":[{"tag_code":"c","tag_id":"2"}],"tag_code":"p","tag_id":"1"}.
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

public final class PersonalizeSelectedGenre$$JsonObjectMapper extends JsonMapper<PersonalizeSelectedGenre> {
  /**
   * Applied to the genre instance itself, since a genre is an item; its parseField and
   * serialize(…, false) handle only the inherited tag fields.
   */
  private static final JsonMapper<PersonalizeSelectedGenreItem> parentObjectMapper = LoganSquare.mapperFor(PersonalizeSelectedGenreItem.class);
  /**
   * Used for each element of "child_ids"; it is the same mapper class as parentObjectMapper.
   */
  private static final JsonMapper<PersonalizeSelectedGenreItem> JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESELECTEDGENREITEM__JSONOBJECTMAPPER = LoganSquare.mapperFor(PersonalizeSelectedGenreItem.class);

  public PersonalizeSelectedGenre parse(JsonParser jsonParser) throws IOException {
    PersonalizeSelectedGenre instance = new PersonalizeSelectedGenre();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input returns null, which the calling array loop adds to its list as a null
    // element.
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

  /**
   * Keys other than "child_ids" go to the item mapper, which ignores names it does not know, so
   * unknown keys are dropped.
   */
  public void parseField(PersonalizeSelectedGenre instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("child_ids".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<PersonalizeSelectedGenreItem> collection1 = new ArrayList<PersonalizeSelectedGenreItem>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          PersonalizeSelectedGenreItem mappedValue1;
          mappedValue1 = JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESELECTEDGENREITEM__JSONOBJECTMAPPER.parse(jsonParser);
          collection1.add(mappedValue1);
        }
        instance.setChildIds(collection1);
      } else {
        // JSON null or a non-array value clears the children to null.
        instance.setChildIds(null);
      }
    } else {
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(PersonalizeSelectedGenre object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) { jsonGenerator.writeStartObject(); }
    List<PersonalizeSelectedGenreItem> lslocalidsCollection = object.getChildIds();
    if (lslocalidsCollection != null) {
      jsonGenerator.writeFieldName("child_ids");
      jsonGenerator.writeStartArray();

      for (PersonalizeSelectedGenreItem lslocalidsElement : lslocalidsCollection) {
        if (lslocalidsElement != null) {
          JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESELECTEDGENREITEM__JSONOBJECTMAPPER.serialize(lslocalidsElement, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    // Written after child_ids with writeStartAndEnd false, so the tag fields land inside this
    // genre's object and not in a nested one.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) { jsonGenerator.writeEndObject(); }
  }
}
