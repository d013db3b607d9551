/*
 * Row model for bookmarks, holding key fields and position details as public fields. Unlike
 * Archive and BigGenre, it builds its own read-write lock instead of asking DatabaseUtility. It
 * also overrides save to log failures before passing them on.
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
 * bookmarkテーブルのORM
 */
public class Bookmark extends BaseModel {

    /**
     * One ReentrantReadWriteLock shared by all Bookmark instances; readLock lets readers overlap,
     * while writeLock excludes all other holders.
     */
    private static final ReadWriteLock sBookmarkLock = new ReentrantReadWriteLock();
    public static final Lock readLock = sBookmarkLock.readLock();
    public static final Lock writeLock = sBookmarkLock.writeLock();

    // 保存失敗時はエラーログを出力して例外を再送出する
    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            // The detail joins accountId and productId with no separator, and a null field appears
            // as the text "null".
            LogGenerate.addErrorLog(PriorityType.HIGH, ComponentCode.MWSDK_COMMON, ErrorNo.NO_0602, "2,%s,%s",
                    new Object[]{accountId + productId, e});
            // Rethrown unchanged, so callers still see the failure after it is logged.
            throw e;
        }
    }

    public String accountId;
    public String productId;
    public String keyString;

    public String bookmarkInfo;
    public String segmentNo;
    public String segmentDetail;
    public String pageOrder;
    public String locationDetail;
    public String settingType;
    public String bookmarkType;
    public Date lastSaveDate;

    public boolean isSub;
    //コンテンツバージョン
    public String contentVersion;
    //コンテンツタイプ
    public int contentType;

    // デフォルトコンストラクタ
    public Bookmark() {
    }
}
