/*
 * Moves an account's old cache files into the new content cache through a single shared instance.
 * setup registers a dedicated queue with the download manager. prepareMigrationCache picks the
 * content IDs whose cache belongs to mAcid and fetches their content keys and common archive.
 * requestAllCache turns each cache file into a request pushed onto that queue; the queue's
 * inspector calls back into migrationCache, which decrypts, optionally re-encrypts and writes each
 * file. Per-content callbacks delete the old files once every request for that content has
 * finished. mMigratingContentIdSet is shared by these threads and is also the monitor
 * deleteAllCache waits on; the public methods that call checkInitialized return empty results or
 * do nothing until setup has run.
 */
package com.ixvano.dmagazine.migration;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.database.Caches;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadService;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.download.DownloadingManager;
import jp.ixrivo.app.core.identity.key.KeyManager;

import migration.main.DMMigrationManager;

import timber.log.Timber;

/**
 * キャッシュマイグレーションマネージャー。
 */
public class CacheMigrationManager {
	/** インスタンス */
	private static final CacheMigrationManager _instance = new CacheMigrationManager();

	/** dアカウント連携で使用するアカウント情報 */
	private String mAccountId;
	/**
	 * Account value passed to every cache lookup, deletion and decryption call;
	 * getContentIdListOrCleanCache treats its absence from the cached account list as leaving
	 * nothing to migrate.
	 */
	private String mAcid;

	/** マイグレーション中のcontentId。(同期オブジェクト) */
	private final Set<String> mMigratingContentIdSet = Collections.synchronizedSet(new HashSet<String>());

	/** oldキャッシュ全削除フラグ。 */
	private AtomicBoolean mAllOldCacheRemoved;

	/** マイグレーションキュー */
	private CacheMigrationQueue mQueue;

	/** ダウンロードマネージャー */
	private DownloadingManager mDownloadingManager;
	/** ダウンロードマネージャーのロック。 */
	private Lock mLock;

	/** DMコンテキスト */
	private Context mContext;

	/** マイグレーションマネージャー */
	private DMMigrationManager mMigrationManager;
	
	/**
	 * Supplies the emptiness check, path string cutting and file writing used by requestCache and
	 * migrationCache.
	 */
	private MigrationHelper helper;

	/**
	 * Runs once, when the static instance is created; the migration manager stays null, so
	 * checkInitialized reports false until setup is called.
	 */
	private CacheMigrationManager() {
		mAllOldCacheRemoved = new AtomicBoolean(false);
		mContext = ContextUtility.getContext();
		mMigrationManager = null;
		helper = new MigrationHelper();
	}

	/**
	 * インスタンスを取得する。
	 *
	 * @return インスタンス
	 */
	public static CacheMigrationManager getInstance() {
		return _instance;
	}

	/**
	 * セットアップする。
	 *
	 * @param migrationManager マイグレーションマネージャー
	 * @param acid アカウント情報
	 * @param accountId アカウントID
	 */
	public void setup(DMMigrationManager migrationManager, String acid, String accountId) {
		// Stores the values that later calls read. The lock taken from the download manager is the
		// one held around every push and every priority change on mQueue.
		Timber.d("setup called.");
		mMigrationManager = migrationManager;
		mAcid = acid;
		mAccountId = accountId;
		//ダウンロードマネージャーを取得する
        mDownloadingManager = DownloadService.getDownloadingManager();
        //キューのread/writeロックを取得する
        mLock = mDownloadingManager.getLock();
        //キューを作成する
        mQueue = new CacheMigrationQueue();
        //キューを追加する
        mDownloadingManager.addQueue(mQueue, 1, false);
	}

	/**
	 * セットアップの済を確認する。
	 *
	 * @return セットアップ済の場合はtrue
	 */
	private boolean checkInitialized() {
		// Only the migration manager is tested; setup assigns it in the same call that sets the
		// account values and creates the queue.
		if (mMigrationManager != null) {
			//セットアップ済
			return true;
		} else {
			//セットアップされていない場合はログを出力して終わる
			Timber.d("checkInitialized: Not initialized.");
			return false;
		}
	}

