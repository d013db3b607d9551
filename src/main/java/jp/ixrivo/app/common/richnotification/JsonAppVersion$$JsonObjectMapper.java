/*
 * Reads and writes the JSON object for one app version condition. Both operator and version go
 * through the number-to-blank converter, so a JSON number in either field becomes an empty string,
 * which compareAppVersion then treats as no condition. parse walks the object field by field,
 * parseField stores the two recognized names, and serialize writes both back as string fields.
 */
package jp.ixrivo.app.common.richnotification;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonAppVersion$$JsonObjectMapper extends JsonMapper<JsonAppVersion> {
  protected static final  JsonTypeConverterNumberToBlank JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK = new JsonTypeConverterNumberToBlank();

  @Override
  public JsonAppVersion parse(JsonParser jsonParser) throws IOException {
    JsonAppVersion instance = new JsonAppVersion();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A value that is not an object, such as a string element inside the app_version array, is
    // skipped whole and yields null instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips any nested object or array that parseField left unread, so an unknown field with a
      // structured value does not throw the loop off its position.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonAppVersion instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("operator".equals(fieldName)) {
      instance.setOperator(JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK.parse(jsonParser));
    } else if ("version".equals(fieldName)) {
      instance.setVersion(JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK.parse(jsonParser));
    }
  }

  @Override
  public void serialize(JsonAppVersion object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK.serialize(object.getOperator(), "operator", true, jsonGenerator);
    JP_IXRIVO_APP_COMMON_RICHNOTIFICATION_JSONTYPECONVERTERNUMBERTOBLANK.serialize(object.getVersion(), "version", true, jsonGenerator);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
