/*
 * Header row of the search history: a bold caption on the left, a "delete all" text button on the
 * right, and a thin line along the bottom. setRect and setFontSize store their inputs and request
 * an update, and updateImmediately then lays the children out from the stored width, height and
 * font size. The button's touch-up calls the callback only when the controller reports that both
 * menus have finished closing.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.history;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButton;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyButtonStatus;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTextView;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUIPartsNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * 検索履歴ヘッダービュー
 */
public class CyNativeSearchHistoryHeader extends CyUIPartsNode {

    public interface CyNativeSearchHistoryHeaderCallback {
        void onClickedDeleteAllSearchHistory();
    }

    private float mWidth;
    private float mHeight;

    /**
     * Cleared in onFinal; the touch-up handler checks for null before calling it.
     */
    private CyNativeSearchHistoryHeaderCallback mCallback;

    /**
     * Bottom separator line, as thick as the screen scale and redrawn in onDraw.
     */
    private final CyPrimitive mBottomLinePrimitive;

    private final CyTextView mCaption;
    private final CyButton mDeleteAllSearchHistoryButton;
    private final CyTextView mDeleteAllSearchHistoryText;

    public CyNativeSearchHistoryHeader(CyNodeContext ctx, CyApplicationViewController controller, CyNativeSearchHistoryHeaderCallback callback) {
        super(ctx);

        mWidth = 0;
        mHeight = 0;
        mCallback = callback;

        mBottomLinePrimitive = new CyPrimitive();
        mBottomLinePrimitive.setColor((byte) 0xD9, (byte) 0xDD, (byte) 0xE0, (byte) 255);

        mCaption = createCaptionView();
        mDeleteAllSearchHistoryButton = createDeleteAllSearchHistoryButton(controller);
        mDeleteAllSearchHistoryText = createDeleteAllSearchHistoryButtonText();

        addChild(mCaption);
        addChild(mDeleteAllSearchHistoryButton);
        addChild(mDeleteAllSearchHistoryText);
    }

    @Override
    public void onDraw(CyGraphicSystem g) {
        mBottomLinePrimitive.draw(g);
    }

    @Override
    protected void updateImmediately() {
        // index is the side inset in caption font-size units. Example: at font 20 the inset is
        // 25.34; delete text 60 wide gives buttonTextWidth 62 and buttonWidth 2 × 25.34 + 62 =
        // 112.68.
        float index = 1.267f;
        float buttonMargin = 2f;

        float width = mWidth;
        float buttonTextWidth = mDeleteAllSearchHistoryText.getTextWidth(mDeleteAllSearchHistoryText.getText()) + buttonMargin;
        float buttonWidth = index * mCaption.getFontSize() * 2f + buttonTextWidth;

        float captionHeight = mHeight;
        // Putting the line at height minus its thickness keeps it inside the header's bottom edge.
        float lineHeight = mContext.mDeviceInfo._screenScale;
        float lineAdjust = mHeight - lineHeight;

        mCaption.setNodePosition(index * mCaption.getFontSize(), 0f);
        mCaption.setSize(width * 0.5f, captionHeight);

        mBottomLinePrimitive.setRect(0f, lineAdjust, width, lineHeight);

        // The button is right-aligned and reaches one inset past each side of its text, which
        // makes the tap area larger than the label.
        float deleteHistoryButtonIndex = width - buttonWidth;
        mDeleteAllSearchHistoryButton.setNodePosition(deleteHistoryButtonIndex, 0f);
        mDeleteAllSearchHistoryButton.setSize(buttonWidth, captionHeight);

        // The label ends one inset before the right edge, so it sits centred inside the button
        // area.
        mDeleteAllSearchHistoryText.setNodePosition(width - buttonTextWidth - index * mCaption.getFontSize(), 0f);
        mDeleteAllSearchHistoryText.setSize(buttonTextWidth, captionHeight);

        // The line's rect has changed, so its vertices are rebuilt.
        resetVertexSprite();
    }

    @Override
    public void onRefreshScreen() {
        super.onRefreshScreen();
        resetVertexSprite();
    }

    @Override
    public void onFinal() {
        mCallback = null;
    }

    @Override
    public boolean onEvent(int eventID, Object param) {
        switch (eventID) {
            case CyUIConfig.CyEventResetVertex:
                resetVertexSprite();
                break;
        }
        return super.onEvent(eventID, param);
    }

    public void setFontSize(float fontSize) {
        mCaption.setFontSize(fontSize);
        // The delete label is drawn smaller than the caption, at 0.888 of its size.
        mDeleteAllSearchHistoryText.setFontSize(fontSize * 0.888f);
        onChangedContent();
    }

    public void setRect(float x, float y, float width, float height) {
        if (equalsPosition(x, y) == false ||
                mWidth != width ||
                mHeight != height) {

            setNodePosition(x, y);
            mWidth = width;
            mHeight = height;
            onChangedContent();
        }
    }

    private void resetVertexSprite() {
        mBottomLinePrimitive.resetVertex();
    }

    private CyTextView createCaptionView() {
        CyTextView text = new CyTextView(mContext);
        text.setBoldStyle(true);
        text.setFontColor((byte) 0x34, (byte) 0x3D, (byte) 0x43);
        text.setText("検索履歴");
        return text;
    }

    private CyButton createDeleteAllSearchHistoryButton(CyApplicationViewController controller) {
        CyButtonStatus status = new CyButtonStatus();

        // Touches on the button are accepted only while the controller allows button touches.
        status.touchEnableCallback = (cyButton, cyTouch) -> controller.canButtonTouch();
        status.touchDownCallback = cyButton -> cyButton.setIsSelected(true);
        status.touchUpCallback = cyButton -> {
            cyButton.cancelTouchDown();
            cyButton.setIsSelected(false);
            // A touch-up while either menu is still closing deselects the button without deleting
            // anything.
            if (controller.isMenuCloseFinish() && controller.isContentMenuCloseFinish()) {
                if (mCallback != null) {
                    mCallback.onClickedDeleteAllSearchHistory();
                }
            }
        };
        status.touchCancelCallback = cyButton -> cyButton.setIsSelected(false);

        return new CyButton(mContext, controller, status);
    }

    private CyTextView createDeleteAllSearchHistoryButtonText() {
        CyTextView text = new CyTextView(mContext);
        text.setFontColor((byte) 0x7D, (byte) 0x88, (byte) 0x8E);
        text.setBoldStyle(true);
        text.setText("一括削除");
        return text;
    }
}
