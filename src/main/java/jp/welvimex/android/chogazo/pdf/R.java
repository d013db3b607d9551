package jp.welvimex.android.chogazo.pdf;

/**
 * This class is substitute for R.
 */
public final class R {

	private R() {
	}
}
