/*
 * Model for one Favorites row: an account and magazine pair, three integer flags and a last-save
 * time. save() hands the work to DBFlow, and when an SQLException is raised it writes a
 * high-priority error log and then rethrows the exception.
 */
package jp.ixrivo.app.common.util.database;

import android.database.SQLException;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;

public class Favorites extends BaseModel {

    /**
     * レコードを保存する。
     */
    @Override
    public boolean save() {
        // The log detail joins accountId and magazineId with no separator, and a null one appears
        // as "null"; rethrowing keeps the failure visible to the caller.
        try {
            return super.save();
        } catch (SQLException e) {
            LogGenerate.addErrorLog(PriorityType.HIGH
                    ,ComponentCode.MWSDK_COMMON
                    ,ErrorNo.NO_0602
                    ,"2,%s,%s"
                    ,new Object[]{this.accountId + this.magazineId, e});
            throw e;
        }

    }

    /**
     * Auto-increment key; it stays 0 until the row is inserted, and the adapter uses that to
     * decide whether the record exists.
     */
    public long no;

    // アカウントID
    public String accountId;

    // 雑誌ID
    public String magazineId;

    // プッシュ通知有無
    public int notification;

    // 自動ダウンロード有無
    public int autoDl;

    // 表示有無
    public int display;

    public Date lastSaveDate;
}
