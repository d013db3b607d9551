/*
 * Provides static entry points that download Rich updates data, list and sort the stored
 * notifications, and delete old or unavailable data along with its cache files. A full download
 * walks each plan of the account's plan code one at a time on a new thread. It blocks on a latch
 * per plan and folds the per-plan results into one outcome for the caller's listener. A
 * single-number download goes straight to a controller. Both download kinds share sDlAllProcessing
 * and sDlNnoProcessingCount under DL_LOCK: a full download is refused while either is set, and
 * each path wraps the caller's listener so that its own mark is released when completion is
 * reported.
 */
package jp.ixrivo.app.common.richnotification;

import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.ixrivo.app.common.authentication.AccountType;
import jp.ixrivo.app.common.util.FileUtility;
import jp.ixrivo.app.common.util.database.RichNotifications;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.core.identity.behavior.BehaviorManager;
import jp.ixrivo.app.core.identity.behavior.Plan;
import jp.ixrivo.app.core.identity.behavior.PlanCode;
import jp.ixrivo.app.core.identity.service.ServiceManager;
import jp.ixrivo.app.core.identity.service.ServiceTypeHC;

import timber.log.Timber;

/**
 * Rich updatesに関する情報を集約したクラス
 *
 */
public class RichNotification {

	/** プレビュー用のaccountId */
	protected static final String PREVIEWRICH_ACCOUNTID = "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx";

	/** Rich updates情報ダウンロード実行状態 */
	private static boolean sDlAllProcessing = false;
	/** Rich updates情報ダウンロード実行回数 */
	private static int sDlNnoProcessingCount = 0;
	/** インスタンス用ロックオブジェクト */
	private static final Object DL_LOCK = new Object();

	/**
	 * Rich updates情報は、ダウンロード中かどうか取得する
	 * ※読み込み中(getRichNotificationList())とは異なる
	 * @return true:ダウンロード中/false:ダウンロード中でない
	 */
	public static boolean isRichNotificationDl() {
		Timber.d("isRichNotificationDl(): Called.");

		// True while a full download is marked or any per-number download is counted; for example,
		// a count of 2 with no full download still gives true.
		return sDlAllProcessing || sDlNnoProcessingCount > 0;
	}

	/**
	 * 最新のリッチ「Rich updates」データを端末に保存する
	 * @param accountType アカウント種別
	 * @param listener 呼び出し元Callback
	 */
	public static void getRichNotificationData(final AccountType accountType, final CompletionListener listener) {
		Timber.d("getRichNotificationData(): Called.");

		//MAGAZINE契約且つ年間プラン且つアプリがDMAGAZINE場合はRich updatesのダウンロードを行わない
		if (AccountType.MAIN == accountType && "DM552-0001".equals(ServiceManager.getInstance().getServicePlanId(AccountType.MAIN)) && ServiceManager.getInstance().isAppTypeMagazine()) {
			// Reached for the main account when its service plan id is DM552-0001 and the app is
			// the magazine type; the caller still gets a completion, with false.
			Timber.d("getRichNotificationData(): Do nothing for dmagazine and DM552-0001");
			if (listener != null) {
				listener.onComplete(false);
			}
			return ;
		}
		//年間プラン以外且つアプリがDBOOKの場合はRich updatesのダウンロードを行わない
		if (!(AccountType.MAIN == accountType && "DM552-0001".equals(ServiceManager.getInstance().getServicePlanId(AccountType.MAIN)) || !ServiceManager.getInstance().isAppTypeBook())) {
			// Because && binds tighter than ||, the download continues only if the main account
			// has plan DM552-0001 or the app is not the book type; otherwise it stops here with
			// false.
			if (listener != null) {
				listener.onComplete(false);
			}

			return ;
		}
		String accountId = RichNotificationWrapper.getAccountIdForRichNotification(accountType);
		// Nothing has been marked as processing yet, so returning here needs no release.
		if (TextUtils.isEmpty(accountId)) {
			Timber.d("getRichNotificationData(): accountId is null or empty.");
			if (listener != null) {
				listener.onComplete(false);
			}
			return ;
		}

		// 重複実行防止
		boolean dup = true;
		// Check and set happen under one lock, so only one full download runs at a time, and it
		// never starts while a per-number download is counted. Every return after this point must
		// go through releasingListener, or the flag stays true and every later full download is refused.
		synchronized (DL_LOCK) {
			if (sDlAllProcessing || sDlNnoProcessingCount > 0) {
				dup = true;
			} else {
				// 処理中にセット
				sDlAllProcessing = true;
				dup = false;
			}
		}
		// A refused duplicate reports false straight to the caller's listener, not
		// releasingListener, because this call never set the flag and must not clear the one owned
		// by the running download.
		if (dup) {
			Timber.d("getRichNotificationData(): Download RichNotification Already processing");
			if (listener != null) {
				listener.onComplete(false);
			}
			return ;
		}

		// Clears the flag before telling the caller, so the caller can start a new full download
		// from inside its own callback without being refused.
		CompletionListener releasingListener = new CompletionListener() {

			@Override
			public void onComplete(boolean success) {
				synchronized (DL_LOCK) {
					sDlAllProcessing = false;
				}
				if (listener != null) {
					listener.onComplete(success);
				}
			}
		};

		if (!Reachability.isNetworkingAvailable()) {
			// オフライン処理
			Timber.d("getRichNotificationData(): Not available Network.");
			// Goes through releasingListener rather than listener so the flag set above is released.
			releasingListener.onComplete(false);
			return ;
		}

		//バックグラウンドで取得処理を実行するためタスクに詰替える。
		new GetRichNotificationDataTask(BehaviorManager.getPlanCode(accountType), accountType, releasingListener).execute();
	}