	/**
	 * マイグレーション前の準備を行う。
	 *
	 * @return コンテントIDのリスト
	 * @throws MigrationException マイグレーションエラー
	 */
	public List<String> prepareMigrationCache() throws MigrationException{
		// Filters in two stages and blocks the caller until every download has reported back. IDs
		// whose content key fails are dropped, then IDs whose common archive fails are dropped.
		// For example, with IDs A, B and C, where B's key fails and C's archive fails, the result
		// is [A].
		Timber.d("prepareMigrationCache called.");
		List<String> cacheMigrateContentIdList = new ArrayList<>();
		// セットアップの済を確認する
		if (checkInitialized() == false) {
			return cacheMigrateContentIdList;
		}
		// Besides listing IDs, this may delete old cache data when nothing is left to migrate.
		List<String> contentIdList = getContentIdListOrCleanCache();
		// マイグレーション対象のcontentIdがなければそのまま終了する
		if (contentIdList.isEmpty()) {
			Timber.d("Skip to migrate cache. (contentIdList is empty)");
			return cacheMigrateContentIdList;
		}

		// マイグレーション対象のコンテントID群を保持する
		cacheMigrateContentIdList.addAll(contentIdList);

		// Only IDs whose key arrived are passed on, so the common archive is never requested for
		// content without a key.
		List<String> contentKey = getContentKeys(cacheMigrateContentIdList);
		List<String> contentCommons = getContentCommons(contentKey);

		Timber.d("prepareMigrationCache done.");

		return contentCommons;
	}

	/**
	 * コンテントキーをダウンロードする。
	 *
	 * @param contentIdList キャッシュが存在するコンテントIDのリスト
	 * @return DRM回復可能なコンテントIDのリスト
	 * @throws MigrationException コンテントキーのダウンロードに失敗した
	 */
	private List<String> getContentKeys(List<String> contentIdList) throws MigrationException {
		// Starts one key download per ID and waits on a latch sized to the list until each
		// callback has counted down; an empty list gives a zero latch, so await returns at once.
		// Failed IDs are removed from a copy, so the result keeps the input order minus failures.
		// An interrupt while waiting is rethrown as MigrationException.
		Timber.d("getContentKeys called.");
		List<String> availableContentIdList = new ArrayList<>(contentIdList);
		final CountDownLatch countDownLatch = new CountDownLatch(contentIdList.size());
		for (String contentId : contentIdList) {
			ContentUtility.downloadContentKey(contentId, DownloadQueue.QueueType.OD_FIFO, DownloadRequest.Priority.URGENT,
					DownloadRequest.NetworkType.ALL,DownloadRequest.Operation.OPERATION_NONE,
					false, null, new DownloadRequest.Callback() {
						@Override
						public void onDownloadFinished(String assetId, String contentId, DownloadRequest.Result result) {
							Timber.d("getContentKeys.onDownloadFinished(%s, %s, %s)", assetId, contentId, result);
							if (result != DownloadRequest.Result.SUCCEEDED){
								// remove(Object) drops only the first match, so an ID that appears
								// twice in the input keeps one copy.
								availableContentIdList.remove(contentId);
							}
							countDownLatch.countDown();
						}
					});
		}
		try {
			countDownLatch.await();
		} catch (InterruptedException e) {
			throw new MigrationException("Interrupted.", e);
		}
		return availableContentIdList;
	}

	/**
	 * 共通コンテンツをダウンロードする。
	 *
	 * @param contentIdList キャッシュが存在するコンテントIDのリスト
	 * @return DRM回復可能なコンテントIDのリスト
	 * @throws MigrationException 共通コンテンツのダウンロードに失敗した
	 */
	private List<String> getContentCommons(List<String> contentIdList) throws MigrationException {
		// Uses the same latch pattern as getContentKeys, but requests the common archive with
		// OPERATION_EXTRACT_AND_UPDB.
		Timber.d("getContentCommons called.");
		List<String> availableContentIdList = new ArrayList<>(contentIdList);
		final CountDownLatch countDownLatch = new CountDownLatch(contentIdList.size());
		for (String contentId : contentIdList) {
			ContentUtility.downloadArchiveCore("content-common.tar.gz",
					contentId, DownloadQueue.QueueType.OD_FIFO, DownloadRequest.Priority.URGENT,
					DownloadRequest.NetworkType.ALL,DownloadRequest.Operation.OPERATION_EXTRACT_AND_UPDB,
					false, false, null, new DownloadRequest.Callback() {
						@Override
						public void onDownloadFinished(String assetId, String contentId, DownloadRequest.Result result) {
							Timber.d("getContentCommons.onDownloadFinished(%s, %s, %s)", assetId, contentId, result);
							if (result != DownloadRequest.Result.SUCCEEDED){
								availableContentIdList.remove(contentId);
							}
							countDownLatch.countDown();
						}
					});
		}
		try {
			countDownLatch.await();
		} catch (InterruptedException e) {
			throw new MigrationException("Interrupted.", e);
		}
		return availableContentIdList;
	}

