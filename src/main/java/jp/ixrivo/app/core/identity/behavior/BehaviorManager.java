/*
 * Holds process-wide launch and plan state in static fields and builds strings from it. Launch
 * type, call type and call number each arrive through their own setters, and updateCallMode joins
 * them into a seven-character call mode; interrupt-mode strings are parsed into a call type and a
 * call number. Plan codes, current plans and per-account flags are cached in maps that are filled
 * lazily from Configuration and written back to it on each set. Function definitions come from a
 * bundled JSON asset overlaid with downloaded data, while service items are downloaded on a
 * TaskManager queue and reloaded from preferences. getAppInfo and getAppInfoV2 pack settings and
 * state into fixed-layout diagnostic strings.
 */
package jp.ixrivo.app.core.identity.behavior;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.favorite.FavoriteManager;
import jp.ixrivo.app.common.hide.HideManager;
import jp.ixrivo.app.common.interest.InterestManager;
import jp.ixrivo.app.common.owned.RichOwnedManagerV2;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.JsonUtility;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.common.util.storage.StorageUtility;
import jp.ixrivo.app.common.util.task.AsyncTaskRequest;
import jp.ixrivo.app.common.util.task.TaskManager;
import jp.ixrivo.app.core.content.content.ArticleId;
import jp.ixrivo.app.core.content.content.ContentId;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.metadata.MetadataWrapper;
import jp.ixrivo.app.core.identity.applock.AppLockManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.key.KeyManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceType;

import timber.log.Timber;

public class BehaviorManager {
    public static final int SERVICE_ID_LENGTH = 5;
    private static final int PLAN_CODE_LENGTH = 4;
    private static final String FUNCTION_DEF_JSON = "functionDEF.json";
    private static final String FORMAT_PLAN_INFO_KEY = "%s-%s";

    /**
     * FUNCTION_LOCK guards the plan-code and current-plan maps and the changed-plan and
     * temporary-plan fields. FUNCTION_INFO_LOCK guards sFunctionsInfoMap, and SERVICE_ITEMS_LOCK
     * guards sServiceItemsList, so loading function or service-item data does not block plan
     * lookups.
     */
    private static final Object FUNCTION_LOCK = new Object();
    private static final Object FUNCTION_INFO_LOCK = new Object();
    private static final Object SERVICE_ITEMS_LOCK = new Object();

    public static final String KEY_CLIPPING = "clipping";
    public static final String KEY_FAVORITE = "favorite";
    public static final String KEY_HIDE = "hide";
    public static final String KEY_BOOKMARK = "bookmark";
    public static final String KEY_INQUIRY = "inquiry";
    public static final String KEY_INTEREST = "interest";
    public static final String KEY_SEARCH = "search";
    public static final String KEY_BOOKSHELF = "bookshelf";
    public static final String KEY_SHARING = "sharing";

    /**
     * Six digits: one call-type digit followed by a five-digit call number. All zeros is the value
     * used whenever the input is missing or malformed.
     */
    public static final String INTERRUPT_MODE_DIRECT = "000000";
    private static final int INTERRUPT_MODE_LENGTH = 6;
    private static final int INTERRUPT_MODE_GROUP_CALL_TYPE = 1;
    private static final int INTERRUPT_MODE_GROUP_CALL_NO = 2;
    public static final String CALL_NO_DIRECT = "00000";
    /**
     * With INTERRUPT_MODE_LENGTH 6 this is (\d)(\d{5}), checked with matches() against the whole
     * string. Group 1 is the call-type digit and group 2 the call number; CALL_NO_PTN is exactly
     * five digits, the same width as group 2.
     */
    private static final Pattern INTERRUPT_MODE_PTN = Pattern.compile("(\\d)(\\d{" + (INTERRUPT_MODE_LENGTH - 1) + "})");
    private static final Pattern CALL_NO_PTN = Pattern.compile("\\d{" + (INTERRUPT_MODE_LENGTH - 1) + "}");
    /**
     * The launch type, call type and call number fields feed updateCallMode. sCallNo starts null,
     * so no call mode exists until setCallNo or setInterruptMode has run and a valid launch type
     * has been set.
     */
    private static String sInterruptMode = INTERRUPT_MODE_DIRECT;
    private static LaunchType sLaunchType = LaunchType.INVALID;
    private static CallType sCallType = CallType.DIRECT;
    private static String sCallNo;
    private static String sCallMode;
    private static String sListId = null;

    private static boolean sAddLaunchLogFlg = false;
    private static boolean sSetAddFirstLaunchLogFlg = false;
    private static boolean sPushNotificationLaunch = false;
    private static boolean sCustomUrlLaunch = false;
    private static boolean sPreviewLoginLaunch = false;
    private static boolean sDidLaunchApp = false;

    /**
     * Per-account caches of the PLAN_CODE and CURRENT_PLAN configuration values. An entry appears
     * only after a get or set has loaded it. The setters replace the whole map with a HashMap
     * rebuilt from Configuration.
     */
    private static Map<AccountType, String> sPlanCodeMap = new ConcurrentHashMap<>();
    private static Map<AccountType,Plan> sCurrentPlanMap = new ConcurrentHashMap<>();

    /**
     * Per-account copy of the IS_SAFE_MODE flags, merged from Configuration on every read.
     */
    private static Map<AccountType, Boolean> sSafeModeMap = new ConcurrentHashMap<>();

    /**
     * Function definitions keyed by getFunctionsKey, rebuilt by loadFunctionFile and read through
     * getFunction.
     */
    private static Map<String, JsonPlan> sFunctionsInfoMap = new HashMap<>();
    private static List<JsonServiceItems> sServiceItemsList = new ArrayList<>();

    /**
     * sIsFunctionDownloading is read and written only under the class monitor, through the
     * synchronized static methods or synchronized(BehaviorManager.class).
     */
    private static boolean sIsFunctionDownloading = false;
    private static boolean sIsServiceItemsDownloading = false;

    /**
     * Set to true after a successful function download and read by notifyMetaUpdateForChangePlan.
     */
    private static boolean sIsChangedPlan;
    /**
     * The plan that satisfied the last isExistsPlanCodeToMatchRegexArray check, or null when that
     * check found no plan.
     */
    private static Plan sTemporaryPlan;
    private static Plan sCurrentPlan;
    private static PlanCode sPlanCode;

    private static boolean sShowMemoryCapacityDialog;
    /**
     * Starts false and can only become true, through updateIsShowRichNotification; nothing in this
     * class resets it.
     */
    private static AtomicBoolean sIsShowRichNotification = new AtomicBoolean(false);

    public static String getCallMode() {
        // Recomputes lazily while the mode is null. If the inputs are still incomplete,
        // updateCallMode stores null again and null is returned.
        if (sCallMode == null) {
            updateCallMode();
        }
        return sCallMode;
    }

    public static void setCallMode(String callMode) {
        sCallMode = callMode;
        Timber.d("sCallMode is updated to %s", callMode);
    }

