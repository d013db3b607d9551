/*
 * Reads and writes JSON for JsonInsertInfo objects with Jackson streaming calls. It handles the
 * six string-list targeting fields and the latest flag itself, and passes every other field to the
 * JsonInsertInfoBase mapper. parse walks one JSON object key by key and hands each value to
 * parseField. serialize writes this class's fields first, then lets the parent mapper add its
 * fields into the same object. Both directions share the one parent mapper held in a static field.
 */
package jp.ixrivo.app.core.content.insert;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class JsonInsertInfo$$JsonObjectMapper extends JsonMapper<JsonInsertInfo> {
  /**
   * Looked up once when the class loads. parseField falls back to it for keys it does not handle,
   * and serialize calls it with writeStartAndEnd false so the base fields join this object instead
   * of opening a nested one.
   */
  private static final JsonMapper<JsonInsertInfoBase> parentObjectMapper = LoganSquare.mapperFor(JsonInsertInfoBase.class);

  @Override
  public JsonInsertInfo parse(JsonParser jsonParser) throws IOException {
    // Built with the no-argument constructor, so any key absent from the JSON keeps that
    // constructor's defaults: empty lists and latest false.
    JsonInsertInfo instance = new JsonInsertInfo();
    // A fresh parser has no current token yet. Advancing once lets the START_OBJECT check work
    // both for fresh parsers and for parsers a caller has already positioned.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // An array, scalar or null at this point is skipped as a whole and yields null instead of an
    // instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      // Moves from the field name onto its value before parseField reads it.
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Jumps past any object or array value that parseField left unread, such as a nested value
      // under a key the base mapper ignores, so the next nextToken lands on the following field
      // name; after a scalar or a fully read array it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(JsonInsertInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // Each list field accepts only a JSON array. Any other value, including a single string or
    // null, sets the list to null and replaces the default empty list.
    if ("age_range".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // getValueAsString(null) gives the text of numbers and booleans and null for a JSON
          // null, so the list can hold null elements.
          String value1 = jsonParser.getValueAsString(null);
          collection1.add(value1);
        }
        instance.setAgeRange(collection1);
      } else {
        instance.setAgeRange((List<String>) null);
      }
    } else if ("device_type".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection2 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value2 = jsonParser.getValueAsString(null);
          collection2.add(value2);
        }
        instance.setDeviceType(collection2);
      } else {
        instance.setDeviceType((List<String>) null);
      }
    } else if ("latest".equals(fieldName)) {
      // A JSON null sets latest to null. Any other token goes through getValueAsBoolean, which
      // gives true for a true literal, a nonzero integer or the string "true", and false for other
      // values such as "yes".
      instance.setLatest(jsonParser.getCurrentToken() != JsonToken.VALUE_NULL ?jsonParser.getValueAsBoolean() : null);
    } else if ("os_type".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection3 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value3 = jsonParser.getValueAsString(null);
          collection3.add(value3);
        }
        instance.setOsType(collection3);
      } else {
        instance.setOsType((List<String>) null);
      }
    } else if ("os_version".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection4 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value4 = jsonParser.getValueAsString(null);
          collection4.add(value4);
        }
        instance.setOsVersion(collection4);
      } else {
        instance.setOsVersion((List<String>) null);
      }
    } else if ("service_plan_id".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection5 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value5 = jsonParser.getValueAsString(null);
          collection5.add(value5);
        }
        instance.setServicePlanID(collection5);
      } else {
        instance.setServicePlanID((List<String>) null);
      }
    } else if ("sex_type".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection6 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String value6 = jsonParser.getValueAsString(null);
          collection6.add(value6);
        }
        instance.setSexType(collection6);
      } else {
        instance.setSexType((List<String>) null);
      }
    } else {
      // Keys not matched above are left to the base mapper.
      parentObjectMapper.parseField(instance, fieldName, jsonParser);
    }
  }

  @Override
  public void serialize(JsonInsertInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When false, the caller has already opened the enclosing object and will close it.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<String> lslist1 = object.getAgeRange();
    // A null list omits the key, while an empty list writes []. A list that was null therefore
    // reads back as the default empty list, not as null.
    if (lslist1 != null) {
      jsonGenerator.writeFieldName("age_range");
      jsonGenerator.writeStartArray();

      for (String lslistItem1 : lslist1) {
        // Null elements are dropped, so a list read from [null,"a"] writes back as ["a"].
        if (lslistItem1 != null) {
          jsonGenerator.writeString(lslistItem1);
        }
      }

      jsonGenerator.writeEndArray();
    }

    List<String> lslist2 = object.getDeviceType();
    if (lslist2 != null) {
      jsonGenerator.writeFieldName("device_type");
      jsonGenerator.writeStartArray();

      for (String lslistItem2 : lslist2) {
        if (lslistItem2 != null) {
          jsonGenerator.writeString(lslistItem2);
        }
      }

      jsonGenerator.writeEndArray();
    }

    // latest is written only when set; null omits the key.
    if (object.getLatest() != null) {
      jsonGenerator.writeBooleanField("latest", object.getLatest());
    }

    List<String> lslist3 = object.getOsType();
    if (lslist3 != null) {
      jsonGenerator.writeFieldName("os_type");
      jsonGenerator.writeStartArray();

      for (String lslistItem3 : lslist3) {
        if (lslistItem3 != null) {
          jsonGenerator.writeString(lslistItem3);
        }
      }

      jsonGenerator.writeEndArray();
    }

    List<String> lslist4 = object.getOsVersion();
    if (lslist4 != null) {
      jsonGenerator.writeFieldName("os_version");
      jsonGenerator.writeStartArray();

      for (String lslistItem4 : lslist4) {
        if (lslistItem4 != null) {
          jsonGenerator.writeString(lslistItem4);
        }
      }

      jsonGenerator.writeEndArray();
    }

    List<String> lslist5 = object.getServicePlanID();
    if (lslist5 != null) {
      jsonGenerator.writeFieldName("service_plan_id");
      jsonGenerator.writeStartArray();

      for (String lslistItem5 : lslist5) {
        if (lslistItem5 != null) {
          jsonGenerator.writeString(lslistItem5);
        }
      }

      jsonGenerator.writeEndArray();
    }

    List<String> lslist6 = object.getSexType();
    if (lslist6 != null) {
      jsonGenerator.writeFieldName("sex_type");
      jsonGenerator.writeStartArray();

      for (String lslistItem6 : lslist6) {
        if (lslistItem6 != null) {
          jsonGenerator.writeString(lslistItem6);
        }
      }

      jsonGenerator.writeEndArray();
    }

    // Base fields are written after this class's fields, inside the same object.
    parentObjectMapper.serialize(object, jsonGenerator, false);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
