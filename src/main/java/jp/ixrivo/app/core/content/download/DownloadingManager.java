/*
 * Coordinates download work across named queues. Each queue registered through addQueue gets its
 * own QueueInspector workers and its own Condition, all created from one ReentrantLock that also
 * guards the queues and the set of requests currently downloading. Requests with IMMEDIATE
 * priority bypass the queues and run on a fixed thread pool sized to the processor count. Other
 * requests are pushed to their queue, and that queue's waiting inspectors are woken with
 * signalAll. Pause and cancel methods remove matching requests from the queues under the lock,
 * drop any that are already downloading and tell the inspectors to stop their current work; only
 * after unlocking do they report the removed requests as canceled or failed. Finished archives are
 * extracted one at a time on a dedicated HandlerThread, and pending extractions are tracked in a
 * map guarded by its own monitor so they can be withdrawn.
 */
package jp.ixrivo.app.core.content.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import jp.ixrivo.app.common.util.CollectionUtility;
import jp.ixrivo.app.common.util.MwException;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.content.Product;

import timber.log.Timber;

/**
 * DownloadQueue と QueueInspector を管理し、
 * ダウンロード開始時(実際にネットワークに接続される時)点でのスレッド制限をかける役割を持つ。
 * キューとダウンロード実行中リストの操作には Lock を用いる。
 */
public class DownloadingManager {

    /**
     * このマネージャが管理する、ダウンロード実行中のリスト
     */
    private final Set<DownloadRequest> mDownloadingList;

    /**
     * このマネージャが管理する、
     * 個別ダウンロード処理でロック・同期をかけるもの
     */
    private final Lock mLock;
    /**
     * Inspectors blocked in waitForNetworkAvailable wait on this condition. It belongs to mLock,
     * so await releases that lock while waiting, and both notify methods wake every waiter.
     */
    private final Condition mNetworkAvailable;

    /**
     * Maps a queue type name to its queue and is filled only by addQueue. Lookups here are
     * dereferenced directly, so callers must pass a type that has already been registered.
     */
    private final Map<String, DownloadQueue> mQueueMap;
    /**
     * Per-type inspector lists and per-type conditions, keyed by the same type name as mQueueMap.
     */
    private final Map<String, List<QueueInspector>> mQueueInspectorListMap;
    private final Map<String, Condition> mRequestAvailableMap;

    /**
     * These three flat lists mirror the map values in registration order, so bulk operations can
     * visit every queue, inspector and condition without going through the maps.
     */
    private final List<DownloadQueue> mAllDownloadQueueList;
    private final List<QueueInspector> mAllQueueInspectorList;
    private final List<Condition> mAllRequestAvailableList;

    /**
     * A single background thread whose looper runs extraction tasks one after another, in posting
     * order.
     */
    private final HandlerThread mInflateHandlerThread;
    private final Handler mInflateHandler;
    /**
     * Holds extraction tasks that are posted but not yet finished, keyed by request. Access is
     * synchronized on the map itself, not under mLock.
     */
    private final Map<DownloadRequest, Runnable> mInflatingMap;
	
	/**
	 * One thread per available processor, read once when the class loads; for example, 8 cores
	 * allow 8 concurrent immediate downloads.
	 */
	private static final int IMMEDIATE_THREAD_NUM = Runtime.getRuntime().availableProcessors();
	private final ExecutorService mImmediateDownloadService;

    /**
     * The extraction thread is started here, so each instance owns a live thread until shutdown
     * quits it.
     */
    public DownloadingManager() {
        mDownloadingList = new HashSet<>();

        mLock = new ReentrantLock();
        mNetworkAvailable = mLock.newCondition();
        mQueueMap = new HashMap<>();
        mQueueInspectorListMap = new HashMap<>();
        mRequestAvailableMap = new HashMap<>();
        mAllDownloadQueueList = new ArrayList<>();
        mAllQueueInspectorList = new ArrayList<>();
        mAllRequestAvailableList = new ArrayList<>();

        mInflateHandlerThread = new HandlerThread("InflateHandlerThread");
        mInflateHandlerThread.start();

        mInflateHandler = new Handler(mInflateHandlerThread.getLooper());
        mInflatingMap = new HashMap<>();
		
		Timber.d("IMMEDIATE_THREAD_NUM = %d", IMMEDIATE_THREAD_NUM);
		mImmediateDownloadService = Executors.newFixedThreadPool(IMMEDIATE_THREAD_NUM);
    }