	/**
	 * 指定したrichNotificationNoのリッチ「Rich updates」データを端末に保存する
	 */
	public static void getRichNotificationData(String notificationNo, AccountType accountType, final CompletionListener listener) {

		Timber.d("getRichNotificationData(%s)", notificationNo);

		// An empty number falls back to the full download, which makes its own duplicate check.
		if (TextUtils.isEmpty(notificationNo)) {
			getRichNotificationData(accountType, listener);
			return ;
		}

		String accountId = RichNotificationWrapper.getAccountIdForRichNotification(accountType);
		if (TextUtils.isEmpty(accountId)) {
			Timber.d("getRichNotificationData(): accountId is null or empty.");
			if (listener != null) {
				listener.onComplete(false);
			}
			return ;
		}

		// 重複実行防止の為カウントアップ
		synchronized (DL_LOCK) {
			// The per-number path counts up without checking sDlAllProcessing, so it can run
			// during a full download. Each increment needs exactly one call to releasingListener to balance it.
			sDlNnoProcessingCount++;
		}

		// Decrements the counter before notifying, so a full download started from the caller's
		// callback is not refused because of this finished one.
		CompletionListener releasingListener = new CompletionListener() {

			@Override
			public void onComplete(boolean success) {
				synchronized (DL_LOCK) {
					sDlNnoProcessingCount--;
				}
				if (listener != null) {
					listener.onComplete(success);
				}
			}
		};

		if (!Reachability.isNetworkingAvailable()) {
			// オフライン処理
			Timber.d("getRichNotificationData(): Not available Network.");
			releasingListener.onComplete(false);
			return ;
		}
		// 個別にリッチワンファイルをダウンロードする
		RichNotificationController controller = new RichNotificationController();
		boolean rc = controller.downloadInfo(notificationNo, accountType, releasingListener);
		// When the controller rejects the request, releasingListener is called here so the count
		// taken above is given back.
		if (!rc) {
			Timber.d("getRichNotificationData(): Failed to request download.");
			releasingListener.onComplete(false);
			return ;
		}
	}

	/**
	 * 「Rich updates」データ一覧を取得する
	 * @return リッチ「Rich updates」データ一覧(並び順：新 → 旧)
	 */
	public static List<RichNotificationInfo> getRichNotificationList() {
		Timber.d("getRichNotificationList() Called.");

		// The list from the manager is sorted in place and returned as the same object.
		List<RichNotificationInfo> list = RichNotificationManager.getInstance().getAllAccountRichNotifications();

		// 指定したインターフェースを実装している2つのオブジェクトを比較をし新しいもの順に並び替えを行う。
		Collections.sort(list, new RichNotificationInfoComparator());

		Timber.d("getRichNotificationList() -> size=%d", list.size());
		return list;
	}

