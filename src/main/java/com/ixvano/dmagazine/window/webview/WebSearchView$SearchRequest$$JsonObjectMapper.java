/*
 * Converts a WebSearchView.SearchRequest to and from a flat JSON object with the keys account_id,
 * line_contract_type, service_plan_id and support_type. Parsing follows the same token walk as the
 * direct-search mapper: non-objects give null, nested values are skipped and unknown keys are
 * ignored.
 */
package com.ixvano.dmagazine.window.webview;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class WebSearchView$SearchRequest$$JsonObjectMapper extends JsonMapper<WebSearchView.SearchRequest> {
    @Override
    public WebSearchView.SearchRequest parse(JsonParser jsonParser) throws IOException {
        WebSearchView.SearchRequest instance = new WebSearchView.SearchRequest();
        if (jsonParser.getCurrentToken() == null) {
            jsonParser.nextToken();
        }
        if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
            jsonParser.skipChildren();
            return null;
        }
        // Each pass reads one key, steps onto its value and lets parseField store it. It then
        // skips any nested structure so that the next token is a key or the closing brace.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String fieldName = jsonParser.getCurrentName();
            jsonParser.nextToken();
            parseField(instance, fieldName, jsonParser);
            jsonParser.skipChildren();
        }
        return instance;
    }

    @Override
    public void parseField(WebSearchView.SearchRequest instance, String fieldName, JsonParser jsonParser) throws IOException {
        // Values are read as text, so a numeric JSON value is stored as its string form, and a
        // JSON null leaves the field null.
        if ("account_id".equals(fieldName)) {
            instance.mAccountId = jsonParser.getValueAsString(null);
        } else if ("line_contract_type".equals(fieldName)) {
            instance.mLineContractType = jsonParser.getValueAsString(null);
        } else if ("service_plan_id".equals(fieldName)) {
            instance.mServicePlanId = jsonParser.getValueAsString(null);
        } else if ("support_type".equals(fieldName)) {
            instance.mSupportType = jsonParser.getValueAsString(null);
        }
    }

    @Override
    public void serialize(WebSearchView.SearchRequest instance, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
        // Fields are written only when non-null, so a request with just account_id "a1" and
        // line_contract_type "2" becomes {"account_id":"a1","line_contract_type":"2"}.
        if (writeStartAndEnd) {
            jsonGenerator.writeStartObject();
        }
        if (instance.mAccountId != null) {
            jsonGenerator.writeStringField("account_id", instance.mAccountId);
        }
        if (instance.mLineContractType != null) {
            jsonGenerator.writeStringField("line_contract_type", instance.mLineContractType);
        }
        if (instance.mServicePlanId != null) {
            jsonGenerator.writeStringField("service_plan_id", instance.mServicePlanId);
        }
        if (instance.mSupportType != null) {
            jsonGenerator.writeStringField("support_type", instance.mSupportType);
        }
        if (writeStartAndEnd) {
            jsonGenerator.writeEndObject();
        }
    }
}
