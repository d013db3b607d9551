/*
 * Mutable pair of float coordinates with public fields, zero by default and set together.
 */
package com.ixvano.dmagazine.cyclone.Library;

public class CDSVector2 {
    public float _x, _y;

    public CDSVector2()
    {
        _x = 0;
        _y = 0;
    }

    public CDSVector2(float x, float y)
    {
        _x = x;
        _y = y;
    }

    //セットメソッド
    public void set(float x, float y)
    {
        _x = x;
        _y = y;
    }
}
