/*
 * Builds and holds the textures and vertical offsets for a list's side icons: one text badge shown
 * as "新刊"/"あり", another as "保存"/"済み", and a "＞" arrow. createTextureWithTypeBit picks which set to
 * rebuild. Each badge pair is built first word, then second, and the second word reuses the first
 * word's text style, so both words share one font size. Each rebuild stores the new texture in its
 * field before releasing the one it replaces. It also records Y offsets that getTextY and
 * getTextFixH hand back to the drawing code, and onFinal releases all five textures through the
 * given loader.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.Status;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.List.Implements.CyListStatus;

/**
 * 本棚UIのアイコン画像GUI関連を保持するクラス
 *
 */
public class CySceneStatusForSideIcon {
    /**
     * あり画像
     */
    private CyTexture mNewIconTextTexture2;

    /**
     * 新刊画像
     */
    private CyTexture mNewIconTextTexture1;

    /**
     * 済み画像
     */
    private CyTexture mLoadedTextTexture2;

    /**
     * 保存画像
     */
    private CyTexture mLoadedTextTexture1;

    /**
     * 矢印画像
     */
    private CyTexture mArrowTexture;

    /**
     * 新刊テキスト画像のY座標
     */
    private float mTextYNewBook;

    /**
     * 新刊テキスト画像のその他補正付きY座標
     */
    private float mTextFixHNewBook;

    /**
     * 保存済みテキスト画像のY座標
     */
    private float mTextYLoaded;

    /**
     * 保存済みテキスト画像のその他補正付きY座標
     */
    private float mTextFixHLoaded;

    /**
     * 矢印のY座標
     */
    private float mTextYOther;

    /**
     * タイプビットに従い、アイコンテクスチャを生成
     *
     * @param typeBit		1			→新刊アイコン
     * 						2			→保存済みアイコン
     * 						0			→矢印
     * @param mainStatus	メインステータス
     */
    public void createTextureWithTypeBit(byte typeBit, CyListStatus mainStatus) {
        // Type 1 rebuilds the 新刊/あり pair and type 2 the 保存/済み pair. The order inside each pair is
        // required, because the second call reads the texture the first call has just stored and
        // takes its style. Any value other than 0, 1 or 2 does nothing.
        if (typeBit == 1) {
            createTextureInClass((byte)0, mainStatus);
            createTextureInClass((byte)1, mainStatus);
        } else if (typeBit == 2) {
            createTextureInClass((byte)2, mainStatus);
            createTextureInClass((byte)3, mainStatus);
        } else if (typeBit == 0) {
            createArrowTexture(mainStatus);
        }
    }

