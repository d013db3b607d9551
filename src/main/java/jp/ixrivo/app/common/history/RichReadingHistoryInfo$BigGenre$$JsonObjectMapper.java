/*
 * Converts a BigGenre to and from a flat JSON object with the keys big_genre_id and
 * big_genre_name, and is used by the history mapper for each element of big_genre_list. parse
 * steps through the object and passes each value to parseField; unknown keys are ignored and
 * skipped whole. serialize writes only non-null fields, and writes the object braces only when
 * writeStartAndEnd is true.
 */
package jp.ixrivo.app.common.history;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

/**
 * 大ジャンル情報のJSONマッパー
 */
public final class RichReadingHistoryInfo$BigGenre$$JsonObjectMapper extends JsonMapper<RichReadingHistoryInfo.BigGenre> {
  @Override
  public RichReadingHistoryInfo.BigGenre parse(JsonParser jsonParser) throws IOException {
    RichReadingHistoryInfo.BigGenre instance = new RichReadingHistoryInfo.BigGenre();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A token that is not an object start, such as a JSON null inside the parent's array, gives
    // null, and the parent stores it as a null element.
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
  public void parseField(RichReadingHistoryInfo.BigGenre instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("big_genre_id".equals(fieldName)) {
      instance.setBigGenreId(jsonParser.getValueAsString(null));
     } else if ("big_genre_name".equals(fieldName)) {
      instance.setBigGenreName(jsonParser.getValueAsString(null));
     }
  }

  @Override
  public void serialize(RichReadingHistoryInfo.BigGenre object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getBigGenreId() != null) {
      jsonGenerator.writeStringField("big_genre_id", object.getBigGenreId());
    }
    if (object.getBigGenreName() != null) {
      jsonGenerator.writeStringField("big_genre_name", object.getBigGenreName());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
