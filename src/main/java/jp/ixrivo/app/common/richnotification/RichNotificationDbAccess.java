/*
 * Reads and writes rows of the RichNotifications table through DBFlow queries, and guards every
 * query with the shared RichNotifications.readLock or writeLock. Lookups and full listings take
 * the read lock, and each write takes the write lock. Deletes that return their targets first run
 * a Select with the same condition as the Delete, so under the same lock the returned data matches
 * the rows removed. Saving goes through insertRichNotification, which looks the row up by account
 * ID and notification number inside the write lock and then saves it. Account-wide reads and
 * pruning use the main and sub account IDs from RichNotificationWrapper.
 */
package jp.ixrivo.app.common.richnotification;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.database.RichNotifications;
import jp.ixrivo.app.common.util.database.RichNotifications_Table;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanCode;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * Class for database access for RichNotifications table
 */
class RichNotificationDbAccess {

    /**
     * DBからリッチ通知情報を取得する
     * @param accountId アカウントID
     * @param notificationNo 配信設定番号
     * @return リッチ通知情報
     */
    static RichNotifications getRichNotification(String accountId, String notificationNo) {
        // Returns the single row that matches both account ID and notification number, or null
        // when querySingle finds none. insertRichNotification calls this while already holding
        // writeLock, so the thread that holds the write lock must be able to take readLock, or
        // that call would block.
        Timber.d("start getRichNotification(%s, %s)", accountId, notificationNo);
        RichNotifications richNotification;

        RichNotifications.readLock.lock();
        try {
            richNotification =
                    new Select().from(RichNotifications.class)
                            .where(RichNotifications_Table.accountId.eq(accountId))
                            .and(RichNotifications_Table.notificationNo.eq(notificationNo))
                            .querySingle();
        } finally {
            RichNotifications.readLock.unlock();
        }
        Timber.d("end getRichNotification() -> %s", richNotification);
        return richNotification;
    }

    /**
     * リッチ通知情報をDBに保存する（存在しなければ挿入し、あれば更新する）
     * @param info リッチ通知情報
     * @return 処理が正常に完了したかどうか
     */
    public static boolean insertRichNotification(RichNotificationInfo info) {
        return insertRichNotification(info, true);  // 存在しなければ挿入し、存在すれば更新する
    }

    /**
     * Validates the info, then under writeLock loads the existing row, or starts a new one when
     * createIfNotExists is true, copies every field over and saves it. It returns false without
     * touching the database when info is null or when the account ID, notification number, start
     * date or stop date is empty. It returns false after the lookup when no row exists and
     * createIfNotExists is false. It also returns false on any exception, such as a date string
     * that fromISO8601String cannot parse, and in that case save() is never reached.
     */
    static boolean insertRichNotification(RichNotificationInfo info, boolean createIfNotExists) {
        if (info == null) {
            Timber.d("insertRichNotification(): Called.(info is null)");
            return false;
        }

        final String accountId = info.getAccountId();
        final String notificationNo = info.getNotificationNo();
        Timber.d("insertRichNotification(): Called.(accountId:%s, notificationNo:%s, replace=%s)",
                accountId, notificationNo, createIfNotExists);
        if (accountId.isEmpty()) {
            Timber.d("insertRichNotification(): Invalid param.(accountId is empty)");
            return false;
        }
        if (notificationNo.isEmpty()) {
            Timber.d("insertRichNotification(): Invalid param.(notificationNo is empty)");
            return false;
        }
        if (info.getStartDate().isEmpty()) {
            Timber.d("insertRichNotification(): Invalid param.(startDate is empty)");
            return false;
        }
        if (info.getStopDate().isEmpty()) {
            Timber.d("insertRichNotification(): Invalid param.(stopDate is empty)");
            return false;
        }

        // The lookup and the save both run under the write lock, so no other writer that uses this
        // lock can insert or delete the same key between them.
        RichNotifications.writeLock.lock();
        try {
            final RichNotifications richNotification0 = getRichNotification(accountId, notificationNo);
            final RichNotifications richNotification =
                    (richNotification0 != null) ? richNotification0 :
                            (createIfNotExists? new RichNotifications(): null);
            if (richNotification == null) {
                Timber.d("insertRichNotification(): record not exist.");
                return false;
            }
            richNotification.accountId = accountId;
            richNotification.notificationNo = notificationNo;
            // A parse failure here throws and is caught below, so the stored row stays as it was
            // and the method returns false.
            richNotification.startDate = DateUtility.fromISO8601String(info.getStartDate());
            richNotification.stopDate = DateUtility.fromISO8601String(info.getStopDate());
            richNotification.deviceType = info.getDeviceType();
            richNotification.age = info.getAge();
            richNotification.sex = info.getSex();
            richNotification.priority = info.getPriority();
            richNotification.name = info.getName();
            // hasRead and planCode are OR-merged instead of replaced: a row once marked read stays
            // read, and plan bits accumulate. For example, a stored planCode 0b01 with incoming
            // 0b10 saves 0b11.
            richNotification.hasRead |= info.isRead();  // Mergeする
            richNotification.planCode |= info.getPlanCode();    // Mergeする
            richNotification.serviceId = info.getServiceId();
            // save() writes the row whether it was loaded or newly created, which lets the same
            // path serve both insert and update.
            richNotification.save();
        } catch (Exception exception) {
            Timber.d(exception, "insertRichNotification(): Insert error.");
            return false;
        } finally {
            RichNotifications.writeLock.unlock();
        }

        Timber.d("end insertRichNotification");
        return true;
    }

