/*
 * A main-genre row drawn as a white background with a bottom line, the genre name on the left and
 * an open/close arrow on the right. It stores the genre id and links to a sub-genre view. open and
 * close reverse the arrow's vertical texture coordinates, switch the text colour and bold style,
 * and request a relayout; only open broadcasts a touches-cancelled event. A click releases the
 * pressed look and hands this view to the click callback. setSubGenreView must be called before
 * the first draw, because onDraw reads its height rate.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.genre;

import com.ixvano.dmagazine.cyclone.CyApplicationViewController;
import com.ixvano.dmagazine.cyclone.Library.CyNode;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTextView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.interactor.CyMainGenre;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyListViewItem;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyString;

/**
 * ジャンル選択の大ジャンルを表すボタンクラス.表示する内容は大ジャンルの名前のみ.
 */
public class CyNativeSearchMainGenreView extends CyListViewItem {

    private float mWidth = 0.0f;
    private float mHeight = 0.0f;
    private final CyTextView mGenreText;
    private String mGenreId;
    private boolean mIsTouchDown;
    private CyNativeSearchMainGenreViewOnClickCallback mOnClickCallback;
    private final CyPrimitive mBackgroundPrimitive;
    private final CyPrimitive mBottomLinePrimitive;
    private final CySprite mOpenMark;
    private CyNativeSearchSubGenreView mSubGenreView;
    /**
     * Picks the text colour and bold style in setTextRGBOne, together with mIsTouchDown.
     */
    private boolean mIsOpened;
    private CyNode mPresenterForEvent;

    public CyNativeSearchMainGenreView(CyNodeContext context, CyApplicationViewController controller) {
        super(context);
        mGenreText = createGenreTextView(context);
        mGenreId = null;
        mIsTouchDown = false;
        mBackgroundPrimitive = new CyPrimitive();
        mBackgroundPrimitive.setColor((byte) 255, (byte) 255, (byte) 255, (byte) 255);

        mBottomLinePrimitive = new CyPrimitive();
        mBottomLinePrimitive.setColor((byte) 217, (byte) 221, (byte) 224, (byte) 255);

        final CyTexture openMark = mContext.loadTextureFromPathWithScale("cyicon_toparrow");
        mOpenMark = new CySprite(openMark);
        mOpenMark.setRGB((byte) 193, (byte) 199, (byte) 203);

        mPresenterForEvent = controller.getPresenterForEvent();

        addChild(mGenreText);

        // 閉じる
        close();
    }

    public void setSubGenreView(CyNativeSearchSubGenreView subGenreView) {
        mSubGenreView = subGenreView;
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

        // set content size
        onChangedContent();
    }

    public void setOnClickCallback(CyNativeSearchMainGenreViewOnClickCallback callback) {
        mOnClickCallback = callback;
    }

    @Override
    public void onTouched(float x, float y) {
        changeViewOnTouched();
    }

    @Override
    public void onClick(float x, float y) {
        changeViewOnTouchReleased();
        if (mOnClickCallback != null) {
            mOnClickCallback.onClick(this);
        }
    }

    @Override
    public void onCancelledTouched(float x, float y) {
        changeViewOnTouchReleased();
    }

    @Override
    protected void updateImmediately() {
        final float width = mWidth;
        final float height = mHeight;

        // 背景色を設定
        mBackgroundPrimitive.setRect(0.0f, 0.0f, width, height);

        // 下線を追加
        final float scale = mContext.mDeviceInfo._screenScale;
        // The line is one screen-scale unit thick and sits against the bottom edge.
        mBottomLinePrimitive.setRect(0.0f, height - scale, width, scale);

        // オープンマークのサイズを設定
        final float openMarkSize = mGenreText.getFontSize() * 0.768f; // 32px:24.576px
        // Example: font 20 gives a mark 15.36 high, and with width rate 1.5 it is 23.04 wide.
        final float openMarkWidth = mOpenMark.getWidthRate() * openMarkSize;
        mOpenMark.setSize(openMarkWidth, openMarkSize);

        // テキストの位置を設定
        final float leftPos = mGenreText.getFontSize() * 1.91f; // フォントサイズと対応してるっぽ
        // Continuing the example with width 300: leftPos is 38.2 and rightPos is 253.92. The text
        // width below reduces to rightPos minus leftPos, which is 215.72.
        final float rightPos = width - openMarkWidth * 2.0f; // 適当な空きを空けておく

        mGenreText.setNodePosition(leftPos, 0.0f);
        mGenreText.setSize(width - leftPos - (width - rightPos), height);
        mOpenMark.setPosition(rightPos, (height - openMarkSize) * 0.5f);

        onUpdatedContent();
        // Vertices are rebuilt after every layout so the new rects take effect.
        resetVertexSprite();
    }

