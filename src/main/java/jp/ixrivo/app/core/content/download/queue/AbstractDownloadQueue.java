/*
 * Base for the download queues. It wraps a BlockingQueue of holder objects and implements push,
 * filtered pop, put-back, and removal by session id, product id, filter or all, doing each change
 * inside synchronized(this). Subclasses choose the queue, either a priority queue or a deque,
 * decide where pushRequestImpl and unpopRequestImpl place a request, and supply getQueueType.
 * Holders are equal when their requests are, so remove(holder) takes out a holder wrapping an
 * equal request.
 */
package jp.ixrivo.app.core.content.download.queue;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;

import jp.ixrivo.app.core.content.download.DownloadQueue;
import jp.ixrivo.app.core.content.download.DownloadRequest;
import jp.ixrivo.app.core.content.download.DownloadingManager;
import jp.ixrivo.app.core.content.download.QueueInspector;

import timber.log.Timber;

/**
 * ダウンロードリクエストのキューをラップするクラスの抽象基底クラス。
 */
abstract class AbstractDownloadQueue<Q extends BlockingQueue<Holder>, Holder extends DownloadRequestHolder> implements DownloadQueue {

    /**
     * Stores holders rather than bare requests, so priority subclasses can attach a sequence
     * number; compound operations on it lock this instance.
     */
    protected final Q mDownloadQueue;

    protected AbstractDownloadQueue(Q downloadQueue) {
        mDownloadQueue = downloadQueue;
    }

    @Override
    public void pushRequest(DownloadRequest request) {
        // The lock makes the subclass's placement and the size log one step relative to the other
        // locked operations.
        synchronized (this) {
            pushRequestImpl(request);
            Timber.d("pushRequest(%s) : size=%s", request, mDownloadQueue.size());
        }
    }

    /**
     * Removes and returns the first request the filter accepts, in priority order for priority
     * queues and head first for deques. Returns null when none matches.
     */
    @Override
    public DownloadRequest popRequest(Filter filter) {
        synchronized (this) {
            // The loop runs over a copy, so removing inside it is allowed. A priority queue's
            // iterator order is arbitrary, so the copy is sorted by the queue's ordering.
            List<Holder> ordered = new ArrayList<>(mDownloadQueue);
            if (mDownloadQueue instanceof PriorityBlockingQueue) {
                Collections.sort(ordered, ((PriorityBlockingQueue<Holder>) mDownloadQueue).comparator());
            }
            for (DownloadRequestHolder holder : ordered) {
                DownloadRequest request = holder.getRequest();
                if (filter.filter(request)) {
                    mDownloadQueue.remove(holder);
                    Timber.d("popRequest() -> %s, size=%s", request, mDownloadQueue.size());
                    return request;
                }
            }
            return null;
        }
    }

    abstract protected void pushRequestImpl(DownloadRequest request);
    abstract protected void unpopRequestImpl(DownloadRequest request);

    /**
     * Puts a popped request back where the subclass decides, ahead of its peers for deques and
     * compensated FIFO queues, so it is taken again soon.
     */
    public void unpopRequest(DownloadRequest request) {
        Timber.d("%s#unpopRequest(%s)", getClass().getSimpleName(), request);
        synchronized (this) {
            unpopRequestImpl(request);
            Timber.d("  queue after : %s", mDownloadQueue);
        }
    }

    /**
     * Removes every request with this session id; sessionId must not be null, since equals is
     * called on it. These concurrent queues' iterators do not throw
     * ConcurrentModificationException, so removing inside the loop works. For a priority queue,
     * results come in iteration order, not priority order.
     */
    public List<DownloadRequest> removeRequest(String sessionId) {
        List<DownloadRequest> removed = new ArrayList<>();
        synchronized (this) {
            for (DownloadRequestHolder holder : mDownloadQueue) {
                DownloadRequest request = holder.getRequest();
                if (sessionId.equals(request.getSessionId())) {
                    mDownloadQueue.remove(holder);
                    removed.add(request);
                }
            }
        }

        return removed;
    }

    @Override
    public List<DownloadRequest> removeRequestWithProductId(String productId) {
        List<DownloadRequest> removed = new ArrayList<>();
        synchronized (this) {
            for (DownloadRequestHolder holder : mDownloadQueue) {
                DownloadRequest request = holder.getRequest();
                if (TextUtils.equals(productId, request.getProduct().getProductId())) {
                    mDownloadQueue.remove(holder);
                    removed.add(request);
                }
            }
        }

        return removed;
    }

    /**
     * Same loop as the session-id removal, with the test delegated to a non-null filter.
     */
    public List<DownloadRequest> removeRequests(Filter filter) {
        List<DownloadRequest> removed = new ArrayList<>();
        synchronized (this) {
            for (DownloadRequestHolder holder : mDownloadQueue) {
                DownloadRequest request = holder.getRequest();
                if (filter.filter(request)) {
                    mDownloadQueue.remove(holder);
                    removed.add(request);
                }
            }
        }

        return removed;
    }

    @Override
    public List<DownloadRequest> removeAllRequests() {
        List<DownloadRequest> removed = new ArrayList<>();
        List<Holder> holders = new ArrayList<>();
        synchronized (this) {
            mDownloadQueue.drainTo(holders);
        }

        for (DownloadRequestHolder holder : holders) {
            removed.add(holder.getRequest());
        }

        return removed;
    }

    @Override
    public String getQueueTypeName() {
        // The name comes from the subclass's getQueueType.
        return getQueueType().toString();
    }

    @Override
    public QueueInspector createQueueInspector(DownloadingManager downloadingManager, String queueName, boolean removeRequest) {
        // The inspector receives this queue, and the removeRequest flag is passed through
        // unchanged.
        return new QueueInspector(downloadingManager, this, queueName, removeRequest);
    }

}
