/*
 * Reads and writes MwFcmRegister.MwDeviceResponse, whose only field is the result string the
 * server returns. parse walks one JSON object, passes each key to parseField and keeps result.
 * serialize writes result back when it is set.
 */
package jp.ixrivo.app.common.pushnotification;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class MwFcmRegister$MwDeviceResponse$$JsonObjectMapper extends JsonMapper<MwFcmRegister.MwDeviceResponse> {
 
  @Override
  public MwFcmRegister.MwDeviceResponse parse(JsonParser parser) throws IOException {
    MwFcmRegister.MwDeviceResponse instance = new MwFcmRegister.MwDeviceResponse();
    if (parser.getCurrentToken() == null) {
      parser.nextToken();
    }
    // Anything other than an object, such as JSON null, gives null, and doRegisterToMwDevice then
    // skips every result branch.
    if (parser.getCurrentToken() != JsonToken.START_OBJECT) {
      parser.skipChildren();
      return null;
    }
    while (parser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = parser.getCurrentName();
      parser.nextToken();
      parseField(instance, fieldName, parser);
      // Skips nested values under keys that are not read, so extra server fields do not break the
      // parse.
      parser.skipChildren();
    }
    return instance;
  }
 
  @Override
  public void parseField(MwFcmRegister.MwDeviceResponse instance, String fieldName, JsonParser parser) throws IOException {
    if("result".equals(fieldName)){
      // Assigned to the field directly because MwDeviceResponse has no setter. A JSON null leaves
      // it null, and a numeric result becomes its text.
      instance.mResult = (parser.getValueAsString(null));
    }
  }
 
  @Override
  public void serialize(MwFcmRegister.MwDeviceResponse object, JsonGenerator generator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      generator.writeStartObject();
    }
    if (object.mResult != null) {
      generator.writeStringField("result", object.mResult);
    }
    if (writeStartAndEnd) {
      generator.writeEndObject();
    }
  }

}