	/**
	 * マイグレーションキャッシュのコンテントID一覧を取得する。
	 *
	 * @return コンテントID一覧
	 */
	public List<String> getContentIdListOrCleanCache() {
		// There are four outcomes. With no account holding cache, it returns an empty list and
		// deletes nothing. With cache present but none for mAcid, it removes all cache records and
		// files and returns empty. With mAcid present but no content IDs, it calls
		// removeAllOldCaches and returns empty. Otherwise it returns mAcid's content IDs.
		Timber.d("getContentIdListOrCleanCache called.");
		// セットアップの済を確認する
		if (checkInitialized() == false) {
			return Collections.emptyList();
		}
		//cacheを持っているaccountIdを取得
		List<String> accountIdList = mMigrationManager.getAccountIdsForCache();
		Timber.d("DMMigrationManager#getAccountIdsForCache() -> %s", accountIdList);
		// cacheを保持しているaccountIdが存在しない場合は終了
		if (accountIdList == null || accountIdList.isEmpty()) {
			return Collections.emptyList();
		}
		// 新アカウントのcacheがなければすべて削除して終了する
		// (旧アカウントのcacheは存在する場合の処理)
		if (accountIdList.contains(mAcid) == false) {
			Timber.d("removeAllOldCaches: remove all old cache files & records.");
			boolean res = mMigrationManager.removeAllCacheRecords();
			Timber.d("DMMigrationManager#removeAllCacheRecords() -> %s", res);
			res = mMigrationManager.removeAllCacheFiles();
			Timber.d("DMMigrationManager#removeAllCacheFiles() -> %s", res);
			return Collections.emptyList();
		}
		// cacheを持つコンテントIDを取得
		List<String> contentIdList = mMigrationManager.getContentIdsForCache(mAcid);
		Timber.d("DMMigrationManager#getContentIdsForCache(%s) -> %s", mAcid, contentIdList);
		if (contentIdList == null || contentIdList.isEmpty()) {
			Timber.d("No more contentIds to migrate cache.");
			removeAllOldCaches();
			return Collections.emptyList();
		}
		Timber.d("getContentIdListOrCleanCache() -> contentIdList.size=%d", contentIdList.size());
		return contentIdList;
	}

	/**
	 * キャッシュデータの移行をリクエストする。
	 *
	 * @param contentIdList コンテントIDリスト
	 */
	public void requestAllCache(List<String> contentIdList) {
		// Every ID enters the shared set before any request is pushed, so a request that finishes
		// early cannot empty the set and wake deleteAllCache while other IDs are still
		// unrequested.
		Timber.d("requestAllCache called. %s", contentIdList);
		// セットアップの済を確認する
		if (checkInitialized() == false) {
			return;
		}
		//未リクエストのコンテントIDをセットに突っ込む
		mMigratingContentIdSet.addAll(contentIdList);
		for (String contentId : contentIdList) {
			requestCache(contentId);
		}
		Timber.d("requestAllCache done.");
	}

