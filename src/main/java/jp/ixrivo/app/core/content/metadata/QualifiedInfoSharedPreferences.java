/*
 * Persists per-service, per-plan qualified data in its own SharedPreferences file: JSON lists, a
 * series-to-tagset map, a new-pickup limit, and the Last-Modified info of the downloaded file.
 * forPlan hands out one cached instance per service code and plan, and each instance derives its
 * preferences file name once in the constructor. All instances share the static LOCK, so writes
 * and most reads are serialized across every plan and service. The parsed Last-Modified date is
 * cached per instance and reset by the remove and delete methods.
 */
package jp.ixrivo.app.core.content.metadata;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.LoganSquare;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * QualifiedInfo用のPreference.
 */
class QualifiedInfoSharedPreferences {
    /**
     * Static rather than per instance, so even two instances that point at the same preferences
     * file never interleave their writes.
     */
    private static final Object LOCK = new Object();
    private static final String KEY_LAST_QUALIFIED_DATE = "lastQualifiedInfoDate";
    /**
     * Map key is the service code, an underscore, then plan.toString(); unlike the preferences
     * name it has no prefix and no DM441 remapping.
     */
    private static final String MAP_KEY_FORMAT = "%s_%s";
    /**
     * サービス・Plan毎のsharedPrefsName
     */
    private static final String SHARED_PREFS_NAME_FORMAT =
            ConfigurationName.QUALIFIED_INFO + "_%s_%s";
    /**
     * Used only for Plan.PLAN_MAIN, whose file name carries the service code alone with no plan
     * suffix.
     */
    private static final String SHARED_PREFS_MAIN_NAME_FORMAT =
            ConfigurationName.QUALIFIED_INFO + "_%s";
    /**
     * インスタンスのキャッシュ
     */
    private static Map<String, QualifiedInfoSharedPreferences> sPlanInstanceMap = new HashMap<>();

    /**
     * Already normalized by forPlan (PLAN_MAIN for MAIN, NO_PLAN for null), and used only in log
     * output here.
     */
    private final Plan mPlan;
    /**
     * Fixed at construction; every read, write and removal of this instance goes to this one file.
     */
    private final String mSharedPrefsName;
    /**
     * Lazily parsed copy of the stored If-Modified-Since value; null means not yet loaded, absent,
     * or unparsable.
     */
    private Date mLastModifiedDate = null;

    /**
     * Converts serviceSelect with the same helper forPlan uses, so the file name and the cache key
     * come from the same code.
     */
    private QualifiedInfoSharedPreferences(Plan plan, ServiceSelect serviceSelect) {
        mPlan = plan;
        mSharedPrefsName = getPreferenceName(plan,
                QualifiedController.convertServiceSelectToSidOrSCode(serviceSelect));
    }

    /**
     * QualifiedInfo用のPreferenceを返すファクトリーメソッド.
     * PreferenceはPlan毎に異なるため内部で管理する。
     * Mapに無ければPreferenceをインスタンス化して返す。
     * @param plan plan
     * @param serviceSelect サービス
     * @return QualifiedInfo用のPreference
     */
    static synchronized QualifiedInfoSharedPreferences forPlan(Plan plan, ServiceSelect serviceSelect) {
        // The MAIN check comes first, so for MAIN the plan argument is ignored even when it is
        // null.
        Plan targetPlan;
        if (serviceSelect == ServiceSelect.MAIN) {
            // MAINはPlanという概念では無いので、PLAN_MAINとしてPreferencesを取得する
            targetPlan = Plan.PLAN_MAIN;
        } else {
            // サービス毎に取得する
            if(plan == null) {
                Timber.w("forPlan: plan is null!");
                targetPlan = Plan.NO_PLAN;
            } else {
                targetPlan = plan;
            }
        }
        // 既に同じPlanとかレーベルが存在した場合にはキャッシュを使用する。
        // キーは区別されるようになっているので被る事が無いようになっている。
        QualifiedInfoSharedPreferences instance = sPlanInstanceMap.get(getMapKeyName(targetPlan,
                QualifiedController.convertServiceSelectToSidOrSCode(serviceSelect)));
        // The lookup and the insert run under the class monitor of this static synchronized
        // method, so concurrent callers get the same instance for one key.
        if (null == instance) {
            instance = new QualifiedInfoSharedPreferences(targetPlan, serviceSelect);
            sPlanInstanceMap.put(getMapKeyName(targetPlan,
                    QualifiedController.convertServiceSelectToSidOrSCode(serviceSelect)), instance);
        }
        return instance;
    }

