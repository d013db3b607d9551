/*
 * Reads and writes JsonInsertInfoIn as JSON for LoganSquare, handling seven keys itself and
 * handing every other key to the JsonInsertInfoBase mapper. parse walks one JSON object field by
 * field, moving onto each value, calling parseField, then skipping any nested structure left
 * unread. parseField sends each known key to its setter, reading the value with the mapper
 * registered for Object, so the fields stay typed as Object. serialize writes the non-null
 * subclass fields first and then lets the parent mapper append the inherited fields inside the
 * same object.
 */
package jp.ixrivo.app.core.content.insert;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonInsertInfoIn$$JsonObjectMapper extends JsonMapper<JsonInsertInfoIn> {
  /**
   * Superclass mapper, used both for keys this class does not match and for writing the inherited
   * fields.
   */
  private static final JsonMapper<JsonInsertInfoBase> parentObjectMapper =
      LoganSquare.mapperFor(JsonInsertInfoBase.class);
  /**
   * One untyped mapper shared by all seven subclass fields, since each is declared as Object.
   */
  private static final JsonMapper<Object> objectMapper = LoganSquare.mapperFor(Object.class);

  @Override
  public JsonInsertInfoIn parse(JsonParser jsonParser) throws IOException {
    JsonInsertInfoIn instance = new JsonInsertInfoIn();
    // Before the first read the parser has no current token, so it is advanced once to reach the
    // opening brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null or an array, is skipped whole and yields
    // null instead of a half-filled instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name; the extra nextToken moves onto its value before parseField
    // runs.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Jackson's skipChildren does nothing on a scalar but jumps past an object or array left
      // unconsumed, keeping the loop aligned on the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonInsertInfoIn instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("age_range".equals(fieldName)) {
      instance.setAgeRange(objectMapper.parse(jsonParser));
    } else if ("device_type".equals(fieldName)) {
      instance.setDeviceType(objectMapper.parse(jsonParser));
    } else if ("latest".equals(fieldName)) {
      instance.setLatest(objectMapper.parse(jsonParser));
    } else if ("os_type".equals(fieldName)) {
      instance.setOsType(objectMapper.parse(jsonParser));
    } else if ("os_version".equals(fieldName)) {
      instance.setOsVersion(objectMapper.parse(jsonParser));
    } else if ("service_plan_id".equals(fieldName)) {
      instance.setServicePlanID(objectMapper.parse(jsonParser));
    } else if ("sex_type".equals(fieldName)) {
      instance.setSexType(objectMapper.parse(jsonParser));
    } else {
      // Unmatched keys go to the parent mapper so inherited fields still get filled.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(JsonInsertInfoIn object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null field is left out rather than written as JSON null; since the no-arg constructor
    // starts every field non-null, a key is omitted only after a setter stored null.
    if (object.getAgeRange() != null) {
      jsonGenerator.writeFieldName("age_range");
      objectMapper.serialize(object.getAgeRange(), jsonGenerator, true);
    }
    if (object.getDeviceType() != null) {
      jsonGenerator.writeFieldName("device_type");
      objectMapper.serialize(object.getDeviceType(), jsonGenerator, true);
    }
    if (object.getLatest() != null) {
      jsonGenerator.writeFieldName("latest");
      objectMapper.serialize(object.getLatest(), jsonGenerator, true);
    }
    if (object.getOsType() != null) {
      jsonGenerator.writeFieldName("os_type");
      objectMapper.serialize(object.getOsType(), jsonGenerator, true);
    }
    if (object.getOsVersion() != null) {
      jsonGenerator.writeFieldName("os_version");
      objectMapper.serialize(object.getOsVersion(), jsonGenerator, true);
    }
    if (object.getServicePlanID() != null) {
      jsonGenerator.writeFieldName("service_plan_id");
      objectMapper.serialize(object.getServicePlanID(), jsonGenerator, true);
    }
    if (object.getSexType() != null) {
      jsonGenerator.writeFieldName("sex_type");
      objectMapper.serialize(object.getSexType(), jsonGenerator, true);
    }
    // false keeps the parent mapper from opening or closing its own object, so its fields land in
    // the same braces after sex_type.
    parentObjectMapper.serialize(object, jsonGenerator, false); 
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
