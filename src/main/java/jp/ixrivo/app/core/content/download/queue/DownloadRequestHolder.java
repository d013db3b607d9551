/*
 * Wraps one DownloadRequest for the download queues. Equality and hash code are delegated to the
 * request, so a queue's remove finds holders by request, and a priority holder equals a plain
 * holder of the same request.
 */
package jp.ixrivo.app.core.content.download.queue;

import jp.ixrivo.app.core.content.download.DownloadRequest;

public class DownloadRequestHolder {

    protected final DownloadRequest mRequest;

    public DownloadRequestHolder(DownloadRequest request) {
        mRequest = request;
    }

    public DownloadRequest getRequest() {
        return mRequest;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DownloadRequestHolder)) return false;

        DownloadRequestHolder that = (DownloadRequestHolder) o;
        return this.mRequest.equals(that.mRequest);
    }

    @Override
    public int hashCode() {
        return mRequest.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // Prints "[priority,sessionId]", or "[null]" when no request is held.
        builder.append(mRequest == null ? "null" : (mRequest.getPriority() + "," + mRequest.getSessionId()));
        builder.append("]");
        return builder.toString();
    }
}