	/**
	 * 特定IDのコンテントが持つキャッシュデータの移行をリクエストする。
	 *
	 * @param contentId コンテントID
	 * @return マイグレーション中の場合はtrue
	 */
	private boolean requestCache(final String contentId) {
		// Builds one request per PDF or image cache file and tracks each target path in
		// prosessingPathSet. When the last one finishes, the content's old cache files are
		// deleted. cacheFilesRemoved makes that deletion run at most once, whether a callback or
		// the check at the end triggers it.
		Timber.d("requestCache(%s)", contentId);
		final Set<String> prosessingPathSet = Collections.synchronizedSet(new HashSet<String>());
		final AtomicBoolean cacheFilesRemoved = new AtomicBoolean(false);
		List<String> cacheFilePathList = mMigrationManager.getCacheFilePaths(mAcid, contentId);
		Timber.d("DMMigrationManager#getCacheFilePaths(%s, %s) -> %s", mAcid, contentId, cacheFilePathList);
		if (helper.isEmpty(cacheFilePathList) == false) {
			//Cachesレコードの更新日時をタイムアウトとしないように一時的に更新しておく
			Caches.writeLock.lock();
			try {
				Caches caches = ContentUtility.createCachesRecord(contentId);
				caches.lastSaveDateJpeg = caches.lastSaveDatePdf = new Date();
				caches.save();
			} finally {
				Caches.writeLock.unlock();
			}
			//ダウンロードマネージャーの読み書きロックをとる
			mLock.lock();
			try {
	            for (String cacheFilePath : cacheFilePathList) {
	            	String stripedFilePath, itemPath;
	            	DownloadRequest.Callback callback;
	            	CacheMigrationRequest request;
	    			// PDF targets are the item path without ".enc" plus ".ckey.enc", and they are
	    			// re-encrypted. Image targets swap "/image/" for "/simage/" and drop ".enc",
	    			// and are written without re-encryption.
	    			if (cacheFilePath.contains("/item/pdf/")) {
	    				//本体PDFファイルのマイグレーション
	    				itemPath = helper.getAfterString(cacheFilePath, "/");
	    				stripedFilePath = helper.cutString(itemPath, ".enc");
	    				final String ckeyItemPath = stripedFilePath + ".ckey.enc";
	    				request = new CacheMigrationRequest(contentId, cacheFilePath, ckeyItemPath, true);
	    				stripedFilePath = ckeyItemPath;
	                } else if (cacheFilePath.contains("/item/image/")) {
	                	//画像ファイルのマイグレーション
    					itemPath = helper.getAfterString(cacheFilePath, "/").replace("/image/", "/simage/");
    					stripedFilePath = helper.cutString(itemPath, ".enc");
	    				final String ckeyItemPath = stripedFilePath;
	    				request = new CacheMigrationRequest(contentId, cacheFilePath, ckeyItemPath, false);
	    				stripedFilePath = ckeyItemPath;
	                } else {
	                	//PDFファイルでも画像ファイルでもない場合は無視する
	                	Timber.d("requestCache: ignore srcFilePath = %s", cacheFilePath);
	                	continue;
	                }

	    			// The path is added before the push, so the request's own callback always
	    			// finds it in the set.
	    			prosessingPathSet.add(stripedFilePath);
	    			final CacheMigrationRequest migrationRequest = request;
	    			final String migrationPath = stripedFilePath;
	            	// The instance initializer copies this iteration's request and path into
	            	// fields. The remove and the emptiness check share one monitor, so only the
	            	// callback that empties the set sees finished as true.
	            	callback = new DownloadRequest.Callback() {
	            		private CacheMigrationRequest mReq;
	            		private String mPath;
	            		{
	            			mReq = migrationRequest;
	            			mPath = migrationPath;
	            		}
						@Override
						public void onDownloadFinished(String assetId, String contentId, DownloadRequest.Result result) {
							Timber.d("requestCache().onDownloadFinished(%s, %s)", mReq, result);
							boolean finished;
							synchronized (prosessingPathSet) {
								prosessingPathSet.remove(mPath);
								finished = prosessingPathSet.isEmpty();
							}
							//ファイル削除
							if (finished && cacheFilesRemoved.compareAndSet(false, true)) {
								removeCacheFiles(contentId);
							}
						}

					};
					//ダウンロード待ちリストに追加する
					mDownloadingManager.addDownloadingList(request);
					//コールバックを登録する
					DownloadUtility.registerCallback(request, callback);
					//ダウンロードするためにプッシュする
					mDownloadingManager.pushRequest(request);
	            }
			} finally {
				//ダウンロードマネージャーの読み書きロックを解除する
				mLock.unlock();
			}
		}
		// マイグレーション中のものがあるか検証
		boolean hasMigratingFiles = prosessingPathSet.isEmpty() == false;
        // When no PDF or image file was queued (an empty list or only ignored paths), the content
        // is finished here, and its ID leaves the shared set through removeCacheFiles.
        if (hasMigratingFiles == false && cacheFilesRemoved.compareAndSet(false, true)) {
        	removeCacheFiles(contentId);
        }

    	Timber.d("requestCache(%s) -> %s", contentId, hasMigratingFiles);

        return hasMigratingFiles;
	}

