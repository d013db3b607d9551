/*
 * Runs download commands on a single background HandlerThread. Callers post a Command with a
 * Bundle through startCommand; the thread decodes the Bundle and calls DownloadCommandImpl, which
 * forwards to the shared DownloadingManager. initialize() must run before any command is handled,
 * because it creates that manager and registers its five queues with their concurrency limits. It
 * also hooks network changes and SD card removal, posting both onto the same thread. The Service
 * instance holds no download logic: it returns START_STICKY and restarts itself from onDestroy so
 * the process stays resident.
 */
package jp.ixrivo.app.core.content.download;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import jp.ixrivo.app.common.util.ActivityLifecycleUtility;
import jp.ixrivo.app.common.util.ContextUtility;
import jp.ixrivo.app.common.util.network.ChangeNetworkListener;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.network.Reachability.NetworkStatus;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.Product;
import jp.ixrivo.app.core.content.download.DownloadQueue.QueueType;
import jp.ixrivo.app.core.content.download.queue.BackgroundDownloadQueue;
import jp.ixrivo.app.core.content.download.queue.MwpDownloadQueue;
import jp.ixrivo.app.core.content.download.queue.OdFifoDownloadQueue;
import jp.ixrivo.app.core.content.download.queue.OdLifoDownloadQueue;
import jp.ixrivo.app.core.content.download.queue.UserSetDownloadQueue;
import jp.ixrivo.app.core.transfer.logtransmission.LogFileType;
import jp.ixrivo.app.core.transfer.logtransmission.LogTransfer;

import timber.log.Timber;

public class DownloadService extends Service {

	public interface NetworkListener {
		void checkNetworkStatus();
	}

	static final String EXTRA_WAKE_UP = "wakeUp";
	static final String EXTRA_QUEUE_TYPES = "queueTypes";
	static final String EXTRA_REQUEST_LIST = "requestList";
	static final String EXTRA_PRODUCT = "product";
	static final String EXTRA_SESSION_ID = "sessionId";
	static final String EXTRA_REQUEST = "request";
	static final String EXTRA_STORAGE_TYPE = "storageType";
	
	/**
	 * Set only by initialize(); every DownloadCommandImpl method and checkNetworkStatus
	 * dereference it, so initialize() must come first. Each call to initialize() replaces it with
	 * a fresh manager.
	 */
	static private DownloadingManager sDownloadingManager;
	//NetworkListener
	private static Map<String, NetworkListener> sNetworkListenerMap = Collections.synchronizedMap(new HashMap<String, DownloadService.NetworkListener>());

	static final String CHANGE_NETWORK_NAME = "ChangeNetwork";
	
	/**
	 * Sent across the handler as Message.what = ordinal, so sender and receiver rely on the
	 * declaration order; adding a value in the middle shifts every later ordinal.
	 */
	enum Command {
		UNKNOWN,
		START_DL,
		START_DL_LIST,
		PAUSE_DL,
		PAUSE_DL_BY_STORAGE,
		CANCEL_DL,
		CANCEL_CONTENT_DL,
		PAUSE_QUEUE,
		RESUME_QUEUE,
		CLEAN_QUEUE,
		CHECK_NW_STATUS;
		
		/**
		 * An out-of-range ordinal such as -1 or 11 throws ArrayIndexOutOfBoundsException, which is
		 * logged and mapped to UNKNOWN; dispatchCommand ignores UNKNOWN.
		 */
		static Command fromOrdinal(int ordinal) {
			try {
				return Command.values()[ordinal];
			} catch (Exception e) {
				Timber.w(e, "fromOrdinal(): invalid ordinal: %d", ordinal);
				return Command.UNKNOWN;
			}
		}
	}
	
	public static DownloadingManager getDownloadingManager() {
		return sDownloadingManager;
	}