    public static String getInterruptMode() {
        return sInterruptMode;
    }

    /**
     * Example: "312345" matches, so the call type is whatever CallType.forIntString returns for
     * "3" and the call number is "12345". "12ab" fails the match, so the stored mode becomes
     * "000000", with call type DIRECT and number "00000". A null input is stored as null, while
     * the call type and number still fall back to DIRECT and "00000".
     */
    public static void setInterruptMode(String interruptMode) {
        String callNo = CALL_NO_DIRECT;
        CallType callType = CallType.DIRECT;
        if (interruptMode != null) {
            Matcher m = INTERRUPT_MODE_PTN.matcher(interruptMode);
            if (m.matches()) {
                callType = CallType.forIntString(m.group(INTERRUPT_MODE_GROUP_CALL_TYPE));
                callNo   = m.group(INTERRUPT_MODE_GROUP_CALL_NO);
            } else {
                Timber.w("invalid Interrupt-Mode format: %s", interruptMode);
                interruptMode = INTERRUPT_MODE_DIRECT;
            }
        } else {
            Timber.w("Interrupt-Mode is null");
        }

        // INVALIDの場合はDIRECTとして扱う
        if (callType == CallType.INVALID) {
            callType = CallType.DIRECT;
            callNo = CALL_NO_DIRECT;
        }
        // The raw string is kept even when its call type parsed as INVALID; only the derived call
        // type and number are reset.
        sInterruptMode = interruptMode;
        Timber.d("sInterruptMode is updated to %s", interruptMode);
        // setCallType and setCallNo each call updateCallMode, so the mode is rebuilt twice. Only
        // the second rebuild sees both new values.
        setCallType(callType);
        setCallNo(callNo);
    }

    public static LaunchType getLaunchType() {
        return sLaunchType;
    }

    public static void setLaunchType(LaunchType t) {
        // A null launch type is stored as INVALID, which makes updateCallMode clear the call mode.
        sLaunchType = (t == null ? LaunchType.INVALID : t);
        updateCallMode();
    }

    public static CallType getCallType() {
        return sCallType;
    }

    public static void setCallType(CallType callType) {
        // A null call type falls back to DIRECT instead of INVALID, so it still yields a call
        // mode.
        sCallType = (callType == null ? CallType.DIRECT : callType);
        Timber.d("sCallType is updated to %s", sCallType);
        updateCallMode();
    }

    public static String getCallNo() {
        return sCallNo;
    }

    public static void setCallNo(String callNo) {
        // Anything other than exactly five digits, null included, becomes "00000". After this call
        // sCallNo is therefore never null.
        if (callNo != null) {
            Matcher m = CALL_NO_PTN.matcher(callNo);
            if (!m.matches()) {
                Timber.w("invalid Call-NO format: %s", callNo);
                callNo = CALL_NO_DIRECT;
            }
        } else {
            Timber.w("Call-NO is null");
            callNo = CALL_NO_DIRECT;
        }
        sCallNo = callNo;
        Timber.d("sCallNo is updated to %s", callNo);
        updateCallMode();
    }

    public static String getListId() {
        Timber.d("getListId() sListId: %s", sListId);
        return sListId;
    }

    public static void setListId(String listId) {
        Timber.d("setListId() listId: %s", listId);
        // Null or empty clears the id.
        if (TextUtils.isEmpty(listId)) {
            sListId = null;
            return;
        }

        // Only ASCII letters, digits and underscores are allowed, and matches() checks the whole
        // string. "ab_1" is stored, while "ab-1" is ignored and leaves the previous id in place.
        Pattern p = Pattern.compile("^[0-9a-zA-Z_]+");
        Matcher m = p.matcher(listId);
        if (m.matches()) {
            sListId = listId;
        }
        Timber.d("setListId() sListId: %s", sListId);
    }

    private static void updateCallMode() {
        // If any input is missing, the call mode is cleared to null rather than left stale.
        if (sLaunchType == LaunchType.INVALID || sCallType == CallType.INVALID || sCallNo == null) {
            Timber.d("updateCallMode status error sLaunchType=%d, sCallType=%d, sCallNo=%s", sLaunchType.toInt(), sCallType.toInt(), sCallNo);
            setCallMode(null);
            return;
        }
        // Example: a launch type with toInt 1, a call type with toInt 2 and call number "00042"
        // give "1200042". When both toInt values are single digits the result is the seven
        // characters getAppInfo expects.
        String callMode =
                String.format(Locale.US, "%d%d%s",
                        sLaunchType.toInt(),
                        sCallType.toInt(),
                        sCallNo);
        setCallMode(callMode);
    }

    public static boolean isAddLaunchLogFlg() {
        return sAddLaunchLogFlg;
    }

    public static void setAddLaunchLogFlg(boolean addLaunchLogFlg) {
        sAddLaunchLogFlg = addLaunchLogFlg;
    }

    public static boolean isAddFirstLaunchLogFlg() {
        return sSetAddFirstLaunchLogFlg;
    }

    public static void setAddFirstLaunchLogFlg(boolean addFirstLaunchLogFlg) {
        sSetAddFirstLaunchLogFlg = addFirstLaunchLogFlg;
    }

    public static boolean isPushNotificationLaunch() {
        return sPushNotificationLaunch;
    }

    public static void setPushNotificationLaunch(boolean pushNotificationLaunch) {
        sPushNotificationLaunch = pushNotificationLaunch;
    }

    public static boolean isPreviewLoginLaunch() {
        return sPreviewLoginLaunch;
    }

    public static void setPreviewLoginLaunch(boolean previewLoginLaunch) {
        sPreviewLoginLaunch = previewLoginLaunch;
    }

    public static boolean isDidLaunchApp() {
        return sDidLaunchApp;
    }

    public static void setDidLaunchApp(boolean eachVersionFirstLaunch) {
        sDidLaunchApp = eachVersionFirstLaunch;
    }

    public static boolean isCustomUrlLaunch() {
        return sCustomUrlLaunch;
    }

    public static void setCustomUrlLaunch(boolean customUrlLaunch) {
        sCustomUrlLaunch = customUrlLaunch;
    }

    /**
     * Splits on '&', then splits each part on its first '=' only, so "a=1=2" gives a -> "1=2". A
     * part without '=' maps to null, and a later duplicate key overwrites an earlier one. Keys and
     * values are percent-decoded with Uri.decode.
     */
    public static Map<String, String> dictionaryFromQueryString(String queryString) {
        Timber.d("Start dictionaryFromQueryString:query=%s", queryString);
        Map<String, String> dict = new HashMap<>();
        if (queryString != null) {
            String[] parts = queryString.split("&");
            for (String part: parts) {
                String[] x = part.split("=", 2);
                String k = Uri.decode(x[0]);
                String v = (x.length < 2 ? null : Uri.decode(x[1]));
                dict.put(k, v);
            }
        }
        Timber.d("dict=%s", dict);
        return dict;
    }