	/**
	 * 特定IDのキャッシュデータを最優先に実行する。
	 *
	 * @param contentId コンテントID
	 * @return マイグレーション中の場合はtrue
	 */
	public boolean requestCacheAtFirst(String contentId) {
		// Returns true only for IDs still in the shared set, that is, requested and not yet
		// cleaned up; for those, the queued requests move to the head of the queue.
		Timber.d("requestCacheAtFirst called. %s", contentId);
		// セットアップの済を確認する
		if (checkInitialized() == false) {
			return false;
		}
		// まだキャッシュ対象に残っているかをチェック
		boolean hasMigratingFiles = mMigratingContentIdSet.contains(contentId);
		if (hasMigratingFiles) {
			makePriorityHigh(contentId);
		}
    	Timber.d("requestCacheAtFirst() -> %s", hasMigratingFiles);

        return hasMigratingFiles;
	}

	/**
	 * 指定コンテントの優先度をあげる。
	 *
	 * @param contentId コンテントID
	 */
	private void makePriorityHigh(String contentId) {
		// Takes the download manager lock first, then the queue's own monitor inside
		// makePriorityHigh.
		Timber.d("makePriorityHigh called. %s", contentId);
		//ダウンロードマネージャーの読み書きロックをとる
		mLock.lock();
		try {
			mQueue.makePriorityHigh(contentId);
		} finally {
			//ダウンロードマネージャーの読み書きロックを解除する
			mLock.unlock();
		}
		Timber.d("makePriorityHigh done.");
	}

	/**
	 * マイグレーション中のコンテントID一覧を取得する。
	 *
	 * @return マイグレーション中のコンテントID一覧
	 */
	public Set<String> getMigratingContentIdSet() {
		// 内部のセットのコピーを返す
		return new HashSet<>(mMigratingContentIdSet);
	}

	/**
	 * 全てのキャッシュデータを削除する。
	 */
	public void deleteAllCache() {
		Timber.d("deleteAllCache called.");
		// セットアップの済を確認する
		if (checkInitialized() == false) {
			return;
		}
		//マイグレーション処理が終わるまでウェイトする
		try {
			// Waits in 60-second slices while IDs remain. removeCacheFiles notifies on this
			// monitor when the set empties, and a timeout leads to a fresh check, so a missed
			// notify only delays the wait. An interrupt stops the wait, and deletion goes ahead
			// anyway.
			synchronized (mMigratingContentIdSet) {
				while (mMigratingContentIdSet.isEmpty() == false) {
					mMigratingContentIdSet.wait(60 * 1000);
				}
			}
		} catch (InterruptedException e) {
			Timber.w(e, "Interrupted.");
		}

		// Does nothing if this instance has already removed the old caches once.
		removeAllOldCaches();
		
		boolean res = mMigrationManager.deleteViewedHistoryInfo(mAcid);
		Timber.d("DMMigrationManager#deleteViewedHistoryInfo(%s) -> %s", mAcid, res);
		Timber.d("deleteAllCache done.");
	}

	/**
	 * 指定コンテントが持つキャッシュファイルを削除する。
	 *
	 * @param contentId コンテントID
	 */
	private void removeCacheFiles(String contentId) {
		// Called once per content ID, either from requestCache or from a request callback on the
		// download side.
		Timber.d("removeCacheFiles called. %s", contentId);
		// マイグレーション中の一覧から外す
		mMigratingContentIdSet.remove(contentId);
	    boolean res = mMigrationManager.removeCacheFilesByContentId(contentId, mAcid);
	    Timber.d("DMMigrationManager#removeCacheFilesByContentId(%s, %s) -> %s", contentId, mAcid, res);
	    // 残りがなければ旧キャッシュを削除する
	    getContentIdListOrCleanCache();
	    
	    // Notifies only when the set is empty, which is the condition deleteAllCache loops on.
	    if (mMigratingContentIdSet.isEmpty()) {
	    	Timber.d("removeCacheFiles: All requests are finished.");
			synchronized (mMigratingContentIdSet) {
				mMigratingContentIdSet.notifyAll();
			}
		}
	}