    /**
     * Registers the queue under its type name and creates threadNum inspectors named by the type
     * name plus 1..threadNum; for type "A" with threadNum 2, they are "A1" and "A2". The type also
     * gets its own condition on mLock, and then the inspectors are started. All of this happens
     * under the lock, so any inspector call into this manager that takes the lock waits until
     * registration completes. Registering the same type name again replaces the map entries, but
     * the earlier queue, inspectors and condition remain in the flat lists.
     */
    public void addQueue(DownloadQueue queue, int threadNum, boolean isSimultaneously) {
        Timber.d("addQueue(%s, %d, %s)", queue, threadNum, isSimultaneously);
        mLock.lock();
        try {
            String queueType = queue.getQueueTypeName();

            mQueueMap.put(queueType, queue);
            mAllDownloadQueueList.add(queue);

            List<QueueInspector> queueInspectorList = new ArrayList<>(threadNum);
            for (int i=1; i<=threadNum; i++) {
                queueInspectorList.add(
                        queue.createQueueInspector(this, queueType+i, isSimultaneously));
            }
            mQueueInspectorListMap.put(queueType, queueInspectorList);
            mAllQueueInspectorList.addAll(queueInspectorList);

            Condition requestAvailable = mLock.newCondition();
            mRequestAvailableMap.put(queueType, requestAvailable);
            mAllRequestAvailableList.add(requestAvailable);

            for (QueueInspector inspector : queueInspectorList) {
                inspector.start();
            }

        } finally {
            mLock.unlock();
        }
    }

    /**
     * Exposes the shared lock so callers can group several calls into one atomic step. The lock is
     * reentrant, so the methods here can still be called while a caller holds it.
     */
    public Lock getLock() {
        return mLock;
    }

    /**
     * Drains every queue and stops every inspector under the lock. After unlocking, it reports the
     * drained requests as failed with a "Shutdown" exception, quits the extraction thread and
     * shuts down the immediate pool.
     */
    public void shutdown() {
        List<DownloadRequest> requestList = new ArrayList<>();
        mLock.lock();
        try {
            Timber.d("shutdown()");
            for (DownloadQueue queue : mAllDownloadQueueList) {
                requestList.addAll(queue.removeAllRequests());
            }
            // Requests already handed to a download are dropped from the report list, which leaves
            // only those that never started; requests in mDownloadingList are not reported here.
            requestList.removeAll(mDownloadingList);

            for (QueueInspector inspector : mAllQueueInspectorList) {
                inspector.shutdown();
            }
        } finally {
            mLock.unlock();
        }

        for (DownloadRequest request : requestList) {
            DownloadManager.notifyFailed(request, new MwException("Shutdown"));
        }

        // quit discards messages still queued on the looper, so extraction tasks that were posted
        // but have not begun do not run.
        mInflateHandlerThread.quit();

		// shutdownNow interrupts running immediate tasks, and tasks still waiting in the pool's
		// queue are not run.
		mImmediateDownloadService.shutdownNow();
    }

