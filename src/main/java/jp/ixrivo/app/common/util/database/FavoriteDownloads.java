/*
 * Holds one favourite-download record as a DBFlow model mapped by FavoriteDownloads$Adapter, keyed
 * by the generated no and kept unique by keyString. A static lock pair, shared by all instances
 * and separate from the download table's locks, is exposed for callers. save logs SQLException
 * details through addErrorLogOnce and rethrows.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

public class FavoriteDownloads extends BaseModel {
    private static final ReadWriteLock sFavoriteInfoLock = new ReentrantReadWriteLock();
    public static final Lock readLock = sFavoriteInfoLock.readLock();
    public static final Lock writeLock = sFavoriteInfoLock.writeLock();

    public long no;
    public String keyString;
    public String accountId;
    public String magazineId;
    public String contentId;


    /**
     * Logs keyString, contentId and the exception, then rethrows the same SQLException so the
     * caller still sees the failure. Other exceptions are not logged here.
     */
    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            LogGenerate.addErrorLogOnce(PriorityType.HIGH, ComponentCode.MWSDK_COMMON,
                    ErrorNo.NO_1701,
                    "2,%s,%s,%s",
                    keyString,
                    contentId,
                    e);
            throw e;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FavoriteDownloads{");
        sb.append("no=").append(no);
        sb.append(", keyString='").append(keyString).append('\'');
        sb.append(", accountId='").append(accountId).append('\'');
        sb.append(", magazineId='").append(magazineId).append('\'');
        sb.append(", contentId='").append(contentId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
