/*
 * Holds one favorites row: each annotated public field is a column, with `no` as the
 * auto-incremented primary key. save() defers to BaseModel, and when the database throws an
 * SQLException it logs an error keyed by accountId plus seriesTagId before rethrowing. A single
 * read/write lock is shared through static fields across every instance; save() does not take it,
 * so any locking is up to the callers.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

/**
 * お気に入り情報テーブル
 *
 */
@com.raizlabs.android.dbflow.annotation.Table(database = MwDatabase.class)
public class FavoritesV2 extends BaseModel {

    /**
     * Stays 0 until the row is inserted and the database assigns a key.
     */
    @PrimaryKey(autoincrement = true)
    public long no;

    /**
     * 購入者ID
     */
    @Column
    public String accountId;

    /**
     * 識別コード
     */
    @Column
    public String seriesTagId;

    /**
     * タグコード
     */
    @Column
    public String tagCode;

    /**
     * お気に入り種別
     */
    @Column
    public int favoriteType;

    /**
     * サービスID
     */
    @Column
    public String serviceId;

    /**
     * プランコード
     */
    @Column
    public String planCode;

    /**
     * コンテンツ種別
     */
    @Column
    @Deprecated
    public int contentType;

    /**
     * 話番号
     */
    @Column
    @Deprecated
    public String segmentNo;

    /**
     * 話配信通知有無
     */
    @Column
    public int notification;

    /**
     * 付箋自動DL有無
     */
    @Column
    public int autoDl;

    /**
     * 付箋表示選択有無
     */
    @Column
    public int display;

    /**
     * 最終更新日時
     */
    @Column
    public Date lastSaveDate;

    private static final ReadWriteLock sFavoriteLock = new ReentrantReadWriteLock();
    public static final Lock readLock = sFavoriteLock.readLock();
    public static final Lock writeLock = sFavoriteLock.writeLock();

    /**
     * Only android.database.SQLException is caught. It is logged with accountId and seriesTagId
     * joined, where a null part becomes the text "null", and then rethrown so callers still see
     * the failure.
     */
    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException sqle) {
            // ログ出力(05_横断/お気に入り系/お気に入りDB障害)
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0602, "2,%s,%s", accountId + seriesTagId, sqle);
            throw sqle;
        }
    }
}