    public static PlanCode getPlanCode(AccountType accountType) {
        synchronized (FUNCTION_LOCK) {
            // A cached entry, including the empty string cached when no code was found, is
            // returned without reading Configuration.
            if (sPlanCodeMap.get(accountType) != null) {
                String planCode = sPlanCodeMap.get(accountType);
                Timber.v("(%s) -> %s", accountType, planCode);

                return new PlanCode(planCode);
            }

            Map<AccountType, String> planCode;
            try {
                // The stored value may be a per-account map or a single string. Casting a String
                // to Map throws ClassCastException, and the catch then re-reads the value as a
                // String and applies it to both MAIN and SUB.
                planCode = (Map<AccountType, String>) Configuration.get(ConfigurationKey.PLAN_CODE);
            } catch(ClassCastException e) {
                String code = (String) Configuration.get(ConfigurationKey.PLAN_CODE);
                planCode = new HashMap<>();
                planCode.put(AccountType.MAIN, code);
                planCode.put(AccountType.SUB, code);
            }

            // If the account has no code, an empty string is cached so later calls skip the
            // Configuration read.
            if (CollectionUtility.isEmpty(planCode) || planCode.get(accountType) == null) {
                sPlanCodeMap.put(accountType, "");
            } else {
                // putAll copies every stored account, which also warms the cache for the other
                // accounts.
                sPlanCodeMap.putAll(planCode);
            }

            String code = sPlanCodeMap.get(accountType);
            Timber.v("(%s) -> %s", accountType, code);

                        return new PlanCode(code);
        }
    }

    public static void setPlanCode(AccountType accountType, String planCode) {
        setPlanCode(accountType, new PlanCode(planCode));
    }

    public static void setPlanCode(AccountType accountType, PlanCode planCode) {
        // Rebuilds the cache from the stored value in either map or string form, then overrides
        // only the given account. The stored codes of the other accounts are kept when the map is
        // written back.
        synchronized (FUNCTION_LOCK) {
            Object storedPlanCode = Configuration.get(ConfigurationKey.PLAN_CODE);
            sPlanCodeMap = new HashMap<>();
            if (storedPlanCode instanceof Map) {
                sPlanCodeMap.putAll((Map<AccountType, String>) storedPlanCode);
            } else if (storedPlanCode instanceof String) {
                sPlanCodeMap.put(AccountType.MAIN, (String) storedPlanCode);
                sPlanCodeMap.put(AccountType.SUB, (String) storedPlanCode);
            }
            Timber.d("(%s, %s): sPlanCodeMap = %s",
                    accountType, planCode, sPlanCodeMap);

            // getPlanCode later wraps this string form back into a new PlanCode.
            sPlanCodeMap.put(accountType, planCode.toString());
            // A separate copy is persisted, so the stored map is not the same object as the cache.
            final Map<AccountType, String> putPlanCode = new HashMap<>(sPlanCodeMap);
            Configuration.put(ConfigurationKey.PLAN_CODE, putPlanCode);
        }
    }

    public static <T> Plan getCurrentPlan(AccountType accountType) {
        synchronized (FUNCTION_LOCK) {
            if (sCurrentPlanMap.get(accountType) != null) {
                Plan plan = sCurrentPlanMap.get(accountType);
                Timber.v("(%s) -> %s", accountType, plan);

                return plan;
            }

            // Unlike getPlanCode, a string-form stored value is applied only to the requested
            // account.
            Object planObj = Configuration.get(ConfigurationKey.CURRENT_PLAN);
            Map<AccountType, Plan> map = new HashMap<>();

            if (planObj instanceof Map) {
                map.putAll((Map) planObj);
            } else if (planObj instanceof String) {
                map.put(accountType, Plan.fromString((String) planObj));
            }

            // If nothing is found for the account, Plan.fromString(null) is cached, and later
            // calls return it directly.
            if (CollectionUtility.isEmpty(map) || map.get(accountType) == null) {
                sCurrentPlanMap.put(accountType, Plan.fromString(null));
            } else {
                sCurrentPlanMap.putAll(map);
            }

            Plan plan = sCurrentPlanMap.get(accountType);
            Timber.v("(%s) -> %s", accountType, plan);

                        return plan;
        }
    }

    public static void setCurrentPlan(AccountType accountType, Plan plan) {
        // Only a map-form stored value is carried over. A string-form value is dropped, so the
        // written map then holds just this account.
        synchronized (FUNCTION_LOCK) {
            Object storedCurrentPlan = Configuration.get(ConfigurationKey.CURRENT_PLAN);
            sCurrentPlanMap = new HashMap<>();
            if (storedCurrentPlan instanceof Map) {
                sCurrentPlanMap.putAll((Map<AccountType, Plan>) storedCurrentPlan);
            }
            Timber.d("(%s, %s): sCurrentPlanMap = %s",
                    accountType, plan, sCurrentPlanMap);

            sCurrentPlanMap.put(accountType, plan);
            final Map<AccountType, Plan> currentPlan = new HashMap<>(sCurrentPlanMap);
            Configuration.put(ConfigurationKey.CURRENT_PLAN, currentPlan);
        }
    }

    /**
     * プランが変更されたフラグをセットする
     * @param isChanged プランが変更されたか否か
     */
    public static void setIsChangedPlan(boolean isChanged) {
        synchronized (FUNCTION_LOCK) {
            sIsChangedPlan = isChanged;
        }
    }

    /**
     * プランが変更されたフラグを取得する
     * @return プランが変更されたか否か
     */
    public static boolean getIsChangedPlan() {
        synchronized (FUNCTION_LOCK) {
            return sIsChangedPlan;
        }
    }

    /**
     * 一時的に設定している仮で使用するプランを取得する
     * @return 仮プラン
     */
    public static Plan getTemporaryPlan() {
        synchronized (FUNCTION_LOCK) {
            Timber.d("getTemporaryPlan() -> %s", sTemporaryPlan);
            return sTemporaryPlan;
        }
    }

    /**
     * 一時的に仮使用するプランを設定する
     * @param temporaryPlan 仮プラン
     */
    public static void setTemporaryPlan(Plan temporaryPlan) {
        synchronized (FUNCTION_LOCK) {

            Timber.d("sTemporaryPlan is updated %s to %s",
                    sTemporaryPlan, temporaryPlan);
            sTemporaryPlan = temporaryPlan;
        }
    }

