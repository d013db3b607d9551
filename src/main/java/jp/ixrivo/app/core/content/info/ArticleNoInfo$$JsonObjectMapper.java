/*
 * Converts ArticleNoInfo to and from JSON using Jackson's streaming parser and generator, under
 * LoganSquare's JsonMapper contract. parse walks one JSON object and hands each key to parseField,
 * which fills the matching public field and ignores keys it does not know. serialize writes the
 * same four keys back.
 */
package jp.ixrivo.app.core.content.info;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ArticleNoInfo$$JsonObjectMapper extends JsonMapper<ArticleNoInfo> {

  @Override
  public ArticleNoInfo parse(JsonParser jsonParser) throws IOException {
    ArticleNoInfo instance = new ArticleNoInfo();
    // A fresh parser has no current token yet, so it is moved once onto the first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null or an array, is skipped whole and gives
    // null instead of an instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Throws away any object or array that parseField left unread, such as one under an unknown
      // key.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(ArticleNoInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("name".equals(fieldName)) {
      instance.mName = jsonParser.getValueAsString(null);
    }
    else if ("page_no".equals(fieldName)) {
      // A page_no that is not an array, including JSON null, sets the list to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(jsonParser.getValueAsString(null));
        }
        instance.mPageNo = list;
      }
      else {
        instance.mPageNo = null;
      }
    }
    else if ("po_end".equals(fieldName)) {
      // getValueAsInt gives 0 for non-numeric text, and a missing key also leaves the int at 0.
      instance.mPoEnd = jsonParser.getValueAsInt();
    }
    else if ("po_start".equals(fieldName)) {
      instance.mPoStart = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(ArticleNoInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.mName != null) {
      jsonGenerator.writeStringField("name", object.mName);
    }
    List<String> lslist = object.mPageNo;
    if (lslist != null) {
      jsonGenerator.writeFieldName("page_no");
      jsonGenerator.writeStartArray();
      for (String lslistItem : lslist) {
        // Null entries are dropped, so ["1", null] read earlier is written back as ["1"].
        if (lslistItem != null) {
          jsonGenerator.writeString(lslistItem);
        }
      }
      jsonGenerator.writeEndArray();
    }
    // The two int fields are always written, even when they are 0.
    jsonGenerator.writeNumberField("po_end", object.mPoEnd);
    jsonGenerator.writeNumberField("po_start", object.mPoStart);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
