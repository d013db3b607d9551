/*
 * Records when an account last viewed a creator, giving HistoryModel the creator ID as its id and
 * the stored view date string.
 */
package jp.ixrivo.app.common.util.database;

import jp.ixrivo.app.common.history.HistoryModel;

/**
 * 作家タブ閲覧履歴
 */
public class CreatorHistory extends HistoryModel {

    public String mAccountId; // アカウントID
    public String mCreatorId; // 作家ID
    public String mLatestPvDate; // 最終ページビュー日

    /**
     * コンストラクタ
     *
     * @param accountId  アカウントID
     * @param creatorId  作家ID
     * @param pvDateTime 最終ページビュー日
     */
    public CreatorHistory(String accountId, String creatorId, String pvDateTime) {
        this.mAccountId = accountId;
        this.mCreatorId = creatorId;
        this.mLatestPvDate = pvDateTime;
    }
    /**
     * コンストラクタ(public不可)
     */
    CreatorHistory() {
    }

    @Override
    public String getId() {
        // The id is the creator ID alone, without the account.
        return this.mCreatorId;
    }

    @Override
    public String getLatestPvDate() {
        return this.mLatestPvDate;
    }
}
