/*
 * Converts BookmarkInfo to and from a JSON object for LoganSquare, keyed by the Java field names
 * such as mAccountId. parse drives the token loop and hands each field to parseField; serialize
 * writes the fields in the reverse direction. mPageOrder is neither read nor written, so it is not
 * carried through JSON. Date values go through a converter that is looked up once and kept in a
 * static field shared by all uses of this mapper.
 */
package jp.ixrivo.app.common.bookmark;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.typeconverters.TypeConverter;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Date;

public final class BookmarkInfo$$JsonObjectMapper extends JsonMapper<BookmarkInfo> {
	/**
	 * Stays null until getjava_util_Date_type_converter first runs.
	 */
	private static TypeConverter<Date> java_util_Date_type_converter;

  @Override
  public BookmarkInfo parse(JsonParser jsonParser) throws IOException {
    BookmarkInfo instance = new BookmarkInfo();
    // On a parser that has not been advanced yet, this moves it onto the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as an array or a scalar, is skipped as a whole and yields
    // null rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, moves to its value and dispatches it. skipChildren then jumps
    // past any object or array value that parseField did not consume, so the next nextToken lands
    // on the next field name.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(BookmarkInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Names are matched exactly and case-sensitively. Unknown names fall through every branch and
    // are ignored.
    if ("mAccountId".equals(fieldName)) {
      // A JSON null value yields null here instead of throwing.
      instance.setAccountId(jsonParser.getValueAsString(null));
    } else if ("mBookmarkInfo".equals(fieldName)) {
      instance.setBookmarkInfo(jsonParser.getValueAsString(null));
    } else if ("mBookmarkType".equals(fieldName)) {
      instance.setBookmarkType(jsonParser.getValueAsString(null));
    } else if ("mContentType".equals(fieldName)) {
      // If the value cannot be read as an int, Jackson's getValueAsInt returns 0.
      instance.setContentType(jsonParser.getValueAsInt());
    } else if ("mContentVersion".equals(fieldName)) {
      instance.setContentVersion(jsonParser.getValueAsString(null));
    } else if ("mIsSub".equals(fieldName)) {
      // This field is assigned directly, while the others go through setters.
      instance.mIsSub = jsonParser.getValueAsBoolean();
    } else if ("mKeyString".equals(fieldName)) {
      instance.setKeyString(jsonParser.getValueAsString(null));
    } else if ("mLastSaveDate".equals(fieldName)) {
      instance.setLastSaveDate(getjava_util_Date_type_converter().parse(jsonParser));
    } else if ("mLocationDetail".equals(fieldName)) {
      instance.setLocationDetail(jsonParser.getValueAsString(null));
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
  public void serialize(BookmarkInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null string fields are omitted entirely. On parse, a missing key leaves the field at its
    // default, which is null.
    if (object.getAccountId() != null) {
      jsonGenerator.writeStringField("mAccountId", object.getAccountId());
    }
    if (object.getBookmarkInfo() != null) {
      jsonGenerator.writeStringField("mBookmarkInfo", object.getBookmarkInfo());
    }
    if (object.getBookmarkType() != null) {
      jsonGenerator.writeStringField("mBookmarkType", object.getBookmarkType());
    }
    // The int and boolean fields are always written because primitives cannot be null.
    jsonGenerator.writeNumberField("mContentType", object.getContentType());
    if (object.getContentVersion() != null) {
      jsonGenerator.writeStringField("mContentVersion", object.getContentVersion());
    }
    jsonGenerator.writeBooleanField("mIsSub", object.isSub());
    if (object.getKeyString() != null) {
      jsonGenerator.writeStringField("mKeyString", object.getKeyString());
    }
    if (object.getLastSaveDate() != null) {
      // The converter writes the field name itself because true is passed for writing the name.
      getjava_util_Date_type_converter().serialize(object.getLastSaveDate(), "mLastSaveDate", true, jsonGenerator);
    }
    if (object.getLocationDetail() != null) {
      jsonGenerator.writeStringField("mLocationDetail", object.getLocationDetail());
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

  // Looks up the Date converter on first use
  private static final TypeConverter<Date> getjava_util_Date_type_converter() {
    if (java_util_Date_type_converter == null) {
      java_util_Date_type_converter = LoganSquare.typeConverterFor(Date.class);
    }
    return java_util_Date_type_converter;
  }
}