    /**
     * サービスプランIDからプランコードを設定し、現在のプランがプランコードに含まれなければ最後のプランを設定する
     *
     * @param servicePlanId サービスプランID(10桁)
     * @param type アカウントタイプ
     */
    public static void setPlanFromServicePlanId(String servicePlanId, AccountType type) {
        Timber.d("setPlanFromServicePlanId(): servicePlanId = %s, accountType = %s", servicePlanId, type);
        // Only ten-character ids are used. The characters from index 6 on become the plan code, so
        // "0123456789" gives "6789".
        if (servicePlanId == null || servicePlanId.length() != 10) {
            Timber.d("setPlanFromServicePlanId(): servicePlanId invalid.");
            return;
        }
        // setPlanCode, getCurrentPlan and setCurrentPlan also take FUNCTION_LOCK. Java monitors
        // are reentrant, so holding the lock here keeps the whole read-check-write sequence atomic
        // with respect to other plan updates.
        synchronized (FUNCTION_LOCK) {
            String planCode = servicePlanId.substring(6);
            setPlanCode(type, planCode);
            // Reads back through sPlanCodeMap, which setPlanCode has just rebuilt, rather than
            // through the local string.
            PlanCode code = new PlanCode(sPlanCodeMap.get(type));
            if (code.getPlanSet().isEmpty()) {
                return;
            } else {
                // If the plan set is non-empty but lacks the current plan, the code's last plan
                // becomes the current plan. An empty set leaves the current plan untouched.
                if (code.getPlanSet().contains(
                        BehaviorManager.getCurrentPlan(type))) {
                    return;
                } else {
                    BehaviorManager.setCurrentPlan(type, code.getLastPlan());
                    return;
                }
            }
        }
    }

    /**
     * プランが変更されていればメタ情報更新を通知する
     */
    public static void notifyMetaUpdateForChangePlan() {
        // The flag is not cleared here; it stays set until setIsChangedPlan(false) is called.
        if (getIsChangedPlan()) {
            MetadataWrapper.notifyMetaRefreshRequest();
        }
    }

    /**
     * メタ情報更新の通知と、
     * リストの最終取得結果のクリアを行う
     */
    public static void clearLastGetCacheAndNotifyMetaUpdate() {
        MetadataWrapper.notifyMetaRefreshRequest();
        MetadataWrapper.clearLastGetListResults();
    }

    public static boolean isSafeMode(AccountType accountType) {
        // Configuration is read on every call and merged into the cache, so cached accounts absent
        // from storage survive the merge. If no stored map exists, FALSE is cached for the account
        // and false is returned, whatever the cache held before.
        final Map<AccountType,Boolean> safeMode =
                (Map<AccountType,Boolean>) Configuration.get(ConfigurationKey.IS_SAFE_MODE);
        if (safeMode != null) {
            sSafeModeMap.putAll(safeMode);
            return (Boolean.TRUE.equals(sSafeModeMap.get(accountType)));
        } else {
            sSafeModeMap.put(accountType, Boolean.FALSE);
            return false;
        }
    }

    public static void setSafeMode(AccountType accountType, boolean isSafeMode) {
        Timber.d("setSafeMode (%s, %s)", accountType, isSafeMode);
        // Updates the cache, then persists a snapshot of every cached account.
        sSafeModeMap.put(accountType, isSafeMode);
        Timber.d("setSafeMode (): sSafeModeMap = %s", sSafeModeMap);

        final Map<AccountType,Boolean> beforePutValue = new HashMap<>(sSafeModeMap);
        Configuration.put(ConfigurationKey.IS_SAFE_MODE, beforePutValue);
    }

    public static void removeSafeModeForSub() {
        Timber.d("removeSafeModeForSub()");
        // Only the SUB entry is dropped; the MAIN entry is written back.
        sSafeModeMap.remove(AccountType.SUB);
        Timber.d("removeSafeModeForSub (): sSafeModeMap = %s", sSafeModeMap);

        final Map<AccountType,Boolean> putSafeMode = new HashMap<>(sSafeModeMap);
        Configuration.put(ConfigurationKey.IS_SAFE_MODE, putSafeMode);
    }

    public static void removeSafeMode() {
        // Both the cache and the stored key are removed.
        sSafeModeMap.clear();
        Configuration.remove(ConfigurationKey.IS_SAFE_MODE);
    }

    public static synchronized boolean updateFunctionFile(final PlanInfoDownloadCallback cb) {
        Timber.d("updateFunctionFile() called.");

        // Returns false only when a download is already running.
        if(sIsFunctionDownloading) {
            Timber.d("updateFunctionFile(): Download plan info already processing.");
            return false;
        }
        // While the app is locked, the callback receives NOT_MODIFIED at once and no download
        // starts.
        if(AppLockManager.isAppLock()) {
            cb.onDownloadFinished(PlanInfoDownloadCallback.Result.NOT_MODIFIED);
            return true;
        }

        // The flag is set before the download starts and cleared in the wrapping callback. On
        // SUCCESS that callback first reloads the function file and marks the plan as changed.
        sIsFunctionDownloading = true;
        final PlanInfoDownloadCallback c = new PlanInfoDownloadCallback() {
            @Override
            public void onDownloadFinished(Result result) {
                Timber.d("updateFunctionFile()->onDownloadFinished(%s)", result);

                if (result == Result.SUCCESS) {
                    loadFunctionFile();
                    BehaviorManager.setIsChangedPlan(true);
                }
                // The flag is cleared under the class monitor because the callback may run outside
                // this synchronized method. Because it is cleared before cb runs, cb can start
                // another update.
                synchronized (BehaviorManager.class) {
                    sIsFunctionDownloading = false;
                }
                if (cb != null)
                    cb.onDownloadFinished(result);
            }
        };
        PlanInfoController planInfoController = new PlanInfoController();
        boolean isStarted = planInfoController.download(c);
        // If the download cannot start, the same wrapper runs with DOWNLOAD_FAILED, so the flag is
        // reset and cb is still notified; the method still returns true.
        if(!isStarted) {
            c.onDownloadFinished(PlanInfoDownloadCallback.Result.DOWNLOAD_FAILED);
        }
        return true;
    }

    public static synchronized boolean isFunctionDownloading() {
        return sIsFunctionDownloading;
    }

    public static JsonPlan getFunction() {
        synchronized (FUNCTION_INFO_LOCK) {
            // Loads the table on first use. If no definition has the current key, the result is
            // null.
            if (sFunctionsInfoMap.isEmpty()) {
                loadFunctionFile();
            }
        }
        String key = getFunctionKey();
        JsonPlan result;
        synchronized (FUNCTION_INFO_LOCK) {
            result = sFunctionsInfoMap.get(key);
        }
        Timber.d("[key=%s] -> %s", key, result);
        return result;
    }

    private static String getFunctionKey() {
        // The key is a four-character account code chosen from the MAIN service id, followed by
        // the app type's integer; for example "0000" with app type 2 gives "00002".
        AccountType accountType = AccountType.MAIN;
        String serviceId = ServiceManager.getInstance().getServiceId(accountType);

        final String accountCodeForFunctions;
        if (ServiceManager.getInstance().isDAccountSubscriptionContract(serviceId)) {
            accountCodeForFunctions = "3d01";
        } else if (ServiceManager.getInstance().isPFaccount(serviceId)) {
            accountCodeForFunctions = "9d01";
        } else {
            accountCodeForFunctions = "0000";
        }
        int appType = ServiceManager.getInstance().getAppType().toInt();
        String functionKey = accountCodeForFunctions + Integer.toString(appType);
        Timber.d("functionKey=%s", functionKey);

        return functionKey;
    }

