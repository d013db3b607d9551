/*
 * Decides whether the store's in-app review prompt may be shown, and shows it. mightShowAppReview
 * first asks isAppReviewDisplay. That check loads the main account's private info entries and
 * passes each one's review settings through three checks: day of week, time of day and interval
 * since the last display. Only when they pass does it request a review flow and launch it on the
 * current top activity. Once the launched flow completes, the time is stored under
 * APP_REVIEW_LAST_DISPLAYED, which validateReviewDate reads on later checks. Each branch ends by
 * calling the optional callback.
 */
package com.ixvano.dmagazine.account;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.ixvano.dmagazine.top.TopActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.SimpleCallback;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.core.identity.coadb.CoaDbP4acc;
import jp.ixrivo.app.core.identity.coadb.model.CoaDbPrivateInfo;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.session.SessionManager;

import timber.log.Timber;

/**
 * App レビューユーティリティクラス.
 */
public class AppReview {

    /** レビュー表示デフォルト間隔秒. 7日(7 * 24 * 60 * 60) */
    private static final int REVIEW_DEFAULT_DURATION = 604800;
    /** レビュー表示最大間隔秒。365日(365 * 24 * 60 * 60). */
    private static final int REVIEW_MAX_DURATION = 31536000;
    /** レビュー表示デフォルト時間：START. */
    private static final String REVIEW_DEFAULT_START_TIME = "07:00:00";
    /** レビュー表示デフォルト時間：STOP. */
    private static final String REVIEW_DEFAULT_STOP_TIME = "21:59:59";
    /** フォーマット（秒）. */
    private static final String FORMAT_SECOND = "yyyyMMddHH:mm:ss";

    /**
     * インスタンスの生成は行わないためprivate.
     */
    private AppReview() {}

