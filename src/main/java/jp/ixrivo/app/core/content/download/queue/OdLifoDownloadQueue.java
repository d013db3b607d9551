/*
 * Deque queue of type OD_LIFO: pushes and pops both use the head, so the newest request leaves
 * first.
 */
package jp.ixrivo.app.core.content.download.queue;

import jp.ixrivo.app.core.content.download.DownloadRequest;

/**
 * 優先度管理なしのLIFO順ダウンロードキュー。
 */
public class OdLifoDownloadQueue extends SimpleDownloadQueue {


    public void pushRequestImpl(DownloadRequest request) {
        mDownloadQueue.offerFirst(new DownloadRequestHolder(request));
    }

    @Override
    public QueueType getQueueType() {
        return QueueType.OD_LIFO;
    }
}
