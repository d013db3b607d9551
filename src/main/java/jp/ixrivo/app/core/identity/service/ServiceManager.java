/*
 * Keeps each account's service code, service type, metadata type and content type, and joins them
 * into a cached service ID, which is the code followed by the three types' integer values. The
 * type setters, and setTypesWithServicePlanId, which splits a server plan ID into the three types,
 * funnel into updateServiceId, so the cached ID always follows the latest components. getServiceId
 * and getServicePlanId read that cache and, in operation mode, swap some IDs for their
 * business-use forms; the many is*Account checks compare those results with fixed IDs. The service
 * type, EPUB type and business-login maps are written through to Configuration and reloaded from
 * it when the in-memory copy is empty or unset.
 */
package jp.ixrivo.app.core.identity.service;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.Constants;
import jp.ixrivo.app.common.util.ServerManager;
import jp.ixrivo.app.core.content.content.ContentType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataType;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.PlanCode;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import timber.log.Timber;

/**
 * One process-wide instance holds state keyed by AccountType; a setter given BOTH writes the BOTH
 * entry and also copies the value to MAIN and SUB, while a value set for MAIN or SUB never reaches
 * BOTH.
 */
public class ServiceManager {
	private static ServiceManager sInstance = null;
	/**
	 * With matches(), only ten-character IDs pass: two letters, three hex digits, any one
	 * character, four hex digits; "DM441-0001" gives group 1 "DM", group 2 "441", group 3 "-" and
	 * group 4 "0001".
	 */
	public static final Pattern SERVICE_PLAN_ID_PTN = Pattern.compile("^([A-Za-z]{2})([0-9A-Fa-f]{3})(.)([0-9A-Fa-f]{4})");

	private ModelType mModelType = ModelType.SUBSCRIPTION;

	private Map<AccountType, String> mServiceIdMap = new ConcurrentHashMap<>();
	private Map<AccountType, String> mServiceCodeMap = new ConcurrentHashMap<>();
	/**
	 * MAIN and SUB start as PREVIEW, so the first getServiceType call for either one reads the
	 * stored value from Configuration.
	 */
	private Map<AccountType, ServiceType> mServiceTypeMap = new ConcurrentHashMap<AccountType, ServiceType>() {{
		put(AccountType.MAIN, ServiceType.PREVIEW);
		put(AccountType.SUB, ServiceType.PREVIEW);
	}};
	private Map<AccountType, MetadataType> mMetadataTypeMap = new ConcurrentHashMap<AccountType, MetadataType>() {{
		put(AccountType.MAIN, MetadataType.PREVIEW);
		put(AccountType.SUB, MetadataType.PREVIEW);
	}};
	private Map<AccountType, ContentType> mContentTypeMap = new ConcurrentHashMap<AccountType, ContentType>() {{
		put(AccountType.MAIN, ContentType.PREVIEW);
		put(AccountType.SUB, ContentType.PREVIEW);
	}};
	/**
	 * Left empty until setEpubType first loads the stored map into it.
	 */
	private Map<AccountType, EpubType> mEpubTypeMap = new ConcurrentHashMap<>();
	/**
	 * Filled lazily from Configuration by isBizLogin or setBizLogin.
	 */
	private Map<AccountType, Boolean> mIsBizLoginMap = new ConcurrentHashMap<>();
	private String mNoMaskingCookie;
	private AppType mAppType;
	private String mOppositeAppPackage;

	private ServiceManager() {}

	/**
	 * Lazy creation under the class lock, so concurrent first callers all get the same instance.
	 */
	public static synchronized ServiceManager getInstance() {
		if (sInstance == null) {
			sInstance = new ServiceManager();
		}
		return sInstance;
	}

	/**
	 * サーバーから取得した販売プラン種別のサービスプラン ID をアプリ内で扱うサービスプランコードとプランコードに分離し、
	 * MetadataType, ContentType, ServiceType を設定します。
	 *
	 * @param accountType 本アカウントまたは副アカウント、統合アカウント
	 * @param servicePlanId サービスプラン ID
	 */
	public synchronized void setTypesWithServicePlanId(final AccountType accountType, final String servicePlanId) {
		Timber.d("setTypesWithServicePlanId(%s, %s)", accountType, servicePlanId);
		// An empty or null ID leaves every map untouched.
		if (TextUtils.isEmpty(servicePlanId)) {
			Timber.d("setTypesWithServicePlanId(): servicePlanId is empty.");
			return;
		}

		final Matcher m = SERVICE_PLAN_ID_PTN.matcher(servicePlanId);
		// A malformed ID throws instead of returning; conversionOperationServiceId, by contrast,
		// hands back its input unchanged.
		if (!m.matches()) {
			throw new IllegalArgumentException("invalid servicePlanId format");
		}
		final String planIds = m.group(2);
		// A successful match makes group 2 exactly three characters, so this check always passes.
		if (!TextUtils.isEmpty(planIds) && planIds.length() >= 3) {
			try {
				// Each digit of group 2 feeds one type: "441" gives ServiceType from '4',
				// MetadataType from '4' and ContentType from '1'. The service type is written
				// last, so the ID rebuilt inside doSetServiceType already sees the new metadata
				// and content values. The service code in group 1 is not stored.
				mMetadataTypeMap.put(accountType, MetadataType.toMetadataType(Integer.parseInt(planIds.substring(1, 2))));
				mContentTypeMap.put(accountType, ContentType.toContentType(Integer.parseInt(planIds.substring(2, 3))));
				doSetServiceType(accountType, ServiceType.toServiceType(Integer.parseInt(planIds.substring(0, 1))));
				Timber.d("setTypesWithServicePlanId(): ServiceType=%s, MetadataType=%s, ContentType=%s"
						, getServiceType(accountType)
						, mMetadataTypeMap.get(accountType)
						, mContentTypeMap.get(accountType));
			} catch (NumberFormatException e) {
				// A hex letter such as 'a' fails parseInt here; any map written before the failing
				// digit keeps its new value, and no service listener is notified.
				Timber.e(e, "NumberFormatException : ");
			}
		}

		Timber.d("setTypesWithServicePlanId(): end.");
	}

