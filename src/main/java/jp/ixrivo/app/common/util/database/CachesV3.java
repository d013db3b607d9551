/*
 * A DBFlow model row for one cached product: its time window, content version, PDF and JPEG
 * download status and page progress, storage choice, and access and expiry dates. Locking is keyed
 * by CachesV3.class through DatabaseUtility, either as raw Lock fields or as AutoCloseableLock
 * wrappers. save() logs SQL failures together with productId.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.AutoCloseableLock;
import jp.ixrivo.app.common.util.storage.StorageType;

public class CachesV3 extends BaseModel {

    /**
     * 読み取りロック
     */
    public static final Lock readLock = DatabaseUtility.getReadLock(CachesV3.class);
    /**
     * 書き込みロック
     */
    public static final Lock writeLock = DatabaseUtility.getWriteLock(CachesV3.class);

    /**
     * 読み取りロックを返却します。
     *
     * @return ロック
     */
    public static AutoCloseableLock readLock() {
        // Uses the same CachesV3.class key as the readLock field, so code using the wrapper and
        // code using the raw field look up the same entry.
        return DatabaseUtility.readLock(CachesV3.class);
    }

    /**
     * 書き込みロックを返却します。
     *
     * @return ロック
     */
    public static AutoCloseableLock writeLock() {
        return DatabaseUtility.writeLock(CachesV3.class);
    }

    public String   productId;

    public Date startTime;

    public Date stopTime;

    public String name;

    public int contentType;

    public String isSub;

    public String segmentNo;

    public String contentVersion;

    @Deprecated
    public long     cacheSizeJpeg;

    @Deprecated
    public long     cacheSizeOthers;

    public long cacheSizePdf;

    public int dlStatusJpeg;

    public int dlStatusPdf;

    public int dlPageJpeg;

    public int dlPagePdf;

    /**
     * JPEG の最終保存日時
     */
    public Date lastSaveDateJpeg;

    /**
     * PDF の最終保存日時
     */
    public Date lastSaveDatePdf;

    /**
     * 合計ページ数
     */
    public int totalPage;

    /**
     * どのストレージを使用するか
     */
    public int storageType;

    public Date    lastAccessDate;

    public Date expireDate;

    @Deprecated
    public long     cacheSizeCommon;

    @Deprecated
    public long     cacheSizeSimage;

    public int lastPageOrder;

    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            // save処理でSQLExceptionが起きた場合に、productIdを含めたエラーログを出力
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_CORE, ErrorNo.NO_0503, "2,%s,%s", productId, e);
            // Rethrowing the original exception after logging keeps the failure visible to the
            // caller, so the log entry never hides a failed save.
            throw e;
        }
    }

    public StorageType getStorageTypeEnum() {
        // The stored int is converted on every call rather than cached, so later changes to
        // storageType show up at once.
        return StorageType.valueOf(storageType);
    }

    @Override
    public String toString() {
        // p is the PDF page count and i the JPEG page count, both over totalPage; for example: {X:
        // size=100, [p=3, i=5]/10}.
        return "{" +  productId + ": size=" + cacheSizePdf + ", [p=" + dlPagePdf + ", i=" + dlPageJpeg + "]/" + totalPage + "}";
    }
}
