/*
 * Keeps per-account login session data (account ID, last access date, expire date, account info
 * map and owner ID for each AccountType), plus one shared contract type, caching each in a
 * ConcurrentHashMap and mirroring it into Configuration. Each getter fills its cache lazily from
 * Configuration, accepting either a map keyed by AccountType or an older plain String, and each
 * setter updates the cache and writes the map back. getInstance creates the single instance and
 * preloads MAIN and SUB. setAccountInfo fans out into account ID, safe mode, age, gender and
 * expire date updates before storing the info itself. Checks on these values decide session
 * validity, whether the purchase flow is allowed, and the login coordination query parameters.
 */
package jp.ixrivo.app.core.identity.session;

import android.net.Uri;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.authentication.Authentication;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.device.DeviceManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import timber.log.Timber;

/**
 * ログインセッションを担う。
 */
public class SessionManager
{
    /** 誕生日不明 */
    private static final String BIRTHDAY_UNKNOWN = "unknown";

    /**
     * Tolerance in milliseconds: 5 * 60 * 1000 = 300000, i.e. five minutes, by which the stored
     * last access date may lie ahead of the device clock before checkLastAccessDate rejects it.
     */
    public static final long LAST_ACCESS_DATE_MARGIN = 5 * 60 * 1000;

    /**
     * Wider tolerance of 600000 ms (ten minutes), used instead of LAST_ACCESS_DATE_MARGIN when
     * ServiceManager reports a biz login for the account type.
     */
    public static final long LAST_ACCESS_DATE_MARGIN_TEMPORARY = 10 * 60 * 1000;

    /** 最終接続日時の初期値 */
    static final String LAST_ACCESS_DATE_DEFAULT = "0000-00-00T00:00:00+00:00";

    // シングルトン
    private static SessionManager sInstance;

    /** 年齢 */
    private int mAccountAge = -1;

    /** 契約タイプ / SS情報1 */
    private static final String CONTRACT_TYPE_KEY_SSINFO1 = "ss_info1";

    /** 契約タイプ / SS情報3 */
    private static final String CONTRACT_TYPE_KEY_SSINFO3 = "ss_info3";

    /** ログインパラメータ / 同時ログイン仕様パラメータ */
    private static final String LOGIN_COORD_PARAM_VT = "vt";

    /** ログインパラメータ / 同時ログイン仕様パラメータ */
    private static final String LOGIN_COORD_PARAM_SK = "sk";

    /**
     * Per-account caches, each filled lazily from Configuration by the matching getter; an empty
     * string cached for a missing value makes the next getter call read Configuration again.
     */
    private Map<AccountType, String>				mAccountIdMap			= new ConcurrentHashMap<AccountType, String>();
    private Map<AccountType, String>				mLastAccessDateMap		= new ConcurrentHashMap<AccountType, String>();
    private Map<AccountType, String>				mExpireDateMap			= new ConcurrentHashMap<AccountType, String>();
    /**
     * Values here are whole key/value maps per account type, not single strings.
     */
    private Map<AccountType, Map<String, String>>	mAccountInfoMap			= new ConcurrentHashMap<AccountType, Map<String, String>>();
    private Map<AccountType, String>				mOwnerIdMap				= new ConcurrentHashMap<AccountType, String>();
    /**
     * Keyed by the ss_info key strings rather than by AccountType, so one contract type is shared
     * by all accounts.
     */
    private Map<String, String> 					mContractTypeMap 		= new ConcurrentHashMap<String, String>();

    private SessionManager()
    {
        // Do nothing.
    }

    /**
     * Warms every per-account cache for one type by calling each getter for its side effect of
     * reading Configuration; the return values are discarded.
     */
    private void loadSession(AccountType aType)
    {
        getAccountId(aType);
        getLastAccessDate(aType);
        getExpireDate(aType);
        getAccountInfo(aType);
        getOwnerId(aType);
    }

    /**
     * Synchronized lazy singleton: the first call builds the instance and preloads MAIN and SUB
     * but not BOTH, so BOTH entries are read only on demand.
     */
    public static synchronized SessionManager getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new SessionManager();

