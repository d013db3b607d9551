/*
 * Maps SpineInfo to and from a JSON object with five keys: four plain strings and the index_ids
 * list. parse hands each key to parseField, which ignores unknown ones, and skipChildren then
 * steps over any nested value left unread. serialize writes the keys in alphabetical order and
 * omits every null field, so a SpineInfo read from {} is written back as {} when writeStartAndEnd
 * is true.
 */
package jp.ixrivo.app.core.content.info;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SpineInfo$$JsonObjectMapper extends JsonMapper<SpineInfo> {
	@Override
	public SpineInfo parse(JsonParser jsonParser) throws IOException {
    SpineInfo _instance = new SpineInfo();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input gives null; an array is first skipped to its end so the parser is left past
    // the whole value.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(_instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return _instance;
  }
  public void parseField(SpineInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("element_idex".equals(fieldName)) {
      instance.mElementIdex = jsonParser.getValueAsString(null);
    } else if ("index_ids".equals(fieldName)) {
      // An index_ids value that is not an array, such as null or a single string "c1", leaves
      // mIndexIds null rather than wrapping the value in a list; numeric elements are kept as
      // their text.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add((String) jsonParser.getValueAsString(null));
        }
        instance.mIndexIds = collection1;
      } else {
        instance.mIndexIds = null;
      }
    } else if ("page_spread".equals(fieldName)) {
      instance.mPageSpread = jsonParser.getValueAsString(null);
    } else if ("spine_idex".equals(fieldName)) {
      instance.mSpineIdex = jsonParser.getValueAsString(null);
    } else if ("spread_order".equals(fieldName)) {
      instance.mSpreadOrder = jsonParser.getValueAsString(null);
    }
  }
  public void serialize(SpineInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With writeStartAndEnd false only the fields are written, for a caller that has opened the
    // enclosing object itself.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.mElementIdex != null) {
      jsonGenerator.writeStringField("element_idex", object.mElementIdex);
    }
    List<String> lsindexIds = object.mIndexIds;
    if (lsindexIds != null) {
      jsonGenerator.writeFieldName("index_ids");
      jsonGenerator.writeStartArray();
      // Null entries are dropped on output, so ["a", null] read in comes back as ["a"].
      for (String t : lsindexIds) {
        if (t != null) {
          jsonGenerator.writeString(t);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.mPageSpread != null) {
      jsonGenerator.writeStringField("page_spread", object.mPageSpread);
    }
    if (object.mSpineIdex != null) {
      jsonGenerator.writeStringField("spine_idex", object.mSpineIdex);
    }
    if (object.mSpreadOrder != null) {
      jsonGenerator.writeStringField("spread_order", object.mSpreadOrder);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
