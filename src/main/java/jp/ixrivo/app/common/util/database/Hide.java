/*
 * Holds one hidden-item row as a DBFlow model whose columns and composite key of accountId and
 * seriesTagId are mapped by Hide_Table. Every instance shares one read/write lock pair through
 * static fields, for callers to take around table access; the methods here never take it
 * themselves. save and delete defer to BaseModel, and on an SQLException they log the concatenated
 * key with the exception before rethrowing it.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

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
 * 非表示商品作品保存情報 Functional Domain 格納クラスです。
 */
public class Hide extends BaseModel {
    /**
     * 読み込みロック
     */
    public static final Lock readLock;
    /**
     * One ReentrantReadWriteLock backs both public locks, so any number of readers may hold
     * readLock together while writeLock excludes readers and other writers.
     */
    private static final ReadWriteLock sHideLock = new ReentrantReadWriteLock();

    /**
     * 書き込みロック
     */
    public static final Lock writeLock;

    static {
        readLock = sHideLock.readLock();
        writeLock = sHideLock.writeLock();
    }

    /**
     * 会員ID
     */
    public String accountId;

    /**
     * 商品作品シリーズ識別子
     */
    public String seriesTagId;

    /**
     * 商品作品コード
     *
     */
    public String tagCode;

    /**
     * サービスID
     */
    public String serviceId;

    /**
     * プランコード
     */
    public String planCode;

    /**
     * 更新日時
     */
    public Date lastSaveDate;

    /**
     * 予備項目1
     */
    public String rsv1;

    /**
     * 予備項目2
     */
    public String rsv2;

    /**
     * 予備項目3
     */
    public String rsv3;

    /**
     * 予備項目4
     */
    public String rsv4;

    /**
     * 予備項目5
     */
    public String rsv5;


    /**
     * 非表示商品作品保存情報 テーブル保存実行時の例外を補足する。
     *
     * @return 成否
     */
    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            // DBエラーログ出力
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0612, "2,%s,%s", accountId + seriesTagId, e);
            // Rethrows the same exception after logging, so a failed save still reaches the caller
            // instead of becoming a false return; delete below works the same way.
            throw e;
        }
    }

    /**
     * 非表示商品作品保存情報 テーブル削除実行時の例外を補足する。
     *
     * @return 成否
     */
    @Override
    public boolean delete() {
        try {
            return super.delete();
        } catch (SQLException e) {
            // DBエラーログ出力
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0612, "2,%s,%s", accountId + seriesTagId, e);
            throw e;
        }
    }

}
