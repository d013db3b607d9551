/*
 * Maps a ServiceTypes entry to and from a flat JSON object of six string keys: description,
 * exparam, login_uri, name, order and service_id. parse needs the parser to be on an object start,
 * moving to it first if the parser has no token yet. It then hands each key and value to
 * parseField, which copies the recognised keys into setters. serialize writes the non-null fields,
 * inside its own braces when asked to.
 */
package jp.ixrivo.app.core.identity.behavior;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonServiceItems$ServiceTypes$$JsonObjectMapper extends JsonMapper<JsonServiceItems.ServiceTypes> {
  @Override
  public JsonServiceItems.ServiceTypes parse(JsonParser jsonParser) throws IOException {
    // The instance is created before the token check but is returned only when the input is an
    // object.
    JsonServiceItems.ServiceTypes instance = new JsonServiceItems.ServiceTypes();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      // When this mapper is called for an array element, a non-object element such as null yields
      // a null entry in the list.
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the value of an unknown key that is an object or array, so the next nextToken
      // reaches a key name.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonServiceItems.ServiceTypes instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Every value is read as text; a JSON number such as "order": 3 is stored as "3" and written
    // back as the string "3".
    if ("description".equals(fieldName)) {
      instance.setDescription(jsonParser.getValueAsString(null));
    } else if ("exparam".equals(fieldName)) {
      instance.setExparam(jsonParser.getValueAsString(null));
    } else if ("login_uri".equals(fieldName)) {
      instance.setLoginUri(jsonParser.getValueAsString(null));
    } else if ("name".equals(fieldName)) {
      instance.setName(jsonParser.getValueAsString(null));
    } else if ("order".equals(fieldName)) {
      instance.setOrder(jsonParser.getValueAsString(null));
    } else if ("service_id".equals(fieldName)) {
      instance.setServiceId(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(JsonServiceItems.ServiceTypes object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Pass false only when the caller has already written the start of the object.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getDescription() != null) {
      jsonGenerator.writeStringField("description", object.getDescription());
    }
    if (object.getExparam() != null) {
      jsonGenerator.writeStringField("exparam", object.getExparam());
    }
    if (object.getLoginUri() != null) {
      jsonGenerator.writeStringField("login_uri", object.getLoginUri());
    }
    if (object.getName() != null) {
      jsonGenerator.writeStringField("name", object.getName());
    }
    if (object.getOrder() != null) {
      jsonGenerator.writeStringField("order", object.getOrder());
    }
    if (object.getServiceId() != null) {
      jsonGenerator.writeStringField("service_id", object.getServiceId());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
