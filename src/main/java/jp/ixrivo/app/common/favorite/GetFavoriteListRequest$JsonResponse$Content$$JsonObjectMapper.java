/*
 * Reads and writes one content entry of a magazine, a JSON object of string, boolean and int
 * members. parse and parseField copy the recognized members into a new Content, converting each
 * value to the Java field's type. serialize writes string members only when they are non-null, but
 * always writes latest, size_i, size_p and version. Because those four are primitives, a missing
 * or unparsable value reads as false or 0, and that default is then written out as if it had been
 * sent.
 */
package jp.ixrivo.app.common.favorite;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

public final class GetFavoriteListRequest$JsonResponse$Content$$JsonObjectMapper extends JsonMapper<GetFavoriteListRequest.JsonResponse.Content> {
  @Override
  public GetFavoriteListRequest.JsonResponse.Content parse(JsonParser jsonParser) throws IOException {
    GetFavoriteListRequest.JsonResponse.Content instance = new GetFavoriteListRequest.JsonResponse.Content();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Non-object input, such as a JSON null inside contents_id_list, returns null and is skipped
    // whole.
    if (jsonParser.getCurrentToken() != com.fasterxml.jackson.core.JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    // Unknown members holding objects or arrays are jumped over by skipChildren after parseField,
    // so the loop always resumes on a member name.
    while (jsonParser.nextToken() != com.fasterxml.jackson.core.JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetFavoriteListRequest.JsonResponse.Content instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("content_id".equals(fieldName)) {
      // Strings take null for a JSON null, an object or an array, and the text of scalars, so a
      // numeric content_id of 7 becomes "7".
      instance.contentId = jsonParser.getValueAsString(null);
    } else if ("desc1".equals(fieldName)) {
      instance.desc1 = jsonParser.getValueAsString(null);
    } else if ("desc2".equals(fieldName)) {
      instance.desc2 = jsonParser.getValueAsString(null);
    } else if ("epub_type".equals(fieldName)) {
      instance.epubType = jsonParser.getValueAsString(null);
    } else if ("latest".equals(fieldName)) {
      // getValueAsBoolean gives true for JSON true or a non-zero integer, so "latest":1 reads as
      // true, while "latest":"yes" or null reads as false.
      instance.latest = jsonParser.getValueAsBoolean();
    } else if ("magazine_name".equals(fieldName)) {
      instance.magazineName = jsonParser.getValueAsString(null);
    } else if ("magazine_name_sort".equals(fieldName)) {
      instance.magazineNameSort = jsonParser.getValueAsString(null);
    } else if ("name".equals(fieldName)) {
      instance.name = jsonParser.getValueAsString(null);
    } else if ("name_sort".equals(fieldName)) {
      instance.nameSort = jsonParser.getValueAsString(null);
    } else if ("size_i".equals(fieldName)) {
      // getValueAsInt also parses numeric strings, so "size_i":"12" gives 12, while a non-numeric
      // string, a JSON null or an object gives 0; size_p and version convert the same way.
      instance.sizeI = jsonParser.getValueAsInt();
    } else if ("size_p".equals(fieldName)) {
      instance.sizeP = jsonParser.getValueAsInt();
    } else if ("start_date".equals(fieldName)) {
      instance.startDate = jsonParser.getValueAsString(null);
    } else if ("stop_date".equals(fieldName)) {
      instance.stopDate = jsonParser.getValueAsString(null);
    } else if ("version".equals(fieldName)) {
      instance.version = jsonParser.getValueAsInt();
    }
  }

  @Override
  public void serialize(GetFavoriteListRequest.JsonResponse.Content object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.contentId != null) {
      jsonGenerator.writeStringField("content_id", object.contentId);
    }
    if (object.desc1 != null) {
      jsonGenerator.writeStringField("desc1", object.desc1);
    }
    if (object.desc2 != null) {
      jsonGenerator.writeStringField("desc2", object.desc2);
    }
    if (object.epubType != null) {
      jsonGenerator.writeStringField("epub_type", object.epubType);
    }
    // Written unconditionally because a primitive boolean has no null state; the same holds for
    // the three number fields below.
    jsonGenerator.writeBooleanField("latest", object.latest);
    if (object.magazineName != null) {
      jsonGenerator.writeStringField("magazine_name", object.magazineName);
    }
    if (object.magazineNameSort != null) {
      jsonGenerator.writeStringField("magazine_name_sort", object.magazineNameSort);
    }
    if (object.name != null) {
      jsonGenerator.writeStringField("name", object.name);
    }
    if (object.nameSort != null) {
      jsonGenerator.writeStringField("name_sort", object.nameSort);
    }
    jsonGenerator.writeNumberField("size_i", object.sizeI);
    jsonGenerator.writeNumberField("size_p", object.sizeP);
    if (object.startDate != null) {
      jsonGenerator.writeStringField("start_date", object.startDate);
    }
    if (object.stopDate != null) {
      jsonGenerator.writeStringField("stop_date", object.stopDate);
    }
    // A version that was absent from the parsed input is written here as 0.
    jsonGenerator.writeNumberField("version", object.version);
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
