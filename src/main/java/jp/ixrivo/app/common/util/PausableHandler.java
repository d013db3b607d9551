/*
 * Base for an Android Handler that holds back work while paused and replays it on resume. The
 * subclasses here add items to mPendingQueue when mPaused is set. resume drains that queue in
 * arrival order through postImpl. destroy clears the queue, and the subclasses then drop anything
 * that arrives later.
 */
package jp.ixrivo.app.common.util;

import android.os.Handler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import timber.log.Timber;

public abstract class PausableHandler<T> extends Handler {
    protected final BlockingQueue<T> mPendingQueue = new LinkedBlockingQueue<>();

    /**
     * The handler starts paused, so anything that arrives before the first resume is queued.
     */
    protected boolean mPaused = true;
    protected boolean mDestroyed = false;

    protected PausableHandler() {
        super();
        Timber.d("%s#<init>()", this);
    }

    public final void resume() {
        Timber.d("%s#resume() mPendingQueue.size=%d", this, mPendingQueue.size());
        mPaused = false;

        T message;
        // mPaused is cleared before draining, so items re-posted here are processed when they come
        // back instead of being queued again.
        while ((message = mPendingQueue.poll()) != null) {
            postImpl(message);
        }
    }

    public final void pause() {
        Timber.d("%s#pause()", this);
        mPaused = true;
    }

    public final void destroy() {
        Timber.d("%s#destroy()", this);
        mDestroyed = true;
        mPendingQueue.clear();
    }

    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    /**
     * 保留していた要素を resume 時に改めてハンドラへ投入する。
     * @param t 保留していた要素
     */
    protected abstract void postImpl(T t);
}
