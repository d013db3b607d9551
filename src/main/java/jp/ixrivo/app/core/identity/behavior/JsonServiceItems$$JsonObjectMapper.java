/*
 * Converts JsonServiceItems to and from JSON objects with two date strings and three nested
 * TempTypes objects under temp_available, temp_check and temp_off. parse makes sure the parser is
 * on an object start, then steps through each key, moves to its value and hands it to parseField.
 * parseField routes known keys to setters and passes nested objects to the TempTypes mapper.
 * serialize writes only non-null fields, and the writeStartAndEnd flag lets a caller put the
 * fields inside an object it has already opened.
 */
package jp.ixrivo.app.core.identity.behavior;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class JsonServiceItems$$JsonObjectMapper extends JsonMapper<JsonServiceItems> {
	/**
	 * Looked up once when the class loads and shared by all calls and by all three temp_* keys.
	 */
	private static final JsonMapper<JsonServiceItems.TempTypes> JP_IXRIVO_APP_CORE_IDENTITY_BEHAVIOR_JSONSERVICEITEMS_TEMPTYPES__JSONOBJECTMAPPER = LoganSquare.mapperFor(JsonServiceItems.TempTypes.class);

  @Override
  public JsonServiceItems parse(JsonParser jsonParser) throws IOException {
    JsonServiceItems instance = new JsonServiceItems();
    // A fresh parser has no current token yet, so it is advanced once; a parser already placed on
    // a value by a parent mapper is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value that is not an object, such as JSON null or an array, is skipped whole and gives
    // null rather than an empty instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // This discards an unknown object or array value so the loop lands on the next key; after
      // scalars, or after a nested mapper has already read up to END_OBJECT, it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonServiceItems instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Keys not matched by any branch are ignored; getValueAsString(null) turns numbers and
    // booleans into text and gives null for JSON null, objects and arrays.
    if ("start_date".equals(fieldName)) {
      instance.setStartDate(jsonParser.getValueAsString(null));
    } else if ("stop_date".equals(fieldName)) {
      instance.setStopDate(jsonParser.getValueAsString(null));
    } else if ("temp_available".equals(fieldName)) {
      // The nested mapper returns null for a value that is not an object, so the field is then set
      // to null.
      instance.setTempAvailable(JP_IXRIVO_APP_CORE_IDENTITY_BEHAVIOR_JSONSERVICEITEMS_TEMPTYPES__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("temp_check".equals(fieldName)) {
      instance.setTempCheck(JP_IXRIVO_APP_CORE_IDENTITY_BEHAVIOR_JSONSERVICEITEMS_TEMPTYPES__JSONOBJECTMAPPER.parse(jsonParser));
    } else if ("temp_off".equals(fieldName)) {
      instance.setTempOff(JP_IXRIVO_APP_CORE_IDENTITY_BEHAVIOR_JSONSERVICEITEMS_TEMPTYPES__JSONOBJECTMAPPER.parse(jsonParser));
    }
  }

  @Override
  public void serialize(JsonServiceItems object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    // Null fields are left out rather than written as JSON null, so an explicit null read in comes
    // back out as a missing key.
    if (object.getStartDate() != null) {
      jsonGenerator.writeStringField("start_date", object.getStartDate());
    }
    if (object.getStopDate() != null) {
      jsonGenerator.writeStringField("stop_date", object.getStopDate());
    }
    if (object.getTempAvailable() != null) {
      jsonGenerator.writeFieldName("temp_available");
      // Passing true makes the nested mapper write its own braces around the nested value.
      JP_IXRIVO_APP_CORE_IDENTITY_BEHAVIOR_JSONSERVICEITEMS_TEMPTYPES__JSONOBJECTMAPPER.serialize(object.getTempAvailable(), jsonGenerator, true);
    }
    if (object.getTempCheck() != null) {
      jsonGenerator.writeFieldName("temp_check");
      JP_IXRIVO_APP_CORE_IDENTITY_BEHAVIOR_JSONSERVICEITEMS_TEMPTYPES__JSONOBJECTMAPPER.serialize(object.getTempCheck(), jsonGenerator, true);
    }
    if (object.getTempOff() != null) {
      jsonGenerator.writeFieldName("temp_off");
      JP_IXRIVO_APP_CORE_IDENTITY_BEHAVIOR_JSONSERVICEITEMS_TEMPTYPES__JSONOBJECTMAPPER.serialize(object.getTempOff(), jsonGenerator, true);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
