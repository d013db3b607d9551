/*
 * Converts between JSON and JsonInsertInfoBase objects using Jackson streaming, as a LoganSquare
 * JsonMapper. parse checks that the parser is on an object, then walks its keys. It hands each key
 * and its value token to parseField, which calls the matching setter and passes over keys it has
 * no branch for. Elements of target_media are read and written through ENTRY_MAPPER. serialize
 * writes every property whose getter returns non-null, under the same keys and in alphabetical key
 * order.
 */
package jp.ixrivo.app.core.content.insert;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

public final class JsonInsertInfoBase$$JsonObjectMapper extends JsonMapper<JsonInsertInfoBase> {
  /**
   * Looked up once when the class loads and shared by parse and serialize; every target_media
   * element goes through it.
   */
  private static final JsonMapper<jp.ixrivo.app.core.content.insert.JsonInsertInfoEntry> ENTRY_MAPPER = LoganSquare.mapperFor(jp.ixrivo.app.core.content.insert.JsonInsertInfoEntry.class);


  @Override
  public JsonInsertInfoBase parse(JsonParser jsonParser) throws IOException {
    // A fresh parser has no current token yet, so one step moves it onto the first token; a parser
    // already on a nested value is left where it is.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any value other than an object, such as JSON null or an array, yields null; skipChildren
    // steps over an array so the caller's next nextToken lands after it.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }

    JsonInsertInfoBase object = new JsonInsertInfoBase();

    // Each pass begins on a key token, and the loop stops on the closing brace, leaving the parser
    // there for the caller.
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Steps from the key onto its value, because parseField reads the current token as the
      // value.
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // When parseField ignored a key whose value is an object or array, this skips the whole
      // nested value so the loop resumes at the next key; after a parsed array the parser is
      // already on END_ARRAY and nothing moves.
      jsonParser.skipChildren();
    }

