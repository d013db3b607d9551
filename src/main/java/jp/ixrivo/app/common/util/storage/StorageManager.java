/*
 * Singleton that watches the removable storage (SD card) and walks the user through each change in
 * its mount state. setupSdCardMountReceiver registers a broadcast receiver for mount, eject and
 * unmount events. It then compares the card's current availability with the
 * IS_REMOVABLE_STORAGE_ENABLED setting, and any difference is handed to SdCardTaskManager.
 * SdCardTaskManager reaches back into this class through the Callback methods handleSdCardMounted
 * and handleSdCardUnmounted. Those post work that starts a loading indicator and shows a
 * non-cancelable dialog, whose buttons update configuration and call the task callback.
 * onSdCardTaskFinished stops the indicator and fires the one-shot start callback, and an optional
 * UnmountInterceptor can hold back unmount handling until it calls on.
 */
package jp.ixrivo.app.common.util.storage;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import jp.ixrivo.app.R;
import jp.ixrivo.app.common.loggeneration.ComponentCode;
import jp.ixrivo.app.common.loggeneration.ErrorNo;
import jp.ixrivo.app.common.loggeneration.LogGenerate;
import jp.ixrivo.app.common.loggeneration.PriorityType;
import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.MwDialogMessage;
import jp.ixrivo.app.common.util.SimpleCallback;
import jp.ixrivo.app.common.window.dialog.ProgressDialogManager;
import jp.ixrivo.app.common.window.dialog.StickyDialogBuilder;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.identity.configuration.Configuration;
import jp.ixrivo.app.core.identity.configuration.ConfigurationKey;

import timber.log.Timber;

/**
 * SDカード管理クラス.
 *
 */
public class StorageManager implements SdCardTaskManager.Callback {

	/** StorageManager. */
	private static StorageManager sInstance = null;

	/** SDカードタスク管理. */
	private final SdCardTaskManager mSdCardTaskManager = new SdCardTaskManager(this);

	/**
	 * Shared loading indicator: each handle*Inner method starts it, and only onSdCardTaskFinished
	 * stops it.
	 */
	private final ProgressDialogManager mProgressDialogManager = new ProgressDialogManager();

	/** SDカードNG画面を表示済みかどうか. */
	private static boolean sStorageUnavailableDialogShown = false;

	/**
	 * アンマウント時の処理を実行するハンドラー.
	 * (アンマウント時、処理を保留すべき時にこのハンドラーを登録してください.)
	 *
	 */
	public interface UnmountInterceptor {
		/**
		 * アンマウント処理の前に呼ばれる.
		 *
		 * @param callback アンマウント処理を続行するコールバック
		 */
		void intercept(SimpleCallback callback);
	}

	/** アンマウント処理ハンドラー. */
	private UnmountInterceptor mUnmountInterceptor;

	/** SDマウントレシーバー開始コールバック. */
	private SimpleCallback mStartSdCardMountReceiverCallback;

	/**
	 * デフォルトコンストラクタ.
	 * 直接呼び出し禁止
	 */
	private StorageManager() {}

	/**
	 * Created lazily; synchronized so that concurrent first calls still end up with a single
	 * instance.
	 */
	public static synchronized StorageManager getInstance() {
		if (sInstance == null) {
			sInstance = new StorageManager();
		}
		return sInstance;
	}

	/** 初期化処理. */
	public static void initialize() {
		Timber.d("called.");

		// All storage setup happens in StorageUtility.setupStorage, which guards itself so its
		// work runs at most once.
		StorageUtility.setupStorage();
	}