	/**
	 * Runs the full download on its own thread: one request per plan in mPlanCode's plan set,
	 * strictly one after another, then one combined result to mListener.
	 */
	static class GetRichNotificationDataTask {

		private final PlanCode mPlanCode;
		private final AccountType mAccountType;
		private CompletionListener mListener;
		/**
		 * Holds one entry per plan whose callback has fired; a plan whose callback never fires
		 * gets no entry and so does not count against the result.
		 */
		private final EnumMap<Plan, Boolean> mResultMap = new EnumMap<Plan, Boolean>(Plan.class);

		GetRichNotificationDataTask(PlanCode planCode, AccountType accountType, CompletionListener listener) {
			mPlanCode = planCode;
			mAccountType = accountType;
			mListener = listener;
		}

		public void execute() {

			Timber.d("execute()");

			// A new Thread is started for each execute call; doExecute blocks on latches, so it
			// does not run on the caller's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					doExecute();
				}
			}).start();
		}


		/**
		 * 非同期実行
		 */
		private void doExecute() {

			Timber.d("start doExecute()");

			try {
				for (final Plan plan : mPlanCode.getPlanSet()) {

					// A fresh latch per plan makes the loop wait for this plan's callback before
					// it starts the next request.
					final CountDownLatch doneLatch = new CountDownLatch(1);

					CompletionListener listener = new CompletionListener() {
						@Override
						public void onComplete(boolean success) {
							onDownloadInfoFinished(plan, success);
							doneLatch.countDown();
						}
					};

					RichNotificationController controller = new RichNotificationController();
					// The loop waits only when the request was accepted; a rejected request moves
					// straight on to the next plan.
					if (controller.downloadInfo(plan, mAccountType, listener)) {
						doneLatch.await();
					}
				}
			} catch (InterruptedException e) {
				// ignore
				Timber.d(e, "doExecute(): Interrupted.");
			}

			// Reached both after the loop ends and after an interrupt, so mListener is told and
			// the processing flag is released; after an interrupt, only the results gathered so
			// far count.
			onAllDownloadFinished();

			Timber.d("end doExecute()");
		}

		/**
		 * ダウンロード完了通知
		 */
		synchronized void onDownloadInfoFinished(Plan plan, boolean result) {
			Timber.d("onDownloadInfoFinished(%s, %s)", plan, result);
			// Synchronized on the task, like onAllDownloadFinished, so a write made from the
			// callback's thread is seen when the results are folded.
			mResultMap.put(plan, result);
		}

		/**
		 * 全ラウンロード完了通知
		 */
		synchronized void onAllDownloadFinished() {

			Timber.d("onAllDownloadFinished()");

			// Starts at true and ANDs each stored value: {A: true, B: false} gives false, and an
			// empty map, as from an empty plan set, gives true.
			boolean result = true;
			for (Map.Entry<Plan, Boolean> entry : mResultMap.entrySet()) {
				result &= entry.getValue();
			}

			if (mListener != null) {
				mListener.onComplete(result);
			}
		}
	}

	/**
	 * Rich updates DL完了Callback
	 */
	public interface CompletionListener {
		/**
		 * 処理完了
		 * @param result true:成功/false:失敗
		 */
		void onComplete(boolean result);
	}

	/**
	 * 古いRich updatesデータを削除する
	 */
	public static void deleteOldRichNotificationData() {
		Timber.d("start deleteOldRichNotificationData");
		// Age-based removal runs only when ServiceTypeHC.isOperation() is false. It passes the
		// current time as the limit to the manager, and the rows it returns drive the cache
		// deletion.
		if (! ServiceTypeHC.isOperation()) {
			Date limit = new Date();
			List<RichNotifications> limitdel = RichNotificationManager.getInstance().deleteAllOldRichNotification(limit);
			removeRichNotificationCaches(limitdel);
		}

		// Unavailable notifications are removed in both modes, and their returned rows drive the
		// cache deletion.
		List<RichNotifications> availdel = deleteUnavailableRichNotificationData();
		removeRichNotificationCaches(availdel);

		// The manager reloads only after both deletion passes and their cache removals are done.
		RichNotificationManager.getInstance().loadData();

		Timber.d("end deleteOldRichNotificationData");
	}

	/**
	 * 未読のRich updates一覧を取得
	 */
	public static List<RichNotificationInfo> getUnreadRichNotificationList() {
		Timber.d("getUnreadRichNotificationList() Called.");

		List<RichNotificationInfo> list = RichNotificationManager.getInstance().getUnreadRichNotificationList();

		// 指定したインターフェースを実装している2つのオブジェクトを比較をし新しいもの順に並び替えを行う。
		Collections.sort(list, new RichNotificationInfoComparator());

		Timber.d("getUnreadRichNotificationList() -> size=%d", list.size());
		return list;
	}

	/**
	 * Rich updatesデータを更新日・日付順で並び替えを行う
	 * @param richNotificationList Rich updates一覧
	 * @param desc true:降順/false:昇順
	 */
	public static List<RichNotificationInfo> sortRichNotificationList(List<RichNotificationInfo> richNotificationList, boolean desc) {
		// Sorts the given list in place and returns the same object; desc selects the comparator's
		// direction.
		Collections.sort(richNotificationList, new RichNotificationInfoComparator(desc));
		return richNotificationList;
	}

	/**
	 * キャッシュファイルを削除する
	 * @param notificationNoList Rich updatesリスト
	 */
	static void removeRichNotificationCaches(List<RichNotifications> notificationNoList) {
		// Each returned row's notificationNo is passed on; rows with a null or empty number are
		// skipped inside removeRichNotificationCache.
		for (RichNotifications rieachNotifications : notificationNoList) {
			String notificationNo = rieachNotifications.notificationNo;

			removeRichNotificationCache(notificationNo);
		}
	}

	/**
	 * キャッシュファイルを削除する
	 * @param notificationNo Rich updatesNo
	 */
	static void removeRichNotificationCache(String notificationNo) {
		Timber.d("removeRichNotificationCache() Called.(notificationNo=%s)", notificationNo);

		if (notificationNo == null || notificationNo.isEmpty()) {
			return ;
		}

		// Each deletion step only logs its failure and carries on, so the archive file, the data
		// directory, the main account's store directory and the last-modified info are all
		// attempted.
		File file = RichNotificationPath.getDataArchiveFile(notificationNo);
		if (file.exists() && !file.delete()) {
			Timber.d("removeRichNotificationCache(): Failed to delete file.(%s)", file);
		}

		File dir = RichNotificationPath.getDataDir(notificationNo);
		if (dir.exists()) {
			try {
				FileUtility.delete(dir);
				Timber.d("removeRichNotificationCache(): Succeeded to delete cache directory.(%s)", dir);

			} catch (Exception e) {
				Timber.e(e, "Failed to delete cache directory.(%s)", dir);
			}
		}

		// Only the MAIN account's store directory is removed for this number.
		dir = RichNotificationPath.getStoreDir(notificationNo, AccountType.MAIN);
		if (dir.exists()) {
			try {
				FileUtility.delete(dir);
				Timber.d("removeRichNotificationCache(): Succeeded to delete cache directory.(%s)", dir);

			} catch (Exception e) {
				Timber.e(e, "Failed to delete cache directory.(%s)", dir);
			}
		}

		// 前回読み込み日時情報も削除
		RichNotificationSharedPreferences.deleteLastModifiedInfo(notificationNo);
	};

	/**
	 * キャッシュファイルを全削除
	 */
	static void removeAllRichNotificationCache() {
		Timber.d("removeAllRichNotificationCache() Called.");

		File dir = RichNotificationPath.getStoreDir();
		// When the store root is missing, returning here also leaves all last-modified info
		// untouched.
		if (! dir.exists()) {
			return ;
		}

		try {
			FileUtility.delete(dir);
		} catch (Exception e) {
			Timber.e(e, "removeAllRichNotificationCache(): Failed to delete cache directory.(%s)", dir);
			// 続行させる
		}
		// Runs whether or not FileUtility.delete threw, so the last-modified info is cleared
		// either way.
		Timber.d("removeAllRichNotificationCache(): Succeeded to delete cache directory.");

		// 前回読み込み日時情報も削除
		RichNotificationSharedPreferences.deleteAllLastModifiedInfo();
	}

	static List<RichNotifications> deleteUnavailableRichNotificationData() {
		// Delegates to the database layer; the caller uses the returned rows to remove cache
		// files.
		return RichNotificationDbAccess.deleteAccountUnavailableRichNotifications();
	}
}
