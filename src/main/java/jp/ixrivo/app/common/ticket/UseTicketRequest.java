/*
 * Holds the four string values of a UseTicketRequest, each read and written as a JSON string by
 * UseTicketRequest$$JsonObjectMapper under its snake_case key.
 */
package jp.ixrivo.app.common.ticket;

public class UseTicketRequest {
    /**
     * Each of these stays null until its setter is called, and the mapper then leaves its key out
     * of the JSON.
     */
    private String mAccountId;
    private String mServiceCode;
    private String mServicePlanId;
    private String mTicketId;

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }

    public String getServiceCode() {
        return mServiceCode;
    }

    public void setServiceCode(String serviceCode) {
        mServiceCode = serviceCode;
    }

    public String getServicePlanId() {
        return mServicePlanId;
    }

    public void setServicePlanId(String servicePlanId) {
        mServicePlanId = servicePlanId;
    }

    public String getTicketId() {
        return mTicketId;
    }

    public void setTicketId(String ticketId) {
        mTicketId = ticketId;
    }
}
