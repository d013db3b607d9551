/*
 * Base for the plain queues. It keeps holders in an unbounded LinkedBlockingDeque; pops and peeks
 * use the head, and subclasses choose which end pushes use.
 */
package jp.ixrivo.app.core.content.download.queue;

import java.util.concurrent.LinkedBlockingDeque;

import jp.ixrivo.app.core.content.download.DownloadRequest;

/**
 * 優先度管理されないダウンロードキューの抽象基底クラス。
 */
public abstract class SimpleDownloadQueue extends AbstractDownloadQueue<LinkedBlockingDeque<DownloadRequestHolder>, DownloadRequestHolder> {

    protected SimpleDownloadQueue() {
        super(new LinkedBlockingDeque<DownloadRequestHolder>());
    }

    @Override
    public DownloadRequest popRequest() {
        DownloadRequestHolder holder = mDownloadQueue.pollFirst();
        return holder != null ? holder.getRequest() : null;
    }

    @Override
    public void unpopRequestImpl(DownloadRequest request) {
        // Returns the request to the head, so the next pop yields it again in both the FIFO and
        // LIFO subclasses.
        mDownloadQueue.offerFirst(new DownloadRequestHolder(request));
    }

    @Override
    public DownloadRequest peekRequest() {
        DownloadRequestHolder holder = mDownloadQueue.peekFirst();
        return holder != null ? holder.getRequest() : null;
    }
}