    /**
     * QualifiedInfoのLastModifiedInfoを読み込む。
     * @param reqUrl JSONファイルDLのRequestURL
     * @return LastModifiedInfo 保存されたLastModifiedInfo
     */
    JsonLastModifiedInfo loadLastModifiedInfo(String reqUrl) {
        // reqUrl is only logged; the stored value does not depend on it.
        synchronized (LOCK) {
            JsonLastModifiedInfo lastModifiedInfo =
                    ConfigurationUtility.getLastModifiedInfo(mSharedPrefsName, KEY_LAST_QUALIFIED_DATE);
            Timber.d("[%s] loadLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s",
                    mPlan, reqUrl, lastModifiedInfo);
            return lastModifiedInfo;
        }
    }

    /**
     * LastModifiedInfoの保存された日付のみをDateとして返す。
     * ない場合はnull
     * @return Last-Modified
     */
    Date getLastModifiedInfoDate() {
        synchronized (LOCK) {
            // The date is parsed only while the cache is empty; if parsing yields null, the next
            // call loads and parses again.
            if (null == mLastModifiedDate) {
                // LOCK is already held here; Java monitors are reentrant, so the nested
                // synchronized block in loadLastModifiedInfo does not block.
                JsonLastModifiedInfo lastModifiedInfo = loadLastModifiedInfo("");
                if (null != lastModifiedInfo) {
                    mLastModifiedDate = DateUtility.parseHttpDate(lastModifiedInfo.getIfModifiedSince());
                }
            }
            return mLastModifiedDate;
        }
    }

    /**
     * QualifiedInfoのLastModifiedInfoを保存する。
     *
     * @param reqUrl Json ファイルダウンロードRequest Path
     * @param lastModifiedInfo 保存するLastModifiedInfo
     */
    void saveLastModifiedInfo(String reqUrl, JsonLastModifiedInfo lastModifiedInfo) {
        synchronized (LOCK) {
            Timber.d("[%s] saveLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s",
                    mPlan, reqUrl, lastModifiedInfo);
            // The value is persisted before the cache is touched; the cache then holds the date
            // that was just written.
            ConfigurationUtility.putLastModifiedInfo(mSharedPrefsName, KEY_LAST_QUALIFIED_DATE, lastModifiedInfo);

            // 保存したLastModiifed-Dateを持っておく
            if(null != lastModifiedInfo) {
                mLastModifiedDate = DateUtility.parseHttpDate(lastModifiedInfo.getIfModifiedSince());
            }
        }
    }

    /**
     * このファイルの後に更新があったかを判定する。
     * @param lastModifiedInfoDate 比較する日付
     * @return true 後に更新があった
     */
    boolean isUpdatedLastModified(Date lastModifiedInfoDate) {
        synchronized (LOCK) {
            Date newLastModifiedInfoDate = getLastModifiedInfoDate();
            timber.log.Timber.d("newLastModifiedInfoDate=" + newLastModifiedInfoDate
                    + ", lastModifiedInfoDate=" + lastModifiedInfoDate);

            // Outcome by case: with no stored date the result is false; with a stored date and a
            // null argument it is true; with both present it is true only if the stored date is
            // strictly later, so equal dates give false.
            boolean hasNewLastModifiedInfoDate = newLastModifiedInfoDate != null;
            if(hasNewLastModifiedInfoDate && lastModifiedInfoDate != null) {
                // 両方nullでなければ日付を比較
                boolean isAfter = newLastModifiedInfoDate.after(lastModifiedInfoDate);
                timber.log.Timber.d("isAfter=" + isAfter);
                return isAfter;
            }

            timber.log.Timber.d("hasNewLastModifiedInfoDate=" + hasNewLastModifiedInfoDate);
            return hasNewLastModifiedInfoDate;
        }
    }

    /**
     * QualifiedInfo の Json文字列を保存する.
     * @param key Configuration Key
     * @param serializedJson Json String
     */
    private void saveJsonData(ConfigurationKey key, String serializedJson) {
        // Callers in this class already hold LOCK; the nested block just re-enters it.
        synchronized (LOCK) {
            Timber.d("[%s] saveJsonData(): Save json-data(%s, size=%d)", mPlan,
                    key.getKey(), serializedJson.length());
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(key.getKey(), serializedJson);
            // commit writes synchronously, so the value is on disk before the lock is released.
            editor.commit();
        }
    }

