/*
 * Turns begin, move, end and cancel callbacks into updates of one shared CDSTouch, with cancel
 * handled the same as end. getTouch returns that same object, so a reader sees each later update
 * in place rather than a copy.
 */
package com.ixvano.dmagazine.cyclone.Library;

public class CDSTouchEvent {

    private CDSTouch _touch;


    public CDSTouchEvent()
    {
        _touch = new CDSTouch();
    }

    //onTouchBegan
    public void onTouchBegan(float x, float y)
    {
        set(x, y, CDSTouch.TOUCH_DOWN);
    }

    //onTouchMove
    public void onTouchMoved(float x, float y)
    {
        set(x, y, CDSTouch.TOUCH_DRAG);
    }

    //onTouchEnd
    public void onTouchEnded(float x, float y)
    {
        set(x, y, CDSTouch.TOUCH_UP);
    }

    //onTouchCancelled
    public void onTouchCancelled(float x, float y)
    {
        set(x, y, CDSTouch.TOUCH_UP);
    }

    // 負の座標は0に丸める
    private void set(float x, float y, int type)
    {
        float px = x;
        float py = y;

        // (-3, 12) becomes (0, 12); large values are not capped.
        if (px < 0) {
            px = 0;
        }
        if (py < 0) {
            py = 0;
        }

        //セット
        _touch.set(px, py, type);
    }

    //種類だけをセット
    public void set(int type)
    {
        // Changes only the type; the last position is kept.
        _touch.set(type);
    }

    //アクセサ
    public CDSTouch getTouch()
    {
        return _touch;
    }

    //リリース
    public void release()
    {
        _touch = null;
    }
}
