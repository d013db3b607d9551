/*
 * Parameter holder whose five callbacks and index and type values CyButton.setStatus copies onto a
 * button. Each field starts as null or zero, and the button skips any callback left null.
 */
package com.ixvano.dmagazine.cyclone.UI.Parts;

public class CyButtonStatus {
    public CyButton.CyButtonTouchCallback touchUpCallback;        // touchUpのコールバック
    public CyButton.CyButtonTouchCallback touchDownCallback;
    public CyButton.CyButtonTouchEnableCallback touchEnableCallback;  // タッチの有効無効を判定するコールバック
    public CyButton.CyButtonTouchCallback touchCancelCallback;  // あたり判定のキャンセル
    public CyButton.CyButtonEventCallback eventCallback;           // イベント処理

    /**
     * Copied to CyButton._index.
     */
    public int index;
    public byte type;        // タッチなどでタイプ処理

    public CyButtonStatus() {
        touchUpCallback = null;        // touchUpのコールバック
        touchDownCallback = null;
        touchEnableCallback = null;  // タッチの有効無効を判定するコールバック
        touchCancelCallback = null;  // あたり判定のキャンセル
        eventCallback = null;           // イベント処理

        index = 0;
        type = 0;
    }
}
