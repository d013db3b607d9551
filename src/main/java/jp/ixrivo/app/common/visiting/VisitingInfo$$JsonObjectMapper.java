/*
 * Converts VisitingInfo to and from JSON through LoganSquare's JsonMapper contract over a Jackson
 * streaming parser and generator. parse steps through one JSON object and hands each key and value
 * to parseField, which matches the key against the Java field names, "m" prefix included, and
 * calls the matching setter; keys it does not know are ignored. serialize writes the same keys
 * back, leaving out null strings and a null date, but it always writes the boolean and the int.
 * The Date field goes through a LoganSquare converter that is looked up once and kept in a static
 * field.
 */
package jp.ixrivo.app.common.visiting;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

public final class VisitingInfo$$JsonObjectMapper extends JsonMapper<VisitingInfo> {

  /**
   * Shared by every mapper instance and left null until getjava_util_Date_type_converter first
   * fills it.
   */
  private static TypeConverter<java.util.Date> java_util_Date_type_converter;

  @Override
  public VisitingInfo parse(JsonParser jsonParser) throws IOException {
    VisitingInfo instance = new VisitingInfo();
    // A parser that has not been advanced yet has no current token, so it is moved to the first
    // token before the START_OBJECT check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // For an array or a scalar at this position, skipChildren passes over an array's whole
    // content, and the caller gets null instead of an exception.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a FIELD_NAME token: the name is read, the parser moves to the value, and
    // the pair is dispatched.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // If the value was an object or array that parseField did not consume (an unknown key, or a
      // string getter on a structure), this skips to its closing token so the next nextToken lands
      // on the following key; for scalars it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(VisitingInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // getValueAsString(null) gives null for a JSON null or a structured value, so such input
    // leaves the string field null.
    if ("mAccountId".equals(fieldName)) {
      instance.setAccountId(jsonParser.getValueAsString(null));
    }
    else if ("mContentType".equals(fieldName)) {
      instance.setContentType(jsonParser.getValueAsString(null));
    }
    else if ("mContentVersion".equals(fieldName)) {
      instance.setContentVersion(jsonParser.getValueAsString(null));
    }
    else if ("mIsSub".equals(fieldName)) {
      // Anything that cannot be read as a boolean becomes false, and a missing key leaves the
      // field at its default of false.
      instance.setIsSub(jsonParser.getValueAsBoolean());
    }
    else if ("mLastSaveDate".equals(fieldName)) {
      // The text format of the date is whatever LoganSquare's registered Date converter reads and
      // writes.
      instance.setLastSaveDate(getjava_util_Date_type_converter().parse(jsonParser));
    }
    else if ("mProductId".equals(fieldName)) {
      instance.setProductId(jsonParser.getValueAsString(null));
    }
    else if ("mSegmentDetail".equals(fieldName)) {
      instance.setSegmentDetail(jsonParser.getValueAsString(null));
    }
    else if ("mSegmentNo".equals(fieldName)) {
      instance.setSegmentNo(jsonParser.getValueAsString(null));
    }
    else if ("mSettingType".equals(fieldName)) {
      // A non-numeric value becomes 0, which VisitingInfo's field comment lists as the device
      // setting type.
      instance.setSettingType(jsonParser.getValueAsInt());
    }
    else if ("mVisitingInfo".equals(fieldName)) {
      instance.setVisitingInfo(jsonParser.getValueAsString(null));
    }
    else if ("mVisitingType".equals(fieldName)) {
      instance.setVisitingType(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(VisitingInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // A false flag lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
        // Null strings are left out rather than written as JSON null; on parse a missing key
        // leaves the field null, so the round trip keeps the value.
        if (object.getAccountId() != null) {
      jsonGenerator.writeStringField("mAccountId", object.getAccountId());
    }
        if (object.getContentType() != null) {
      jsonGenerator.writeStringField("mContentType", object.getContentType());
    }
        if (object.getContentVersion() != null) {
      jsonGenerator.writeStringField("mContentVersion", object.getContentVersion());
    }
    // Primitive fields have no null case and are always written.
    jsonGenerator.writeBooleanField("mIsSub", object.getIsSub());
        if (object.getLastSaveDate() != null) {
      // The converter writes both the key and the value itself; the true flag tells it to write
      // the field name.
      getjava_util_Date_type_converter().serialize(object.getLastSaveDate(), "mLastSaveDate", true, jsonGenerator);
    }
        if (object.getProductId() != null) {
      jsonGenerator.writeStringField("mProductId", object.getProductId());
    }
        if (object.getSegmentDetail() != null) {
      jsonGenerator.writeStringField("mSegmentDetail", object.getSegmentDetail());
    }
        if (object.getSegmentNo() != null) {
      jsonGenerator.writeStringField("mSegmentNo", object.getSegmentNo());
    }
    jsonGenerator.writeNumberField("mSettingType", object.getSettingType());
        if (object.getVisitingInfo() != null) {
      jsonGenerator.writeStringField("mVisitingInfo", object.getVisitingInfo());
    }
        if (object.getVisitingType() != null) {
      jsonGenerator.writeStringField("mVisitingType", object.getVisitingType());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  /**
   * The converter is looked up on first use and the stored instance is reused on later calls.
   */
  private static final TypeConverter<java.util.Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(java.util.Date.class);
    }
    return java_util_Date_type_converter;
  }
}
