/*
 * FIFO priority queue of type US_FIFO: pushes keep arrival order within a priority, and a
 * compensated put-back leaves before its peers.
 */
package jp.ixrivo.app.core.content.download.queue;

import jp.ixrivo.app.core.content.download.DownloadRequest;

public class UserSetDownloadQueue extends PriorityDownloadQueue {

    public void unpopRequestImpl(DownloadRequest request) {
        mDownloadQueue.add(new PriorityRequestHolder(request, isFifo(), true));
    }

    @Override
    public QueueType getQueueType() {
        return QueueType.US_FIFO;
    }

    @Override
    protected boolean isFifo() {
        return true;
    }
}
