/*
 * Maps Product to and from a flat JSON object with LoganSquare on top of Jackson's streaming API.
 * parse walks the object's fields and hands each value to parseField, which assigns it by key and
 * ignores unknown keys. serialize writes the same eight keys back, so the two methods round-trip a
 * Product.
 */
package jp.ixrivo.app.core.content.content;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import jp.ixrivo.app.common.util.BooleanTypeConverter;

public final class Product$$JsonObjectMapper extends JsonMapper<Product> {
	/**
	 * One shared converter instance, used in both directions for the nullable mIsTemporaryOwned.
	 */
	protected static final BooleanTypeConverter JP_IXRIVO_APP_COMMON_UTIL_BOOLEANTYPECONVERTER = new BooleanTypeConverter();

  @Override
  public Product parse(JsonParser jsonParser) throws IOException {
    Product instance = new Product();
    // A fresh parser has no current token yet, so one step is taken to reach START_OBJECT; a
    // parser already positioned on a value is used as is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as JSON null or an array, gives null after its content
    // is skipped.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array that parseField didn't consume, so the loop resumes at
      // the next field name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Product instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("mArticleId".equals(fieldName)) {
      instance.setArticleId(jsonParser.getValueAsString(null));
    } else if ("mContentType".equals(fieldName)) {
      instance.setContentType(jsonParser.getValueAsInt());
    } else if ("mIndexId".equals(fieldName)) {
      instance.setIndexId(jsonParser.getValueAsString(null));
    } else if ("mIsForcePreview".equals(fieldName)) {
      instance.mIsForcePreview = jsonParser.getValueAsBoolean();
    } else if ("mIsTemporaryOwned".equals(fieldName)) {
      instance.setIsTemporaryOwned(JP_IXRIVO_APP_COMMON_UTIL_BOOLEANTYPECONVERTER.parse(jsonParser));
    } else if ("mPageOrder".equals(fieldName)) {
      instance.mPageOrder = jsonParser.getValueAsInt();
    } else if ("mProductId".equals(fieldName)) {
      instance.setProductId(jsonParser.getValueAsString(null));
    } else if ("mSegmentNo".equals(fieldName)) {
      instance.setSegmentNo(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Product object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null string ids are left out rather than written as JSON null, so parsing leaves them null
    // again.
    if (object.getArticleId() != null) {
      jsonGenerator.writeStringField("mArticleId", object.getArticleId());
    }
    // Reads the raw field, not getContentTypeInt(), so an unresolved type is written as is and
    // serializing never starts a content-type lookup.
    jsonGenerator.writeNumberField("mContentType", object.mContentType);
    if (object.getIndexId() != null) {
      jsonGenerator.writeStringField("mIndexId", object.getIndexId());
    }
    jsonGenerator.writeBooleanField("mIsForcePreview", object.getIsForcePreview());
    // The true argument makes the converter write the field name as well as the value.
    JP_IXRIVO_APP_COMMON_UTIL_BOOLEANTYPECONVERTER.serialize(object.mIsTemporaryOwned, "mIsTemporaryOwned", true, jsonGenerator);
    jsonGenerator.writeNumberField("mPageOrder", object.getPageOrder());
    if (object.getProductId() != null) {
      jsonGenerator.writeStringField("mProductId", object.getProductId());
    }
    if (object.getSegmentNo() != null) {
      jsonGenerator.writeStringField("mSegmentNo", object.getSegmentNo());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
