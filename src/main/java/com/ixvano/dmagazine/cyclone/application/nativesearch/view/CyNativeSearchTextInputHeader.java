/*
 * A scene header that holds one search text-input field and passes the field's events on to an
 * outside receiver. The constructor builds the field with placeholder text and adds it as a child.
 * A width change resizes the field and requests a redraw, and the header reports the field's
 * height as its own. Each field callback reaches the receiver only after setEventReceiver has been
 * called and before onFinal clears it; otherwise the event is dropped.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyCanvasViewPort;
import com.ixvano.dmagazine.cyclone.Library.CyTouch;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.UI.Scene.SceneHeader.CySceneHeaderView;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyNativeSearchTextInputHeader extends CySceneHeaderView implements CyNativeSearchTextInputField.CyInputFieldEventReceiver {

    // ******************************* フィールド **********************************

    /// 入力フィールド
    private final CyNativeSearchTextInputField mInputField;
    /// イベントレシーバー
    private CyNativeSearchTextInputEventReceiver mEventReceiver;


    // ******************************* Public メソッド **********************************

    /**
     * コンストラクタ
     */
    public CyNativeSearchTextInputHeader(CyNodeContext context, CyApplicationViewController controller) {
        super(context, 100);

        // The header passes itself as the field's event receiver, which is how the callbacks below
        // get invoked.
        mInputField = new CyNativeSearchTextInputField(context, controller, this);
        mInputField.setDefaultText("雑誌名またはキーワードで検索");
        addChild(mInputField);
    }

    /**
     * onTouch
     */
    @Override
    public boolean onTouch(CyTouch touch) {
        return super.onTouch(touch);
    }

    /**
     * draw
     */
    @Override
    public void draw(CyGraphicSystem g, CyCanvasViewPort parentViewPort) {
        super.draw(g, parentViewPort);
    }

    /**
     * onDraw
     */
    @Override
    public void onDraw(CyGraphicSystem g) {

    }

    @Override
    public void fadeAnimation() {
        // Applies the inherited fade rate to the field, so the field fades together with the
        // header.
        mInputField.setAlpha(_fadeRate);
    }

    @Override
    public void onFinal() {
        // With the receiver cleared, the null checks in every callback drop any later field
        // events.
        mEventReceiver = null;
    }

    /**
     * 高さを取得する
     */
    @Override
    public float getHeight() {
        // The height is read from the field on each call, so it follows any size change made in
        // updatePositionAndSize.
        return mInputField.getHeight();
    }

    public void setWidth(float width) {
        updatePositionAndSize(width);
    }

    /**
     * イベントレシーバをセットする
     */
    public void setEventReceiver(CyNativeSearchTextInputEventReceiver eventReceiver) {
        mEventReceiver = eventReceiver;
    }

    /**
     * 戻るボタン表示
     */
    public void showBackButton() {
        mInputField.showBackButton();
    }

    /**
     * 戻るボタンを消す
     */
    public void hideBackButton() {
        mInputField.hideBackButton();
    }

    /**
     * 文字列をセットする
     */
    public void setFieldText(String text) {
        mInputField.setText(text);
    }


    // ************************ CyNativeSearchTextInputField.CyInputFieldEventReceiver ***********************

    /**
     * 入力モードになった
     */
    @Override
    public void onEnteredKeyboardMode() {
        // イベント通知
        if (mEventReceiver != null) {
            // The current field text goes along with the event, so the receiver sees any existing
            // query when editing starts.
            mEventReceiver.onEnteredInputMode(mInputField.getText());
        }
    }


    /**
     * 入力モード終了
     */
    @Override
    public void onLeavedKeyboardMode() {
        // イベント通知
        if (mEventReceiver != null) {
            mEventReceiver.onLeavedInputMode();
        }
    }

    /**
     * 入力中のテキストが変わった
     */
    @Override
    public void onChangingText(String inputingText) {
        // イベント通知
        if (mEventReceiver != null) {
            mEventReceiver.onChangingInputText(inputingText);
        }
    }

    /**
     * 絞り込みテキストを決定する
     */
    @Override
    public void onChangedText(String determinedText) {
        // イベント通知
        if (mEventReceiver != null) {
            // The committed text maps to onDetermineText, while in-progress edits go to
            // onChangingInputText.
            mEventReceiver.onDetermineText(determinedText);
        }
    }

    @Override
    public void onRequestBack() {
        // イベント通知
        if (mEventReceiver != null) {
            mEventReceiver.onRequestBack();
        }
    }

    /**
     * キーボードの高さが変わった
     */
    @Override
    public void onChangedKeyboardHeight(float keyboardHeight) {
        if (mEventReceiver != null) {
            mEventReceiver.onChangedKeyboardHeight(keyboardHeight);
        }
    }


    // ******************************* プライベートメソッド **********************************

    /**
     * 位置とサイズを更新する
     */
    private void updatePositionAndSize(float width) {

        mInputField.setWidth(width);
        // This recomputes the field's size from the width set on the line above, so it must come
        // after setWidth.
        mInputField.updateSize(false);

        // Requests a redraw through the shared context so the resized field is shown.
        mContext.setNeedsDraw();
    }

}
