/*
 * One row of the search history list: a search string on the left, a delete mark on the right and
 * a separator line along the bottom. A click inside the delete area asks the receiver to delete
 * the row's string, and a click anywhere else asks it to select that string. updateImmediately
 * derives every position from the stored width, height and font size. onFinal releases the mark's
 * texture.
 */
package com.ixvano.dmagazine.cyclone.application.nativesearch.view.history;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.CyUIConfig;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyTextView;
import com.ixvano.dmagazine.cyclone.application.nativesearch.view.common.CyListViewItem;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;
import com.ixvano.dmagazine.cyclone.common.util.CyRect;

/**
 * 検索履歴リストアイテム
 */
public class CyNativeSearchHistoryListItem extends CyListViewItem {

    /**
     * String sent to the receiver on a click; set together with the label by setText.
     */
    private String mSearchString;
    private CySearchHistoryListItemEventReceiver mSearchHistoryListItemEventReceiver;

    private float mWidth;
    private float mHeight;

    private final CyPrimitive mBottomLinePrimitive;

    private final CyTextView mSearchTextView;
    /**
     * Tap area for deleting, recomputed on each update so that it covers the mark and everything
     * to its right.
     */
    private final CyRect mDeleteRect;
    private final CySprite mDeleteMark;

    public CyNativeSearchHistoryListItem(CyNodeContext ctx) {
        super(ctx);

        mWidth = 0;
        mHeight = 0;

        mBottomLinePrimitive = new CyPrimitive();
        mBottomLinePrimitive.setColor((byte) 0xD9, (byte) 0xDD, (byte) 0xE0, (byte) 255);

        mSearchTextView = createSearchTextView();

        addChild(mSearchTextView);

        // The texture loaded here is handed back to the texture loader in onFinal.
        mDeleteMark = new CySprite(mContext.loadTextureFromPathWithScale("cyicon_batu"));
        mDeleteMark.setRGB((byte) 0x7F, (byte) 0x7F, (byte) 0x7F);
        mDeleteRect = new CyRect();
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
        if (equalsPosition(x, y) == false ||
                mWidth != width ||
                mHeight != height) {

            setNodePosition(x, y);

            mWidth = width;
            mHeight = height;
            onChangedContent();
        }
    }

    @Override
    public void setItemSize(float width, float height) {
        if (mWidth == width &&
                mHeight == height) {

            return;
        }

        mWidth = width;
        mHeight = height;
        onChangedContent();
    }

    @Override
    public void onTouched(float x, float y) {
        //処理なし
    }

    @Override
    public void onCancelledTouched(float x, float y) {
        //処理なし
    }

    @Override
    public void onClick(float x, float y) {
        // The delete area is checked first; every click outside it counts as a selection.
        if (mDeleteRect.contains(x, y)) {
            requestDelete(mSearchString);
        } else {
            requestSelect(mSearchString);
        }
    }

    @Override
    protected void updateImmediately() {
        float lineHeight = mContext.mDeviceInfo._screenScale;
        float lineAdjust = mHeight - lineHeight;

        mBottomLinePrimitive.setRect(0f, lineAdjust, getWidth(), lineHeight);

        // Insets in font-size units: index is the text's left inset and deleteMarkIndex the gap
        // between the mark and the right edge.
        float index = 1.911f;
        float deleteMarkIndex = 1.4667f;

        // This reduces to width − index·font − markWidth − deleteMarkIndex·font. Example: width
        // 400, font 20 and mark width 20 give 400 − 38.22 − 49.33 = 312.45, so the text stops at
        // 350.67, where the mark begins.
        float textWidth = getWidth() - (index * mSearchTextView.getFontSize()) - (getWidth() - (getWidth() - mDeleteMark._w - mSearchTextView.getFontSize() * deleteMarkIndex));
        float deleteMarkTextureXHalfLength = mDeleteMark._w * 0.5f;

        mSearchTextView.setNodePosition(index * mSearchTextView.getFontSize(), 0f);
        mSearchTextView.setSize(textWidth, getHeight());

        // The mark is centred vertically in the row.
        mDeleteMark.setPosition(getWidth() - mDeleteMark._w - mSearchTextView.getFontSize() * deleteMarkIndex, (getHeight() - mDeleteMark._h) * 0.5f);

        // The delete area starts half a mark width to the left of the mark and is inset 1 from the
        // top and bottom. Example: a mark at 350.67 and 20 wide gives a left edge of 340.67 and a
        // width of 400 − 340.67 = 59.33.
        mDeleteRect.setXY(mDeleteMark._x - deleteMarkTextureXHalfLength, 1f);
        mDeleteRect.setSize(mWidth - mDeleteRect.getLeft(), getHeight() - 2f);

        onUpdatedContent();

        resetVertexSprite();
    }

    @Override
    public void onDraw(CyGraphicSystem g) {
        mBottomLinePrimitive.draw(g);
        mDeleteMark.draw(g);
    }

    @Override
    public void onRefreshScreen() {
        super.onRefreshScreen();
        resetVertexSprite();
    }

    @Override
    public void onFinal() {
        CyTextureLoaderForApplication loader = mContext.mTextureLoader;
        if (mDeleteMark != null) {
            loader.releaseTexture(mDeleteMark.getTexture());
        }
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

    /**
     * Keeps the current position and width and goes through the same change check as setItemRect.
     */
    public void setHeight(float height) {
        setItemRect(getX(), getY(), getWidth(), height);
    }

    public void setFontSize(float fontSize) {
        mSearchTextView.setFontSize(fontSize);
        // The mark is a square whose side equals the font size, which the layout insets assume.
        mDeleteMark.setSize(fontSize, fontSize);
        onChangedContent();
    }

    public void setText(String text) {
        mSearchString = text;
        mSearchTextView.setText(text);
    }

    public void setEventReceiver(CySearchHistoryListItemEventReceiver eventReceiver) {
        mSearchHistoryListItemEventReceiver = eventReceiver;
    }

    private void resetVertexSprite() {
        mBottomLinePrimitive.resetVertex();
        mDeleteMark.resetVertex();
    }

    /**
     * Passes this row along with the text so the receiver can tell which item to remove.
     */
    private void requestDelete(String text) {
        if (mSearchHistoryListItemEventReceiver == null) {
            return;
        }
        mSearchHistoryListItemEventReceiver.onDeleted(this, text);
    }

    private void requestSelect(String text) {
        if (mSearchHistoryListItemEventReceiver == null) {
            return;
        }
        mSearchHistoryListItemEventReceiver.onSelected(text);
    }

    private CyTextView createSearchTextView() {
        CyTextView view = new CyTextView(mContext);
        view.setFontColor((byte) 0x34, (byte) 0x3D, (byte) 0x43);
        view.setAlign(CyTextView.Align.LEFT);
        return view;
    }

    /**
     * onDeleted receives the row and its text; onSelected receives only the text.
     */
    public interface CySearchHistoryListItemEventReceiver {
        void onDeleted(CyNativeSearchHistoryListItem item, String searchText);

        void onSelected(String searchText);
    }
}
