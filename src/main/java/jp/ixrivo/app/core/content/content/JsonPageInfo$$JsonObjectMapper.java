/*
 * Reads and writes JsonPageInfo as a JSON object, using LoganSquare over a Jackson streaming
 * parser and generator. parse walks the object's fields and passes each to parseField, which fills
 * the three known keys and ignores any others. The nested product goes through the Product mapper,
 * which is looked up once. serialize writes the same three keys and can skip the surrounding
 * braces so a caller can embed the fields in its own object.
 */
package jp.ixrivo.app.core.content.content;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonPageInfo$$JsonObjectMapper extends JsonMapper<JsonPageInfo> {
private static final JsonMapper<Product> JP_IXRIVO_APP_CORE_CONTENT_CONTENT_PRODUCT__JSONOBJECTMAPPER = LoganSquare.mapperFor(Product.class);

  @Override
  public JsonPageInfo parse(JsonParser jsonParser) throws IOException {
    JsonPageInfo instance = new JsonPageInfo();
    // A parser that has not been advanced yet has no current token, so it is moved onto the first
    // one.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, such as an array, is skipped whole and yields null rather than
    // an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves the parser from the field name onto its value, which parseField expects to be
      // current.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // After parseField, skipChildren consumes an unread nested object or array, such as the
      // value of an unknown key, so the loop resumes at the next field; for scalar values it does
      // nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonPageInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("last_page_path".equals(fieldName)) {
      // A JSON null becomes null here, replacing the "" that the default constructor set.
      instance.setLastPagePath(jsonParser.getValueAsString(null));
    } else if ("page_order".equals(fieldName)) {
      // A value Jackson cannot convert to an int reads as 0.
      instance.setPageOrder(jsonParser.getValueAsInt());
    } else if ("product".equals(fieldName)) {
      instance.setProduct(JP_IXRIVO_APP_CORE_CONTENT_CONTENT_PRODUCT__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(JsonPageInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Reads the field directly. A null path is omitted, so parsing the output again gives the
    // constructor default "" instead of null.
    if (object.mLastPagePath != null) {
      jsonGenerator.writeStringField("last_page_path", object.mLastPagePath);
    }
    // Always written, so it survives a round trip, including the value 0.
    jsonGenerator.writeNumberField("page_order", object.getPageOrder());
    // A null product is omitted, and on re-parse the field keeps the new Product created by the
    // default constructor.
    if (object.getProduct() != null) {
      jsonGenerator.writeFieldName("product");
      JP_IXRIVO_APP_CORE_CONTENT_CONTENT_PRODUCT__JSONOBJECTMAPPER.serialize(object.getProduct(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