    private static boolean checkAccountCodeForFunction(String accountCode) {
        Timber.d("accountCode=%s", accountCode);
        // Accepts only the three account codes that getFunctionKey can produce.
        if (TextUtils.isEmpty(accountCode)) return false;
        switch (accountCode) {
        case "0000":
        case "3d01":
        case "9d01":
            return true;
        default:
            return false;
        }
    }

    private static boolean checkForFunction(JsonPlan json) {
        // An entry needs a non-empty account code and app type; the app type's value itself is not
        // checked.
        if (json == null || TextUtils.isEmpty(json.getAccountCode()) || TextUtils.isEmpty(json.getAppType())) {
            return false;
        }
        return checkAccountCodeForFunction(json.getAccountCode());
    }


    /**
     * Builds the table in two passes: valid entries from the bundled asset first, then saved
     * downloaded entries. A saved entry whose key already exists updates that entry in place
     * through updateJsonPlan, without a validity check. A new key is added only if it passes
     * checkForFunction. Within the asset, a later entry with a duplicate key replaces the earlier
     * one.
     */
    public static void loadFunctionFile() {
        Timber.d("start loadFunctionFile");

        synchronized (FUNCTION_INFO_LOCK) {
            // Clearing and refilling happen under the lock that getFunction reads with, so readers
            // do not see a half-built table.
            sFunctionsInfoMap.clear();
            List<JsonPlan> functionsJsonPlanList = JsonUtility
                    .loadJsonListFromAssets(FUNCTION_DEF_JSON, JsonPlan.class);

            for (JsonPlan jsonPlan : functionsJsonPlanList) {
                if (checkForFunction(jsonPlan)) {
                    sFunctionsInfoMap.put(jsonPlan.getFunctionsKey(), jsonPlan);
                }
            }

            List<JsonPlan> jsonPlanList = PlanInfoSharedPreferences.loadFunctionJsonData();

            for (JsonPlan jsonPlan : jsonPlanList) {
                JsonPlan savedPlan = sFunctionsInfoMap.get(jsonPlan.getFunctionsKey());
                if (savedPlan == null) {
                    if (checkForFunction(jsonPlan)) {
                        sFunctionsInfoMap.put(jsonPlan.getFunctionsKey(), jsonPlan);
                    }
                } else {
                    savedPlan.updateJsonPlan(jsonPlan);
                }
            }
        }

        Timber.d("end loadFunctionFile");
    }

    public static void updateServiceItems(final ServiceItemsDownloadCallback callback) {
        Timber.d("called.");

        // The download does not run directly; a task is posted, and the callback gets the task's
        // result through onFinished.
        UpdateServiceItems task = new UpdateServiceItems(callback);
        sServiceItemsUpdateManager.post(task);
    }

    public static List<JsonServiceItems> getServiceItems() {
        synchronized (SERVICE_ITEMS_LOCK) {
            // An empty list triggers a reload from preferences, so an empty saved list is read
            // again on every call.
            if (sServiceItemsList.isEmpty()) {
                loadServiceItems();
            }
            Timber.d("getServiceItems(): start.");
            // This returns a copy of the list. A reload replaces the reference, but callers keep
            // the copy they already received.
            return new ArrayList<>(sServiceItemsList);
        }
    }

    public static JsonServiceItems getAvailableServiceItems() {
        // Picks, in list order, the first non-null item whose dates are both set and accepted by
        // DateUtility.isValidDate. If none qualifies, including when the list is empty,
        // ServiceItemsController.getDefaultJson is returned instead.
        List<JsonServiceItems> serviceItemsList = BehaviorManager.getServiceItems();

        JsonServiceItems serviceItems = null;
        for (JsonServiceItems s : serviceItemsList) {
            if (s == null || TextUtils.isEmpty(s.getStartDate()) || TextUtils.isEmpty(s.getStopDate())) {
                continue;
            }
            Timber.d("getAvailableServiceItems():getStartTime=%s serviceItems.getStopDate()=%s.", s.getStartDate(), s.getStopDate());
            if (DateUtility.isValidDate(s.getStartDate(), s.getStopDate())) {
                serviceItems = s;
                break;
            }
        }

        if (serviceItems == null) {
            Timber.d("getAvailableServiceItems(): getDefaultJson.");
            serviceItems = ServiceItemsController.getDefaultJson();
        }

        return serviceItems;
    }


    public static void loadServiceItems() {
        // Runs lazily from getServiceItems and after a successful download in UpdateServiceItems.
        Timber.d("start loadServiceItems");

        synchronized (SERVICE_ITEMS_LOCK) {
            // clear() empties the previously cached list object before the reference is swapped.
            sServiceItemsList.clear();
            sServiceItemsList = ServiceItemsSharedPreferences.loadServiceItemsJsonData();
        }

        Timber.d("end loadServiceItems");
    }

    static void removePlanInfo() {
        // Clears cached and stored plan codes and current plans together. Afterwards getPlanCode
        // caches an empty code and getCurrentPlan caches Plan.fromString(null).
        synchronized (FUNCTION_LOCK) {
            sPlanCodeMap.clear();
            sCurrentPlanMap.clear();
            Configuration.remove(ConfigurationKey.PLAN_CODE);
            Configuration.remove(ConfigurationKey.CURRENT_PLAN);
        }
    }

