/*
 * Converts InterestInfo to and from JSON objects with Jackson's streaming parser and generator,
 * using the field names with their "m" prefix as keys. parse walks the object's keys one by one
 * and hands each value to parseField. Keys that parseField does not know are ignored. serialize
 * leaves out string fields and the date when they are null, but it always writes the content type
 * and the subscription flag. Dates go through a Date converter that is looked up on first use and
 * kept in a static field.
 */
package jp.ixrivo.app.common.interest;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

public final class InterestInfo$$JsonObjectMapper extends JsonMapper<InterestInfo> {
	/**
	 * Stays null until getDateTypeConverter first runs; code should read it only through that
	 * method.
	 */
	private static TypeConverter<Date> dateTypeConverter;

  @Override
  public InterestInfo parse(JsonParser jsonParser) throws IOException {
    InterestInfo instance = new InterestInfo();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // token before the object check.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as an array or a JSON null, has its children skipped and
    // gives null rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the key onto its value, so parseField reads the value token.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For a scalar value this does nothing; for an unknown key holding an object or array, it
      // skips the whole nested structure so the loop resumes at the next key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(InterestInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("mAccountId".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null and turns numbers or booleans into text,
      // so {"mAccountId":5} stores "5".
      instance.setAccountId(jsonParser.getValueAsString(null));
    } else if ("mContentType".equals(fieldName)) {
      // getValueAsInt gives 0 when the value cannot be read as a number.
      instance.setContentType(jsonParser.getValueAsInt());
    } else if ("mContentVersion".equals(fieldName)) {
      instance.setContentVersion(jsonParser.getValueAsString(null));
    } else if ("mInterestInfo".equals(fieldName)) {
      instance.setInterestInfo(jsonParser.getValueAsString(null));
    } else if ("mInterestType".equals(fieldName)) {
      instance.setInterestType(jsonParser.getValueAsString(null));
    } else if ("mIsSub".equals(fieldName)) {
      // The flag is written straight to the public field; there is no setter call here.
      instance.mIsSub = jsonParser.getValueAsBoolean();
    } else if ("mKeyString".equals(fieldName)) {
      instance.setKeyString(jsonParser.getValueAsString(null));
    } else if ("mLastSaveDate".equals(fieldName)) {
      // The Date converter reads the current value token itself.
      instance.setLastSaveDate(getDateTypeConverter().parse(jsonParser));
    } else if ("mPageOrder".equals(fieldName)) {
      instance.setPageOrder(jsonParser.getValueAsString(null));
    } else if ("mProductId".equals(fieldName)) {
      instance.setProductId(jsonParser.getValueAsString(null));
    } else if ("mSegmentDetail".equals(fieldName)) {
      instance.setSegmentDetail(jsonParser.getValueAsString(null));
    } else if ("mSegmentNo".equals(fieldName)) {
      instance.setSegmentNo(jsonParser.getValueAsString(null));
    } else if ("mSettingType".equals(fieldName)) {
      instance.setSettingType(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(InterestInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When false, the fields are written into an object the caller has already opened and will
    // close.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getAccountId() != null) {
      jsonGenerator.writeStringField("mAccountId", object.getAccountId());
    }
    // Written even when never set, so an empty instance serializes with "mContentType":0.
    jsonGenerator.writeNumberField("mContentType", object.getContentType());
    if (object.getContentVersion() != null) {
      jsonGenerator.writeStringField("mContentVersion", object.getContentVersion());
    }
    if (object.getInterestInfo() != null) {
      jsonGenerator.writeStringField("mInterestInfo", object.getInterestInfo());
    }
    if (object.getInterestType() != null) {
      jsonGenerator.writeStringField("mInterestType", object.getInterestType());
    }
    // Always written, so an empty instance gives "mIsSub":false.
    jsonGenerator.writeBooleanField("mIsSub", object.isSub());
    if (object.getKeyString() != null) {
      jsonGenerator.writeStringField("mKeyString", object.getKeyString());
    }
    if (object.getLastSaveDate() != null) {
      // The converter writes both the field name and the value.
      getDateTypeConverter().serialize(object.getLastSaveDate(), "mLastSaveDate", true, jsonGenerator);
    }
    if (object.getPageOrder() != null) {
      jsonGenerator.writeStringField("mPageOrder", object.getPageOrder());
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
    if (object.getSettingType() != null) {
      jsonGenerator.writeStringField("mSettingType", object.getSettingType());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }

  // Date 用の TypeConverter を初回利用時に取得する
  private static final TypeConverter<Date> getDateTypeConverter() {
    // The converter is looked up on the first date read or write and reused afterwards.
    if (dateTypeConverter == null) {
      dateTypeConverter = LoganSquare.typeConverterFor(Date.class);
    }
    return dateTypeConverter;
  }
}
