/*
 * Keeps a sprite's texture and its texture coordinates as fractions of the texture size, on top of
 * what CDSPrimitive holds. Setters take pixel positions or rates and divide by the texture's
 * _width and _height. A texture must therefore be set through the texture constructor,
 * resetTextureUV or resetTexture before those setters or bind are called. CDSRenderer and
 * CDSSpriteCache read the UVs back through setUVArray and call bind before drawing.
 */
package com.ixvano.dmagazine.cyclone.Library;

import javax.microedition.khronos.opengles.GL10;

public class CDSSprite extends CDSPrimitive{
    private CDSTexture _texture;
    public float _uvLeft, _uvTop;
    private float _uvRight, _uvBottom;



    /**
     * With no texture yet, the UVs cover the full 0..1 range.
     */
    public CDSSprite()
    {
        _texture = null;
        _uvLeft = 0.0f;
        _uvTop = 0;
        _uvRight = 1.0f;
        _uvBottom = 1.0f;
    }

    public CDSSprite(CDSTexture texture)
    {
        resetTextureUV(texture);
        // The sprite takes the source image's pixel size as its _w and _h.
        _w = _texture._srcWidth;
        _h = _texture._srcHeight;
    }

    public String getTextureName()
    {
        return _texture._name;
    }

    public void resetTextureUV(CDSTexture texture)
    {
        _texture = null;
        _texture = texture;
        _uvLeft = 0;
        _uvTop = 0;
        // Only the used part of a padded texture is mapped: a 300x200 image in a 512x256 texture
        // gives right ≈ 0.586 and bottom ≈ 0.781.
        _uvRight = (float)_texture._srcWidth / _texture._width;
        _uvBottom = (float)_texture._srcHeight / _texture._height;
    }

    /**
     * Unlike resetTextureUV, this keeps the current UVs.
     */
    public void resetTexture(CDSTexture texture)
    {
        _texture = null;
        _texture = texture;
    }

    //上下のUVを入れ替える
    public void changePort()
    {
        // Swapping top and bottom flips the sampled image vertically.
        float temp = _uvTop;
        _uvTop = _uvBottom;
        _uvBottom = temp;
    }

    //UV情報を変更
    public void setUV(float left, float top, float right, float bottom)
    {
        // Pixel positions become fractions: left 64 on a 256-wide texture gives 0.25.
        _uvLeft = left / _texture._width;
        _uvTop = top / _texture._height;
        _uvRight = right / _texture._width;
        _uvBottom = bottom / _texture._height;
    }

    public void setUV2(float right, float bottom)
    {
        _uvRight = right / _texture._width;
        _uvBottom = bottom / _texture._height;
    }

    public void setUVX2(float right)
    {
        _uvRight = right / _texture._width;
    }

    public void setUVY2(float bottom)
    {
        _uvBottom = bottom / _texture._height;
    }

    public void setUVYRate(float top)
    {
        // top is a rate of the source height: for 200 of 256 rows and top 0.5, _uvTop = 0.78125 ×
        // 0.5 ≈ 0.39.
        _uvTop = ((float)_texture._srcHeight / _texture._height) * top;
    }

    public void setUVY2Rate(float bottom)
    {
        _uvBottom = ((float)_texture._srcHeight / _texture._height) * bottom;
    }

    public void setUVY2Default()
    {
        _uvBottom = (float)_texture._srcHeight / _texture._height;
    }

    public void setUVY2Non()
    {
        _uvBottom = 0.0f;
    }

    //float[8]の配列にUVを格納する(アレイポイント)
    public void setUVArray(float uv[])
    {
        uv[0] = _uvLeft;
        uv[1] = _uvTop;
        uv[2] = _uvLeft;
        uv[3] = _uvBottom;
        uv[4] = _uvRight;
        uv[5] = _uvTop;
        uv[6] = _uvRight;
        uv[7] = _uvBottom;
    }

    //index を基準に数値を代入
    public void setUVArray(int index, float uv[])
    {
        // Writes 8 floats from index onward, so uv needs at least index + 8 elements;
        // CDSSpriteCache passes one 8-float slot per sprite.
        uv[index] = _uvLeft;
        uv[index + 1] = _uvTop;
        uv[index + 2] = _uvLeft;
        uv[index + 3] = _uvBottom;
        uv[index + 4] = _uvRight;
        uv[index + 5] = _uvTop;
        uv[index + 6] = _uvRight;
        uv[index + 7] = _uvBottom;
    }

    //テクスチャをバインドするぞ
    public boolean bind(GL10 gl)
    {
        //テクスチャを bind するぞ(trueあるいはfalseが帰って来る)
        return _texture.bind(gl);
    }

    @Override
    public void release() {
        // リリースの処理をする
        super.release();

        // Only the reference is dropped; the GL texture stays with the CDSTexture.
        _texture = null;
    }
}