            sInstance.loadSession(AccountType.MAIN);
            sInstance.loadSession(AccountType.SUB);
        }
        return sInstance;
    }

    /**
     * Returns false when no last access date is stored or it cannot be parsed, and true for the
     * default value. Otherwise it returns false only if the date lies more than the margin ahead
     * of now. Example with the five-minute margin: a last access of 12:10:00 gives a threshold of
     * 12:05:00, so a current time of 12:04 fails and 12:06 passes. Past dates of any age pass.
     */
    public boolean checkLastAccessDate(AccountType aType) {
        Timber.d("checkLastAccessDate(%s)", aType);

        String lastAccessDate = getLastAccessDate(aType);

        if (lastAccessDate.isEmpty()) {
            Timber.d("checkLastAccessDate(): mLastAccessDate is empty.");
            return false;
        }
        // 初期値は常に正とする
        if (LAST_ACCESS_DATE_DEFAULT.equals(lastAccessDate)) {
            Timber.d("mLastAccessDate is default.");
            return true;
        }

        try {
            Date cur = new Date();
            // Parsed with the pattern yyyy-MM-dd'T'HH:mm:ssZ; a string in any other form lands in
            // the ParseException branch and fails the check.
            Date last = DateUtility.fromString(lastAccessDate, "yyyy-MM-dd'T'HH:mm:ssZ");

            // ドコモ事業体認証の場合の LAST_ACCESS_DATE_MARGIN は 本来の長さよりも延長する
            long margin = ServiceManager.getInstance().isBizLogin(aType)? LAST_ACCESS_DATE_MARGIN_TEMPORARY: LAST_ACCESS_DATE_MARGIN;

            // Compares epoch milliseconds; subtracting the margin from the stored time lets a
            // stored time only slightly ahead of the device clock pass.
            if (cur.getTime() < (last.getTime() - margin)) {
                Timber.d("checkLastAccessDate(): NG.(last:%s, curr:%s)", lastAccessDate, DateUtility.toString(cur, "yyyy-MM-dd'T'HH:mm:ssZ"));

                // 最終接続日時が未来日時
                return false;
            }
        } catch (ParseException e) {
            Timber.e(e, "checkLastAccessDate(): failed to parse mLastAccessDate.(%s)", lastAccessDate);
            return false;
        }

        return true;
    }

    /**
     * 認証情報チェック
     * @return 期限切れの場合はfalse
     */
    public boolean checkExpireDate(AccountType aType)
    {
        // Delegates to SessionUtility, so an empty or unparsable stored date counts as expired.
        return SessionUtility.checkExpireDate(getExpireDate(aType));
    }

    /**
     * 認証情報クリア
     */
    public void cleanSessionInfo()
    {
        // Clears the in-memory caches and the persisted values. The last access date is the
        // exception: it is left in both places.
        mAccountIdMap.clear();
        mExpireDateMap.clear();
        mAccountInfoMap.clear();
        mOwnerIdMap.clear();
        mContractTypeMap.clear();

        Configuration.remove(ConfigurationKey.ACCOUNT_ID);
        Configuration.remove(ConfigurationKey.EXPIRE_DATE);
        Configuration.remove(ConfigurationKey.ACCOUNT_INFO);
        Configuration.remove(ConfigurationKey.OWNER_ID);
        Configuration.remove(ConfigurationKey.CONTRACT_TYPE);
    }

    /**
     * SUBアカウントの認証情報クリア
     */
    public void cleanSessionInfoForSub()
    {
        // Removes only SUB entries, then writes the remaining maps back so MAIN and BOTH entries
        // survive in Configuration.
        mAccountIdMap.remove(AccountType.SUB);
        mExpireDateMap.remove(AccountType.SUB);
        mAccountInfoMap.remove(AccountType.SUB);
        mOwnerIdMap.remove(AccountType.SUB);

        Configuration.put(ConfigurationKey.ACCOUNT_ID, mAccountIdMap);
        Configuration.put(ConfigurationKey.EXPIRE_DATE, mExpireDateMap);
        Configuration.put(ConfigurationKey.ACCOUNT_INFO, mAccountInfoMap);
        Configuration.put(ConfigurationKey.OWNER_ID, mOwnerIdMap);
    }

    /**
     * アカウントIDを取得する。
     *
     * @return アカウントID
     */
    public <T> String getAccountId(AccountType aType)
    {
        // Only an empty or absent cache entry triggers a Configuration read.
        if (TextUtils.isEmpty(mAccountIdMap.get(aType)))
        {
            String accountId = "";

            // Configuration may hold a map in the current format or a plain String from older
            // data; a legacy String applies to whichever type is asked for, and any other type
            // leaves the ID empty.
            Object accountIdObj = Configuration.get(ConfigurationKey.ACCOUNT_ID);

            if (accountIdObj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<AccountType, T> map = (Map<AccountType, T>) accountIdObj;
                if (map.get(aType) != null) {
                    accountId = (String)map.get(aType);
                }
            } else if (accountIdObj instanceof String) {
                // マップ化以前のデータが存在する場合
                accountId = (String)accountIdObj;
            }

            // Caches "" when nothing is found, which keeps the entry empty so later calls read
            // Configuration again.
            mAccountIdMap.put(aType, accountId);
        }

        String result = mAccountIdMap.get(aType);
        Timber.v("(%s) -> %s", aType, result);
        return result;
    }

    /**
     * アカウントIDを設定する。
     *
     * @param aType アカウント種別
     * @param accountId アカウントID。
     */
    public void setAccountId(AccountType aType, String accountId)
    {
        Timber.v("called. (%s, %s)", aType, accountId);

        // Null is stored as "". For BOTH the value goes under BOTH, MAIN and SUB, so all three
        // keys hold the same ID.
        mAccountIdMap.put(aType, (accountId == null)? "": accountId);
        Timber.d("mAccountIdMap = %s", mAccountIdMap);

        if (aType == AccountType.BOTH) {
            mAccountIdMap.put(AccountType.MAIN, (accountId == null)? "": accountId);
            mAccountIdMap.put(AccountType.SUB, (accountId == null)? "": accountId);
        }

        // Persists a copy of the whole map, including other account types. A failed write only
        // logs a warning; the in-memory value stays set.
        ConcurrentHashMap<AccountType, String> accountIdMap = new ConcurrentHashMap<>(mAccountIdMap);
        if (!Configuration.put(ConfigurationKey.ACCOUNT_ID, accountIdMap))
        {
            Timber.w("setAccountId(): failed to set SharedPreference.(key:%s, val:%s)", ConfigurationKey.ACCOUNT_ID, mAccountIdMap);
        }
    }

    /**
     * Same lazy load as getAccountId, reading LAST_ACCESS_TIME; a stored value that is neither a
     * map nor a String leaves "" cached and is logged.
     */
    public String getLastAccessDate(AccountType aType)
    {
        if (TextUtils.isEmpty(mLastAccessDateMap.get(aType))) {
            String lastAccessDate = "";

            // 設定を取得する。
            Object lastAccessDateObj = Configuration.get(ConfigurationKey.LAST_ACCESS_TIME);

            if (lastAccessDateObj instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) lastAccessDateObj;
                if (map.get(aType) != null) {
                    lastAccessDate = (String) map.get(aType);
                }
            } else if (lastAccessDateObj instanceof String) {
                // マップ化以前のデータが存在する場合
                lastAccessDate = (String)lastAccessDateObj;
            } else {
                Timber.w("getLastAccessDate(): LAST_ACCESS_TIME is not Map and String.");
            }

            mLastAccessDateMap.put(aType, lastAccessDate);

            Timber.d("mLastAccessDateMap = %s", mLastAccessDateMap);
        }

        String lastAccessDate = mLastAccessDateMap.get(aType);
        Timber.v("(%s) -> %s", aType, lastAccessDate);
        return lastAccessDate;
    }

    public void setLastAccessDate(AccountType aType, String lastAccessDate)
    {
        Timber.v("called. (%s, %s)", aType, lastAccessDate);

        // BOTH also writes SUB and MAIN, so SessionUtility.initializeLastAccessDate resets every
        // account at once.
        mLastAccessDateMap.put(aType, (lastAccessDate == null)? "": lastAccessDate);
        Timber.d("mLastAccessDateMap = %s", mLastAccessDateMap);

        if (aType.equals(AccountType.BOTH)) {
            mLastAccessDateMap.put(AccountType.SUB, (lastAccessDate == null)? "": lastAccessDate);
            mLastAccessDateMap.put(AccountType.MAIN, (lastAccessDate == null)? "": lastAccessDate);
        }

        ConcurrentHashMap<AccountType, String> lastAccessDateMap = new ConcurrentHashMap<>(mLastAccessDateMap);
        if (!Configuration.put(ConfigurationKey.LAST_ACCESS_TIME, lastAccessDateMap))
        {
            Timber.w("failed to set SharedPreference.(key:%s, val:%s)", ConfigurationKey.LAST_ACCESS_TIME, mLastAccessDateMap);
        }
    }

    /**
     * Lazy-loaded like the other getters, from EXPIRE_DATE; the result is "" when nothing is
     * stored, which checkExpireDate treats as expired.
     */
    public String getExpireDate(AccountType aType)
    {
        Timber.d("getExpireDate(%s)", aType);

        if (TextUtils.isEmpty(mExpireDateMap.get(aType)))
        {
            String expireDate = "";

            // 設定を取得する。
            Object expireDateObj = Configuration.get(ConfigurationKey.EXPIRE_DATE);
            if (expireDateObj instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) expireDateObj;
                if (map.get(aType) != null) {
                    expireDate = (String)map.get(aType); // aType から mainでもsubでも引く。
                }
            } else if (expireDateObj instanceof String) {
                // マップ化以前のデータが存在する場合
                expireDate = (String)expireDateObj;
            } else {
                Timber.w("getExpireDate():EXPIRE DATE is not Map and String");
            }

            mExpireDateMap.put(aType, expireDate);
        }

        Timber.d("getExpireDate(): mExpireDateMap = %s", mExpireDateMap);

        return mExpireDateMap.get(aType);
    }

    /**
     * 認証解除日を保存する
     * @param aType AccountType
     * @param expireDate 認証解除日
     */
    public void setExpireDate(AccountType aType, String expireDate)
    {
        Timber.d("setExpireDate(%s, %s)", aType, expireDate);

        // Null becomes "", which SessionUtility.checkExpireDate reports as expired; BOTH writes
        // all three keys, as in setAccountId.
        mExpireDateMap.put(aType, (expireDate == null)? "": expireDate);
        Timber.d("setExpireDate(): mExpireDateMap = %s", mExpireDateMap);

        if (aType == AccountType.BOTH) {
            mExpireDateMap.put(AccountType.SUB, (expireDate == null)? "": expireDate);
            mExpireDateMap.put(AccountType.MAIN, (expireDate == null)? "": expireDate);
        }

        ConcurrentHashMap<AccountType, String> expireDateMap = new ConcurrentHashMap<>(mExpireDateMap);
        if (!Configuration.put(ConfigurationKey.EXPIRE_DATE, expireDateMap))
        {
            Timber.d("setExpireDate(): failed to set SharedPreference.(key:%s, val:%s)", ConfigurationKey.EXPIRE_DATE, mExpireDateMap);
        }
    }

    /**
     * フリープランアカウントの場合、有効期限をフリープラン用の日付に設定する
     */
    public void updateFreePlanExpireDate()
    {
        // Only free plan accounts are affected, and only their SUB expire date is overwritten,
        // with the fixed Constants value.
        if (!ServiceManager.getInstance().isFreePlanAccount()) {
            return;
        }

        setExpireDate(AccountType.SUB, Constants.FREE_PLAN_EXPIRE_DATE);
    }

    /**
     * Unlike the string getters, returns a map. It comes from the stored map under aType, or from
     * the whole stored map when the entry under aType is a String. When nothing usable is stored,
     * a new empty map is returned.
     */
    public Map<String, String> getAccountInfo(AccountType aType)
    {
        Timber.d("getAccountInfo(%s)", aType);

        if (CollectionUtility.isEmpty(mAccountInfoMap.get(aType))) {
            Map<String, String> accountInfo = null;

            // 設定を取得する。
            Object accountInfoObj = Configuration.get(ConfigurationKey.ACCOUNT_INFO);
            if (accountInfoObj instanceof Map)
            {
                Map<?, ?> map = (Map<?, ?>) accountInfoObj;
                // 値が Map ではなく String の場合がある。
                Object objInfo = map.get(aType);
                if (objInfo instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, String> tmpAccountInfo = (Map<String, String>) objInfo;
                    accountInfo = tmpAccountInfo;
                } else if (objInfo instanceof String) {
                    // 取得したマップ全体をそのまま使う
                    @SuppressWarnings("unchecked")
                    Map<String, String> tmpAccountInfo = (Map<String, String>) accountInfoObj;
                    // The stored map is then taken as this account's info as it is, with no
                    // per-type lookup.
                    accountInfo = tmpAccountInfo;
                } else {
                    Timber.w("getAccountInfo():ACCOUNT_INFO is not Map");

                    // 初期化
                    accountInfo = new ConcurrentHashMap<String, String>();
                }
            }
            else
            {
                Timber.w("getAccountInfo():ACCOUNT_INFO is not Map");

                // 初期化
                accountInfo = new ConcurrentHashMap<String, String>();
            }

            mAccountInfoMap.put(aType, accountInfo);
        }

        Timber.d("getAccountInfo(): mAccountInfoMap = %s", mAccountInfoMap);

        return mAccountInfoMap.get(aType);
    }

    /**
     * アカウント情報を設定する。
     *
     * @param aType アカウント種別
     * @param accountInfo アカウント情報
     */
    public void setAccountInfo(AccountType aType, Map<String, String> accountInfo)
    {
        // BOTH is applied separately to MAIN and SUB, so each gets its own side effects and its
        // own entry; no BOTH entry is stored.
        if (aType == AccountType.BOTH) {
            setAccountInfoInner(AccountType.MAIN, accountInfo);
            setAccountInfoInner(AccountType.SUB, accountInfo);
        } else {
            setAccountInfoInner(aType, accountInfo);
        }
    }

    /**
     * Applies side effects before storing the info: for service code DM it sets the account ID and
     * server date, then it sets safe mode, age, gender and expire date. The caller's map is stored
     * as given after the gender key is added to it, so the caller sees that change too.
     */
    private void setAccountInfoInner(AccountType aType, Map<String, String> accountInfo)
    {
        Timber.d("setAccountInfo(%s, %s)", aType, accountInfo);

        // Null info changes nothing, not even the expire date.
        if (accountInfo == null) {
            Timber.d("Illegal argument. accountInfo is null.");
            return;
        }

        // DMサービスの場合はアカウントIDとサーバ日時を反映する
        if ("DM".equals(ServiceManager.getInstance().getServiceCode(aType))) {
            String accountId = accountInfo.get("account_id");
            Timber.d("setAccountInfo(): accountId = %s", accountId);
            if (!TextUtils.isEmpty(accountId)) {
                // An empty account_id keeps the existing ID rather than clearing it.
                setAccountId(aType, accountId);
            }
            try {
                // A missing or malformed access_date is only logged; the remaining steps still
                // run.
                Authentication.setServerDate(DateUtility.fromString(accountInfo.get("access_date"), "yyyy-MM-dd'T'HH:mm:ssZ"));
            } catch (ParseException e) {
                Timber.e(e, "Set ServerDate failed! access_date=%s", accountInfo.get("access_date"));
            }
        }

        String safeMode = accountInfo.get("safe_mode");
        Timber.d("setAccountInfo(): safeMode = %s", safeMode);
        if (!TextUtils.isEmpty(safeMode)) {
            // Any value other than "1" turns safe mode off; an empty value leaves it unchanged.
            BehaviorManager.setSafeMode(aType, safeMode.equals("1"));
        }

        String birthday = accountInfo.get("birthday");
        Timber.d("setAccountInfo(): birthday = %s", birthday);
        if (!TextUtils.isEmpty(birthday) && !birthday.equals(BIRTHDAY_UNKNOWN)) {
            // Age is kept in one field for all account types, so the last call with a known
            // birthday wins.
            mAccountAge = DateUtility.calculateAge(birthday);
        }

        // 性別コードを gender 値に変換する
        String sexCode = accountInfo.get("sex_code");
        Timber.d("setAccountInfo(): gender = %s", sexCode);
        if (!TextUtils.isEmpty(sexCode)) {
            // Code "1" maps gender to "4", "2" maps to "2", and any other non-empty code maps to
            // "1". Without sex_code no gender key is written.
            switch (sexCode) {
                case SessionUtility.SEX_CODE_MALE:
                    accountInfo.put("gender", Short.toString((short) 4));
                    break;
                case SessionUtility.SEX_CODE_FEMALE:
                    accountInfo.put("gender", Short.toString((short) 2));
                    break;
                default:
                    accountInfo.put("gender", Short.toString((short) 1));
                    break;
            }
        }

        String expireDate = accountInfo.get("expire_date");
        Timber.d("setAccountInfo(): expireDate = %s", expireDate);
        // Always called, so info without expire_date sets the expire date to "", and the session
        // then reads as expired.
        setExpireDate(aType, expireDate);

        Timber.d("setAccountInfo(): accountInfo = %s", accountInfo);

        // Reloads the persisted account info, with the current cache as fallback, and replaces the
        // field with it. Entries for other types therefore come from Configuration before this
        // type's entry is added and the map is written back.
        mAccountInfoMap = Configuration.get(ConfigurationKey.ACCOUNT_INFO, mAccountInfoMap);
        if (mAccountInfoMap == null) {
            mAccountInfoMap = new ConcurrentHashMap<AccountType, Map<String, String>>();
        }
        mAccountInfoMap.put(aType, accountInfo);
        Configuration.put(ConfigurationKey.ACCOUNT_INFO, mAccountInfoMap);
    }

    /**
     * 契約情報の取り出し
     */
    @SuppressWarnings("unchecked")
    private <T> Map<String, String> getContractTypeFromSharedPreference()
    {
        // 設定を取得する。
        Object contractTypeObj = Configuration.get(ConfigurationKey.CONTRACT_TYPE);

        // Returns null when no map is stored, which isSpmodeOrAhamo turns into an unknown contract
        // type.
        if (contractTypeObj instanceof Map) {
            return (Map<String, String>)contractTypeObj;
        }
        return null;
    }

    /**
     * 購入処理への遷移可否チェック
     *
     * @return true: 購入処理に遷移可能, false: 購入処理に遷移不可
     */
    public boolean isEnablePurchaseFlow()
    {
        // Purchase is allowed when MAIN is not logged in or the contract type is unknown;
        // otherwise it is allowed only for the contract types isSpmodeOrAhamo accepts.
        final ServiceManager aManager = ServiceManager.getInstance();
        if (aManager.isNotLoggedIn(AccountType.MAIN))
        {
            Timber.d("enable, not logged in");
            return true;
        }

        Boolean isSpmodeOrAhamo = isSpmodeOrAhamo();
        Timber.d("isSpmodeOrAhamo = %s", isSpmodeOrAhamo);

        // nullの場合は契約タイプ確認失敗で購入処理を許可する。
        return (isSpmodeOrAhamo != null)?isSpmodeOrAhamo:true;
    }

    /**
     * SS情報1 (契約モード)
     */
    public enum SSInfo1 {
        /**
         * Codes compared with the stored ss_info1 value; only I_MODE, SP_MODE and NOT_I_SP_MODE
         * take part in the checks.
         */
        I_MODE("0"),
        SP_MODE("1"),
        MULTI_MODE("2"),
        NOT_I_SP_MODE("3"),
        NOT_DOCOMO("4");

        private final String mValue;

        SSInfo1(String aValue) {
            this.mValue = aValue;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * ahamo 判定
     */
    public enum SSInfo3 {
        /**
         * Codes for ss_info3; only value "1" is checked, and only together with ss_info1
         * NOT_I_SP_MODE.
         */
        NONE("0"),
        AHAMO("1");

        private final String mValue;

        SSInfo3(String aValue) {
            this.mValue = aValue;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * 契約種別の判定
     * @return null: 契約種別が取得出来ない場合、true: iモード/spモードまたはahamo, false: それ以外
     */
    private Boolean isSpmodeOrAhamo() {

        // Reads from the in-memory map first. If either key is missing, both are reloaded from
        // Configuration, and missing stored values are cached as "".
        Object ssInfo1Obj = mContractTypeMap.get(CONTRACT_TYPE_KEY_SSINFO1);
        Object ssInfo3Obj = mContractTypeMap.get(CONTRACT_TYPE_KEY_SSINFO3);

        if (ssInfo1Obj == null || ssInfo3Obj == null) {
            Map<String, String> contractTypeMap = getContractTypeFromSharedPreference();
            if (contractTypeMap == null) {
                Timber.d("Does not exist in SharedPreference. file/key(%s/%s)", ConfigurationKey.CONTRACT_TYPE.getFileName(), ConfigurationKey.CONTRACT_TYPE.getKey());
                // Null means no contract type was ever stored, which callers handle differently
                // from false.
                return null;
            }
            String ssInfo1 = (contractTypeMap.get(CONTRACT_TYPE_KEY_SSINFO1) == null) ? "" : (String) contractTypeMap.get(CONTRACT_TYPE_KEY_SSINFO1);
            mContractTypeMap.put(CONTRACT_TYPE_KEY_SSINFO1, ssInfo1);
            String ssInfo3 = (contractTypeMap.get(CONTRACT_TYPE_KEY_SSINFO3) == null) ? "" : (String) contractTypeMap.get(CONTRACT_TYPE_KEY_SSINFO3);
            mContractTypeMap.put(CONTRACT_TYPE_KEY_SSINFO3, ssInfo3);
        }

        String ssInfo1 = mContractTypeMap.get(CONTRACT_TYPE_KEY_SSINFO1);
        Timber.v("(%s) -> %s", CONTRACT_TYPE_KEY_SSINFO1, ssInfo1);

        String ssInfo3 = mContractTypeMap.get(CONTRACT_TYPE_KEY_SSINFO3);
        Timber.v("(%s) -> %s", CONTRACT_TYPE_KEY_SSINFO3, ssInfo3);

        // True for ss_info1 "0" or "1", or for ss_info1 "3" together with ss_info3 "1"; for
        // example ("2", "1") gives false.
        if (isImodeOrSpmode(ssInfo1) || isAhamo(ssInfo1,ssInfo3)) {
            return true;
        }
        return false;
    }

    private boolean isImodeOrSpmode(String ssInfo1) {
        return TextUtils.equals(ssInfo1, SessionManager.SSInfo1.I_MODE.getValue())
                || TextUtils.equals(ssInfo1, SessionManager.SSInfo1.SP_MODE.getValue());
    }

    private boolean isAhamo(String ssInfo1, String ssInfo3) {
        return  TextUtils.equals(ssInfo1, SessionManager.SSInfo1.NOT_I_SP_MODE.getValue())
                && TextUtils.equals(ssInfo3, SessionManager.SSInfo3.AHAMO.getValue());
    }




    /**
     * 年齢取得
     *
     * @return 年齢(負数：未設定)
     */
    public int getAccountAge()
    {
        // A negative age means not yet set; the fallback reads the birthday from the SUB account
        // info, not from MAIN.
        if (mAccountAge < 0)
        {
            Map<String, String> accountInfo = getAccountInfo(AccountType.SUB);
            if (null != accountInfo) {
                mAccountAge = DateUtility.calculateAge(accountInfo.get("birthday"));
            }
        }
        return mAccountAge;
    }

    /**
     * アカウントオーナーIDを取得する
     *
     * @param aType アカウント種別
     * @return アカウントオーナーID
     */
    public <T> String getOwnerId(AccountType aType)
    {
        // BOTH has no owner ID of its own: it returns "" without touching the cache or
        // Configuration.
        if (AccountType.BOTH == aType)
        {
            Timber.w("accountType is BOTH.");
            return "";
        }

        if (TextUtils.isEmpty(mOwnerIdMap.get(aType)))
        {
            String ownerId = "";

            // 設定を取得する。
            Object ownerIdObj = Configuration.get(ConfigurationKey.OWNER_ID);

            if (ownerIdObj instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<AccountType, T> map = (Map<AccountType, T>) ownerIdObj;
                if (map.get(aType) != null) {
                    ownerId = (String)map.get(aType);
                }
            } else if (ownerIdObj instanceof String) {
                // マップ化以前のデータが存在する場合
                ownerId = (String)ownerIdObj;
            }

            mOwnerIdMap.put(aType, ownerId);

            Timber.d("mOwnerIdMap = %s", mOwnerIdMap);
        }

        String ownerId = mOwnerIdMap.get(aType);
        Timber.v("(%s) -> %s", aType, ownerId);
        return ownerId;
    }

    /**
     * アカウントオーナーIDを設定する。
     *
     * @param aType アカウント種別
     * @param ownerId アカウントオーナーID。
     */
    public void setOwnerId(AccountType aType, String ownerId)
    {
        Timber.v("(%s, %s)", aType, ownerId);

        // BOTH writes MAIN and SUB but never a BOTH key, matching getOwnerId, which refuses BOTH.
        if (aType == AccountType.BOTH) {
            //両方のアカウントのアカウントオーナーIDを登録する。
            mOwnerIdMap.put(AccountType.MAIN, (ownerId == null)? "": ownerId);
            mOwnerIdMap.put(AccountType.SUB, (ownerId == null)? "": ownerId);
        } else {
            //指定のアカウントのアカウントオーナーIDを登録する。
            mOwnerIdMap.put(aType, (ownerId == null)? "": ownerId);
        }

        Timber.d("mOwnerIdMap = %s", mOwnerIdMap);

        ConcurrentHashMap<AccountType, String> ownerIdMap = new ConcurrentHashMap<>(mOwnerIdMap);
        if (!Configuration.put(ConfigurationKey.OWNER_ID, ownerIdMap))
        {
            Timber.d("setOwnerId(): failed to set SharedPreference.(key:%s, val:%s)", ConfigurationKey.OWNER_ID, mOwnerIdMap);
        }
    }

    /**
     * ログイン連携のためのクエリを付与する。
     *
     * @param aType アカウント種別
     * @param baseUri 対象URI
     * @return ログイン連携パラメータが付与されたURI
     */
    public Uri appendQueryForLoginCoordination(AccountType aType, Uri baseUri)
    {
        Timber.d("start appendQueryForLoginCoordination(%s)", baseUri);

        // Without an account ID or a device ID the URI is returned unchanged.
        String accountId = getAccountId(aType);
        String deviceId = DeviceManager.getInstance().getDeviceId();

        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(deviceId))
        {
            Timber.d("appendQueryForLoginCoordination(): accountId or deviceId not found.");
            return baseUri;
        }

        // 時刻文字列生成
        String timeStamp = DateUtility.getTimeStampExtendedFormat();

        // SHA256 hash
        String sk = StringUtility.toSha256HashHex(accountId + timeStamp);
        // The hash of account ID plus timestamp is used only when its length equals the account ID
        // length; otherwise the URI is returned unchanged.
        if (sk == null || sk.length() != accountId.length())
        {
            Timber.d("appendQueryForLoginCoordination(): Failed to get hashed accountId.");
            return baseUri;
        }

        // hashとdeviceのマージ
        StringBuilder buf = new StringBuilder(128);
        // Interleaves each hash character with the device ID character at the same index: hash
        // "ab" and device ID "xy" give "axby", twice the hash length. The vt parameter then
        // carries the same timestamp that went into the hash.
        for (int i = 0; i < sk.length(); i++)
        {
            buf.append(sk.charAt(i));
            buf.append(deviceId.charAt(i));
        }

        // ログイン連携のためのパラメータを付与
        Uri uri = baseUri.buildUpon()
                .appendQueryParameter(LOGIN_COORD_PARAM_SK, buf.toString()) // shuffled hash
                .appendQueryParameter(LOGIN_COORD_PARAM_VT, timeStamp) // timestamp
                .build();
        Timber.d("end appendQueryForLoginCoordination() -> %s", uri);
        return uri;
    }

    /**
     * 契約タイプを設定する。
     *
     * @param ssInfo1 SSの動作タイプ
     * @param ssInfo3 回線タイプ
     */
    public void setContractType(String ssInfo1, String ssInfo3)
    {
        Timber.v("(%s, %s)", ssInfo1, ssInfo3);

        // Null codes are stored as "", which matches no code in isSpmodeOrAhamo, so a logged-in
        // purchase check then returns false.
        mContractTypeMap.put(CONTRACT_TYPE_KEY_SSINFO1, (ssInfo1 == null)? "": ssInfo1);
        mContractTypeMap.put(CONTRACT_TYPE_KEY_SSINFO3, (ssInfo3 == null)? "": ssInfo3);
        Timber.d("mContractTypeMap = %s", mContractTypeMap);

        // Unlike the other setters, this passes the live map itself to Configuration rather than a
        // copy.
        if (!Configuration.put(ConfigurationKey.CONTRACT_TYPE, mContractTypeMap))
        {
            Timber.d("setContractType(): failed to set SharedPreference.(key:%s, val:%s)", ConfigurationKey.CONTRACT_TYPE, mContractTypeMap);
        }
    }
}
