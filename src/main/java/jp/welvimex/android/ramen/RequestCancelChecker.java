/*
 * Wraps a Request as a CancelChecker, so listeners can poll that request's cancel flag.
 */
package jp.welvimex.android.ramen;

class RequestCancelChecker implements CancelChecker {
	private final Request mRequest;

	RequestCancelChecker(Request request) {
		mRequest = request;
	}

	@Override
	public boolean isCancelled() {
		return mRequest.isCancelled();
	}
}
