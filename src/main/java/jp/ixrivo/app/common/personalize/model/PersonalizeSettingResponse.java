/*
 * Response model with a result code string and an optional data object. ResultCode lists the codes
 * the client knows, and callers compare getResult() against getCode().
 */
package jp.ixrivo.app.common.personalize.model;

public class PersonalizeSettingResponse {

    /**
     * The result is stored as a raw String, so an unlisted code still parses and simply matches
     * none of these constants.
     */
    public enum ResultCode {
        SUCCESS("00000"),
        REQUEST_PARAM_ERROR("40000"),
        SERVER_ERROR("50000"),
        EXTERNAL_SERVER_ERROR("51000");

        private final String mCode;

        ResultCode(String code) {
            mCode = code;
        }

        public String getCode() {
            return mCode;
        }
    }

    private String mResult;

    private PersonalizeSettingResponseData mData;

    public String getResult() {
        return mResult;
    }

    public void setResult(String result) {
        mResult = result;
    }

    public PersonalizeSettingResponseData getData() {
        // Returns a clone() result, not the held instance, and setData clones its input the same
        // way.
        return mData == null ? null : mData.clone();
    }

    public void setData(PersonalizeSettingResponseData data) {
        mData = data == null ? null : data.clone();
    }

}
