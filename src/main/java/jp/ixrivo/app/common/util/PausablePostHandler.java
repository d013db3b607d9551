/*
 * Applies the pause rules to posted Runnables by overriding dispatchMessage. Each callback is run
 * directly when resumed and queued when paused, and resume posts the queued ones again.
 */
package jp.ixrivo.app.common.util;

import android.os.Message;

import timber.log.Timber;

public class PausablePostHandler extends PausableHandler<Runnable> {

    @Override
    protected final void postImpl(Runnable runnable) {
        post(runnable);
    }

    @Override
    public void dispatchMessage(Message message) {
        Timber.v("dispatchMessage(%s) mPaused=%s, mDestroyed=%s", message, mPaused, mDestroyed);
        if (mDestroyed) {
            // destroyed状態なら何もしない
            return;
        }

        Runnable runnable = message.getCallback();
        // Plain messages that carry no Runnable do nothing when resumed, because dispatchMessage
        // never passes them to handleMessage.
        if (mPaused) {
            // pause状態なら処理を保留してキューに退避
            mPendingQueue.offer(runnable);
        } else if (runnable != null) {
            // resume状態なら各処理へ
            runnable.run();
        }
    }
}
