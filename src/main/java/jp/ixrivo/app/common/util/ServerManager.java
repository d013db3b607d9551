/*
 * Keeps one shared ServerManager that stores the server domains, CDN host lists and ORS settings
 * handed to it, and builds the URL and URI strings the app uses for APIs, web pages, CDN downloads
 * and store links. Each domain setter also adds its value to a whitelist set. CDN URLs read a host
 * from an array at the current index, under ORS_LOCK for the main array and COA_DB_ORS_LOCK for
 * the DB-dependent one. initializeOrs first resolves the ORS on/off flag through updateIsOrsOn,
 * then restores an unexpired saved CDN index from the database; later setOrsData calls move that
 * index around the cycle.
 */
package jp.ixrivo.app.common.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.database.OrsInfos;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.metadata.MetadataType;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.BehaviorUtility;
import jp.ixrivo.app.core.identity.behavior.JsonServiceItems;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.behavior.RequiredAppType;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;
import jp.ixrivo.app.core.identity.service.AppType;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceTypeHC;
import jp.ixrivo.app.core.identity.service.ServiceUtility;

import timber.log.Timber;

/**
 * サーバ情報を取得するクラス。<br>
 * <p>
 * ドメイン情報やCDNリストから項番を取り出し、実際に使うアドレス文字列を作成して返却する。<br>
 * </p>
 */
public class ServerManager
{
	/**
	 * Private and read only by getDeviceInfoFileName, which appends it to the device-info file
	 * name.
	 */
	private static final String JSON_EXTENTION = ".json";
	/** COAから取得する暫定版の{@link MetadataType}のコード */
	static final String METADATATYPE_TEMPORARYOFOPERATION = "a";
	/** singleton用のインスタンス */
	private static ServerManager sInstance = null;
	/**
	 * Guards mCdnStatus, lookups into mCdnDomainArray by that index, and mOrsData. getOrsLock
	 * hands it out so package code can hold the same monitor as these methods.
	 */
	private static final Object ORS_LOCK = new Object();
	/**
	 * This lock guards mCoaDbCdnStatus and the lookups of the DB CDN domain by that index.
	 */
	private static final Object COA_DB_ORS_LOCK = new Object();

	// ServiceOneFile取得
	private String[] mCdnDomainArray = {""};	// ホスト
	/**
	 * Both host arrays start with one empty entry, so index 0 can be read before any setter runs;
	 * a URL built then has an empty host.
	 */
	private String[] mCoaDbCdnDomainArray = {""};

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int mRetryLimit;	// リトライリミット
	/**
	 * Milliseconds; initializeOrs compares it against the time elapsed since the saved ORS end
	 * date.
	 */
	private long mCdnResetTerm;	// CDN切り替え後、元に戻す期間
	/**
	 * Modulus for the index step in setOrsData; for example, 3 gives the order 0, 1, 2, 0, and 1
	 * keeps the index at 0. It must be above zero before a switch happens, because the modulo by
	 * zero throws ArithmeticException.
	 */
	private int mCdnCycle;	// CDN切り替え後、何項番分切り替えるか

	/**
	 * Only stored and returned; nothing here updates it on a switch.
	 */
	private int mCdnCount;
	/**
	 * Index into mCdnDomainArray; it must stay below that array's length, since neither
	 * setCdnStatus nor the array setter checks the range.
	 */
	private int mCdnStatus;	// 今見ているCDN
	/**
	 * Same role as mCdnStatus for mCoaDbCdnDomainArray, read and written under COA_DB_ORS_LOCK.
	 */
	private int mCoaDbCdnStatus;
	/**
	 * Also added to the whitelist when set, so the set can hold an IP beside host names.
	 */
	private String mMyGlobalIp = "";
	/**
	 * Only stored and returned in this class.
	 */
	private boolean mDpsSwitch = false;
	/**
	 * When non-empty, getCdnUrl puts this between the host and every CDN path.
	 */
	private String mCdnPath = "";
	/**
	 * Plays the same role as mCdnPath, but in getCoaDbCdnUrl.
	 */
	private String mCoaDbCdnPath = "";
	// (metaのCDN)
	private String mMetaRichTest = "";

	// ダウンロードサーバ
	private String mActMgrDomain = "";
	/**
	 * Host for the auth/v2 and v3 user APIs, the ticket-get API and the "DM" login and
	 * verify-session branches.
	 */
	private String mDmagazineAccountDomain = "";
	/**
	 * Host for every mwdevice API and view URL below.
	 */
	private String mDevMgrDomain = "";
	/**
	 * Returned bare as the log-transfer base URL.
	 */
	private String mCmsDomain = "";
	/**
	 * Returned bare as the online-log base URL.
	 */
	private String mOnlineLogDomain = "";
	/**
	 * Set and whitelisted, but no URL in this class reads it.
	 */
	private String mDaccountDomain = "";
	/** dマガジンURLドメイン */
	private String mDmagazineDomain = "";
	/** dマガジンSPアプリURLドメイン */
	private String mDmagazineSpDomain = "";
	/** dブックURLドメイン */
	private String mDbookDomain = "";
	/**
	 * Used only by getUrlForGetOwnerID.
	 */
	private String mDmagazineBusinessDomain = "";
	/**
	 * Used by getUrlForGetDPoint; mDserviceDomain below serves the point-view and masking-cookie
	 * URLs.
	 */
	private String mDpointDomain = "";
	private String mDserviceDomain = "";
	/**
	 * Set and whitelisted; no URL here reads it, and the same holds for mDmarketDomain.
	 */
	private String mDcfgDomain = "";
	private String mDmarketDomain = "";
	/**
	 * Host of getUrlForSearchView(), the form that takes no argument.
	 */
	private String mSearchDomain = "";
	/**
	 * Host for the three favorite APIs; the get call uses a different path prefix from insert and
	 * delete.
	 */
	private String mMwDomain = "";
	/** mwサイトURLドメイン */
	private String mMwSiteDomain = "";
	/**
	 * Used for verify-session only when the Sub service code is not "DM".
	 */
	private String mMwServiceDomain = "";
	/** MyNetWORK BW */
	private String mBwDomain = "";
	/** WFS URLドメイン */
	private String mWfsDomain = "";
	/**
	 * Host for the two session-validate APIs.
	 */
	private String mRs4xDomain = "";
	/**
	 * Host for the purchase and key-cache payment APIs, and mLocalCart below is the host of the
	 * cart page.
	 */
	private String mPaymentDomain = "";
	private String mLocalCart = "";
	/**
	 * Remaining hosts, each read by exactly one URL getter near the end of the class.
	 */
	private String mRecommendDomain = "";
	private String mDBookSiteDomain = "";
	private String mArticleGenreDomain = "";
	private String mTicketApiDomain = "";
	/**
	 * Each of these two is read by its single getter: search result and suggest.
	 */
	private String mSearchResultDomain = "";
	private String mSuggestDomain = "";

	/** 有効ドメイン(パス)リスト。 */
	private HashSet<String> mWhiteListDomainHashSet = new HashSet<>();

	/** ORSデータ */
	private OrsData mOrsData = null;
	/** ORSオンフラグ */
	private boolean mIsOrsOn;
	/** サーバタイプ */
	private String mServerType;


	/**
	 * singletonに対応するため、コンストラクタはprivateにしておく
	 */
	private ServerManager()
	{}

	/**
	 * インスタンスを生成し、返却する。
	 * @return インスタンス
	 */
	public static synchronized ServerManager getInstance()
	{
		// The method is static synchronized, so two threads calling first at the same time still
		// end with one instance; nothing ever clears it.
		if(sInstance == null)
		{
			sInstance = new ServerManager();
		}
		return sInstance;
	}

	// ////////////////////////////
	// getter
	// ////////////////////////////

	/**
	 * [ORS]現在のCDNドメインを返却する。<br>
	 * ORSドメインデータに依存しているため、ドメインデータの変更時に同期が必要。
	 * @return 現在のCDNドメイン文字列
	 */
	public synchronized String getCdnDomain()
	{
		// Locks both the instance and ORS_LOCK, so the index and the array are read together; an
		// index at or past the array length throws ArrayIndexOutOfBoundsException.
		synchronized (ORS_LOCK) {
			return mCdnDomainArray[mCdnStatus];
		}
	}

	/**
	 * [ORS]指定された項番に該当するwfs領域のCDNドメインを返却する。
	 * @param index 項番
	 * @return 指定項番のCDNドメイン文字列
	 */
	public String getCdnDomain(int index)
	{
		// Reads the array without either lock; the caller must pass an index below the current
		// array length.
		return getCdnDomainArray()[index];
	}