	/**
	 * Derives metadata and content types from a service type, stores all three, then tells the
	 * ServiceUtility listener.
	 */
	public void serviceIdSelector(AccountType accountType, ServiceType st) {
		synchronized (ServiceManager.this) {
			Timber.d("(%s, %s)", accountType, st);

			MetadataType mt = MetadataType.toMetadataType(st.toInt());
			ContentType ct = ContentType.AUTHORIZED;
			// The metadata type always takes the service type's integer. The content type takes
			// that same integer for PREVIEW and NONE, becomes PURCHASED for QUALIFIED, and
			// AUTHORIZED for every other type.
			switch (st) {
			case PREVIEW:
			case NONE:
				ct = ContentType.toContentType(st.toInt());
				break;
			case QUALIFIED:
				ct = ContentType.PURCHASED;
				break;
			}

			// Each of these three setters rebuilds the service ID, so only the ID built by
			// setContentType reflects all three new values.
			doSetServiceType(accountType, st);
			setMetadataType(accountType, mt);
			setContentType(accountType, ct);
		}
		// Runs after the lock is released, so a listener that calls back into this class does not
		// run while the lock is held.
		if (ServiceUtility.sServiceCodeListener != null) {
			ServiceUtility.sServiceCodeListener.onChange();
		}
		Timber.d("serviceIdSelector() end.");
	}

	/**
	 * サービス ID を取得します。
	 * 運用時は事業利用向けのサービス ID に変換して返します。
	 *
	 * @param accountType 本アカウントまたは副アカウント、統合アカウント
	 * @return サービス ID
	 * @see #getServiceType(AccountType)
	 * @see #getMetadataType(AccountType)
	 * @see #getContentType(AccountType)
	 */
	public synchronized String getServiceId(AccountType accountType) {
		// A cached ID wins; otherwise one is built, and it is cached only when it is not null.
		String sid = mServiceIdMap.get(accountType);
		if (sid == null) {
			sid = createServiceId(accountType);
			if (sid != null) {
				mServiceIdMap.put(accountType, sid);
			}
		}

		// An ID holding "-" is treated as invalid, so a full plan ID is never returned as a
		// service ID.
		if (sid == null || sid.contains("-")) {
			Timber.v("(%s) invalid serviceId", accountType);
			return null;
		}

		// In operation mode the raw cached ID is mapped with the same rules as
		// getOperationServiceId, and the first match wins. If the business-login flag is set, that
		// branch applies to any ID that did not match the earlier two.
		if (ServiceTypeHC.isOperation()) {
			String serviceId = mServiceIdMap.get(accountType);
			if (serviceId == null) {
				sid = null;
			} else {
				if ("DM111".equals(serviceId)) {
					// 契約プランの場合、事業利用へ切替え
					sid = "DM991";
				} else if ("DM441".equals(serviceId)) {
					// 無料プランの場合、事業利用へ切替え
					sid = "DMCC1";
				} else if (isBizOfOperation(accountType) || "DM221".equals(serviceId)) {
					// 事業利用の場合、一時利用へ切替え
					sid = serviceId.replaceAll(String.valueOf(ServiceType.TEMPORARY.toInt()), "a");
				} else if ("DM552".equals(serviceId)) {
					// Ｄ版の場合、事業版Ｄ版へ切替え
					sid = serviceId.replaceAll(String.valueOf(ServiceType.QUALIFIED.toInt()), "d");
				}
			}
		}

		Timber.v("(%s) -> %s", accountType, sid);
		return sid;
	}

	/**
	 * サービス ID に販売プランコードを付加したサービスプラン ID をアカウント種別ごとに返します。
	 * 利用可能なプランがないアカウントは含めません。
	 *
	 * @return <key, value> = <AccountType, servicePlanId>
	 */
	public synchronized Map<AccountType, String> getServicePlanIdMap() {
		// Built from the raw cached IDs, so, unlike getServicePlanId, no operation-mode conversion
		// happens here.
		Map<AccountType, String> servicePlanIdMap = new HashMap<>();
		for (AccountType at : mServiceIdMap.keySet()) {
			String sid = mServiceIdMap.get(at);
			if (!TextUtils.isEmpty(sid)){
				PlanCode planCode = BehaviorManager.getPlanCode(at);
				// An account with no available plan is left out of the result entirely.
				if (!planCode.hasAvailablePlan()) {
					Timber.v("(%s) planCode=%s -> %s", at, planCode, sid);
					continue;
				}
				// The plan code's string form follows the hyphen, for example "DM441" becomes
				// "DM441-<plan code>".
				servicePlanIdMap.put(at, String.format("%s-%s", sid, planCode));
			}
		}
		Timber.v("-> %s", servicePlanIdMap);
		return servicePlanIdMap;
	}

