package jp.ixrivo.app.core.content.download.queue;

import jp.ixrivo.app.core.content.download.DownloadRequest;

/**
 * 優先度管理されるLIFO順のバックグラウンドダウンロードキュー。
 */
public class BackgroundDownloadQueue extends PriorityDownloadQueue {

    /**
     * Compensated only in FIFO order; in LIFO the fresh, larger sequence number already sorts
     * first. Either way the put-back request heads its priority.
     */
    public void unpopRequestImpl(DownloadRequest request) {
        mDownloadQueue.add(new PriorityRequestHolder(request, isFifo(), isFifo()));
    }

    public QueueType getQueueType() {
        return QueueType.BG_LIFO;
    }

    @Override
    protected boolean isFifo() {
        return false;
    }
}
