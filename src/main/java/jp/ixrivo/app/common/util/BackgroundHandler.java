/*
 * Handler that runs its messages on a dedicated HandlerThread started during construction, with
 * optional verbose logging of dispatched messages through Timber and a quit() that stops the
 * thread's looper.
 */
package jp.ixrivo.app.common.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Printer;

import timber.log.Timber;

public class BackgroundHandler extends Handler {

    protected final HandlerThread mHandlerThread;

    public BackgroundHandler() {
        this("BackgroundHandler");
    }

    public BackgroundHandler(String name) {
        this(new HandlerThread(name + "-HandlerThread"));
    }

    private BackgroundHandler(HandlerThread handlerThread) {
        // The thread has to be running before super() receives its Looper, so it is started in a
        // static helper evaluated as the super() argument, because no instance code can run before
        // super().
        super(initHandlerThread(handlerThread));
        mHandlerThread = handlerThread;
    }

    public void setMessageLogging(boolean isLoggingEnable) {
        Printer printer;
        if (isLoggingEnable) {
            printer = new Printer() {
                public void println(String logInfo) {
                    Timber.v(logInfo);
                }
            };
        } else {
            // A null Printer turns message logging off.
            printer = null;
        }

        Looper looper = getLooper();
        looper.setMessageLogging(printer);
    }

    private static Looper initHandlerThread(HandlerThread handlerThread) {
        handlerThread.start();
        // HandlerThread.getLooper() waits until the just-started thread has prepared its looper,
        // so the returned Looper is usable.
        Looper looper = handlerThread.getLooper();
        Timber.d("initHandlerThread(%s): Thread started. (tid=%d)",
                handlerThread, handlerThread.getThreadId());
        return looper;
    }

    public void quit() {
        Timber.d("quit()");
        mHandlerThread.quit();
    }
}
