/*
 * Server call that sends a JSON body carrying a bssid to the owner-ID URL from ServerManager and
 * maps the reply to JsonResponse. The base class gets its URL, body object and response type
 * through the three overrides.
 */
package com.ixvano.dmagazine.custom.dmagazinebusinessaccount;

import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.ServerJsonRequest;

public class GetOwnerIdRequest extends ServerJsonRequest<GetOwnerIdRequest.JsonResponse> {
    /**
     * Codes are strings, matching the type of JsonResponse.result, so compare them with equals.
     */
    public static final String RES_OK = "00000";
    public static final String RES_FAILED_GET_OWNER_ID = "10001";
    public static final String RES_INVALID_PARAMETER = "40000";
    public static final String RES_SERVER_ERROR = "50000";

    private JsonRequest mJsonRequest = new JsonRequest();

    public GetOwnerIdRequest(String bssId) {
        mJsonRequest.bssId = bssId;
    }

    @Override
    protected String getUrl() {
        return ServerManager.getInstance().getUrlForGetOwnerID();
    }

    @Override
    protected Object getJsonRequest() {
        return mJsonRequest;
    }

    @Override
    protected Class<JsonResponse> getJsonResponseClass() {
        return JsonResponse.class;
    }

    public static class JsonRequest {

        public String bssId;
    }

    public static class JsonResponse {

        public String ownerId;

        public String result;
    }
}
