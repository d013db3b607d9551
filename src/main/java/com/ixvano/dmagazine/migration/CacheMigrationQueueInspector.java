/*
 * Processes MG_FIFO requests on the download side. It pops a request, blocking through the
 * download manager while the queue is empty, and finishes early as success when the target is
 * already cached. Otherwise its download step is CacheMigrationManager.migrationCache. Each
 * outcome reaches the request's migration callback through notifyFinish, and only item PDF paths
 * update the cache size table.
 */
package com.ixvano.dmagazine.migration;

import java.io.IOException;

import jp.ixrivo.app.core.content.content.ContentManager;
import jp.ixrivo.app.core.content.content.ContentUtility;
import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadUtility;
import jp.ixrivo.app.core.content.download.DownloadingManager;
import jp.ixrivo.app.core.content.download.QueueInspector;

import timber.log.Timber;

/** キャッシュマイグレーションリクエストインスペクター。 */
class CacheMigrationQueueInspector extends QueueInspector {
	public CacheMigrationQueueInspector(DownloadingManager downloadingManager,
			DownloadQueue downloadQueue, String name) {
        super(downloadingManager, downloadQueue, name, false);
	}
	@Override
	protected DownloadRequest availableRequestLocked() throws InterruptedException {
        // Waits and pops again until a request arrives, so it never returns null. Every popped
        // item is cast to CacheMigrationRequest, so only that type may be queued here.
        Timber.d("[%s] availableRequestLocked()", mName);
        CacheMigrationRequest request;
        while (true) {
            request = (CacheMigrationRequest)mDownloadQueue.popRequest();
            if (request != null) {
                break;
            }
            Timber.d("[%s] availableRequest(): wait... (No available requests)", mName);
            mDownloadingManager.waitForRequestAvailable(mDownloadQueue.getQueueTypeName());
        }
        Timber.d("[%s] availableRequest() -> %s", mName, request);
        return request;
	}
	@Override
	protected boolean onDownloadStarted(DownloadRequest request) {
		boolean ret;
		// Already-cached targets are finished, reported as SUCCEEDED and signalled as success
		// without migrating, and the method returns false for them; any other request returns
		// true.
		mLock.lock();
		try {
			// すでにダウンロード済みの場合、成功として完了します。
			if (ContentManager.isCached(request.getContentId(), request.getPath())) {
				Timber.d("[%s] onDownloadStarted(%s) file already downloaded.", mName, request);
				onDownloadFinished(request);
				DownloadUtility.notifyFinished(request, DownloadRequest.Result.SUCCEEDED);
				CacheMigrationManager.getInstance().notifyFinish(((CacheMigrationRequest) request).getCallback(), true) ;
				ret = false;
			} else {
				ret = true;
			}
		} finally {
			mLock.unlock();
		}
		if (ret) {
			Timber.d("[%s] onDownloadStarted(%s) -> %s", mName, request, ret);
		}
		return ret;
	}
	@Override
	protected DownloadRequest.Result doDownload(DownloadRequest request) throws IOException, InterruptedException {
		Timber.d("[%s] doDownload(%s)", mName, request);
		CacheMigrationRequest insReq = (CacheMigrationRequest) request;
		// ダウンロード
        DownloadRequest.Result ret;
		try {
			// SUCCEEDED maps to true for the callback, while CANCELED and FAILED map to false. An
			// IOException is logged and becomes FAILED instead of propagating;
			// InterruptedException is not caught.
			ret = CacheMigrationManager.getInstance().migrationCache(insReq);
			CacheMigrationManager.getInstance().notifyFinish(insReq.getCallback(), ret == DownloadRequest.Result.SUCCEEDED) ;
		} catch (IOException e) {
			Timber.e(e, "request=" + insReq);
			//失敗
			ret = DownloadRequest.Result.FAILED;
			CacheMigrationManager.getInstance().notifyFinish(insReq.getCallback(), false) ;
		}
        return ret;
	}
	@Override
	protected void updateCacheTable(DownloadRequest request) {
		// Splits into at most three parts. "item/pdf/x.ckey.enc" gives ["item", "pdf",
		// "x.ckey.enc"] and updates the table. "item/simage/x" or a path with a leading slash
		// ("/item/pdf/x" gives ["", "item", "pdf/x"]) returns with no update, and so does a path
		// with fewer than two slashes.
		String[] divideStrings = request.getPath().split("/",3);
		if((divideStrings.length != 3)) {
			//エラー
			return;
		}
		//キャッシュDB更新は本と雑誌のpdfのみ行うため対応ファイル以外を除く
		if( !(divideStrings[0].equals("item") && divideStrings[1].equals("pdf")) ) {
			return;
		}
		Timber.d("[%s] updateCacheTable(%s)", mName, request);
		ContentUtility.updateCacheSizeAndNum(request.getContentId(), false);
	}
}
