/*
 * A history record for one series tag under one account, holding the latest PV date. getId returns
 * the series tag id, not the account. The package-private no-arg constructor is what
 * SeriesHistory_Table.newInstance uses before loading a row into the object.
 */
package jp.ixrivo.app.common.util.database;

import jp.ixrivo.app.common.history.HistoryModel;

public class SeriesHistory extends HistoryModel {

    public String mAccountId;

    public String mSeriesTagId;

    public String mLatestPvDate;

    SeriesHistory() {
    }

    public SeriesHistory(final String accountId, final String seriesTagId, final String latestPvDate) {
        this.mAccountId = accountId;
        this.mSeriesTagId = seriesTagId;
        this.mLatestPvDate = latestPvDate;
    }

    @Override
    public String getId() {
        return mSeriesTagId;
    }

    @Override
    public String getLatestPvDate() {
        return mLatestPvDate;
    }
}
