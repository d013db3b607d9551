/*
 * A right-aligned text button with an arrow sprite, laid out as a list item. The size setters only
 * store values and call onChangedContent, and updateImmediately lays out the text and arrow from
 * the current size and font. A touch dims the text and sets mIsTouchDown. A later onClick acts
 * only while that flag is set: it restores the text, records the click time, runs the callback and
 * broadcasts a touches-cancelled event through the presenter. isExtendColission blocks repeat
 * touches for half a second and limits hits to the right-hand part of the row.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.genre;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySpriteLeft90;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTextView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyListViewItem;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

public class CyNativeSearchMagazineListButtonView extends CyListViewItem {
    private CyNativeSearchMagazineListButtonViewCallback mCallback;
    private final CyTextView mText;
    private final CyPrimitive mBackground;
    private final CySpriteLeft90 mRightArrow;
    private float mWidth;
    private float mHeight;
    /**
     * Set by onTouched and cleared by release or cancel; onClick ignores clicks without a prior
     * touch down.
     */
    private boolean mIsTouchDown;
    /**
     * Half a second converted by the controller into the time units that isExtendColission
     * compares against System.nanoTime.
     */
    private long mTouchTimeOffset;
    private long mSaveTouchTime;
    private CyNode mPresenterForEvent;

    public CyNativeSearchMagazineListButtonView(CyNodeContext context, CyApplicationViewController controller,
            CyNativeSearchMagazineListButtonViewCallback callback) {
        super(context);
        mCallback = callback;
        mWidth = 0.0f;
        mHeight = 0.0f;
        mText = createMagazineListText(context);

        mBackground = new CyPrimitive();

        final CyTexture arrow = context.loadTextureFromPathWithScale("cyicon_toparrow");
        mRightArrow = new CySpriteLeft90(arrow);
        mRightArrow.setRGB((byte) 52, (byte) 61, (byte) 67);
        // The vertical texture coordinates run from the texture height down to zero, so the arrow
        // image is sampled in reverse.
        mRightArrow.setUVY(arrow._height);
        mRightArrow.setUVY2(0.0f);

        addChild(mText);

        mIsTouchDown = false;
        mTouchTimeOffset = controller.convertFromSecondToAbsolute(0.5d);
        // Backdating the last click by one interval lets the very first touch pass the
        // repeat-touch check straight away.
        mSaveTouchTime = System.nanoTime() - mTouchTimeOffset;
        mPresenterForEvent = controller.getPresenterForEvent();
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
        if (_nodeX == x && _nodeY == y && mWidth == width && mHeight == height) {
            return;
        }
        setNodePosition(x, y);
        mWidth = width;
        mHeight = height;
        onChangedContent();
    }

    @Override
    public void setItemSize(float width, float height) {
        if (mWidth == width && mHeight == height) {
            return;
        }
        mWidth = width;
        mHeight = height;
        onChangedContent();
    }

    @Override
    protected void updateImmediately() {
        final float textSize = mText.getFontSize();
        final float rightPos = 16.0f * mContext.mLayoutStatus.getHeaderAreaScale();
        mText.setFontSize(textSize);

        final CyTexture tex = mRightArrow.getTexture();
        // Worked example with font 20, header scale 1 and texture width rate 1: the arrow is 17
        // high and 17 wide. The text then gets width W minus 60.9 (32 of insets, 11.9 of gap and
        // 17 for the arrow), and the arrow sits at x = W minus 33, centred vertically.
        final float arrowSize = textSize * 0.85f;
        final float arrowWidth = arrowSize / tex.getWidthRate();
        mText.setNodePosition(rightPos, 0.0f);
        mText.setSize(getWidth() - (rightPos * 2.0f + arrowWidth * 0.7f + arrowWidth), getHeight());

        mRightArrow.setRect(getWidth() - (rightPos + arrowWidth), (mHeight - arrowSize) * 0.5f, arrowWidth, arrowSize);
        mBackground.setRect(0.0f, 0.0f, getWidth(), getHeight());
        mBackground.setColor((byte) 127, (byte) 0, (byte) 0, (byte) 255);
    }

    @Override
    public void onTouched(float x, float y) {
        changeViewOnTouched();
    }

    @Override
    public void onClick(float x, float y) {
        if (mIsTouchDown) {
            changeViewOnTouchReleased();
            // The click time recorded here starts the repeat-touch block in isExtendColission.
            mSaveTouchTime = System.nanoTime();
            if (mCallback != null) {
                mCallback.onClick();
            }
            // Other views that handle this event in onEvent drop their pressed look. By this point
            // this view's mIsTouchDown is already false.
            mPresenterForEvent.event(CyUIConfig.CyEventTouchesCancelled, null);
        }
    }

    @Override
    public void onCancelledTouched(float x, float y) {
        changeViewOnTouchReleased();
    }

    @Override
    public void onDraw(CyGraphicSystem g) {
        g.draw(mRightArrow);
    }

    @Override
    public void onRefreshScreen() {
        super.onRefreshScreen();
        resetVertexSprite();
    }

    private void resetVertexSprite() {
        mRightArrow.resetVertex();
        mBackground.resetVertex();
    }

    @Override
    public boolean onEvent(int eventId, Object eventParam) {
        switch (eventId) {
            case CyUIConfig.CyEventTouchesCancelled:
                // A cancel releases the pressed look only if this view was actually touched down.
                if (mIsTouchDown) {
                    changeViewOnTouchReleased();
                }
                break;
            case CyUIConfig.CyEventResetVertex:
                resetVertexSprite();
                break;
            default:
                break;
        }
        return super.onEvent(eventId, eventParam);
    }

    @Override
    public void onFinal() {
        // Releases the arrow texture loaded in the constructor and drops the callback and
        // presenter references, so no click can be forwarded after finalisation.
        mContext.mTextureLoader.releaseTexture(mRightArrow.getTexture());
        mCallback = null;
        mPresenterForEvent = null;
    }

    /**
     * No early return here, so the layout is redone even when the size is unchanged.
     */
    public void setFontSize(float fontSize) {
        mText.setFontSize(fontSize);
        onChangedContent();
    }

    /**
     * Changes only the height and leaves the font as it is, unlike the caption view.
     */
    public void setHeight(float height) {
        if (mHeight == height) {
            return;
        }
        mHeight = height;

        onChangedContent();
    }

    private static CyTextView createMagazineListText(CyNodeContext context) {
        CyTextView text = new CyTextView(context);
        text.setFontColor((byte) 52, (byte) 61, (byte) 67);
        text.setAlign(CyTextView.Align.RIGHT);
        text.setText("雑誌一覧");

        return text;
    }

    private void changeViewOnTouched() {
        // Only the alpha changes between pressed (127) and released (255); the colour stays the
        // same.
        mText.setFontColorForBlendOne((byte) 52, (byte) 61, (byte) 67, (byte) 127);
        mIsTouchDown = true;
    }

    private void changeViewOnTouchReleased() {
        mText.setFontColorForBlendOne((byte) 52, (byte) 61, (byte) 67, (byte) 255);
        mIsTouchDown = false;
    }

    public interface CyNativeSearchMagazineListButtonViewCallback {
        void onClick();
    }

    @Override
    public boolean isExtendColission(float touchX, float touchY) {
        // 連続的にタッチされるのを防止
        final long currentTime = System.nanoTime();
        // Rejects touches that arrive within one interval of the last click.
        if (currentTime < mSaveTouchTime + mTouchTimeOffset) {
            return false;
        }
        // このクラスの領域を元に当たり判定を拡張します
        final float padding = mText.getFontSize() * 0.5f;
        final float margin = mRightArrow._w * 1.7f;// 矢印のスプライトの大きさ + 左右の余白
        float width = mText.getWidthShouldCreated() + padding * 2.5f + margin;// マージン＋矢印の幅を足す
        if (width > getWidth()) {
            width = getWidth();
        }
        // touchX is compared against getWidth, so it is measured from the item's left edge.
        return touchX >= getWidth() - width;

    }
}