	/**
	 * Queue limits set here: OD FIFO 1, OD LIFO 1, BG 2, US 1, MWP one per processor (8 on an
	 * eight-core device). Each call also registers another network listener under the same name
	 * and another SdCardUnmountReceiver.
	 */
	public static void initialize() {
		Timber.d("start initialize()");
		sDownloadingManager = new DownloadingManager();
		sDownloadingManager.addQueue(
			new OdFifoDownloadQueue(),
			1, // OD(FIFO)のダウンロードは同時に1ファイルのみ
			false);
		sDownloadingManager.addQueue(
			new OdLifoDownloadQueue(),
			1, // OD(LIFO)のダウンロードは同時に1ファイルのみ
			false);
		sDownloadingManager.addQueue(
			new BackgroundDownloadQueue(),
			2, // BG(LIFO)のダウンロードは同時に2ファイルまで
			true);
		sDownloadingManager.addQueue(
			new UserSetDownloadQueue(),
			1, // US(FIFO)のダウンロードは同時に1ファイルまで
			true);
		// PROCESSORS_NUM is assigned during class initialization, which completes before any
		// static method runs, so it already holds the processor count here even though it is
		// declared further down.
		sDownloadingManager.addQueue(
			new MwpDownloadQueue(),
			PROCESSORS_NUM, // MWPのダウンロードは同時にCPU数ファイルまで
			false);
		final Context context = ContextUtility.getContext();
		StatusBarManager.getInstance().setup(context);

		Timber.d("call registerChangeNetworkListener");
		// ネットワーク変化の検知リスナを設定
		Reachability.registerChangeNetworkListener(
			CHANGE_NETWORK_NAME,
			new ChangeNetworkListener() {

				@Override
				public void onChanged() {
					// Posting onto sHandler keeps network checks on the command thread, so
					// sNetworkStatus and the manager are only touched from that one thread on this
					// path.
					sHandler.post(new Runnable() {
						@Override
						public void run() {
							checkNetworkStatus(false);
						}
					});
				}
			});

		// SDカードのアンマウントを検知するReceiverを登録
		{
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_MEDIA_EJECT); // イジェクトされたとき
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED); // アンマウントされたとき
			// Media eject and unmount broadcasts carry a file: data URI; a filter with no data
			// scheme would not match intents that have data, so the receiver would never fire.
			intentFilter.addDataScheme("file");
			Timber.d("call registerReceiver(SdCardUnmountReceiver)");
			// RECEIVER_NOT_EXPORTED exists only from Tiramisu, so older releases use the
			// two-argument overload.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				ContextUtility.getContext().registerReceiver(
						new SdCardUnmountReceiver(), intentFilter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				ContextUtility.getContext().registerReceiver(
						new SdCardUnmountReceiver(), intentFilter);
			}
		}
		Timber.d("end initialize()");
	}

	/**
	 * アクティビティのライフサイクルに関わらず、このサービスが常駐するように
	 * Android システムに要求する。
	 * 
	 * @see #onDestroy()
	 */
	public static void startService() {
		Timber.d("called.");
		// Starting a service while the app is in the background throws on newer Android releases,
		// so the start is attempted only when the process is in the foreground. Otherwise, or
		// after a failed start, the same Runnable reposts itself every 5000 ms with no retry
		// limit.
		ActivityLifecycleUtility.getInstance().getPausablePostHandler().post(new Runnable() {

			@Override
			public void run() {
				RunningAppProcessInfo appProcInfo = new RunningAppProcessInfo();
				ActivityManager.getMyMemoryState(appProcInfo);
				final int importance = appProcInfo.importance;
				if (importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Timber.d("Call Context#startService()");
					final Context context = ContextUtility.getContext();
					final Intent intent = new Intent(context, DownloadService.class);
					try {
						context.startService(intent);
					} catch (Exception e) {
						Timber.e(e, "startService error.");
						// 5秒後にリトライ。
						ActivityLifecycleUtility.getInstance().getPausablePostHandler()
							.postDelayed(this, 5000);
					}
				} else {
					// 5秒後にリトライ。
					Timber.d("Retry startService in a few seconds. (importance=%d)", importance);
					ActivityLifecycleUtility.getInstance().getPausablePostHandler()
						.postDelayed(this, 5000);
				}
			}
		});
	}

	@Override
	public void onCreate() {
		Timber.d("start onCreate()");
		Timber.d("end onCreate()");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Timber.d("onStartCommand(): called.");
		// Asks the system to recreate the service after it is killed for memory.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Calls the retry loop in startService(), so the service is requested again only once the
		// app reaches the foreground.
		Timber.d("onDestroy(): called.");

		// アクティビティのライフサイクルに関わらず、このサービスが常駐するように
		// Android システムに要求する。
		startService();
	}

	/**
	 * コマンドを実行します。
	 * 
	 * @param cmd 実行するコマンド
	 * @param args 引数リスト
	 */
	public static void startCommand(Command cmd, Bundle args) {
		Timber.d("startCommand(): cmd=%s, args=%s", cmd, args);
		// Messages are handled in the order they are sent, one at a time, so commands never run
		// concurrently with each other.
		sHandler.sendMessage(sHandler.obtainMessage(cmd.ordinal(), args));
	}
	
	private final static HandlerThread sHandlerThread = new HandlerThread("DownloadServiceThread");
	
	private final static Handler sHandler;
	
	static {
		// start() must precede getLooper(): for an unstarted thread getLooper() returns null, and
		// for a started one it waits until the looper exists.
		sHandlerThread.start();
		sHandler = new Handler(sHandlerThread.getLooper(), new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				Timber.d("(%s)", msg);
				// A missing or non-Bundle obj becomes Bundle.EMPTY, so every getter below returns
				// its default or null and the command takes its null path.
				dispatchCommand(
					Command.fromOrdinal(msg.what),
					(msg.obj instanceof Bundle) ? (Bundle)msg.obj : Bundle.EMPTY);
				return true;
			}
		});
	}
	
	/**
	 * Starts null, so the first non-forced check treats any non-null current status as a change.
	 */
	private static Reachability.NetworkStatus sNetworkStatus = null;

	private final static int PROCESSORS_NUM = Runtime.getRuntime().availableProcessors();

	/**
	 * コマンドを実行します。
	 * 
	 * @param cmd 実行するコマンド
	 * @param args 引数リスト
	 */
	private static void dispatchCommand(Command cmd, Bundle args) {
		Timber.d("dispatchCommand(): cmd=%s, args=%s", cmd, args);

		// The Tiramisu branch uses the class-checked getSerializable(key, Class); the other branch
		// uses the older untyped call with casts. The two switches otherwise match, so a new
		// command must be added to both.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			switch (cmd) {
				case START_DL:
					sDownloadCommand.startDownload(args.getSerializable(EXTRA_REQUEST, DownloadRequest.class));
					break;
				case PAUSE_DL:
					sDownloadCommand.pauseDownload(args.getSerializable(EXTRA_REQUEST, DownloadRequest.class));
					break;
				case PAUSE_DL_BY_STORAGE:
					// A missing storage type reads as -1, which pauseDownloadsByStorage skips.
					sDownloadCommand.pauseDownloadsByStorage(args.getInt(EXTRA_STORAGE_TYPE, -1));
					break;
				case CANCEL_DL:
					sDownloadCommand.cancelDownload(args.getString(EXTRA_SESSION_ID));
					break;
				case CANCEL_CONTENT_DL:
					sDownloadCommand.cancelContentDownloads(Product.fromJson(args.getString(EXTRA_PRODUCT)));
					break;
				case PAUSE_QUEUE:
				case RESUME_QUEUE:
				case CLEAN_QUEUE:
					// A missing set stays null and is widened to every QueueType by the
					// DownloadCommandImpl methods.
					EnumSet<QueueType> queueTypesSet = (EnumSet<QueueType>)args.getSerializable(EXTRA_QUEUE_TYPES, EnumSet.class);
					// null の場合あり

					if (cmd == Command.PAUSE_QUEUE) {
						sDownloadCommand.pauseDownloadQueues(queueTypesSet);
					} else if (cmd == Command.RESUME_QUEUE) {
						sDownloadCommand.resumeDownloadQueues(queueTypesSet);
					} else if (cmd == Command.CLEAN_QUEUE) {
						sDownloadCommand.cleanDownloadQueues(queueTypesSet);
					}
					break;
				case START_DL_LIST:
					ArrayList<DownloadRequest> requestList = (ArrayList<DownloadRequest>)args.getSerializable(EXTRA_REQUEST_LIST, ArrayList.class);
					// wakeUp defaults to false, so the list is queued without resuming the BG and
					// US queues.
					boolean wakeUp = args.getBoolean(EXTRA_WAKE_UP, false);
					sDownloadCommand.startDownloadList(requestList, wakeUp);
					break;
				case CHECK_NW_STATUS:
					sDownloadCommand.checkNetworkStatus();
					break;
				case UNKNOWN:
				default:
					break;
			}
		} else {

			switch (cmd) {
				case START_DL:
					sDownloadCommand.startDownload((DownloadRequest) args.getSerializable(EXTRA_REQUEST));
					break;
				case PAUSE_DL:
					sDownloadCommand.pauseDownload((DownloadRequest) args.getSerializable(EXTRA_REQUEST));
					break;
				case PAUSE_DL_BY_STORAGE:
					sDownloadCommand.pauseDownloadsByStorage(args.getInt(EXTRA_STORAGE_TYPE, -1));
					break;
				case CANCEL_DL:
					sDownloadCommand.cancelDownload(args.getString(EXTRA_SESSION_ID));
					break;
				case CANCEL_CONTENT_DL:
					sDownloadCommand.cancelContentDownloads(Product.fromJson(args.getString(EXTRA_PRODUCT)));
					break;
				case PAUSE_QUEUE:
				case RESUME_QUEUE:
				case CLEAN_QUEUE:
					EnumSet<QueueType> queueTypesSet = (EnumSet<QueueType>)args.getSerializable(EXTRA_QUEUE_TYPES);
					// null の場合あり

					if (cmd == Command.PAUSE_QUEUE) {
						sDownloadCommand.pauseDownloadQueues(queueTypesSet);
					} else if (cmd == Command.RESUME_QUEUE) {
						sDownloadCommand.resumeDownloadQueues(queueTypesSet);
					} else if (cmd == Command.CLEAN_QUEUE) {
						sDownloadCommand.cleanDownloadQueues(queueTypesSet);
					}
					break;
				case START_DL_LIST:
					ArrayList<DownloadRequest> requestList = (ArrayList<DownloadRequest>)args.getSerializable(EXTRA_REQUEST_LIST);
					boolean wakeUp = args.getBoolean(EXTRA_WAKE_UP, false);
					sDownloadCommand.startDownloadList(requestList, wakeUp);
					break;
				case CHECK_NW_STATUS:
					sDownloadCommand.checkNetworkStatus();
					break;
				case UNKNOWN:
				default:
					break;
			}
		}
	}

	/**
	 * Null arguments follow a rule per command: a null start request or session id is ignored, a
	 * null pause request pauses everything, a null product cancels everything, and a null queue
	 * set means all queue types.
	 */
	static class DownloadCommandImpl implements DownloadCommand {

		@Override
		public void startDownload(DownloadRequest request) {
			// null check
			if (request != null) {
				sDownloadingManager.pushRequest(request);
			}
		}

		@Override
		public void startDownloadList(
			ArrayList<DownloadRequest> requestList,
			boolean wakeUp) {

			// null check
			if (requestList != null) {
				sDownloadingManager.pushRequestList(requestList);
			}

			// キュー再開
			if (wakeUp) {
				// BG(LIFO) と US(FIFO) を再開する。
				resumeDownloadQueues(EnumSet.of(QueueType.BG_LIFO, QueueType.US_FIFO));				
			}
		}

		@Override
		public void pauseDownload(DownloadRequest request) {
			if (request != null) {
				sDownloadingManager.pauseDownloadWithReq(request);
			} else {
				sDownloadingManager.pauseDownloadAll();
			}
		}
		
		@Override
		public void pauseDownloadsByStorage(int storageType) {
			// Negative values, including the -1 default from dispatchCommand, do nothing.
			if(storageType>=0){
				sDownloadingManager.pauseDownloadsByStorage(StorageType.valueOf(storageType));
			}
		}

		@Override
		public void cancelDownload(String sessionId) {
			if (sessionId != null) {
				sDownloadingManager.cancelDownload(sessionId);
			}
		}

		@Override
		public void cancelContentDownloads(Product product) {
			if (product != null) {
				sDownloadingManager.cancelDownloadWithProductId(product);
			} else {
				sDownloadingManager.cancelDownloadAll();
			}
		}
		
		@Override
		public void pauseDownloadQueues(EnumSet<QueueType> queueTypes) {
			// Queues are addressed by QueueType.toString(). For example, a null set pauses all
			// queue types one by one.
			queueTypes = (queueTypes == null) ? EnumSet.allOf(QueueType.class) : queueTypes;
			for (QueueType queueType : queueTypes) {
				sDownloadingManager.pauseQueue(queueType.toString());
			}
		}

		@Override
		public void resumeDownloadQueues(EnumSet<QueueType> queueTypes) {
			queueTypes = (queueTypes == null) ? EnumSet.allOf(QueueType.class) : queueTypes;
			for (QueueType queueType : queueTypes) {
				sDownloadingManager.resumeQueue(queueType.toString());
			}
		}
		
		@Override
		public void cleanDownloadQueues(EnumSet<QueueType> queueTypes) {
			queueTypes = (queueTypes == null) ? EnumSet.allOf(QueueType.class) : queueTypes;
			for (QueueType queueType : queueTypes) {
				sDownloadingManager.removeAllRequests(queueType.toString());
			}
		}

		@Override
		public void checkNetworkStatus() {
			// Forced, so Wi-Fi resume or pause, manager notification and listeners all run even
			// when the status has not changed.
			DownloadService.checkNetworkStatus(true);
		}
	}
	
	private static DownloadCommand sDownloadCommand = new DownloadCommandImpl();

	/**
	 * Runs on the caller's thread rather than the command thread, and does nothing before
	 * initialize() has created the manager.
	 */
	public static void cancelContentDownloads(QueueType queueType) {
		if ( sDownloadingManager != null) {
			sDownloadingManager.cancelDownloadAll(queueType);
		}
	}
	
	/**
	 * Three outcomes, for example: on Wi-Fi, Wi-Fi downloads resume and the manager is told Wi-Fi
	 * is available; on another reachable network, Wi-Fi downloads pause and the manager is told
	 * the network is available; on NOT_REACHABLE, Wi-Fi downloads only pause. Listeners and the
	 * online log upload run only when the network is reachable.
	 */
	private static void checkNetworkStatus(boolean isForce) {
		Timber.d("(%s)", isForce);
		
		final Reachability.NetworkStatus oldNetworkStatus = sNetworkStatus;
		NetworkStatus newNetworkStatus = Reachability.getCurrentReachabilityStatus();
			
		// 強制時、または前回と状態が変わっているときのみ処理を行う
		if (isForce || oldNetworkStatus != newNetworkStatus) {
			Timber.d("check network status. (%s -> %s)", oldNetworkStatus, newNetworkStatus);
			sNetworkStatus = newNetworkStatus;
			if (newNetworkStatus == NetworkStatus.REACHABLE_VIA_WIFI) {
				DownloadUtility.resumeWifiDownloads();
				sDownloadingManager.notifyWifiNetworkAvailable();
			} else {
				DownloadUtility.pauseWifiDownloads();
				if (newNetworkStatus != NetworkStatus.NOT_REACHABLE) {
					sDownloadingManager.notifyNetworkAvailable();
				}
			}

			if (newNetworkStatus != NetworkStatus.NOT_REACHABLE && sNetworkListenerMap != null) {
				final ArrayList<NetworkListener> listeners;
				// Iterating the values view of a synchronizedMap requires holding its lock.
				// Copying first lets listeners run outside the lock, so a listener may unregister
				// itself during its callback.
				synchronized (sNetworkListenerMap) {
					listeners = new ArrayList<NetworkListener>(sNetworkListenerMap.values());
				}
				for (NetworkListener listener : listeners) {
					listener.checkNetworkStatus();
				}
				// ログのアップロードを試みる
				LogTransfer.getInstance().sendLogCheckProcessing(LogFileType.ONLINE_LOG);
			}
		}
	}
	
    /**
     * SDカードのアンマウントを受け取るレシーバーのクラスです。
     * 
     */
	static class SdCardUnmountReceiver extends BroadcastReceiver {
        /**
         * Posts to sHandler so the pause runs on the command thread, in order with other queued
         * commands.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        	Timber.i("SdCardUnmountReceiver#onReceive() called. %s", intent);
            final String action = intent.getAction();
        	
            if (Intent.ACTION_MEDIA_EJECT.equals(action) // イジェクトされたとき
            		|| Intent.ACTION_MEDIA_UNMOUNTED.equals(action) ) { // アンマウントされたとき
        		Timber.d("SD card is ejecting or unmounted.");
        		sHandler.post(new Runnable() {
					
					@Override
					public void run() {
		        		// Passes the int form, the same path a PAUSE_DL_BY_STORAGE command takes.
		        		sDownloadCommand.pauseDownloadsByStorage(StorageType.REMOVABLE.toInt());
					}
				});
        	}
        }
    }
    
	/**
	 * このServiceクラスオブジェクトに対し NetworkListener を登録します
	 * 
	 * @param networkListener NetworkListenerを登録します。
	 */
	public static void registerNetworkListener(String sessionId, NetworkListener networkListener) {
		// Keyed by session id; registering the same id again replaces the earlier listener.
		sNetworkListenerMap.put(sessionId, networkListener);
	}
	
	/**
	 * このServiceクラスオブジェクトから NetworkListener の登録を解除します
	 * 
	 * @param sessionId sessionId
	 */
	public static void unregisterNetworkListener(String sessionId) {
		sNetworkListenerMap.remove(sessionId);
	}
}
