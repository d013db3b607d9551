package jp.ixrivo.app.core.content.download.queue;

import jp.ixrivo.app.core.content.download.DownloadRequest;

/**
 * 優先度管理されるLIFO順のバックグラウンドダウンロードキュー。
 */
public class BackgroundDownloadQueue extends PriorityDownloadQueue {

    /**
     * No compensation: the fresh, larger sequence number sorts first in LIFO order, so the
     * put-back request heads its priority.
     */
    public void unpopRequestImpl(DownloadRequest request) {
        mDownloadQueue.add(new PriorityRequestHolder(request, isFifo(), false));
    }

    public QueueType getQueueType() {
        return QueueType.BG_LIFO;
    }

    @Override
    protected boolean isFifo() {
        return false;
    }
}
