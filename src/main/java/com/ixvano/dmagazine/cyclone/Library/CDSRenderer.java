/*
 * Draws one CDSSprite at a time as a textured quad through OpenGL ES 1.x client arrays. refresh
 * stores half the screen size and a height ratio, and draw passes these to the sprite's
 * calcVertex. draw then copies the sprite's vertices, colours and UVs into direct buffers that
 * every call reuses, points GL at them and draws a four-vertex triangle strip. Until refresh runs,
 * the values passed to calcVertex are zero, and nothing is drawn when the sprite's texture fails
 * to bind.
 */
package com.ixvano.dmagazine.cyclone.Library;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class CDSRenderer {
    private float _uv[];
    private FloatBuffer _vertexBuffer;
    private ByteBuffer _colorBuffer;
    private FloatBuffer _uvBuffer;

    private float _halfWidth, _halfHeight, _heightRate;

    public CDSRenderer()
    {
        // 配列にいれる
        _uv = new float[]{
                0.0f, 0.0f,
                0.0f, 0.0f,
                0.0f, 0.0f,
                0.0f, 0.0f
        };

        //頂点配列をByteBufferで取得
        ByteOrder r = ByteOrder.nativeOrder();
        // GL reads vertex data outside the Java heap, so this is a direct, native-order buffer; 8
        // floats hold four 2D vertices.
        _vertexBuffer = ByteBuffer.allocateDirect(8*4).order(r).asFloatBuffer();

        //カラーバッファ
        _colorBuffer = ByteBuffer.allocateDirect(4 * 4).order(r);

        _uvBuffer = ByteBuffer.allocateDirect(8 * 4).order(r).asFloatBuffer();

        _halfWidth = 0;
        _halfHeight = 0;
        _heightRate = 0;
    }

    public void refresh(float width, float height)
    {
        _halfWidth = width * 0.5f;
        _halfHeight = height * 0.5f;

        //画面の大きさに合わせたぞ！
        _heightRate = (height / width) / -_halfHeight;
    }

    public void draw(GL10 gl, CDSSprite src)
    {
        if(src.bind(gl))
        {
            //バインド成功！

            //テクスチャを有効にするぞ
            gl.glEnable(GL10.GL_TEXTURE_2D);

            //オブジェクト座標の計算を行う
            if(src._rec != 0)
            {
                src.calcVertex(_halfWidth, _halfHeight, _heightRate);
            }

            //配列を ByteBuffer にいれて頂点ポインタを登録するぞ
            _vertexBuffer.put(src._vertex);
            // put leaves the position at the end, so it is rewound for GL to read from the start;
            // this also lets the next draw overwrite from index 0.
            _vertexBuffer.position(0);
            gl.glVertexPointer(2, gl.GL_FLOAT, 0, _vertexBuffer);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);

            //カラーを適用しろ！
            _colorBuffer.put(src._color);
            _colorBuffer.position(0);
            gl.glColorPointer(4, GL10.GL_UNSIGNED_BYTE, 0, _colorBuffer);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);

            //uvの座標を変換
            src.setUVArray(_uv);
            _uvBuffer.put(_uv);
            _uvBuffer.position(0);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _uvBuffer);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

            //描画
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

            //テクスチャをリセットしておく
            gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        }
    }

    public void release()
    {
        _uv=null;
        _colorBuffer = null;
        _vertexBuffer = null;
        _uvBuffer = null;
    }

}
