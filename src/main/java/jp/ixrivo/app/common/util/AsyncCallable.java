/*
 * Turns a callback-style task into a Callable: call starts runAsync, then returns the value from
 * the inherited get.
 */
package jp.ixrivo.app.common.util;

/**
 * 別スレッドで処理実行を行い内部処理を利用できるCallableスレッド。
 * 内部処理は処理自体は別スレッドで実行するが実行・完了の個別呼び出しは不可能。
 */
public abstract class AsyncCallable<V> extends CallableFutureTask<V> {
    public abstract void runAsync();

    @Override
    public final V call() throws Exception {
        runAsync();
        return get();
    }
}
