/*
 * Holds one user-preference row as a DBFlow model, with a read/write lock pair that every instance
 * shares through static fields for callers to take around table access; the model itself never
 * takes it. save defers to BaseModel, and on an SQLException it logs the concatenated accountId
 * and productId together with the exception before rethrowing it.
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
 * ユーザ嗜好管理 ファンクショナルドメイン格納クラスです。
 */
public class Interest extends BaseModel {
    /**
     * ユーザ嗜好管理読み込みロック
     */
    public static final Lock readLock;
    /**
     * Both public locks come from this one lock, so readers may share readLock while writeLock
     * excludes readers and other writers.
     */
    private static final ReadWriteLock sInterestLock = new ReentrantReadWriteLock();

    /**
     * ユーザ嗜好管理書き込みロック
     */
    public static final Lock writeLock;

    static {
        readLock = sInterestLock.readLock();
        writeLock = sInterestLock.writeLock();
    }

    /**
     * 会員ID
     */
    public String accountId;

    /**
     * 商品ID
     */
    public String productId;

    /**
     * 設定識別
     */
    public String settingType;

    /**
     * 興味識別
     */
    public String interestType;

    /**
     * キー文字列
     */
    public String keyString;

    /**
     * セグメントNO
     */
    public String segmentNo;

    /**
     * セグメント詳細
     */
    public String segmentDetail;

    /**
     * 興味情報
     */
    public String interestInfo;

    /**
     * ユーザ購読フラグ
     *
     */
    public boolean isSub;

    /**
     * 更新日時
     */
    public Date lastSaveDate;

    /**
     * 嗜好特集コード
     */
    public int contentType;

    /**
     * 選択したコンテンツバージョン
     */
    public String contentVersion;

    /**
     * 登録ページ順
     */
    public String pageOrder;

    /**
     * ユーザ嗜好管理 テーブル保存実行時の例外を補足する。
     *
     * @return 成否
     */
    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            // DBエラーログ出力
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0602, "2,%s,%s", new Object[]{accountId + productId, e});
            // Rethrows after logging so callers still see the failure. The logged key is built by
            // string concatenation, so accountId A1 with a null productId is logged as A1null.
            throw e;
        }
    }

}
