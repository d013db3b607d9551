/*
 * Converts PersonalizeSettingRequest to and from a JSON object with five string keys and a
 * "values" array. Each array element goes through the PersonalizeSettingRequestPrivate mapper.
 * Some key names differ from the property names: "appver" maps to appVer and "service_plan_id" to
 * servicePlanId. serialize writes the keys in a fixed order and leaves out null values.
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

public final class PersonalizeSettingRequest$$JsonObjectMapper extends JsonMapper<PersonalizeSettingRequest> {
  /**
   * Mapper for each "values" element, obtained once from LoganSquare when this class loads.
   */
  private static final JsonMapper<PersonalizeSettingRequestPrivate> JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESETTINGREQUESTPRIVATE__JSONOBJECTMAPPER = LoganSquare.mapperFor(PersonalizeSettingRequestPrivate.class);

  public PersonalizeSettingRequest parse(JsonParser jsonParser) throws IOException {
    PersonalizeSettingRequest instance = new PersonalizeSettingRequest();
    // Advances a parser that has not yet read a token; a parser already positioned is used in
    // place.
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
      // Skips the nested content of unrecognized keys whose values are objects or arrays, so the
      // loop reaches the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(PersonalizeSettingRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("account_id".equals(fieldName)) {
      // Numbers and booleans come back as text, e.g. true becomes "true"; JSON null sets the field
      // to null.
      instance.setAccountId(jsonParser.getValueAsString(null));
    } else if ("appver".equals(fieldName)) {
      instance.setAppVer(jsonParser.getValueAsString(null));
    } else if ("device_id".equals(fieldName)) {
      instance.setDeviceId(jsonParser.getValueAsString(null));
    } else if ("service_code".equals(fieldName)) {
      instance.setServiceCode(jsonParser.getValueAsString(null));
    } else if ("service_plan_id".equals(fieldName)) {
      instance.setServicePlanId(jsonParser.getValueAsString(null));
    } else if ("values".equals(fieldName)) {
      // Any non-array value, including null, sets values to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<PersonalizeSettingRequestPrivate> collection1 = new ArrayList<PersonalizeSettingRequestPrivate>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          PersonalizeSettingRequestPrivate mappedValue1;
          mappedValue1 = JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESETTINGREQUESTPRIVATE__JSONOBJECTMAPPER.parse(jsonParser);
          // Non-object elements parse to null and are kept in the list.
          collection1.add(mappedValue1);
        }
        instance.setValues(collection1);
      } else {
        instance.setValues(null);
      }
    }
  }

  @Override
  public void serialize(PersonalizeSettingRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Pass false to write only the fields into an object the caller has already started.
    if (writeStartAndEnd) { jsonGenerator.writeStartObject(); }
    if (object.getAccountId() != null) {
      jsonGenerator.writeStringField("account_id", object.getAccountId());
    }
    if (object.getAppVer() != null) {
      jsonGenerator.writeStringField("appver", object.getAppVer());
    }
    if (object.getDeviceId() != null) {
      jsonGenerator.writeStringField("device_id", object.getDeviceId());
    }
    if (object.getServiceCode() != null) {
      jsonGenerator.writeStringField("service_code", object.getServiceCode());
    }
    if (object.getServicePlanId() != null) {
      jsonGenerator.writeStringField("service_plan_id", object.getServicePlanId());
    }
    List<PersonalizeSettingRequestPrivate> lslocalidsCollection = object.getValues();
    // A null list omits "values"; an empty one writes "values":[].
    if (lslocalidsCollection != null) {
      jsonGenerator.writeFieldName("values");
      jsonGenerator.writeStartArray();

      for (PersonalizeSettingRequestPrivate lslocalidsElement : lslocalidsCollection) {
        // Null elements are skipped, so the written array can be shorter than the list.
        if (lslocalidsElement != null) {
          JP_IXRIVO_APP_COMMON_PERSONALIZE_MODEL_PERSONALIZESETTINGREQUESTPRIVATE__JSONOBJECTMAPPER.serialize(lslocalidsElement, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) { jsonGenerator.writeEndObject(); }
  }
}