    @Override
    public void onDraw(CyGraphicSystem g) {
        mBackgroundPrimitive.draw(g);
        mOpenMark.draw(g);
        // The divider is drawn only while the linked sub-genre view is fully collapsed, that is,
        // when its height rate is zero or below.
        if (mSubGenreView.getHeightRate() <= 0.0f) {
            mBottomLinePrimitive.draw(g);
        }
    }

    @Override
    public void onRefreshScreen() {
        super.onRefreshScreen();
        resetVertexSprite();
    }

    private void resetVertexSprite() {
        mBottomLinePrimitive.resetVertex();
        mBackgroundPrimitive.resetVertex();
        mOpenMark.resetVertex();
    }

    @Override
    public boolean onEvent(int eventId, Object eventParam) {
        switch (eventId) {
            case CyUIConfig.CyEventTouchesCancelled:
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
        final CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;
        if (mOpenMark != null) {
            textureLoader.releaseTexture(mOpenMark.getTexture());
        }
        mOnClickCallback = null;
        mPresenterForEvent = null;
    }

    public void setFontSize(float fontSize) {
        if (mGenreText.getFontSize() == fontSize) {
            return;
        }
        mGenreText.setFontSize(fontSize);
        onChangedContent();
    }

    /**
     * Both setRect and setSize delegate to the list-item setters and share their unchanged-value
     * early return.
     */
    public void setRect(float x, float y, float width, float height) {
        setItemRect(x, y, width, height);
    }

    public void setSize(float width, float height) {
        setItemSize(width, height);
    }

    public void setGenre(CyMainGenre genre) {
        final String name = genre.getName();
        // A null name shows as an empty string, and the text is replaced and relaid out only when
        // it differs.
        final String setName = (name != null) ? name : "";
        final String currentName = mGenreText.getText();
        if (!CyString.equalsString(currentName, setName)) {
            mGenreText.setText(setName);
            onChangedContent();
        }

        // The id is stored without a relayout because it is never displayed.
        final String id = genre.getId();
        if (!CyString.equalsString(mGenreId, id)) {
            mGenreId = id;
        }
    }

    public String getGenreId() {
        return mGenreId;
    }

    public interface CyNativeSearchMainGenreViewOnClickCallback {
        void onClick(CyNativeSearchMainGenreView self);
    }

    public void open() {
        mIsOpened = true;
        // Opening restores the normal zero-to-height texture range, whereas close reverses it.
        mOpenMark.setUVY(0.0f);
        mOpenMark.setUVY2(mOpenMark.getTexture()._height);
        setTextRGBOne();
        onChangedContent();
        // Opening broadcasts the touches-cancelled event so that views handling it drop any
        // pressed look; close does not.
        mPresenterForEvent.event(CyUIConfig.CyEventTouchesCancelled, null);
    }

    public void close() {
        mIsOpened = false;
        mOpenMark.setUVY(mOpenMark.getTexture()._height);
        mOpenMark.setUVY2(0.0f);
        setTextRGBOne();
        onChangedContent();
    }

    private static CyTextView createGenreTextView(CyNodeContext context) {
        CyTextView commentTextView = new CyTextView(context);
        commentTextView.setFontColor((byte) 52, (byte) 61, (byte) 67);
        commentTextView.setAlign(CyTextView.Align.LEFT);
        return commentTextView;
    }

    private void changeViewOnTouched() {
        mIsTouchDown = true;
        setTextRGBOne();
    }

    private void changeViewOnTouchReleased() {
        mIsTouchDown = false;
        setTextRGBOne();
    }

    private void setTextRGBOne() {
        // Pressed text uses alpha 127, otherwise 255. The open state uses a different colour and
        // bold, and the closed state uses the default colour without bold.
        final int set = (mIsTouchDown) ? 127 : 255;
        if (mIsOpened) {
            mGenreText.setFontColorForBlendOne((byte) 0, (byte) 145, (byte) 65, (byte) set);
            mGenreText.setBoldStyle(true);
        } else {
            mGenreText.setFontColorForBlendOne((byte) 52, (byte) 61, (byte) 67, (byte) set);
            mGenreText.setBoldStyle(false);
        }
    }
}
