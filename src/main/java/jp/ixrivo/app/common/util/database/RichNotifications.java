/*
 * Holds one rich notification record as a DBFlow model: account, notification number, start and
 * stop dates, device type, targeting values, read flag, service, plan code and a number field.
 * Saving goes through the overridden save, which logs SQL failures and then rethrows them. Two
 * static locks are exposed for callers that coordinate access to this table. toString gives a
 * short form, and dump lists every field.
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
import jp.ixrivo.app.common.richnotification.DeviceType;

/**
 * @Summary リッチ通知情報用Model<br>
 */
public class RichNotifications extends BaseModel {

    /** アカウントID */
    public String accountId;

    /** リッチ通知番号 */
    public String notificationNo;

    /** リッチ通知受信日時 */
    public Date startDate;

    /** リッチ通知削除日時 */
    public Date stopDate;

    /** 端末種別 */
    public DeviceType deviceType;

    /** アカウント単位の送信ユーザの年齢指定条件 */
    public int age;

    /** アカウント単位の送信ユーザの性別指定条件 */
    public int sex;

    /** 優先度 */
    public int priority;

    /** アカウント名 */
    public String name;

    /** リッチ通知が既読かどうか */
    public boolean hasRead;

    /** リッチ通知が所属するサービスのID */
    public String serviceId;

    /** 課金プランコード */
    public int planCode;

    /** ナンバリング */
    public long no;

    /**
     * Static locks obtained from DatabaseUtility for this model class, so all users of
     * RichNotifications share the same pair; save acquires neither, so any locking is left to the
     * caller.
     */
    public static final Lock readLock = DatabaseUtility.getReadLock(RichNotifications.class);
    public static final Lock writeLock = DatabaseUtility.getWriteLock(RichNotifications.class);

    /**
     * Wraps the base save: an android SQLException is logged at high priority with the account ID,
     * notification number and exception, then rethrown so the caller still sees the failure; other
     * exceptions pass through without logging.
     */
    @Override
    public boolean save() {
        try {
            return super.save();
        } catch (SQLException e) {
            LogGenerate.addErrorLog(
                    PriorityType.HIGH,
                    ComponentCode.MWSDK_COMMON,
                    ErrorNo.NO_0212,
                    "2,%s,%s,%s",
                    accountId,
                    notificationNo,
                    e
            );
            throw e;
        }
    }

    /**
     * Short form with only the number, IDs, service, plan code and read flag; dates, device type,
     * targeting and name appear only in dump.
     */
    @Override
    public String toString() {

        return "{" + no + ": " +
                accountId + ", " +
                notificationNo + ", " +
                serviceId + ", " +
                planCode + ", " +
                hasRead + "" +
                "}";
    }

    // リッチ通知情報のダンプを取得
    public String dump() {

        return "RichNotifications{" +
                "no=" + no +
                ", accountId='" + accountId + '\'' +
                ", notificationNo='" + notificationNo + '\'' +
                ", startDate=" + startDate +
                ", stopDate=" + stopDate +
                ", deviceType=" + deviceType +
                ", age=" + age +
                ", sex=" + sex +
                ", priority=" + priority +
                ", name='" + name + '\'' +
                ", hasRead=" + hasRead +
                ", serviceId=" + serviceId +
                ", planCode=" + planCode +
                '}';
    }
}
