/*
 * Converts RichReadingHistoryInfo to and from JSON through LoganSquare's streaming Jackson API.
 * parse walks one JSON object and hands each field name and its value token to parseField, which
 * calls the matching setter. The two list fields are passed element by element to the BigGenre and
 * Creator mappers. serialize does the reverse, writing only non-null fields and skipping null list
 * elements.
 */
package jp.ixrivo.app.common.history;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 閲覧履歴情報のJSONマッパー
 */
public final class RichReadingHistoryInfo$$JsonObjectMapper extends JsonMapper<RichReadingHistoryInfo> {
  /**
   * Element mappers are looked up from LoganSquare once, when the class loads, and reused for
   * every list element in parse and serialize.
   */
  private static final JsonMapper<RichReadingHistoryInfo.Creator> creatorMapper = LoganSquare.mapperFor(RichReadingHistoryInfo.Creator.class);
  private static final JsonMapper<RichReadingHistoryInfo.BigGenre> bigGenreMapper = LoganSquare.mapperFor(RichReadingHistoryInfo.BigGenre.class);

  @Override
  public RichReadingHistoryInfo parse(JsonParser jsonParser) throws IOException {
    RichReadingHistoryInfo instance = new RichReadingHistoryInfo();
    // A parser that has not been advanced has no current token, so it is moved to the first one;
    // any token other than an object start is skipped and gives null.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name and steps to its value; skipChildren then passes over the
    // whole object or array of an unknown field, and does nothing after scalars or after arrays
    // parseField has already consumed.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RichReadingHistoryInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("big_genre_list".equals(fieldName)) {
      // Any value that is not an array, including JSON null, sets the list to null. Elements that
      // are not objects parse to null and keep their place, so [{"big_genre_id":"1"}, null] gives
      // a two-element list whose second entry is null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<RichReadingHistoryInfo.BigGenre> collection4 = new ArrayList<RichReadingHistoryInfo.BigGenre>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          RichReadingHistoryInfo.BigGenre value4 = bigGenreMapper.parse(jsonParser);
          collection4.add(value4);
        }
        instance.setBigGenreList(collection4);
      } else {
        instance.setBigGenreList(null);
      }
     } else if ("creator_list".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<RichReadingHistoryInfo.Creator> collection7 = new ArrayList<RichReadingHistoryInfo.Creator>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          RichReadingHistoryInfo.Creator value7 = creatorMapper.parse(jsonParser);
          collection7.add(value7);
        }
        instance.setCreatorList(collection7);
      } else {
        instance.setCreatorList(null);
      }
     } else if ("latest_pv_date".equals(fieldName)) {
      // getValueAsString returns the text of strings, numbers and booleans, and the null default
      // for JSON null, objects and arrays.
      instance.setLatestPvDate(jsonParser.getValueAsString(null));
     } else if ("product_id".equals(fieldName)) {
      instance.setProductId(jsonParser.getValueAsString(null));
     } else if ("series_tag_id".equals(fieldName)) {
      instance.setSeriesTagId(jsonParser.getValueAsString(null));
     }
  }

  @Override
  public void serialize(RichReadingHistoryInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets the caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    final List<RichReadingHistoryInfo.BigGenre> bigGenreList = object.getBigGenreList();
    if (bigGenreList != null) {
      jsonGenerator.writeFieldName("big_genre_list");
      jsonGenerator.writeStartArray();
      for (RichReadingHistoryInfo.BigGenre bigGenreListElement : bigGenreList) {
        // Null elements are dropped, so the two-element list above is written as an array of one
        // object.
        if (bigGenreListElement != null) {
          bigGenreMapper.serialize(bigGenreListElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    final List<RichReadingHistoryInfo.Creator> creatorList = object.getCreatorList();
    if (creatorList != null) {
      jsonGenerator.writeFieldName("creator_list");
      jsonGenerator.writeStartArray();
      for (RichReadingHistoryInfo.Creator creatorListElement : creatorList) {
        if (creatorListElement != null) {
          creatorMapper.serialize(creatorListElement, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // Null strings are left out rather than written as JSON null; parsing the output gives null
    // for them either way.
    if (object.getLatestPvDate() != null) {
      jsonGenerator.writeStringField("latest_pv_date", object.getLatestPvDate());
    }
    if (object.getProductId() != null) {
      jsonGenerator.writeStringField("product_id", object.getProductId());
    }
    if (object.getSeriesTagId() != null) {
      jsonGenerator.writeStringField("series_tag_id", object.getSeriesTagId());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