    /**
     * テクスチャの作成
     *
     * @param classBit		0	                →新刊アイコン・新刊バージョン
     * 						1	                →新刊アイコン・ありバージョン
     * 						2	                →保存済みアイコン・保存バージョン
     * 						3	                →保存済みアイコン・済みバージョン
     * @param mainStatus	ListStatus
     */
    private void createTextureInClass(byte classBit, CyListStatus mainStatus) {
        String text;
        CyTexture removeTexture;
        // The slot's old texture is captured here and released only at the end, after its
        // replacement has been stored, so the field never points at a texture that was released
        // here.
        if (classBit == 0) {
            removeTexture = mNewIconTextTexture1;
            text = "新刊";
        } else if (classBit == 1) {
            removeTexture = mNewIconTextTexture2;
            text = "あり";
        } else if (classBit == 2) {
            removeTexture = mLoadedTextTexture1;
            text = "保存";
        } else {
            removeTexture = mLoadedTextTexture2;
            text = "済み";
        }
        // Icon width is 90% of the menu size, but the margin is kept to at least 4. A size of 100
        // gives 90, a margin of 10. A size of 30 gives 27, whose margin of 3 is widened to 4,
        // giving 26.
        final float bodyRange = mainStatus._contentMenuSize;
        float iconRange = bodyRange * 0.9f;
        // 余白が4以下の場合は余白を4に揃える
        if (bodyRange - iconRange <= 4.0f) {
            iconRange = bodyRange - 4.0f;
        }
        CyTextStatus textStatus;
        // Truncating to int sets the width limit both for the font fitting below and for the
        // texture loader; 26.0 gives 26.
        int maxWidth = (int)(iconRange);
        // Only classes 0 and 2 measure and fit a font. Classes 1 and 3 take their style from the
        // texture just built for class 0 or class 2.
        if (classBit == 2) {
            float baseH = iconRange * 0.5f;
            // The font starts at 35% of the menu size, for example 14 for a size of 40. It shrinks
            // only if either word of the pair would reach the width limit, so both words of a
            // badge fit at the same size.
            float fontSize = mainStatus._contentMenuSize * 0.35f;
            float loopFontSize = fontSize;
            textStatus = new CyTextStatus(fontSize, (byte)-32, (byte)95, (byte)0, (byte)-1, (byte)0, (byte)0, (byte)0, (byte)0);
            float textRange = textStatus.getTextWidth(text);
            if (textRange >= maxWidth || textStatus.getTextWidth("済み") >= maxWidth) {
                // The loop drops the size one whole point at a time from the floor of the start
                // size, rebuilding the style each time. It stops when both words are narrower than
                // the limit or the size goes below 1; in that last case a size of 1 is forced.
                fontSize = (float)Math.floor(loopFontSize);
                while ((textStatus.getTextWidth("保存") >= maxWidth || textStatus.getTextWidth("済み") >= maxWidth) && fontSize >= 1.0f) {
                    textStatus = new CyTextStatus(fontSize, (byte)-32, (byte)95, (byte)0, (byte)-1, (byte)0, (byte)0, (byte)0, (byte)0);
                    fontSize = fontSize - 1.0f;
                }
                if (fontSize < 1.0f) {
                    textStatus = new CyTextStatus(1.0f, (byte)-32, (byte)95, (byte)0, (byte)-1, (byte)0, (byte)0, (byte)0, (byte)0);
                }
            }
            // Vertical metrics are calculated only after the font size is final. That way plusH,
            // which is the text height minus the ascender-to-cap-height gap plus the descender,
            // reflects the size actually used.
            textStatus.setCalcData();
            float plusH = textStatus.getTextHeight() - (textStatus.ascender - textStatus.capHeight) + textStatus.descender;
            // The text is centred in the top half of the icon (baseH). The stored Y subtracts the
            // ascender-to-cap-height gap, so drawing from it puts the cap line at the centred
            // position. The extra offset is half of that centred gap.
            float y = (baseH - plusH) * 0.5f;
            mTextYLoaded = y - (textStatus.ascender - textStatus.capHeight);
            mTextFixHLoaded = y * 0.5f;
        } else if (classBit == 3) {
            // Reuses the style of the 保存 texture, which createTextureWithTypeBit builds just
            // before this call. Calling this class first would read whatever texture the field
            // held before.
            textStatus = (CyTextStatus)((CyTexture.CyTextTextureProtocol)getTexture((byte)2)).getStatus();
        } else if (classBit == 0) {
            float baseH = iconRange * 0.5f;
            float fontSize = mainStatus._contentMenuSize * 0.35f;
            float loopFontSize = fontSize;
            textStatus = new CyTextStatus(fontSize, (byte)0, (byte)-111, (byte)93, (byte)-1, (byte)0, (byte)0, (byte)0, (byte)0);
            float textRange = textStatus.getTextWidth("新刊");
            if (textRange >= maxWidth || textStatus.getTextWidth("あり") >= maxWidth) {
                fontSize = (float)Math.floor(loopFontSize);
                while ((textStatus.getTextWidth("新刊") >= maxWidth || textStatus.getTextWidth("あり") >= maxWidth) && fontSize >= 1.0f) {
                    textStatus = new CyTextStatus(fontSize, (byte)0, (byte)-111, (byte)93, (byte)-1, (byte)0, (byte)0, (byte)0, (byte)0);
                    fontSize = fontSize - 1.0f;
                }
                if (fontSize < 1.0f) {
                    textStatus = new CyTextStatus(1.0f, (byte)0, (byte)-111, (byte)93, (byte)-1, (byte)0, (byte)0, (byte)0, (byte)0);
                }
            }
            textStatus.setCalcData();
            float plusH = textStatus.getTextHeight() - (textStatus.ascender - textStatus.capHeight) + textStatus.descender;
            float y = (baseH - plusH) * 0.5f;
            mTextYNewBook = y - (textStatus.ascender - textStatus.capHeight);
            mTextFixHNewBook = y * 0.5f;
        } else {
            // The same reuse applies to あり, which takes the style of the 新刊 texture built just
            // before it.
            textStatus = (CyTextStatus)((CyTexture.CyTextTextureProtocol)getTexture((byte)0)).getStatus();
        }
        // The new texture goes into the slot chosen by classBit, which is the slot captured as
        // removeTexture above. Only then is the previous texture released.
        CyTexture mainTexture = mainStatus.getTextureLoader().loadTextureFromText(text, textStatus, maxWidth);
        if (classBit == 0) {
            mNewIconTextTexture1 = mainTexture;
        } else if (classBit == 1) {
            mNewIconTextTexture2 = mainTexture;
        } else if (classBit == 2) {
            mLoadedTextTexture1 = mainTexture;
        } else {
            mLoadedTextTexture2 = mainTexture;
        }
        mainStatus.getTextureLoader().releaseTexture(removeTexture);
    }

