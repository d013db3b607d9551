/*
 * Converts HideDialogStatus to and from JSON through LoganSquare's streaming Jackson API, under
 * the keys mCheckStatus and mExpireDate. parse walks one object token by token and hands each
 * value to parseField. serialize writes the same keys back. Both share a Date converter that is
 * looked up once and cached per class.
 */
package jp.ixrivo.app.common.hide;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

public final class HideDialogStatus$$JsonObjectMapper extends JsonMapper<HideDialogStatus> {
  private static TypeConverter<Date> java_util_Date_type_converter;

  @Override
  public HideDialogStatus parse(JsonParser jsonParser) throws IOException {
    HideDialogStatus _instance = new HideDialogStatus();
    // Advances first when the parser has not been started yet, so parse works on a fresh parser as
    // well as one already positioned on the object.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object is skipped whole and gives null rather than an empty status.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(_instance, fieldName, jsonParser);
      // After an unknown key whose value is an object or array, this skips the nested content so
      // the next loop step lands on a field name.
      jsonParser.skipChildren();
    }
    return _instance;
  }

  @Override
  public void parseField(HideDialogStatus instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("mCheckStatus".equals(fieldName)) {
      instance.setCheckStatus(jsonParser.getValueAsBoolean());
    } else if ("mExpireDate".equals(fieldName)) {
      // This uses the Date overload of setExpireDate, so the stored date is kept as read instead
      // of being recomputed as now plus seven days.
      instance.setExpireDate(getjava_util_Date_type_converter().parse(jsonParser));
    }
  }

  @Override
  public void serialize(HideDialogStatus object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // The check status is always written. The expiry date is omitted while null, so a status
    // parsed back from that JSON also has a null date.
    jsonGenerator.writeBooleanField("mCheckStatus", object.getCheckStatus());
    if (object.getExpireDate() != null) {
      getjava_util_Date_type_converter().serialize(object.getExpireDate(), "mExpireDate", true, jsonGenerator);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  private static final TypeConverter<Date> getjava_util_Date_type_converter() {
    // Fetched from LoganSquare on first use and reused afterwards.
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
    }
    return java_util_Date_type_converter;
  }
}
