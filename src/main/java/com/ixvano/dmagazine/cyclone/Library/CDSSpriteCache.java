/*
 * Batches sprites that share one texture into a single draw. addSprite passes each sprite to the
 * CDSPrimitiveCache base and writes its eight UV floats into the matching slot of _uv. draw then
 * binds the texture, uploads all of _uv and lets drawStrip send the geometry. Only setupBuffer
 * allocates _uv and _uvBuffer, and it keeps earlier UVs when it grows them.
 */
package com.ixvano.dmagazine.cyclone.Library;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

// スプライトキャッシュ
public class CDSSpriteCache extends CDSPrimitiveCache{
    private float[] _uv;
    private FloatBuffer _uvBuffer;

    public CDSSpriteCache(int num)
    {
        super(num);
    }

    public void draw(GL10 gl, CDSTexture texture)
    {
        // With nothing queued, nothing is bound; if the bind fails, _num is reset to 0 and the
        // queued sprites are dropped.
        if(_num > 0)
        {
            //描画するものがあるぞ
            if(texture.bind(gl))
            {
                //master テクスチャが引けたぞ

                //uv の セットをするぞ
                _uvBuffer.put(_uv);
                // _uv holds num * 8 floats, the same as the buffer's capacity, so the whole array
                // goes up even when fewer slots are filled.
                _uvBuffer.position(0);
                gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _uvBuffer);
                gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

                //最後に描画のバッファを送るぞ
                drawStrip(gl);

                //テクスチャをリセットしておく
                gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
            }
            else
            {
                //テクスチャが引けなかった(これだと何も描画されない)
                //バッファの数をゼロにしておく
                _num = 0;
            }
        }
    }

    //スプライが追加される究極の場所だ
    public void addSprite(CDSSprite src)
    {
        // The slot comes from _num after add: when _num reads 3, this sprite's UVs fill floats 16
        // to 23.
        add(src);

        //UV も追加させるぞ
        src.setUVArray( (_num - 1) * 8, _uv);

    }

    @Override
    public void setupBuffer(int num)
    {
        // A non-positive count leaves the buffers untouched; a count below 12 is raised to 12, so
        // setupBuffer(5) gives 96 UV floats and a 384-byte buffer.
        if(num <= 0)
        {
            //何もしない
            return;
        }

        //４、コミットの最大数を変更するぞ
        if(num < 12)
        {
            //バッファ数は最低値をクリアする
            num = 12;
        }

        //メモリ空間の再確保じゃ
        int oldMax = _max;
        // _max is saved in oldMax before the base call, so the copy below uses the previous
        // capacity.
        super.setupBuffer(num);

        float uvTemp[] = _uv;
        _uv = null;

        //新しい配列を作っていきます
        _uv = new float[num * 8];

        //もし前から情報があればそのデータをコピーする(最大値なので0ではない)
        if(uvTemp != null)
        {
            //新しくデータをもらってくる
            int tempData = oldMax * 8;
            // Copies the first oldMax * 8 floats, the UVs of every earlier slot.
            for(int i = 0;i < tempData;i++)
            {
                _uv[i] = uvTemp[i];
            }
        }


        _uvBuffer = null;

        //UV配列をByteBufferで取得
        _uvBuffer = ByteBuffer.allocateDirect(num * 8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();

    }

    @Override
    public void release()
    {
        //release の 処理をするぞ
        super.release();

        //解放をするぞ
        _uv = null;
        _uvBuffer = null;
    }
}
