package jp.welvimex.android.ramen;

/**
 * 読み込み中の処理がキャンセルされたかを問い合わせる.
 */
public interface CancelChecker {
	/**
	 * @return キャンセルされていればtrue
	 */
	boolean isCancelled();
}
