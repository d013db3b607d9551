/*
 * Holds the latest touch position and one of three event types, starting as TOUCH_UP at the
 * origin.
 */
package com.ixvano.dmagazine.cyclone.Library;

public class CDSTouch {
    public static final int TOUCH_DOWN = 111, TOUCH_DRAG = 112, TOUCH_UP = 113;
    public int _type;
    public float _x, _y;

    //変数の セットをするぞ
    public CDSTouch()
    {
        _type = TOUCH_UP;
        _x = 0.0f;
        _y = 0.0f;
    }

    // 位置と種類をセットするぞ
    public void set(float x, float y, int type)
    {
        _x = x;
        _y = y;
        _type = type;
    }

    // 種類だけを更新し、位置情報は更新しない
    public void set(int type)
    {
        // A type-only update keeps the last coordinates.
        _type = type;
    }
}
