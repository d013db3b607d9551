/*
 * RecommendArticle saves and deletes RecommendArticleColumn rows through BaseModel. A failed save
 * or delete is logged, then the same SQLException is thrown again. It also carries one read/write
 * lock pair for this class.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

/**
 * おすすめ記事テーブル
 */
public class RecommendArticle extends RecommendArticleColumn {
    /**
     * Static, so every RecommendArticle instance shares one lock pair that is separate from
     * RecommendArticleTemp's; a reader and a writer here exclude each other.
     */
    private static final ReadWriteLock sLock = new ReentrantReadWriteLock();
    public static final Lock readLock = sLock.readLock();
    public static final Lock writeLock = sLock.writeLock();

    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            // The log entry records the productSegmentId and the exception, using addErrorLogOnce.
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0811,
                "2,%s,%s", this.productSegmentId, e);
            // Rethrows the same exception so callers still see the failure after it is logged.
            throw e;
        }
    }

    @Override
    public boolean delete() {
        try {
            return super.delete();
        } catch (SQLException e) {
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0811,
                "2,%s,%s", this.productSegmentId, e);
            throw e;
        }
    }
}
