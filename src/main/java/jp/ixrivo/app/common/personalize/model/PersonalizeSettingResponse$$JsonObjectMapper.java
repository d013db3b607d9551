/*
 * Converts PersonalizeSettingResponse to and from JSON with LoganSquare's JsonMapper contract on
 * Jackson streaming types. parse reads one JSON object and hands each key to parseField, which
 * delegates data to the shared PersonalizeSettingResponseData mapper and reads result as text.
 * serialize writes only the non-null fields.
 */
package jp.ixrivo.app.common.personalize.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PersonalizeSettingResponse$$JsonObjectMapper extends JsonMapper<PersonalizeSettingResponse> {

  private static final JsonMapper<PersonalizeSettingResponseData> JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESETTINGRESPONSEDATA__JSONOBJECTMAPPER = LoganSquare.mapperFor(PersonalizeSettingResponseData.class);
 
  @Override
  public PersonalizeSettingResponse parse(JsonParser parser) throws IOException {
    PersonalizeSettingResponse instance = new PersonalizeSettingResponse();
    if (parser.getCurrentToken() == null) {
      parser.nextToken();
    }
    // A non-object value such as JSON null is skipped and parse returns null, so callers must
    // check the result before reading data or result.
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      parser.skipChildren();
      return null;
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      parseField(instance, fieldName, parser);
      // Steps past any array or object an unrecognised key left behind, keeping the loop aligned
      // on the next field name.
      parser.skipChildren();
    }
    return instance;
  }
 
  @Override
  public void parseField(PersonalizeSettingResponse instance, String fieldName, JsonParser parser) throws IOException {
    if("data".equals(fieldName)){
      // The nested mapper returns null when data is not an object, and setData then stores null.
      instance.setData(JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESETTINGRESPONSEDATA__JSONOBJECTMAPPER.parse(parser));
    } else if("result".equals(fieldName)){
      // A numeric result such as 0 comes back as its text "0" rather than as "00000", so
      // comparisons against ResultCode codes expect the server to send a string.
      instance.setResult(parser.getValueAsString(null));
    }
  }
 
  @Override
  public void serialize(PersonalizeSettingResponse object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
    // When false, the caller has already opened the object and only the fields are emitted.
    if (writeStartAndEnd) {
      generator.writeStartObject();
    }

    if (object.getData() != null) {
      generator.writeFieldName("data");
      JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESETTINGRESPONSEDATA__JSONOBJECTMAPPER.serialize(object.getData(), generator, true);
    }

    if (object.getResult() != null) {
      generator.writeStringField("result", object.getResult());
    }
    if (writeStartAndEnd) {
      generator.writeEndObject();
    }
  }

}
