/*
 * Converts ReadingHistoryInfo to and from JSON with Jackson's streaming parser and generator, in
 * the shape of a LoganSquare JsonMapper. parse walks one JSON object and hands each field to
 * parseField, which matches the key against ReadingHistoryInfo's Java field names and calls the
 * matching setter. serialize writes the same keys back. mStartTime and mStopTime are mapped in
 * neither direction.
 */
package jp.ixrivo.app.common.history;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ReadingHistoryInfo$$JsonObjectMapper extends JsonMapper<ReadingHistoryInfo> {

  @Override
  public ReadingHistoryInfo parse(JsonParser jp) throws IOException {
    ReadingHistoryInfo object = new ReadingHistoryInfo();
    // A fresh parser has no current token yet, so it is advanced once; a parser already on a token
    // is used as is.
    if (jp.getCurrentToken() == null)  jp.nextToken();
    // Anything other than an object, such as an array or a scalar, is skipped and yields null
    // rather than an empty object.
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      // Moves from the field name to its value before parseField reads it.
      jp.nextToken();
      parseField(object, fieldName, jp);
      // After an object or array value, skipChildren jumps to its end, so nested structures under
      // any key are passed over. For scalar values it does nothing.
      jp.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(ReadingHistoryInfo object, String fieldName, JsonParser jp) throws IOException {
    // Unknown keys match no branch and are ignored. getValueAsString(null) yields null for a JSON
    // null or a non-scalar value, while getValueAsInt and getValueAsBoolean fall back to 0 and
    // false.
    if ("mAccountId".equals(fieldName)) {
      object.setAccountId(jp.getValueAsString(null));
    } else if ("mContentType".equals(fieldName)) {
      object.setContentType(jp.getValueAsInt());
    } else if ("mDesc1".equals(fieldName)) {
      object.setDesc1(jp.getValueAsString(null));
    } else if ("mDesc2".equals(fieldName)) {
      object.setDesc2(jp.getValueAsString(null));
    } else if ("mIsArticle".equals(fieldName)) {
      object.setIsArticle(jp.getValueAsBoolean());
    } else if ("mIsSub".equals(fieldName)) {
      object.setIsSub(jp.getValueAsBoolean());
    } else if ("mKeyIdString".equals(fieldName)) {
      object.setKeyIdString(jp.getValueAsString(null));
    } else if ("mLatestPvDate".equals(fieldName)) {
      object.setLatestPvDate(jp.getValueAsString(null));
    } else if ("mNo".equals(fieldName)) {
      // A JSON null for mNo stays null instead of becoming 0, since the field is a boxed Long.
      object.setNo(jp.getCurrentToken() != JsonToken.VALUE_NULL ? Long.valueOf(jp.getValueAsLong()) : null);
    } else if ("mProductId".equals(fieldName)) {
      object.setProductId(jp.getValueAsString(null));
    } else if ("mProductSegmentId".equals(fieldName)) {
      object.setProductSegmentId(jp.getValueAsString(null));
    } else if ("mRevision".equals(fieldName)) {
      object.setRevision(jp.getValueAsString(null));
    } else if ("mSegmentNo".equals(fieldName)) {
      object.setSegmentNo(jp.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ReadingHistoryInfo object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields inside an object it has already opened.
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }
    // Null strings and a null mNo are left out, so they parse back as null. The int and boolean
    // fields are always written.
    if (object.getAccountId() != null) {
      jgen.writeStringField("mAccountId", object.getAccountId());
    }
    jgen.writeNumberField("mContentType", object.getContentType());
    if (object.getDesc1() != null) {
      jgen.writeStringField("mDesc1", object.getDesc1());
    }
    if (object.getDesc2() != null) {
      jgen.writeStringField("mDesc2", object.getDesc2());
    }
    jgen.writeBooleanField("mIsArticle", object.getIsArticle());
    jgen.writeBooleanField("mIsSub", object.getIsSub());
    if (object.getKeyIdString() != null) {
      jgen.writeStringField("mKeyIdString", object.getKeyIdString());
    }
    if (object.getLatestPvDate() != null) {
      jgen.writeStringField("mLatestPvDate", object.getLatestPvDate());
    }
    if (object.getNo() != null) {
      jgen.writeNumberField("mNo", object.getNo().longValue());
    }
    if (object.getProductId() != null) {
      jgen.writeStringField("mProductId", object.getProductId());
    }
    if (object.getProductSegmentId() != null) {
      jgen.writeStringField("mProductSegmentId", object.getProductSegmentId());
    }
    if (object.getRevision() != null) {
      jgen.writeStringField("mRevision", object.getRevision());
    }
    if (object.getSegmentNo() != null) {
      jgen.writeStringField("mSegmentNo", object.getSegmentNo());
    }
    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
