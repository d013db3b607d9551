/*
 * Background download queue for MW-Insert content that reports the MWI_FIFO type, answers true to
 * isFifo, and builds a plain QueueInspector over itself with the caller's manager, group name and
 * cache flag.
 */
package jp.ixrivo.app.core.content.download.queue;

import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadingManager;
import jp.ixrivo.app.core.content.download.QueueInspector;

/**
 * MW-Insert用(FIFO)バックグランドキュー
 *
 */
public class MwiBackGroundQueue extends BackgroundDownloadQueue {
    @Override
    public DownloadQueue.QueueType getQueueType() {
        return DownloadQueue.QueueType.MWI_FIFO;
    }

    @Override
    public QueueInspector createQueueInspector(DownloadingManager downloadingManager, String groupName, boolean isCachedQueue) {
        return new QueueInspector(downloadingManager, this, groupName, isCachedQueue);
    }

    @Override
    protected boolean isFifo() {
        return true;
    }
}
