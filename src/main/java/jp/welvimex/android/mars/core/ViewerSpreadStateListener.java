/*
 * Callbacks for an adjacent spread loading and for an immediate resize finishing.
 */
package jp.welvimex.android.mars.core;

interface ViewerSpreadStateListener {
    void onLoadAdjacentSpread();
    void onFinishResizeImmediately();
}