	/**
	 * すべてのdアカウント情報で保持してcacheファイルを削除する。
	 */
	private void removeAllOldCaches() {
		Timber.d("removeAllOldCaches called.");
		// 一度だけ実行する
		if(!mAllOldCacheRemoved.compareAndSet(false, true)) {
			return;
		}
		//新mAcidの内容以外を消す
	    boolean res = mMigrationManager.removeCacheFilesByAccountId(mAcid);
	    Timber.d("DMMigrationManager#removeCacheFilesByAccountId(%s) -> %s", mAcid, res);
		Timber.d("removeAllOldCaches: remove all old cache files & records.");
		res = mMigrationManager.removeAllCacheRecords();
		Timber.d("DMMigrationManager#removeAllCacheRecords() -> %s", res);
		res = mMigrationManager.removeAllCacheFiles();
		Timber.d("DMMigrationManager#removeAllCacheFiles() -> %s", res);
		Timber.d("removeAllOldCaches done.");
	}

	/**
	 * マイグレーション完了を通知する。
	 *
	 * @param callback コールバック
	 * @param result 結果
	 */
	void notifyFinish (CacheMigrationRequest.Callback callback, boolean result) {
		// Requests built by requestCache use the constructor without a callback, so for them this
		// does nothing.
		if (callback != null) {
			callback.onMigrationFinished(result);
		}
	}

	/**
	 * マイグレーションを実行する。
	 *
	 * @param request マイグレーションリクエスト
	 * @return 実行した結果
	 * @throws IOException IO例外
	 */
	DownloadRequest.Result migrationCache(CacheMigrationRequest request) throws IOException {
		// Called from the inspector's doDownload for each request. An existing target counts as
		// success. Otherwise it decrypts the source for mAcid, re-encrypts when needsEncrypt is
		// set, checks for cancellation after each slow step, and writes the bytes. It returns
		// SUCCEEDED, CANCELED or FAILED; IOException propagates.
		Timber.d("migrationCache called. %s", request);
		// 移行先ファイル
		File file = new File(request.getLocalFilePath());
		// 新しいcacheファイルがもう存在していれば終わる
		if (file.exists()) {
			Timber.d("migrationCache: Cache already exists.");
			return DownloadRequest.Result.SUCCEEDED;
		}
		// 移行元ファイルのデータを復号して取得
		byte[] data = mMigrationManager.getDecryptedCacheData(mAcid, request.getContentId(), request.getSrcPath());
		Timber.d("DMMigrationManager#getDecryptedCacheData(%s, %s, %s) -> data.size=%d",
				mAcid, request.getContentId(), request.getSrcPath(), data!=null?data.length:-1);
		// Cancellation is checked before null data, so a cancelled request reports CANCELED even
		// if decryption returned nothing.
		if (request.isCanceled()) {
			Timber.d("migrationCache: Cancelled.");
			return DownloadRequest.Result.CANCELED;
		}
		if (data == null) {
			Timber.d("migrationCache: data is null.");
			return DownloadRequest.Result.FAILED;
		}
		// 新キャッシュに合わせてデータを再暗号化(画像ファイルのように既に暗号化済みのデータ保持分に関しては不要)
		if (request.needsEncrypt()) {
			byte[] encryptedData = jp.ixrivo.app.core.identity.security.SecurityManager.encrypt(data,
					KeyManager.getContentKey(request.getContentId()));
			// A null result from encrypt is reported as FAILED, and no file is written.
			if (encryptedData == null) {
				Timber.d("migrationCache: Failed to encrypt data.");
				return DownloadRequest.Result.FAILED;
			}
			data = encryptedData;
		}
		if (request.isCanceled()) {
			Timber.d("migrationCache: Cancelled.");
			return DownloadRequest.Result.CANCELED;
		}
		// The file is created only after both cancellation checks pass, so cancel and failure
		// paths create nothing.
		helper.createFile(file, data);
		Timber.d("migrationCache done.");
		return DownloadRequest.Result.SUCCEEDED;
	}
}
