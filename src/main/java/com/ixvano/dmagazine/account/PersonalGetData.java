package com.ixvano.dmagazine.account;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 個人情報の取得に必要なデータクラス<br>
 */
public class PersonalGetData {

    /**
     * Top level of the personal-get response. Either field stays null when its key is absent from
     * the JSON.
     */
    @JsonObject
    static class PersonalGetResponse {
        @JsonField(name = "data")
        public PersonalGetResponseData mData;

        @JsonField(name = "result")
        public String mResult;
    }

    /**
     * The "data" payload, with every value kept as a string exactly as sent.
     */
    @JsonObject
    static class PersonalGetResponseData {

        /**
         * サーバ/APIから返却されるJSONデータに含まれるメンバ名一覧<br>
         */
        static final String FIELD_ACCOUNT_ID = "account_id"; // dアカウント識別ID
        static final String FIELD_SS_INFO1 = "ss_info1"; // 加入状況1
        static final String FIELD_SS_INFO3 = "ss_info3"; // 加入状況3

        @JsonField(name = FIELD_ACCOUNT_ID)
        public String mAccountId;

        @JsonField(name = FIELD_SS_INFO1)
        public String mSsInfo1;

        @JsonField(name = FIELD_SS_INFO3)
        public String mSsInfo3;

        /**
         * Each call builds a new HashMap holding every key, including those whose value is null.
         */
        public Map<String, String> toMap() {
            final Map<String, String> responseMap = new HashMap<>();
            responseMap.put(FIELD_ACCOUNT_ID, mAccountId);
            responseMap.put(FIELD_SS_INFO1, mSsInfo1);
            responseMap.put(FIELD_SS_INFO3, mSsInfo3);
            return responseMap;
        }
    }
}
