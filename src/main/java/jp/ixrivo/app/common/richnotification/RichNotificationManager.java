/*
 * Keeps an in-memory map of rich notifications, keyed by notification number, that mirrors the
 * database behind RichNotificationDbAccess, held by a single shared instance. The first
 * getInstance call fills the map from the database. Add and update write to the database first and
 * touch the map only on success, while account deletions reload the whole map. Read methods drop
 * notifications that have not started yet and sort the rest with the comparator's default order;
 * their input is either the map or fresh database rows. Every instance method synchronizes on the
 * manager.
 */
package jp.ixrivo.app.common.richnotification;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.database.RichNotifications;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceTypeHC;

import timber.log.Timber;

/**
 * リッチプッシュ通知の情報を管理するクラス。
 * 下記の機能を提供する
 * <ul>
 *     <li>データベースからの、リッチプッシュ情報を格納したHashMapの取得</li>
 *     <li>インスタンスで保持するHashMapと、データベースを更新するメソッドの群
 *     追加、更新、削除、一括削除、単数取得、全取得、未読一覧の取得</li>
 * </ul>
 *
 * @see RichNotificationDbAccess リッチプッシュ通知データベースへの接続実装クラス
 */
class RichNotificationManager {

    // インスタンス自身
    private static RichNotificationManager sInstance = new RichNotificationManager();
    // 初期化フラグ
    private static boolean initialized = false;

    /**
     * Keyed by notification number, so two notifications with the same number, even from different
     * accounts, share one entry and the later put wins.
     */
    private Map<String, RichNotificationInfoImpl> mInfoMap;

    private RichNotificationManager() {
        mInfoMap = new HashMap<>();
    }

    public static RichNotificationManager getInstance() {
        // Loading waits for the first caller, so the constructor does no database work. Later
        // calls return the same instance without reloading.
        if (!initialized) {
            sInstance.loadData();
            initialized = true;
        }
        return sInstance;
    }

    /**
     * リッチプッシュ通知情報の追加
     *
     * @param info 追加情報
     * @return 処理の成否
     */
    synchronized boolean addRichNotificationInfo(RichNotificationInfoImpl info) {
        if (RichNotificationDbAccess.insertRichNotification(info)) {
            addData(info);
            return true;
        } else {
            return false;
        }
    }

