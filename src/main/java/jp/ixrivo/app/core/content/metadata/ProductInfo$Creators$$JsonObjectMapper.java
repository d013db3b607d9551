/*
 * Reads and writes one creators item as a JSON object with three string keys: creator_id,
 * creator_name and creator_role. parse returns null for a non-object value and otherwise fills a
 * Creators through parseField. serialize writes each non-null field. The fixed tag code that
 * Creators exposes is never written.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import jp.ixrivo.app.core.content.metadata.ProductInfo.Creators;

public final class ProductInfo$Creators$$JsonObjectMapper extends JsonMapper<Creators> {
  @Override
  public Creators parse(JsonParser jsonParser) throws IOException {
    Creators instance = new Creators();
    // Moves a new parser onto its first token; when called for an array item, the parser is
    // already on START_OBJECT.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Steps from the key to its value. Unknown keys fall through parseField, and their nested
      // values are then skipped.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Creators instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Values become strings: a number such as 42 becomes "42", and a JSON null stays null.
    if ("creator_id".equals(fieldName)) {
      instance.setCreatorId(jsonParser.getValueAsString(null));
    } else if ("creator_name".equals(fieldName)) {
      instance.setCreatorName(jsonParser.getValueAsString(null));
    } else if ("creator_role".equals(fieldName)) {
      instance.setCreatorRole(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Creators object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Only null fields are left out, so a Creators with every field null is written as {}.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getCreatorId() != null) {
      jsonGenerator.writeStringField("creator_id", object.getCreatorId());
    }
    if (object.getCreatorName() != null) {
      jsonGenerator.writeStringField("creator_name", object.getCreatorName());
    }
    if (object.getCreatorRole() != null) {
      jsonGenerator.writeStringField("creator_role", object.getCreatorRole());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
