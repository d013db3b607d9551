/*
 * Converts ImageMapInfo to and from a JSON object through Jackson's streaming parser and
 * generator, as a LoganSquare JsonMapper. parse walks the object's keys and hands each value to
 * parseField, which fills the matching public field of ImageMapInfo and ignores unknown keys.
 * serialize writes the same four keys back and leaves out any field that is null. The parser must
 * sit on the object's START_OBJECT token or not have been advanced yet.
 */
package jp.ixrivo.app.core.content.info;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImageMapInfo$$JsonObjectMapper extends JsonMapper<ImageMapInfo> {
	@Override
	public ImageMapInfo parse(JsonParser jsonParser) throws IOException {
    ImageMapInfo _instance = new ImageMapInfo();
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
      parseField(_instance, fieldName, jsonParser);
      // Steps over any object or array that parseField left unread, such as the value of an
      // unknown key, so the next loop step reads a field name; parsed lists end on END_ARRAY,
      // where this does nothing.
      jsonParser.skipChildren();
    }
    return _instance;
  }

	public void parseField(ImageMapInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
  	    if ("link_code".equals(fieldName)) {
      instance.mLinkCode = jsonParser.getValueAsString(null);
    } else if ("link_href".equals(fieldName)) {
      instance.mLinkHref = jsonParser.getValueAsString(null);
    } else if ("link_rect".equals(fieldName)) {
      // A link_rect that is not an array, including JSON null, sets mLinkRect to null; numeric
      // elements are stored as their text, so [0, 10] becomes ["0","10"].
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          collection1.add((String) jsonParser.getValueAsString(null));
        }
        instance.mLinkRect = collection1;
      } else {
        instance.mLinkRect = null;
      }
    } else if ("spine_idex".equals(fieldName)) {
      instance.mSpineIdex = jsonParser.getValueAsString(null);
    }
  }

	public void serialize(ImageMapInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.mLinkCode != null) {
      jsonGenerator.writeStringField("link_code", object.mLinkCode);
    }
    if (object.mLinkHref != null) {
      jsonGenerator.writeStringField("link_href", object.mLinkHref);
    }
    List<String> lslinkRect = object.mLinkRect;
    if (lslinkRect != null) {
      jsonGenerator.writeFieldName("link_rect");
      jsonGenerator.writeStartArray();
      // Null elements are dropped, so a list holding "a", null, "b" is written as ["a","b"] and
      // reads back one entry shorter.
      for (String t : lslinkRect) {
        if (t != null) {
          jsonGenerator.writeString(t);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.mSpineIdex != null) {
      jsonGenerator.writeStringField("spine_idex", object.mSpineIdex);
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
