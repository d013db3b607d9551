/*
 * Identifies the C4ACC CoaDB entry for an account's last ordered series: the account id fills a
 * key template whose SHA-256 hex is the lookup key, and the JSON is read as
 * CoaDbLastOrderedSeriesInfo.
 */
package jp.ixrivo.app.core.identity.coadb;

import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbBaseModel;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbLastOrderedSeriesInfo;

/**
 * キー[C4ACC] CoaDBデータを取得する
 */
public class CoaDbC4acc extends CoaDb {

    private static final String COA_DB_NAME = "C4ACC";
    private static final String COA_DB_KEY_LAST_ORDERED_SERIES = "LastOrderedSeries4Account-ID:%s";

    private String mAccountId;

    public CoaDbC4acc(String accountId) {
        super(COA_DB_NAME);
        mAccountId = accountId;
    }

    @Override
    protected String getHashedKey() {
        String key = StringUtility.toSha256HashHex(String.format(COA_DB_KEY_LAST_ORDERED_SERIES, mAccountId));
        // A null hash result becomes an empty key rather than null.
        return key == null ? "" : key;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected <E extends CoaDbBaseModel> Class<E> getJsonObjectClass() {
        return (Class<E>) CoaDbLastOrderedSeriesInfo.class;
    }
}
