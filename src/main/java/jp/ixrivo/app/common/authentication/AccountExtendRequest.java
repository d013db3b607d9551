/*
 * Describes one account extend call to the server. The constructor fills the request body, and the
 * overrides give the base request three things: the endpoint from ServerManager, that body object,
 * and the class to read the reply into. The RES_ constants hold result code strings.
 */
package jp.ixrivo.app.common.authentication;

import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.ServerJsonRequest;

/**
 * アカウント延長要求
 */
public class AccountExtendRequest extends ServerJsonRequest<AccountExtendRequest.JsonResponse> {
    /**
     * These are five-character strings, so a comparison by equals must match leading zeros
     * exactly: "00000" and "0" differ.
     */
    public static final String RES_OK = "00000";
    public static final String RES_SERVER_ERROR = "50000";
    public static final String RES_OWNER_ID_NOT_REGISTERED = "10101";
    public static final String RES_NO_CONTRACT = "10102";
    public static final String RES_EXCESS_LIMIT = "10103";
    public static final String RES_TEMP_ID_NOT_REGISTERED = "10104";
    public static final String RES_NOT_ALLOWED = "10105";
    public static final String RES_INVALID_PARAMETER = "40000";

    /**
     * Filled only by the constructor and returned as the same object by getJsonRequest. Any
     * argument may be null, in which case that key is omitted from the JSON.
     */
    private JsonRequest mJsonRequest = new JsonRequest();

    public AccountExtendRequest(String serviceId, String ownerId, String tempId, String expireDate) {
        mJsonRequest.serviceId = serviceId;
        mJsonRequest.ownerId = ownerId;
        mJsonRequest.tempId = tempId;
        mJsonRequest.expireDate = expireDate;
    }

    @Override
    protected String getUrl() {
        return ServerManager.getInstance().getUrlForTempAccountExtend();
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
        public String serviceId;
        public String ownerId;
        public String tempId;
        public String expireDate;
    }

    public static class JsonResponse {
        public Data data;
        public String result;

        public static class Data {
            public String tempId;
            public String expireDate;
            public String accessDate;
        }
    }
}
