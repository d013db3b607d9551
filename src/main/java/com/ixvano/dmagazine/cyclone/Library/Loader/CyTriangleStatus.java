/*
 * Holds three vertex coordinates and an ARGB fill colour for a triangle. Every setter rounds
 * coordinates up with Math.ceil, so values stored through them are whole numbers. The triangle
 * loader task reads these public fields directly to size and draw its bitmap.
 */
package com.ixvano.dmagazine.cyclone.Library.Loader;

/**
 * 三角形ステータスクラス
 */

public class CyTriangleStatus {
    public float _x1 = 0.0f;
    public float _y1 = 0.0f;
    public float _x2 = 0.0f;
    public float _y2 = 0.0f;
    public float _x3 = 0.0f;
    public float _y3 = 0.0f;

    /**
     * Packed as ARGB. The default has all four channels at 0xFF, which is opaque white.
     */
    public int _drawColor = 0xFFFFFFFF;

    /**
     * 座標を一括設定する。
     * @param x1 座標x1
     * @param y1 座標y1
     * @param x2 座標x2
     * @param y2 座標y2
     * @param x3 座標x3
     * @param y3 座標y3
     */
    public void setPosition(float x1, float y1, float x2, float y2, float x3, float y3)
    {
        // Rounding up happens before storage. For example, 10.2 becomes 11.0 and -0.5 becomes
        // -0.0.
        _x1 = (float)Math.ceil(x1);
        _x2 = (float)Math.ceil(x2);
        _x3 = (float)Math.ceil(x3);
        _y1 = (float)Math.ceil(y1);
        _y2 = (float)Math.ceil(y2);
        _y3 = (float)Math.ceil(y3);
    }

    public void setPosition1(float x1, float y1)
    {
        _x1 = (float)Math.ceil(x1);
        _y1 = (float)Math.ceil(y1);
    }

    public void setPosition2(float x2, float y2)
    {
        _x2 = (float)Math.ceil(x2);
        _y2 = (float)Math.ceil(y2);
    }

    public void setPosition3(float x3, float y3)
    {
        _x3 = (float)Math.ceil(x3);
        _y3 = (float)Math.ceil(y3);
    }

    public void setX(float x1, float x2, float x3)
    {
        _x1 = (float)Math.ceil(x1);
        _x2 = (float)Math.ceil(x2);
        _x3 = (float)Math.ceil(x3);
    }

    public void setX1(float x1) { _x1 = (float)Math.ceil(x1); }

    public void setX2(float x2) { _x2 = (float)Math.ceil(x2); }

    public void setX3(float x3) { _x3 = (float)Math.ceil(x3); }

    public void setY(float y1, float y2, float y3)
    {
        _y1 = (float)Math.ceil(y1);
        _y2 = (float)Math.ceil(y2);
        _y3 = (float)Math.ceil(y3);
    }

    public void setY1(float y1) { _y1 = (float)Math.ceil(y1); }

    public void setY2(float y2) { _y2 = (float)Math.ceil(y2); }

    public void setY3(float y3) { _y3 = (float)Math.ceil(y3); }

    public void setColor(byte r, byte g, byte b, byte a)
    {
        // Each byte is masked with 0xFF so a negative Java byte keeps its 128 to 255 value instead
        // of sign-extending. For example, r = (byte)0x80 contributes 0x00800000, and a =
        // (byte)0xFF puts 0xFF in the top eight bits.
        _drawColor = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
    }
}