	/**
	 * [ORS]現在のwfs領域（DBサーバ依存）のCDNドメインを返却する。<br>
	 * ORSドメインデータに依存しているため、ドメインデータの変更時に同期が必要。
	 *
	 * @return 現在のwfs領域（DBサーバ依存）のCDNドメイン文字列
	 */
	public synchronized String getCoaDbCdnDomain()
	{
		// Same as getCdnDomain(), but over the DB-dependent array and its index, under
		// COA_DB_ORS_LOCK.
		synchronized (COA_DB_ORS_LOCK) {
			return mCoaDbCdnDomainArray[mCoaDbCdnStatus];
		}
	}

	/**
	 * [ORS]指定された項番に該当するwfs領域（DBサーバ依存）のCDNドメインを返却する。
	 * @param index 項番
	 * @return 指定項番のCDNドメイン文字列
	 */
	public String getCoaDbCdnDomain(int index)
	{
		// Unlocked read like getCdnDomain(int); the index must be in range for the DB-dependent
		// array.
		return getCoaDbCdnDomainArray()[index];
	}

	/**
	 * [ORS]wfs領域のCDNドメイン配列を返却する。
	 * @return CDNドメイン配列
	 */
	public String[] getCdnDomainArray()
	{
		// Returns the stored reference itself, so changes made by the caller show up in later
		// lookups.
		return mCdnDomainArray;
	}

	/**
	 * [ORS]wfs領域のCDNドメイン配列を設定する。
	 * @param cdnDomainArray 設定するCDNドメイン配列
	 */
	public void setCdnDomainArray(@NonNull final String[] cdnDomainArray)
	{
		// Keeps the caller's array and does not reset mCdnStatus, so a shorter array can leave the
		// current index out of range. Every entry also joins the whitelist; nothing in this class
		// removes entries, so hosts from earlier arrays stay in it.
		mCdnDomainArray = cdnDomainArray;
		mWhiteListDomainHashSet.addAll(Arrays.asList(cdnDomainArray));
	}

	/**
	 * [ORS]wfs領域（DBサーバ依存）のCDNドメイン配列を返却する。
	 * @return wfs領域（DBサーバ依存）のCDNドメイン配列
	 */
	public String[] getCoaDbCdnDomainArray()
	{
		return mCoaDbCdnDomainArray;
	}

	/**
	 * [ORS]wfs領域（DBサーバ依存）のCDNドメイン配列を設定する。
	 * @param cdnDomainArray 設定するCDNドメイン配列
	 */
	public void setCoaDbCdnDomainArray(@NonNull final String[] cdnDomainArray)
	{
		// Same storing and whitelisting as setCdnDomainArray, but for the DB-dependent array;
		// mCoaDbCdnStatus is left unchanged.
		mCoaDbCdnDomainArray = cdnDomainArray;
		mWhiteListDomainHashSet.addAll(Arrays.asList(cdnDomainArray));
	}

	/**
	 * [ORS]リトライ回数制限値を返却する。
	 * @return リトライ回数制限値
	 */
	public int getRetryLimit()
	{
		return mRetryLimit;
	}

	/**
	 * [ORS]リトライ回数制限値を設定する。
	 * @param val リトライ回数制限値
	 */
	public void setRetryLimit(final int val)
	{
		mRetryLimit = val;
	}

	/**
	 * [ORS]DBに保存されたORSデータの有効期間（msec）を返却する。
	 * @return ORSデータの有効期間
	 */
	public long getCdnResetTerm()
	{
		return mCdnResetTerm;
	}

	/**
	 * [ORS]DBに保存されたORSデータの有効期間（msec）を設定する。
	 * @param val ORSデータの有効期間
	 */
	public void setCdnResetTerm(final long val)
	{
		mCdnResetTerm = val;
	}

	/**
	 * [ORS]CDN切り替え時に巡回する項番数を返却する。
	 * @return 巡回する項番数
	 */
	public int getCdnCycle()
	{
		return mCdnCycle;
	}

	/**
	 * [ORS]CDN切り替え時に巡回する項番数を設定する。<br>
	 *     1を指定した場合は、プライマリCDNのみを使用する。
	 * @param val 巡回する項番数
	 */
	public void setCdnCycle(final int val)
	{
		// The value becomes the modulus in setOrsData, so it also bounds the indexes reached by
		// switching.
		mCdnCycle = val;
	}

	/**
	 * [ORS]CDNカウントを返却する。
	 * @return CDNカウント
	 */
	public int getCdnCount()
	{
		return mCdnCount;
	}

	/**
	 * [ORS]CDNカウントを設定する。
	 * @param val CDNカウント
	 */
	public void setCdnCount(final int val)
	{
		mCdnCount = val;
	}

	/**
	 * [ORS]現在のCDN項番を返却する。
	 * @return 現在のCDN項番
	 */
	public int getCdnStatus()
	{
		// Read under ORS_LOCK so it matches the index used by getCdnUrl and setOrsData.
		synchronized (ORS_LOCK) {
			return mCdnStatus;
		}
	}

	/**
	 * [ORS]最新のCDN項番を設定する。
	 * @param val 最新のCDN項番
	 */
	public void setCdnStatus(final int val)
	{
		// Takes no range check; the value must be a valid index into mCdnDomainArray.
		// initializeOrs calls this while it already holds ORS_LOCK, which works because Java
		// monitors are reentrant.
		synchronized (ORS_LOCK) {
			Timber.d("setCdnStatus: %d -> %d", mCdnStatus, val);
			mCdnStatus = val;
		}
	}

	/**
	 * [ORS]現在のwfs領域（DBサーバ依存）のCDN項番を返却する。
	 * @return 現在のwfs領域（DBサーバ依存）のCDN項番
	 */
	public int getCoaDbCdnStatus()
	{
		synchronized (COA_DB_ORS_LOCK) {
			return mCoaDbCdnStatus;
		}
	}

	/**
	 * [ORS]最新のwfs領域（DBサーバ依存）のCDN項番を設定する。
	 * @param val 最新のwfs領域（DBサーバ依存）のCDN項番
	 */
	public void setCoaDbCdnStatus(final int val)
	{
		// Same pattern as setCdnStatus, for the DB-dependent index under its own lock.
		synchronized (COA_DB_ORS_LOCK) {
			Timber.d("setCdnStatus: %d -> %d", mCoaDbCdnStatus, val);
			mCoaDbCdnStatus = val;
		}
	}

	/**
	 * [ORS]自分のグローバルIPの値を返却する。
	 * @return 自分のグローバルIP
	 */
	public String getMyGlobalIp()
	{
		return mMyGlobalIp;
	}

	/**
	 * [ORS]自分のグローバルIPの値を設定する。
	 * @param val 自分のグローバルIP
	 */
	public void setMyGlobalIp(@NonNull final String val)
	{
		mMyGlobalIp = val;
		// Each setter from here on stores its value and adds it to the whitelist, so the set can
		// hold hosts, paths and an IP together.
		mWhiteListDomainHashSet.add(val);
	}

	/**
	 * DPSスイッチの状態を取得する。
	 * @return DPSスイッチ状態。有効化時は「true」、無効化時は「false」
	 */
	public boolean isDpsSwitch()
	{
		return mDpsSwitch;
	}

	/**
	 * DPSスイッチの状態を設定する。
	 * @param val DPSスイッチ状態。有効化時は「true」、無効化時は「false」
	 */
	public void setDpsSwitch(final boolean val)
	{
		mDpsSwitch = val;
	}

	/**
	 * [ORS]CDNドメイン以降のパスを設定する。
	 * @param path CDNドメイン以降のパス
	 */
	public void setCdnPath(@NonNull final String path)
	{
		mCdnPath = path;
		// A path joins the whitelist the same way a host does.
		mWhiteListDomainHashSet.add(path);
	}

	/**
	 * [ORS]wfs領域（DBサーバ依存）のCDNドメイン以降のパスを設定する。
	 * @param path CDNドメイン以降のパス
	 */
	public void setCoaDbCdnPath(@NonNull final String path)
	{
		mCoaDbCdnPath = path;
		mWhiteListDomainHashSet.add(path);
	}

	/**
	 * [ORS] (metaのCDN) を設定する。
	 * @param metaRichTest metaのCDN
	 */
	public void setMetaRichTest(@NonNull final String metaRichTest)
	{
		// When non-empty, this string replaces getCdnUrl() as the base for the metadata,
		// qualified-info and rich-notification URLs. It is used as given, with no scheme or
		// mCdnPath added.
		mMetaRichTest = metaRichTest;
		mWhiteListDomainHashSet.add(metaRichTest);
	}