	/**
	 * サービスプラン ID を事業利用向けのサービスプラン ID に変換します。
	 *
	 * @param servicePlanId 変換前のサービスプラン ID
	 * @param accountType 本アカウントまたは副アカウント、統合アカウント
	 * @return 事業利用向けに変換したサービスプラン ID
	 */
	public String conversionOperationServiceId(final String servicePlanId, final AccountType accountType) {
		// Unlike getServiceId, this converts without checking for operation mode; only the
		// business-login branch depends on it.
		Matcher m = SERVICE_PLAN_ID_PTN.matcher(servicePlanId);
		if (!m.matches()) {
			Timber.w("invalid servicePlanId format");
			return servicePlanId;
		}

		// The first five characters are the service ID and the rest is kept as it is: "DM441-0001"
		// becomes "DMCC1" + "-0001".
		return getOperationServiceId(servicePlanId.substring(0,5), accountType) + servicePlanId.substring(5);
	}

	/**
	 * 引数のサービス ID を事業利用向けのサービス ID に変換して返却する。
	 */
	private String getOperationServiceId(final String serviceId, final AccountType accountType) {
		String sid = serviceId;
		// The branches are checked in order, and only the first match changes the ID.
		if ("DM111".equals(sid)) {
			// 契約プランの場合、事業利用へ切替え
			sid = "DM991";
		} else if ("DM441".equals(sid)) {
			// 無料プランの場合、事業利用へ切替え
			sid = "DMCC1";
		} else if (isBizOfOperation(accountType) || "DM221".equals(sid)) {
			// 事業利用の場合、一時利用へ切替え
			sid = sid.replaceAll(String.valueOf(ServiceType.TEMPORARY.toInt()), "a");
		} else if ("DM552".equals(sid)) {
			// Ｄ版の場合、事業版Ｄ版へ切替え
			sid = sid.replaceAll(String.valueOf(ServiceType.QUALIFIED.toInt()), "d");
		}
		return sid;
	}

	/**
	 * 契約プランが存在するアカウントか否か判定します。
	 *
	 * @return true : 契約プラン有りアカウント(運用時の事業利用向けも含む)、false : 契約プラン無し
	 */
	public boolean isContractPlanAccount() {
		// getServiceId has already turned "DM111" into "DM991" in operation mode, so both values
		// are accepted there.
		String serviceId = getServiceId(AccountType.SUB);
		if (TextUtils.equals(serviceId, "DM111")) {
			return true;
		}
		if (ServiceTypeHC.isOperation()) {
			return TextUtils.equals(serviceId, "DM991");
		}
		return false;
	}

	public boolean isFreePlanAccount() {
		// The plan ID comes from the converted service ID, so in operation mode the free plan
		// appears as "DMCC1-0001".
		if (TextUtils.equals(getServicePlanId(AccountType.SUB), "DM441-0001")) {
			return true;
		}
		if (ServiceTypeHC.isOperation()) {
			return TextUtils.equals(getServicePlanId(AccountType.SUB), "DMCC1-0001");
		}
		return false;
	}

	/**
	 * キャッシュを行わないアカウントか否かを判定します。
	 *
	 * @return true : Magazineアプリの未ログインアカウント、または、無料プランアカウント
	 */
	public boolean isNonCacheAccount() {
		// For the Magazine app, only the MAIN account's login state is checked.
		return isFreePlanAccount() || (isAppTypeMagazine() && isNotLoggedIn(AccountType.MAIN));
	}

	/**
	 * Ｄ契約版、または、事業アカウントの判定を行います。
	 *
	 * @return true : Ｄ契約版または事業アカウント、false : それ以外
	 */
	public boolean isContractOrBizAccount() {
		String serviceId = getServiceId(AccountType.SUB);
		// Compares the SUB account's ID after operation-mode conversion.
		return isDAccountSubscriptionContract(serviceId) || isBizAccount(serviceId);
	}

	/**
	 * 副アカウントがＰＦアカウントか否か判定。<br>
	 * ＰＦアカウントの定義: 事業アカウント、または、サービスIDが DM331 のアカウント。
	 *
	 * @param serviceId : 副アカウントのサービスID
	 * @return true : ＰＦアカウント、false : ＰＦアカウント以外
	 */
	public boolean isPFaccount(String serviceId) {
		return ServiceManager.getInstance().isBizAccount(serviceId) || TextUtils.equals(serviceId, "DM331");
	}

