/*
 * Converts between JSON and Authentication.ValidateResponse for LoganSquare, reading the "data"
 * object into a map of strings and the "result" field into a string. parse walks the top-level
 * object field by field and hands each value to parseField, while serialize writes the same two
 * fields back, leaving out any that is null.
 */
package jp.ixrivo.app.common.authentication;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class Authentication$ValidateResponse$$JsonObjectMapper extends JsonMapper<Authentication.ValidateResponse> {
  @Override
  public Authentication.ValidateResponse parse(JsonParser jsonParser) throws IOException {
    Authentication.ValidateResponse instance = new Authentication.ValidateResponse();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any top-level value other than an object yields null, which is why accountValidate checks
    // the parsed result for null; for example a JSON array is skipped whole and null is returned.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips whatever parseField did not consume, so unknown fields holding nested objects or
      // arrays are passed over without breaking the field loop.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Authentication.ValidateResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("data".equals(fieldName)) {
                      // A "data" value that is not an object, such as null or an array, leaves
                      // mData null rather than an empty map.
                      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
                          Map<String,String> map = new HashMap<>();
                          while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                              String key = jsonParser.getText();
                              jsonParser.nextToken();
                              if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
                                  map.put(key, null);
                              } else {
                                  // Scalars are turned into text, so
                                  // {"result":"00000","data":{"n":1}} stores "1" under "n", and a
                                  // JSON null value is kept as a null entry.
                                  String value = jsonParser.getValueAsString(null);
                                  map.put(key, value);
                              }
                          }
                          instance.mData = map;
                      } else {
                          instance.mData = null;
                      }
    } else if ("result".equals(fieldName)) {
      instance.mResult = jsonParser.getValueAsString(null);
    }
  }

  @Override
  public void serialize(Authentication.ValidateResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened and will
    // close itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
                   if (object.mData != null) {
                       jsonGenerator.writeFieldName("data");
                       jsonGenerator.writeStartObject();
                       for (Map.Entry<String,String> entry : object.mData.entrySet()) {
                               jsonGenerator.writeFieldName(entry.getKey().toString());
                               if (entry.getValue() != null) {
                                   jsonGenerator.writeString(entry.getValue());
                               } else {
                                   jsonGenerator.writeNull();
                               }
                       }
                       jsonGenerator.writeEndObject();
                   }
    if (object.mResult != null) {
      jsonGenerator.writeStringField("result", object.mResult);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