    /**
     * リッチ通知情報をDBに保存する（存在しなければ保存しない）
     * @param info リッチ通知情報
     * @return 処理が正常に完了したかどうか
     */
    public static boolean updateRichNotification(RichNotificationInfo info) {
        // Returns false when no row with that account ID and notification number exists yet.
        return insertRichNotification(info, false);  // 存在しなければ保存しない
    }

    /**
     * 有効期限を過ぎた配信設定をすべて削除する
     * @param stopDateStr 有効期限
     * @return 削除した配信設定のリスト。存在しなかった場合は、空のリストを返す
     */
    public static List<RichNotifications> deleteAllOldRichNotifications(String stopDateStr) {
        Timber.d("deleteAllOldRichNotifications(%s)", stopDateStr);
        // Null, empty or unparseable input deletes nothing and yields an immutable empty list.
        if ((stopDateStr != null) && (!stopDateStr.isEmpty())) {
            try {
                final Date stopDate = DateUtility.fromISO8601String(stopDateStr);
                return deleteAllOldRichNotifications(stopDate);
            } catch (ParseException ex) {
                Timber.e(ex, "deleteAllOldRichNotifications(): Invalid format.");
            }

        } else {
            Timber.d("deleteAllOldRichNotifications(): Invalid param.(stopDateStr is null(or empty))");
        }
        return Collections.emptyList();
    }

    /**
     * 有効期限を過ぎた配信設定をすべて削除する
     * @param stopDate 有効期限
     * @return 削除した配信設定のリスト。存在しなかった場合は、空のリストを返す
     */
    public static List<RichNotifications> deleteAllOldRichNotifications(Date stopDate) {
        Timber.d("deleteAllOldRichNotifications(%s)", stopDate);
        if (stopDate == null) {
            return Collections.emptyList();
        }
        // Matches rows whose stopDate is strictly earlier than the given date, so a row that
        // expires exactly at stopDate is kept. The same operator drives both the Select and the
        // Delete.
        final Operator op =
                Operator.op(RichNotifications_Table.stopDate.getNameAlias()).lessThan(stopDate);
        List<RichNotifications> list = Collections.emptyList();

        RichNotifications.writeLock.lock();
        try {
            // 有効期限を過ぎた配信設定情報をすべて取得する
            list = new Select()
                    .from(RichNotifications.class)
                    .where(op)
                    .queryList();
            // When nothing has expired, the Delete is skipped and an immutable empty list is
            // returned.
            if (list.isEmpty()) {
                Timber.d("deleteAllOldRichNotifications(): No expired info.");
                return Collections.emptyList();
            }

            // 有効期限を過ぎた配信設定情報を削除する
            new Delete()
                    .from(RichNotifications.class)
                    .where(op)
                    .query();
        } finally {
            RichNotifications.writeLock.unlock();
        }
        Timber.d("deleteAllOldRichNotifications(): deleted count=%d list=%s", list.size(), list);
        return list;
    }

    /**
     * 配信設定をすべて削除する
     * @return 削除に成功したかどうか
     */
    public static boolean deleteAllRichNotifications() {
        Timber.d("deleteAllRichNotifications()");
        long deleteCount;

        RichNotifications.writeLock.lock();
        try {
            // The Delete is executed through count(); its result is only logged, and the method
            // returns true regardless.
            deleteCount = new Delete()
                    .from(RichNotifications.class)
                    .count();
        } finally {
            RichNotifications.writeLock.unlock();
        }
        Timber.d("deleteAllOldRichNotifications(): deleted count=%d", deleteCount);
        return true;
    }

