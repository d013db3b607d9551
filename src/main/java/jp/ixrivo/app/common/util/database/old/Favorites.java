/*
 * Maps one favorite magazine row as a DBFlow model, with notification, automatic download and
 * display flags stored as ints. Its save logs SQL errors and rethrows them.
 */
package jp.ixrivo.app.common.util.database.old;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

/**
 * お気に入り情報テーブル
 */
@Deprecated
public class Favorites extends BaseModel {

    /** No. */
    public long no;

    /** アカウントID + 雑誌ID */
    public String accountId;

    /** 雑誌ID */
    public String magazineId;

    /** 保存日付 */
    public Date lastSaveDate;

    /** 雑誌のバージョン通知を受取る／受取らない */
    public int notification;

    /** 定期購読を受取る／受取らない */
    public int autoDl;

    /** 非表示／表示 */
    public int display;

    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            // The log's key field joins accountId and magazineId with no separator. The exception
            // is rethrown after logging, so the failed write still reaches the caller.
            LogGenerate.addErrorLog(
                    PriorityType.HIGH,
                    ComponentCode.MWSDK_COMMON,
                    ErrorNo.NO_0602,
                    "2,%s,%s",
                    accountId + magazineId, e);
            throw e;
        }
    }
}
