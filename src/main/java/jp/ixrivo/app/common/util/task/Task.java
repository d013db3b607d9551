/*
 * Runs one FutureTask for a task id and passes its outcome to every request merged into it. A
 * request added later can raise the priority to the highest seen, and each rise is reported to the
 * manager; an immediate request clears the start delay. A worker calls notifyStarted, which
 * records its thread and blocks until the start time, then notifyFinished hands the result to each
 * request. The mutable state is guarded by the manager's lock.
 */
package jp.ixrivo.app.common.util.task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.FutureTask;

import timber.log.Timber;

class Task<V> extends FutureTask<V> implements Comparable<Task> {
    private final TaskManager<V> mTaskManager;
    /**
     * Shared with the manager, so waits and notifications here use the same monitor as the
     * manager.
     */
    private final Object mLock;

    final String mId;
    final List<TaskRequest<V>> mRequestList = new ArrayList<>();
    private boolean mStarted;
    /**
     * Earliest start time in ms; zero or less means no waiting.
     */
    private long mStartTime;
    private long mExecutingTid = 0;
    private int mPriority;

    /**
     * The first request becomes the FutureTask's callable; requests added later only receive the
     * shared result.
     */
    public Task(TaskManager<V> aTaskManager, TaskRequest<V> aRequest, long aStartTime) {
        super(aRequest);

        mTaskManager = aTaskManager;
        mLock = mTaskManager.mLock;

        mId = aRequest.mTaskId;
        mStartTime = aStartTime;
        mPriority = aRequest.mPriority;

        addRequest(aRequest);
    }

    public Task(TaskManager<V> aTaskManager, TaskRequest<V> aRequest) {
        this(aTaskManager, aRequest, 0);
    }

    /**
     * このインスタンスへのリクエストの追加
     */
    public void addRequest(TaskRequest<V> aRequest) {
        synchronized (mLock) {
            mRequestList.add(aRequest);

            aRequest.setParentTask(this);

            // An immediate request removes any delay and wakes a thread blocked in awaitStartTime.
            if (aRequest.isImmediate()) {
                setStartTime(0);
            }

            // Priority only rises: 3 followed by a request with 5 gives 5, and a later 1 leaves it
            // at 5.
            if (mPriority < aRequest.mPriority) {
                mPriority = aRequest.mPriority;
                mTaskManager.onPriorityChanged(this);
            }
        }
    }

    /** 開始できるようになる時間 */
    private void setStartTime(long aStartTime) {
        synchronized (mLock) {
            mStartTime = aStartTime;
            // Waiters wake and recompute their delay against the new time.
            mLock.notifyAll();
        }
    }

    /** 開始できるようになるまで待つ */
    public void awaitStartTime() {
        synchronized (mLock) {
            if (mStartTime <= 0) {
                return;
            }
            // Loops because wait can return early on notify, a spurious wake-up or an interrupt;
            // an interrupt is logged and the wait resumes. If mStartTime is now+500 and
            // setStartTime(0) arrives after 100 ms, the new delay is negative and the loop exits.
            while (true) {
                long delay = mStartTime - System.currentTimeMillis();
                if (delay <= 0) {
                    break;
                }
                try {
                    Timber.v("[%s:%s] Wait for %d ms. (mStartTime=%4$tT.%4$tL)", mTaskManager, mId, delay, new Date(mStartTime));
                    mLock.wait(delay);
                } catch (InterruptedException e) {
                    Timber.d(e, "Interrupted.");
                }
            }
        }
        Timber.v("[%s:%s] Wait done.", mTaskManager, mId);
    }

    public boolean isStarted() {
        synchronized (mLock) {
            return mStarted;
        }
    }

    /** 実行スレッドを記録し、開始できるようになるまで待ってから開始済みにする */
    public void notifyStarted() {
        synchronized (mLock) {
            mExecutingTid = android.os.Process.myTid();
            // Waiting while holding mLock works because wait releases the monitor, so addRequest
            // can still run and shorten the delay.
            awaitStartTime();
            mStarted = true;
        }
    }

    public void notifyFinished(V aResult, Exception aException) {
        List<TaskRequest<V>> requestList;
        synchronized (mLock) {
            requestList = mRequestList;
        }
        // Each request receives the same result or exception, in the order the requests were
        // added.
        for (TaskRequest<V> request : requestList) {
            request.onFinished(aResult, aException);
        }
    }

    @Override
    protected void set(V aResult) {
        super.set(aResult);
    }

    @Override
    protected void setException(Throwable aThrowable) {
        super.setException(aThrowable);
    }

    // 優先順位の降順に並べる
    @Override
    public int compareTo(Task another) {
        // Higher priority sorts first: this at 5 against another at 2 gives -3.
        return another.mPriority - mPriority;
    }

    @Override
    public String toString() {
        return "Task{" +
                "'" + mId + "'" +
                ": mStarted=" + mStarted +
                ((mStartTime > 0) ? ", mStartTime=" + mStartTime : "") +
                ((mExecutingTid > 0) ? ", mExecutingTid=" + mExecutingTid : "") +
                ", mRequestList.size=" + mRequestList.size() +
                ", mPriority=" + mPriority +
                '}';
    }
}