    /**
     * 同じアカウントのリッチ通知情報のうち、指定された配信設定番号のものを削除する
     * @param accountId アカウントID
     * @param notificationNos 削除する配信設定番号（先頭要素はリストから取り除かれる）
     * @return 削除したリッチ通知情報の配信設定番号リスト
     */
    public static List<String> deleteAccountRichNotifications(String accountId, List<String> notificationNos) {
        Timber.d("deleteAccountRichNotifications(%s, %s)", accountId, notificationNos);
        final List<String> deletedNos = new ArrayList<>();
        if (CollectionUtility.isEmpty(notificationNos)) {
            return deletedNos;  // 削除対象が指定されていない場合は何もしない
        }

        // Removes the first element from the caller's list, and the caller sees that change
        // afterwards, because in() takes one leading value plus a varargs array. For example,
        // ["A","B","C"] gives firstNo "A", leaves the list as ["B","C"] with size0 2, and builds
        // IN ("A","B","C"). A one-element list gives IN ("A") with an empty array.
        final String firstNo = notificationNos.remove(0);
        final int size0 = notificationNos.size();
        final Operator.In<String> otherNos = RichNotifications_Table.notificationNo.in(firstNo, notificationNos.toArray(new String[size0]));
        final OperatorGroup where =
                OperatorGroup.clause(RichNotifications_Table.accountId.eq(accountId))
                        .and(otherNos);
        List<RichNotifications> list = Collections.emptyList();

        RichNotifications.writeLock.lock();
        try {
            // 同じアカウントのリッチ通知情報のうち、指定された配信設定番号のものをすべて取得する
            list = new Select(RichNotifications_Table.notificationNo)
                    .from(RichNotifications.class)
                    .where(where)
                    .queryList();
            // Here the empty result is immutable, unlike the ArrayList returned for null or empty
            // input.
            if (list.isEmpty()) {
                Timber.d("deleteAccountRichNotifications(): No info to delete.");
                return Collections.emptyList();
            }
            // 同じアカウントのリッチ通知情報のうち、指定された配信設定番号のものをすべて削除
            new Delete()
                    .from(RichNotifications.class)
                    .where(where)
                    .query();
        } finally {
            RichNotifications.writeLock.unlock();
        }
        for (RichNotifications info : list) {
            deletedNos.add(info.notificationNo);
        }
        Timber.d("deleteAccountRichNotifications(): deleted count=%d noList=%s", deletedNos.size(), deletedNos);
        return deletedNos;
    }

    /**
     * アカウントの利用可能な（契約している）サービス以外に関連するリッチ通知情報を削除する
     * @return 削除したリッチ通知情報のリスト。対象がない場合は空のリスト
     */
    public static List<RichNotifications> deleteAccountUnavailableRichNotifications() {
        // Boxed zero compared against the integer planCode column, both directly and through the
        // raw bitwise expressions below.
        final Integer zeroForIntNotNullColumn = 0;
        Timber.d("deleteAccountUnavailableRichNotifications() Called.");
        final int mainPlanCode = BehaviorManager.getPlanCode(AccountType.MAIN).toInt();
        final int subPlanCode = BehaviorManager.getPlanCode(AccountType.SUB).toInt();
        // The plan bits of main and sub are combined, so pruning runs only when at least one of
        // the two accounts has an available plan; otherwise nothing is deleted.
        final int availablePlanCode = mainPlanCode | subPlanCode;
        if (!new PlanCode(availablePlanCode).hasAvailablePlan()) {
            Timber.d("deleteAccountUnavailableRichNotifications(): Skip. (no available plan)");
            return Collections.emptyList(); // 家族を含めても契約中のサービスがない場合は処理しない
        }

        final String mainAccountId = RichNotificationWrapper.getAccountIdForRichNotification(AccountType.MAIN);
        final String subAccountId = RichNotificationWrapper.getAccountIdForRichNotification(AccountType.SUB);
        final String mainServiceId = ServiceManager.getInstance().getServiceId(AccountType.MAIN);
        final String subServiceId = ServiceManager.getInstance().getServiceId(AccountType.SUB);

        // Selects rows of the main or sub account with non-zero planCode that match neither
        // account's contract. For each account, a row escapes deletion only if it shares a bit
        // with that account's plan code and carries that account's service ID. The bitwise test is
        // a raw column expression with the plan code concatenated in. For example, with
        // mainPlanCode 0b01, mainServiceId S1 and subPlanCode 0b10, a row with planCode 0b01 and
        // serviceId S1 fails the first group and is kept. A row with planCode 0b100 passes both
        // groups and is deleted.
        final OperatorGroup where = OperatorGroup.clause()
                .and(OperatorGroup.clause(RichNotifications_Table.accountId.eq(mainAccountId))
                        .or(RichNotifications_Table.accountId.eq(subAccountId)))
                .and(RichNotifications_Table.planCode.isNot(zeroForIntNotNullColumn))   // planCode=0は対象外
                .and(OperatorGroup.clause()
                        .and(new Property<>(RichNotifications.class, NameAlias.rawBuilder("planCode & " + mainPlanCode).build()).eq(zeroForIntNotNullColumn))     // Operatorではビット論理演算できないので...
                        .or(OperatorGroup.clause(RichNotifications_Table.serviceId.isNot(mainServiceId))))
                .and(OperatorGroup.clause()
                        .and(new Property<>(RichNotifications.class, NameAlias.rawBuilder("planCode & " + subPlanCode).build()).eq(zeroForIntNotNullColumn))     // Operatorではビット論理演算できないので...
                        .or(OperatorGroup.clause(RichNotifications_Table.serviceId.isNot(subServiceId))));
        List<RichNotifications> list = Collections.emptyList();

        RichNotifications.writeLock.lock();
        try {
            list = new Select()
                    .from(RichNotifications.class)
                    .where(where)
                    .queryList();
            if (list.isEmpty()) {
                Timber.d("deleteAccountUnavailableRichNotifications(): No unavailable info.");
                return Collections.emptyList();
            }
            new Delete()
                    .from(RichNotifications.class)
                    .where(where)
                    .query();
        } finally {
            RichNotifications.writeLock.unlock();
        }
        Timber.d("deleteAccountUnavailableRichNotifications(): deleted count=%d list=%s", list.size(), list);
        return list;
    }

