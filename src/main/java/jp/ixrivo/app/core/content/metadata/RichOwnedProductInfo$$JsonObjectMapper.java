/*
 * Reads and writes a RichOwnedProductInfo as a JSON object through LoganSquare's JsonMapper
 * contract, on top of Jackson's streaming parser and generator. parse steps through the object's
 * fields and hands each value to parseField. parseField matches the field name and stores the
 * value through a setter or a direct field write. The big_genre and creators objects become maps,
 * with each entry built by one of the two nested mappers. serialize writes the same field names
 * back and leaves out null fields. Input field order does not matter, except that content_code is
 * split using whatever id has been set so far.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class RichOwnedProductInfo$$JsonObjectMapper extends JsonMapper<RichOwnedProductInfo> {
  /**
   * The nested mappers are looked up once when the class is initialized and then shared by every
   * parse and serialize call for genre and creator entries.
   */
  private static final JsonMapper<RichOwnedProductInfo.BigGenre> JP_IXRIVO_APP_CORE_CONTENT_METADATA_RICHOWNEDPRODUCTINFO_BIGGENRE__JSONOBJECTMAPPER = LoganSquare.mapperFor(RichOwnedProductInfo.BigGenre.class);
  private static final JsonMapper<RichOwnedProductInfo.Creator> JP_IXRIVO_APP_CORE_CONTENT_METADATA_RICHOWNEDPRODUCTINFO_CREATOR__JSONOBJECTMAPPER = LoganSquare.mapperFor(RichOwnedProductInfo.Creator.class);

  @Override
  public RichOwnedProductInfo parse(JsonParser jsonParser) throws IOException {
    RichOwnedProductInfo instance = new RichOwnedProductInfo();
    // A parser that has not been advanced yet has no current token; moving it once puts it on the
    // object's opening brace.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as JSON null, is skipped (a no-op for scalars) and
    // produces null instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a field name, moves onto its value and lets parseField consume it.
    // skipChildren then jumps over the whole value when it is an object or array that parseField
    // did not read, such as an unknown field. It does nothing when the value was a scalar or was
    // already read to its closing token.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(RichOwnedProductInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // getValueAsString(null) returns the text of string, number and boolean values (for example 1
    // becomes "1"), and null for JSON null or for an object or array. A field name that matches no
    // branch is ignored.
    if ("archive_flag".equals(fieldName)) {
      instance.setArchiveFlag(jsonParser.getValueAsString(null));
    } else if ("big_genre".equals(fieldName)) {
      // An object value becomes a fresh map keyed by its field names and replaces any earlier map;
      // any other value, such as null or an array, sets the map to null. Example:
      // {"5":{"id":"5","name":"Action"},"6":null} gives key "5" with a parsed BigGenre and key "6"
      // with null.
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, RichOwnedProductInfo.BigGenre> bigGenreMap = new HashMap<String, RichOwnedProductInfo.BigGenre>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          // On a field-name token getText returns the name, which is used as the map key as it
          // stands; it need not equal the entry's own id.
          String bigGenreKey = jsonParser.getText();
          jsonParser.nextToken();
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            bigGenreMap.put(bigGenreKey, null);
            continue;
          }
          // The nested parse leaves the parser on the entry's closing brace, so the next nextToken
          // reaches the following key.
          bigGenreMap.put(bigGenreKey, JP_IXRIVO_APP_CORE_CONTENT_METADATA_RICHOWNEDPRODUCTINFO_BIGGENRE__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.mBigGenres = bigGenreMap;
      } else {
        instance.mBigGenres = null;
      }
    } else if ("content_code".equals(fieldName)) {
      // This goes through setContentCode, which splits the code into content type and segment
      // number using the id set so far. If "id" comes later in the object, the split sees the
      // earlier id or null.
      instance.setContentCode(jsonParser.getValueAsString(null));
    } else if ("content_name".equals(fieldName)) {
      instance.setContentName(jsonParser.getValueAsString(null));
    } else if ("create_time".equals(fieldName)) {
      instance.setCreateTime(jsonParser.getValueAsString(null));
    } else if ("creators".equals(fieldName)) {
      // Same map construction as for big_genre, using the creator mapper; a non-object value sets
      // mCreators to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, RichOwnedProductInfo.Creator> creatorMap = new HashMap<String, RichOwnedProductInfo.Creator>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          String creatorKey = jsonParser.getText();
          jsonParser.nextToken();
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            creatorMap.put(creatorKey, null);
            continue;
          }
          creatorMap.put(creatorKey, JP_IXRIVO_APP_CORE_CONTENT_METADATA_RICHOWNEDPRODUCTINFO_CREATOR__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.mCreators = creatorMap;
      } else {
        instance.mCreators = null;
      }
    } else if ("product_fp".equals(fieldName)) {
      instance.setProductFp(jsonParser.getValueAsString(null));
    } else if ("id".equals(fieldName)) {
      // The id is assigned straight to mProductId, the field that getId and setId also use.
      instance.mProductId = jsonParser.getValueAsString(null);
    } else if ("sale_start_time".equals(fieldName)) {
      instance.setSaleStartTime(jsonParser.getValueAsString(null));
    } else if ("sale_stop_time".equals(fieldName)) {
      instance.setSaleStopTime(jsonParser.getValueAsString(null));
    } else if ("segment_no".equals(fieldName)) {
      instance.setSegmentNo(jsonParser.getValueAsString(null));
    } else if ("series_sort".equals(fieldName)) {
      instance.setSeriesSort(jsonParser.getValueAsString(null));
    } else if ("series_tag_id".equals(fieldName)) {
      instance.setSeriesTagId(jsonParser.getValueAsString(null));
    } else if ("series_tag_name".equals(fieldName)) {
      instance.setSeriesTagName(jsonParser.getValueAsString(null));
    } else if ("update_time".equals(fieldName)) {
      instance.setUpdateTime(jsonParser.getValueAsString(null));
    }
  }

  /**
   * Content type and the three file sizes get no field of their own in this output; content type
   * is carried only inside content_code.
   */
  @Override
  public void serialize(RichOwnedProductInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, for a caller that has already
    // opened the enclosing object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject(); 
    }
    if (object.getArchiveFlag() != null) {
      jsonGenerator.writeStringField("archive_flag", object.getArchiveFlag());
    }
    // A null map is omitted and an empty one is written as {}. A null entry becomes JSON null,
    // which parse turns back into a null entry.
    Map<String, RichOwnedProductInfo.BigGenre> bigGenres = object.getBigGenres();
    if (bigGenres != null) {
      jsonGenerator.writeFieldName("big_genre");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, RichOwnedProductInfo.BigGenre> bigGenreEntry : bigGenres.entrySet()) {
        jsonGenerator.writeFieldName(bigGenreEntry.getKey().toString());
        if (bigGenreEntry.getValue() != null) {
          // Passing true makes the nested mapper wrap each entry in its own braces.
          JP_IXRIVO_APP_CORE_CONTENT_METADATA_RICHOWNEDPRODUCTINFO_BIGGENRE__JSONOBJECTMAPPER.serialize(bigGenreEntry.getValue(), jsonGenerator, true);
        } else {
          jsonGenerator.writeNull();
        }
      }
      jsonGenerator.writeEndObject();
    }
    // content_code comes from the derived getter, so it reflects the stored content type and
    // segment number rather than any string received earlier.
    if (object.getContentCode() != null) {
      jsonGenerator.writeStringField("content_code", object.getContentCode());
    }
    if (object.getContentName() != null) {
      jsonGenerator.writeStringField("content_name", object.getContentName());
    }
    if (object.getCreateTime() != null) {
      jsonGenerator.writeStringField("create_time", object.getCreateTime());
    }
    Map<String, RichOwnedProductInfo.Creator> creators = object.getCreators();
    if (creators != null) {
      jsonGenerator.writeFieldName("creators");
      jsonGenerator.writeStartObject();
      for (Map.Entry<String, RichOwnedProductInfo.Creator> creatorEntry : creators.entrySet()) {
        jsonGenerator.writeFieldName(creatorEntry.getKey().toString());
        if (creatorEntry.getValue() != null) {
          JP_IXRIVO_APP_CORE_CONTENT_METADATA_RICHOWNEDPRODUCTINFO_CREATOR__JSONOBJECTMAPPER.serialize(creatorEntry.getValue(), jsonGenerator, true);
        } else {
          jsonGenerator.writeNull();
        }
      }
      jsonGenerator.writeEndObject();
    }
    if (object.getProductFp() != null) {
      jsonGenerator.writeStringField("product_fp", object.getProductFp());
    }
    if (object.mProductId != null) {
      jsonGenerator.writeStringField("id", object.mProductId);
    }
    if (object.getSaleStartTime() != null) {
      jsonGenerator.writeStringField("sale_start_time", object.getSaleStartTime());
    }
    if (object.getSaleStopTime() != null) {
      jsonGenerator.writeStringField("sale_stop_time", object.getSaleStopTime());
    }
    if (object.getSegmentNo() != null) {
      jsonGenerator.writeStringField("segment_no", object.getSegmentNo());
    }
    if (object.getSeriesSort() != null) {
      jsonGenerator.writeStringField("series_sort", object.getSeriesSort());
    }
    if (object.getSeriesTagId() != null) {
      jsonGenerator.writeStringField("series_tag_id", object.getSeriesTagId());
    }
    if (object.getSeriesTagName() != null) {
      jsonGenerator.writeStringField("series_tag_name", object.getSeriesTagName());
    }
    if (object.getUpdateTime() != null) {
      jsonGenerator.writeStringField("update_time", object.getUpdateTime());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
