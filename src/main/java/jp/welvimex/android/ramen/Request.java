/*
 * Base for queued work: it holds a cancel flag that dispatchers check around execution, and an
 * error callback for failures.
 */
package jp.welvimex.android.ramen;

/**
 * リクエストの基底クラス。
 */
public abstract class Request {

	private boolean mCancelled = false;

	/**
	 * リクエストをキャンセルする。
	 */
	public void cancel() {
		mCancelled = true;
	}

	/**
	 * リクエストがキャンセルされたかどうかを判定する。
	 * @return リクエストがキャンセルされていればtrue
	 */
	public boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * エラーが発生した場合に呼び出されるメソッド。
	 */
	public abstract void onError(Throwable throwable);
}
