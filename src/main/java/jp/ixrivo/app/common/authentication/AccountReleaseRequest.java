/*
 * Describes one account release call. The constructor stores the four request fields, and the
 * overrides supply ServerManager's release endpoint, that request object and the reply class. It
 * shares field and key names with the extend request but has fewer RES_ codes and a reply data
 * object holding only accessDate.
 */
package jp.ixrivo.app.common.authentication;

import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.ServerJsonRequest;

/**
 * アカウント解放要求
 */
public class AccountReleaseRequest extends ServerJsonRequest<AccountReleaseRequest.JsonResponse> {
    public static final String RES_OK = "00000";
    public static final String RES_SERVER_ERROR = "50000";
    public static final String RES_TEMP_ID_NOT_REGISTERED = "10104";
    public static final String RES_INVALID_PARAMETER = "40000";

    /**
     * Set once in the constructor and handed out unchanged by getJsonRequest; null arguments are
     * dropped from the JSON body.
     */
    private JsonRequest mJsonRequest = new JsonRequest();

    public AccountReleaseRequest(String serviceId, String ownerId, String tempId, String expireDate) {
        mJsonRequest.serviceId = serviceId;
        mJsonRequest.ownerId = ownerId;
        mJsonRequest.tempId = tempId;
        mJsonRequest.expireDate = expireDate;
    }

    @Override
    protected String getUrl() {
        return ServerManager.getInstance().getUrlForTempAccountRelease();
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
            public String accessDate;
        }
    }
}
