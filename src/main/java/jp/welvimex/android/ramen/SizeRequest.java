package jp.welvimex.android.ramen;

/**
 * マスターデータのサイズを取得する為の{@link Request}。
 */
abstract class SizeRequest extends Request {

	/** サイズ取得時に要求されるキー情報。 */
	private final String mKey;

	SizeRequest(String key) {
		mKey = key;
	}

	String getKey() {
		return mKey;
	}

	/**
	 * Called on the worker thread, only for requests that are not cancelled and have a non-null
	 * size.
	 */
	abstract void onSuccess(Size size);
}
