/*
 * Subclass of OrsInfos that keeps all its fields and constructors but maps to the separate
 * OrsInfos_DB table through OrsInfos_DB_Table. It overrides both lock getters, so code that locks
 * through getReadLock or getWriteLock uses this table's own locks rather than those of OrsInfos.
 */
package jp.ixrivo.app.common.util.database;

import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.util.OrsData;

/**
 * ORSのテスト用.
 */
public class OrsInfos_DB extends OrsInfos {
    /** データベース読み込み用ロック */
    public static final Lock readLock = DatabaseUtility.getReadLock(OrsInfos_DB.class);

    /** データベース書き込み用ロック */
    public static final Lock writeLock = DatabaseUtility.getWriteLock(OrsInfos_DB.class);

    /**
     * コンストラクタ(ダミー)
     */
    public OrsInfos_DB() {
        // OrsInfos_DB_Table.newInstance uses this constructor before loadFromCursor fills the
        // fields.
        super();
    }

    /**
     * コンストラクタ.
     * @param data ORS計測結果履歴データ(nullを指定した場合は空のインスタンス)
     */
    public OrsInfos_DB(OrsData data) {
        super(data);
    }

    @Override
    public Lock getReadLock() {
        return OrsInfos_DB.readLock;
    }

    @Override
    public Lock getWriteLock() {
        return OrsInfos_DB.writeLock;
    }
}