    /**
     * Layout is "<cdn><security><background><wifi><size>-M<key><plan>-<callMode>". Example: ORS
     * off, security mode 1, background param 2, Wi-Fi-only on, MEM_LIMIT 3072, key name "key7", a
     * SUB plan equal to Plan.NO_PLAN and call mode "1200042" give "FS21003-M070000-1200042".
     */
    public static String getAppInfo() {
        Timber.d("getAppInfo() called.");
        /**
         * CDNステータス(1)
         */
        String cdnStatus = "F";
        if (ServerManager.getInstance().isOrsOn()) {
            // CdnStatusが0ならA、それ以外はC
            int status = ServerManager.getInstance().getCdnStatus();
            // The CDN status counts only when ORS is on: 0 gives A and any other value C; with ORS
            // off the field stays F.
            if (status != 0) {
                cdnStatus = "C";
            } else {
                cdnStatus = "A";
            }
        }

        /**
         * セキュリティ設定(1)
         * 1:S 0:Q それ以外:F
         */
        String securityMode = "F";
        Integer mode = (Integer)Configuration.get(ConfigurationKey.SECURITY_MODE);
        if (mode != null) {
            if (mode == 1) {
                securityMode = "S";
            } else if (mode == 0) {
                securityMode = "Q";
            }
        }

        /**
         * 裏DL設定 保存値そのまま
         */
        String backgroundMode = Integer.toString(DownloadUtility.getBackgroundDownloadParam());

        /**
         * サイズ制限(3)
         * 保存値をMB→GB換算して3桁で表示
         * 1000以上の場合999と表示する
         * 未設定の場合000と表示する
         */
        String sizeLimit = "000";
        Integer limit = (Integer)Configuration.get(ConfigurationKey.MEM_LIMIT);
        if (limit != null && limit > 0) {
            // Integer division by 1024: 1536 gives 1, and 1023 gives 0, printed as "000" just like
            // an unset limit. Results of 1000 or more are capped at "999", keeping three
            // characters.
            Integer tmp = limit / 1024;
            sizeLimit = (tmp >= 1000) ? "999" : String.format(Locale.US, "%03d", tmp);
        }

        /**
         * 暗号キー(2)
         * 暗号化キー取得
         */
        String encryptedKey = KeyManager.getMasterKeyName();
        if (encryptedKey != null) {
            // Strips every non-digit from the key name and prints the number with at least two
            // digits: "mk5" gives "05" and "k123" gives "123". A name with no digits makes
            // Integer.parseInt throw NumberFormatException.
            encryptedKey = String.format(Locale.US, "%02d", Integer.parseInt(encryptedKey.replaceAll("[^0-9]", "")));
        } else {
            encryptedKey = "00";
        }

        /**
         * プラン情報
         * プランコード、プランなしの場合0000
         */
        String planCode = String.format("%s", BehaviorManager.getCurrentPlan(AccountType.SUB));
        if (Plan.NO_PLAN.toString().equals(planCode)) {
            planCode = "0000";
        }

        /**
         * 割込みモード(7)
         * 起動タイプ(1)+コールタイプ(1)+コールNO(5)
         *
         */
        String callMode = BehaviorManager.getCallMode();
        // A missing or wrong-length call mode is replaced with "1000000", so the last section is
        // always seven characters.
        if (callMode == null || callMode.length() != 7) {
            callMode = "1000000";
        }

        String appInfo =
                String.format("%s%s%s%s%s",
                        cdnStatus,
                        securityMode,
                        backgroundMode,
                        DownloadUtility.isOnlyWifiDownload() ? "1" : "0",
                        sizeLimit)
                        + "-" + "M" + encryptedKey + planCode + "-" +
                        callMode;

        Timber.d("getAppInfo() -> %s", appInfo);

        return appInfo;
    }

    /**
     * Layout is
     * "<cdn><security><subscription>M<key>-<release><main><sub><plan>-<bg><wifi><conn><autoDelete><lock><rich>-<storage><internalGB><externalGB>".
     * Example: F, Q, U, key "00", release 1, no services, plan "0000", everything off, no Wi-Fi,
     * storage type 0, 12 GB internal and no removable storage give "FQUM00-1000000-001000-012XX".
     */
    public static String getAppInfoV2() {
        Timber.d("start");
        /**
         * CDNステータス(1)
         */
        String cdnStatus = "F";
        if (ServerManager.getInstance().isOrsOn()) {
            // CdnStatusが0ならA、それ以外はC
            int status = ServerManager.getInstance().getCdnStatus();
            if (status != 0) {
                cdnStatus = "C";
            } else {
                cdnStatus = "A";
            }
        }

        /**
         * セキュリティ設定(1)
         * 1:S 0:Q それ以外:F
         */
        String securityMode = "F";
        Integer mode = (Integer)Configuration.get(ConfigurationKey.SECURITY_MODE);
        if (mode != null) {
            if (mode == 1) {
                securityMode = "S";
            } else if (mode == 0) {
                securityMode = "Q";
            } else {
                securityMode = "F";
            }
        }

        /**
         * 購読区分(1)
         * サービスIDなし->Uとする
         * F/D/T/G/P/U
         */
        final AccountType accountType = AccountType.SUB;
        final ServiceManager sm = ServiceManager.getInstance();

        String subscriptionType = "F";
        String serviceId = sm.getServiceId(accountType);
        // The checks run in order, so a free-plan account reports F even if its service id would
        // match a later test. The literal id compared here gives P, and a null SUB service id
        // gives U.
        if (serviceId != null) {
            if (sm.isFreePlanAccount()) subscriptionType = "F";
            else if (sm.isDAccountSubscriptionContract(serviceId)) subscriptionType = "D";
            else if (sm.isBizAccount(serviceId)) subscriptionType = (sm.isBizLogin(accountType) ? "T" : "G");
            else if (serviceId.equals("DM331")) subscriptionType = "P";
            else subscriptionType = "U";
        } else {
            subscriptionType = "U";
        }

        /**
         * 暗号キー(2)
         * 暗号化キー取得
         */
        String encryptedKey = KeyManager.getMasterKeyName();
        if (encryptedKey != null) {
            encryptedKey = String.format(Locale.US, "%02d", Integer.parseInt(encryptedKey.replaceAll("[^0-9]", "")));
        } else {
            encryptedKey = "00";
        }

        /**
         * リリースタイプ
         */
        String releaseType = Integer.toString(ServiceManager.getInstance().getAppType().toInt());

        /**
         * 本契約サービス
         * NONEの場合0
         */
        String mainServiceIndex = "0";
        ServiceType serviceType = sm.getServiceType(AccountType.MAIN);
        // NONE gives "0"; any other type prints its toInt without padding.
        if (!ServiceType.NONE.equals(serviceType)) {
            mainServiceIndex = Integer.toString(serviceType.toInt());
        }

        /**
         * サブコンテントサービス
         * NONEの場合0
         */
        String subServiceIndex = "0";
        ServiceType subServiceType = sm.getServiceType(AccountType.SUB);
        if (!ServiceType.NONE.equals(subServiceType)) {
            subServiceIndex = Integer.toString(subServiceType.toInt());
        }

        /**
         * プラン情報
         * プランコード、プランなしの場合0000
         */
        String planCode = String.format("%s", BehaviorManager.getCurrentPlan(AccountType.SUB));
        if (Plan.NO_PLAN.toString().equals(planCode)) {
            planCode = "0000";
        }

        /**
         * バックグラウンドDL設定
         */
        String backgroundType = Integer.toString(DownloadUtility.getBackgroundDownloadParam());

        /**
         * Wi-Fiのみダウンロード(1)
         * 0:OFF
         * 1:ON
         */
        String wifiOnlyDownload = DownloadUtility.isOnlyWifiDownload() ? "1" : "0";

        /**
         * 接続状態(1)
         * 1:Wi-Fi未接続
         * 2:Wi-Fi接続
         */
        String connetionInfo = "1";
        // 1 means no Wi-Fi connection and 2 means connected, so this field is never 0.
        if (Reachability.isWifiConnected()) {
            connetionInfo = "2";
        }

        /**
         * 自動削除(1)
         * 0:OFF
         * 1:ON
         */
        String autoDelete = DownloadUtility.isAutoMemoryDeleteSetting() ? "1" : "0";

        /**
         * 本棚ロック(1)
         * 0:ロックなし
         * 1:ロックあり
         */
        String accountStatus = isBookshelfLocked() ? "1" : "0";

        /**
         * 特別管理コンテント存在(1)
         * 0:なし
         * 1:あり
         */
        String isRichOwnedContent = "0";
        Boolean hasRichOwnedTimes = RichOwnedManagerV2.getInstance().hasData();
        // A null from hasData counts as no data.
        if (hasRichOwnedTimes != null && hasRichOwnedTimes) {
            isRichOwnedContent = "1";
        }

        /**
         * コンテント保存先(1)
         */
        String isExternalDirectory = Integer.toString(StorageUtility.getCacheStorageType().toInt());

        /**
         * 内部ストレージサイズ(2)
         * GB単位、0～99
         */
        long internalStorageSize = StorageUtility.getUsableSpace(StorageType.INTERNAL) >> 30;
        if (internalStorageSize > 99) {
            internalStorageSize = 99;
        } else if (internalStorageSize <= 0) {
            internalStorageSize = 0;
        }

        /**
         * 外部ストレージサイズ(2)
         * 未対応の場合は"XX"
         */
        String externalStorageSize = "XX";
        // Without removable storage the field stays "XX", which keeps it two characters wide.
        if (StorageUtility.isRemovableStorageAvailable()) {
            long tmp = StorageUtility.getUsableSpace(StorageType.REMOVABLE) >> 30;
            if (tmp > 99) {
                tmp = 99;
            } else if (tmp <= 0) {
                tmp = 0;
            }
            externalStorageSize = String.format("%02d", tmp);
        }

        String info = String.format("%s%s%sM%s-%s-%s%s%s%s%s%s-%s%s%s",
                cdnStatus,
                securityMode,
                subscriptionType,
                encryptedKey,
                releaseType + mainServiceIndex + subServiceIndex + planCode,
                backgroundType,
                wifiOnlyDownload,
                connetionInfo,
                autoDelete,
                accountStatus,
                isRichOwnedContent,
                isExternalDirectory,
                String.format("%02d", internalStorageSize),
                externalStorageSize
        );

        Timber.d("end");
        return info;
    }

