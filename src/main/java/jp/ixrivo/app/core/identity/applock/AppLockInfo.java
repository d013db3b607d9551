/*
 * Keeps the persisted app-lock state: a bitmask of AppLockType values, a message per lock type,
 * the last lock-save time, and an access time set 5 or 10 minutes earlier than that save. The
 * constructor loads all four once. After that, each update method changes its field and writes it
 * back under the shared static LOCK: the bitmask and dates go to Configuration, and the messages
 * go to their own SharedPreferences file. isAvailableDate uses the two times to decide whether the
 * temporary-use window for account validation is still open.
 */
package jp.ixrivo.app.core.identity.applock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

class AppLockInfo {
    /**
     * 現在のアプリロック設定.
     */
    private int mAppLock;
    /**
     * Keys are the lock type as a decimal string, for example "4" for ACCOUNT_VALIDATE; values are
     * dialog texts, and the whole map is mirrored to the APP_LOCK_MESSAGES preferences file.
     */
    private Map<String, String> mAppLockMessages;
    /**
     * 最終ロック保存日時.
     * yyyy-MM-dd'T'HH:mm:ssZ(ISO8601)形式.
     */
    private String mLastSaveLockDate;
    /**
     * 最終ロック保存時に、意図的に現在日時-5(or10)分ずらした日時.
     */
    private String mLastAccessSaveLockDate;
    /**
     * 利用可能な日付の計算時間.
     */
    private static final int AVAILABLE_TIME_FOR_LOCK = 24;

    /**
     * Static, so every instance shares one monitor; it guards field writes together with their
     * persistence, but not the reads in the getters.
     */
    private static final Object LOCK = new Object();

    /**
     * アプリロック情報を初期化する.
     */
    AppLockInfo() {
        // Each load is independent of the others; a stored lock type that is not an Integer yields
        // 0.
        mAppLock = loadAppLock();
        mAppLockMessages = loadLockAppMessages();
        mLastSaveLockDate = loadLastSaveLockDate();
        mLastAccessSaveLockDate = loadAccessLastSaveLockDate();
        Timber.d("AppLockInfo(): mAppLock = %s, mAppLockMessage = %s, mLastSaveLockDate = %s, mLastAccessSaveLockDate = %s",
                mAppLock, mAppLockMessages, mLastSaveLockDate, mLastAccessSaveLockDate);
    }

    /**
     * 現在のアプリロック設定を取得する.
     *
     * @return 現在のアプリロック設定．ロックなしの場合は0
     */
    int getAppLock() {
        return mAppLock;
    }

    /**
     * ロック種別に応じたメッセージIDを取得する.
     *
     * @return ロック種別に応じたメッセージID．key=typeNum, value=値
     */
    Map<String, String> getAppLockMessages() {
        return mAppLockMessages;
    }

    /**
     * 最終ロック保存日時を取得する.
     *
     * @return 最終ロック保存日時．yyyy-MM-dd'T'HH:mm:ssZ(ISO8601)形式
     */
    String getLastSaveLockDate() {
        return mLastSaveLockDate;
    }

    /**
     * 最終ロック保存時に、意図的に現在日時-5(or10)分ずらした日時を取得する.
     *
     * @return 最終ロック保存時に、意図的に現在日時-5(or10)分ずらした日時.
     */
    String getLastAccessSaveLockDate() {
        return mLastAccessSaveLockDate;
    }

    /**
     * アプリロック設定を更新する.
     *
     * @param appLock 更新するアプリロック設定
     */
    void updateAppLock(int appLock) {
        // The field and Configuration are written under LOCK, but the notification runs after the
        // lock is released, so listeners are called without it held.
        synchronized (LOCK) {
            mAppLock = appLock;
            Configuration.put(ConfigurationKey.APP_LOCK_TYPE, mAppLock);
        }
        // アプリロック設定の状態をイベント通知する.
        AppLockEventHandler.notifyAppLocked(appLock);
    }

    /**
     * ロック種別に応じたメッセージIDを更新する.
     *
     * @param typeNum 更新するロック種別．アプリロック設定に使用するのと同じを渡す
     * @param message 更新するメッセージID
     */
    void updateAppLockMessages(String typeNum, String message) {
        synchronized (LOCK) {
            // A null message deletes the type's entry, which is how unlockApp clears it; the whole
            // map is then rewritten to preferences.
            if (message == null) {
                mAppLockMessages.remove(typeNum);
            } else {
                mAppLockMessages.put(typeNum, message);
            }
            updateLockAppMessages();
        }
    }

