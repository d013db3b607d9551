/*
 * Row model for the big_genre table, keyed by id, whose public fields the BigGenre_Table adapter
 * reads and writes. Its locks come from DatabaseUtility for this class, either as plain Lock
 * fields or wrapped in an AutoCloseableLock by readLock and writeLock.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.util.AutoCloseableLock;

/**
 * big_genreテーブルのORM
 */
public class BigGenre extends BaseModel {

    // 同一テーブルのロック
    public static final Lock READ_LOCK = DatabaseUtility.getReadLock(BigGenre.class);
    public static final Lock WRITE_LOCK = DatabaseUtility.getWriteLock(BigGenre.class);

    public String id;

    public String name;

    public String tagCode;

    public String lastSaveTime;

    public String reserve1;

    public String reserve2;

    public String reserve3;

    // デフォルトコンストラクタ
    public BigGenre() {
    }

    // オプションコンストラクタ
    public BigGenre(String id) {
        this.id = id;
    }

    /**
     * 当モジュールのこのモデルに対しての読み取り排他ブロックの開始
     *
     * @return 暗黙的な読み取り排他の終了が行われるCloseable実装インスタンス.
     */
    public static AutoCloseableLock readLock() {
        // Takes the same class key as READ_LOCK; use it in try-with-resources so leaving the block
        // closes it.
        return DatabaseUtility.readLock(BigGenre.class);
    }

    /**
     * 当モジュールのこのモデルに対しての書き込み排他ブロックの開始
     *
     * @return 暗黙的な書き込み排他の終了が行われるCloseable実装インスタンス.
     */
    public static AutoCloseableLock writeLock() {
        // Takes the same class key as WRITE_LOCK; close it on every exit path, since
        // try-with-resources is the intended use.
        return DatabaseUtility.writeLock(BigGenre.class);
    }
}
