/*
 * A list item that shows a fixed, bold, left-aligned caption text as its only child and keeps its
 * own width and height. setItemRect and setItemSize stretch the text to the item's size. setHeight
 * and setFontSize adjust each other so the font never exceeds the height. The touch callbacks do
 * nothing.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.genre;

import com.ixvano.dmagazine.cyclone.UI.Parts.CyTextView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyListViewItem;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

/**
 * ジャンル選択画面の説明文を表示するクラス.
 */
public class CyNativeSearchGenreCaptionView extends CyListViewItem {
    private float mWidth = 0.0f;
    private float mHeight = 0.0f;
    private final CyTextView mText;

    public CyNativeSearchGenreCaptionView(CyNodeContext context) {
        super(context);
        mText = createCaptionText(context);
        addChild(mText);
    }

    @Override
    protected void updateImmediately() {
        // nop
    }

    @Override
    public float getX() {
        return _nodeX;
    }

    @Override
    public float getY() {
        return _nodeY;
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }

    @Override
    public void setItemRect(float x, float y, float width, float height) {
        // Returns early when position and size are unchanged, so the text is not laid out again.
        if (equalsPosition(x, y) && mWidth == width && mHeight == height) {
            return;
        }

        setNodePosition(x, y);
        mWidth = width;
        mHeight = height;

        // set text pos and size
        mText.setNodeX(15.5f * mContext.mLayoutStatus.getHeaderAreaScale());
        mText.setSize(getWidth(), getHeight());
    }

    @Override
    public void setItemSize(float width, float height) {
        if (mWidth == width && mHeight == height) {
            return;
        }

        mWidth = width;
        mHeight = height;

        // set text size
        mText.setSize(getWidth(), getHeight());
    }

    public void onTouched(float x, float y) {
    }

    public void onClick(float x, float y) {
    }

    public void onCancelledTouched(float x, float y) {
        // nop
    }

    /**
     * Unlike setItemRect, this notifies onChangedContent, and it shrinks the font to fit. For
     * example, height 20 with font 24 sets the font to 20.
     */
    public void setHeight(float height) {
        if (mHeight == height) {
            return;
        }
        mHeight = height;
        mText.setSize(getWidth(), getHeight());

        // テキストが高さを越えないよう、テキストもリサイズ
        float fontSize = mText.getFontSize();
        if (fontSize > height) {
            mText.setFontSize(height);
        }

        onChangedContent();
    }

    public void setFontSize(float size) {
        if (size == mText.getFontSize()) {
            return;
        }

        mText.setFontSize(size);
        // Grows the height to fit a larger font. For example, size 30 with height 24 calls
        // setHeight(30); the font is already 30 there, so only the height changes.
        // onChangedContent then runs once inside setHeight and once more below.
        if (mHeight < size) {
            setHeight(size);
        }
        onChangedContent();
    }

    private static CyTextView createCaptionText(CyNodeContext context) {
        CyTextView text = new CyTextView(context);
        text.setText("ジャンル一覧");
        text.setFontColor((byte) 52, (byte) 61, (byte) 67);
        text.setAlign(CyTextView.Align.LEFT);
        text.setBoldStyle(true);
        return text;
    }
}
