/*
 * Acts as a one-way cancellation flag: it starts false, cancel sets it true, and nothing clears it
 * again.
 */
package com.ixvano.dmagazine.cyclone.Library;

public class CyCancelCheck {

    // メンバ変数
    private boolean _isCancel = false;


    // キャンセルを依頼する
    public void cancel() {
        _isCancel = true;
    }

    // キャンセル状態であることを確認する
    public boolean isCancel() {
        return _isCancel;
    }
}
