package com.talbeza.android.nfbookreader.concurrent;

import android.os.Handler;
import android.os.Message;

import com.talbeza.guava.util.concurrent.AbstractFuture;
import com.talbeza.guava.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * ListenableFuture. mHandler.obtainMessage() で得られたメッセージが　mHandler に渡されると、handleMessage() でそのメッセージが set される。
 * メッセージが set されるまで get() でスレッドをブロックする
 */
public class MessageFuture<T> extends AbstractFuture<T> {
    /**
     * The no-arg Handler binds to the Looper of the constructing thread, so handleMessage and
     * set() run on that thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MessageFuture.this.handleMessage(msg);
        }
    };

    /**
     * Message を作成・取得するためのスレッドセーフなメソッド。このメソッドで得られたメッセージが mHandler に渡されると、
     * handleMessage() で処理される
     */
    public Message obtainMessage() {
        // The message targets mHandler, so sending it completes this future with msg.obj.
        return mHandler.obtainMessage();
    }

    /**
     * get() で例外が発生しても {@link java.lang.InterruptedException
     * InterruptedException} や {@link java.util.concurrent.ExecutionException
     * ExecutionException} をスローしない。
     * 
     * @return 計算結果の Object。
     * @see #get() get() 
     */
    @Override
    public T get() {
        try {
            // Calling get() on mHandler's own thread blocks forever, because handleMessage cannot
            // run while that thread waits.
            return super.get();
        } catch (InterruptedException e) {
            // An interrupt becomes an AssertionError, so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
            // never interrupt this thread for this method
        } catch (ExecutionException e) {
            // The cause is unwrapped so callers see the original failure as an unchecked
            // exception.
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    /**
     * get(timeout, unit) で例外が発生しても {@link java.lang.InterruptedException
     * InterruptedException} や
     * {@link java.util.concurrent.ExecutionException ExecutionException} を
     * スローしない。
     * 
     * @return 計算結果の Object。
     * @see #get(long, TimeUnit) get(long, TimeUnit)
     */
    @Override
    public T get(long timeout, TimeUnit unit) throws TimeoutException {
        try {
            return super.get(timeout, unit);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
            // never interrupt this thread for this method
        } catch (ExecutionException e) {
            throw new UncheckedExecutionException(e.getCause());
        }
    }

    /**
     * 処理したい message をハンドルしてもらうメソッド。overWrite してほしい地点はここ
     */
    @SuppressWarnings("unchecked")
    protected void handleMessage(Message msg) {
        // This is an unchecked cast. A wrong-typed obj fails only where the result is used.
        // Subclasses override this to map messages.
        T fact = (T) msg.obj;
        set(fact);
    }
}
