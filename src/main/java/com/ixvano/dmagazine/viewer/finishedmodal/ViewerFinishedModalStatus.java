/*
 * Decides whether the reading-finished modal may be shown, stores that decision in Configuration
 * as an integer code and answers later queries from the stored code. setupModalStatus writes a
 * decision only while the stored code is None, so the first decision sticks. Main-service biz
 * accounts are left out of both methods: the query always says no and setup writes nothing.
 * Logged-out, free-plan and the third listed account case are allowed at once. Other users are
 * judged by the implicit bookmark info: its absence defers to whether the first account sync
 * finished, and otherwise the bookmark's age decides.
 */
package com.ixvano.dmagazine.viewer.finishedmodal;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkInfo;
import jp.ixrivo.app.common.bookmark.ImplicitBookmarkManager;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

public class ViewerFinishedModalStatus {

    /**
     * Days added to the bookmark update time before the modal counts as available.
     */
    private static final int ADD_DAYS_FOR_BEFORE_VIEWER_LAUNCH = 10;

    private ViewerFinishedModalStatus() {
    }

    public static boolean isAvailableShowModal() {

        if (ServiceManager.getInstance()
                .isBizAccount(ServiceManager.getInstance().getServiceId(AccountType.MAIN))) {
            Timber.d("Biz is always modal hidden.");
            return false;
        }

        int modalStatus = getModalStatus();
        Timber.d("Modal status : %d", modalStatus);
        // None (-1) and UnAvailable (0) both give false; only Available (1) gives true.
        return modalStatus == ModalShowStatus.Available.getCode();
    }

    /**
     * サービスとログイン状態を判断し、モーダルの状態を設定する。
     * DB操作などがあるため、backgroundのスレッドで処理すること。
     */
    public synchronized static void setupModalStatus() {

        // The method is synchronized on the class, so two concurrent calls cannot both see None
        // and each write a decision.
        if (ServiceManager.getInstance()
                .isBizAccount(ServiceManager.getInstance().getServiceId(AccountType.MAIN))) {
            Timber.d("Judgment processing is not performed for biz account.");
            return;
        }

        int modalStatus = getModalStatus();

        // Any stored code other than None, including UnAvailable, ends setup here, so a user once
        // judged unavailable stays that way.
        if (modalStatus != ModalShowStatus.None.getCode()) {
            Timber.d("Already set Modal status. [%d]", modalStatus);
            return;
        }

        if (ServiceManager.getInstance().isNotLoggedIn(AccountType.MAIN) || ServiceManager.getInstance()
                .isFreePlanAccount() || ServiceManager.getInstance().isBizAccountOnDAccount()) {
            Timber.d("Non-login or free-plan or biz(d-account login) is modal display.");
            saveModalStatus(ModalShowStatus.Available);
            return;
        }

        ImplicitBookmarkInfo info = ImplicitBookmarkManager.getInfo();
        Timber.d("syncAccount finished=%s", ImplicitBookmarkManager.isFirstSyncAccountFinished());

        if (info == null) {
            // 1st
            // syncAccount 1st Flow を完了していれば1stユーザで、条件を満たさなくてもモーダル出す
            saveModalStatus(ImplicitBookmarkManager.isFirstSyncAccountFinished() ?
                                    ModalShowStatus.Available : ModalShowStatus.UnAvailable);

        } else {

            String updateTime = info.getUpdateTime();

            // ブックマーク更新日時から10日経過しているかで振り分ける。
            if (isValidBookmarkDate(updateTime)) {
                // 2nd
                saveModalStatus(ModalShowStatus.Available);
            } else {
                // 1st
                saveModalStatus(ModalShowStatus.UnAvailable);
            }
        }

    }

    /**
     * Returns true when now is at or after the update time plus ten calendar days, and it also
     * returns true on a parse failure. For example, an update at 09:00 on the 1st sets the
     * threshold at 09:00 on the 11th: at 08:59 on the 11th the result is false, and at 09:00
     * exactly it is true, because before() is strict.
     */
    private static boolean isValidBookmarkDate(String updateTime) {

        Date nowDate = new Date();
        Date beforeViewerLaunchDate;

        try {
            beforeViewerLaunchDate = DateUtility.fromString(updateTime, "yyyy-MM-dd'T'HH:mm:ssz");
        } catch (ParseException e) {
            Timber.e(e, "ImplicitBookmarkInfo updateTime parse error.");
            return true;
        }

        // The days are added in the Tokyo time zone, so the step follows calendar days in that
        // zone.
        Calendar calViewd = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.US);
        calViewd.setTime(beforeViewerLaunchDate);
        calViewd.add(Calendar.DAY_OF_MONTH, ADD_DAYS_FOR_BEFORE_VIEWER_LAUNCH);

        Timber.d("nowDate=%s, beforeViewerLaunchDate=%s, addDays=%s", nowDate, beforeViewerLaunchDate, calViewd.getTime());

        if (nowDate.before(calViewd.getTime())) {
            Timber.d("before %d days.", ADD_DAYS_FOR_BEFORE_VIEWER_LAUNCH);
            return false;
        } else {
            Timber.d("after %d days.", ADD_DAYS_FOR_BEFORE_VIEWER_LAUNCH);
            return true;
        }

    }

    private static void resetModalStatus() {
        saveModalStatus(ModalShowStatus.None);
    }

    private static int getModalStatus() {

        // With no stored value the default is None, so a fresh install counts as undecided.
        return Configuration.get(ConfigurationKey.IS_AVAILABLE_VIEWER_FINISHED_MODAL, ModalShowStatus.None.getCode());
    }

    private static void saveModalStatus(ModalShowStatus status) {
        Timber.d("save status : %s", status);
        Configuration.put(ConfigurationKey.IS_AVAILABLE_VIEWER_FINISHED_MODAL, status.getCode());
    }

    /**
     * The codes are the integers kept in Configuration, so changing them would reinterpret values
     * already stored.
     */
    enum ModalShowStatus {

        // 未設定の場合
        None(-1),
        // 条件を満たさない場合
        UnAvailable(0),
        // 表示できる場合
        Available(1),
        ;

        private final int mCode;

        ModalShowStatus(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }

    }
}
