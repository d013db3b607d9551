/*
 * Wraps one OpenGL texture together with its padded and source pixel sizes, an optional pending
 * Bitmap and a reference count. The usual order is setSize and setBitmap, then createGLData(gl) on
 * the GL thread to upload and recycle the bitmap. After that, bind succeeds while a texture id
 * exists. create and destroy count users, and destroy releases the GL texture once the count
 * reaches zero or below. subtractionCount only reports that point and leaves the release to the
 * caller.
 */
package com.ixvano.dmagazine.cyclone.Library;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public class CDSTexture {
    /**
     * _width/_height are the texture's size and _srcWidth/_srcHeight the image's; CDSSprite uses
     * their ratio for UVs.
     */
    protected int _width, _height;
    public int _srcWidth, _srcHeight;
    public int _textureId;
    private int _refs;
    public String _name;

    private Bitmap _bitmap;

    public CDSTexture(String name)
    {
        _width = 0;
        _height = 0;
        _srcWidth = 0;
        _srcHeight = 0;
        _textureId = 0;
        _name = name;
        _bitmap = null;
        _refs = 0;
    }

    // BITMAPをテキスチャにして作成(すぐ消えるよ！！)
    public void createGLData(GL10 gl)
    {
        // With no pending bitmap nothing happens, so a second call after the upload creates no
        // second texture.
        if(_bitmap != null)
        {
            //テクスチャを作成
            createGLData(gl, _bitmap);

            //ビットマップをリリース
            _bitmap.recycle();
            // This overload recycles the stored bitmap; createGLData(gl, src) leaves src alone.
            _bitmap = null;
        }
    }

    public void createGLData(GL10 gl, Bitmap src)
    {
        //GLのテクスチャを登録するぞ！
        int[] textures = new int[1];
        // glGenTextures writes the new texture name into textures[0].
        gl.glGenTextures(1, textures, 0);
        _textureId = textures[0];

        //テクスチャのバインド
        gl.glBindTexture(GL10.GL_TEXTURE_2D, _textureId);

        //テクスチャの特徴を設定
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Linear filtering both ways; clamping to the edge keeps sampling from wrapping around at
        // the borders.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        //画像を登録
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, src, 0);

        //テクスチャバインドリセット 0番
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
    }

    public boolean bind(GL10 gl)
    {
        //テクスチャがない場合は描画しない
        if(_textureId == 0)
        {
            // Id 0 is GL's "no texture" name; it holds until the upload and again after release,
            // so callers skip drawing.
            return false;
        }

        //そうでない場合は GL にテクスチャをセットする
        gl.glBindTexture(GL10.GL_TEXTURE_2D, _textureId);

        return true;
    }

    public void create()
    {
        //キャッシュ参照カウントアップ
        _refs++;
    }

    public void setSize(int width, int height, int srcWidth, int srcHeight)
    {
        _width = width;
        _srcWidth = srcWidth;
        _height = height;
        _srcHeight = srcHeight;
    }

    public void setBitmap(Bitmap src)
    {
        _bitmap = src;
    }

    //参照カウンタが0になったルールで true 範囲内だったらfalse
    public boolean destroy(GL10 gl)
    {
        // After two create calls, the first destroy leaves 1 and returns false; the second reaches
        // 0, releases and returns true.
        _refs--;
        if(_refs <= 0)
        {
            // 解放コードを通すぞ
            release(gl);
            return true;
        }

        return false;
    }

    // これを呼び出すと参照カウンタが引かれ０以下だったらtrueが返ってくる（解放はしない）
    public boolean subtractionCount()
    {
        _refs--;
        if(_refs <= 0)
        {
            return true;
        }

        return false;
    }

    public void release(GL10 gl)
    {
        //テクスチャが存在して
        if(gl != null && _textureId != 0)
        {
            //テクスチャ削除！
            gl.glDeleteTextures(1, new int[]{ _textureId  }, 0);
        }

        //Bitmap だけでなく再度、ロードがあると考える
        _textureId = 0;
        // The name is cleared along with the id, so getTextureName on a sprite using this texture
        // then returns null.
        _name = null;

        //ビットマップがあったらリサイクルする
        if(_bitmap != null)
        {
            //リサイクルする
            _bitmap.recycle();
            //nullにして開放
            _bitmap = null;
        }

    }

}
