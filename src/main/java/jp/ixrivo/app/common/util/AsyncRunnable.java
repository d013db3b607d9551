/*
 * An AsyncCallable with no result; done() completes the task with a null result.
 */
package jp.ixrivo.app.common.util;

/**
 * 別スレッドで処理実行を行え内部処理を利用できるRunnableスレッド。
 * 内部処理は処理自体は別スレッドで実行するが実行・完了の個別呼び出しは不可能。
 */
public abstract class AsyncRunnable extends AsyncCallable<Void> {
    public void done() {
        setResult(null);
    }
}