    /**
     * 同じアカウントのリッチ通知情報をすべて削除する
     * @param accountId アカウントID
     * @return 削除に成功したかどうか
     */
    public static boolean deleteAccountAllRichNotifications(String accountId) {
        Timber.d("deleteAccountAllRichNotifications(%s)", accountId);
        long deleteCount;

        RichNotifications.writeLock.lock();
        try {
            // Deletes every row of the account through count(); the count is only logged, and true
            // is returned regardless.
            deleteCount = new Delete()
                    .from(RichNotifications.class)
                    .where(RichNotifications_Table.accountId.eq(accountId))
                    .count();
        } finally {
            RichNotifications.writeLock.unlock();
        }
        Timber.d("deleteAccountAllRichNotifications(): deleted count=%d", deleteCount);
        return true;
    }

    /**
     * DBからすべてのリッチ通知情報を取得する
     * @return すべてのリッチ通知情報
     */
    public static List<RichNotifications> getAllRichNotificationList() {
        // Returns every row in the table across all accounts, read under the read lock.
        final List<RichNotifications> list;
        RichNotifications.readLock.lock();
        try {
            list = new Select()
                    .from(RichNotifications.class)
                    .queryList();
        } finally {
            RichNotifications.readLock.unlock();
        }
        Timber.d("getAllRichNotificationList() -> size=%d", list.size());
        return list;
    }

    /**
     * 現在データベースに存在しているリッチ通知設定を取得する
     * @return  リッチ通知設定リスト ※通知番号(String)を検索のキーとする
     */
    public static Map<String, RichNotificationInfoImpl> loadDataBase() {
        // メイン・サブアカウントのリッチ通知情報を取得する
        final String accountId1 = RichNotificationWrapper.getAccountIdForRichNotification(AccountType.MAIN);
        final String accountId2 = RichNotificationWrapper.getAccountIdForRichNotification(AccountType.SUB);
        final List<RichNotifications> dbList;

        RichNotifications.readLock.lock();
        try {
            // Only rows of the current main and sub accounts are read; rows for other account IDs
            // stay in the table but are not loaded.
            dbList =
                    new Select()
                            .from(RichNotifications.class)
                            .where(RichNotifications_Table.accountId.eq(accountId1))
                            .or(RichNotifications_Table.accountId.eq(accountId2))
                            .queryList();
        } finally {
            RichNotifications.readLock.unlock();
        }

        // Rows are converted after the lock is released. The map is keyed by notification number
        // alone, so if the main and sub accounts hold the same number, the row that comes later in
        // the query result replaces the earlier one.
        final Map<String, RichNotificationInfoImpl> map = new HashMap<>();
        for (RichNotifications dbInfo : dbList) {
            final RichNotificationInfoImpl infoImpl = new RichNotificationInfoImpl(dbInfo);
            map.put(dbInfo.notificationNo, infoImpl);
        }
        Timber.d("loadDataBase() -> size=%d", map.size());
        return map;
    }

}
