/*
 * Row model for big_genre_history, one row per account and big genre pair, exposing the genre id
 * and latest PV date through the HistoryModel getters.
 */
package jp.ixrivo.app.common.util.database;

import jp.ixrivo.app.common.history.HistoryModel;

/**
 * big_genre_historyテーブルのORM
 */
public class BigGenreHistory extends HistoryModel {

    public BigGenreHistory(String mAccountId,
                           String mBigGenreId,
                           String mLatestPvDate) {
        this.mAccountId = mAccountId;
        this.mBigGenreId = mBigGenreId;
        this.mLatestPvDate = mLatestPvDate;
    }

    // デフォルトコンストラクタ
    BigGenreHistory() {
    }

    public String mAccountId;

    public String mBigGenreId;

    public String mLatestPvDate;

    @Override
    public String getId() {
        return mBigGenreId;
    }

    @Override
    public String getLatestPvDate() {
        return mLatestPvDate;
    }
}
