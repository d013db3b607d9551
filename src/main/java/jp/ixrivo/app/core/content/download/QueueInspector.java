/*
 * A worker thread that repeatedly takes a download request from its DownloadQueue, decides whether
 * it still needs fetching, downloads it over HTTP, updates the cache tables and reports the
 * outcome through DownloadManager's static notifications. The lock obtained from the
 * DownloadingManager guards currentRequest, downloader and pauseReq, so pause and cancel calls
 * from other threads can reach the transfer in flight. Which requests may be popped depends on
 * reachability, the Wi-Fi-only setting and the pause flag; when none qualifies, the thread blocks
 * in the manager's wait methods. shutdown sets a flag and interrupts, so the loop ends at its next
 * check.
 */
package jp.ixrivo.app.core.content.download;

import java.io.IOException;
import java.util.concurrent.locks.Lock;

import jp.ixrivo.app.common.util.DateUtility;
import jp.ixrivo.app.common.util.DeviceUtility;
import jp.ixrivo.app.common.util.DeviceUtility.WakeLockObject;
import jp.ixrivo.app.common.util.NetworkUnreachableException;
import jp.ixrivo.app.common.util.StringUtility;
import jp.ixrivo.app.common.util.database.CachesV3;
import jp.ixrivo.app.common.util.database.DownloadInfosV2;
import jp.ixrivo.app.common.util.database.DownloadInfosV2.DownloadStatus;
import jp.ixrivo.app.common.util.http.MwDownloadClient;
import jp.ixrivo.app.common.util.network.Reachability;
import jp.ixrivo.app.common.util.network.Reachability.NetworkStatus;
import jp.ixrivo.app.common.util.storage.MwFile;
import jp.ixrivo.app.common.util.storage.StorageType;
import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadQueue.Filter;
import jp.ixrivo.app.core.content.download.DownloadRequest.NetworkType;
import jp.ixrivo.app.core.content.download.DownloadRequest.Notification;
import jp.ixrivo.app.core.content.download.DownloadRequest.Operation;
import jp.ixrivo.app.core.content.download.DownloadRequest.Priority;
import jp.ixrivo.app.core.content.download.DownloadRequest.Result;
import jp.ixrivo.app.core.content.metadata.ProductsManager;
import jp.ixrivo.app.core.identity.service.ServiceManager;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class QueueInspector extends Thread {
    /**
     * Wake lock timeout for one doDownload call: 30 min × 60 s × 1000 ms = 1,800,000 ms.
     */
    private final static long WAKE_TIME = 30 * 60 * 1000;

    /**
     * Used while the queue is paused, so only URGENT and IMMEDIATE requests can still be popped.
     */
    private final static Filter FILTER_PRIORITY_URGENT = new Filter() {
        @Override
        public boolean filter(DownloadRequest request) {
            return (request.getPriority() == Priority.URGENT || request.getPriority() == Priority.IMMEDIATE);
        }
    };

    /**
     * Used off Wi-Fi when the Wi-Fi-only setting is OFF: it excludes only requests whose network
     * type is WIFI_IGNORE_SETTING.
     */
    private final static Filter FILTER_NWTYPE_NOT_WIFI_IGNORE_SETTING = new Filter() {
        @Override
        public boolean filter(DownloadRequest request) {
            return (request.getNetworkType() != NetworkType.WIFI_IGNORE_SETTING);
        }
    };

    /**
     * Used off Wi-Fi when Wi-Fi-only is ON: it also excludes WIFI requests, so only requests of
     * the remaining network types are popped.
     */
    private final static Filter FILTER_NWTYPE_NOT_WIFI = new Filter() {
        @Override
        public boolean filter(DownloadRequest request) {
            return (request.getNetworkType() != NetworkType.WIFI_IGNORE_SETTING &&
                    request.getNetworkType() != NetworkType.WIFI);
        }
    };

    /**
     * One HTTP client per inspector, shared by every HttpDownloader this thread creates.
     */
    private final OkHttpClient mClient;

    protected final DownloadingManager mDownloadingManager;
    protected final DownloadQueue mDownloadQueue;
    protected final String mName;
    /**
     * Obtained from the DownloadingManager; it guards currentRequest, downloader and pauseReq
     * against the pause and cancel methods called from other threads.
     */
    protected final Lock mLock;
    /**
     * When true, the thread blocks while the network is unreachable, and an IOException raised
     * while offline becomes a NetworkUnreachableException.
     */
    private final boolean mWaitsNetwork;
    /**
     * Set under the lock once onDownloadStarted accepts a request, and cleared under the lock when
     * processing ends; the pause and cancel methods match against it.
     */
    protected DownloadRequest currentRequest;
    /**
     * Non-null only while download() runs, which lets pauseCurrentDownload and
     * cancelCurrentDownload stop the transfer from another thread.
     */
    private HttpDownloader downloader;
    /**
     * When true, availableRequestLocked hands out only urgent or immediate requests.
     */
    private boolean pauseReq = false;
    /**
     * Set by shutdown; the run loop exits at its next check, and doDownload turns a transfer
     * failure into a plain IOException instead of a network wait.
     */
    private boolean mIsShutdown = false;

    public QueueInspector(DownloadingManager downloadingManager, DownloadQueue queue, String name, boolean waitsNetwork) {
        mClient = MwDownloadClient.createBuilder().build();
        mDownloadingManager = downloadingManager;
        mDownloadQueue = queue;
        mName = name;
        mWaitsNetwork = waitsNetwork;
        mLock = downloadingManager.getLock();
    }

    /**
     * 使い終わったらシャットダウンさせるためのメソッド
     */
    public void shutdown() {
        Timber.d("[%s] shutdown()", mName);
        mIsShutdown = true;
        // The interrupt breaks an interruptible wait, so a thread blocked waiting for network or
        // requests gets back to the loop and sees mIsShutdown.
        interrupt();
    }

    /**
     * Takes and claims a request under the lock, then downloads outside the lock so the pause and
     * cancel methods can acquire it. After that it releases the claim under the lock and notifies.
     * A NetworkUnreachableException puts the request back on the queue; any other IO failure or
     * interruption drops the request and reports it through notifyFailed.
     */
    @Override
    public void run() {
        Timber.d("[%s] thread started.", mName);
        while (!mIsShutdown) {
            try {
                DownloadRequest request = null;

                mLock.lock();
                try {
                    request = availableRequestLocked();
                    if(onDownloadStarted(request)) {
                    // When onDownloadStarted declines, continue still runs the finally unlock and
                    // goes back for the next request.
                    currentRequest = request; } else { continue; }
                } finally {
                    mLock.unlock();
                }
                DownloadManager.notifyStarted(request);

                // Runs without the lock, so the pause and cancel calls can reach the downloader
                // during the transfer.
                Result result = doDownload(request);
                if (result == Result.SUCCEEDED) {
                    updateCacheTable(request);
                } else {
                    Timber.w("doDownload failed! result=%s, path=%s", result, request.getPath());
                }

                mLock.lock();
                try {
                    // currentRequest is cleared before notifying, so a pause or cancel that
                    // arrives later no longer matches this request.
                    onDownloadFinished(request);
                    currentRequest = null;
                } finally {
                    mLock.unlock();
                }

                DownloadManager.notifyFinished(request, result);

                if (result == Result.SUCCEEDED) {
                    mDownloadingManager.inflateArchive(request);
                }
            } catch (NetworkUnreachableException e) {
                Timber.w("[%s] Network unreachable. Wait for online.", mName);
                mLock.lock();
                try {
                    // This exception arises only when mWaitsNetwork is true, so the next
                    // availableRequestLocked call blocks until the network returns and can then
                    // pop the requeued request again.
                    if (currentRequest != null) {
                        onDownloadReset(currentRequest);
                        currentRequest = null;
                    }
                } finally {
                    mLock.unlock();
                }
            } catch (IOException | InterruptedException e) {
	            Timber.w(e, "[%s] download failed!", mName);
                // currentRequest is null if the failure happened while waiting for a request; in
                // that case nothing is finished or reported.
                DownloadRequest request = null;
                mLock.lock();
                try {
                    request = currentRequest;
                    if (currentRequest != null) {
                        onDownloadFinished(currentRequest);
                        currentRequest = null;
                    }
                } finally {
                    mLock.unlock();
                }
                if (request != null) {
                    DownloadManager.notifyFailed(request, e);
                }
            }
        }
        Timber.d("[%s] thread finished.", mName);
    }

    /**
     * Blocks until this inspector may run some request and returns it; it never returns null. Each
     * pass reads reachability again. The pause flag overrides the network filters: a paused queue
     * on a cellular network with Wi-Fi-only ON still pops an URGENT request of type WIFI. Unpaused
     * off Wi-Fi with Wi-Fi-only ON, it pops only types other than WIFI and WIFI_IGNORE_SETTING.
     * Unpaused on Wi-Fi, it pops anything.
     */
    protected DownloadRequest availableRequestLocked() throws InterruptedException {
        Timber.v("[%s] start", mName);
        while (true) {
            NetworkStatus status = Reachability.getCurrentReachabilityStatus();

            if (mWaitsNetwork && status == NetworkStatus.NOT_REACHABLE) {
                Timber.d("[%s] wait... (Network not available)", mName);
                mDownloadingManager.waitForNetworkAvailable();
                continue;
            }

            DownloadRequest request = null;
            if (pauseReq) {
                Timber.d("[%s] Queue is paused.", mName);
                request = mDownloadQueue.popRequest(FILTER_PRIORITY_URGENT);
            } else if (status != NetworkStatus.REACHABLE_VIA_WIFI) {
                if(DownloadUtility.isOnlyWifiDownload()) {
                    Timber.d("[%s] No Wi-Fi connection under setting '[Wi-Fi Only] = ON'", mName);
                    request = mDownloadQueue.popRequest(FILTER_NWTYPE_NOT_WIFI);
                } else {
                    Timber.d("[%s] No Wi-Fi connection under setting '[Wi-Fi Only] = OFF'", mName);
                    request = mDownloadQueue.popRequest(FILTER_NWTYPE_NOT_WIFI_IGNORE_SETTING);
                }
            } else {
                request = mDownloadQueue.popRequest();
            }
            if (request != null) {
                Timber.d("[%s] end -> %s", mName, request);
                return request;
            }

            Timber.d("[%s] wait... (No available requests)", mName);
            // Waits on the manager for this queue type, then loops to re-check network and pause
            // state, which may have changed meanwhile.
            mDownloadingManager.waitForRequestAvailable(mDownloadQueue.getQueueTypeName());
        }
    }

    /**
     * Decides whether a popped request should really be downloaded and returns false when it has
     * been settled here. An unresolved UNKNOWN epub type or an invalid request ends FAILED,
     * reflow-only archives and cached files end SUCCEEDED, and a resumable session marked PAUSED
     * or STOP ends CANCELED. A request already in the downloading list returns false with no
     * notification. On acceptance the request is in the downloading list and, if resumable, its
     * session is marked DOWNLOADING.
     */
    protected boolean onDownloadStarted(DownloadRequest request) {
        boolean started = true;
        mLock.lock();
        try {
            String path = DownloadUtility.replaceUnknownEpubType(request.getProduct(), request.getPath());
            // If the UNKNOWN marker is still in the path after replacement, the type could not be
            // resolved, so the request is dropped as FAILED.
            if (path.contains(ServiceManager.EpubType.UNKNOWN.getValue())) {
                Timber.d("[%s] (%s) EpubType is UNKNOWN.", mName, request);
                onDownloadFinished(request);
                DownloadManager.notifyFinished(request, Result.FAILED);
                return false;
            }
            // For content-data paths, the notification title is set to the content name looked up
            // for the product, creating a notification when there is none.
            if (path.startsWith("content-data")) {
                Notification notification = request.getNotification();
                String title = ProductsManager.getInstance().getContentNameFromBiggestContentCode(request.getProduct(), Priority.LOW);
                if (notification == null) {
                    notification = new Notification(title);
                } else {
                    notification.mTitle = title;
                }
                request.setNotification(notification);
            }
            // From here on the request carries the resolved path, so the later checks and the
            // download use it.
            request.updatePath(path);

            // When the usable epub type is REFLOW, the image and common archives are not fetched:
            // they are reported SUCCEEDED with OPERATION_NONE and their download-info record is
            // deleted. The data archive is switched to the reflow download instead.
            if (DownloadUtility.getUAvailableEpubType(request.getProduct()) == ServiceManager.EpubType.REFLOW) {
                if (ContentUtility.SIMAGE_ARC_PATTERN.matcher(path).matches() ||
                    ContentUtility.COMMON_ARC_PATTERN.matcher(path).matches()) {
                    request.setOperation(Operation.OPERATION_NONE);
                    onDownloadFinished(request);
                    DownloadManager.notifyFinished(request, Result.SUCCEEDED);
                    request.deleteDownloadInfosRecord();
                    return false;
                } else if (ContentUtility.DATA_ARC_PATTERN.matcher(path).matches()) {
                    request.replaceReflowDownload();
                }
            }

            if (!request.isValid()) {
                Timber.d("[%s] (%s) Request is invalid.", mName, request);
                onDownloadFinished(request);
                DownloadManager.notifyFinished(request, Result.FAILED);
                return false;
            }
            // A false return means the request is already in the downloading list, so this thread
            // backs off without notifying.
            if(!mDownloadingManager.addDownloadingList(request)) {
                Timber.d("[%s] onDownloadStarted(%s) Already downloading by another thread now.", mName, request);
                return false;
            }

            final StorageType storageType = request.getStorageType();
            boolean downloaded = ContentManager.isCached(request.getProduct(), path, storageType);
            // For a .tar.gz that fails the first cache check, a second isCached call with false as
            // its last argument can still find the archive; it is then inflated rather than
            // downloaded again.
            if (!downloaded && path.endsWith(".tar.gz")) {
                if (ContentManager.isCached(request.getProduct(), path, storageType, false)) {
                    Timber.d("[%s] onDownloadStarted(%s): .done file not exist but archive file exists.", mName, request);
                    downloaded = true;
                    mDownloadingManager.inflateArchive(request);
                }
            }

            if (downloaded) {
                Timber.d("[%s] onDownloadStarted(%s) file already downloaded.", mName, request);
                onDownloadFinished(request);
                DownloadManager.notifyFinished(request, Result.SUCCEEDED);
                return false;
            }

            // The session status is read and set to DOWNLOADING within one hold of
            // DownloadInfosV2.writeLock, taken inside mLock.
            if (request.isResumable()) {
                DownloadInfosV2.writeLock.lock();
                try {
                    // For data archives without a notification, the title comes from the session's
                    // stored download info when one is present.
                    if (ContentUtility.DATA_PATTERN.matcher(path).matches() && request.getNotification() == null) {
                        DownloadInfosV2 data = DownloadUtility.getAccountDownloadInfoWithSessionId(request.getSessionId());
                        if (data != null && data.title != null)
                            request.setNotification(new Notification(data.title));
                    }

                    DownloadStatus statusforsessionID = DownloadUtility.getStatusWithSessionID(request.getSessionId());
                    // A session that was paused or stopped is not started; it is reported CANCELED
                    // and removed from the downloading list.
                    if(statusforsessionID == DownloadStatus.PAUSED ||
                            statusforsessionID == DownloadStatus.STOP) {
                        onDownloadFinished(request);
                        DownloadManager.notifyFinished(request, Result.CANCELED);
                        started = false;
                    } else {
                        DownloadUtility.setAccountStatus(
                                DownloadStatus.DOWNLOADING,
                                request.getSessionId());
                    }
                } finally {
                    DownloadInfosV2.writeLock.unlock();
                }
            }
        } finally {
            mLock.unlock();
        }
        Timber.d("[%s] onDownloadStarted(%s) -> %s", mName, request, started);
        return started;
    }

    /**
     * Removes the request from the DownloadingManager and from its downloading list under the
     * shared lock; unlike onDownloadReset, it does not requeue it.
     */
    protected void onDownloadFinished(DownloadRequest request) {
        mLock.lock();
        try {
            Timber.d("[%s] onDownloadFinished(%s)", mName, request);
            mDownloadingManager.removeRequest(request);
            mDownloadingManager.removeDownloadingList(request);
        } finally {
            mLock.unlock();
        }
    }

	/**
	 * Undoes a claim without finishing the request: a resumable session goes back to QUEUED,
	 * unpopRequest returns the request to the queue, and the downloading-list entry is dropped so
	 * a later pass can claim it again.
	 */
	protected void onDownloadReset(DownloadRequest request) {
		mLock.lock();
		try {
			Timber.d("[%s] onDownloadReset(%s)", mName, request);
            if (request.isResumable()) {
                DownloadUtility.setAccountStatus(DownloadStatus.QUEUED, request.getSessionId());
            }
			mDownloadQueue.unpopRequest(request);
			mDownloadingManager.removeDownloadingList(request);
		} finally {
			mLock.unlock();
		}
	}

    /**
     * Wraps download() in a wake lock, released in finally, and maps its outcome: true gives
     * SUCCEEDED. An IOException becomes CANCELED if the request or its session was paused or
     * stopped, and a plain IOException on shutdown. The original exception is rethrown if the
     * network is reachable or this inspector does not wait for network. Otherwise it becomes a
     * NetworkUnreachableException. A false return from download() ends in IOException("Failed to
     * download").
     */
    protected Result doDownload(DownloadRequest req) throws IOException, InterruptedException {
        Timber.v("[%s] start (%s)", mName, req);
        WakeLockObject wake = DeviceUtility.acquireWakeLock("mwsdk", WAKE_TIME, req.isBackground());
        try {
            if (download(req)) {
                return Result.SUCCEEDED;
            }
        } catch (IOException e) {
            Timber.d("[%s] download aborted: %s", mName, e);
            if (req.isPaused() || req.isCanceled()) {
                return Result.CANCELED;
            }
            if (req.isResumable()) {
                DownloadStatus statusforsessionID = DownloadUtility.getStatusWithSessionID(req.getSessionId());
                if(statusforsessionID == DownloadStatus.PAUSED ||
                        statusforsessionID == DownloadStatus.STOP) {
                    return Result.CANCELED;
                }
            }
            if (mIsShutdown) {
                throw new IOException("Queue is shutdown");
            }
            if (Reachability.getCurrentReachabilityStatus() != NetworkStatus.NOT_REACHABLE || !mWaitsNetwork) {
                Timber.d("[%s] Download error.", mName);
                throw e;
            }

            if (req.isBackground()) {
                // Background requests lose their status bar entry before the network wait, because
                // run will put the request back on the queue.
                StatusBarManager.getInstance().remove(req);
            }
            throw new NetworkUnreachableException(e);
        } finally {
            wake.close();
        }
        Timber.d("[%s] Failed to download", mName);
        throw new IOException("Failed to download");
    }

    /**
     * Fetches the request URL into its local file with a new HttpDownloader. It returns false only
     * when there is no local file or when both attempts return false; a pause or cancel flagged
     * before the start, or a transfer error, comes out as an IOException. If the first execute
     * returns false, it retries once with a ?p= parameter holding the SHA-256 hex of the current
     * timestamp followed by _1.
     */
    private boolean download(final DownloadRequest dlReq) throws IOException {
        Timber.d("[%s] start (%s)", mName, dlReq);

        MwFile localFile = dlReq.getLocalFile();
        if (localFile == null) {
            Timber.d("[%s] Invalid local file. %s", mName, dlReq);
            return false;
        }

        // The pause/cancel check and publishing the downloader happen in one lock hold, so a pause
        // or cancel is either seen here or finds a downloader to stop.
        mLock.lock();
        try {
            if (dlReq.isPaused() || dlReq.isCanceled()) {
                throw new IOException("Request canceled.");
            }

            downloader = new HttpDownloader(mClient);
        } finally {
            mLock.unlock();
        }

        boolean successful = false;
        try{
            downloader.setUrl(dlReq.getRequestUrl());
            downloader.setFile(localFile);
            downloader.setProduct(dlReq.getProduct());

	        // Progress is pushed only for background requests, and only when it rises at least 5
	        // points or reaches the cap. Example: with 40 last reported, 43% is skipped and 45% is
	        // reported; from 96 the threshold is min(101, 100) = 100.
	        final HttpDownloader.ProgressListener listener = new HttpDownloader.ProgressListener() {
				int progress = 0;
				@Override
				public void progress(long downloadedBytes, long totalBytes) {
					if (dlReq.isBackground()) {
						int prog = (int) (((double) downloadedBytes / totalBytes) * 100);
						int diff = 5;
						if (prog >= Math.min(progress + diff, 100)) {
							progress = prog;
							StatusBarManager.getInstance().progressDownloading(dlReq, progress);
							DownloadUtility.setAccountProgress(progress, dlReq.getSessionId());
							DownloadUtility.notifyProgress(dlReq, progress);
						}
					}
				}
			};

            successful = downloader.execute(dlReq.isCdnDomain(), listener);

            if (!successful) {
                Timber.d("first download failed due to Last-Modified (head > get). retry");
                String requestUrl =  dlReq.getRequestUrl() + "?p=" +
                        StringUtility.toSha256HashHex(String.format("%s_%d", DateUtility.getTimeStamp(), 1));
                Timber.d("requestUrl=%s", requestUrl);
                downloader.setUrl(requestUrl);
                successful = downloader.execute(dlReq.isCdnDomain(), listener);
                if (!successful) {
                    Timber.d("end: second download failed due to Last-Modified (head > get). failed");
                    return false;
                }
            }
        } finally {
            // The downloader is cleared under the lock on every exit, so later pause or cancel
            // calls only flag the request.
            mLock.lock();
            try {
                downloader = null;
            } finally {
                mLock.unlock();
            }
        }

        Timber.d("end: success");
        return true;
    }

    /**
     * Takes effect at the next availableRequestLocked pass and does not stop a transfer that is
     * already running.
     */
    public void pauseQueue() {
        Timber.d("[%s] pauseQueue()", mName);
        mLock.lock();
        try {
            pauseReq = true;

        } finally {
            mLock.unlock();
        }
    }

    public void resumeQueue() {
        Timber.d("[%s] resumeQueue()", mName);
        mLock.lock();
        try {
            pauseReq = false;

        } finally {
            mLock.unlock();
        }
    }

    /**
     * Pauses only if req equals the request being processed; otherwise nothing happens.
     */
    public void pauseDownload(DownloadRequest req) {
        mLock.lock();
        try {
            if (req.equals(currentRequest)) {
                pauseCurrentDownload();
            }
        } finally {
            mLock.unlock();
        }
    }

    public void pauseDownload(Filter filter) {
        mLock.lock();
        try {
            if (currentRequest != null && filter.filter(currentRequest)) {
                pauseCurrentDownload();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Flags the request and asks the downloader to pause without interrupting the thread; if the
     * transfer then ends in an IOException, doDownload sees isPaused and returns CANCELED.
     */
    public void pauseCurrentDownload() {
        mLock.lock();
        try {
            Timber.d("[%s] pauseCurrentDownload() currentRequest=%s", mName, currentRequest);

            // async without interrupt thread.
            if (currentRequest != null) {
                currentRequest.setPaused();
            }
            if (downloader != null) {
                downloader.pause();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Cancels only when the current request's session id matches; with no current request the call
     * does nothing.
     */
    public void cancelDownload(String sessionId) {
        mLock.lock();
        try {
            if (currentRequest != null && currentRequest.getSessionId().equals(sessionId)) {
                cancelCurrentDownload();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Works like cancelDownload but matches on the product id of the current request.
     */
    public void cancelDownloadWithProductId(String productId) {
        mLock.lock();
        try {
            if (currentRequest != null && currentRequest.getProduct().getProductId().equals(productId)) {
                cancelCurrentDownload();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Mirrors pauseCurrentDownload with the canceled flag; doDownload maps a resulting IOException
     * to CANCELED through isCanceled.
     */
    public void cancelCurrentDownload() {
        mLock.lock();
        try {
            Timber.d("[%s] cancelCurrentDownload() currentRequest=%s", mName, currentRequest);

            // async without interrupt thread.
            if (currentRequest != null) {
                currentRequest.setCanceled();
            }
	        if (downloader != null) {
                downloader.cancel();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Updates cache bookkeeping after a successful download. The path is split into at most three
     * parts, so "item/pdf/a/b" gives item, pdf, a/b, and item/pdf or item/image paths only refresh
     * size and count. A content-data.x path first saves a created or updated CachesV3 row and
     * trims caches to the limit under CachesV3.writeLock, then refreshes size and count. Other
     * paths change nothing.
     */
    protected void updateCacheTable(DownloadRequest request) {
        String path = request.getPath();

        String[] strings = path.split("/", 3);
        if (strings.length == 3 && strings[0].equals("item") &&
            (strings[1].equals("pdf") || strings[1].equals("image"))) {
            Timber.d("[%s] updateCacheTable(Fixed)(%s)", mName, request);

            ContentUtility.updateCacheSizeAndNum(request.getProduct());

        } else if (path.startsWith("content-data.x")) {
            Timber.d("[%s] updateCacheTable(Reflow)(%s)", mName, request);

            CachesV3.writeLock.lock();
            try {
                CachesV3 cache = ContentUtility.createOrUpdateCachesModel(request.getProduct(), request.getStorageType());
                if (cache != null) {
                    cache.save();

                    ContentUtility.reduceCachesToLimit();
                }
            } finally {
                CachesV3.writeLock.unlock();
            }

            ContentUtility.updateCacheSizeAndNum(request.getProduct());

        }
    }
}