	/**
	 * [ORS]AcctMgrドメインを設定する。
	 * @param domain AcctMgrドメイン
	 */
	public void setActMgrDomain(@NonNull final String domain)
	{
		mActMgrDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]RS4xドメインを設定する。
	 * @param domain RS4xドメイン
	 */
	public void setRs4xDomain(@NonNull final String domain)
	{
		mRs4xDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]決済ドメインを設定する。
	 * @param domain 決済ドメイン
	 */
	public void setPaymentDomain(@NonNull final String domain)
	{
		mPaymentDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]ローカルカートネットワーク情報を設定する。
	 * @param path ローカルカートドメイン
	 */
	public void setLocalCart(@NonNull final String path)
	{
		mLocalCart = path;
		mWhiteListDomainHashSet.add(path);
	}

	/**
	 * [ORS]MWAccount系WebAPIドメインを設定する。
	 * @param domain MWAccount系WebAPIドメイン
	 */
	public void setMwServiceDomain(@NonNull final String domain)
	{
		mMwServiceDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]DAcount系JSONドメインを設定する。
	 * @param domain DAccount系JSONドメイン
	 */
	public void setDmagazineAccountDomain(@NonNull final String domain)
	{
		mDmagazineAccountDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]DevMgrドメインを設定する。
	 * @param domain DevMgrドメイン
	 */
	public void setDevMgrDomain(@NonNull final String domain)
	{
		mDevMgrDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]CMSドメインを設定する。
	 * @param domain CMSドメイン
	 */
	public void setCmsDomain(@NonNull final String domain)
	{
		mCmsDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]オンラインログドメインを設定する。
	 * @param domain オンラインログドメイン
	 */
	public void setOnlineLogDomain(@NonNull final String domain)
	{
		mOnlineLogDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]D account系ストアAPIドメイン名を保存する。
	 * @param domain D account系ストアAPIドメイン名。
	 */
	public void setDaccountDomain(@NonNull final String domain)
	{
		mDaccountDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]dマガジンドメインを設定する。
	 * @param domain dマガジンドメイン
	 */
	public void setDmagazineDomain(@NonNull final String domain)
	{
		mDmagazineDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]dマガジンSPアプリドメインを設定する。
	 * @param domain dマガジンSPアプリドメイン
	 */
	public void setDmagazineSpDomain(@NonNull final String domain)
	{
		mDmagazineSpDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]dブックドメインを設定する。
	 * @param domain dブックドメイン
	 */
	public void setDbookDomain(@NonNull final String domain)
	{
		mDbookDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]dマガジンBusinessドメインを設定する。
	 * @param domain dマガジンBusinessドメイン
	 */
	public void setDmagazineBusinessDomain(@NonNull final String domain)
	{
		mDmagazineBusinessDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}
	/**
	 * [ORS]dポイントドメインを設定する
	 * @param domain 設定値
	 */
	public void setDpointDomain(@NonNull final String domain){
		mDpointDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}
	/**
	 * [ORS]dサービスドメインを設定する
	 * @param domain 設定値
	 */
	public void setDserviceDomain(@NonNull final String domain){
		mDserviceDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]dcfgドメインを設定する。
	 * @param domain dcfgドメイン
	 */
	public void setDcfgDomain(@NonNull final String domain)
	{
		mDcfgDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 *  [ORS]dマーケットドメイン
	 *  @param domain 設定値
	 */
	public void setDmarketDomain(@NonNull final String domain)
	{
		mDmarketDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]検索ドメインを設定する。
	 * @param domain 検索ドメイン
	 */
	public void setSearchDomain(@NonNull final String domain)
	{
		mSearchDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]MWメインドメインを設定する。
	 * @param domain MWメインドメイン
	 */
	public void setMwDomain(@NonNull final String domain)
	{
		mMwDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]MWサイトドメインを設定する。
	 * @param domain MWサイトドメイン
	 */
	public void setMwSiteDomain(@NonNull final String domain)
	{
		mMwSiteDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]MyNetWORK BWドメインを設定する。
	 * @param domain MyNetWORK BWドメイン。
	 */
	public void setBwDomain(@NonNull final String domain)
	{
		mBwDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]WFSドメインを設定する。
	 * @param domain WFSドメイン
	 */
	public void setWfsDomain(@NonNull final String domain)
	{
		mWfsDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * [ORS]レコメンドドメインを設定する。
	 * @param domain レコメンドドメイン。
	 */
	public void setRecommendDomain(@NonNull final String domain)
	{
		mRecommendDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * dブックサイトのドメインを設定する。
	 * @param domain dブックサイトのドメイン
	 */
	public void setDBookSiteDomain(@NonNull final String domain)
	{
		mDBookSiteDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * 記事のジャンルコードを取得用のドメイン名を設定する。
	 * @param domain 記事のジャンルコードを取得用のドメイン名
	 */
	public void setArticleGenreDomain(@NonNull final String domain){
		mArticleGenreDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * チケット利用APIのドメイン名を設定する。
	 * @param domain チケット利用APIのドメイン
	 */
	public void setTicketApiDomain(@NonNull final String domain)
	{
		mTicketApiDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * 検索結果リスト画面のドメインを設定する。
	 * @param domain 検索結果リスト画面のドメイン
	 */
	public void setSearchResultDomain(@NonNull final String domain)
	{
		mSearchResultDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * サジェスト画面のドメインを設定する。
	 * @param domain サジェスト画面のドメイン
	 */
	public void setSuggestDomain(@NonNull final String domain)
	{
		mSuggestDomain = domain;
		mWhiteListDomainHashSet.add(domain);
	}

	/**
	 * 現在のCDNのベースURLを取得する。
	 * @return 現在のCDNのベースURL
	 */
	public synchronized String getCdnUrl() {
		synchronized (ORS_LOCK) {
			final String cdnDomain = mCdnDomainArray[mCdnStatus];
			final String cdnUrl;
			if (!TextUtils.isEmpty(mCdnPath)) {
				cdnUrl = String.format("https://%s/%s", cdnDomain, mCdnPath);
			} else {
				cdnUrl = String.format("https://%s", cdnDomain);
			}
			return cdnUrl;
		}
	}

	/**
	 * wfs領域（DBサーバ依存）の現在のCDNのベースURLを取得する。
	 * @return wfs領域（DBサーバ依存）の現在のCDNのベースURL
	 */
	public synchronized String getCoaDbCdnUrl() {
		// Same format as getCdnUrl, but it reads the DB-dependent host, index and path under
		// COA_DB_ORS_LOCK.
		synchronized (COA_DB_ORS_LOCK) {
			final String cdnDomain = mCoaDbCdnDomainArray[mCoaDbCdnStatus];
			final String cdnUrl;
			if (!TextUtils.isEmpty(mCoaDbCdnPath)) {
				cdnUrl = String.format("https://%s/%s", cdnDomain, mCoaDbCdnPath);
			} else {
				cdnUrl = String.format("https://%s", cdnDomain);
			}
			return cdnUrl;
		}
	}

	/**
	 * プロダクトから、CDNのコンテンツ取得URLを生成し返却する。
	 * @param product コンテンツ情報
	 * @param isEncoded エンコード可否
	 * @return CDNのURL
	 */
	public String getCdnUrlForProductId(
			@NonNull final Product product,
			boolean isEncoded)
	{
		// Appends "/MW-Product/" and the relative content directory from ContentUtility, so
		// isEncoded only affects that last part.
		return String.format(
				"%s/MW-Product/%s",
				getCdnUrl(),
				ContentUtility.getRemoteContentDirRelPath(product, isEncoded));
	}

	/**
	 * コンテンツロゴ画像取得URLを生成し返却する。
	 * @return コンテンツロゴ画像用のURL
	 */
	public String getLogoUrlForProduct()
	{
		return String.format("%s/MW-Material", getCdnUrl());
	}

	/**
	 * 商品情報取得URLを生成し返却する。
	 * @return CDNが持つ商品情報用のURL
	 */
	public String getCdnUrlForProductInfo(@NonNull final Product product)
	{
		// The product ID passes through StringUtility before it becomes the path segment, followed
		// by "/Info".
		return String.format("%s/MW-Product/%s/Info", getCdnUrl(), StringUtility.covertHexStringToObfuscatedPath(product.getProductId()));
	}

	/**
	 * メタデータ取得URLを生成し返却する。<br>
	 * これは、MW-Metadataから対応するメタデータを取得するためのURLである。
	 * 内部的にgetMetadataTypeメソッド等を利用しているため、これらの返り値が正しい必要がある。
	 * @param plan プラン
	 * @return メタデータ用のURL
	 */
	public String getCdnUrlForMetadata(final Plan plan){
		// The result is null when the Sub account's metadata type is NONE. Otherwise it is the
		// base, then "/MW-Metadata/<Sub code>", then "/" and the file name.
		final String fileName = getMetadataFileName(plan);
		if(fileName == null){
			return null;
		}
		return (TextUtils.isEmpty(mMetaRichTest) ? getCdnUrl() : mMetaRichTest) +
				getLocationForMetadata() + String.format("/%s", fileName);
	}

	/**
	 * コンテンツリスト取得用ファイルの取得URLを生成し返却する。<br>
	 * これは、MW-Metadataから対応するコンテンツリスト取得用ファイルを取得するためのURLである。
	 * @param plan プラン
	 * @return コンテンツリスト取得用ファイルのURL
	 */
	public String getCdnUrlForQualifiedInfo(@NonNull final Plan plan) {
		// The result is null whenever getQualifiedInfoFileName returns null. Otherwise it is built
		// on the same base and metadata folder as getCdnUrlForMetadata.
		final String fileName = getQualifiedInfoFileName(plan);
		if (fileName == null) {
			return null;
		}
		return (TextUtils.isEmpty(mMetaRichTest) ? getCdnUrl() : mMetaRichTest) +
				getLocationForMetadata() + String.format("/%s", fileName);
	}

	/**
	 * リッチ通知のアセットファイルのCDNURLを取得する
	 * @return リッチ通知のURL
	 */
	public String getCdnUrlForRichNotification() {
		// The base is chosen as in the metadata URL, followed by "/MW-Notification/<Sub code>"
		// with no file name.
		return (TextUtils.isEmpty(mMetaRichTest) ? getCdnUrl() : mMetaRichTest) +
				getLocationForRichNotification();
	}
	/**
	 * ファンクションファイル取得URLを生成し返却する。<br>
	 * @return ファンクションファイル用のURL
	 */
	public String getCdnUrlForFunction()
	{
		return String.format(
						"%s%s/%s",
						getCdnUrl(),
						getLocationForFunction(),
						getFunctionFileName());
	}

	/**
	 * {@link #getFunctionFileName()}のサーバ上の保存先を返却する。<br>
	 * /MW-Material/Mainアカウントの商材コードのパスになる。<br>
	 * @return 保存先のパス
	 */
	public String getLocationForFunction()
	{
		// Uses the Main account's service code, while the metadata and notification folders use
		// the Sub account's.
		return "/MW-Material/" + ServiceManager.getInstance().getServiceCode(AccountType.MAIN);
	}

	/**
	 * サービスItemリスト取得URLを生成し返却する。<br>
	 * @return サービスItemリスト用のURL
	 */
	public String getCdnUrlForServiceItems()
	{
		// Shares the Main-account folder with the function file; only the fixed file name differs.
		return String.format(
				"%s%s/%s",
				getCdnUrl(),
				getLocationForFunction(),
				getServiceItemsFileName());
	}

	/**
	 * サービスItemリストより、対象ServiceIDの取得URLを取得する。
	 * 該当するURLが無い場合は空文字を返却する。
	 * @return ServiceID対応のログイントップ戻るURL
	 */
	public String getUrlFromServiceItemsTempOff(String serviceId)
	{
		// Walks the temporary-off service types in order and stops at the first one whose ID
		// matches and whose login URI is non-empty. It returns "" when none qualifies.
		String bacUrl = "";
		final JsonServiceItems sItems = BehaviorManager.getAvailableServiceItems();
		for(JsonServiceItems.ServiceTypes service: sItems.getTempOff().getServiceTypes()){
			if(service.getServiceId().equals(serviceId) && !TextUtils.isEmpty(service.getLoginUri())){
				bacUrl = service.getLoginUri();
				break;
			}
		}
		return bacUrl;
	}

	/**
	 * device情報の取得URL
	 * @return URL
	 */
	public String getCdnUrlForDeviceInfo()
	{
		return String.format(
				"%s%s/%s",
				getCdnUrl(),
				getLocationForDeviceInfo(),
				getDeviceInfoFileName());
	}

	public String getCdnUrlForMwMaterial()
	{
		// Puts the Sub account's code under MW-Material, with no file name, unlike
		// getLocationForFunction, which uses the Main code.
		return getCdnUrl() + "/MW-Material/" + ServiceManager.getInstance().getServiceCode(AccountType.SUB);
	}

	/**
	 * 書体ファイル取得のURLを取得する。
	 * @return 書体ファイル取得のURL
	 */
	public String getCdnUrlForFontFile()
	{
		// Adds a Fonts folder under the Main-account material folder, then getFontFileName.
		return String.format(
				"%s%s/Fonts/%s",
				getCdnUrl(),
				getLocationForFunction(),
				getFontFileName());
	}

	/**
	 * 共有ライブラリ（mwsdk）用のユーザ識別ID取得APIのURLを取得する。
	 * @return ユーザ識別ID取得APIのURL
	 */
	public String getUrlForAccountKey() {
		return String.format("https://%s/auth/v2/user/accountKey", mDmagazineAccountDomain);
	}

	/**
	 * ポイントキャンペーン用MWアカウント作成用ゲストAPIのURLを取得する。
	 * @return MWアカウント作成用ゲストAPIのURL
	 */
	public String getUrlForGiftAppLogin()
	{
		// The gift login, user get, personal get and temporary-account URLs all share
		// mActMgrDomain.
		return String.format("https://%s/mwaccount/login/gift/v2/applogin/call", mActMgrDomain);
	}

	/**
	 * Binding SDKユーザ情報取得APIのURLを取得する。
	 * @return Binding SDKユーザ情報取得APIのURL
	 */
	public String getUrlForUserGet()
	{
		return String.format("https://%s/mwaccount/api/user/get", mActMgrDomain);
	}

	/**
	 * 共有ライブラリ（mwsdk）用ユーザ情報取得APIのURLを取得する。
	 * @return ユーザ情報取得APIのURL
	 */
	public String getUrlForDAccountV2UserGet() {
		return String.format("https://%s/auth/v2/user/get", mDmagazineAccountDomain);
	}

	/**
	 * 共有ライブラリ（mwsdk）用ユーザ情報取得APIのURLを取得する。
	 * @return ユーザ情報取得APIのURL
	 */
	public String getUrlForDAccountV3UserGet() {
		return String.format("https://%s/auth/v3/user/get", mDmagazineAccountDomain);
	}

	/**
	 * 共有ライブラリ（mwsdk）用ユーザ情報取得APIのURLを取得する。
	 * @return ユーザ情報取得APIのURL
	 */
	public String getUrlForDAccountPersonalGet() {
		return String.format("https://%s/auth/v2/personal/get", mDmagazineAccountDomain);
	}

	/**
	 * MWアカウント情報取得APIのURLを取得する。
	 * @return MWアカウント情報取得APIのURL
	 */
	public String getUrlForPersonalGet()
	{
		return String.format("https://%s/mwaccount/api/personal/get", mActMgrDomain);
	}

	/**
	 * マスターキー取得APIのURLを取得する。
	 * @return マスターキー取得APIのURL
	 */
	public String getUrlForMasterKey()
	{
		// The mwdevice URLs below all share mDevMgrDomain and differ only by path.
		return String.format("https://%s/mwdevice/api/mkey/get", mDevMgrDomain);
	}

	public String getUrlForGetDPoint()
	{
		return String.format("https://%s/dpoint/get", mDpointDomain);
	}

	public String getUrlForDPointViewSetting()
	{
		return String.format("https://%s/cgi7/set/changeinfoview", mDserviceDomain);
	}

	public String getUrlForDeleteService()
	{
		// The same help/delete path goes on mDmagazineSpDomain when the app type is magazine, and
		// otherwise on the host from getAppDomain(MY_APP).
		boolean isDmagazine = ServiceManager.getInstance().isAppTypeMagazine();
		return isDmagazine ? String.format("https://%s/%s", mDmagazineSpDomain, "wfs4a/help/register/delete?utm_source=app&utm_medium=dmgzn_cmn&utm_campaign=cnclltn") :
				String.format("https://%s/%s", getAppDomain(RequiredAppType.MY_APP), "wfs4a/help/register/delete?utm_source=app&utm_medium=dmgzn_cmn&utm_campaign=cnclltn");
	}

	public String getUrlForMailMagazineService()
	{
		// Like most wfs4a pages, the host comes from getAppDomain(MY_APP), so it follows the
		// current app type.
		return String.format("https://%s/wfs4a/help/permission/", getAppDomain(RequiredAppType.MY_APP));
	}

	/**
	 * デバイス情報登録APIのURLを取得する。
	 * @return デバイス情報登録用のURL
	 */
	public String getUrlForDeviceCreate()
	{
		return String.format("https://%s/mwdevice/api/device/create", mDevMgrDomain);
	}

	/**
	 * 紐づく端末の連携API のURLを取得する。
	 * @return 紐づく端末の連携APIのURL
	 */
	public String getUrlForRelatedDeviceRegistration()
	{
		return String.format("https://%s/mwdevice/api/relateddevice/registration", mDevMgrDomain);
	}

	/**
	 * デバイス情報更新APIのURLを取得する。
	 * @return デバイス情報更新用のURL
	 */
	public String getUrlForDeviceUpdate()
	{
		return String.format("https://%s/mwdevice/api/device/update", mDevMgrDomain);
	}

	/**
	 * デバイス情報登録可否チェックAPIのURLを取得する。
	 * @return デバイス情報登録可否チェック用のURL
	 */
	public String getUrlForDeviceValidate()
	{
		return String.format("https://%s/mwdevice/api/device/validate", mDevMgrDomain);
	}

	/**
	 * デバイス登録解除画面のURLを取得する。
	 * @return デバイス登録解除画面のURL
	 */
	public String getUrlForDeviceDeleteView()
	{
		return String.format("https://%s/mwdevice/view/device/deregister/list", mDevMgrDomain);
	}

	public String getUrlForAppValidate()
	{
		return String.format("https://%s/mwdevice/api/device/appvalidate", mDevMgrDomain);
	}

	public String getUrlForTokenRegistration()
	{
		return String.format("https://%s/mwdevice/api/token/register", mDevMgrDomain);
	}

	public String getUrlForLogTransfer()
	{
		// Returns only scheme and host, with no path.
		return String.format("https://%s", mCmsDomain);
	}


	public String getUrlForLogOnline()
	{
		return String.format("https://%s", mOnlineLogDomain);
	}


	public String getUrlForMailMagazinePermission()
	{
		return String.format("https://%s/wfs4a/help/mail-service/", getAppDomain(RequiredAppType.MY_APP));
	}

	public String getUrlForAnnounceView()
	{
		// isDM is checked before isMW, so the wfs4a news page wins if both hold; if neither holds,
		// the result is "".
		if (ServiceUtility.isDM()) {
			return String.format("https://%s/wfs4a/news/", getAppDomain(RequiredAppType.MY_APP));
		} else if (ServiceUtility.isMW()) {
			return String.format("https://%s/info/announce/app", mMwSiteDomain);
		} else {
			return "";
		}
	}

	public String getUrlForInquiryView()
	{
		// Same DM-then-MW order as the announce URL, with "" as the fallback.
		if (ServiceUtility.isDM()) {
			return String.format("https://%s/wfs4a/inquiry/", getAppDomain(RequiredAppType.MY_APP));
		} else if (ServiceUtility.isMW()) {
			return String.format("https://%s/info/inquiry/app", mMwSiteDomain);
		} else {
			return "";
		}
	}

	public String getUrlForGetNoMaskingCookie()
	{
		return String.format("https://%s/cgi8/id/getmskchkck", mDserviceDomain);
	}

	public String getUrlForDmagazineSite()
	{
		return String.format("https://%s/", getAppDomain(RequiredAppType.MY_APP));
	}

	public String getUrlForGetMwAccountLoginView()
	{
		// Written as "DM".equals(...), so a null Sub service code takes the else branch rather
		// than throwing.
		if ("DM".equals(ServiceManager.getInstance().getServiceCode(AccountType.SUB))) {

			return String.format("https://%s/auth/login_connect", mDmagazineAccountDomain);

		} else {

			return String.format("https://%s/mwaccount/login", mActMgrDomain);

		}
	}

	public String getUrlForMwAccountVerifySession()
	{
		// The same Sub code test chooses between the account domain and mMwServiceDomain.
		if ("DM".equals(ServiceManager.getInstance().getServiceCode(AccountType.SUB))) {

			return String.format("https://%s/auth/mw_verify_session", mDmagazineAccountDomain);

		} else {

			return String.format("https://%s/mwaccount/api/mw/verifySession", mMwServiceDomain);

		}
	}

	public String getUrlForAccountValidate()
	{
		return String.format("https://%s/mwaccount/api/accountValidate", mActMgrDomain);
	}

	public String getUrlForSessionValidate()
	{
		return String.format("https://%s/responder/sessionValidate", mRs4xDomain);
	}

	public String getUrlForAuthSessionValidate()
	{
		return String.format("https://%s/authSession/get", mRs4xDomain);
	}

	public String getPaymentUrl()
	{
		return String.format("https://%s/payment-api/purchase_simple", mPaymentDomain);
	}

	public String getKeyCachePaymentUrl()
	{
		return String.format("https://%s/payment-api/get_fkey_cache", mPaymentDomain);
	}

	public String getLocalCartUrl()
	{
		return String.format("https://%s/wfs4a/cart", mLocalCart);
	}

	public String getUrlForGetMwAccountCreateView()
	{
		return String.format("https://%s/mwaccount/view/accountCreateGet", mActMgrDomain);
	}

	public String getUrlForGetMwAccountModifyView()
	{
		return String.format("https://%s/mwaccount/view/accountModifyGet", mActMgrDomain);
	}

	public String getUrlForTempAccountLogin()
	{
		return String.format("https://%s/mwaccount/api/accountAllocate", mActMgrDomain);
	}

	public String getUrlForGetOwnerID()
	{
		return String.format("https://%s/dmagazineBusiness/DeviceInfoMng/AC_DM02_10.do", mDmagazineBusinessDomain);
	}

	public String getUrlForTempAccountExtend()
	{
		return String.format("https://%s/mwaccount/api/accountExtend", mActMgrDomain);
	}

	public String getUrlForTempAccountRelease()
	{
		return String.format("https://%s/mwaccount/api/accountRelease", mActMgrDomain);
	}

	public String getUrlForGetFavoriteList()
	{
		return String.format("https://%s/mwfavorite-web/api/favoriteGet", mMwDomain);
	}

	public String getUrlForInsertFavorite()
	{
		return String.format("https://%s/mwfavorite/api/favoriteInsert", mMwDomain);
	}

	public String getUrlForDeleteFavorite()
	{
		return String.format("https://%s/mwfavorite/api/favoriteDelete", mMwDomain);
	}

	public String getUrlForMyPage()
	{
		return String.format("https://%s/mypage", mMwSiteDomain);
	}

	public String getUrlForSearchOnWeb()
	{
		return String.format("https://%s/magazine/?utm_source=app&utm_medium=mw&utm_campaign=top", mMwSiteDomain);
	}

	public Uri getUriForCheckAppVersion(@NonNull final RequiredAppType requiredAppType)
	{
		// Only getUriForCheckAppVersion passes the caller's RequiredAppType to getAppDomain, so it
		// can target the other app's host as well.
		String urlStr = String.format("https://%s/wfs4a/check/appversion",
				getAppDomain(requiredAppType));
		return Uri.parse(urlStr);
	}

	/**
	 * 各アプリのプレイストアURIを取得する。
	 * @param requiredAppType 必要アプリ種別
	 * @return プレイストアのURI
	 */
	public Uri getPlayStoreUri(@NonNull final RequiredAppType requiredAppType)
	{
		String packageName;
		// MY_APP uses this app's own application ID; any other type uses the package name that
		// ServiceManager reports for the other app.
		if (requiredAppType == RequiredAppType.MY_APP) {
			packageName = ApplicationUtility.getInstance().getApplicationId();
		} else {
			packageName = ServiceManager.getInstance().getOppositeAppPackage();
		}
		String uriStr = "market://details?id=" + packageName;
		return Uri.parse(uriStr);
	}

	public Uri getAmazonAppStoreUri()
	{
		String packageName = ApplicationUtility.getInstance().getApplicationId();
		// Always this app's own application ID, whatever the app type.
		String uriStr = "amzn://apps/android?p=" + packageName;
		return Uri.parse(uriStr);
	}

	/**
	 * オープンソースライセンスページのURLを取得する。
	 * サービスコードはSubアカウントのものになる。
	 * @return オープンソースライセンスページのURL
	 */
	public String getUrlForOpenSourceLicense()
	{
		// Uses the Sub account's code as a path segment on mWfsDomain.
		String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.SUB);
		return String.format("https://%s/%s/license_android.html", mWfsDomain, serviceCode);
	}

	public HashSet<String> getWhiteListDomainHashSet()
	{
		// Returns the live set, so changes made by the caller affect the whitelist held here.
		return mWhiteListDomainHashSet;
	}

	/**
	 * バナー画像のURLを取得する。
	 * サービスコードはSubアカウントのものになる。
	 * @param product 対象のコンテンツ情報
	 * @return バナー画像のURL
	 */
	public String getUrlForBannerImage(@NonNull final Product product)
	{
		// The product ID goes through the same StringUtility conversion as the product-info URL,
		// under mWfsDomain and the Sub code.
		String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.SUB);
		String url = String.format("https://%s/%s/element/image/%s/object.jpg",
				mWfsDomain,
				serviceCode,
				StringUtility.covertHexStringToObfuscatedPath(product.getProductId()));
		Timber.v("-> %s", url);
		return url;
	}

	/**
	 * ORSがオンの場合はtrueを、オフの場合はfalseを返す。
	 * @return ORSがオンの場合はtrueを、オフの場合はfalse
	 */
	public boolean isOrsOn()
	{
		// No lock; the flag is written by setOrsOn and by the updateIsOrsOn callback.
		Timber.d("isOrsOn() -> %s", mIsOrsOn);
		return mIsOrsOn;
	}

	/**
	 * ORSのオンオフを設定する。
	 * @param isOrsOn ORSのオン（有効化）を希望する場合はtrueを、オフ（無効化）を希望する場合はfalse
	 */
	public void setOrsOn(boolean isOrsOn)
	{
		// The Configuration write happens only when the value changes, so setting the same value
		// twice stores it once.
		Timber.d("setOrsOn: %s -> %s", mIsOrsOn, isOrsOn);
		// 前回と異なる場合のみ更新
		if (mIsOrsOn != isOrsOn) {

			mIsOrsOn = isOrsOn;

			// 状態を保持する
			Configuration.put(ConfigurationKey.IS_ORS_ON, isOrsOn);

		}
	}

	/**
	 * ORSデータを取得する。
	 * @return ORSデータ
	 */
	@Nullable
	public OrsData getOrsData()
	{
		synchronized (ORS_LOCK) {
			return mOrsData;
		}
	}

	/**
	 * ORSデータを設定する。<br>
	 * 既にORSデータが設定されている場合は、CDNを次の項番へ切り替える。
	 *
	 * @param orsData 現在の設定値に対して設定するORSデータ
	 */
	public void setOrsData(final OrsData orsData)
	{
		// Does nothing while ORS is off, so mOrsData keeps its old value. The app-status
		// notification near the end fires on every call that passes this check, even when nothing
		// changed.
		if (!isOrsOn()) {
			Timber.d("setOrsData: ORS is OFF.");
			return;
		}

		Timber.d("start setOrsData(%s)", orsData);

		// Set only inside the lock and read after it, so the database write runs without holding
		// ORS_LOCK.
		boolean isChanged = false;
		// 排他ロック
		synchronized (ORS_LOCK) {
			// nullチェック
			if (orsData != null) {
				// 未設定または現在と値が異なる場合のみ更新
				if (mOrsData == null || mCdnStatus != orsData.getCdnIndex()) {

					// 更新前のORSデータがnullで無い場合はCDNを切り替える。
					if (mOrsData != null) {
						// Runs only when earlier data exists and the incoming index differs from
						// mCdnStatus. Example: status 2, cycle 3, incoming index 1 gives (2+1)%3 =
						// 0. For the first data (mOrsData null), the index is kept, but the error
						// log and database save still happen.
						int oldCdnStatus = mCdnStatus;
						mCdnStatus = (oldCdnStatus + 1) % mCdnCycle;

						Timber.d("setOrsData: [ORS] CDN changed: %s -> %s",
								mCdnDomainArray[oldCdnStatus], mCdnDomainArray[mCdnStatus]);
					}
					// エラーログを追加
					LogGenerate.addErrorLog(
							PriorityType.HIGH,
							ComponentCode.MWSDK_CORE,
							ErrorNo.NO_1402,
							"%d,%7.3f",
							mCdnStatus,
							orsData.getTrSpeed());

					// Marks that the database must be updated; on the skip branch below, mOrsData
					// is still replaced but nothing is saved.
					isChanged = true;
				} else {
					Timber.d("setOrsData: [ORS] Skip updating. (Already switched.)");
				}
			}

			Timber.d("setOrsData: [ORS] updated: %s -> %s", mOrsData, orsData);
			// Runs on every path inside the lock, including a null orsData, which clears the
			// stored data without any save.
			mOrsData = orsData;
		}

		// ORSデータをDBに保存する
		if (isChanged) {
			// The second argument is passed as true; saving happens outside the lock and only
			// after an accepted update.
			OrsInfos.updateOrsData(orsData, true);
		}

		// アプリ状態の変更を通知する
		CommonEventHandler.getInstance().notifyAppStatusChanged();
		Timber.d("end setOrsData");
	}

	/**
	 * サーバタイプを取得する。
	 * @return サーバタイプ
	 */
	@Nullable
	public String getServerType()
	{
		// The first call reads R.string.server_type through ContextUtility and caches it, so a
		// context must be available by then; later calls return the cached string.
		if (mServerType != null) {
			return mServerType;
		}
		mServerType = ContextUtility.getContext().getString(R.string.server_type);
		Timber.d("getServerType: server_type = %s", mServerType);
		return mServerType;
	}


	/**
	 * メタデータファイルのサーバ上の保存先を返却する。<br>
	 * これは、getCdnUrlForMetadataメソッドからパラメータを除いたものになる。<br>
	 * よって、/MW-Metadata/Subアカウントの商材コードのパスになる。<br>
	 * @return 保存先のパス
	 */
	private String getLocationForMetadata()
	{
		// Uses the Sub account's code, so metadata, qualified-info and notification folders all
		// follow the Sub account.
		return "/MW-Metadata/" + ServiceManager.getInstance().getServiceCode(AccountType.SUB);
	}

	/**
	 * リッチ通知のアセットファイルのCDNURLを取得する
	 * @return リッチ通知の取得パス
	 */
	private String getLocationForRichNotification() {
		return "/MW-Notification/" + ServiceManager.getInstance().getServiceCode(AccountType.SUB);
	}
	/**
	 * メタデータのファイル名を取得する。<br>
	 * 対象アカウントはSubアカウントであり、現在のプランを含める。<br>
	 * @param plan 対象のプラン情報
	 * @return メタデータのファイル名。メタデータ種別がNONEの場合はnull
	 */
	private String getMetadataFileName(final Plan plan)
	{
		// Example: Sub code "X", type value 2, not biz-of-operation and plan null gives
		// "MWM-X-2-all.tar.gz"; with biz-of-operation, the middle part is "a". A null plan or
		// NO_PLAN both become "all".
		MetadataType metadataType = ServiceManager.getInstance().getMetadataType(AccountType.SUB);
		if(metadataType == MetadataType.NONE) return null;
		String metaType = ServiceManager.getInstance().isBizOfOperation(AccountType.SUB) ?
				METADATATYPE_TEMPORARYOFOPERATION :
				Integer.toString(metadataType.toInt());
		String planStr = (plan == null || plan == Plan.NO_PLAN) ? "all" : plan.toString();
		return String.format(
				"MWM-%s-%s-%s.tar.gz",
				ServiceManager.getInstance().getServiceCode(AccountType.SUB),
				metaType,
				planStr
		);
	}

	/**
	 * コンテンツリスト取得用ファイルのファイル名を取得する。
	 * @param plan プラン情報
	 * @return コンテンツリスト取得用ファイルのファイル名
	 */
	public String getQualifiedInfoFileName(@NonNull final Plan plan) {
		// Unlike getMetadataFileName, this calls plan.equals, so plan must not be null.
		String serviceCode = ServiceManager.getInstance().getServiceCode(AccountType.MAIN);

		// The PLAN_MAIN branch needs a non-empty Main code and gives "qualified-info.<Main
		// code>-03.tar.gz". Otherwise PLAN_MAIN, like any plan, goes through the Sub service ID
		// path below.
		if (plan.equals(Plan.PLAN_MAIN) && !TextUtils.isEmpty(serviceCode)) {
			// メインプランかつサービスコードが空ではない場合は、ServiceManagerで取得した値を使用する。
			return String.format("qualified-info.%s-%s.tar.gz",
					serviceCode,
					"03"
			);
		} else {
			// それ以外の場合は、サブアカウントのサービスIDを使用する。
			String serviceId = ServiceManager.getInstance().getServiceId(AccountType.SUB);
			// Without a Sub service ID, no file name can be built, so the result is null and the
			// URL builder returns null too.
			if (TextUtils.isEmpty(serviceId)) {
				return null;
			}
			if (plan == Plan.NO_PLAN) {
				// プランが取得できない場合はnullを返却
				return null;
			}
			// The plan's string form becomes the middle part of the file name.
			String planCode = plan.toString();
			// 特定のサービスIDかつ男性誌プランの場合はサービスIDを変更する
			if (TextUtils.equals("DM441", serviceId)
					&& TextUtils.equals(Plan.PLAN_MALE.toString(), plan.toString())) {
				// Changes serviceId itself, so the next test sees the new value; "DMCC1" is not
				// touched by this step.
				serviceId = "DM111";
			}
			// Copy of the ID used in the file name; only the operation-environment rule below
			// changes it.
			String dmPrdsvcid = serviceId;
			// 運用環境で特定のサービスIDかつ男性誌プランの場合はサービスIDを変更する
			if (ServiceTypeHC.isOperation() &&
					TextUtils.equals("DMCC1", serviceId)
					&& TextUtils.equals(Plan.PLAN_MALE.toString(), plan.toString())) {
				dmPrdsvcid = "DM991";
			}
			// Example: ID "S", plan string "P" gives "qualified-info.S-P-06.tar.gz".
			return String.format("qualified-info.%s-%s-%s.tar.gz",
					dmPrdsvcid,
					planCode,
					"06"
			);
		}
	}

	/**
	 * ファンクションファイルのファイル名を返却する。<br>
	 * 対象アカウントはMainアカウントのみとなる。<br>
	 * @return ファイル名
	 */
	public String getFunctionFileName()
	{
		// Built from the Main account's code, matching the folder from getLocationForFunction.
		return String.format(
				"function-%s.tar.gz",
				ServiceManager.getInstance().getServiceCode(AccountType.MAIN));
	}

	/**
	 * サービスItemファイル名を取得
	 * @return ファイル名
	 */
	public String getServiceItemsFileName()
	{
		// A fixed name with no format arguments, so it does not depend on account or plan.
		return String.format("MW-ServiceItems_android.tar.gz");
	}

	/**
	 * 検索画面のURLを取得する。
	 * @return 検索画面のURL
	 */
	public String getUrlForSearchView()
	{
		// Tablet or phone is judged from the current top activity, so the result can depend on
		// which screen calls this.
		String deviceType = DeviceUtility.isTablet(ActivityLifecycleUtility.getInstance().getCurrentTopActivity()) ? "tab" : "sp";
		String metaType;
		if (ServiceUtility.isSP()) {
			metaType = "1";
		} else if (ServiceManager.getInstance().isBizOfOperation(AccountType.SUB)) {
			metaType = METADATATYPE_TEMPORARYOFOPERATION;
		} else {
			metaType = String.valueOf(ServiceManager.getInstance().getMetadataType(AccountType.SUB).toInt());
		}
		String typeAndPlan = String.format("%s-%s", metaType, BehaviorManager.getCurrentPlan(AccountType.SUB).toString());
		String rtnUrl = String.format("https://%s/%s/view/%s", mSearchDomain, typeAndPlan, deviceType);
		Timber.d("getUrlForSearchView(): rtnUrl=%s.", rtnUrl);
		return rtnUrl;
	}

	/**
	 * 種別に応じた検索画面のURLを取得する。
	 * @param type 検索種別（"comic"または"magazine"）
	 * @return 検索画面のURL。種別が該当しない場合は空文字
	 */
	public String getUrlForSearchView(String type)
	{
		String url;
		// The literal comes first in each comparison, so a null type gives "" instead of throwing.
		if ("comic".equals(type)) {
			url = String.format("https://%s/wfs4a/search/manga", getAppDomain(RequiredAppType.MY_APP));
		} else if ("magazine".equals(type)) {
			url = String.format("https://%s/wfs4a/search/magazine", getAppDomain(RequiredAppType.MY_APP));
		} else {
			url = "";
		}
		Timber.d("type=%s, url=%s", type, url);
		return url;
	}

	/**
	 * 種別に応じた直接検索結果画面のURLを取得する。
	 * @param type 検索種別（"comic"または"magazine"）
	 * @return 直接検索結果画面のURL。種別が該当しない場合は空文字
	 */
	public String getUrlForDirectSearchView(String type)
	{
		String url;
		// Same type test as getUrlForSearchView(String), with "/result" added to each path.
		if ("comic".equals(type)) {
			url = String.format("https://%s/wfs4a/search/manga/result", getAppDomain(RequiredAppType.MY_APP));
		} else if ("magazine".equals(type)) {
			url = String.format("https://%s/wfs4a/search/magazine/result", getAppDomain(RequiredAppType.MY_APP));
		} else {
			url = "";
		}
		Timber.d("type=%s, url=%s", type, url);
		return url;
	}

	/**
	 * 検索結果リスト画面のURLを取得する。
	 * @return 検索結果リスト画面のURL
	 */
	public String getUrlForSearchResult()
	{
		String url = String.format("https://%s/wfs4a/search/result", mSearchResultDomain);
		Timber.d("url=%s", url);
		return url;
	}

	/**
	 * サジェスト画面のURLを取得する。
	 * @return サジェスト画面のURL
	 */
	public String getUrlForSuggest()
	{
		String url = String.format("https://%s/suggest", mSuggestDomain);
		Timber.d("url=%s", url);
		return url;
	}

	/**
	 * The help, FAQ, terms and agreement pages below all use getAppDomain(MY_APP) with fixed wfs4a
	 * paths.
	 */
	public String getUrlForHelpView()
	{
		return String.format("https://%s/wfs4a/help/", getAppDomain(RequiredAppType.MY_APP));
	}

	public String getUrlForHowToUseAppView()
	{
		return String.format("https://%s/wfs4a/help/a/", getAppDomain(RequiredAppType.MY_APP));
	}

	public String getUrlForFaqView()
	{
		return String.format("https://%s/wfs4a/help/faq/", getAppDomain(RequiredAppType.MY_APP));
	}

	public String getUrlForVariousRulesView()
	{
		return String.format("https://%s/wfs4a/info/terms/", getAppDomain(RequiredAppType.MY_APP));
	}

	public String getUrlForVariousBizRulesView()
	{
		return String.format("https://%s/wfs4a/info/terms-forbiz/", getAppDomain(RequiredAppType.MY_APP));
	}

	public String getUrlForUsingRulesView()
	{
		return String.format("https://%s/wfs4a/info/agreement/", getAppDomain(RequiredAppType.MY_APP));
	}

	/**
	 * デバイス情報ファイルのサーバ上の保存先を返却する。<br>
	 * これは、getCdnUrlForDeviceInfoメソッドからパラメータを除いたものになる。<br>
	 * @return /MW-Material
	 */
	public String getLocationForDeviceInfo()
	{
		// Shared folder for device info, ticket available-time and ad blacklist paths.
		return "/MW-Material";
	}

	/**
	 * デバイス情報ファイルのファイル名を返却する。
	 * @return ファイル名
	 */
	public String getDeviceInfoFileName()
	{
		// Example: with the ".json" extension this yields "MW-deviceInfo_android.json".
		return String.format(Locale.US, "MW-deviceInfo_android%s", JSON_EXTENTION);
	}

	public String getUrlForRecommendApi()
	{
		return String.format("https://%s/recommend/app", mRecommendDomain);
	}

	/**
	 * dブックサイトのURLを取得する。
	 * @return dブックサイトのURL
	 */
	public String getUrlForDBookSite()
	{
		return String.format("https://%s/", mDBookSiteDomain);
	}

	/**
	 * 「シェアタブ」を表示するためのURLを取得する。
	 * @return 「シェアタブ」を表示するためのURL
	 */
	public String getUrlForSnsShareView()
	{
		// Only the DM service gets a share URL; all others get "".
		if (ServiceUtility.isDM()) {
			return String.format("https://%s/wfs4a/share/v2", getAppDomain(RequiredAppType.MY_APP));
		} else {
			// 未対応
			return "";
		}
	}

	private String getAppDomain(@NonNull RequiredAppType requiredAppType)
	{
		final AppType appType = ServiceManager.getInstance().getAppType();
		String domain;
		switch(appType) {
			case APP_TYPE_DMAGAZINE:
			case APP_TYPE_DXP:
				domain = isMyAppRequired(requiredAppType) ? mDmagazineDomain : mDbookDomain;
				break;
			case APP_TYPE_DBOOK:
				domain = isMyAppRequired(requiredAppType) ? mDbookDomain : mDmagazineDomain;
				break;
			default:
				Timber.e("Invalid case (%s)", appType);
				domain = "";
				break;
		}
		return domain;
	}

	private boolean isMyAppRequired(@NonNull RequiredAppType requiredAppType)
	{
		// Only MY_APP counts as this app; every other RequiredAppType picks the opposite domain in
		// getAppDomain.
		return requiredAppType == RequiredAppType.MY_APP;
	}

	public String getUrlForEula()
	{
		return String.format("https://%s/wfs4a/info/eula/", getAppDomain(RequiredAppType.MY_APP));
	}



	public String getUrlForArticleGenre()
	{
		return String.format("https://%s/get_genre", mArticleGenreDomain);
	}

	public String getUrlForGetTicket()
	{
		// Uses the account domain, while using a ticket goes through mTicketApiDomain below.
		return String.format("https://%s/auth/get/ticket", mDmagazineAccountDomain);
	}
	/**
	 * チケット利用APIのURLを返却する。
	 *
	 * @return チケット利用APIのURL
	 */
	public String getUrlForUseTicket()
	{
		return String.format("https://%s/ticket-api/use_ticket", mTicketApiDomain);
	}

	/**
	 * 無料プラン導線ダイアログ画面のURL(初回起動時)を取得する。
	 * @return 無料プラン導線ダイアログ画面のURL(初回起動時)
	 */
	public String getFreePlanUrlForFirstViewer(){
		// Each free-plan dialog URL differs only in its last path segment under wfs4a/dialog4free.
		return String.format("https://%s/wfs4a/dialog4free/first", getAppDomain(RequiredAppType.MY_APP));
	}

	/**
	 * 無料プラン導線ダイアログ画面のURL(有料作品を一覧に表示する時)を取得する。
	 * @return 無料プラン導線ダイアログ画面のURL(有料作品を一覧に表示する時)
	 */
	public String getFreePlanUrlForNotFreeContent(){
		return String.format("https://%s/wfs4a/dialog4free/not_free", getAppDomain(RequiredAppType.MY_APP));
	}

	/**
	 * 無料プラン導線ダイアログ画面のURL(閲覧開始前のチケット無し時)を取得する。
	 * @return 無料プラン導線ダイアログ画面のURL(閲覧開始前のチケット無し時)
	 */
	public String getFreePlanUrlForViewerBeforeNoTicket(){
		return String.format("https://%s/wfs4a/dialog4free/no_tix", getAppDomain(RequiredAppType.MY_APP));
	}

	/**
	 * 無料プラン導線ダイアログ画面のURL(閲覧開始後のチケット無し時)を取得する。
	 * @return 無料プラン導線ダイアログ画面のURL(閲覧開始後のチケット無し時)
	 */
	public String getFreePlanUrlForViewerAfterNoTicket(){
		return String.format("https://%s/wfs4a/dialog4free/no_tix", getAppDomain(RequiredAppType.MY_APP));
	}

	/**
	 * 無料プラン導線ダイアログ画面のURL(読了時のチケット無し)を取得する。
	 * @return 無料プラン導線ダイアログ画面のURL(読了時のチケット無し)
	 */
	public String getFreePlanUrlForReadingFinishNoTicket(){
		return String.format("https://%s/wfs4a/dialog4free/fin_no_tix", getAppDomain(RequiredAppType.MY_APP));
	}
	// CDNから利用可能時間データを取得するためのURLを取得する
	public String getUrlForTicketAvailableTime(){
		return String.format("%s%s", getCdnUrl(), getPathForTicketAvailableTime());
	}

	public String getPathForTicketAvailableTime(){
		return String.format("%s/%s/DM441/available_time", getLocationForDeviceInfo(), ServiceManager.getInstance().getServiceCode(AccountType.SUB));
	}

	public String getUrlForAdBlacklist(){
		return String.format("%s%s", getCdnUrl(), getPathForAdBlacklist());
	}

	public String getPathForAdBlacklist(){
		// Same folder layout as the available-time path, ending in adBlackList.tsv.
		return String.format("%s/%s/DM441/adBlackList.tsv", getLocationForDeviceInfo(), ServiceManager.getInstance().getServiceCode(AccountType.SUB));
	}

	public String getUrlForPersonalizeSetting()
	{
		return String.format("https://%s/mwaccount/api/v2/personalize/setting", mActMgrDomain);
	}


	// 書体ファイルのファイル名
	public String getFontFileName()
	{
		// A fixed name; getCdnUrlForFontFile puts it under the Fonts folder.
		return String.format("DM_FontFile_android.tar.gz");
	}

	/**
	 * ORSのチェックを行い、結果をもとに各種処理を行う。<br>
	 * @param completionHandler 完了通知コールバック
	 */
	void updateIsOrsOn(@Nullable final Runnable completionHandler)
	{
		// The flag is set inside the callback, so it is only known to be current once
		// completionHandler has run, not when this method returns.
		Timber.d("start updateIsOrsOn");
		// ORS設定ファイルの状態を確認
		BehaviorUtility.checkFileStateInMwMaterial("optimization_cdn", new BehaviorUtility.ChangeFileStateCallback() {
			
			@Override
			public void onFinished(final BehaviorUtility.FileState fileState) {
				// KEEP reads the saved value, false if missing, straight into the field without
				// setOrsOn, so nothing is written back.
				if (fileState == BehaviorUtility.FileState.KEEP) {
					// 保存済みの設定値を使用する
					mIsOrsOn = Configuration.get(ConfigurationKey.IS_ORS_ON, false);
				} else {
					// ON and OFF both go through setOrsOn, which stores the value in Configuration
					// only if it changed.
					if (fileState == BehaviorUtility.FileState.ON) {
						// オン
						setOrsOn(true);
					} else {
						// オフ
						setOrsOn(false);
					}
				}

				// A null handler is allowed; the flag is still updated.
				if (completionHandler != null) {
					completionHandler.run();
				}
			}
		});

		Timber.d("end updateIsOrsOn");
	}

	/**
	 * ORS関係の初期化処理を行う。<br>
	 */
	void initializeOrs()
	{
		Timber.d("initializeOrs() called.");
		// Everything below runs in the callback, after the ORS flag has been resolved.
		updateIsOrsOn(new Runnable() {
			
			@Override
			public void run() {

				Timber.d("initializeOrs: start updateIsOrsOn->run()");
				// When ORS is off, the saved data is not loaded and mOrsData is left as it was.
				if (!isOrsOn()) {
					Timber.d("initializeOrs: ORS is OFF.");
					return;
				}

				// Holding ORS_LOCK while loading keeps setOrsData and getCdnUrl from seeing the
				// index and data half-restored.
				synchronized (ORS_LOCK) {
					// DB内のデータを取得
					OrsData orsData = OrsInfos.loadDatabase();

					if (orsData != null) {
						// 有効期限が切れていないか判定
						long currentTime = System.currentTimeMillis();
						// An entry with no end date is kept as mOrsData, but its CDN index is not
						// restored.
						Date orsDate = orsData.getEndDate();
						if (orsDate != null) {
							// Example: end time T, term 3,600,000 and now T+5,400,000 gives a
							// difference of 5,400,000, which is over the term, so the entry is
							// dropped and mOrsData becomes null.
							if (currentTime - orsDate.getTime() > getCdnResetTerm()) {
								// CDN_RESET_TERMを超えている場合はDBの内容が古いため、破棄する。
								orsData = null;
							} else {
								// CDN_RESET_TERMを超えていない場合はそのまま取得したデータを保存する。
								setCdnStatus(orsData.getCdnIndex());
							}
						}
					}
					// Runs whether the data was restored, dropped or never found, so mOrsData
					// always ends up matching this load.
					mOrsData = orsData;
				}
				Timber.d("initializeOrs: end updateIsOrsOn->run()");
			}
		});
	}

	/**
	 * Package-private, so code in this package can lock the same monitor that guards mCdnStatus
	 * and mOrsData.
	 */
	static Object getOrsLock()
	{
		return ORS_LOCK;
	}
}
