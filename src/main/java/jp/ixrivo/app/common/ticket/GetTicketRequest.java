/*
 * Holds the single account identifier that GetTicketRequest$$JsonObjectMapper reads and writes as
 * "account_id".
 */
package jp.ixrivo.app.common.ticket;

public class GetTicketRequest {
    private String mAccountId;

    public String getAccountId() {
        return mAccountId;
    }

    public void setAccountId(String accountId) {
        mAccountId = accountId;
    }
}
