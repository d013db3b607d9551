/*
 * A DBFlow model that holds a series' id, name, last save time and three reserve strings. It
 * exposes per-class read and write locks from DatabaseUtility, both as raw Lock constants and as
 * AutoCloseableLock factories, which callers take around database access to this model.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.util.AutoCloseableLock;

/**
 * シリーズ情報のクラス
 *
 */
public class Series extends BaseModel {
    public static final Lock READ_LOCK = DatabaseUtility.getReadLock(Series.class);
    public static final Lock WRITE_LOCK = DatabaseUtility.getWriteLock(Series.class);
    public static AutoCloseableLock readLock() {
        return DatabaseUtility.readLock(Series.class);
    }
    public static AutoCloseableLock writeLock() {
        return DatabaseUtility.writeLock(Series.class);
    }

    public String id;

    public String name;

    public String lastSaveTime;

    public String reserve1;

    public String reserve2;

    public String reserve3;

    public Series() {
    }

    /**
     * Sets only the id. Every other field stays null until it is assigned.
     */
    public Series(final String id) {
        this.id = id;
    }
}
