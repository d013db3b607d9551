/*
 * Wraps a Handler whose background looper thread can be started and stopped, with all state
 * guarded by the instance lock. A non-null mHandler means active. While it is null, messages and
 * runnables wait in mPendingMessages, and removeMessages and hasMessages look there instead. start
 * builds a new HandlerThread each time and replays the waiting items in arrival order. stop posts
 * a task that quits that thread's looper, so work queued before stop still runs, while later calls
 * wait for the next start.
 */
package com.talbeza.android.nfbookreader;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SuspendableHandler {

    private final Handler.Callback mCallback;
    private final String mThreadName;
    /**
     * Runs on the handler's own thread, so myLooper is that thread's looper, and quitting it ends
     * the thread's loop.
     */
    private final Runnable mStopperTask = new Runnable() {
        public void run() {
            Looper looper = Looper.myLooper();
            looper.quit();
        }
    };

    private Handler mHandler = null;
    private final List<Object> mPendingMessages = new ArrayList<Object>();

    public SuspendableHandler(Handler.Callback callback, String threadName) {
        if (callback == null) {
            throw new NullPointerException();
        }

        if (threadName == null) {
            // Without a name, the thread is named after the callback's toString.
            threadName = "SuspendableHandler: " + callback;
        }

        mCallback = callback;
        mThreadName = threadName;
    }

    public synchronized boolean isActive() {
        return mHandler != null;
    }

    public synchronized void start() {
        if (mHandler != null) {
            return;
        }

        HandlerThread thread = new HandlerThread(mThreadName);
        thread.start();
        mHandler = new Handler(thread.getLooper(), mCallback);

        // Messages and runnables share one list, so they are replayed in the exact order they
        // arrived, interleaved.
        for (Object obj : mPendingMessages) {
            if (obj instanceof Message) {
                mHandler.sendMessage((Message)obj);
            } else {
                mHandler.post((Runnable)obj);
            }
        }
        mPendingMessages.clear();
    }


    public synchronized void stop() {
        if (mHandler == null) {
            return;
        }

        // The handler is dropped at once, so calls made after stop go to the pending list even
        // while the old thread drains what it already has.
        mHandler.post(mStopperTask);
        mHandler = null;
    }


    public synchronized void sendMessage(Message message) {
        if (mHandler != null) {
            mHandler.sendMessage(message);
        } else {
            mPendingMessages.add(message);
        }
    }

    /**
     * Not synchronized itself; it takes a pooled Message and relies on the synchronized
     * sendMessage(Message) for the state check.
     */
    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        sendMessage(message);
    }

    public void sendMessage(int what, int arg1, int arg2) {
        sendMessage(what, arg1, arg2, null);
    }

    public void sendMessage(int what, Object obj) {
        sendMessage(what, 0, 0, obj);
    }

    public void sendEmptyMessage(int what) {
        sendMessage(what, 0, 0, null);
    }

    public synchronized void post(Runnable task) {
        if (mHandler != null) {
            mHandler.post(task);
        } else {
            mPendingMessages.add(task);
        }
    }

    /**
     * While active, this clears matching messages from the live queue. While stopped, it drops
     * only pending Message entries with this what and recycles them into the pool, leaving
     * Runnables in place.
     */
    public synchronized void removeMessages(int what) {
        if (mHandler != null) {
            mHandler.removeMessages(what);
        } else {
            // XXX: Do we need to accept arbitrary object as well?
            for (Iterator<Object> it = mPendingMessages.iterator(); it.hasNext(); ) {
                Object obj = it.next();
                if (!(obj instanceof Message)) {
                    continue;
                }
                Message msg = (Message) obj;
                if (msg.what == what) {
                    it.remove();
                    // The recycled Message goes back to the pool, so no caller may touch it
                    // afterwards.
                    msg.recycle();
                }
            }
        }
    }

    public synchronized boolean hasMessages(int what) {
        Handler handler = mHandler;
        if (handler != null) {
            return handler.hasMessages(what);
        } else {
            for (Object obj : mPendingMessages) {
                if (obj instanceof Message) {
                    Message msg = (Message) obj;
                    if (msg.what == what) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * If the object is collected while active, this posts the stopper so the looper thread does
     * not keep running.
     */
    protected void finalize() throws Throwable {
        this.stop();
        super.finalize();
    }
}
