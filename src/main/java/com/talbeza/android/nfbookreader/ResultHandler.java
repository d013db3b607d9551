/*
 * Hands a result to a ResultCallback on the thread that owns a chosen Looper; by default that is
 * the constructing thread's Looper, so that thread must have one.
 */
package com.talbeza.android.nfbookreader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ResultHandler<T> extends Handler {
    private final ResultCallback<? super T> mCallback;

    public ResultHandler(ResultCallback<? super T> callback, Looper looper) {
        super(looper);
        if (callback == null) {
            throw new NullPointerException();
        } else {
            mCallback = callback;
        }
    }

    public ResultHandler(ResultCallback<? super T> callback) {
        this(callback, Looper.myLooper());
    }

    public void handleMessage(Message msg) {
        // The cast to T is unchecked, so a sender must put a value of the callback's type in obj;
        // null obj reaches the callback as null.
        T result = (T)msg.obj;
        mCallback.receiveResult(result);
    }
}