    /**
     * 最終ロック保存日時を更新する.
     *
     * @param dateStr 最終ロック保存日時．yyyy-MM-dd'T'HH:mm:ssZ(ISO8601)形式
     */
    void updateLastSaveLockDate(String dateStr) {
        synchronized (LOCK) {
            mLastSaveLockDate = dateStr;
            Configuration.put(ConfigurationKey.LAST_SAVE_LOCK_DATE, dateStr);
        }
    }

    /**
     * 最終ロック保存時に、意図的に現在日時-5(or10)分ずらした日時を更新する.
     *
     * @param dateStr 最終ロック保存時に、意図的に現在日時-5(or10)分ずらした日時.
     */
    void updateLastAccessSaveLockDate(String dateStr) {
        synchronized (LOCK) {
            mLastAccessSaveLockDate = dateStr;
            Configuration.put(ConfigurationKey.LAST_ACCESS_SAVE_LOCK_DATE, dateStr);
        }
    }

    /**
     * 最終ロック保存日時を保存する.
     *
     * @param cal Calendar
     */
    void saveLastSaveLockDate(Calendar cal) {
        // The access time is written before the lock date, and both come from the same Calendar,
        // so they differ by exactly the 5 or 10 minute offset.
        saveLastAccessSaveLockDate(cal);
        updateLastSaveLockDate(convertCalendarToString(cal));
    }

    /**
     * 意図的に現在日時-5(or10)分ずらした日時を保存する.
     *
     * @param cal Calendar
     */
    void saveLastAccessSaveLockDate(Calendar cal) {
        // The offset is 600000 ms (10 minutes) when the SUB account is a business login, otherwise
        // 300000 ms (5 minutes); for a save at 12:00 the stored access time is 11:50 or 11:55.
        long accessTemporaryMillis = ServiceManager.getInstance().isBizLogin(AccountType.SUB) ? 600000 : 300000;
        long enableTimeMillis = accessTemporaryMillis * -1;
        // Cloned so that the caller's Calendar, which saveLastSaveLockDate reuses for the lock
        // date, is not shifted.
        Calendar rolledCal = (Calendar) cal.clone();
        rolledCal.add(Calendar.MILLISECOND, (int) enableTimeMillis);
        String rolledDateString = convertCalendarToString(rolledCal);
        updateLastAccessSaveLockDate(rolledDateString);
        Timber.d("saveLastAccessSaveLockDate(): lastAccessSaveLockDate = %s", rolledDateString);
    }

    /**
     * 24時間以内ならtrue、24時間更新なしならfalse.
     *
     * @return true:利用可能.
     */
    boolean isAvailableDate() {
        if (StringUtility.isNullOrEmpty(mLastSaveLockDate) || StringUtility.isNullOrEmpty(mLastAccessSaveLockDate)) {
            // 前回ロック日時か、意図的にずらしたロック日時がnullだったらロックもロック解除もしない
            return true;
        }
        // The cutoff is 24 hours before now. Both ends use the same pattern and default time zone,
        // so they can be compared as strings.
        Calendar calendarExpireDate = Calendar.getInstance();
        calendarExpireDate.add(Calendar.HOUR, -AVAILABLE_TIME_FOR_LOCK);
        String expireDate = convertCalendarToString(calendarExpireDate);
        String nowDate = convertCalendarToString(Calendar.getInstance());
        String lastSaveLockDate;
        String lastAccessSaveLockDate;
        try {
            // Stored strings are parsed and reformatted into the current default zone, so a value
            // saved under another offset still compares correctly character by character.
            lastSaveLockDate = getStringConvertedToIso8601(mLastSaveLockDate);
            lastAccessSaveLockDate = getStringConvertedToIso8601(mLastAccessSaveLockDate);
        } catch (ParseException e) {
            Timber.e(e, "isAvailableDate(): nowDate = %s, expireDate = %s, mLastSaveLockDate = %s, mLastAccessSaveLockDate = %s",
                    nowDate, expireDate, mLastSaveLockDate, mLastAccessSaveLockDate);
            // A stored time that cannot be parsed is treated as not available.
            return false;
        }
        Timber.d("isAvailableDate(): nowDate = %s, expireDate = %s, mLastSaveLockDate = %s, mLastAccessSaveLockDate = %s",
                nowDate, expireDate, lastSaveLockDate, lastAccessSaveLockDate);
        // Example: a lock saved 25 hours ago sorts before the cutoff, so the result is false; one
        // saved 23 hours ago passes on to the next check.
        if (expireDate.compareTo(lastSaveLockDate) >= 0) {
            // 最終保存ロック日時が24時間前を超えていたらロック. (ロック解除はナシ)
            return false;
        }
        // The access time is the save time minus 5 or 10 minutes. If the current time is at or
        // before it, the device clock reads earlier than that point, and this returns false too.
        if (nowDate.compareTo(lastAccessSaveLockDate) <= 0) {
            // 現在日時が意図的にずらした日時以前であればロック解除しない.
            return false;
        }
        return true;
    }

