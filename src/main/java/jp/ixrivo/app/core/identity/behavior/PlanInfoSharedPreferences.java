/*
 * Static access to the plan-info preferences: the serialized plan list under the FUNCTION_INFO key
 * and the download validators under lastPlanInfoDate. Two separate locks serialize access to the
 * validators and to the JSON string within this class. PlanInfoController loads the validators
 * before a request, and after a successful download it saves the list first and the validators
 * second.
 */
package jp.ixrivo.app.core.identity.behavior;

import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;

import java.util.ArrayList;
import java.util.List;

import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.configuration.ConfigurationName;
import jp.ixrivo.app.core.identity.configuration.ConfigurationUtility;
import jp.ixrivo.app.core.identity.configuration.JsonLastModifiedInfo;

import timber.log.Timber;

class PlanInfoSharedPreferences {

    private static final String KEY_LAST_PLAN_INFO_DATE = "lastPlanInfoDate";

    private static final Object LAST_UPDATE_LOCK = new Object();

    private static final Object JSON_DATA_LOCK = new Object();

    /**
     * reqUrl is only logged; validators are stored under one fixed key, so every request URL
     * shares a single entry.
     */
    static JsonLastModifiedInfo loadLastModifiedInfo(String reqUrl) {
        synchronized (LAST_UPDATE_LOCK) {
            JsonLastModifiedInfo lastModifiedInfo = ConfigurationUtility.getLastModifiedInfo(
                    ConfigurationName.FUNCTION_INFO, KEY_LAST_PLAN_INFO_DATE);

            Timber.d("loadLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s",
                    reqUrl, lastModifiedInfo);

            return lastModifiedInfo;
        }
    }

    static void saveLastModifiedInfo(String reqUrl, JsonLastModifiedInfo lastModifiedInfo) {
        synchronized (LAST_UPDATE_LOCK) {
            Timber.d("saveLastModifiedInfo(): reqUrl=%s, lastModifiedInfo=%s",
                    reqUrl, lastModifiedInfo);

            ConfigurationUtility.putLastModifiedInfo(ConfigurationName.FUNCTION_INFO,
                    KEY_LAST_PLAN_INFO_DATE, lastModifiedInfo);
        }
    }

    static void saveJsonData(ConfigurationKey key, String value) {
        synchronized (JSON_DATA_LOCK) {
            // value must be non-null because its length is logged; an empty string is how the
            // controller clears stored plans.
            Timber.d("saveJsonData(): Save json-data(%s, size=%d)", key.getKey(), value.length());
            SharedPreferences.Editor editor = getPreferences().edit();
            editor.putString(key.getKey(), value);
            // commit writes synchronously, so the data is persisted before the controller goes on
            // to save the validators.
            editor.commit();
        }
    }

    /**
     * Never throws. It returns an empty list when the stored string is missing or empty, and also
     * when parsing throws, since the list is reassigned only on a successful parse.
     */
    static List<JsonPlan> loadFunctionJsonData() {
        synchronized (JSON_DATA_LOCK) {
            List<JsonPlan> functions = new ArrayList<>();
            try {
                String value = getPreferences().getString(ConfigurationKey.FUNCTION_INFO.getKey(), "");
                if (value.isEmpty()) {
                    Timber.d("loadFunctionJsonData(): NO DATA");
                    return functions;
                }
                functions = LoganSquare.parseList(value, JsonPlan.class);

            } catch (Exception e) {
                Timber.e(e, "loadFunctionJsonData(): EXCEPTION");
            }

            return functions;
        }
    }


    static void removeLastModifiedInfo() {
        Timber.d("removeLastModifiedInfo()");
        synchronized (LAST_UPDATE_LOCK) {
            ConfigurationUtility.remove(ConfigurationName.FUNCTION_INFO, KEY_LAST_PLAN_INFO_DATE);
        }
    }

    /**
     * Runs without either lock.
     */
    static void removeAll() {
        Timber.d("removeAll()");
        ConfigurationUtility.removeAll(ConfigurationName.FUNCTION_INFO);
    }

    private static SharedPreferences getPreferences() {
        return ConfigurationUtility.getPreferences(ConfigurationName.FUNCTION_INFO);
    }

    /**
     * Checks for null rather than empty, so after a 404 response clears the data to an empty
     * string this still returns true.
     */
    static boolean isExistPlanInfo() {
        if (null == ConfigurationUtility.getPreferences(ConfigurationName.FUNCTION_INFO)
                .getString(ConfigurationKey.FUNCTION_INFO.getKey(), null)) {
            Timber.d("isExistFunction PLANS is null(%s)", false);
            return false;
        }
        Timber.d("isExistFunction PLANS is not null(%s)", true);
        return true;
    }

}