	/**
	 * SDカード入れ替えレシーバーの登録を行う.
	 *
	 */
	public void setupSdCardMountReceiver(SimpleCallback callback) {
		Timber.v("start");

		// When primary storage is unusable, only the app-wide error dialog is shown. No receiver
		// is registered and the callback is not stored, so it is never invoked on this path.
		if (!StorageUtility.isStorageAvailable()) {
			showStorageUnavailableDialog();
			return;
		}

		// Kept until onSdCardTaskFinished fires it. That happens when the first mount-state check
		// completes, whether or not the state had changed.
		mStartSdCardMountReceiverCallback = callback;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// Media broadcasts carry a file: URI as their data, so a filter without this scheme would
		// not match them.
		intentFilter.addDataScheme("file");

		Timber.d("call registerReceiver(SdcardMountReceiver)");
		
		// From API 33 a runtime receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits delivery to system broadcasts and the app's own.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			ContextUtility.getContext().registerReceiver(new SdCardMountReceiver(), intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			ContextUtility.getContext().registerReceiver(new SdCardMountReceiver(), intentFilter);
		}

		// Checked after registering so that a card inserted or removed while no receiver was
		// listening is still handled.
		validateSdCardMountState();

		Timber.v("end");
	}

	/**
	 * Removable Storage の検出状態を検証する.
	 * ・検出状態(マウント状態)が変わっていれば、その状態遷移に対する処理を実行する.
	 */
	private void validateSdCardMountState() {
		Timber.v("called.");

		boolean removableStorageAvailable = StorageUtility.isRemovableStorageAvailable();
		boolean enabled = (Boolean) Configuration.get(ConfigurationKey.IS_REMOVABLE_STORAGE_ENABLED);
		// Example: the setting says enabled (true) but the card is gone (false); they differ, so
		// the unmount path runs. When they match there is nothing to do, and finishing directly
		// still releases the start callback.
		if (enabled == removableStorageAvailable) {
			Timber.v("Removable storage enabled state not changed.");
			onSdCardTaskFinished();
			return;
		}

		if (removableStorageAvailable) {
			Timber.d("Removable storage has inserted.");
			notifySdCardMounted();
		} else {
			Timber.d("Removable storage has removed.");
			notifySdCardUnmounted();
		}
	}

	/**
	 * メモリアンマウント時の処理ハンドラーを指定.
	 * @param interceptor アンマウント時の処理主体
	 */
	public void setUnmountInterceptor(UnmountInterceptor interceptor) {
		// Only one interceptor is held; a later call replaces it and null removes it.
		mUnmountInterceptor = interceptor;
	}

	/**
	 * SDカードのマウント検出を通知する.
	 */
	public void notifySdCardMounted() {
		Timber.v("called.");

		// SdCardTaskManager was built with this instance as its Callback and invokes the handle*
		// methods from there.
		mSdCardTaskManager.onMounted();
	}

	/**
	 * SDカードのアンマウント検出を通知する.
	 */
	public void notifySdCardUnmounted() {
		Timber.v("called.");

		mSdCardTaskManager.onUnmounted();
	}

	/**
	 * SDカードのマウントタスク実行を実行する.
	 */
	@Override
	public void handleSdCardMounted(final SimpleCallback callback) {
		Timber.v("called.");
		// The dialog work is posted through ActivityLifecycleUtility's pausable handler instead of
		// running inline.
		ActivityLifecycleUtility.postToPausableHandler(() -> handleSdCardMountedInner(callback));
	}

	/**
	 * SDカードのアンマウントタスクを実行する.
	 */
	@Override
	public void handleSdCardUnmounted(final SimpleCallback callback) {
		Timber.v("called.");

		// With an interceptor set, the unmount handling waits until the interceptor calls
		// onFinished. If it never does, no dialog is shown and the task callback never runs.
		if (mUnmountInterceptor != null) {
			Timber.d("Unmount interceptor exists.");
			mUnmountInterceptor.intercept(new SimpleCallback() {
				@Override
				public void onFinished() {
					ActivityLifecycleUtility.postToPausableHandler(new Runnable() {
						@Override
						public void run() {
							handleSdCardUnmountedInner(callback);
						}
					});
				}
			});
			return;
		}

		ActivityLifecycleUtility.postToPausableHandler(new Runnable() {
			@Override
			public void run() {
				handleSdCardUnmountedInner(callback);
			}
		});
	}

	/**
	 * SDカードの状態更新処理の完了を通知する.
	 *
	 * @see jp.ixrivo.app.common.util.storage.SdCardTaskManager.Callback#onSdCardTaskFinished()
	 */
	@Override
	public void onSdCardTaskFinished() {
		Timber.v("called.");

		mProgressDialogManager.stopLoadingIndicator();

		if (mStartSdCardMountReceiverCallback != null) {
			mStartSdCardMountReceiverCallback.onFinished();
			// Cleared after firing so the start callback runs only once; later task completions
			// only stop the indicator.
			mStartSdCardMountReceiverCallback = null;
		}
	}


	/**
	 * SDカード挿入時の処理を行う.
	 *
	 * @param callback 処理完了のコールバック
	 */
	private void handleSdCardMountedInner(SimpleCallback callback) {
		Timber.v("start");

		// The indicator stays visible until onSdCardTaskFinished stops it.
		mProgressDialogManager.startLoadingIndicator();

		// SDカードがマウントされたことのダイアログを表示する
		showDialogOnSdCardMounted(callback);

		// Listeners are notified as soon as the dialog is requested, before the user taps OK. The
		// configuration flag changes only on that tap.
		StorageEventHandler.notifySdCardStateChanged(true);

		Timber.v("end");
	}

	/**
	 * SDカード取り外し時の処理を行う.
	 *
	 * @param callback 処理完了のコールバック
	 */
	private void handleSdCardUnmountedInner(SimpleCallback callback) {
		Timber.d("start");

		mProgressDialogManager.startLoadingIndicator();

		// SDカードへの未完了ダウンロードを一時停止する.
		// 一時停止した場合、ユーザーの再試行を待ってコールバックを呼び出す.
		if (DownloadUtility.pauseIncompleteDownloadsToRemovableStorage().isEmpty()) {
			// SDカードがアンマウントされたことのダイアログを表示する
			if (StorageUtility.getCacheStorageType() == StorageType.REMOVABLE) {
				// The cache lived on the card, so this dialog's OK also moves cache storage to
				// INTERNAL.
				showDialogOnSdCardUnmountedForRemovable(callback);
			} else {
				// The cache is already on internal storage, so OK only clears the enabled flag.
				showDialogOnSdCardUnmountedForInternal(callback);
			}
		} else {
			// Removableへのダウンロードを一時停止した場合
			showRetryDialogForDownloadToSdCard(callback);
		}

		// Sent whichever dialog was chosen, again before any button is tapped.
		StorageEventHandler.notifySdCardStateChanged(false);

		Timber.d("end");
	}

	/**
	 * SDカードマウント時の処理を行う.
	 *
	 * @param callback Callback
	 */
	private void showDialogOnSdCardMounted(final SimpleCallback callback) {
		Timber.d("start");

		StickyDialogBuilder.show("", (builder, activity) -> {
            Timber.d("show dialog.");
            // setCancelable(false) leaves the OK button as the only way out, and so the only route
            // to callback.onFinished.
            builder.setMessage(MwDialogMessage.dialogMsg(R.string.sdcard_is_mount, ErrorNo.NO_2014))
                    .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                        Timber.d("onClick: OK");

                        // Set true only on OK, so a later validateSdCardMountState sees the
                        // setting and the card's state match.
                        Configuration.put(ConfigurationKey.IS_REMOVABLE_STORAGE_ENABLED, true);

                        ContentUtility.resumeArchiveDownloads();

                        callback.onFinished();
                    })
                    .setCancelable(false)
                    .create();

            return true;
        });
	}

	/**
	 * Internal時のSDカードアンマウント時の処理を行う.
	 *
	 * @param callback Callback
	 */
	private void showDialogOnSdCardUnmountedForInternal(final SimpleCallback callback) {
		Timber.d("start");

		StickyDialogBuilder.show("", (builder, activity) -> {
            Timber.d("show dialog.");
            builder.setMessage(MwDialogMessage.dialogMsg(R.string.sdcard_is_unmount, ErrorNo.NO_2015))
                    .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                        Timber.d("onClick: OK");

                        // Recording the card as disabled lets the next mount check treat a
                        // reinserted card as a new mount.
                        Configuration.put(ConfigurationKey.IS_REMOVABLE_STORAGE_ENABLED, false);

                        callback.onFinished();
                    })
                    .setCancelable(false)
                    .create();

            return true;
        });
	}

	/**
	 * Removable時のSDカードアンマウント時の処理を行う.
	 *
	 * @param callback Callback
	 */
	private void showDialogOnSdCardUnmountedForRemovable(final SimpleCallback callback) {
		Timber.d("start");

		StickyDialogBuilder.show("", (builder, activity) -> {
            Timber.d("show dialog.");
            builder.setMessage(MwDialogMessage.dialogMsg(R.string.sdcard_is_unmount_and_change_internal, ErrorNo.NO_2016))
                    .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                        Timber.d("onClick: OK");

                        // Removableを利用不可とし、内部ストレージを使用する.
                        StorageUtility.setCacheStorageType(StorageType.INTERNAL);
                        // Both the cache type and the enabled flag are changed before the
                        // callback, so work the callback triggers sees the internal state.
                        Configuration.put(ConfigurationKey.IS_REMOVABLE_STORAGE_ENABLED, false);

                        callback.onFinished();
                    })
                    .setCancelable(false)
                    .create();

            return true;
        });
	}

	/**
	 * Removableへのダウンロード処理中、Removableがアンマウントされた場合の処理
	 *
	 * @param callback Callback
	 */
	private void showRetryDialogForDownloadToSdCard(final SimpleCallback callback) {
		Timber.d("start");

		StickyDialogBuilder.show("", (builder, activity) -> {
			Timber.d("show dialog.");
			builder.setMessage(MwDialogMessage.dialogMsg(R.string.sdcard_is_unmount_and_retry_download, ErrorNo.NO_2017))
					.setPositiveButton(R.string.btn_retry, (dialog, which) -> {
						Timber.d("onClick: Retry");

						// Retry checks the card again. If it is still missing, the same dialog is
						// shown anew, so the callback runs only once the card is back or the user
						// cancels.
						if (StorageUtility.isRemovableStorageAvailable()) {
							callback.onFinished();
						} else {
							showRetryDialogForDownloadToSdCard(callback);
						}
					})
					.setNegativeButton(R.string.btn_cancel, (dialog, which) -> {
						Timber.d("onClick: Cancel");

						// 明示的にリカバーする
						ContentUtility.resetStorageTypeForIncompleteDownloadContents();

						// Cancel gives up on the card and ends in the same state as the
						// removable-unmount OK path, after first resetting the storage type of
						// incomplete downloads.
						StorageUtility.setCacheStorageType(StorageType.INTERNAL);
						Configuration.put(ConfigurationKey.IS_REMOVABLE_STORAGE_ENABLED, false);

						callback.onFinished();
					})
					.setCancelable(false)
					.create();

			return true;
		});
	}

	/**
	 * ストレージ使用不能ダイアログを表示する.
	 * 表示は一度のみ.
	 */
	public static void showStorageUnavailableDialog() {
		Timber.d("start");

		// The flag is static and never reset, so the dialog and the error log appear at most once
		// per process.
		if (sStorageUnavailableDialogShown) {
			return;
		}

		sStorageUnavailableDialogShown = true;

        LogGenerate.addErrorLog(PriorityType.HIGH,
                ComponentCode.MWSDK_APP,
                ErrorNo.NO_1208,
                "");

        StickyDialogBuilder.show("", (builder, activity) -> {
            Timber.d("show dialog.");
            // OK calls finishAllActivity(false), which closes every activity.
            builder.setMessage(MwDialogMessage.dialogMsg(R.string.unknown_error, ErrorNo.NO_1208))
                    .setPositiveButton(R.string.btn_ok, (dialog, which) ->
                            ActivityLifecycleUtility.getInstance().finishAllActivity(false))
                    .setCancelable(false)
                    .create();

            return true;
        });
	}
}
