/*
 * Reads and writes CmsImprovedContentInfo as JSON using Jackson's streaming API. parse checks that
 * the input is an object, then feeds each key to parseField, which matches it against the known
 * keys and stores the value on the instance's public fields; unknown keys are skipped. Nested
 * image_maps, indexes and spines values go to the ImageMapInfo, IndexInfo and SpineInfo mappers
 * held in static fields, and media_type goes to a MediaTypeConverter. serialize writes the keys in
 * alphabetical order. It leaves out null strings, lists and maps, but always writes the int
 * fields.
 */
package jp.ixrivo.app.core.content.info;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.core.content.metadata.MediaTypeConverter;

public final class CmsImprovedContentInfo$$JsonObjectMapper extends JsonMapper<CmsImprovedContentInfo> {

  /**
   * The nested mappers are looked up from LoganSquare once, when this class loads, and are reused
   * for every element and every call.
   */
  private static final JsonMapper<IndexInfo> JP_IXRIVO_APP_CORE_CONTENT_INFO_INDEXINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(IndexInfo.class);
  private static final JsonMapper<ImageMapInfo> JP_IXRIVO_APP_CORE_CONTENT_INFO_IMAGEMAPINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(ImageMapInfo.class);
  private static final JsonMapper<SpineInfo> JP_IXRIVO_APP_CORE_CONTENT_INFO_SPINEINFO__JSONOBJECTMAPPER = LoganSquare.mapperFor(SpineInfo.class);
  /**
   * One converter instance serves every read and write of media_type.
   */
  protected static final MediaTypeConverter JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER = new MediaTypeConverter();

