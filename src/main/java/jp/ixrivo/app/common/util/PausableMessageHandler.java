/*
 * Applies the pause rules to Message dispatch. While paused, handleMessage queues a copy of each
 * message; once resumed, it hands messages to processMessage, and resume re-sends the queued
 * copies through sendMessage.
 */
package jp.ixrivo.app.common.util;

import android.os.Message;

import timber.log.Timber;

public abstract class PausableMessageHandler extends PausableHandler<Message> {

    @Override
    protected final void postImpl(Message message) {
        sendMessage(message);
    }

    @Override
    public final void handleMessage(Message message) {
        Timber.v("handleMessage(%s) mPaused=%s, mDestroyed=%s", message, mPaused, mDestroyed);
        if (mDestroyed) {
            // destroyed状態なら何もしない
            return;
        }

        if (mPaused) {
            // pause状態なら処理を保留してキューに退避
            Message pendingMessage = obtainMessage();
            pendingMessage.copyFrom(message);
            mPendingQueue.offer(pendingMessage);
        } else {
            // resume状態なら各処理へ
            processMessage(message);
        }
    }

    protected abstract void processMessage(Message message);
}
