/*
 * Describes the account-allocation call. The constructor fills a JsonRequest with the service and
 * owner ids. The overrides hand ServerJsonRequest the URL from ServerManager, that body, and
 * JsonResponse as the type to decode. The RES_ constants name result codes that may appear in
 * JsonResponse.result.
 */
package jp.ixrivo.app.common.authentication;

import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.http.ServerJsonRequest;

/**
 * アカウントの割り当て要求.
 */
public class AccountAllocateRequest extends ServerJsonRequest<AccountAllocateRequest.JsonResponse> {
    /** 成功. */
    public static final String RES_OK = "00000";
    /** オーナーID未登録. */
    public static final String RES_OWNER_ID_NOT_REGISTERED = "10101";
    /** 契約なし.  */
    public static final String RES_NO_CONTRACT = "10102";
    /** 上限超過.  */
    public static final String RES_EXCESS_LIMIT = "10103";
    /** 入力パラメータが不正.  */
    public static final String RES_INVALID_PARAMETER = "40000";
    /** サーバー内部エラー.  */
    public static final String RES_SERVER_ERROR = "50000";
    /** 位置情報 NG.  */
    public static final String LOCATION_NG = "000001";

    /** JSON リクエスト定義. */
    public static class JsonRequest {
        public String serviceId;
        public String ownerId;
    }

    /** JSON レスポンス定義. */
    public static class JsonResponse {
        public Data data;
        public String result;

        public static class Data {
            public String accessDate;
            public String expireDate;
            public String tempId;
        }
    }

    /**
     * getJsonRequest hands out this same instance, not a copy. Its fields are written as
     * service_id and owner_id, and a null id is omitted from the JSON.
     */
    private JsonRequest mJsonRequest = new JsonRequest();

    /**
     * @param serviceId サービスID.
     * @param ownerId オーナーID.
     */
    public AccountAllocateRequest(String serviceId, String ownerId) {
        mJsonRequest.serviceId = serviceId;
        mJsonRequest.ownerId = ownerId;
    }

    @Override
    protected String getUrl() {
        // Fetched from ServerManager on each call rather than stored, so it reflects
        // ServerManager's current setting.
        return ServerManager.getInstance().getUrlForTempAccountLogin();
    }

    @Override
    protected Object getJsonRequest() {
        return mJsonRequest;
    }

    @Override
    protected Class<JsonResponse> getJsonResponseClass() {
        return JsonResponse.class;
    }

}
