/*
 * Holds one owned-account row as a DBFlow model. The class also gives access to a read lock and a
 * write lock that DatabaseUtility keeps for this class, either as raw Lock fields or wrapped as
 * AutoCloseableLock by the two static methods.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.util.AutoCloseableLock;

public class OwnedAccount extends BaseModel {

    /**
     * Both locks are fetched once, when the class is initialised, and are keyed by
     * OwnedAccount.class.
     */
    public static final Lock READ_LOCK = DatabaseUtility.getReadLock(OwnedAccount.class);
    public static final Lock WRITE_LOCK = DatabaseUtility.getWriteLock(OwnedAccount.class);

    public String accountId;

    public String productId;

    public int contentType;

    public String segmentNo;

    public String createTime;

    public String updateTime;

    public String productFp;

    public String fragmentKey;

    public String archiveFlag;

    public String deleteFlag;

    public String reserve1;

    public String reserve2;

    public String reserve3;

    public OwnedAccount() {
    }

    /**
     * Sets only the four identifying fields; every other String field stays null until assigned.
     */
    public OwnedAccount( String accountId, String productId, int contentType, String segmentNo) {
        this.accountId = accountId;
        this.productId = productId;
        this.contentType = contentType;
        this.segmentNo = segmentNo;
    }

    public static AutoCloseableLock readLock() {
        return DatabaseUtility.readLock(OwnedAccount.class);
    }

    public static AutoCloseableLock writeLock() {
        return DatabaseUtility.writeLock(OwnedAccount.class);
    }
}
