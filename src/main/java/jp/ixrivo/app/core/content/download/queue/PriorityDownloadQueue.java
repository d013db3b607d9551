/*
 * Base for the priority queues. It keeps PriorityRequestHolders in an unbounded
 * PriorityBlockingQueue, whose head is the holder that compareTo ranks first. Subclasses choose
 * the tie order through isFifo.
 */
package jp.ixrivo.app.core.content.download.queue;

import java.util.concurrent.PriorityBlockingQueue;

import jp.ixrivo.app.core.content.download.DownloadRequest;

/**
 * 優先度管理されるダウンロードキューの抽象基底クラス。
 * <p/>
 * 実装は、DownloadRequestの Priority によるソートができ、
 * 同一Priorityのリクエストは入れた順でソートできるものとする。
 */
abstract class PriorityDownloadQueue extends AbstractDownloadQueue<PriorityBlockingQueue<PriorityRequestHolder>, PriorityRequestHolder> {

    protected PriorityDownloadQueue() {
        super(new PriorityBlockingQueue<PriorityRequestHolder>());
    }

    public void pushRequestImpl(DownloadRequest request) {
        // Pushes are never compensated, so a pushed request joins the end of its priority in FIFO
        // order, or the front in LIFO order.
        mDownloadQueue.add(new PriorityRequestHolder(request, isFifo()));
    }

    public DownloadRequest popRequest() {
        // Uses the queue's own poll, without the instance lock; returns null when the queue is
        // empty.
        PriorityRequestHolder holder = mDownloadQueue.poll();
        return holder != null ? holder.getRequest() : null;
    }

    @Override
    public DownloadRequest peekRequest() {
        PriorityRequestHolder holder = mDownloadQueue.peek();
        return holder != null ? holder.getRequest() : null;
    }

    protected abstract boolean isFifo();
}
