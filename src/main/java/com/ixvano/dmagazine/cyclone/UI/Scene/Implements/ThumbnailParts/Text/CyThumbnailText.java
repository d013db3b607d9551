/*
 * Holds one line of thumbnail text with its normal texture, an optional enlarged texture, a sprite
 * built from the normal texture and a color primitive. createNotEnlarged or createEnlarged request
 * a texture through CySceneStatus.createTextHolder, adaptationEnlarged moves a finished enlarged
 * texture into the normal slot, and setSprite then builds or retargets the sprite from mTexture so
 * that draw can show it. clear releases both textures at once through the loader, while
 * clearBooking hands them to a release queue instead. createColor4 reads the sprite alpha and the
 * texture height, so setSprite must have produced a sprite before it is called.
 */
package com.ixvano.dmagazine.cyclone.UI.Scene.Implements.ThumbnailParts.Text;

import com.ixvano.dmagazine.cyclone.Library.Graphics.CyGraphicSystem;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyPrimitive;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CySprite;
import com.ixvano.dmagazine.cyclone.Library.Graphics.CyTexture;
import com.ixvano.dmagazine.cyclone.Loader.CyTextStatus;
import com.ixvano.dmagazine.cyclone.Loader.CyTextureLoaderForApplication;
import com.ixvano.dmagazine.cyclone.UI.Scene.Implements.CySceneStatus;
import com.ixvano.dmagazine.cyclone.application.ui.CyReleaseBookingQueue;

import java.util.List;

public class CyThumbnailText {
    //sprite
    public CySprite mSprite ;
    //黒い背景(薄くせる用)
    public CyPrimitive mColor4 ;
    public CyTexture mTexture ;
    /**
     * A non-null value means an enlarged texture was requested; isLoaded and
     * getLastDrawTextureNotBlank look at it before mTexture.
     */
    public CyTexture mEnlargedTexture ;
    public String mText ;
    /**
     * Only ever set to true in this class; nothing here resets it.
     */
    private boolean mShouldSyncCreate ;

    public CyThumbnailText() {
        mSprite = null;
        mColor4 = null ;
        mTexture = null;
        mEnlargedTexture = null;
        mText = null ;
        mShouldSyncCreate = false;
    }

    public void setText(String text) {
        mText = text;
    }

    /**
     * An index at or past the end clears the text, e.g. a list of 2 with index 2 gives null; a
     * negative index still reaches List.get and throws.
     */
    public void setTextWithList(List<String> list, int index) {
        if (index < list.size()) {
            mText = list.get(index);
        }else{
            //なし
            mText = null;
        }
    }

    public String getText() {
        return mText;
    }

    public void draw(CyGraphicSystem system) {
        if (mSprite != null) {
            system.draw(mSprite);
        }
    }

    public void drawColor(CyGraphicSystem system) {
        if (mColor4 != null) {
            system.draw(mColor4);
        }
    }

    /**
     * Sprite vertices are reset, but the color primitive is discarded entirely rather than reset.
     */
    public void onRefreshScreen() {
        if(mSprite != null){
            mSprite.resetVertex();
        }
        mColor4 = null ;
    }

    public void setAlpha(byte a) {
        if (mSprite != null) {
            mSprite.setAlpha(a);
        }
        // Only vertices 2 and 3 follow the new alpha; vertices 0 and 1 keep the zero alpha set by
        // createColor4.
        if (mColor4 != null) {
            mColor4.setAlphaBlendOne(2, a);
            mColor4.setAlphaBlendOne(3, a);
        }
    }

    public CyPrimitive createColor4() {
        //透明度はSpriteと合わせる
        mColor4 = new CyPrimitive();
        mColor4.setAlphaBlendOne(0,(byte)0);
        mColor4.setAlphaBlendOne(1,(byte)0);
        byte a = mSprite.getA();
        mColor4.setAlphaBlendOne(2,a);
        mColor4.setAlphaBlendOne(3,a);
        mColor4.setHeight(mTexture._height);
        return this.mColor4;
    }

    public CyPrimitive createColor4(short alpha) {
        //透明度はSpriteと合わせる
        mColor4 = new CyPrimitive();
        mColor4.setAlphaBlendOne(0, (byte) 0);
        mColor4.setAlphaBlendOne(1, (byte) 0);
        byte a = mSprite.getA();
        //色成分はSpriteの透明度で割合を掛ける
        byte c = (byte) (int) (alpha * ((a & 0xff) / 255.0f));
        mColor4.setColor(2, c, c, c, a);
        mColor4.setColor(3, c, c, c, a);
        mColor4.setHeight(mTexture._height);
        return this.mColor4;
    }

    public void setNullColor4() {
        this.mColor4 = null;
    }

