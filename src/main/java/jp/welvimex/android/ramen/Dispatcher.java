/*
 * Worker thread that takes requests one at a time from the given blocking queue. It skips requests
 * that are already cancelled, passes the rest to the subclass's execute, and sends anything thrown
 * to that request's onError.
 */
package jp.welvimex.android.ramen;

import java.util.concurrent.BlockingQueue;

/**
 * キューに格納された{@link Request}を順次実行する{@link Thread}の基底クラス。
 *
 * キャンセル済みのリクエストは実行せずに読み飛ばし、
 * 実行中に発生したエラーは{@link Request#onError(Throwable)}に通知する。
 *
 * @see {@link TileDispatcher}
 */
public abstract class Dispatcher<T extends Request> extends Thread {

	/**
	 * 実行待ちのリクエストを格納するキュー。
	 */
	private final BlockingQueue<T> mQueue;

	private final int mPriority;

	/**
	 * The flag is volatile so that when quit runs on another thread, the run loop sees the change.
	 */
	private volatile boolean mQuit = false;

	public Dispatcher(BlockingQueue<T> queue, int priority) {
		// スレッド名を指定
		setName("ramen");
		mQueue = queue;
		mPriority = priority;
	}

	/**
	 * スレッド終了指示.
	 */
	public void quit() {
		mQuit = true;
		// The interrupt wakes a take that is blocked on an empty queue, so the loop can recheck
		// mQuit and stop.
		interrupt();
	}

	@Override
	public void run() {
		// This is set inside run so that the priority applies to this worker thread, not to the
		// thread that built the object.
		android.os.Process.setThreadPriority(mPriority);
		while (mQuit == false) {
			T request;

			try {
				request = mQueue.take();
			} catch (InterruptedException e) {
				// quitやcancelのinterrupts()で抜けただけ
				continue;
			}

			try {
				if (request.isCancelled()) {
					continue;
				}
				execute(request);
			} catch (Throwable throwable) {
				request.onError(throwable);
			}
		}
	}

	public abstract void execute(T request) throws Throwable;
}