    /**
     * 矢印テクスチャの作成
     *
     * @param mainStatus	ListStatus
     */
    public void createArrowTexture(CyListStatus mainStatus) {
        // The arrow uses the full menu size as its font size, with no fitting loop. Its texture
        // width limit comes from the list status rather than from the icon width.
        CyTexture removeTexture = mArrowTexture;
        final float bodyRange = mainStatus._contentMenuSize;
        CyTextStatus textStatus = new CyTextStatus(bodyRange, (byte)-125, (byte)-125, (byte)-125, (byte)-1, (byte)0, (byte)0, (byte)0, (byte)0);
        textStatus.setCalcData("＞");
        // The arrow uses the same visible-height measure as the badges, but is centred in the
        // whole list panel height rather than in half an icon. For example, a panel of 120 and a
        // measure of 40 give (120 - 40) / 2 = 40, before the ascender-to-cap-height gap is
        // subtracted.
        float textRange = textStatus.getTextHeight() - (textStatus.ascender - textStatus.capHeight) + textStatus.descender;
        float y = mainStatus._listPanelHeight;
        mTextYOther = (y - textRange) * 0.5f - (textStatus.ascender - textStatus.capHeight);
        CyTexture texture = mainStatus.getTextureLoader().loadTextureFromText("＞", textStatus, mainStatus._textMaxWidth);
        mArrowTexture = texture;
        // The old arrow texture is released only after the new one is stored.
        mainStatus.getTextureLoader().releaseTexture(removeTexture);
    }

    /**
     * テクスチャの取り出し
     *
     * @param classBit		0	                →新刊アイコン・新刊バージョン
     * 						1	                →新刊アイコン・ありバージョン
     * 						2	                →保存済みアイコン・保存バージョン
     * 						3	                →保存済みアイコン・済みバージョン
     * @return CyTexture
     */
    public CyTexture getTexture(byte classBit) {
        // Any classBit above 2, or any negative value, falls through to the 済み texture.
        if (classBit == 0) {
            return mNewIconTextTexture1;
        } else if (classBit == 1) {
            return mNewIconTextTexture2;
        } else if (classBit == 2) {
            return mLoadedTextTexture1;
        } else {
            return mLoadedTextTexture2;
        }
    }

    /**
     * 矢印テクスチャの取り出し
     *
     * @return CyTexture
     */
    public CyTexture getArrowTexture() {
        return mArrowTexture;
    }

    /**
     * 指定タイプのテキストY座標の取り出し
     *
     * @param typeBit		1	                →新刊アイコン
     * 						2	                →保存済みアイコン
     * 						その他	            →矢印
     * @return 座標Y
     */
    public float getTextY(byte typeBit) {
        // Any typeBit other than 1 or 2 returns the arrow offset, which createArrowTexture sets.
        if (typeBit == 1) {
            return mTextYNewBook;
        } else if (typeBit == 2) {
            return mTextYLoaded;
        } else {
            return mTextYOther;
        }
    }

    /**
     * 指定タイプのテキストのその他補正付きY座標の取り出し
     *
     * @param typeBit		1	                →新刊アイコン
     * 						2	                →保存済みアイコン
     * 						その他	            →補正なし
     * @return 座標Y
     */
    public float getTextFixH(byte typeBit) {
        // Only the two badge types carry the extra offset; any other type, including the arrow,
        // gets 0.
        if (typeBit == 1) {
            return mTextFixHNewBook;
        } else if (typeBit == 2) {
            return mTextFixHLoaded;
        } else {
            return 0.0f;
        }
    }

    /**
     * 終了処理
     *
     * @param textureLoader		テクスチャローダ
     */
    public void onFinal(CyTextureLoaderForApplication textureLoader) {
        // The fields are not cleared after release, so these textures must not be used after this
        // call.
        textureLoader.releaseTexture(mNewIconTextTexture1);
        textureLoader.releaseTexture(mNewIconTextTexture2);
        textureLoader.releaseTexture(mLoadedTextTexture1);
        textureLoader.releaseTexture(mLoadedTextTexture2);
        textureLoader.releaseTexture(mArrowTexture);
    }
}
