/*
 * Row model for the archive table, keyed by accountId plus productFp. The Archive_Table adapter
 * reads and writes these public fields, and the two static locks come from DatabaseUtility for
 * this class.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.concurrent.locks.Lock;

/**
 * archiveテーブルのORM
 */
public class Archive extends BaseModel {

    // 同一テーブルのロック
    public static final Lock READ_LOCK = DatabaseUtility.getReadLock(Archive.class);
    public static final Lock WRITE_LOCK = DatabaseUtility.getWriteLock(Archive.class);

    // オプションコンストラクタ
    public Archive(String accountId, String productFp) {
        this.accountId = accountId;
        this.productFp = productFp;
    }

    // デフォルトコンストラクタ
    public Archive() {
    }

    public String accountId;

    public String productFp;

    /**
     * A null value is written as "0" by the adapter.
     */
    public String archiveFlag;

    public String updateTime;
}