    /**
     * AppReviewの表示条件を満たし、最前面がTopActivityの場合にAppReviewを表示する.
     *
     * @param callback 表示し終わった後の処理
     */
    public static void mightShowAppReview(SimpleCallback callback) {

        if (AppReview.isAppReviewDisplay()) {

            // The review manager is built from the application context, since no activity is known
            // until the request completes.
            ReviewManager manager = ReviewManagerFactory.create(ContextUtility.getContext().getApplicationContext());
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Timber.w("failed to show AppReview.");
                    if (callback != null) {
                        callback.onFinished();
                    }
                    return;
                }
                ReviewInfo reviewInfo = task.getResult();
                // The foreground activity is read only when the request completes, so it reflects
                // whatever is in front at that moment rather than at call time.
                FragmentActivity activity = ActivityLifecycleUtility.getInstance().getCurrentTopActivity();
                if (!(activity instanceof TopActivity)) {
                    Timber.d("not top activity.");
                    if (callback != null) {
                        callback.onFinished();
                    }
                    return;
                }
                // Launching requires the ReviewInfo obtained from the completed request above, so
                // the two calls must stay in this order.
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    Timber.d("onComplete AppReview");
                    // The timestamp is stored whatever the outcome of flowTask, so the interval
                    // check restarts after every launch attempt that completes.
                    Configuration.put(ConfigurationKey.APP_REVIEW_LAST_DISPLAYED, new Date().getTime());
                    if (callback != null) {
                        callback.onFinished();
                    }
                });
            });
        } else {
            Timber.d("not AppReview displayed.");
            if (callback != null) {
                callback.onFinished();
            }
        }
    }

    /**
     * AppReview表示してよいかどうかを判定する.
     *
     * CoaDBのプライベート情報にあるレビュー設定（曜日リスト、開始時間、終了時間、表示間隔秒）で判定する.
     * 設定がない値はアプリ実装値を使う.
     *
     * @return AppReview表示可能な場合 true、不可能な場合 false
     */
    public static boolean isAppReviewDisplay() {
        Timber.d("start");

        // オフラインの場合、何もしない
        if (!Reachability.isNetworkingAvailable()) {
            Timber.d("offline");
            return false;
        }

        // CoaDB プライベート情報の取得
        String accountId = SessionManager.getInstance().getAccountId(AccountType.MAIN);
        // Settings come from the main account's private values, read from memory or file. An empty
        // or missing list means the review is not shown.
        CoaDbP4acc cdb = new CoaDbP4acc(CoaDbP4acc.ValueType.PRIVATE, accountId);
        List<CoaDbPrivateInfo> infoList = cdb.getValueFromMemoryOrFile();
        if (CollectionUtility.isEmpty(infoList)) {
            Timber.d("not private info.");
            return false;
        }

        // ret is reassigned by every check, and the loop breaks on the first false, so true is
        // returned only when every entry passes all three checks.
        boolean ret = true;
        Date now = new Date();
        for (CoaDbPrivateInfo data: infoList) {
            final CoaDbPrivateInfo.BaseReviewInfo reviewInfo;
            // Magazine-type apps read the magazine settings and all others read the book settings.
            // A missing setting on any entry rejects at once.
            if (ServiceManager.getInstance().isAppTypeMagazine()) {
                reviewInfo = data.getMagazineReviewInfo();
            } else {
                reviewInfo = data.getBookReviewInfo();
            }
            if (reviewInfo == null) {
                Timber.d("not review info.");
                return false;
            }


            // 曜日のバリデートチェック
            ret = validateReviewDow(reviewInfo.getDowList());
            if (!ret) {
                break;
            }

            // 時間のバリデートチェック
            ret = validateReviewTime(now, reviewInfo.getStartTime(), reviewInfo.getStopTime());
            if (!ret) {
                break;
            }

            // 間隔のバリデートチェック
            ret = validateReviewDate(now, reviewInfo.getDuration());
            if (!ret) {
                break;
            }
        }

        return ret;
    }

    /**
     * 曜日のバリデートチェックを行う.
     *
     * @param dowList 曜日リスト
     * @return AppReview表示可能な場合 true、不可能な場合 false
     */
    private static boolean validateReviewDow(List<DateUtility.Iso8601DayOfWeek> dowList) {

        // A null or empty list falls back to Saturday and Sunday. A fresh list is assigned to the
        // parameter, so the caller's list is never modified.
        if (CollectionUtility.isEmpty(dowList)) {
            dowList = new ArrayList<>();
            dowList.add(DateUtility.Iso8601DayOfWeek.SATURDAY);
            dowList.add(DateUtility.Iso8601DayOfWeek.SUNDAY);
        }

        DateUtility.Iso8601DayOfWeek nowDow = DateUtility.getNowDayOfWeek();
        // If the current weekday cannot be determined, the check fails rather than guessing.
        if (nowDow == null) {
            Timber.w("failed to get now day of week.");
            return false;
        }

        // 曜日が一致しているか判定
        boolean dowMatch = false;
        for (DateUtility.Iso8601DayOfWeek dow: dowList) {
            if (dow == nowDow) {
                Timber.d("match dow[%s]", dow);
                dowMatch = true;
                break;
            }
        }
        if (dowMatch) {
            return true;
        }

        Timber.d("not match dow.");
        return false;
    }

    /**
     * 時間のバリデートチェックを行う.
     *
     * @param now 現在日時
     * @param startTime 開始時間
     * @param stopTime 停止時間
     * @return AppReview表示可能な場合 true、不可能な場合 false
     */
    private static boolean validateReviewTime(Date now, String startTime, String stopTime) {
        // The day string is prefixed to each "HH:mm:ss" time so that the combined text matches
        // FORMAT_SECOND, giving today's start and stop instants.
        String nowYmd = DateUtility.toYYYYMMDDString(now);
        if (StringUtility.isNullOrEmpty(startTime)) {
            startTime = REVIEW_DEFAULT_START_TIME;
        }
        if (StringUtility.isNullOrEmpty(stopTime)) {
            stopTime = REVIEW_DEFAULT_STOP_TIME;
        }

        Date startDate = null;
        Date stopDate = null;

        try {
            // An unparsable configured time falls back to the default for that bound. If even the
            // default fails, the date stays null and the check rejects below.
            startDate = DateUtility.fromString(nowYmd + startTime, FORMAT_SECOND);
        } catch (ParseException e) {
            Timber.e(e, "startDate parse exception");
            try {
                startDate = DateUtility.fromString(nowYmd + REVIEW_DEFAULT_START_TIME, FORMAT_SECOND);
            } catch (ParseException e2) {
                Timber.e(e2, "default startDate parse exception");
            }
        }
        try {
            stopDate = DateUtility.fromString(nowYmd + stopTime, FORMAT_SECOND);
        } catch (ParseException e) {
            Timber.e(e, "stopDate parse exception");
            try {
                stopDate = DateUtility.fromString(nowYmd + REVIEW_DEFAULT_STOP_TIME, FORMAT_SECOND);
            } catch (ParseException e2) {
                Timber.e(e2, "default stopDate parse exception");
            }
        }
        if (startDate == null || stopDate == null) {
            Timber.w("start or stop is null.");
            return false;
        }

        // Both comparisons are strict, so now must lie strictly between start and stop; with the
        // defaults, exactly 07:00:00 is rejected. A stop earlier than the start can never pass.
        if (startDate.compareTo(now) >= 0) {
            // 開始時間が現在時刻以上の場合 NG
            Timber.d("invalid start [start:%s, now:%s]", startDate, now);
            return false;
        } else if (stopDate.compareTo(now) <= 0) {
            // 終了時間が現在時刻以下の場合 NG
            Timber.d("invalid stop [stop:%s, now:%s]", stopDate, now);
            return false;
        }

        Timber.d("start:%s <= now:%s <= stop:%s", startDate, now, stopDate);
        return true;
    }

    /**
     * 表示間隔のバリデートチェックを行う.
     *
     * @param now 現在日時
     * @param durationSeconds 表示間隔秒
     * @return AppReview表示可能な場合 true、不可能な場合 false
     */
    private static boolean validateReviewDate(Date now, String durationSeconds) {
        int duration;
        try {
            // A null or non-numeric value makes parseInt throw NumberFormatException, which
            // selects the 7-day default.
            duration = Integer.parseInt(durationSeconds);
        } catch (NumberFormatException e) {
            Timber.e(e, "duration parse exception");
            duration = REVIEW_DEFAULT_DURATION;
        }
        // The value is clamped to 0..REVIEW_MAX_DURATION. For example, "-5" becomes 0, so only a
        // stored time later than now can block. "99999999" becomes 31536000, one year.
        if (duration < 0) { // 0 未満なら、0
            Timber.d("0 or less. [%d -> %d]", duration, 0);
            duration = 0;
        } else if (duration > REVIEW_MAX_DURATION) { // 最大間隔を超えるなら最大間隔
            Timber.d("Max value or more. [%d -> %d]", duration, REVIEW_MAX_DURATION);
            duration = REVIEW_MAX_DURATION;
        }

        // A null value means no display has ever been recorded, so the interval is treated as
        // satisfied.
        Long lastDisplayed = (Long) Configuration.get(ConfigurationKey.APP_REVIEW_LAST_DISPLAYED, null);
        if (lastDisplayed == null) {
            Timber.d("last displayed is null.");
            return true;
        }

        Date lastDisplayedDate = new Date(lastDisplayed);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.US);
        calendar.setTime(lastDisplayedDate);
        // The next allowed instant is the last display plus duration seconds. For example, a
        // display at time T with 604800 allows again from T plus 7 days, and now equal to that
        // instant passes because only before rejects.
        calendar.add(Calendar.SECOND, duration);
        if (now.before(calendar.getTime())) {
            // 前回表示から表示間隔秒が経過していない場合 NG
            Timber.d("before duration displayed [last+duration:%s, now:%s]", calendar.getTime(), now);
            return false;
        }

        Timber.d("now:%s > last+duration:%s", now, calendar.getTime());
        return true;
    }
}
