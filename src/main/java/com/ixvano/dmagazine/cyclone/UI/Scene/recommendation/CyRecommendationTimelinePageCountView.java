/*
 * Shows "current / max" page text for the recommendation timeline as a row of sprites, one per
 * rendered text texture. setPage, setCurrentPage and setViewParameters store their values and call
 * updateImmediately, which rebuilds the row in setTextToView. Numbers below 10 become one sprite,
 * larger numbers one sprite per digit, and the separator gets its own sprite. The row is reused
 * and trimmed between rebuilds, and its total width including side insets is kept for getWidth.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.recommendation;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Parts.CyUIPartsNode;
import com.ixvano.dmagazine.cyclone.application.ui.CyNodeContext;

import java.util.ArrayList;
import java.util.List;

/**
 * レコメンドタイムライン画面 ページ情報表示
 */

public class CyRecommendationTimelinePageCountView extends CyUIPartsNode {

    // ページ数
    private int mMaxPage;

    /**
     * Kept within 0..mMaxPage by setCurrentPage; it stays 0 until a page is set.
     */
    private int mCurrentPage;


    // 描画系
    private List<CySprite> mTextList = new ArrayList<CySprite>();


    // レイアウト系
    private float mWidth;           // 全体の幅
    private float mFrameHeight;     // 表示枠の高さ
    private float mXPadding;        // 表示枠のx余白
    private float mFontSize;


    // ###########################################################################################
    // override
    // ###########################################################################################
    public CyRecommendationTimelinePageCountView(CyNodeContext context) {
        super(context);
        // At construction the list is still empty, so this only requests a draw.
        setTextColor(0xFF, 0xFF, 0xFF);
    }

    @Override
    public void onDraw(CyGraphicSystem graphicSystem) {

        int num = mTextList.size();
        for (int i = 0; i < num; i++) {
            mTextList.get(i).draw(graphicSystem);
        }
    }

    @Override
    protected void updateImmediately() {

        // Any content change rebuilds all text sprites at once.
        setTextToView();
    }

    @Override
    public void onFinal() {

        CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;

        for (CySprite sprite : mTextList) {
            textureLoader.releaseTexture(sprite.getTexture());
        }
    }


    // ###########################################################################################
    // public
    // ###########################################################################################
    public void setTextColor(int r, int g, int b) {
        for (CySprite sprite : mTextList) {
            sprite.setRGB((byte) r, (byte) g, (byte) b);
        }
        mContext.setNeedsDraw();
    }

    // 現在ページ numberを設定
    public void setCurrentPage(int number) {

        // number の有効範囲
        //     0 ≦ number ≦ ページ総数
        number = Math.min(mMaxPage, Math.max(0, number));

        // Avoids reloading textures when the clamped value is unchanged, e.g. setting 7 when the
        // max is 5 and the current page is already 5.
        if (mCurrentPage == number) { return; }

        mCurrentPage = number;

        updateImmediately();
        onUpdatedContent();
    }

    // 総ページ数 numberを設定
    private void setMaxPage(int number) {

        // The total is never below one page.
        number = Math.max(1, number);

        if (mMaxPage == number) { return; }

        mMaxPage = number;

        // Clamps the current page against the new maximum, e.g. a current page of 8 becomes 5 when
        // the new max is 5.
        setCurrentPage(mCurrentPage);
        onChangedContent();
    }

    // 現在ページと総ページ数を設定
    public void setPage(int current, int max) {
        // The max is set first so that the current page is clamped against the new total, not the
        // old one.
        setMaxPage(max);
        setCurrentPage(current);
    }

    // 表示枠パラメータの設定
    public void setViewParameters(float xPadding, float fontSize, float frameHeight) {

        mXPadding = xPadding;
        mFontSize = fontSize;
        mFrameHeight = frameHeight;

        // Layout depends on these values, so the sprites are rebuilt at once.
        updateImmediately();

        onChangedContent();
    }

    public float getWidth()  { return mWidth;       }   // 横幅取得
    public float getHeight() { return mFrameHeight; }   // 高さ取得



    // ###########################################################################################
    // private
    // ###########################################################################################

    // TextViewにテキストを設定する
    private void setTextToView() {

        // Each rebuild loads fresh textures at the current font size.
        CyTextStatus textStatus = new CyTextStatus(mFontSize);
        CyTextureLoaderForApplication textureLoader = mContext.mTextureLoader;

        // Old textures are released first; reused sprites receive new ones below, and surplus
        // sprites are dropped afterwards.
        for (CySprite sprite : mTextList) {
            textureLoader.releaseTexture(sprite.getTexture());
        }

        // Text rendering is limited to the landscape device width.
        int limitWidth = (int) mContext.mDeviceInfo._landscapeWidth;

        float width = 0;
        CyTexture texture;
        int num = 0;
        // Three passes: 0 is the current page, 1 the separator, 2 the max page.
        for (int c = 0; c < 3; c++) {
            int number = 0;
            switch (c) {
                case 0: number = mCurrentPage; break;
                case 2: number = mMaxPage; break;
            }

            // The separator pass leaves number at 0, so it always takes this branch.
            if (number < 10) {
                if( c == 1 ) {  // "/"のとき
                    texture = textureLoader.loadTextureFromText(" / ", textStatus, limitWidth);
                } else {
                    texture = textureLoader.loadTextureFromText("" + number, textStatus, limitWidth);
                }

                // Reuses the sprite at this index if there is one, resizing it to the new texture;
                // otherwise a new sprite is appended.
                if (num < mTextList.size()) {
                    CySprite sprite = mTextList.get(num);

                    sprite.changeTextureWithUV(texture);
                    sprite.setSize(texture._width, texture._height);
                    sprite.resetVertex();

                } else {
                    CySprite sprite = new CySprite(texture);
                    mTextList.add(sprite);
                }

                num += 1;
                width += texture._width;

            } else {
                // Numbers of two or more digits get one sprite per digit, e.g. page 3 of 12 gives
                // "3", " / ", "1", "2", four sprites.
                String expression = "" + number;
                int end = expression.length();
                for (int i = 0; i < end; i++) {
                    texture = textureLoader.loadTextureFromText(expression.substring(i, i + 1), textStatus, limitWidth);

                    if (num < mTextList.size()) {
                        CySprite sprite = mTextList.get(num);

                        sprite.changeTextureWithUV(texture);
                        sprite.setSize(texture._width, texture._height);
                        sprite.resetVertex();

                    } else {
                        CySprite sprite = new CySprite(texture);
                        mTextList.add(sprite);
                    }

                    num += 1;
                    width += texture._width;
                }
            }
        }

        // Drops sprites left over from a longer previous string; their textures were already
        // released above.
        while (num < mTextList.size()) {
            mTextList.remove(mTextList.get(mTextList.size() - 1));
        }

        // The inset on each side is half the frame height plus the padding, e.g. a height of 40
        // and padding of 8 give 28, adding 56 to the width.
        float sx = mFrameHeight * 0.5f + mXPadding;

        width += (sx + sx);

        float x = sx;
        // Centres the text vertically in the frame using the text status height.
        float y = (mFrameHeight - textStatus.getTextHeight()) * 0.5f;

        for (CySprite node : mTextList) {
            node.setPosition(x, y);
            // Sprites are placed end to end by their own widths.
            x += node._w;
        }

        mWidth = width;

        mContext.setNeedsDraw();
    }
}
