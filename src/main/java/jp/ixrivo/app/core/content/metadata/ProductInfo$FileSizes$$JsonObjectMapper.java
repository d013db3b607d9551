/*
 * Reads and writes one file_sizes item as a JSON object with the string keys epub_type and
 * file_size. parse returns null for a non-object value and otherwise routes each key through
 * parseField, ignoring any other key. serialize writes each non-null value back under its key.
 */
package jp.ixrivo.app.core.content.metadata;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

import jp.ixrivo.app.core.content.metadata.ProductInfo.FileSizes;

public final class ProductInfo$FileSizes$$JsonObjectMapper extends JsonMapper<FileSizes> {
  @Override
  public FileSizes parse(JsonParser jsonParser) throws IOException {
    FileSizes instance = new FileSizes();
    // Moves a new parser onto its first token; nested calls already start on START_OBJECT.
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
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(FileSizes instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("epub_type".equals(fieldName)) {
      instance.setEpubType(jsonParser.getValueAsString(null));
    } else if ("file_size".equals(fieldName)) {
      // The size is kept as text: a numeric 1024 is stored as "1024" and written back as the
      // string "1024", not as a number.
      instance.setFileSize(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(FileSizes object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // Only non-null fields are written, inside braces when the flag is true.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getEpubType() != null) {
      jsonGenerator.writeStringField("epub_type", object.getEpubType());
    }
    if (object.getFileSize() != null) {
      jsonGenerator.writeStringField("file_size", object.getFileSize());
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