	/**
	 * 本アカウントがＤアカウントで、副アカウントがＰＦアカウントか否か判定。
	 *
	 * @return true : 「本＆副」＝「Ｄ本＆ＰＦアカウント」、false 　:上記以外
	 */
	public boolean isMainSubDifferentAccount() {
		// Checks that MAIN is a D account and, on top of that, that SUB is a PF account.
		if (ServiceManager.getInstance().isDAccount()) {
			String serviceId = ServiceManager.getInstance().getServiceId(AccountType.SUB);
			if (ServiceManager.getInstance().isPFaccount(serviceId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 未ログイン時は true を返します。<br>
	 * サービス ID が取得できない場合、または "DM000" の場合を未ログインと判定します。
	 *
	 * @return 未ログイン状態か否か
	 */
	public boolean isNotLoggedIn(AccountType accountType) {
		// getServiceId runs up to three times here, and each call may build and cache an ID.
		Timber.d("isNotLoggedIn() serviceId=%s", getInstance().getServiceId(accountType));
		return ((getInstance().getServiceId(accountType) == null)
				|| TextUtils.equals(getInstance().getServiceId(accountType), "DM000"));
	}
	/**
	 * 契約済か否か.
	 *
	 * @param serviceId サービスIDを指定
	 * @return true : 契約済アカウント、false : 契約されていない または 不明
	 */
	public boolean isDAccountSubscriptionContract(String serviceId) {
		Timber.d("serviceId=%s", serviceId);
		// Matches "DM552" and "DMdd2", the same pair isDAccount checks, plus "DM111" and "DM991".
		return TextUtils.equals("DM552", serviceId) ||
				TextUtils.equals("DM111", serviceId) ||
				TextUtils.equals("DMdd2", serviceId) ||
				TextUtils.equals("DM991", serviceId);
	}

	public boolean isDAccount() {
		String serviceId = getServiceId(AccountType.MAIN) ;
		Timber.d("serviceId=%s", serviceId);
		return isDAccount(serviceId) ;
	}

	/**
	 * Ｄアカウントか否か (サービスIDで判定する).
	 *
	 * @param serviceId サービスIDを指定
	 * @return true : 対象、false : 対象外 または 不明
	 */
	public boolean isDAccount( String serviceId ) {
		Timber.d("serviceId=%s", serviceId);
		// Matches only "DM552" and "DMdd2"; null or any other value gives false.
		return TextUtils.equals("DM552", serviceId) ||
				TextUtils.equals("DMdd2", serviceId);
	}

	/**
	 * 事業利用か否か.
	 *
	 * @param serviceId サービスIDを指定
	 * @return true : 対象、false : 対象外 または 不明
	 */
	public boolean isBizAccount( String serviceId ) {
		Timber.d("serviceId=%s", serviceId);
		// Matches only "DM221" and "DMaa1".
		return TextUtils.equals("DM221", serviceId) ||
				TextUtils.equals("DMaa1", serviceId);
	}

	/**
	 * 本アカウントがＤアカウント 且つ、副アカウントが事業アカウントか否か.
	 *
	 * @return true : 対象、false : 対象外 または 不明
	 */
	public boolean isBizAccountOnDAccount() {
		return ( this.isDAccount() &&
				isBizAccount(ServiceManager.getInstance().getServiceId(AccountType.SUB)) );
	}

	/**
	 * サービス ID に販売プランコードを付加したサービスプラン ID を返します。<br>
	 * サービス ID が空の場合、または利用可能なプランがない場合はサービス ID をそのまま返します。
	 *
	 * @return サービスプラン ID（サービス ID + 販売プランコード）
	 * @see #getServiceId(AccountType) サービス ID
	 */
	public synchronized String getServicePlanId(AccountType accountType) {
		// Returns null or empty as is, so callers can get null here.
		String sid = getServiceId(accountType);
		if (TextUtils.isEmpty(sid)) {
			Timber.v("(%s) service id is empty.", accountType);
			return sid;
		}

		PlanCode planCode = BehaviorManager.getPlanCode(accountType);
		if (!planCode.hasAvailablePlan()) {
			Timber.v("(%s) planCode=%s -> %s", accountType, planCode, sid);
			return sid;
		}

		String servicePlanId = String.format("%s-%s", sid, planCode);
		Timber.v("(%s) -> %s", accountType, servicePlanId);
		return servicePlanId;
	}

	/**
	 * Returns only the code set through setServiceCode; nothing is built here.
	 */
	public synchronized String getServiceCode(AccountType accountType) {
		String code = mServiceCodeMap.get(accountType);
		if (code != null) {
			Timber.v("(%s) -> %s", accountType, code);
			return code;
		}

		Timber.v("-> null");
		return null;
	}

	public synchronized void setServiceCode(AccountType accountType, String code) {
		Timber.d("(%s, %s)", accountType, code);
		mServiceCodeMap.put(accountType, code);
		// Storing a code does not rebuild the cached service ID; an ID already cached keeps the
		// old code until a type setter runs updateServiceId.
		if (accountType.equals(AccountType.BOTH)) {
			mServiceCodeMap.put(AccountType.SUB, code);
			mServiceCodeMap.put(AccountType.MAIN, code);
		}
	}

	/**
	 * 本アカウントまたは副アカウント、統合アカウント毎の権利状態がServiceTypeで返ってきます
	 *
	 * @param accountType 本アカウントまたは副アカウント、統合アカウント
	 * @return 本アカウントまたは副アカウント、統合アカウントの権利状態
	 */
	public synchronized <T> ServiceType getServiceType(AccountType accountType) {
		// NONE, PREVIEW の場合は保存済みの設定値で上書きする
		if (mServiceTypeMap.get(accountType) == ServiceType.NONE || mServiceTypeMap.get(accountType) == ServiceType.PREVIEW) {
			// The stored value may be a per-account map or a single integer that applies to every
			// account; a map with no entry for this account counts as missing.
			T serviceTypeValue = Configuration.get(ConfigurationKey.SERVICE_TYPE_KEY);
			final ServiceType st;
			if (serviceTypeValue instanceof Map) {
				st = ((Map<AccountType, ServiceType>) serviceTypeValue).get(accountType);
			} else if (serviceTypeValue instanceof Integer) {
				st = ServiceType.toServiceType((Integer)serviceTypeValue);
			} else {
				st = null;
			}

			// setServiceType runs the full serviceIdSelector path, so this also resets the
			// metadata and content types, persists the map and notifies the listener.
			if (st == null) {
				// 設定値が取得できない場合は NONE で上書き
				setServiceType(accountType, ServiceType.NONE);
			} else if (!st.equals(mServiceTypeMap.get(accountType))) {
				setServiceType(accountType, st);
			}
		}
		ServiceType serviceType = mServiceTypeMap.get(accountType);
		Timber.v("(%s) -> %s", accountType, serviceType);

		// After removeServiceType clears the map, the entry is null, the reload above is skipped,
		// and NONE is returned.
		return serviceType == null ? ServiceType.NONE : serviceType;
	}

	/**
	 * Unlike getServiceType, reloads MAIN and SUB from Configuration whatever their current
	 * values, and returns the resulting MAIN type.
	 */
	public synchronized <T> ServiceType resetServiceTypeBoth() {
		Timber.d("resetServiceTypeBoth()");
		T serviceTypeValue = Configuration.get(ConfigurationKey.SERVICE_TYPE_KEY);

		ServiceType serviceTypeSub;
		ServiceType serviceTypeMain;
		if (serviceTypeValue instanceof Map) {
			serviceTypeMain = ((Map<AccountType, ServiceType>)serviceTypeValue).get(AccountType.MAIN);
			serviceTypeSub = ((Map<AccountType, ServiceType>)serviceTypeValue).get(AccountType.SUB);
		} else if (serviceTypeValue instanceof Integer) {
			serviceTypeMain = ServiceType.toServiceType((Integer)serviceTypeValue);
			serviceTypeSub = ServiceType.toServiceType((Integer)serviceTypeValue);
		} else {
			serviceTypeMain = null;
			serviceTypeSub = null;
		}

		Timber.d("getServiceType: serviceTypeMain/Sub = %s/%s, mServiceTypeMap = %s"
				, serviceTypeMain, serviceTypeSub, mServiceTypeMap);

		// 設定値が取得できない場合は NONE で上書き
		if (serviceTypeSub == null) {
			// Filling in NONE here makes the equality check below find no change, so the NONE
			// value is not set a second time.
			setServiceType(AccountType.SUB, ServiceType.NONE);
			serviceTypeSub = ServiceType.NONE;
		}

		if (serviceTypeMain == null) {
			setServiceType(AccountType.MAIN, ServiceType.NONE);
			serviceTypeMain = ServiceType.NONE;
		}

		// A type is written only when it differs, so an unchanged account does not trigger a
		// rebuild or listener call.
		if (!serviceTypeSub.equals(mServiceTypeMap.get(AccountType.SUB))) {
			setServiceType(AccountType.SUB, serviceTypeSub);
		}

		if (!serviceTypeMain.equals(mServiceTypeMap.get(AccountType.MAIN))) {
			setServiceType(AccountType.MAIN, serviceTypeMain);
		}

		Timber.d("getServiceType: serviceTypeMap = %s", mServiceTypeMap);
		return mServiceTypeMap.get(AccountType.MAIN);
	}

	/**
	 * 権利状態 ServiceType を設定し、サービス ID を更新します。
	 *
	 * @param accountType 本アカウントまたは副アカウント、統合アカウント
	 * @param serviceType 現在の権利状態
	 */
	public synchronized void setServiceType(AccountType accountType, ServiceType serviceType) {
		Timber.d("setServiceType(%s, %s)", accountType, serviceType);

		// Runs through serviceIdSelector, so every service type change also sets matching metadata
		// and content types.
		serviceIdSelector(accountType, serviceType);
	}

	public synchronized Map<AccountType, ServiceType> getServiceTypeMap() {
		// 運用時はサービスタイプに定数を加算して扱う
		if (ServiceTypeHC.isOperation()) {
			// A fresh map with converted values; the stored types are not changed.
			Map<AccountType, ServiceType> opServiceTypeMap = getOperationServiceTypeMap();
			Timber.d("opServiceTypeMap = %s", opServiceTypeMap);
			return opServiceTypeMap;
		} else {
			Timber.d("mServiceTypeMap = %s", mServiceTypeMap);
			// Returns the live internal map itself, not a copy.
			return mServiceTypeMap;
		}
	}

	/**
	 * Holds only MAIN and SUB; BOTH is not included.
	 */
	private Map<AccountType, ServiceType> getOperationServiceTypeMap() {
		return new ConcurrentHashMap<AccountType, ServiceType>() {{
			put(AccountType.MAIN, getOperationServiceType(mServiceTypeMap.get(AccountType.MAIN)));
			put(AccountType.SUB, getOperationServiceType(mServiceTypeMap.get(AccountType.SUB)));
		}};
	}

	/**
	 * 渡された ServiceType が PREVIEW または DEMO の場合はそのまま返却し、
	 * それ以外の場合は定数を加算した値で返却する。null の場合は NONE を返却する。
	 */
	private ServiceType getOperationServiceType(ServiceType originalServiceType) {
		// null の場合は NONE、PREVIEW, DEMO の場合はそのまま返却
		if (originalServiceType == null) {
			return ServiceType.NONE;
		}
		if (originalServiceType == ServiceType.PREVIEW || originalServiceType == ServiceType.DEMO) {
			return originalServiceType;
		}

		// Every type other than PREVIEW and DEMO is shifted by OPERATION_SERVICE_TYPE_ADD_NUM and
		// converted back with toServiceType.
		return ServiceType.toServiceType(originalServiceType.toInt() + Constants.OPERATION_SERVICE_TYPE_ADD_NUM);
	}

	/**
	 * The only path that writes service types: it stores the value, persists a snapshot and
	 * rebuilds the ID.
	 */
	private synchronized void doSetServiceType(AccountType accountType, ServiceType serviceType) {
		Timber.v("(%s, %s)", accountType, serviceType);
		mServiceTypeMap.put(accountType, serviceType);
		if (accountType == AccountType.BOTH) {
			mServiceTypeMap.put(AccountType.MAIN, serviceType);
			mServiceTypeMap.put(AccountType.SUB, serviceType);
		}
		Timber.d("mServiceTypeMap = %s", mServiceTypeMap);
		// A copy is persisted, so later changes to the live map do not change the stored object.
		ConcurrentHashMap<AccountType, ServiceType> map = new ConcurrentHashMap<>(mServiceTypeMap);
		Configuration.put(ConfigurationKey.SERVICE_TYPE_KEY, map);
		// Rebuilds the ID only for the given key, or for MAIN and SUB as well when given BOTH.
		updateServiceId(accountType);
	}

	public void removeServiceType() {
		// The cached service IDs and the metadata and content maps are left as they are.
		mServiceTypeMap.clear();
		Configuration.remove(ConfigurationKey.SERVICE_TYPE_KEY);
	}

	/**
	 * 本アカウントまたは副アカウント、統合アカウント毎のメタデータ種別が MetadataType で返ってきます。
	 *
	 * @param accountType 本アカウントまたは副アカウント、統合アカウント
	 * @return 本アカウントまたは副アカウント、統合アカウントのメタデータ種別（未設定時は PREVIEW）
	 */
	public synchronized MetadataType getMetadataType(AccountType accountType) {
		MetadataType metadataType = mMetadataTypeMap.get(accountType);
		Timber.d("(%s) -> %s", accountType, metadataType);
		// A missing entry falls back to PREVIEW, not NONE.
		return (metadataType == null) ? MetadataType.PREVIEW: metadataType;
	}

	public synchronized void setMetadataType(AccountType accountType, MetadataType metadataType) {
		Timber.d("(%s, %s)", accountType, metadataType);

		mMetadataTypeMap.put(accountType, metadataType);
		if (accountType.equals(AccountType.BOTH)) {
			mMetadataTypeMap.put(AccountType.MAIN, metadataType);
			mMetadataTypeMap.put(AccountType.SUB, metadataType);
		}
		updateServiceId(accountType);
	}

	/**
	 * コンテントの状態をContentTypeで返します
	 *
	 * @param productId	プロダクトID
	 * @param productType プロダクトタイプ
	 * @return 引数で指定されたプロダクトID、プロダクトタイプから判別したコンテントの状態
	 */
	public ContentType getContentType(String productId, String productType) {
		return getContentType(new Product(productId, productType));
	}

	/**
	 * コンテントの状態をContentTypeで返します
	 *
	 * @param product 状態を知りたい作品のProduct
	 * @return 引数で指定された作品のコンテントの状態
	 */
	public ContentType getContentType(Product product) {
		// Product decides its own state; no per-account map is consulted.
		return product.getContentType();
	}

	/**
	 * コンテントの状態をContentTypeで返します
	 *
	 * @param accountType 本アカウントまたは副アカウント、統合アカウント
	 * @return 本アカウントまたは副アカウントの契約状態を返します
	 */
	public synchronized ContentType getContentType(AccountType accountType) {
		// A missing entry falls back to PREVIEW, matching the initial map contents.
		ContentType contentType = mContentTypeMap.get(accountType);
		if (contentType == null) {
			contentType = ContentType.PREVIEW;
		}
		Timber.d("getContentType(%s) -> %s", accountType, contentType);

		return contentType;
	}

	public synchronized void setContentType(AccountType accountType, ContentType contentType) {
		Timber.d("(%s, %s)", accountType, contentType);

		// Not persisted, unlike the service type, so these values last only for the life of the
		// process.
		mContentTypeMap.put(accountType, contentType);
		if (accountType.equals(AccountType.BOTH)) {
			mContentTypeMap.put(AccountType.MAIN, contentType);
			mContentTypeMap.put(AccountType.SUB, contentType);
		}
		updateServiceId(accountType);
	}

	/**
	 * 配信形式を返します。現在は常に PDF を返します。
	 *
	 * @param accountType 本アカウントまたは副アカウント、統合アカウント
	 * @return 配信形式
	 * @see EpubType
	 */
	public EpubType getEpubType(AccountType accountType) {
		// mEpubTypeMap is never read here; the result is PDF whatever was set.
		Timber.d("getEpubType(%s): BuildConfig.LID_ON_EPUB_TYPE = %s", accountType, true);
		Timber.d("getEpubType(): return pdf");
		return EpubType.PDF;
	}

	/**
	 * 配信形式を設定し、設定値として保存します。
	 *
	 * @param accountType 本アカウントまたは副アカウント、統合アカウント
	 * @param epubType 配信形式
	 * @see jp.ixrivo.app.core.identity.service.ServiceManager.EpubType
	 */
	public void setEpubType(AccountType accountType, EpubType epubType) {
		Timber.d("setEpubType(%s, %s)", accountType, epubType);

		// Loading stored entries before the put keeps the other accounts' values in the snapshot
		// that gets persisted.
		if (CollectionUtility.isEmpty(mEpubTypeMap)) {
			mEpubTypeMap.putAll(FromPreference.epubTypeMap());
		}

		mEpubTypeMap.put(accountType, epubType);
		Timber.d("setEpubType(): new mEpubTypeMap = %s", mEpubTypeMap);

		ConcurrentHashMap<AccountType, EpubType> map = new ConcurrentHashMap<>(mEpubTypeMap);
		Configuration.put(ConfigurationKey.EPUB_TYPE, map);
	}

	public void removeEpubType() {
		mEpubTypeMap.clear();
		Configuration.remove(ConfigurationKey.EPUB_TYPE);
	}

	private synchronized void updateServiceId(AccountType accountType) {
		// A missing component clears the cached ID instead of leaving an outdated one.
		String sid = createServiceId(accountType);
		Timber.d("(%s): serviceId = %s", accountType, sid);
		// A null or empty result removes the previously cached ID.
		if (!TextUtils.isEmpty(sid)) {
			mServiceIdMap.put(accountType, sid);
			if (accountType.equals(AccountType.BOTH)) {
				mServiceIdMap.put(AccountType.MAIN, sid);
				mServiceIdMap.put(AccountType.SUB, sid);
			}
		} else {
			mServiceIdMap.remove(accountType);
			if (accountType.equals(AccountType.BOTH)) {
				mServiceIdMap.remove(AccountType.MAIN);
				mServiceIdMap.remove(AccountType.SUB);
			}
		}
	}

	private String createServiceId(AccountType accountType) {
		// Reads the four maps as they are at this moment, without defaults: with code "DM" and
		// type integers 5, 5 and 2, the format below gives "DM552". Locale.US keeps the digits
		// ASCII.
		String serviceCode = mServiceCodeMap.get(accountType);
		ServiceType serviceType = mServiceTypeMap.get(accountType);
		MetadataType metadataType = mMetadataTypeMap.get(accountType);
		ContentType contentType = mContentTypeMap.get(accountType);

		Timber.d("(%s) serviceCode = %s, serviceType = %s, metadataType = %s, contentType = %s",
				accountType,
				serviceCode,
				serviceType,
				metadataType,
				contentType);

		// Any missing or NONE component yields no ID. getServiceId then reports null and
		// updateServiceId removes whatever ID was cached before.
		if ((serviceCode == null)
				|| ServiceType.NONE.equals(serviceType)
				|| MetadataType.NONE.equals(metadataType)
				|| ContentType.NONE.equals(contentType)
				|| (serviceType == null)
				|| (metadataType == null)
				|| (contentType == null)) {
			return null;
		}

		// サービスコードにサービスタイプ、メタデータタイプ、コンテンツタイプの値を連結してサービス ID とする
		return String.format(Locale.US, "%s%d%d%d"
				, serviceCode
				, serviceType.toInt()
				, metadataType.toInt()
				, contentType.toInt());
	}

	public boolean isPreview(AccountType accountType) {
		// This goes through getServiceType, so the check may first reload the stored type.
		return ServiceType.PREVIEW.equals(getServiceType(accountType));
	}

	public boolean isNone(AccountType accountType) {
		return ServiceType.NONE.equals(getServiceType(accountType));
	}

	public boolean isAuthorized(AccountType accountType) {
		return ServiceType.AUTHORIZED.equals(getServiceType(accountType));
	}

	/**
	 * 運用時か否かを返します。
	 *
	 * @return true : 運用時
	 */
	public boolean isOperation() {
		return ServiceTypeHC.isOperation();
	}

	/**
	 * 運用時に、指定アカウントが事業利用ログインか否かを判定します。
	 *
	 * @return : true : 運用時かつ指定アカウントが事業利用アカウントの場合
	 */
	public boolean isBizOfOperation(AccountType accountType) {
		// Outside operation mode this is false and the stored flag is not read.
		return ServiceTypeHC.isOperation() && isBizLogin(accountType);
	}

	public boolean isBizLogin(AccountType accountType) {

		// The cached flag is used first; stored values are merged in only when this account has no
		// entry.
		Boolean isBizLogin = mIsBizLoginMap.get(accountType);
		if (isBizLogin != null) {
			Timber.v("(%s) -> %s", accountType, isBizLogin);
			return isBizLogin;
		}

		// putAll replaces in-memory entries for every key found in storage, not only the key
		// requested.
		mIsBizLoginMap.putAll(FromPreference.isBizLoginMap());
		Timber.d("after sync mIsBizLoginMap = %s", mIsBizLoginMap);

		isBizLogin = mIsBizLoginMap.get(accountType);
		if (isBizLogin != null) {
			Timber.v("(%s) -> %s", accountType, isBizLogin);
			return isBizLogin;
		}

		Timber.v("(%s) -> %s", accountType, false);
		return false;
	}

	public void setBizLogin(AccountType accountType, boolean isBizLogin) {
		Timber.d("setBizLogin(%s, %s)", accountType, isBizLogin);

		// Loading stored entries first keeps the other accounts' flags in the map that gets
		// persisted.
		if (CollectionUtility.isEmpty(mIsBizLoginMap)) {
			mIsBizLoginMap.putAll(FromPreference.isBizLoginMap());
		}

		mIsBizLoginMap.put(accountType, isBizLogin);
		if (accountType.equals(AccountType.BOTH)) {
			mIsBizLoginMap.put(AccountType.MAIN, isBizLogin);
			mIsBizLoginMap.put(AccountType.SUB, isBizLogin);
		}
		Timber.d("setBizLogin(): new mIsBizLoginMap = %s", mIsBizLoginMap);
		ConcurrentHashMap<AccountType, Boolean> map = new ConcurrentHashMap<>(mIsBizLoginMap);
		// The whole map is written as one snapshot copy.
		Configuration.put(ConfigurationKey.BIZ_LOGIN, map);
	}

	public void removeBizLogin() {
		mIsBizLoginMap.clear();
		Configuration.remove(ConfigurationKey.BIZ_LOGIN);
	}

	public ModelType getModelType() {
		return mModelType;
	}

	/**
	 * モデルタイプを設定します。
	 */
	public void setModelType(ModelType modelType) {
		mModelType = modelType;
	}

	public void updateNoMaskingCookie() {
		// Keeps whatever cookie string the WebView cookie store holds for that server URL.
		mNoMaskingCookie = CookieManager.getInstance().getCookie(ServerManager.getInstance().getUrlForGetNoMaskingCookie());
	}

	public String getNoMaskingCookie() {
		return mNoMaskingCookie;
	}

	public void clearNoMaskingCookie() {
		// Clears to an empty string, not null.
		mNoMaskingCookie = "";
	}

	/**
	 * @return 動作しているアプリの種類
	 */
	public AppType getAppType() {
		return mAppType;
	}

	/**
	 * 動作しているアプリがMagazineアプリか否かを返します。
	 */
	public boolean isAppTypeMagazine() {
		// Both conditions are false until setAppType has run, since mAppType starts as null.
		return mAppType == AppType.APP_TYPE_DXP || mAppType == AppType.APP_TYPE_DMAGAZINE;
	}

	/**
	 * 動作しているアプリがBookアプリか否かを返します。
	 */
	public boolean isAppTypeBook() {
		return mAppType == AppType.APP_TYPE_DBOOK;
	}


	/**
	 * アプリ種別名から動作しているアプリの種類を設定します。
	 * @param appTypeName アプリ種別名
	 */
	public void setAppType(String appTypeName) {
		mAppType = AppType.fromString(appTypeName);
	}

	/**
	 * BookとMagazine間の遷移先のパッケージ名を返します。
	 */
	public String getOppositeAppPackage() {
		return mOppositeAppPackage;
	}

	public void setOppositeAppPackage(String oppositeAppPackage) {
		mOppositeAppPackage = oppositeAppPackage;
	}

	/**
	 * Pairs each model with a display name and an integer code; the manager starts at
	 * SUBSCRIPTION.
	 */
	public enum ModelType {
		SUBSCRIPTION("Subscription", 0),
		SALES("Sales", 1);

		private final String mName;
		private final int mInteger;

		private ModelType(String name, int integer) {
			mName = name;
			mInteger = integer;
		}

		public String getName() {
			return mName;
		}

		public int getInteger() {
			return mInteger;
		}
	}

	/**
	 * Each type is tied to a one-character code, which both toEpubType and toString use.
	 */
	public enum EpubType {
		PDF("p"),
		JPEG("i"),
		COMPACT("c"),
		REFLOW("x"),
		UNKNOWN("U");

		private final String mValue;

		private EpubType(String value) {
			mValue = value;
		}

		public String getValue() {
			return mValue;
		}

		/**
		 * A null or unknown code falls back to JPEG, not UNKNOWN.
		 */
		public static EpubType toEpubType(String value) {
			for (EpubType e : EpubType.values()) {
				if (e.getValue().equals(value)) {
					return e;
				}
			}

			return JPEG;
		}

		@Override
		public String toString() {
			// Returns the code, so a formatted map shows letters instead of constant names.
			return mValue;
		}
	}

	/**
	 * Turns stored Configuration values into maps keyed by account type.
	 */
	private static class FromPreference {
		/**
		 * @see ServiceManager.EpubType
		 */
		private static <T> Map<AccountType, EpubType> epubTypeMap() {
			// Storage may hold a map or a single code string.
			T epubTypeValue = Configuration.get(ConfigurationKey.EPUB_TYPE);

			if (epubTypeValue instanceof Map) {
				// The stored map object is returned itself, not a copy.
				return (Map<AccountType, EpubType>) epubTypeValue;
			} else if (epubTypeValue instanceof String) {
				Map<AccountType, EpubType> map = new ConcurrentHashMap<>();
				EpubType epubType = EpubType.toEpubType((String) epubTypeValue);
				// A single stored code applies only to SUB.
				map.put(AccountType.SUB, epubType);
				return map;
			} else {
				Map<AccountType, EpubType> map = new ConcurrentHashMap<>();
				// With nothing stored, only SUB gets a default, JPEG.
				map.put(AccountType.SUB, EpubType.JPEG);
				return map;
			}
		}
 		/**
		 * @see AccountType
		 */
		private static <T> Map<AccountType, Boolean> isBizLoginMap() {
			// Storage may hold a map or a single Boolean.
			T isBizLoginValue = Configuration.get(ConfigurationKey.BIZ_LOGIN);

			if (isBizLoginValue instanceof Map) {
				return (Map<AccountType, Boolean>) isBizLoginValue;
			} else if (isBizLoginValue instanceof Boolean) {
				Map<AccountType, Boolean> map = new ConcurrentHashMap<>();
				// A single stored Boolean applies to both MAIN and SUB.
				map.put(AccountType.MAIN, (Boolean)isBizLoginValue);
				map.put(AccountType.SUB, (Boolean)isBizLoginValue);
				return map;
			} else {
				Map<AccountType, Boolean> map = new ConcurrentHashMap<>();
				// With nothing stored, only SUB gets false; MAIN stays unset, so isBizLogin
				// reports false for it through its own fallback.
				map.put(AccountType.SUB, false);
				return map;
			}
		}
	}
}
