/*
 * Deque queue of type OD_FIFO: pushes go to the tail and pops take the head, so requests leave in
 * push order.
 */
package jp.ixrivo.app.core.content.download.queue;

import jp.ixrivo.app.core.content.download.DownloadRequest;

/**
 * 優先度管理なしのFIFO順ダウンロードキュー。
 */
public class OdFifoDownloadQueue extends SimpleDownloadQueue {


    public void pushRequestImpl(DownloadRequest request) {
        mDownloadQueue.offerLast(new DownloadRequestHolder(request));
    }

    @Override
    public QueueType getQueueType() {
        return QueueType.OD_FIFO;
    }
}
