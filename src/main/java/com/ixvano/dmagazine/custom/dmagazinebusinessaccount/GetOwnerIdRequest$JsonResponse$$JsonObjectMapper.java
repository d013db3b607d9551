/*
 * Converts a GetOwnerIdRequest.JsonResponse to and from JSON for LoganSquare, handling the ownerId
 * and result keys. parse walks one JSON object field by field through parseField and ignores other
 * keys; serialize writes the two fields back.
 */
package com.ixvano.dmagazine.custom.dmagazinebusinessaccount;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class GetOwnerIdRequest$JsonResponse$$JsonObjectMapper extends JsonMapper<GetOwnerIdRequest.JsonResponse> {
    @Override
    public GetOwnerIdRequest.JsonResponse parse(JsonParser jsonParser) throws IOException {
        GetOwnerIdRequest.JsonResponse instance = new GetOwnerIdRequest.JsonResponse();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Example: {"result":"00000","ownerId":"a1","extra":{"k":1}} sets result and ownerId,
        // while the extra object is read past by skipChildren.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(GetOwnerIdRequest.JsonResponse instance, String fieldName, JsonParser jsonParser)
            throws IOException {
        if ("ownerId".equals(fieldName)) {
            // getValueAsString(null) gives null for a JSON null or for an object or array value,
            // and text for numbers and booleans, so "result": 0 becomes "0".
            instance.ownerId = jsonParser.getValueAsString(null);
        } else if ("result".equals(fieldName)) {
            instance.result = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(GetOwnerIdRequest.JsonResponse object, JsonGenerator jsonGenerator, boolean writeStartAndEnd)
            throws IOException {
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }

        // Null fields are omitted, so a response with neither field set serializes as {} when
        // writeStartAndEnd is true.
        if (object.ownerId != null) {
            jsonGenerator.writeStringField("ownerId", object.ownerId);
        }

        if (object.result != null) {
            jsonGenerator.writeStringField("result", object.result);
        }

        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
