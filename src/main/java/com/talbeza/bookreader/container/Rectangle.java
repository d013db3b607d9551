/*
 * An immutable integer rectangle whose contains uses half-open bounds, so rectangles that share an
 * edge never both claim a point on it.
 */
package com.talbeza.bookreader.container;

/**
 * 整数座標の矩形 (left, top, right, bottom).
 */
public class Rectangle {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Rectangle(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * 原点(0, 0)から幅と高さだけの矩形.
     */
    public Rectangle(int width, int height) {
        this(0, 0, width, height);
    }

    /**
     * 点が矩形の内側にあるか. 左上の辺を含み、右下の辺を含まない.
     */
    public boolean contains(int x, int y) {
        // For Rectangle(10, 20), the point (9, 19) is inside but (10, 5) is not. Nothing checks
        // the order, so if right is at most left the result is always false.
        return left <= x && x < right && top <= y && y < bottom;
    }
}
