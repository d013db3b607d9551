/*
 * Converts a GetOwnerIdRequest.JsonRequest to and from JSON for LoganSquare, with bssid as the
 * only key read or written. parse walks one JSON object and hands each field to parseField, which
 * fills bssId; serialize writes it back out.
 */
package com.ixvano.dmagazine.custom.dmagazinebusinessaccount;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GetOwnerIdRequest$JsonRequest$$JsonObjectMapper extends JsonMapper<GetOwnerIdRequest.JsonRequest> {
    @Override
    public GetOwnerIdRequest.JsonRequest parse(JsonParser jsonParser) throws IOException {
        GetOwnerIdRequest.JsonRequest instance = new GetOwnerIdRequest.JsonRequest();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        // Anything other than an object, such as an array or a bare value, is skipped whole and
        // yields null instead of an empty request.
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            // Skips the rest of a nested value, so unknown keys holding objects or arrays don't
            // derail the loop.
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(GetOwnerIdRequest.JsonRequest instance, String fieldName, JsonParser jsonParser)
            throws IOException {
        if ("bssid".equals(fieldName)) {
            instance.bssId = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(GetOwnerIdRequest.JsonRequest object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
            throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // A null bssId is left out instead of being written as JSON null.
        if (object.bssId != null) {
            jsonGenerator.writeStringField("bssid", object.bssId);
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
