/*
 * Converts PersonalizeSettingRequestPrivate objects to and from JSON using LoganSquare's
 * JsonMapper contract over a Jackson streaming parser and generator. parse walks one JSON object
 * and passes each key to parseField. parseField sends account_id through FieldToHashConverter,
 * private through the PersonalizeSelectedInfo mapper, and reads private_method as plain text.
 * serialize writes the same three keys back, and both static mapper constants are shared by every
 * call.
 */
package jp.ixrivo.app.common.personalize.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class PersonalizeSettingRequestPrivate$$JsonObjectMapper extends JsonMapper<PersonalizeSettingRequestPrivate> {

  protected static final FieldToHashConverter JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_FIELDTOHASHCONVERTER = new FieldToHashConverter();

  private static final JsonMapper<PersonalizeSelectedInfo> JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESELECTEDINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(PersonalizeSelectedInfo.class);
 
  @Override
  public PersonalizeSettingRequestPrivate parse(JsonParser parser) throws IOException {
    PersonalizeSettingRequestPrivate instance = new PersonalizeSettingRequestPrivate();
    if (parser.getCurrentToken() == null) {
      parser.nextToken();
    }
    // Any other value, such as a JSON null or an array, is skipped whole and yields null rather
    // than an empty instance.
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      parser.skipChildren();
      return null;
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      parseField(instance, fieldName, parser);
      // Steps over any nested object or array the field left unread, so an unknown key like
      // "extra":{"a":1} ends at its closing brace and the next nextToken lands on the following
      // key.
      parser.skipChildren();
    }
    return instance;
  }
 
  @Override
  public void parseField(PersonalizeSettingRequestPrivate instance, String fieldName, JsonParser parser) throws IOException {
    if("account_id".equals(fieldName)){
      instance.setAccountId(JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_FIELDTOHASHCONVERTER.parse(parser));
    } else if("private".equals(fieldName)){
      instance.setPrivate(JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESELECTEDINFO__JSONOBJECTMAPPER.parse(parser));
    } else if("private_method".equals(fieldName)){
      // A JSON null here gives null, which replaces the constructor default, and serialize then
      // leaves private_method out.
      instance.setPrivateMethod(parser.getValueAsString(null));
    }
  }
 
  @Override
  public void serialize(PersonalizeSettingRequestPrivate object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
    // When false, the caller has already opened the enclosing object and only the fields are
    // written into it.
    if (writeStartAndEnd) {
      generator.writeStartObject();
    }
    // Handed to the converter unconditionally, while the other two fields are written only when
    // non-null.
    JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_FIELDTOHASHCONVERTER.serialize(object.getAccountId(), "account_id", true, generator);

    if (object.getPrivate() != null) {
      generator.writeFieldName("private");
      JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESELECTEDINFO__JSONOBJECTMAPPER.serialize(object.getPrivate(), generator, true);
    }

    if (object.getPrivateMethod() != null) {
      generator.writeStringField("private_method", object.getPrivateMethod());
    }
    if (writeStartAndEnd) {
      generator.writeEndObject();
    }
  }

}
