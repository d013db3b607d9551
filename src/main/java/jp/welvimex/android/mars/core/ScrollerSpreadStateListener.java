/*
 * Callbacks that report spread changes: center spread initialized, a shift left or right, and
 * bounds updated.
 */
package jp.welvimex.android.mars.core;

interface ScrollerSpreadStateListener {

	void onCenterSpreadInitialized();

	void onShiftToLeft();

	void onShiftToRight();

	void onUpdateSpreadBounds();
}
