/*
 * A LoganSquare mapper between GetArticleGenreResponse and a JSON object with a "result" string
 * and a "genres" array. parse drives the object loop, and parseField handles the two known keys.
 * Each array element is delegated to the Genre mapper held in a static field. serialize mirrors
 * this, omitting null values and null list elements.
 */
package jp.ixrivo.app.common.recommend;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class GetArticleGenreResponse$$JsonObjectMapper extends JsonMapper<GetArticleGenreResponse> {
  /**
   * Looked up from LoganSquare once when this class is initialized and reused for every element in
   * both directions.
   */
  private static final JsonMapper<GetArticleGenreResponse.Genre> JP_IXRIVO_APP_COMMON_RECOMMEND_GETARTICLEGENRERESPONSE_GENRE__JSONOBJECTMAPPER = LoganSquare.mapperFor(GetArticleGenreResponse.Genre.class);

  @Override
  public GetArticleGenreResponse parse(JsonParser jsonParser) throws IOException {
    GetArticleGenreResponse instance = new GetArticleGenreResponse();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object response yields null, so callers must handle a null response as well as a null
    // genre list.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(GetArticleGenreResponse instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("genres".equals(fieldName)) {
      // Any non-array value, including JSON null, sets genres to null rather than an empty list.
      // An empty array [] yields an empty list.
      if (jsonParser.getCurrentToken() != JsonToken.START_ARRAY) {
        instance.setGenres(null);
        return;
      }
      List<GetArticleGenreResponse.Genre> mGenres = new ArrayList<GetArticleGenreResponse.Genre>();
      // Elements that are not objects come back from the Genre mapper as null and are still added.
      // For example, [{"tag_id":"7"}, 3] gives a list of two entries, a Genre and null.
      while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
        mGenres.add(JP_IXRIVO_APP_COMMON_RECOMMEND_GETARTICLEGENRERESPONSE_GENRE__JSONOBJECTMAPPER.parse(jsonParser));
      }
      instance.setGenres(mGenres);
    } else if ("result".equals(fieldName)) {
      // Stored as the raw string. Numbers are turned into text, so 0 becomes "0", which does not
      // match a five-digit ResultCode.
      instance.setResult(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(GetArticleGenreResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    List<GetArticleGenreResponse.Genre> lslocalmGenres = object.getGenres();
    // A null list omits the "genres" key entirely, while an empty list writes [].
    if (lslocalmGenres != null) {
      jsonGenerator.writeFieldName("genres");
      jsonGenerator.writeStartArray();
      for (GetArticleGenreResponse.Genre element : lslocalmGenres) {
        // Null elements are dropped, so a list holding [Genre, null] is written as a one-element
        // array.
        if (element != null) {
          JP_IXRIVO_APP_COMMON_RECOMMEND_GETARTICLEGENRERESPONSE_GENRE__JSONOBJECTMAPPER.serialize(element, jsonGenerator, true);
        }
      }
      jsonGenerator.writeEndArray();
    }
    if (object.getResult() != null) {
      jsonGenerator.writeStringField("result", object.getResult());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
