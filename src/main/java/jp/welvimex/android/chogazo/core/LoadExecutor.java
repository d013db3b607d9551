/*
 * Runs load requests on four background dispatchers that share one blocking queue. execute only
 * enqueues, and each dispatcher calls load on the requests it takes. A request reports its result
 * through accept. accept hands the result to the callback on the given Handler's thread, or
 * directly when no Handler is set. It drops the result if the request is cancelled by then.
 */
package jp.welvimex.android.chogazo.core;

import android.os.Handler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import jp.welvimex.android.ramen.Dispatcher;
import jp.welvimex.android.ramen.Request;

public class LoadExecutor {

	private static final int THREAD_POOL_SIZE = 4;

	private final BlockingQueue<LoadRequest<?>> mRequestQueue;
	private final Dispatcher<?>[] mDispatchers;

	public LoadExecutor() {
		mRequestQueue = new LinkedBlockingQueue<>();
		mDispatchers = new Dispatcher<?>[THREAD_POOL_SIZE];
		for (int i = 0; i < THREAD_POOL_SIZE; ++i) {
			mDispatchers[i] = new LoadDispatcher(mRequestQueue);
			mDispatchers[i].start();
		}
	}

	/**
	 * Quits every dispatcher, then discards requests still waiting in the queue.
	 */
	public void destroy() {
		for (Dispatcher<?> dispatcher : mDispatchers) {
			if (dispatcher != null) {
				dispatcher.quit();
			}
		}
		mRequestQueue.clear();
	}

	public void execute(LoadRequest<?> loadRequest) {
		mRequestQueue.add(loadRequest);
	}

	public interface ResultCallback<T> {

		void accept(T object);
	}

	private static class LoadDispatcher extends Dispatcher<LoadRequest<?>> {

		LoadDispatcher(BlockingQueue<LoadRequest<?>> queue) {
			super(queue, 11);
		}

		@Override
		public void execute(LoadRequest<?> request) throws Throwable {
			request.load();
		}
	}

	public static abstract class LoadRequest<T> extends Request {

		private final ResultCallback<T> mCallback;
		private final Handler mHandler;

		public LoadRequest(Handler handler, ResultCallback<T> callback) {
			mHandler = handler;
			mCallback = callback;
		}

		/**
		 * A failed load reports null to the callback, so callbacks must handle a null result.
		 */
		@Override
		public void onError(Throwable t) {
			accept(null);
		}

		protected void accept(final T result) {
			if (mHandler != null) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Cancellation is checked when the posted runnable runs, so a request
						// cancelled after posting still delivers nothing.
						if (isCancelled()) {
							return;
						}
						mCallback.accept(result);
					}
				});
			} else {
				if (isCancelled()) {
					return;
				}
				mCallback.accept(result);
			}
		}

		protected abstract void load() throws Throwable;
	}
}
