/*
 * Converts FavoritesInfo to and from JSON with LoganSquare's streaming mapper over Jackson. parse
 * walks one object token by token and hands each field to parseField, which matches the field name
 * and calls the matching setter. serialize writes those same names back out. The names keep the m
 * prefix of the Java fields, and contentType and segmentNo are neither read nor written. Dates in
 * both directions go through one Date TypeConverter, looked up from LoganSquare on first use.
 */
package jp.ixrivo.app.common.favorite;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

public final class FavoritesInfo$$JsonObjectMapper extends JsonMapper<FavoritesInfo> {
  /**
   * Static, so one converter is shared by every mapper instance once getDateTypeConverter has
   * filled it.
   */
  private static TypeConverter<Date> dateTypeConverter;

  @Override
  public FavoritesInfo parse(JsonParser jsonParser) throws IOException {
    FavoritesInfo instance = new FavoritesInfo();
    // On a fresh parser no token has been read yet, so the parser advances to the first one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null or an array, is skipped and yields null
    // instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, moves onto its value and parses it. skipChildren then skips
    // any nested object or array left unread, so the next token is again a field name.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(FavoritesInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Names that match no branch are ignored, and parse skips their values.
    if ("mAccountId".equals(fieldName)) {
      // getValueAsString(null) gives null for a JSON null or a non-scalar value.
      instance.setAccountId(jsonParser.getValueAsString(null));
    }
    else if ("mAutoDl".equals(fieldName)) {
      // getValueAsInt gives 0 when the value is null or cannot be converted.
      instance.setAutoDl(jsonParser.getValueAsInt());
    }
    else if ("mDisplay".equals(fieldName)) {
      instance.setDisplay(jsonParser.getValueAsInt());
    }
    else if ("mFavoriteType".equals(fieldName)) {
      instance.setFavoriteType(jsonParser.getValueAsInt());
    }
    else if ("mLastSaveDate".equals(fieldName)) {
      instance.setLastSaveDate(getDateTypeConverter().parse(jsonParser));
    }
    else if ("mMagazineId".equals(fieldName)) {
      instance.setMagazineId(jsonParser.getValueAsString(null));
    }
    else if ("mNo".equals(fieldName)) {
      // A JSON null keeps No as null instead of turning it into 0.
      instance.setNo(jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ? Long.valueOf(jsonParser.getValueAsLong()) : null);
    }
    else if ("mNotification".equals(fieldName)) {
      instance.setNotification(jsonParser.getValueAsInt());
    }
    else if ("mPlanCode".equals(fieldName)) {
      instance.setPlanCode(jsonParser.getValueAsString(null));
    }
    else if ("mSeriesTagId".equals(fieldName)) {
      instance.setSeriesTagId(jsonParser.getValueAsString(null));
    }
    else if ("mServiceId".equals(fieldName)) {
      instance.setServiceId(jsonParser.getValueAsString(null));
    }
    else if ("mTagCode".equals(fieldName)) {
      instance.setTagCode(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(FavoritesInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // A null string, No or date is left out instead of written as null, which parse reads back as
    // null; the int fields are always written.
    if (object.getAccountId() != null) {
      jsonGenerator.writeStringField("mAccountId", object.getAccountId());
    }
    jsonGenerator.writeNumberField("mAutoDl", object.getAutoDl());
    jsonGenerator.writeNumberField("mDisplay", object.getDisplay());
    jsonGenerator.writeNumberField("mFavoriteType", object.getFavoriteType());
    if (object.getLastSaveDate() != null) {
      // The converter writes the field name itself, which is why the name and true are passed in.
      getDateTypeConverter().serialize(object.getLastSaveDate(), "mLastSaveDate", true, jsonGenerator);
    }
    if (object.getMagazineId() != null) {
      jsonGenerator.writeStringField("mMagazineId", object.getMagazineId());
    }
    if (object.getNo() != null) {
      jsonGenerator.writeNumberField("mNo", object.getNo().longValue());
    }
    jsonGenerator.writeNumberField("mNotification", object.getNotification());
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

  private static final TypeConverter<Date> getDateTypeConverter() {
    if (dateTypeConverter == null) {
      dateTypeConverter = LoganSquare.typeConverterFor(Date.class);
    }
    return dateTypeConverter;
  }
}
