/*
 * Holds one creator record as public string fields persisted through DBFlow's BaseModel. It also
 * exposes read and write locks obtained from DatabaseUtility, keyed by Creator.class, for code
 * that accesses creator data.
 */
package jp.ixrivo.app.common.util.database;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.util.AutoCloseableLock;

/**
 * 作家情報クラス
 */
public class Creator extends BaseModel {

    /**
     * Both the static Lock fields and the readLock and writeLock helpers ask DatabaseUtility for
     * the lock keyed by Creator.class.
     */
    public static final Lock READ_LOCK = DatabaseUtility.getReadLock(Creator.class);
    public static final Lock WRITE_LOCK = DatabaseUtility.getWriteLock(Creator.class);

    // ---------------------------
    // カラム定義
    // ---------------------------
    /** 作家ID */
    public String id;

    /** 作家 タグコード */
    public String tagCode;

    /** 作家 タグ名 */
    public String name;

    /** 最終保存日時 */
    public String lastSaveTime;

    /** 予備カラム1 */
    public String reserve1;

    /** 予備カラム2 */
    public String reserve2;

    /** 予備カラム3 */
    public String reserve3;

    /**
     * コンストラクタ
     */
    public Creator() {
    }

    /**
     * コンストラクタ
     *
     * @param id 作家ID
     */
    public Creator(String id) {
        this.id = id;
    }

    /**
     * データベース読み取りロック取得
     *
     * @return データベース読み取りロックインスタンス
     */
    public static AutoCloseableLock readLock() {
        return DatabaseUtility.readLock(Creator.class);
    }

    /**
     * データベース書き込みロック取得
     *
     * @return データベース書き込みロックインスタンス
     */
    public static AutoCloseableLock writeLock() {
        return DatabaseUtility.writeLock(Creator.class);
    }
}
