/*
 * Holds a response made of a result code string and a Data object with an access date and a list
 * of tickets. The JSON mappers fill these through the setters and read them through the getters,
 * and a field stays null when its key is missing. ResultCode pairs named constants with five-digit
 * code strings.
 */
package jp.ixrivo.app.common.ticket;

import java.util.List;

public class GetTicketResponse {

    private String mResult;
    private Data mData;

    public String getResult() {
        return mResult;
    }

    public void setResult(String value) {
        mResult = value;
    }

    public Data getData() {
        return mData;
    }

    public void setData(Data value) {
        mData = value;
    }

    /**
     * Codes are kept as strings, not numbers, so leading zeros survive and getCode() can be
     * compared directly with getResult().
     */
    public enum ResultCode {
        SUCCESS("00000"),
        REQUEST_PARAM_ERROR("40000"),
        UNREGISTERED_ACCOUNT_ERROR("10001"),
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


    public static class Data {

        private String mAccessDate;
        /**
         * Null when the JSON value was not an array; it may contain null entries for elements that
         * were not objects.
         */
        private List<Ticket> mTickets;

        public List<Ticket> getTickets() {
            return mTickets;
        }

        public void setTickets(List<Ticket> value) {
            mTickets = value;
        }

        public String getAccessDate() {
            return mAccessDate;
        }

        public void setAccessDate(String value) {
            mAccessDate = value;
        }
    }

    public static class Ticket {
        private String mTicketId;
        private String mUseStartTime;
        private String mUseStopTime;
        private String mCreateTime;

        public String getTicketId() {
            return mTicketId;
        }

        public void setTicketId(String value) {
            mTicketId = value;
        }

        public String getUseStartTime() {
            return mUseStartTime;
        }

        public void setUseStartTime(String value) {
            mUseStartTime = value;
        }

        public String getUseStopTime() {
            return mUseStopTime;
        }

        public void setUseStopTime(String value) {
            mUseStopTime = value;
        }

        public String getCreateTime() {
            return mCreateTime;
        }

        public void setCreateTime(String value) {
            mCreateTime = value;
        }
    }
}