    return object;
  }


  /**
   * Matches the key exactly and case-sensitively. An unmatched key changes nothing, and a key that
   * appears twice overwrites the first value because the setter runs again.
   */
  @Override
  public void parseField(JsonInsertInfoBase object, String fieldName, JsonParser jsonParser) throws IOException {
    if ("alt_manifest".equals(fieldName)) {

      // getValueAsString gives the text of any scalar, so a number 30 becomes "30" and true
      // becomes "true"; JSON null gives null, which replaces the "" default.
      object.setAltManifest(jsonParser.getValueAsString(null));
    
    } else if ("alt_spine".equals(fieldName)) {

      object.setAltSpine(jsonParser.getValueAsString(null));
    
    } else if ("cache_expire_date".equals(fieldName)) {

      object.setCacheExpireDate(jsonParser.getValueAsString(null));
    
    } else if ("cache_expire_unit".equals(fieldName)) {

      object.setCacheExpireUnit(jsonParser.getValueAsString(null));
    
    } else if ("cache_expire_value".equals(fieldName)) {

      object.setCacheExpireValue(jsonParser.getValueAsString(null));
    
    } else if ("favorite_ids".equals(fieldName)) {

      // Only a real array builds a list; any other value, including JSON null or a lone string,
      // sets the property to null rather than keeping the empty default list.
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          // A null element adds null, so the resulting list can contain nulls.
          String value = jsonParser.getValueAsString(null);
          collection.add(value);
        }
        object.setFavoriteIDs(collection);
      } else {
        object.setFavoriteIDs(null);
      }
    
    } else if ("insertcontent_id".equals(fieldName)) {

      object.setInsertContentID(jsonParser.getValueAsString(null));
    
    } else if ("insertframe_id".equals(fieldName)) {

      object.setInsertFrameID(jsonParser.getValueAsString(null));
    
    } else if ("insert_id".equals(fieldName)) {

      object.setInsertID(jsonParser.getValueAsString(null));
    
    } else if ("insert_version".equals(fieldName)) {

      object.setInsertVersion(jsonParser.getValueAsString(null));
    
    } else if ("interest_ids".equals(fieldName)) {

      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          String value = jsonParser.getValueAsString(null);
          collection.add(value);
        }
        object.setInterestIDs(collection);
      } else {
        object.setInterestIDs(null);
      }
    
    } else if ("mwc_favorite".equals(fieldName)) {

      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          String value = jsonParser.getValueAsString(null);
          collection.add(value);
        }
        object.setMwcFavorite(collection);
      } else {
        object.setMwcFavorite(null);
      }
    
    } else if ("mwc_filter_allow".equals(fieldName)) {

      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          String value = jsonParser.getValueAsString(null);
          collection.add(value);
        }
        object.setMwcFilterAllow(collection);
      } else {
        object.setMwcFilterAllow(null);
      }
    
    } else if ("mwc_filter_deny".equals(fieldName)) {

      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<String> collection = new ArrayList<String>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          String value = jsonParser.getValueAsString(null);
          collection.add(value);
        }
        object.setMwcFilterDeny(collection);
      } else {
        object.setMwcFilterDeny(null);
      }
    
    } else if ("p2direction".equals(fieldName)) {

      object.setP2Direction(jsonParser.getValueAsString(null));
    
    } else if ("release".equals(fieldName)) {

      object.setRelease(jsonParser.getValueAsString(null));
    
    } else if ("start_date".equals(fieldName)) {

      object.setStartDate(jsonParser.getValueAsString(null));
    
    } else if ("stop_date".equals(fieldName)) {

      object.setStopDate(jsonParser.getValueAsString(null));
    
    } else if ("target_media".equals(fieldName)) {

      // ENTRY_MAPPER builds an entry only from an object element and returns null for anything
      // else, and that null is still added; [{"tag_id":"a"},null] yields one entry followed by one
      // null.
      if (jsonParser.getCurrentToken() == com.fasterxml.jackson.core.JsonToken.START_ARRAY) {
        ArrayList<JsonInsertInfoEntry> collection = new ArrayList<JsonInsertInfoEntry>();
        while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_ARRAY) {
          // Returns with the parser on the element's last token, so the loop's nextToken moves on
          // to the next element or the closing bracket.
          JsonInsertInfoEntry value = ENTRY_MAPPER.parse(jsonParser);
          collection.add(value);
        }
        object.setTargetMedia(collection);
      } else {
        object.setTargetMedia(null);
      }
    
    }
  }


  /**
   * With writeStartAndEnd false only the fields are written, so the caller must already have
   * opened the enclosing object and must close it afterwards.
   */
  @Override
  public void serialize(JsonInsertInfoBase object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }

    // Null properties are left out, but the "" default is written; a fresh JsonInsertInfoBase
    // therefore emits "alt_manifest":"" and no alt_spine key.
    if (object.getAltManifest() != null) {
      jsonGenerator.writeStringField("alt_manifest", object.getAltManifest());
    }

    if (object.getAltSpine() != null) {
      jsonGenerator.writeStringField("alt_spine", object.getAltSpine());
    }

    if (object.getCacheExpireDate() != null) {
      jsonGenerator.writeStringField("cache_expire_date", object.getCacheExpireDate());
    }

    if (object.getCacheExpireUnit() != null) {
      jsonGenerator.writeStringField("cache_expire_unit", object.getCacheExpireUnit());
    }

    if (object.getCacheExpireValue() != null) {
      jsonGenerator.writeStringField("cache_expire_value", object.getCacheExpireValue());
    }

    // A null list omits the key entirely, while an empty list writes "favorite_ids":[].
    java.util.List<String> lslist = object.getFavoriteIDs();
    if (lslist != null) {
      jsonGenerator.writeFieldName("favorite_ids");
      jsonGenerator.writeStartArray();
      for (String lslistItem : lslist) {
        // Null elements are dropped, so ["a", null, "b"] is written as ["a","b"] and parses back
        // as two elements, not three.
        if (lslistItem != null) {
          jsonGenerator.writeString(lslistItem);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.getInsertContentID() != null) {
      jsonGenerator.writeStringField("insertcontent_id", object.getInsertContentID());
    }

    if (object.getInsertFrameID() != null) {
      jsonGenerator.writeStringField("insertframe_id", object.getInsertFrameID());
    }

    if (object.getInsertID() != null) {
      jsonGenerator.writeStringField("insert_id", object.getInsertID());
    }

    if (object.getInsertVersion() != null) {
      jsonGenerator.writeStringField("insert_version", object.getInsertVersion());
    }

    java.util.List<String> lslist1 = object.getInterestIDs();
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("interest_ids");
      jsonGenerator.writeStartArray();
      for (String lslistItem1 : lslist1) {
        if (lslistItem1 != null) {
          jsonGenerator.writeString(lslistItem1);
        }
      }
      jsonGenerator.writeEndArray();
    }

    java.util.List<String> lslist2 = object.getMwcFavorite();
    if (lslist2 != null) {
      jsonGenerator.writeFieldName("mwc_favorite");
      jsonGenerator.writeStartArray();
      for (String lslistItem2 : lslist2) {
        if (lslistItem2 != null) {
          jsonGenerator.writeString(lslistItem2);
        }
      }
      jsonGenerator.writeEndArray();
    }

    java.util.List<String> lslist3 = object.getMwcFilterAllow();
    if (lslist3 != null) {
      jsonGenerator.writeFieldName("mwc_filter_allow");
      jsonGenerator.writeStartArray();
      for (String lslistItem3 : lslist3) {
        if (lslistItem3 != null) {
          jsonGenerator.writeString(lslistItem3);
        }
      }
      jsonGenerator.writeEndArray();
    }

    java.util.List<String> lslist4 = object.getMwcFilterDeny();
    if (lslist4 != null) {
      jsonGenerator.writeFieldName("mwc_filter_deny");
      jsonGenerator.writeStartArray();
      for (String lslistItem4 : lslist4) {
        if (lslistItem4 != null) {
          jsonGenerator.writeString(lslistItem4);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (object.getP2Direction() != null) {
      jsonGenerator.writeStringField("p2direction", object.getP2Direction());
    }

    if (object.getRelease() != null) {
      jsonGenerator.writeStringField("release", object.getRelease());
    }

    if (object.getStartDate() != null) {
      jsonGenerator.writeStringField("start_date", object.getStartDate());
    }

    if (object.getStopDate() != null) {
      jsonGenerator.writeStringField("stop_date", object.getStopDate());
    }

    java.util.List<JsonInsertInfoEntry> lslist5 = object.getTargetMedia();
    if (lslist5 != null) {
      jsonGenerator.writeFieldName("target_media");
      jsonGenerator.writeStartArray();
      for (JsonInsertInfoEntry lslistItem5 : lslist5) {
        if (lslistItem5 != null) {
          // Each entry gets its own braces because writeStartAndEnd is true; null entries are
          // skipped, as in the string lists.
          ENTRY_MAPPER.serialize(lslistItem5, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }

    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