    public static PlanSwitch getPlanSwitchWithKey(String key) {
        JsonPlan function = BehaviorManager.getFunction();
        final PlanSwitch value;
        Map<String, PlanSwitch> switches = null;
        // A missing function definition, missing switch map or missing key all default to
        // PlanSwitch.ON, so only an explicit entry can switch a function off.
        if (function != null && (switches = function.getSwitchMap()) != null) {
            value = switches.get(key);
        } else {
            value = null;
        }
        PlanSwitch result;
        result = value != null ? value : PlanSwitch.ON;

        Timber.d("getPlanSwitchWithKey(%s) -> %s", key, result);
        return result;
    }

    /**
     * 正規表現の配列にマッチするかを調べる。
     * allowListとdenyListを判定する。
     * allowListが空配列⇒全て許容
     * denyListが空配列⇒拒否しない(全て許可)
     * @param denyList マッチしたらNGになる文字配列
     * @param allowList マッチしたらOKになる文字配列
     * @param target 対象
     * @return 許可される場合true
     */
    public static boolean regexCheckWithAllowDenyArray(String target,List<String> allowList,List<String> denyList) {
        boolean isAllow = true;
        boolean isDeny = false;

        // 許容条件：allowListの正規表現のいずれかにマッチすること。
        if (!CollectionUtility.isEmpty(allowList)) {
            isAllow = false;

            for (String patStr : allowList) {
                // Patterns are compiled on every call and must match the whole target. Example:
                // allow ["DM.*"] and deny ["DM9.*"] accept "DM100" but reject "DM900". An invalid
                // pattern throws PatternSyntaxException.
                Pattern allowPattern = Pattern.compile(patStr);
                Matcher m = allowPattern.matcher(target);
                if (m.matches()) {
                    isAllow = true;
                    break;
                }
                Timber.d("regexCheckWithAllowDenyArray(): %s is not allowed by %s.", target, patStr);
            }
        }

        // 拒否条件：denyListの正規表現のいずれか1つにマッチすること。
        if (!CollectionUtility.isEmpty(denyList) && isAllow) {
            for (String patStr : denyList) {
                Pattern denyPattern = Pattern.compile(patStr);
                Matcher m = denyPattern.matcher(target);
                if (m.matches()) {
                    Timber.d("regexCheckWithAllowDenyArray(): %s is Denied by  %s.", target, patStr);
                    isDeny = true;
                    break;
                }
            }
        }

        // allowListとdenyListの両方にマッチする場合は、denyListを優先する
        return isAllow && !isDeny;
    }

    /**
     * プランコードにプランがあればそのプランが正規表現の配列にマッチするかを調べる。
     * 現在のプランで満たさない場合は、プランコード内の他のプランでも判定する。
     * プランコードに利用可能なプランが無い場合はサービスIDで判定する。
     * @param type アカウントタイプ
     * @param allowList マッチしたらOKになる正規表現の配列
     * @param denyList マッチしたらNGになる正規表現の配列
     * @return マッチとプラン権限の存在の双方を満たすかを返す。
     */
    public static boolean isExistsPlanCodeToMatchRegexArray(AccountType type, List<String> allowList, List<String> denyList) {

        // Targets take the form "<serviceId>-<plan code as four uppercase hex digits>", so service
        // id "AB123" with plan code int 26 gives "AB123-001A".
        String accountCode = ServiceManager.getInstance().getServiceId(type);

        PlanCode planCode = getPlanCode(type);
        // With no available plan, the bare service id is matched and the method returns before the
        // temporary plan is touched.
        if (planCode == null || !planCode.hasAvailablePlan()) {
            // アクセス権なし時はサービスIDで判定する
            return regexCheckWithAllowDenyArray(accountCode, allowList, denyList);
        }

        boolean isExists = false;
        // Cleared first so the temporary plan ends up null when no plan matches.
        BehaviorManager.setTemporaryPlan(null);
        Plan plan;
        if ((plan = getCurrentPlan(type)) != null)
            isExists = regexCheckWithAllowDenyArray(String.format("%s-%04X", accountCode, plan.getPlanCodeInt()),
                    allowList, denyList);

        // 現在のプランが条件を満たさない場合、
        // 他のプランも検査してallowPattern,denyPatternを満たすプランが無いかを検査する。
        if (!isExists) {
            // Plans are tried in the set's iteration order, which may include the current plan
            // again. The first match becomes the temporary plan.
            for (Plan tempPlan : planCode.getPlanSet()) {
                Timber.d("checkContent: plan = %s", tempPlan);
                isExists = regexCheckWithAllowDenyArray(String.format("%s-%04X", accountCode, tempPlan.getPlanCodeInt()),
                        allowList, denyList);

                if (isExists) {
                    BehaviorManager.setTemporaryPlan(tempPlan);
                    break;
                }
            }
        } else {
            // 該当したプランを一時的なプランとして設定。
            BehaviorManager.setTemporaryPlan(plan);
        }

        return isExists;

    }