    public boolean isDownloading(DownloadRequest request) {
        mLock.lock();
        try {
            return mDownloadingList.contains(request);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Returns false when an equal request is already in the set, which tells the caller that the
     * request is already downloading.
     */
    public boolean addDownloadingList(DownloadRequest request) {
        mLock.lock();
        try {
            return mDownloadingList.add(request);
        } finally {
            mLock.unlock();
        }
    }

    public void removeDownloadingList(DownloadRequest request) {
        mLock.lock();
        try {
            mDownloadingList.remove(request);
        } finally {
            mLock.unlock();
        }
    }
	
	/**
	 * IMMEDIATE requests never enter a queue and do not take the lock; each one becomes an
	 * ImmediateDownloadTask on the fixed pool. When every pool thread is busy, further tasks wait
	 * in the pool's own unbounded queue.
	 */
	public void pushRequest(DownloadRequest request) {
		Timber.d("pushRequest(%s) queueType=%s, priority=%s", request,
				request.getQueueType(), request.getPriority());

		if (request.getPriority() == DownloadRequest.Priority.IMMEDIATE) {
			mImmediateDownloadService.execute(new ImmediateDownloadTask(this, request));
		}
		else {
			mLock.lock();
			try {
				String queueType = request.getQueueType();
				mQueueMap.get(queueType).pushRequest(request);
				// This wakes every inspector of this type that is waiting in
				// waitForRequestAvailable. Signaling a Condition requires holding mLock, which is
				// why the call stays inside the try.
				mRequestAvailableMap.get(queueType).signalAll();
			}
			finally {
				mLock.unlock();
			}
		}
	}

    /**
     * Holding the lock across the loop makes the whole batch appear in the queues together. The
     * nested lock in pushRequest is reentrant, so it does not deadlock. IMMEDIATE entries in the
     * list still go to the pool.
     */
    public void pushRequestList(List<DownloadRequest> requestList) {
        Timber.d("pushRequestList(%s)", requestList);
        mLock.lock();
        try {
            for (DownloadRequest request : requestList) {
                pushRequest(request);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Removes queued entries with this session id from every queue and discards them without any
     * notification, unlike the cancel methods. Inspectors are not told.
     */
    public void removeRequest(DownloadRequest request) {
        mLock.lock();
        try {
            Timber.d("removeRequest(%s)", request);
            for (DownloadQueue queue : mAllDownloadQueueList) {
                queue.removeRequest(request.getSessionId());
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Only the request's own queue type is touched. Queued entries with the same session id are
     * removed, and each inspector of that type is asked to pause this request. Removed entries
     * that were not downloading are reported CANCELED after the lock is released.
     */
    public void pauseDownloadWithReq(DownloadRequest request) {
        List<DownloadRequest> requestList;

        mLock.lock();
        try {
            Timber.d("pauseDownloadWithReq(%s)", request);
            requestList = mQueueMap.get(request.getQueueType())
                    .removeRequest(request.getSessionId());
            requestList.removeAll(mDownloadingList);

            for (QueueInspector inspector : mQueueInspectorListMap.get(request.getQueueType())) {
                inspector.pauseDownload(request);
            }
        } finally {
            mLock.unlock();
        }

        for (DownloadRequest req : requestList) {
            DownloadManager.notifyFinished(req, DownloadRequest.Result.CANCELED);
        }
    }

    public void pauseDownloadsByStorage(final StorageType storageType) {
        Timber.d("start (%s)", storageType);
        // A null request never matches, so only requests stored on the given storage type are
        // paused.
        pauseDownload(request -> request != null && storageType == request.getStorageType());
    }

    /**
     * Removes the queued requests the filter accepts from every queue and passes the same filter
     * to every inspector, so matching in-progress downloads are paused too. Notifications go out
     * after unlocking, so listeners never run while holding mLock.
     */
    public void pauseDownload(DownloadQueue.Filter filter) {
        Timber.d("start");

        List<DownloadRequest> requestList = new ArrayList<>();
        mLock.lock();
        try {
            for (DownloadQueue queue : mAllDownloadQueueList) {
                requestList.addAll(queue.removeRequests(filter));
            }
            requestList.removeAll(mDownloadingList);

            for (QueueInspector inspector : mAllQueueInspectorList) {
                inspector.pauseDownload(filter);
            }
        } finally {
            mLock.unlock();
        }

        for (DownloadRequest req : requestList) {
            DownloadManager.notifyFinished(req, DownloadRequest.Result.CANCELED);
        }
        Timber.d("end");
    }

    /**
     * Like pauseDownload, but every queue is emptied and every inspector pauses whatever it is
     * currently downloading.
     */
    public void pauseDownloadAll() {
        List<DownloadRequest> requestList = new ArrayList<>();
        mLock.lock();
        try {
            Timber.d("pauseDownloadAll()");
            for (DownloadQueue queue : mAllDownloadQueueList) {
                requestList.addAll(queue.removeAllRequests());
            }
            requestList.removeAll(mDownloadingList);

            for (QueueInspector inspector : mAllQueueInspectorList) {
                inspector.pauseCurrentDownload();
            }
        } finally {
            mLock.unlock();
        }

        for (DownloadRequest req : requestList) {
            DownloadManager.notifyFinished(req, DownloadRequest.Result.CANCELED);
        }
    }

	/**
	 * Removes entries with this session id from every queue and asks every inspector to cancel
	 * that session. Only the removed requests that were not already downloading are reported
	 * CANCELED.
	 */
	public void cancelDownload(String sessionId) {
		List<DownloadRequest> requestList = new ArrayList<>();

		Timber.d("cancelDownload(%s)", sessionId);
		mLock.lock();
		try {
			for (DownloadQueue queue : mAllDownloadQueueList) {
				requestList.addAll(queue.removeRequest(sessionId));
			}
			requestList.removeAll(mDownloadingList);

			boolean isDownloading = mDownloadingList.contains(sessionId);

			for (QueueInspector inspector : mAllQueueInspectorList) {
				inspector.cancelDownload(sessionId);
			}
		}
		finally {
			mLock.unlock();
		}
		for (DownloadRequest req : requestList) {
			DownloadManager.notifyFinished(req, DownloadRequest.Result.CANCELED);
		}
	}


    /**
     * Besides queued and in-progress downloads for the product id, this also withdraws pending
     * extraction for the product. That step runs after mLock is released, since the extraction map
     * uses its own monitor.
     */
    public void cancelDownloadWithProductId(Product product) {
        List<DownloadRequest> requestList = new ArrayList<>();

        mLock.lock();
        try {
            Timber.d("cancelDownloadWithProduct(%s)", product);
            for (DownloadQueue queue : mAllDownloadQueueList) {
                requestList.addAll(queue.removeRequestWithProductId(product.getProductId()));
            }
            requestList.removeAll(mDownloadingList);

            for (QueueInspector inspector : mAllQueueInspectorList) {
                inspector.cancelDownloadWithProductId(product.getProductId());
            }
        } finally {
            mLock.unlock();
        }
        cancelInflateWithProduct(product);

        for (DownloadRequest req : requestList) {
            DownloadManager.notifyFinished(req, DownloadRequest.Result.CANCELED);
        }
    }

    /**
     * Empties every queue, cancels every inspector's current download and withdraws all pending
     * extraction before reporting the queued requests as canceled.
     */
    public void cancelDownloadAll() {
        List<DownloadRequest> requestList = new ArrayList<>();

        mLock.lock();
        try {
            Timber.d("cancelDownloadAll()");
            for (DownloadQueue queue : mAllDownloadQueueList) {
                requestList.addAll(queue.removeAllRequests());
            }
            requestList.removeAll(mDownloadingList);

            for (QueueInspector inspector : mAllQueueInspectorList) {
                inspector.cancelCurrentDownload();
            }
        } finally {
            mLock.unlock();
        }
        cancelInflateAll();

        for (DownloadRequest req : requestList) {
            DownloadManager.notifyFinished(req, DownloadRequest.Result.CANCELED);
        }
    }

    /**
     * Only the first queue whose type equals queueType is drained, and its inspectors are looked
     * up under the key queueType.toString(). If no queue matches, requestList stays null, and the
     * empty checks turn the final notification loop into a no-op.
     */
    public void cancelDownloadAll(DownloadQueue.QueueType queueType) {
        List<DownloadRequest> requestList = null;

        Timber.d("cancelDownloadAll(%s)", queueType);
        if (mLock == null) {
            Timber.e("mLock si null.");
        }
        else {
            mLock.lock();
            try {
                if (mAllDownloadQueueList != null) {
                    for (DownloadQueue queue : mAllDownloadQueueList) {
                        if (queueType == queue.getQueueType()) {
                            requestList = queue.removeAllRequests();
                            if (!CollectionUtility.isEmpty(requestList) &&
                                    !CollectionUtility.isEmpty(mDownloadingList)) {
                                requestList.removeAll(mDownloadingList);
                            }
                            break;
                        }
                    }
                }

                List<QueueInspector> inspectorList = null;
                if (mQueueInspectorListMap != null) {
                    inspectorList = mQueueInspectorListMap.get(queueType.toString());
                }
                if (!CollectionUtility.isEmpty(inspectorList)) {
                    for (QueueInspector inspector : inspectorList) {
                        inspector.cancelCurrentDownload();
                    }
                }
            }
            finally {
                mLock.unlock();
            }
        }

        cancelInflateWithQueueType(queueType);

        if (!CollectionUtility.isEmpty(requestList)) {
            for (DownloadRequest req : requestList) {
                DownloadManager.notifyFinished(req, DownloadRequest.Result.CANCELED);
            }
        }
    }

    /**
     * Pauses every inspector registered for this type name; queued requests stay in place.
     */
    public void pauseQueue(String queueType) {
        mLock.lock();
        try {
            Timber.d("pauseQueue(%s)", queueType);
            for (QueueInspector inspector : mQueueInspectorListMap.get(queueType)) {
                inspector.pauseQueue();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * After resuming, the type's condition is signaled so inspectors blocked in
     * waitForRequestAvailable wake and look at the queue again.
     */
    public void resumeQueue(String queueType) {
        mLock.lock();
        try {
            Timber.d("resumeQueue(%s)", queueType);
            for (QueueInspector inspector : mQueueInspectorListMap.get(queueType)) {
                inspector.resumeQueue();
            }
            mRequestAvailableMap.get(queueType).signalAll();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Drains one queue and reports the entries that were not downloading as CANCELED; the
     * inspectors of that type are left alone.
     */
    public void removeAllRequests(String queueType) {
        List<DownloadRequest> requestList = new ArrayList<>();

        mLock.lock();
        try {
            Timber.d("removeAllRequests(%s)", queueType);
            requestList.addAll(mQueueMap.get(queueType).removeAllRequests());
            requestList.removeAll(mDownloadingList);

        } finally {
            mLock.unlock();
        }

        for (DownloadRequest req : requestList) {
            DownloadManager.notifyFinished(req, DownloadRequest.Result.CANCELED);
        }
    }

    /**
     * Blocks until something signals this type's condition (a push, resumeQueue or
     * notifyWifiNetworkAvailable) or the thread is interrupted. await releases mLock while waiting
     * and takes it back before returning. Condition waits can also wake spuriously, so a return
     * does not by itself mean that a request is queued.
     */
    public void waitForRequestAvailable(String queueType) throws InterruptedException {
        mLock.lock();
        try {
            Timber.d("called. (%s)", queueType);
            mRequestAvailableMap.get(queueType).await();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Blocks until notifyNetworkAvailable or notifyWifiNetworkAvailable signals, or until
     * interrupted; the lock is released while waiting.
     */
    public void waitForNetworkAvailable() throws InterruptedException {
        mLock.lock();
        try {
            Timber.d("called.");
            mNetworkAvailable.await();
        } finally {
            mLock.unlock();
        }
    }

    public void notifyNetworkAvailable() {
        mLock.lock();
        try {
            Timber.d("called.");
            mNetworkAvailable.signalAll();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Also wakes the waiters of every queue type, not just the network waiters.
     */
    public void notifyWifiNetworkAvailable() {
        mLock.lock();
        try {
            Timber.d("called.");
            mNetworkAvailable.signalAll();
            for (Condition condition : mAllRequestAvailableList) {
                condition.signalAll();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Only requests whose operation asks for extraction are handled. A request already present in
     * mInflatingMap is not posted again, and a newly added task has its status set to EXTRACTING
     * before it is posted.
     */
    public void inflateArchive(final DownloadRequest dlReq) {
        if (dlReq.getOperation().isExtract()) {
            final Runnable inflateTask = new Runnable() {
                @Override
                public void run() {
                    Timber.d("inflateArchive(%s) task start. [operation=%s]",
                            dlReq, dlReq.getOperation());
                    try {
                        // A request canceled after posting skips extraction; the return still
                        // passes through finally, so the map entry is removed.
                        if (!dlReq.isCanceled()) {
                            Product product = dlReq.getProduct();
                            ContentUtility.inflateArchive(product, dlReq.getPath(),
                                    dlReq.getStorageType(), dlReq.getOperation());
                            // For archives whose path matches COMMON_ARC_PATTERN, the product's
                            // download info is read again to refresh the notification title.
                            if (ContentUtility.COMMON_ARC_PATTERN
                                    .matcher(dlReq.getPath()).matches()) {
                                updateRequestInfo(product);
                            }
                            ContentDownloadEventHandler.notifyInflateFinished(dlReq);
                        }
                        else {
                            Timber.d("inflateArchive cancelled.");
                            return;
                        }
                    } catch (IOException e) {
                        Timber.w(e, "inflateArchive(%s) task: Inflate failed!", dlReq);
                        DownloadManager.notifyFailed(dlReq, new MwException("Inflate failed"));
                    } finally {
                        removeInflateTask(dlReq);
                    }
                    Timber.d("inflateArchive(%s) task done.", dlReq);
                }
            };

            if (addInflateTask(dlReq, inflateTask)) {
                DownloadUtility.setStatus(DownloadInfosV2.DownloadStatus.EXTRACTING, dlReq.getSessionId());
                mInflateHandler.post(inflateTask);
            }
        }
    }

    /**
     * Reads the product's available download info. If it has a title, the method finds the
     * downloading request with the same session id, replaces its notification with that title and
     * shows its progress. It runs on the extraction thread while holding mLock, so this class's
     * methods cannot change mDownloadingList during the loop.
     */
    private void updateRequestInfo(Product product) {
        Timber.d("start updateRequestInfo(%s)", product);
        mLock.lock();
        try {
            DownloadInfosV2 available = DownloadUtility.getAccountContentDownloadInfo(product)
                    .getAvailableDataInfo();
            if (available == null || available.title == null) {
                Timber.d("updateRequestInfo(): Title not found in DownloadInfo.");
                return;
            }
            for (DownloadRequest req : mDownloadingList) {
                if (req.getSessionId().equals(available.sessionId)) {
                    req.setNotification(new DownloadRequest.Notification(available.title));
                    StatusBarManager.getInstance().showDownloading(req, available.progress);
                    break;
                }
            }
        } finally {
            mLock.unlock();
        }
        Timber.d("end updateRequestInfo()");
    }

    /**
     * Matches requests on product id with TextUtils.equals, so two null ids compare equal.
     * removeCallbacks drops only a task that has not started yet; a task already running
     * continues. Removing through the iterator avoids a ConcurrentModificationException.
     */
    public void cancelInflateWithProduct(Product product) {
        Timber.d("cancelInflateWithProduct(%s)", product);
        synchronized (mInflatingMap) {
            Iterator<Map.Entry<DownloadRequest, Runnable>> it = mInflatingMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<DownloadRequest, Runnable> entry = it.next();
                if (TextUtils.equals(
                        product.getProductId(),
                        entry.getKey().getProduct().getProductId())) {
                    mInflateHandler.removeCallbacks(entry.getValue());
                    it.remove();
                    StatusBarManager.getInstance().remove(product);
                }
            }
        }
    }

    /**
     * Compares queueType.toString() against each request's queue type string, then withdraws the
     * matching tasks and their status bar entries.
     */
    public void cancelInflateWithQueueType(DownloadQueue.QueueType queueType) {
        Timber.d("cancelInflateWithQueueType(%s)", queueType);
        if (mInflatingMap == null) {
            Timber.e("mInflatingMap is null.");
        }
        else if (mInflateHandler == null) {
            Timber.e("mInflateHandler is null.");
        }
        else {
            synchronized (mInflatingMap) {
                Iterator<Map.Entry<DownloadRequest, Runnable>> it = mInflatingMap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<DownloadRequest, Runnable> entry = it.next();
                    if (queueType.toString().equals(entry.getKey().getQueueType())) {
                        mInflateHandler.removeCallbacks(entry.getValue());
                        it.remove();
                        StatusBarManager.getInstance().remove(entry.getKey().getProduct());
                    }
                }
            }
        }
    }

    /**
     * Removes every posted task from the handler and every status bar entry before clearing the
     * map, all inside one synchronized block.
     */
    public void cancelInflateAll() {
        Timber.d("cancelInflateAll()");
        synchronized (mInflatingMap) {
            for (Map.Entry<DownloadRequest, Runnable> entry : mInflatingMap.entrySet()) {
                mInflateHandler.removeCallbacks(entry.getValue());
                StatusBarManager.getInstance().remove(entry.getKey().getProduct());
            }
            mInflatingMap.clear();
        }
    }

    /**
     * The check and the put happen under one monitor, so two concurrent calls for an equal request
     * cannot both return true.
     */
    private boolean addInflateTask(DownloadRequest dlReq, Runnable runnable) {
        boolean result;
        synchronized (mInflatingMap) {
            result = !mInflatingMap.containsKey(dlReq);
            if (result) {
                mInflatingMap.put(dlReq, runnable);
            }
        }
        Timber.d("addInflateTask(%s) -> %s", dlReq, result);
        return result;
    }

    /**
     * Called from the task's finally block, so the entry is released even after a failure or a
     * cancel.
     */
    private void removeInflateTask(DownloadRequest dlReq) {
        Timber.d("removeInflateTask(%s)", dlReq);
        synchronized (mInflatingMap) {
            mInflatingMap.remove(dlReq);
        }
    }
}
