/*
 * Holds cache migration requests in a FIFO deque registered under the name MG_FIFO, and hands them
 * to CacheMigrationQueueInspector for processing. Pushes append straight to the deque.
 * makePriorityHigh moves every queued request for one content ID to the head while keeping their
 * relative order.
 */
package com.ixvano.dmagazine.migration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadingManager;
import jp.ixrivo.app.core.content.download.QueueInspector;
import jp.ixrivo.app.core.content.download.queue.DownloadRequestHolder;
import jp.ixrivo.app.core.content.download.queue.SimpleDownloadQueue;

import timber.log.Timber;

/** キャッシュマイグレーション用リクエストキュー。 */
public class CacheMigrationQueue extends SimpleDownloadQueue {
	/** キュー名。 */
	static final String NAME = "MG_FIFO";

    /**
     * DOWNLOADING_LISTへ登録する動作を上書きする。
     * <p>DOWNLOADING_LISTへ登録しない。
     */
    @Override
	public void pushRequestImpl(DownloadRequest request) {
		// Appends only; requestCache adds each request to the downloading list itself before
		// pushing. The cast requires mDownloadQueue to be a LinkedBlockingDeque.
		LinkedBlockingDeque<DownloadRequestHolder> deque;
		deque = (LinkedBlockingDeque<DownloadRequestHolder>) mDownloadQueue;
		deque.offerLast(new DownloadRequestHolder(request));
	}
	@Override
	public QueueInspector createQueueInspector(
			DownloadingManager downloadingManager,
			String queueTypeName, boolean showNotification) {
		return new CacheMigrationQueueInspector(downloadingManager, this, queueTypeName);
	}

	/**
	 * 指定コンテントの優先度をあげる。
	 *
	 * @param contentId コンテントID
	 */
	public void makePriorityHigh(String contentId) {
		Timber.d("makePriorityHigh(%s)", contentId);
		//あらかじめ作っておく
		List<DownloadRequestHolder> holderList = new ArrayList<>();

    	//この部分を単一アクセスにする
    	synchronized (CacheMigrationQueue.this) {
    		//優先したいキューを入れ替える
    		LinkedBlockingDeque<DownloadRequestHolder> deque;
    		// Synchronized on the queue instance, so two reorderings cannot interleave.
    		deque = (LinkedBlockingDeque<DownloadRequestHolder>) mDownloadQueue;
    		Iterator<DownloadRequestHolder> iterator = deque.iterator();
    		while (iterator.hasNext()) {
    			DownloadRequestHolder requestHolder = iterator.next();
    			//コンテントIDが一致するdequeueを操作する
				if (requestHolder.getRequest().getContentId().equals(contentId)) {
					holderList.add(requestHolder);
					iterator.remove();
				}
			}

    		//取り出した順序を保ったまま先頭に戻す
			for (int i = holderList.size() - 1; i >= 0; --i) {
				// Offering from last to first keeps the original order. For example, [A1, B1, A2,
				// B2] reordered for A becomes [A1, A2, B1, B2].
				deque.offerFirst(holderList.get(i));
			}
		}
    	Timber.d("makePriorityHigh() done.");
    }
	@Override
	public DownloadQueue.QueueType getQueueType() {
		return null;
	}
	@Override
	public String getQueueTypeName() {
		return NAME;
	}

}