    /**
     * Json array の シリアライズ処理.
     * @param key Configuration Key
     * @param list Save data as List
     * @param deleteOnError trueの場合、シリアライズ失敗時に空文字を保存しない
     */
    void saveJsonData(ConfigurationKey key, List<?> list, boolean deleteOnError) {
        synchronized (LOCK) {
            // Starts empty so that, if serialize throws, the catch block writes this empty string.
            String serializedJson = "";
            try {
                serializedJson = LoganSquare.serialize(list);
                saveJsonData(key, serializedJson);
            } catch (Exception e) {
                Timber.w(e, "serializeJson(): Failed to serialize json.");
                // With deleteOnError true, a failed serialization writes nothing and the
                // previously stored value stays in place; with false, the key is overwritten with
                // "", which hasQualifiedInfo still counts as present while the loaders return an
                // empty list for it.
                if (!deleteOnError) {
                    // 上書き設定の場合は emptyのを保存
                    saveJsonData(key, serializedJson);
                }
            }
        }
    }

    /**
     * カバー表示に必要なseriesとリンクしているtagsetを保存する
     * @param key Configuration Key
     * @param seriesLinkTagsets key : series-id, value : tagsets
     */
    void saveSeriesLinkedIdsForCoverData(ConfigurationKey key, Map<String, HashSet<String>> seriesLinkTagsets) {
        synchronized (LOCK) {
            // getJsonData reads each value back with getJSONArray, so each tagset value has to end
            // up as a JSON array of strings here.
            JSONObject jsonObj = new JSONObject(seriesLinkTagsets);
            // serialize JSONObject to String
            saveJsonData(key, jsonObj.toString());

            Timber.d("%s", jsonObj.toString());
        }
    }