    /**
     * スイッチOFFに設定されたときのメッセージ作成
     * @param key スイッチのキー
     * @return メッセージ
     */
    public static String getMessageForOffSwitch(String key) {
        Context context = ContextUtility.getContext();

        // デフォルトメッセージ
        String message = context.getString(R.string.cannot_use);

        // The key only decides whether the function definition is consulted; any non-empty key
        // gives the same message. With a non-empty plan name the plan-specific string is used;
        // otherwise the default stays.
        if (!TextUtils.isEmpty(key)) {
            JsonPlan function = BehaviorManager.getFunction();
            if (function != null) {
                Timber.d("getMessageForOffSwitch(%s): error_messages not found in %s", key, function);

                String planName = function.getPlanName();

                if (!TextUtils.isEmpty(planName)) {
                    message = context.getString(R.string.cannot_use_function, planName);
                }
            }
        }

        Timber.d("getMessageForOffSwitch(%s) -> %s", key, message);

        return message;
    }

    /**
     * @see #getMessageForOffSwitch(String) 
     */
    public static String getMessageForOffSwitch() {
        // "none_key" is non-empty, so this overload takes the plan-name path.
        return getMessageForOffSwitch("none_key");
    }

    // product_idがない場合article_idを使ってcontent_idを作成し、product_idに変換する。
    public static Product getProductForOpenContent(String productId, String product_id, String content_id, String article_id, String sourceType) {
        // The first usable source wins. A product_id of segment length is used, or rebuilt from
        // article_id when a legacy cache exists and article_id has the right length. Next comes a
        // product_id at least PRODUCT_ID_LENGTH long, cut to that length, then a productId of
        // exact length, then article_id, then content_id. If none applies, the result is null.
        ContentType contentType = ServiceManager.getInstance().getContentType(AccountType.SUB);
        String productIdStr = productId;

        if (product_id != null && product_id.length() == ContentUtility.PRODUCT_SEGMENT_ID_LENGTH) {
            // レガシーなキャッシュがある場合はarticle_idからproduct_idを生成する
            Product product = new Product(product_id, contentType.toInt(), sourceType);
            if (ContentUtility.hasLegacyProductCache(product)) {
                if (article_id != null && article_id.length() == ContentUtility.ARTICLE_ID_LENGTH) {
                    productIdStr = Product.createProductSegmentId(new ContentId(new ArticleId(article_id).getContentId()).getProductId(), null, article_id);
                } else {
                    productIdStr = product_id;
                }
            } else {
                productIdStr = product_id;
            }
        } else if (product_id != null && product_id.length() >= ContentUtility.PRODUCT_ID_LENGTH) {
            productIdStr = product_id.substring(0, ContentUtility.PRODUCT_ID_LENGTH);
        } else if (productId != null && productId.length() == ContentUtility.PRODUCT_ID_LENGTH) {
            productIdStr = productId;
        } else if (article_id != null && article_id.length() == ContentUtility.ARTICLE_ID_LENGTH) {
            productIdStr = Product.createProductSegmentId(new ContentId(new ArticleId(article_id).getContentId()).getProductId(), null, article_id);
        } else if (ContentUtility.checkIdLengthForContentId(content_id)) {
            productIdStr = new ContentId(content_id).getProductId();
        } else {
            productIdStr = null;
        }

        // The SUB content type feeds only the legacy-cache check above; the returned Product is
        // built from the id and source type alone.
        return productIdStr != null ? new Product(productIdStr, sourceType) : null;
    }

    public static boolean isShowMemoryCapacityDialog() {
        return sShowMemoryCapacityDialog;
    }

    public static void setShowMemoryCapacityDialog(boolean show) {
        sShowMemoryCapacityDialog = show;
    }

    public static boolean isBookshelfLocked() {
        final ServiceManager sm = ServiceManager.getInstance();
        boolean isLocked = false;
        final boolean isAppTypeMagazine = sm.isAppTypeMagazine();

        // Magazine-type apps always report unlocked; otherwise the stored flag is used, defaulting
        // to false when unset.
        if (isAppTypeMagazine) return false;

        Boolean storedValue = (Boolean)Configuration.get(ConfigurationKey.IS_BOOKSHELF_LOCKED);
        isLocked = storedValue != null ? storedValue : false;
        return isLocked;
    }

    /**
     * <ul>
     * <li>本棚のパスコードの有無を設定</li>
     * <li>雑誌タイプのアプリでは設定しない</li>
     * </ul>
     * @param locked ロックするか否か
     */
    public static void setBookshelfLocked(boolean locked) {
        final ServiceManager sm = ServiceManager.getInstance();
        final boolean isAppTypeMagazine = sm.isAppTypeMagazine();

        if (isAppTypeMagazine) return;

        Configuration.put(ConfigurationKey.IS_BOOKSHELF_LOCKED, locked);

    }

    /**
     * ユーザーデータベースからアカウントIDがnullのレコードを削除する。
     */
    public static void deleteDbNullAccountId() {
        InterestManager.deleteListNullAccountId();
        FavoriteManager.deleteListNullAccountId();
        HideManager.deleteListNullAccountId();
    }

    public static boolean getIsShowRichNotification() {
        return sIsShowRichNotification.get();
    }

    public static void updateIsShowRichNotification() {
        sIsShowRichNotification.set(true);
    }

    /**
     * A queued task. run starts the service-items download and passes the outcome to setResult;
     * onFinished then forwards its result to the caller's callback and only logs the exception.
     */
    private static class UpdateServiceItems extends AsyncTaskRequest<ServiceItemsDownloadCallback.Result> {
        ServiceItemsDownloadCallback mDownloadCallback;

        UpdateServiceItems(ServiceItemsDownloadCallback callback) {
            super("UpdateServiceItems");
            mDownloadCallback = callback;
        }

        @Override
        public void run() {
            Timber.d("updateServiceItems(): run start.");
            final ServiceItemsDownloadCallback c = (r)->{
                Timber.d("updateServiceItems()->onDownloadFinished(%s)", r);

                // The list is reloaded before setResult, so it is already refreshed when the
                // result is reported.
                if (r == ServiceItemsDownloadCallback.Result.SUCCESS) {
                    loadServiceItems();
                }
                setResult(r);
            };

            final ServiceItemsController serviceItemsController = new ServiceItemsController();
            boolean isStarted = serviceItemsController.download(c);

            // A download that fails to start still produces a result, through the same lambda.
            if (!isStarted) {
                c.onDownloadFinished(ServiceItemsDownloadCallback.Result.DOWNLOAD_FAILED);
            }
            Timber.d("updateServiceItems(): end.");
        }

        @Override
        public void onFinished(ServiceItemsDownloadCallback.Result result, Exception exception) {
            Timber.d("[%s] called. (result=%s, exception=%s)", mTaskId, result, exception);
            if (mDownloadCallback != null) {
                mDownloadCallback.onDownloadFinished(result);
            }
        }
    }

    /**
     * Although declared after its first use in updateServiceItems, this static final field is set
     * during class initialization, before any static method of the class can run.
     */
    private static final TaskManager<ServiceItemsDownloadCallback.Result> sServiceItemsUpdateManager =
            new TaskManager<>("ServiceItemsUpdateManager", new TaskManager.WaitPolicy());

}
