/*
 * Orders requests first by DownloadRequest's own compareTo. Ties between different requests are
 * broken by a sequence number drawn from one counter shared by every holder in every queue.
 */
package jp.ixrivo.app.core.content.download.queue;

import java.util.concurrent.atomic.AtomicLong;

import jp.ixrivo.app.core.content.download.DownloadRequest;

class PriorityRequestHolder extends DownloadRequestHolder implements Comparable<PriorityRequestHolder> {

    private final static AtomicLong SEQ = new AtomicLong();

    private final long mSeqNum;
    private final boolean mIsFifo;

    PriorityRequestHolder(DownloadRequest request, boolean isFifo) {
        this(request, isFifo, false);
    }

    PriorityRequestHolder(DownloadRequest request, boolean isFifo, boolean addCompensation) {
        super(request);
        // 補正ありの場合は連番を負にして、FIFOでは同一優先度の先頭側に並ぶようにする
        if (!addCompensation) {
            mSeqNum = SEQ.getAndIncrement();
        } else {
            // Negated: counter value 9 becomes -9, which sorts before an uncompensated 5 in FIFO
            // order.
            mSeqNum = SEQ.getAndIncrement() * -1;
        }
        mIsFifo = isFifo;
    }

    public int compareTo(PriorityRequestHolder another) {
        int result = mRequest.compareTo(another.mRequest);
        if (result == 0 && another.mRequest != mRequest) {
            // In FIFO, the smaller number goes first, so 5 comes before 7; LIFO reverses this, so
            // 7 goes first. Different requests never compare as 0, and the receiving holder's flag
            // decides the direction.
            return (mIsFifo ? mSeqNum >= another.mSeqNum : mSeqNum < another.mSeqNum) ? 1 : -1;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(mSeqNum);
        builder.append(',');
        builder.append(mRequest == null ? "null" : (mRequest.getPriority() + "," + mRequest.getSessionId()));
        builder.append("]");
        return builder.toString();
    }
}
