/*
 * Holds a response with a result code string and the identifier of the used ticket, filled by
 * UseTicketResponse$$JsonObjectMapper.
 */
package jp.ixrivo.app.common.ticket;

public class UseTicketResponse {
    private String mResult;
    private String mUsedTicketId;

    public String getResult() {
        return mResult;
    }

    public void setResult(String value) {
        mResult = value;
    }

    public String getUsedTicketId() {
        return mUsedTicketId;
    }

    public void setUsedTicketId(String value) {
        mUsedTicketId = value;
    }

    /**
     * Shares some codes with GetTicketResponse.ResultCode but adds others; getCode() returns the
     * exact string form.
     */
    public enum ResultCode {
        SUCCESS("00000"),
        MAINTENANCE_MODE("00003"),
        NOT_TICKET("20000"),
        REQUEST_PARAM_ERROR("40000"),
        SERVER_ERROR("50000");

        private final String mCode;

        ResultCode(String code) {
            mCode = code;
        }

        public String getCode() {
            return mCode;
        }
    }
}
