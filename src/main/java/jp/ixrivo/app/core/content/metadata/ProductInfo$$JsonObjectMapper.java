/*
 * Converts the top-level product JSON object to and from a ProductInfo, using the Jackson
 * streaming parser and generator. parse checks the opening token, then walks the object one field
 * at a time and hands each value to parseField, which routes it by key to a setter. The
 * content_codes array is parsed item by item by the shared ContentCodes mapper, and media_type
 * goes through the shared MediaTypeConverter. serialize writes the same keys back, leaving out
 * null strings and null lists, and hands each non-null list item and the media type to those same
 * helpers.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.content.metadata.ProductInfo.ContentCodes;

public final class ProductInfo$$JsonObjectMapper extends JsonMapper<ProductInfo> {
  /**
   * parse and serialize both use this one instance for the media_type key; the converter's own
   * code decides how the value is read and written.
   */
  protected static final MediaTypeConverter mediaTypeConverter = new MediaTypeConverter();

  /**
   * Looked up once when the class loads, then reused for every content_codes item, for both
   * reading and writing.
   */
  private static final JsonMapper<ContentCodes> contentCodesMapper = LoganSquare.mapperFor(ContentCodes.class);

  @Override
  public ProductInfo parse(JsonParser jsonParser) throws IOException {
    ProductInfo instance = new ProductInfo();
    // A freshly created parser has no current token, so it is advanced once. When a caller has
    // already put it on the object's START_OBJECT, this step is skipped.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any other token, such as a JSON null, a string or an array, yields null rather than an empty
    // ProductInfo. skipChildren moves past an array or object so the caller's stream stays
    // aligned, and does nothing for a scalar.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass lands on a FIELD_NAME token, and the extra nextToken moves onto its value before
    // parseField runs. The loop stops at the object's own END_OBJECT. If a key repeats, its later
    // value overwrites the earlier one.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the whole nested value of a key that parseField did not consume, such as an unknown
      // key holding an object, so the next nextToken reaches the following field name. After a
      // list was read, the parser already sits on END_ARRAY and this does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ProductInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // A key that matches no branch falls through every test and leaves the instance unchanged.
    if ("content_codes".equals(fieldName)) {
      // Only a real array yields a list; JSON null or any scalar sets the field to null. Items
      // that are not objects come back from the nested mapper as null and stay in the list, so
      // [{...}, 5] gives two entries, the second one null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<ContentCodes> collection1 = new ArrayList<ContentCodes>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          ContentCodes item1 = contentCodesMapper.parse(jsonParser);
          collection1.add(item1);
        }
        instance.setContentCodes(collection1);
      } else {
        instance.setContentCodes(null);
      }
    } else if ("create_time".equals(fieldName)) {
      // getValueAsString(null) returns the text of a string and the text form of a number or
      // boolean, so 7 becomes "7". It returns null for a JSON null or a nested structure.
      instance.setCreateTime(jsonParser.getValueAsString(null));
    }
    else if ("format_version".equals(fieldName)) {
      instance.setFormatVersion(jsonParser.getValueAsString(null));
    }
    else if ("media_type".equals(fieldName)) {
      instance.setMediaType(mediaTypeConverter.parse(jsonParser));
    }
    else if ("product_id".equals(fieldName)) {
      instance.setProductId(jsonParser.getValueAsString(null));
    }
    else if ("structural_id".equals(fieldName)) {
      instance.setStructuralId(jsonParser.getValueAsString(null));
    }
    else if ("update_time".equals(fieldName)) {
      instance.setUpdateTime(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(ProductInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened. Nested
    // items are always written with true, so each one becomes its own object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<ContentCodes> lslist1 = object.getContentCodes();
    // A null list writes no key at all, while an empty list writes "content_codes": []. Null items
    // are dropped, so a list of three with one null is written as an array of two.
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("content_codes");
      jsonGenerator.writeStartArray();
      for (ContentCodes lslistItem1 : lslist1) {
        if (lslistItem1 != null) {
          contentCodesMapper.serialize(lslistItem1, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getCreateTime() != null) {
      jsonGenerator.writeStringField("create_time", object.getCreateTime());
    }
    if (object.getFormatVersion() != null) {
      jsonGenerator.writeStringField("format_version", object.getFormatVersion());
    }
    // Unlike the string fields, this call has no null check here; whether anything is written for
    // a null media type is up to the converter.
    mediaTypeConverter.serialize(object.getMediaType(), "media_type", true, jsonGenerator);
    if (object.getProductId() != null) {
      jsonGenerator.writeStringField("product_id", object.getProductId());
    }
    if (object.getStructuralId() != null) {
      jsonGenerator.writeStringField("structural_id", object.getStructuralId());
    }
    if (object.getUpdateTime() != null) {
      jsonGenerator.writeStringField("update_time", object.getUpdateTime());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
