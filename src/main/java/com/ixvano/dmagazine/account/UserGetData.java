/*
 * Holds the two LoganSquare model classes for the user-get response. UserGetResponse carries the
 * result code and a nested UserGetResponseData with the account, service, status and expiry
 * values, all kept as strings. The mapper classes fill these public fields by JSON name. getUser
 * reads them and in places rewrites them before passing the response on.
 */
package com.ixvano.dmagazine.account;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * ユーザーの有効期限の取得に必要なデータクラス<br>
 */
public class UserGetData {

    /**
     * Package-private, so only code in this package can build or read it. mData is null when the
     * "data" member is missing or is not an object.
     */
    @JsonObject
    static class UserGetResponse {
        @JsonField(name = "data")
        public UserGetResponseData mData;

        @JsonField(name = "result")
        public String mResult;
    }

    /**
     * Every field is a String, whatever its JSON type. Each FIELD_ constant serves both as the
     * JSON name and as the toMap key, so changing one changes both.
     */
    @JsonObject
    static class UserGetResponseData {

        /**
         * サーバ/APIから返却されるJSONデータに含まれるメンバ名一覧<br>
         */
        private static final String FIELD_ACCOUNT_ID = "account_id"; // dアカウント識別ID
        private static final String FIELD_ACCESS_DATE = "access_date"; // アクセス日時
        private static final String FIELD_ASSOCIATED_ID = "associated_id"; // 暗号化済dアカウント識別ID
        private static final String FIELD_ACCOUNT_CODE = "account_code"; // dアカウントコード
        private static final String FIELD_SERVICE_CODE = "service_code"; // サービスコード
        private static final String FIELD_RELATED_ID = "related_id"; // 連携ID
        private static final String FIELD_SERVICE_PLAN_ID = "service_plan_id"; // サービスプランID
        private static final String FIELD_SERVICE_PLAN_ID_B = "service_plan_id_b"; // サービスプランID(B)
        private static final String FIELD_SERVICE_ID = "service_id"; // サービスID
        private static final String FIELD_ACCOUNT = "account"; // アカウント
        private static final String FIELD_MW_SUBSCRIPTION = "mw_subscription";
        private static final String FIELD_STATUS_TYPE = "status_type"; // アカウントステータス
        private static final String FIELD_STATUS_TIME = "status_time"; // ステータス時間
        private static final String FIELD_INVALID_FLG = "invalid_flg"; // 無効フラグ
        private static final String FIELD_EXPIRE_DATE = "expire_date"; // 有効期限
        private static final String FIELD_EXPIRE_TIME = "expire_time";

        @JsonField(name = FIELD_SERVICE_PLAN_ID)
        public String mServicePlanId;

        @JsonField(name = FIELD_SERVICE_PLAN_ID_B)
        public String mServicePlanIdB;

        /**
         * getUser fills this from the first five characters of a plan ID when the server leaves it
         * empty.
         */
        @JsonField(name = FIELD_SERVICE_ID)
        public String mServiceId;


        @JsonField(name = FIELD_ACCOUNT_ID)
        public String mAccountId;

        @JsonField(name = FIELD_ACCOUNT)
        public String mAccount;

        @JsonField(name = FIELD_MW_SUBSCRIPTION)
        public String mMwSubscription;

        @JsonField(name = FIELD_STATUS_TYPE)
        public String mStatusType;

        @JsonField(name = FIELD_INVALID_FLG)
        public String mInvalidFlg;

        /**
         * getUser overwrites this with mExpireTime when it is empty, so after getUser it may hold
         * the expire_time value.
         */
        @JsonField(name = FIELD_EXPIRE_DATE)
        public String mExpireDate;

        @JsonField(name = FIELD_ASSOCIATED_ID)
        public String mAssociatedId;

        @JsonField(name = FIELD_RELATED_ID)
        public String mRelatedId;

        @JsonField(name = FIELD_ACCOUNT_CODE)
        public String mAccountCode;

        @JsonField(name = FIELD_ACCESS_DATE)
        public String mAccessDate;

        @JsonField(name = FIELD_SERVICE_CODE)
        public String mServiceCode;

        @JsonField(name = FIELD_STATUS_TIME)
        public String mStatusTime;

        @JsonField(name = FIELD_EXPIRE_TIME)
        public String mExpireTime;

        /**
         * Copies all sixteen fields into a new HashMap keyed by their JSON names. Absent fields
         * appear as keys with null values rather than being left out. Values that getUser rewrote,
         * such as the expiry date or service ID, appear in their rewritten form.
         */
        public Map<String, String> toMap() {
            final Map<String, String> responseMap = new HashMap<>();
            responseMap.put(FIELD_SERVICE_PLAN_ID, mServicePlanId);
            responseMap.put(FIELD_SERVICE_PLAN_ID_B, mServicePlanIdB);
            responseMap.put(FIELD_SERVICE_ID, mServiceId);
            responseMap.put(FIELD_ACCOUNT_ID, mAccountId);
            responseMap.put(FIELD_ACCOUNT, mAccount);
            responseMap.put(FIELD_MW_SUBSCRIPTION, mMwSubscription);
            responseMap.put(FIELD_STATUS_TYPE, mStatusType);
            responseMap.put(FIELD_INVALID_FLG, mInvalidFlg);
            responseMap.put(FIELD_EXPIRE_DATE, mExpireDate);
            responseMap.put(FIELD_ASSOCIATED_ID, mAssociatedId);
            responseMap.put(FIELD_RELATED_ID, mRelatedId);
            responseMap.put(FIELD_ACCOUNT_CODE, mAccountCode);
            responseMap.put(FIELD_ACCESS_DATE, mAccessDate);
            responseMap.put(FIELD_SERVICE_CODE, mServiceCode);
            responseMap.put(FIELD_STATUS_TIME, mStatusTime);
            responseMap.put(FIELD_EXPIRE_TIME, mExpireTime);

            return responseMap;
        }
    }
}
