package jp.ixrivo.app.core.content.download;

import java.util.List;

/**
 * A Queue manages DownloadRequest.
 */
public interface DownloadQueue {
    /**
     * Add a <code>DownloadRequest</code> to this queue.
     */
    public void pushRequest(final DownloadRequest request);

    /**
     * Returns and removes the <code>DownloadRequest</code> whose priority is highest at present.
     * If few request can be returned, select on any determined way.
     * For example, when this class stores the requests via LIFO way, newest one would be selected.
     *
     * @return the <code>DownloadRequest</code> at head of the queue.
     * If no request remained, null.
     */
    public DownloadRequest popRequest();

    /**
     * Returns and removes the <code>DownloadRequest</code> at production-candidate
     * which satisfy a condition.
     * <code>filter</code> will check DownloadRequest and tell
     * if it's fit the condition or not.
     * When plural DownloadReques match condition,
     * select on any determined way.
     * For example, when this class stores the requests via LIFO way,
     * newest one would be selected.
     *
     * @return the <code>DownloadRequest</code> at head of the queue which satisfied a condition.
     * If no request remained, null.
     */
    public DownloadRequest popRequest(Filter filter);

    /**
     * Add a <code>DownloadRequest</code> to this queue,
     * when the target popped by <code>popRequest</code> cannot be processed
     * for some reason.
     *
     * @param request pop処理で取り出したが保留になっているリクエスト
     */
    public void unpopRequest(DownloadRequest request);

    /**
     * Returns the <code>DownloadRequest</code> at head of the queue.
     * If no request remained, null.
     *
     * @return head of the queue
     */
    public DownloadRequest peekRequest();

    /**
     * Return list of requests whose session ID is <code>sessionId</code>.
     * If there's no match request, return empty list.
     *
     * @param sessionId session ID which is belong to DownloadRequest.
     * @return list of requests whose session ID is <code>sessionId</code>
     */
    public List<DownloadRequest> removeRequest(final String sessionId);

    /**
     * Return list of requests whose product ID is <code>productId</code>.
     * If there's no match request, return empty list.
     *
     * @param productId product ID which is belong to DownloadRequest.
     * @return list of requests whose product ID is <code>productId</code>
     */
    public List<DownloadRequest> removeRequestWithProductId(final String productId);

    /**
     * Return list of requests which satisfy the condition of filter.
     * If there's no match request, return empty list.
     *
     * @param filter DownloadRequest の検査クラス
     * @return list of requests which satisfy the condition of filter.
     */
    public List<DownloadRequest> removeRequests(final Filter filter);

    /**
     * Return list of removed requests to make this queue empty.
     * Note that the order of the list will be determined
     * by how implement DownloadQueue.
     *
     * @return list of removed requests
     */
    public List<DownloadRequest> removeAllRequests();

    /**
     * Return the type of the queue.
     *
     * @return the type, as {@code DownloadQueue.QueueType}
     */
    public QueueType getQueueType();

    /**
     * Return the name of the type of the queue.
     *
     * @return the type of the queue as string
     */
    public String getQueueTypeName();

    /**
     * Create a <code>QueueInspector</code> which handle entities of this queue,
     * to manages the queue via the object.
     *
     * @param queue         A queue which this <code>QueueInspector</code> manage
     * @param queueTypeName To distinguish the inspector,
     *                      specify the <code>String</code> to mature in the log.
     * @return QueueInspector which manages the queue
     */
    public QueueInspector createQueueInspector(final DownloadingManager queue,
                                               final String queueTypeName,
                                               boolean isResumable);

    /**
     * DownloadQueue で実装されたキューの種別を定義する.
     */
    public enum QueueType {
        /** FIFOキュー */
        OD_FIFO,
        /** LIFOキュー */
        OD_LIFO,
        /** LIFOキュー */
        BG_LIFO,
        /** FIFOキュー */
        US_FIFO,
        /** FIFOキュー */
        MWP_FIFO;
    }

    /**
     * 指定した条件にあうダウンロードリクエストを指定するためのインターフェース
     */
    public interface Filter {

        /**
         * 条件が一致するか否か検査する.
         *
         * @param request DownloadQueue に入っているリクエスト
         * @return もし request が条件にあうならtrue
         */
        public boolean filter(final DownloadRequest request);
    }
}
