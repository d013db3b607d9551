/*
 * Converts the notification JSON object to and from JsonRichNotificationInfo. parse reads fields
 * one at a time, and parseField picks a converter for each field. Age and sex turn values that are
 * neither strings nor numbers into "0"; device_type, start_date and stop_date turn numbers into
 * empty strings; notification_no zero-pads numbers; name and priority turn other values into empty
 * strings. app_version is handed element by element to the JsonAppVersion mapper. serialize writes
 * every scalar back as a JSON string field.
 */
package jp.ixrivo.app.common.richnotification;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonRichNotificationInfo$$JsonObjectMapper extends JsonMapper<JsonRichNotificationInfo> {
  protected static final  JsonTypeConverterZero JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERZERO = new JsonTypeConverterZero();
  protected static final  JsonTypeConverterNumberToBlank JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK = new JsonTypeConverterNumberToBlank();
  protected static final  JsonTypeConverterBlank JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERBLANK = new JsonTypeConverterBlank();
  protected static final  JsonTypeConverterNotification JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNOTIFICATION = new JsonTypeConverterNotification();
  private static final JsonMapper<JsonAppVersion> JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONAPPVERSION__JSONOBJECTMAPPER = LoganSquare.mapperFor(JsonAppVersion.class);

  @Override
  public JsonRichNotificationInfo parse(JsonParser jsonParser) throws IOException {
    JsonRichNotificationInfo instance = new JsonRichNotificationInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Top-level input that is not an object yields null, which parseJson passes on to its caller.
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

  @Override
  public void parseField(JsonRichNotificationInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("age".equals(fieldName)) {
      // Assigned directly rather than through setAge, so raw text such as "20y" is kept and
      // cleaned only when getAge reads it.
      instance.mAge = JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERZERO.parse(jsonParser);
    } else if ("device_type".equals(fieldName)) {
      instance.mDeviceType = JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK.parse(jsonParser);
    } else if ("app_version".equals(fieldName)) {
      // Each array element goes through the JsonAppVersion mapper. Elements that are not objects
      // come back as null and are still added to the list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<JsonAppVersion> collection = new ArrayList<JsonAppVersion>();
        JsonAppVersion item;
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          item = JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONAPPVERSION__JSONOBJECTMAPPER.parse(jsonParser);
          collection.add(item);
        }
        instance.mJsonAppVersionList = collection;
      } else {
        // A non-array value, including JSON null, leaves the list null, which compareAppVersion
        // reads as no version restriction. An absent field instead keeps the constructor's empty
        // list, which also matches every version.
        instance.mJsonAppVersionList = null;
      }
    } else if ("name".equals(fieldName)) {
      instance.setName(JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERBLANK.parse(jsonParser));
    } else if ("notification_no".equals(fieldName)) {
      // A numeric notification number is zero-padded, so 42 becomes "00042".
      instance.setNotificationNo(JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNOTIFICATION.parse(jsonParser));
    } else if ("priority".equals(fieldName)) {
      instance.mPriority = JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERBLANK.parse(jsonParser);
    } else if ("sex".equals(fieldName)) {
      instance.mSex = JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERZERO.parse(jsonParser);
    } else if ("start_date".equals(fieldName)) {
      // setStartDate parses the text; on failure it stores an empty string and INVALID_DATE, so
      // isValid later rejects the notification. stop_date is handled the same way.
      instance.setStartDate(JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK.parse(jsonParser));
    } else if ("stop_date".equals(fieldName)) {
      instance.setStopDate(JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK.parse(jsonParser));
    }
  }

  @Override
  public void serialize(JsonRichNotificationInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Each converter's serialize writes a string field whatever the source type, so age and sex
    // come out as quoted text such as "0".
    JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERZERO.serialize(object.mAge, "age", true, jsonGenerator);
    JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK.serialize(object.mDeviceType, "device_type", true, jsonGenerator);

    List<JsonAppVersion> list = object.mJsonAppVersionList;
    // A null list writes no app_version key at all, and null elements are skipped. A round trip
    // can therefore drop entries that parse kept as null.
    if (list != null) {
      jsonGenerator.writeFieldName("app_version");
      jsonGenerator.writeStartArray();

      for (JsonAppVersion element : list) {
        if (element != null) {
          JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONAPPVERSION__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }

      jsonGenerator.writeEndArray();
    }

    JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERBLANK.serialize(object.getName(), "name", true, jsonGenerator);
    JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNOTIFICATION.serialize(object.getNotificationNo(), "notification_no", true, jsonGenerator);
    JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERBLANK.serialize(object.mPriority, "priority", true, jsonGenerator);
    JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERZERO.serialize(object.mSex, "sex", true, jsonGenerator);
    JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK.serialize(object.getStartDate(), "start_date", true, jsonGenerator);
    JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK.serialize(object.getStopDate(), "stop_date", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
