/*
 * FIFO priority queue of type MWP_FIFO: same-priority requests leave in push order, and a put-back
 * request gets a negated sequence number so it leaves first.
 */
package jp.ixrivo.app.core.content.download.queue;

import jp.ixrivo.app.core.content.download.DownloadRequest;

/**
 * 優先度管理されるFIFO順ダウンロードキュー
 */
public class MwpDownloadQueue extends PriorityDownloadQueue {

    public void unpopRequestImpl(DownloadRequest request) {
        mDownloadQueue.add(new PriorityRequestHolder(request, isFifo(), true));
    }

    public QueueType getQueueType() {
        return QueueType.MWP_FIFO;
    }

    @Override
    protected boolean isFifo() {
        return true;
    }
}
