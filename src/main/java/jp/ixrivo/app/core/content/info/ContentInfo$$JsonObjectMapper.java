/*
 * Reads and writes ContentInfo as a JSON object, using the LoganSquare JsonMapper contract over
 * the Jackson streaming parser and generator. parse checks that the input is an object, then walks
 * it one field at a time. For each field it moves onto the value and hands it to parseField, which
 * matches the key against a fixed set and stores the value in the matching public field of
 * ContentInfo. serialize writes the same keys in the same alphabetical order. Null strings and
 * lists are left out of the output, but int fields are always written. The media_type value goes
 * through a shared MediaTypeConverter in both directions.
 */
package jp.ixrivo.app.core.content.info;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.content.metadata.MediaTypeConverter;

public final class ContentInfo$$JsonObjectMapper extends JsonMapper<ContentInfo> {
  /**
   * One static converter instance serves both parse and serialize for the media_type key, so every
   * mapper instance shares it.
   */
  protected static final MediaTypeConverter JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER = new MediaTypeConverter();

  @Override
  public ContentInfo parse(JsonParser jsonParser) throws IOException {
    ContentInfo object = new ContentInfo();
    // A parser that has not been advanced yet has no current token, so one nextToken moves it onto
    // the first token before the object check below.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Any other start, such as a JSON null or an array, is skipped whole and yields null rather
    // than an empty ContentInfo.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Each pass starts on a field name token; reading the name and then advancing leaves the
    // parser on the value token that parseField expects.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(object, fieldName, jsonParser);
      // If the value was an object or array that parseField did not consume, as with an unknown
      // key, this jumps past it so the next nextToken lands on the following field name; on a
      // scalar or a consumed array it does nothing.
      jsonParser.skipChildren();
    }
    return object;
  }

  @Override
  public void parseField(ContentInfo object, String fieldName, JsonParser jsonParser) throws IOException {
    // Unknown keys fall through every branch and leave the object unchanged; for the three list
    // keys, any value that is not an array, such as null or a string, sets the field to null.
    if ("allow".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection1 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          // A JSON null element gives null here and is still added, so ["1",null] becomes a
          // two-entry list.
          String item1 = jsonParser.getValueAsString(null);
          collection1.add(item1);
        }
        object.mAllow = collection1;
      } else {
        object.mAllow = null;
      }
    } else if ("article_no".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection2 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item2 = jsonParser.getValueAsString(null);
          collection2.add(item2);
        }
        object.mArticleNo = collection2;
      } else {
        object.mArticleNo = null;
      }
    } else if ("deny".equals(fieldName)) {
      if (jsonParser.getCurrentToken() == JsonToken.START_ARRAY) {
        ArrayList<String> collection3 = new ArrayList<String>();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
          String item3 = jsonParser.getValueAsString(null);
          collection3.add(item3);
        }
        object.mDeny = collection3;
      } else {
        object.mDeny = null;
      }
    } else if ("desc1".equals(fieldName)) {
      object.mDesc1 = jsonParser.getValueAsString(null);
    } else if ("desc2".equals(fieldName)) {
      object.mDesc2 = jsonParser.getValueAsString(null);
    } else if ("direction".equals(fieldName)) {
      object.mDirection = jsonParser.getValueAsString(null);
    } else if ("end_date".equals(fieldName)) {
      object.mEnd_date = jsonParser.getValueAsString(null);
    } else if ("epub_type".equals(fieldName)) {
      object.mEpubType = jsonParser.getValueAsString(null);
    } else if ("height".equals(fieldName)) {
      // getValueAsInt returns 0 when the value cannot be converted, so a null or non-numeric
      // height reads as 0.
      object.mHeight = jsonParser.getValueAsInt();
    } else if ("magazine".equals(fieldName)) {
      object.mMagazine = jsonParser.getValueAsString(null);
    } else if ("media_type".equals(fieldName)) {
      // The converter reads the media_type value directly from the current token.
      object.mMediaType = JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER.parse(jsonParser);
    } else if ("name".equals(fieldName)) {
      object.mName = jsonParser.getValueAsString(null);
    } else if ("name_sort".equals(fieldName)) {
      object.mNameSort = jsonParser.getValueAsString(null);
    } else if ("po_last".equals(fieldName)) {
      object.mPoLast = jsonParser.getValueAsInt();
    } else if ("rating".equals(fieldName)) {
      object.mRating = jsonParser.getValueAsInt();
    } else if ("release".equals(fieldName)) {
      object.mRelease = jsonParser.getValueAsInt();
    } else if ("scroll_type".equals(fieldName)) {
      object.mScrollType = jsonParser.getValueAsString(null);
    } else if ("size_i".equals(fieldName)) {
      object.mSizeI = jsonParser.getValueAsInt();
    } else if ("size_p".equals(fieldName)) {
      object.mSizeP = jsonParser.getValueAsInt();
    } else if ("start_date".equals(fieldName)) {
      object.mStart_date = jsonParser.getValueAsString(null);
    } else if ("version".equals(fieldName)) {
      object.mVersion = jsonParser.getValueAsInt();
    } else if ("width".equals(fieldName)) {
      object.mWidth = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(ContentInfo object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Passing false lets a caller write these fields into an object it has already opened.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<String> lallow = object.mAllow;
    if (lallow != null) {
      jsonGenerator.writeFieldName("allow");
      jsonGenerator.writeStartArray();
      for (String element : lallow) {
        // Null entries are dropped on output, so a list read from ["1",null] is written back as
        // ["1"].
        if (element != null) {
          jsonGenerator.writeString(element);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<String> larticle_no = object.mArticleNo;
    if (larticle_no != null) {
      jsonGenerator.writeFieldName("article_no");
      jsonGenerator.writeStartArray();
      for (String element : larticle_no) {
        if (element != null) {
          jsonGenerator.writeString(element);
        }
      }
      jsonGenerator.writeEndArray();
    }
    List<String> ldeny = object.mDeny;
    if (ldeny != null) {
      jsonGenerator.writeFieldName("deny");
      jsonGenerator.writeStartArray();
      for (String element : ldeny) {
        if (element != null) {
          jsonGenerator.writeString(element);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.mDesc1 != null) {
      jsonGenerator.writeStringField("desc1", object.mDesc1);
    }
    if (object.mDesc2 != null) {
      jsonGenerator.writeStringField("desc2", object.mDesc2);
    }
    if (object.mDirection != null) {
      jsonGenerator.writeStringField("direction", object.mDirection);
    }
    if (object.mEnd_date != null) {
      jsonGenerator.writeStringField("end_date", object.mEnd_date);
    }
    if (object.mEpubType != null) {
      jsonGenerator.writeStringField("epub_type", object.mEpubType);
    }
    // Int fields are written without any check, so a key missing from the input comes back out as
    // 0.
    jsonGenerator.writeNumberField("height", object.mHeight);
    if (object.mMagazine != null) {
      jsonGenerator.writeStringField("magazine", object.mMagazine);
    }
    // The converter is called even when mMediaType is null; it gets the key name and true for
    // writing that name, and it decides what a null type produces.
    JP_IXRIVO_APP_CORE_CONTENT_METADATA_MEDIATYPECONVERTER.serialize(object.mMediaType, "media_type", true, jsonGenerator);
    if (object.mName != null) {
      jsonGenerator.writeStringField("name", object.mName);
    }
    if (object.mNameSort != null) {
      jsonGenerator.writeStringField("name_sort", object.mNameSort);
    }
    jsonGenerator.writeNumberField("po_last", object.mPoLast);
    jsonGenerator.writeNumberField("rating", object.mRating);
    jsonGenerator.writeNumberField("release", object.mRelease);
    if (object.mScrollType != null) {
      jsonGenerator.writeStringField("scroll_type", object.mScrollType);
    }
    jsonGenerator.writeNumberField("size_i", object.mSizeI);
    jsonGenerator.writeNumberField("size_p", object.mSizeP);
    if (object.mStart_date != null) {
      jsonGenerator.writeStringField("start_date", object.mStart_date);
    }
    jsonGenerator.writeNumberField("version", object.mVersion);
    jsonGenerator.writeNumberField("width", object.mWidth);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
