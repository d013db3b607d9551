/*
 * Converts HideInfo to and from JSON through LoganSquare's streaming Jackson API, one key per
 * field. That includes mMagazineId, which keeps older stored JSON readable. parse loops over one
 * object and hands each value to parseField. serialize writes only non-null fields. Both share a
 * lazily cached Date converter.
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

public final class HideInfo$$JsonObjectMapper extends JsonMapper<HideInfo> {
  private static TypeConverter<Date> java_util_Date_type_converter;

  @Override
  public HideInfo parse(JsonParser jsonParser) throws IOException {
    HideInfo _instance = new HideInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A top-level value that is not an object is skipped and yields null.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(_instance, fieldName, jsonParser);
      // Skips nested content under unknown keys so the loop resumes at the next field name.
      jsonParser.skipChildren();
    }
    return _instance;
  }

  @Override
  public void parseField(HideInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("mAccountId".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null or a nested value, and gives the text of
      // numbers and booleans. A numeric id such as 42 is stored as "42".
      instance.setAccountId(jsonParser.getValueAsString(null));
    } else if ("mLastSaveDate".equals(fieldName)) {
      // The last save date goes through the same Date converter that serialize uses, so both
      // directions agree on the date format.
      instance.setLastSaveDate(getjava_util_Date_type_converter().parse(jsonParser));
    } else if ("mMagazineId".equals(fieldName)) {
      instance.setMagazineId(jsonParser.getValueAsString(null));
    } else if ("mPlanCode".equals(fieldName)) {
      instance.setPlanCode(jsonParser.getValueAsString(null));
    } else if ("mSeriesTagId".equals(fieldName)) {
      instance.setSeriesTagId(jsonParser.getValueAsString(null));
    } else if ("mServiceId".equals(fieldName)) {
      instance.setServiceId(jsonParser.getValueAsString(null));
    } else if ("mTagCode".equals(fieldName)) {
      instance.setTagCode(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(HideInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out rather than written as JSON null. parse then leaves them null, so a
    // round trip keeps them unchanged.
    if (object.getAccountId() != null) {
      jsonGenerator.writeStringField("mAccountId", object.getAccountId());
    }
    if (object.getLastSaveDate() != null) {
      getjava_util_Date_type_converter().serialize(object.getLastSaveDate(), "mLastSaveDate", true, jsonGenerator);
    }
    if (object.getMagazineId() != null) {
      jsonGenerator.writeStringField("mMagazineId", object.getMagazineId());
    }
    if (object.getPlanCode() != null) {
      jsonGenerator.writeStringField("mPlanCode", object.getPlanCode());
    }
    if (object.getSeriesTagId() != null) {
      jsonGenerator.writeStringField("mSeriesTagId", object.getSeriesTagId());
    }
    if (object.getServiceId() != null) {
      jsonGenerator.writeStringField("mServiceId", object.getServiceId());
    }
    if (object.getTagCode() != null) {
      jsonGenerator.writeStringField("mTagCode", object.getTagCode());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  private static final TypeConverter<Date> getjava_util_Date_type_converter() {
    // Looked up from LoganSquare on first use and reused afterwards.
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
    }
    return java_util_Date_type_converter;
  }
}