    /**
     * カバー表示に必要なseriesとリンクしているtagsetを取得する
     * @param key Configuration Key
     * @return map (key : series-id, value : tagsets)
     */
    ConcurrentHashMap<String, HashSet<String>> getJsonData(ConfigurationKey key) {
        // Whatever goes wrong (a missing key, empty text, broken JSON), this empty map is returned
        // instead of null.
        ConcurrentHashMap<String, HashSet<String>> map = new ConcurrentHashMap<>();

        try {
            String json = "";
            JSONObject jsonObject;

            // Only the preferences read is locked; the parsing below runs without LOCK.
            synchronized (LOCK) {
                json = getPreferences().getString(key.getKey(), "");
            }

            if (TextUtils.isEmpty(json)) {
                Timber.w("configuration empty.");
                return map;
            }

            jsonObject = new JSONObject(json);

            String keyStr = "";
            String value = "";
            JSONArray jsonArray;
            HashSet<String> list;
            // Errors are isolated per entry: for {"s1":["a","b"],"s2":5}, s1 maps to {a,b} while
            // s2 fails getJSONArray, is logged, and is left out.
            for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
                keyStr = iter.next();
                list = new HashSet<>();
                try {
                    jsonArray = jsonObject.getJSONArray(keyStr);

                    for (int i=0; i<jsonArray.length(); i++) {
                        // An element that cannot be read is skipped; the rest of that series'
                        // tagset is still added.
                        try {

                            value = jsonArray.getString(i);
                            list.add(value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    map.put(keyStr, list);

                } catch (JSONException e) {
                    Timber.e(e, "get key error.");
                }
            }

        } catch (JSONException e) {
            Timber.e(e, "configuration load error.");
        }
        return map;
    }

    /**
     * QualifiedInfo の Json文字列を読み込む.
     * @param key Configuration Key
     * @param cls 読み込み先のJsonQualifiedInfo
     * @return 読み込まれたJsonQualifiedInfo
     */
    private <T> List<T> loadJsonDataList(ConfigurationKey key, Class<T> cls) {
        Timber.d("[%s] loadJsonDataList(): Load json-data(%s)", mPlan, key.getKey());
        // Stays the empty list when the key is missing or empty, or when parsing throws
        // IOException.
        List<T> list = new ArrayList<>();
        try {
            String json = "";
            synchronized (LOCK) {
                json = getPreferences().getString(key.getKey(), "");
            }
            if (json.isEmpty()) {
                Timber.d("[%s] loadJsonDataList(): NO DATA", mPlan);
                return list;
            }
            list = JsonUtility.parseJsonList(json, cls);
        } catch (IOException e) {
            Timber.e(e, "[%s] loadJsonDataList(): Failed to parse Json. (%s)", mPlan, key.getKey());
        }
        return list;
    }

    /**
     * This method and the five loaders below each pair one ConfigurationKey with the element class
     * its stored JSON list is parsed into.
     */
    List<JsonQualifiedInfo> loadTagsData() {
        return loadJsonDataList(ConfigurationKey.QUALIFIED_TAGS,
                JsonQualifiedInfo.class);
    }

    List<JsonContentQualifiedInfo> loadContentsData() {
        return loadJsonDataList(ConfigurationKey.QUALIFIED_CONTENTS,
                JsonContentQualifiedInfo.class);
    }

    List<JsonQualifiedInfoIds> loadTrendData() {
        return loadJsonDataList(ConfigurationKey.QUALIFIED_TREND,
                JsonQualifiedInfoIds.class);
    }

    List<JsonQualifiedInfoIds> loadNewPickupData() {
        return loadJsonDataList(ConfigurationKey.QUALIFIED_NEW_PICKUP,
                JsonQualifiedInfoIds.class);
    }

    List<JsonQualifiedInfoMagazineGenre> loadMagazineGenreData() {
        return loadJsonDataList(ConfigurationKey.QUALIFIED_MAGAZINE_GENRE,
                JsonQualifiedInfoMagazineGenre.class);
    }

    List<JsonQualifiedInfoPersonalizeSetting> loadPersonalizeSettingData() {
        return loadJsonDataList(ConfigurationKey.QUALIFIED_PERSONALIZE_SETTING,
                JsonQualifiedInfoPersonalizeSetting.class);
    }

    List<JsonNewPickupResult> loadNewPickupResultData() {
        return loadJsonDataList(ConfigurationKey.QUALIFIED_NEW_PICKUP_RESULT,
                JsonNewPickupResult.class);
    }

    /**
     * 新刊ピックアップの結果の上限数の取得
     *
     * @return 上限数
     */
    Integer loadNewPickupResultLimit() {
        // Result by case: a stored "20" gives 20; a missing or empty value gives null; a
        // non-numeric value such as "abc" makes parseInt throw, which the catch turns into null.
        try {
            String limit = "";
            synchronized (LOCK) {
                limit = getPreferences().getString(ConfigurationKey.QUALIFIED_NEW_PICKUP_RESULT_LIMIT.getKey(), "");
            }
            return !TextUtils.isEmpty(limit) ? Integer.parseInt(limit) : null;
        } catch (Exception e) {
            Timber.d("load error [%s]", e.getMessage());
            return null;
        }
    }

    /**
     * 新刊ピックアップ結果 の Json文字列を保存する.
     *
     * @param list 新刊ピックアップ結果
     * @param limit 上限数
     */
    void saveNewPickUpResult(List<JsonNewPickupResult> list, int limit) {
        // Holding LOCK across both writes keeps any other LOCK holder from running between the
        // list write and the limit write.
        synchronized (LOCK) {
            // deleteOnError is false, so a serialization failure stores an empty list string
            // rather than keeping the old results.
            saveJsonData(ConfigurationKey.QUALIFIED_NEW_PICKUP_RESULT, list, false);
            // The limit is stored as a string because loadNewPickupResultLimit reads it with
            // getString and parses it.
            saveJsonData(ConfigurationKey.QUALIFIED_NEW_PICKUP_RESULT_LIMIT, String.valueOf(limit));
        }
    }

    /**
     * QualifiedInfoのLastModifiedInfoを削除する.
     */
    void removeLastModifiedInfo() {
        Timber.d("[%s] removeLastModifiedInfo()", mPlan);
        synchronized (LOCK) {
            ConfigurationUtility.remove(mSharedPrefsName, KEY_LAST_QUALIFIED_DATE);
            // Clearing the cache makes the next getLastModifiedInfoDate reload from the
            // preferences.
            mLastModifiedDate = null;
        }
    }

    void removeNewPickupResult() {
        Timber.d("[%s] removeLastModifiedInfo()", mPlan);
        synchronized (LOCK) {
            // Removes only the pickup result and its limit; the Last-Modified cache is left as it
            // is.
            ConfigurationUtility.remove(mSharedPrefsName, ConfigurationKey.QUALIFIED_NEW_PICKUP_RESULT.getKey());
            ConfigurationUtility.remove(mSharedPrefsName, ConfigurationKey.QUALIFIED_NEW_PICKUP_RESULT_LIMIT.getKey());
        }
    }

    void removeAll() {
        Timber.d("[%s] removeAll()", mPlan);
        synchronized (LOCK) {
            // Clears the whole file of this instance through ConfigurationUtility, then drops the
            // cached date to match.
            ConfigurationUtility.removeAll(mSharedPrefsName);
            mLastModifiedDate = null;
        }
    }

    /**
     * Checks six list keys without taking LOCK; the Last-Modified entry, the pickup results and
     * the limit are not required. Any stored string, including "", counts as present.
     */
    boolean hasQualifiedInfo() {
        SharedPreferences sp = getPreferences();
        // いずれかのデータがnullの場合にはfalseを返す。
        if(null == sp.getString(ConfigurationKey.QUALIFIED_TAGS.getKey(), null)) {
            Timber.d("hasQualifiedInfo TAGS is null(%s)", false);
            return false;
        }
        if(null == sp.getString(ConfigurationKey.QUALIFIED_CONTENTS.getKey(), null)) {
            Timber.d("hasQualifiedInfo CONTENTS is null(%s)", false);
            return false;
        }
        if(null == sp.getString(ConfigurationKey.QUALIFIED_TREND.getKey(), null)) {
            Timber.d("hasQualifiedInfo TREND is null(%s)", false);
            return false;
        }
        if(null == sp.getString(ConfigurationKey.QUALIFIED_NEW_PICKUP.getKey(), null)) {
            Timber.d("hasQualifiedInfo NEW_PICKUP is null(%s)", false);
            return false;
        }
        if(null == sp.getString(ConfigurationKey.QUALIFIED_MAGAZINE_GENRE.getKey(), null)) {
            Timber.d("hasQualifiedInfo MAGAZINE_GENRE is null(%s)", false);
            return false;
        }
        if(null == sp.getString(ConfigurationKey.QUALIFIED_PERSONALIZE_SETTING.getKey(), null)) {
            Timber.d("hasQualifiedInfo PERSONALIZE_SETTING is null(%s)", false);
            return false;
        }
        return true;
    }

    void deleteQualifiedInfo(){
        SharedPreferences sp = getPreferences();
        synchronized (LOCK) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, unlike the commit used in saveJsonData.
            sp.edit().clear().apply();
            mLastModifiedDate = null;
        }
    }

    /**
     * Clears any named file directly, without LOCK and without resetting the cached date of an
     * instance bound to that file.
     */
    public static void deletePreference (String sharedPrefsName){
        SharedPreferences sp = ConfigurationUtility.getPreferences(sharedPrefsName);
        sp.edit().clear().apply();
    }

    /**
     * Looks the preferences up by name on every call instead of keeping a reference.
     */
    private SharedPreferences getPreferences() {
        return ConfigurationUtility.getPreferences(mSharedPrefsName);
    }

    /**
     * Preference名を取得
     *
     * @param plan get plan
     * @param sidOrScode get serviceSelect
     * @return Preference名
     */
    private static String getPreferenceName(Plan plan, String sidOrScode) {
        String name;
        // Plan.PLAN_MAIN is only passed in by forPlan for MAIN, so MAIN files are keyed by service
        // code alone.
        if(plan == Plan.PLAN_MAIN) {
            // MAINはSCODEのみ識別できるようにする
            name = String.format(SHARED_PREFS_MAIN_NAME_FORMAT, sidOrScode);
        } else {
            // Plans are compared through toString; for sid DM441 with PLAN_MALE the name becomes
            // QUALIFIED_INFO + "_DM111_" + plan, so that instance shares the DM111 male file while
            // keeping its own cache entry and its own cached date.
            if(TextUtils.equals("DM441", sidOrScode) && TextUtils.equals(Plan.PLAN_MALE.toString(), plan.toString())){
                // DM441のPLAN_MALEはDM111のPreferenceを使う
                name = String.format(SHARED_PREFS_NAME_FORMAT, "DM111", plan.toString());
            } else {
                name = String.format(SHARED_PREFS_NAME_FORMAT, sidOrScode, plan.toString());
            }
        }

        Timber.d("getPreferenceName(): name=%s", name);
        return name;
    }

    /**
     * Mapキー作成用(SCodeはPlanの前にする)
     * @param plan plan
     * @param sidOrScode SCode
     * @return Map用のキー
     */
    private static String getMapKeyName(Plan plan, String sidOrScode) {
        // Keeps the service code first, so one code and one plan always give the same key no
        // matter which preferences name they map to.
        String name = String.format(MAP_KEY_FORMAT, sidOrScode, plan.toString());
        Timber.d("getKeyName(): name=%s", name);
        return name;
    }
}
