/*
 * Asks the listener for the size behind a request's key and passes that size to onSuccess. If the
 * request was cancelled in the meantime, the result is dropped.
 */
package jp.welvimex.android.ramen;

import java.util.concurrent.BlockingQueue;

class SizeDispatcher extends Dispatcher<SizeRequest> {

	static final int DEFAULT_THREAD_PRIORITY = 7;

	private final TileLoader.TileLoadListener mListener;

	SizeDispatcher(TileLoader.TileLoadListener listener, BlockingQueue<SizeRequest> queue) {
		this(listener, queue, DEFAULT_THREAD_PRIORITY);
	}

	SizeDispatcher(TileLoader.TileLoadListener listener, BlockingQueue<SizeRequest> queue, int priority) {
		super(queue, priority);
		mListener = listener;
	}

	@Override
	public void execute(SizeRequest request) throws Throwable {
		Size size = mListener.onGetSize(request.getKey(), new RequestCancelChecker(request));

		// This is checked after the listener returns, because cancel can happen while onGetSize
		// runs; a cancelled request then gets no callback.
		if (request.isCancelled()) {
			return;
		}
		// A null size becomes an exception, which the base run loop delivers to onError.
		if (size == null) {
			throw new NullPointerException("size is null");
		}

		request.onSuccess(size);
	}
}