  @Override
  public CmsImprovedContentInfo parse(JsonParser jsonParser) throws IOException {
    CmsImprovedContentInfo instance = new CmsImprovedContentInfo();
    // The parser may not have been moved yet, so it is first moved onto its first token.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Input that is not an object, for example JSON null, is skipped and gives null rather than a
    // half-filled instance.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass reads a key, steps onto its value and lets parseField consume it. skipChildren
    // then discards any unhandled object or array, so the next pass starts at the following key.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(CmsImprovedContentInfo instance, String fieldName, JsonParser jsonParser) throws IOException {
    // If a top-level key appears twice, the later value overwrites the earlier one, since each
    // match simply assigns.
    if ("allow".equals(fieldName)) {
      // allow, clipping_spines and deny follow one rule: an array becomes a new list, and anything
      // else, including JSON null, sets the field to null rather than to an empty list.
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A JSON null element comes back from getValueAsString(null) as null and stays in the
          // list.
          list.add(jsonParser.getValueAsString(null));
        }
        instance.mAllow = list;
      }
      else {
        instance.mAllow = null;
      }
    }
    else if ("clipping_spines".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(jsonParser.getValueAsString(null));
        }
        instance.mClippingSpines = list;
      }
      else {
        instance.mClippingSpines = null;
      }
    }
    else if ("content_code".equals(fieldName)) {
      instance.mContentCode = jsonParser.getValueAsString(null);
    }
    else if ("create_time".equals(fieldName)) {
      // getValueAsInt turns non-numeric text into 0, and a missing key also leaves the field at 0.
      instance.mCreateTime = jsonParser.getValueAsInt();
    }
    else if ("deny".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<String> list = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(jsonParser.getValueAsString(null));
        }
        instance.mDeny = list;
      }
      else {
        instance.mDeny = null;
      }
    }
    else if ("direction".equals(fieldName)) {
      instance.mDirection = jsonParser.getValueAsString(null);
    }
    else if ("epub_mode".equals(fieldName)) {
      instance.mEpubMode = jsonParser.getValueAsString(null);
    }
    else if ("epub_type".equals(fieldName)) {
      instance.mEpubType = jsonParser.getValueAsString(null);
    }
    else if ("height".equals(fieldName)) {
      instance.mHeight = jsonParser.getValueAsInt();
    }
    else if ("image_maps".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<ImageMapInfo> list = new ArrayList<ImageMapInfo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // Each element is parsed while the parser sits on its START_OBJECT. An element that is
          // not an object comes back as null and is still added to the list.
          list.add(JP_IXRIVO_APP_CORE_CONTENT_INFO_IMAGEMAPINFO__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.mImageMaps = list;
      }
      else {
        instance.mImageMaps = null;
      }
    }
    else if ("index_version".equals(fieldName)) {
      instance.mIndexVersion = jsonParser.getValueAsString(null);
    }
    else if ("indexes".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        List<IndexInfo> list = new ArrayList<IndexInfo>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          list.add(JP_IXRIVO_APP_CORE_CONTENT_INFO_INDEXINFO__JSONOBJECTMAPPER.parse(jsonParser));
        }
        instance.mIndexes = list;
      }
      else {
        instance.mIndexes = null;
      }
    }
    else if ("lang".equals(fieldName)) {
      instance.mLang = jsonParser.getValueAsString(null);
    }
    else if ("media_type".equals(fieldName)) {
      instance.mMediaType = JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER.parse(jsonParser);
    }
    else if ("product_id".equals(fieldName)) {
      instance.mProductId = jsonParser.getValueAsString(null);
    }
    else if ("rating".equals(fieldName)) {
      instance.mRating = jsonParser.getValueAsString(null);
    }
    else if ("release".equals(fieldName)) {
      instance.mRelease = jsonParser.getValueAsString(null);
    }
    else if ("scroll_type".equals(fieldName)) {
      instance.mScrollType = jsonParser.getValueAsString(null);
    }
    else if ("spines".equals(fieldName)) {
      // spines must be a JSON object keyed by strings; any other value sets the map to null.
      if (jsonParser.getCurrentToken() == JsonToken.START_OBJECT) {
        HashMap<String, SpineInfo> map = new HashMap<String, SpineInfo>();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
          // The current token is the key's field name, so getText reads the key before the parser
          // steps to its value.
          String key = jsonParser.getText();
          jsonParser.nextToken();
          // An explicit null keeps its key with a null value, so that key survives a round trip. A
          // repeated key replaces the earlier entry.
          if (jsonParser.getCurrentToken() == JsonToken.VALUE_NULL) {
            map.put(key, null);
          }
          else {
            map.put(key, JP_IXRIVO_APP_CORE_CONTENT_INFO_SPINEINFO__JSONOBJECTMAPPER.parse(jsonParser));
          }
        }
        instance.mSpines = map;
      }
      else {
        instance.mSpines = null;
      }
    }
    else if ("start_time".equals(fieldName)) {
      instance.mStartTime = jsonParser.getValueAsString(null);
    }
    else if ("stop_time".equals(fieldName)) {
      instance.mStopTime = jsonParser.getValueAsString(null);
    }
    else if ("structural_id".equals(fieldName)) {
      instance.mStructuralId = jsonParser.getValueAsString(null);
    }
    else if ("update_expire_time".equals(fieldName)) {
      instance.mUpdateExpireTime = jsonParser.getValueAsString(null);
    }
    else if ("update_time".equals(fieldName)) {
      instance.mUpdateTime = jsonParser.getValueAsInt();
    }
    else if ("version".equals(fieldName)) {
      instance.mVersion = jsonParser.getValueAsString(null);
    }
    else if ("width".equals(fieldName)) {
      instance.mWidth = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(CmsImprovedContentInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // When writeStartAndEnd is false, the braces are left to the caller, so these fields can be
    // written into an object the caller has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<String> lAllow = object.mAllow;
    // A null list leaves the key out entirely, while an empty list is written as [].
    if (lAllow != null) {
      jsonGenerator.writeFieldName("allow");
      jsonGenerator.writeStartArray();
      for (String lAllowItem : lAllow) {
        // Null items are dropped, so ["a", null] read by parseField is written back as ["a"]; the
        // other lists follow the same rule.
        if (lAllowItem != null) {
          jsonGenerator.writeString(lAllowItem);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<String> lClippingSpines = object.mClippingSpines;
    if (lClippingSpines != null) {
      jsonGenerator.writeFieldName("clipping_spines");
      jsonGenerator.writeStartArray();
      for (String lClipping_spinesItem : lClippingSpines) {
        if (lClipping_spinesItem != null) {
          jsonGenerator.writeString(lClipping_spinesItem);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.mContentCode != null) {
      jsonGenerator.writeStringField("content_code", object.mContentCode);
    }
    // Int fields are written without a check, so a record that had no create_time still gets
    // "create_time": 0.
    jsonGenerator.writeNumberField("create_time", object.mCreateTime);
    List<String> lDeny = object.mDeny;
    if (lDeny != null) {
      jsonGenerator.writeFieldName("deny");
      jsonGenerator.writeStartArray();
      for (String lDenyItem : lDeny) {
        if (lDenyItem != null) {
          jsonGenerator.writeString(lDenyItem);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.mDirection != null) {
      jsonGenerator.writeStringField("direction", object.mDirection);
    }
    if (object.mEpubMode != null) {
      jsonGenerator.writeStringField("epub_mode", object.mEpubMode);
    }
    if (object.mEpubType != null) {
      jsonGenerator.writeStringField("epub_type", object.mEpubType);
    }
    jsonGenerator.writeNumberField("height", object.mHeight);
    List<ImageMapInfo> lImageMaps = object.mImageMaps;
    if (lImageMaps != null) {
      jsonGenerator.writeFieldName("image_maps");
      jsonGenerator.writeStartArray();
      for (ImageMapInfo lImage_mapsItem : lImageMaps) {
        if (lImage_mapsItem != null) {
          // true makes the nested mapper write each element's own braces inside the array.
          JP_IXRIVO_APP_CORE_CONTENT_INFO_IMAGEMAPINFO__JSONOBJECTMAPPER.serialize(lImage_mapsItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.mIndexVersion != null) {
      jsonGenerator.writeStringField("index_version", object.mIndexVersion);
    }
    List<IndexInfo> lIndexes = object.mIndexes;
    if (lIndexes != null) {
      jsonGenerator.writeFieldName("indexes");
      jsonGenerator.writeStartArray();
      for (IndexInfo lIndexesItem : lIndexes) {
        if (lIndexesItem != null) {
          JP_IXRIVO_APP_CORE_CONTENT_INFO_INDEXINFO__JSONOBJECTMAPPER.serialize(lIndexesItem, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.mLang != null) {
      jsonGenerator.writeStringField("lang", object.mLang);
    }
    // media_type is handed to the converter together with its key, so the converter decides how
    // the value appears.
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER.serialize(object.mMediaType, "media_type", true, jsonGenerator);
    if (object.mProductId != null) {
      jsonGenerator.writeStringField("product_id", object.mProductId);
    }
    if (object.mRating != null) {
      jsonGenerator.writeStringField("rating", object.mRating);
    }
    if (object.mRelease != null) {
      jsonGenerator.writeStringField("release", object.mRelease);
    }
    if (object.mScrollType != null) {
      jsonGenerator.writeStringField("scroll_type", object.mScrollType);
    }
    // Unlike the lists, map entries with null values are kept and written as explicit nulls.
    Map<String, SpineInfo> mSpines = object.mSpines;
    if (mSpines != null) {
      jsonGenerator.writeFieldName("spines");
      jsonGenerator.writeStartObject();
      // Entries follow the map's iteration order, and a HashMap built by parseField has no fixed
      // order, so keys may be written in a different order than they were read.
      for (Map.Entry<String, SpineInfo> entry : mSpines.entrySet()) {
        jsonGenerator.writeFieldName(entry.getKey().toString());
        if (entry.getValue() != null) {
          JP_IXRIVO_APP_CORE_CONTENT_INFO_SPINEINFO__JSONOBJECTMAPPER.serialize(entry.getValue(), jsonGenerator, true);
        }
        else {
          jsonGenerator.writeNull();
        }
      }
      jsonGenerator.writeEndObject();
    }
    if (object.mStartTime != null) {
      jsonGenerator.writeStringField("start_time", object.mStartTime);
    }
    if (object.mStopTime != null) {
      jsonGenerator.writeStringField("stop_time", object.mStopTime);
    }
    if (object.mStructuralId != null) {
      jsonGenerator.writeStringField("structural_id", object.mStructuralId);
    }
    if (object.mUpdateExpireTime != null) {
      jsonGenerator.writeStringField("update_expire_time", object.mUpdateExpireTime);
    }
    jsonGenerator.writeNumberField("update_time", object.mUpdateTime);
    if (object.mVersion != null) {
      jsonGenerator.writeStringField("version", object.mVersion);
    }
    jsonGenerator.writeNumberField("width", object.mWidth);
    // Closes only the brace that this call opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
