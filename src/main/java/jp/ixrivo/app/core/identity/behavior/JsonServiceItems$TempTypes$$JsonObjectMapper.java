/*
 * Maps TempTypes, a login message plus a list of ServiceTypes entries, to and from JSON. parse
 * steps through the keys, and parseField stores the message directly and builds the list by
 * calling the ServiceTypes mapper once for each array element. serialize writes the non-null
 * fields and writes the list as an array, passing each non-null element to the same shared mapper.
 */
package jp.ixrivo.app.core.identity.behavior;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonServiceItems$TempTypes$$JsonObjectMapper extends JsonMapper<JsonServiceItems.TempTypes> {
  /**
   * Obtained once from LoganSquare and reused for reading and writing each list element.
   */
  private static final JsonMapper<JsonServiceItems.ServiceTypes> JP_IXRIVO_APP_CORE_IDENTITY_BEHAVIOR_JSONSERVICEITEMS_SERVICETYPES__JSONOBJECTMAPPER = LoganSquare.mapperFor(JsonServiceItems.ServiceTypes.class);

  @Override
  public JsonServiceItems.TempTypes parse(JsonParser jsonParser) throws IOException {
    JsonServiceItems.TempTypes instance = new JsonServiceItems.TempTypes();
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
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonServiceItems.TempTypes instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("login_message".equals(fieldName)) {
      instance.setLoginMessage(jsonParser.getValueAsString(null));
    } else if ("service_types".equals(fieldName)) {
      // Any value that is not an array, including JSON null or a single object, sets the list to
      // null rather than to an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<JsonServiceItems.ServiceTypes> collection1 = new ArrayList<JsonServiceItems.ServiceTypes>();
        // Each nextToken lands on an element's first token, and the element mapper reads it to its
        // end. For example, [{"name":"a"},null] gives a two-entry list whose second entry is null.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add(JP_IXRIVO_APP_CORE_IDENTITY_BEHAVIOR_JSONSERVICEITEMS_SERVICETYPES__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.setServiceTypes(collection1);
      } else {
        instance.setServiceTypes(null);
      }
    }
  }

  @Override
  public void serialize(JsonServiceItems.TempTypes object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getLoginMessage() != null) {
      jsonGenerator.writeStringField("login_message", object.getLoginMessage());
    }
    List<JsonServiceItems.ServiceTypes> collection = object.getServiceTypes();
    // An empty list is still written as [], while a null list leaves the key out.
    if (collection != null) {
      jsonGenerator.writeFieldName("service_types");
      jsonGenerator.writeStartArray();
      for (JsonServiceItems.ServiceTypes serviceTypes : collection) {
        // Null entries are dropped on output, so the two-entry list above is written back as a
        // one-element array.
        if (serviceTypes != null) {
          JP_IXRIVO_APP_CORE_IDENTITY_BEHAVIOR_JSONSERVICEITEMS_SERVICETYPES__JSONOBJECTMAPPER.serialize(serviceTypes, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