    /**
     * Releases both textures immediately and drops sprite and color, leaving only the text and the
     * sync flag.
     */
    public void clear(CyTextureLoaderForApplication textureLoad) {
        //enlarged
        if (mEnlargedTexture != null) {
            textureLoad.releaseTexture(mEnlargedTexture);
            mEnlargedTexture = null;
        }
        //normal
        if (mTexture != null) {
            textureLoad.releaseTexture(mTexture);
            mTexture = null;
        }
        mColor4 = null ;
        mSprite = null ;
    }

    /**
     * Queues the textures for later release instead of releasing them now, and leaves mSprite and
     * mColor4 as they are.
     */
    public void clearBooking(CyReleaseBookingQueue bookingQueue) {
        //enlarged
        if (mEnlargedTexture != null) {
            bookingQueue.setTexture(mEnlargedTexture);
            mEnlargedTexture = null;
        }
        //normal
        if (mTexture != null) {
            bookingQueue.setTexture(mTexture);
            mTexture = null;
        }
    }

    public void createEnlarged(CyTextStatus textSystem
                                        , int size
                                        , boolean isIntentional
                                        , CySceneStatus sceneStatus) {
        //作製
        CyTexture texture;
        // The current enlarged texture is handed to createTextHolder and replaced by whatever it
        // returns.
        texture = sceneStatus.createTextHolder(mText, textSystem, size, isIntentional, mEnlargedTexture);
        mEnlargedTexture = texture;

        if (mTexture != null) {
            //テクスチャが読み込み終わっていなかったら読み込み中の物に置き換え＆テクスチャを開放
            if (mTexture.isLoaded() == false) {
                sceneStatus.releaseTexture(mTexture);
                mTexture = sceneStatus.getBlankTexture();
            }
        }
    }

    /**
     * Works like createEnlarged but for the normal slot; the enlarged texture is released
     * afterwards, so isRequestEnlarged turns false.
     */
    public void createNotEnlarged(CyTextStatus textSystem
			    							, int size
			    							, boolean isIntentional
			    							, CySceneStatus sceneStatus) {
        //作製
        CyTexture texture;
        texture = sceneStatus.createTextHolder(mText, textSystem, size, isIntentional, mTexture);
        mTexture = texture;

        //大きいウィンドウ用テクスチャを開放
        if (mEnlargedTexture != null) {
            sceneStatus.releaseTexture(mEnlargedTexture);
            mEnlargedTexture = null;
        }
    }

    /**
     * 画像ビューでの表示に切替
     */
    public void adaptationEnlarged(CySceneStatus sceneStatus) {
        //大きいテクスチャがあれば大きいテクスチャを採用
        if (mEnlargedTexture != null) {
            //現在のテクスチャ開放
            sceneStatus.releaseTexture(mTexture);

            //大きいテクスチャを採用
            mTexture = mEnlargedTexture;

            //大きいウィンドウ用テクスチャを無効化
            mEnlargedTexture = null;
        }
    }

    /**
     * Dereferences mTexture, so it must not be null. An existing sprite is retargeted with new UVs
     * rather than rebuilt, then sized to the texture height and given setBlack; call it again
     * after any change of mTexture.
     */
    public void setSprite() {
        if (mTexture.isEnable()) {
            if (mSprite != null) {
                mSprite.changeTextureWithUV(mTexture);
            } else {
                mSprite = new CySprite(mTexture);
            }
            //リスト用の高さに変更
            mSprite.setHeight(mTexture._height);
            mSprite.setBlack();
        }else{
            //ロードされていないのでスプライトは作らない
            mSprite = null;
        }
    }

    /**
     * While an enlarged texture exists only its state counts, even if mTexture is still loading;
     * with neither texture the answer is false.
     */
    public boolean isLoaded() {
        if (mEnlargedTexture != null) {
            return mEnlargedTexture.isLoaded();
        }
        if (mTexture != null) {
            return mTexture.isLoaded();
        }
        return false;
    }

    /**
     * 仮テクスチャの読み込みがロードされたのかを取得
     */
    public boolean isTempLoaded() {
        // Looks only at mTexture and ignores any enlarged request.
        if (mTexture != null) {
            return mTexture.isLoaded();
        }
        return false;
    }

    public boolean isRequestEnlarged() {
        return mEnlargedTexture != null;
    }

    /**
     * 最後に描画したテクスチャを返す
     */
    public CyTexture getLastDrawTextureNotBlank() {
        // Prefers a non-blank enlarged texture, then a non-blank normal one, else null.
        if (mEnlargedTexture != null) {
            if (mEnlargedTexture.isBlank() == false) {
                return mEnlargedTexture;
            }
        }
        if (mTexture != null) {
            if (mTexture.isBlank() == false) {
                return mTexture;
            }
        }
        return null;
    }

    /**
     * 同期生成を行うか
     */
    public void setShouldSyncCreate() {
        mShouldSyncCreate = true;
    }

    public boolean shouldSyncCreate() {
        return mShouldSyncCreate;
    }

}
