/*
 * Converts ContentInfoValidation to and from JSON with Jackson's streaming parser and generator,
 * reading and writing only the "cfpq" string.
 */
package jp.ixrivo.app.core.content.info;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class ContentInfoValidation$$JsonObjectMapper extends JsonMapper<ContentInfoValidation> {

  public ContentInfoValidation parse(JsonParser jsonParser) throws IOException {
    ContentInfoValidation parsedObject = new ContentInfoValidation();
    // Starts the parser if no token has been read yet; any value other than an object is skipped
    // and yields null.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(parsedObject, fieldName, jsonParser);
      // skipChildren after each value discards nested objects or arrays of fields this mapper
      // ignores, keeping the loop on top-level field names.
      jsonParser.skipChildren();
    }
    return parsedObject;
  }

  public void parseField(ContentInfoValidation parsedObject, String fieldName, JsonParser jsonParser) throws IOException {
    if ("cfpq".equals(fieldName)) {
      parsedObject.mCfpq = jsonParser.getValueAsString(null);
    }
  }

  /**
   * A null cfpq is left out; writeStartAndEnd false lets the caller write the field into an
   * enclosing object.
   */
  public void serialize(ContentInfoValidation object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.mCfpq != null) {
      jsonGenerator.writeStringField("cfpq", object.mCfpq);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
