/*
 * Keeps one listener of type L in a ViewModel so it survives configuration changes; it is null
 * until setListener is called.
 */
package jp.ixrivo.app.common.window.dialog;

import androidx.lifecycle.ViewModel;

public class DialogViewModel<L> extends ViewModel {
    private L mListener = null;

    /**
     * リスナー設定。
     */
    public void setListener(L listener) {
        mListener = listener;
    }

    /**
     * リスナー取得。
     */
    public L getListener() {
        return mListener;
    }
}