    /**
     * リッチプッシュ通知情報の更新
     *
     * @param info 更新情報
     * @return 処理の成否
     */
    synchronized boolean updateRichNotificationInfo(RichNotificationInfoImpl info) {
        if (RichNotificationDbAccess.updateRichNotification(info)) {
            // The result of updateData is ignored. A row updated in the database but absent from
            // the map still returns true, and the map is left without it.
            updateData(info);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 配信終了日を過ぎた、リッチプッシュ通知情報の削除
     *
     * @param delDate 削除条件判定時間
     * @return 削除された通知リスト
     */
    synchronized List<RichNotifications> deleteAllOldRichNotification(String delDate) {
        // Only database rows are removed. Entries already in the map remain until the next
        // loadData.
        return RichNotificationDbAccess.deleteAllOldRichNotifications(delDate);
    }

    /**
     * 配信終了日を過ぎた、リッチプッシュ通知情報の削除
     *
     * @param delDate 削除条件判定時間
     * @return 削除された通知リスト
     */
    synchronized List<RichNotifications> deleteAllOldRichNotification(Date delDate) {
        return RichNotificationDbAccess.deleteAllOldRichNotifications(delDate);
    }

    /**
     * 全リッチプッシュ通知情報の削除
     *
     * @return 処理の成否
     */
    synchronized boolean deleteAllRichNotificationInfo() {
        if (RichNotificationDbAccess.deleteAllRichNotifications()) {
            clearData();
            return true;
        } else {
            return false;
        }
    }

    /**
     * アカウント別Rich通知のレコード削除
     *
     * @param accountId アカウントId
     * @param idList 削除する通知No群
     * @return 削除結果の通知Noリスト
     */
    synchronized List<String> deleteAccountRichNotifications(String accountId, List<String> idList) {
        Timber.d("deleteAccountRichNotifications(%s, %s)", accountId, idList);
        // Empty inputs return an immutable empty list without touching the database.
        if (TextUtils.isEmpty(accountId) || CollectionUtility.isEmpty(idList)) {
            return Collections.emptyList();
        }
        List<String> data = RichNotificationDbAccess.deleteAccountRichNotifications(accountId, idList);
        // The map is rebuilt only when at least one row was deleted.
        if (!data.isEmpty()) {
            loadData();
        }
        return data;
    }

    /**
     * 指定アカウントIDに紐づく全リッチプッシュ通知情報の削除
     *
     * @param accountId アカウントID
     * @return 処理の成否
     */
    synchronized boolean deleteAccountAllRichNotificationInfo(String accountId) {
        if (RichNotificationDbAccess.deleteAccountAllRichNotifications(accountId)) {
            // Reloads the whole map from the database so other accounts' entries are kept.
            loadData();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 通知No指定でメモリ上のリッチプッシュ通知の取得
     *
     * @param notificationNo 通知No
     * @return 該当する通知Noのデータ
     */
    synchronized RichNotificationInfoImpl getNotificationInfo(String notificationNo) {
        return mInfoMap.get(notificationNo);
    }

    /**
     * 全リッチプッシュ通知情報を取得
     *
     * @return 通知一覧
     */
    synchronized Collection<RichNotificationInfoImpl> getAllRichNotifications() {
        // This is the map's live values view, not a copy. It changes with later adds, and a view
        // taken before loadData or clearData keeps showing the replaced map.
        return mInfoMap.values();
    }

    /**
     * 配信開始済みのリッチプッシュ通知情報をソートして取得
     * 引数がnullの場合はメモリ上の全通知を対象とする
     *
     * @param rnObject リッチプッシュ情報リスト
     * @return 通知一覧
     */
    synchronized List<RichNotificationInfo> getAllRichNotificationList(Collection<RichNotificationInfoImpl> rnObject) {
        Collection<RichNotificationInfoImpl> allRichNotification;
        if (rnObject == null) {
            Timber.d("getAllRichNotificationList() argument is Null. get List");
            allRichNotification = getAllRichNotifications();
        } else {
            allRichNotification = rnObject;
        }
        Timber.d("start getAllRichNotificationList RichNotification List size=%s", allRichNotification.size());

            List<RichNotificationInfo> list = new ArrayList<>(allRichNotification.size());

            Date currentTime = new Date();
            ServiceManager.getInstance();
            boolean isFlagOperation = ServiceTypeHC.isOperation();

            for (RichNotificationInfoImpl rn : allRichNotification) {
                Date date = rn.getStartDateObject();
                // Skips entries with an invalid start date, and entries starting now or later
                // unless ServiceTypeHC.isOperation() is true. For example, a start one hour ahead
                // is dropped normally but kept when the operation flag is set.
                if (!DateUtility.isValid(date) || (!date.before(currentTime) && !isFlagOperation)) {
                    Timber.d("getAllRichNotificationList(): [%s] is not available. start_date=%s",
                            rn.getNotificationNo(),
                            rn.getStartDate());
                    continue;
                }
                list.add(rn);
            }
            // Default comparator order: lower priority first, then newest start date, then
            // notification number.
            Collections.sort(list, new RichNotificationInfoComparator());
            Timber.d("getAllRichNotificationList(): size=%d", list.size());
            return list;

    }

    /**
     * 保存済の全アカウント分に関するリッチプッシュ通知を取得する
     *
     * @return 通知一覧
     */
    synchronized List<RichNotificationInfo> getAllAccountRichNotifications() {
        Timber.d("start getAllAccountRichNotifications()");

        // Rows for every account are read straight from the database rather than the map, so the
        // result includes rows that loadData has not picked up.
        Collection<RichNotificationInfoImpl> richNotificationList = new ArrayList<>();

        // DBからの取得
        List<RichNotifications> list = RichNotificationDbAccess.getAllRichNotificationList();
        // 取得分を整形
        for (RichNotifications model : list) {
            RichNotificationInfoImpl info = new RichNotificationInfoImpl(model);
            richNotificationList.add(info);
        }

        // Rich Notificationオブジェクト生成
        return getAllRichNotificationList(richNotificationList);
    }

    /**
     * 保存済の未読リッチプッシュ通知を取得する
     *
     * @return 未読の通知一覧
     */
    synchronized List<RichNotificationInfo> getUnreadRichNotificationList() {
        // Built from the map after filtering and sorting, so unread items keep the sorted order.
        List<RichNotificationInfo> listModel = getAllRichNotificationList(null);
        List<RichNotificationInfo> unreadList = new ArrayList<>(listModel.size());
        for (RichNotificationInfo rn : listModel) {
            if (!rn.isRead()) {
                unreadList.add(rn);
            }
        }
        return unreadList;
    }

    /**
     * DataBaseから読み込み
     */
    synchronized void loadData() {
        // Replaces the map object outright instead of merging, which drops any entry not in the
        // database.
        mInfoMap = RichNotificationDbAccess.loadDataBase();
    }

    /**
     * Manager内のMapへの追加
     *
     * @param info 追加情報
     * @return 新規追加の場合true
     */
    private synchronized boolean addData(RichNotificationInfoImpl info) {
        // put returns the previous value, so null means the number was new. An existing entry is
        // overwritten either way.
        return mInfoMap.put(info.getNotificationNo(), info) == null;
    }

    /**
     * リッチプッシュ通知情報の更新
     *
     * @param info 更新情報
     * @return 処理の成否
     */
    private synchronized boolean updateData(RichNotificationInfoImpl info) {
        if (!mInfoMap.containsKey(info.getNotificationNo())) {
            return false;
        }
        addData(info);
        return true;
    }

    /**
     * ドキュメントクリア
     */
    protected synchronized void clearData() {
        mInfoMap = new HashMap<>();
    }
}