    /**
     * 現在のアプリロック設定を取得する.
     *
     * @return アプリロック設定
     */
    private int loadAppLock() {
        synchronized (LOCK) {
            Object value = Configuration.get(ConfigurationKey.APP_LOCK_TYPE);
            // Anything other than an Integer, including an absent value, gives 0, meaning no lock.
            if (value instanceof Integer) {
                return (Integer) value;
            }
            return 0;
        }
    }

    /**
     * ロック種別に応じたメッセージIDを格納したmapを取得する.
     *
     * @return ロック種別に応じたメッセージIDを格納したmap
     */
    private Map<String, String> loadLockAppMessages() {
        // Read without LOCK; entries whose key or value is not a String are dropped rather than
        // causing a failure.
        Map<String, String> appLockMessages = new HashMap<>();
        Context context = ContextUtility.getContext();
        SharedPreferences preferences = context.getSharedPreferences(ConfigurationName.APP_LOCK_MESSAGES.toString(), Context.MODE_PRIVATE);
        Map<String, ?> messages = preferences.getAll();
        Iterator<?> iterator = messages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (key instanceof String && value instanceof String) {
                appLockMessages.put((String) key, (String) value);
            }
        }
        return appLockMessages;
    }

    /**
     * 最終ロック保存日時を取得する.
     *
     * @return 最終ロック保存日時
     */
    private String loadLastSaveLockDate() {
        synchronized (LOCK) {
            return (String) Configuration.get(ConfigurationKey.LAST_SAVE_LOCK_DATE);
        }
    }

    /**
     * 意図的にずらした最終ロック保存日時を取得する.
     *
     * @return 意図的にずらした最終ロック保存日時
     */
    private String loadAccessLastSaveLockDate() {
        synchronized (LOCK) {
            return (String) Configuration.get(ConfigurationKey.LAST_ACCESS_SAVE_LOCK_DATE);
        }
    }

    /**
     * ロック種別に応じたメッセージIDを更新する.
     */
    private void updateLockAppMessages() {
        Context context = ContextUtility.getContext();
        SharedPreferences preferences = context.getSharedPreferences(ConfigurationName.APP_LOCK_MESSAGES.toString(), Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        // Stored entries are cleared and only current entries are put; the stored file is written
        // with apply, which does not block on the disk write.
        editor.clear();
        for (Map.Entry<String, String> entry : mAppLockMessages.entrySet()) {
            editor.putString(entry.getKey().toString(), entry.getValue().toString());
        }
        editor.apply();
    }

    /**
     * A new formatter per call means no SimpleDateFormat instance is shared between threads.
     */
    private String convertCalendarToString(Calendar calendarDate) {
        SimpleDateFormat simpleDateFormat = getSimpleDateFormat();
        return simpleDateFormat.format(calendarDate.getTime());
    }

    private String getStringConvertedToIso8601(String dateStr) throws ParseException {
        // Parsing uses the same pattern as formatting; a string in any other layout throws
        // ParseException, which isAvailableDate handles.
        Date date = DateUtility.fromString(dateStr, "yyyy-MM-dd'T'HH:mm:ssZ");
        SimpleDateFormat simpleDateFormat = getSimpleDateFormat();
        return simpleDateFormat.format(date);
    }

    private SimpleDateFormat getSimpleDateFormat() {
        // The Z field writes a numeric zone offset such as +0900, so each string carries the
        // default time zone's offset.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
    }
}
